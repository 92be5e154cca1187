package at.jku.fim.welearn.system;

import at.jku.fim.welearn.objects.winman.WindowManager;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes an environment of a LearnLet running on the server.
 */
public class Environment {
	/**
	 * Variable names map to String values. Paths are searched in the order they were added.
	 */
	private Map variables;
	private List paths;
	private ActiveList activeList;
	private ObjectIdentifier userId;
	private WindowManager windowManager;
	
	/**
	 * Add a path to the path variable.
	 */
	
	public void addPath(SystemPath path)
		{ paths.add(path); }
	
		
	/**
	 * Remove a path from the path variable.
	 */
	
	public void removePath(SystemPath path)
		{ paths.remove(path); }
		
		
	/**
	 * Find an executable in the current environment and return a {@link SystemObject} which means that
	 * the action will not be performed on a mutable object.
	 * @param name the name of the executable.
	 * @return an immutable executable.
	 */

	public SystemObject findExecutable(String name) 
		throws PersistenceException 
	{
		return findExecutable(name, false);
	}


	/**
	 * Find an executable in the current environment and return a {@link SystemObject}.
	 * @param name the name of the executable.
	 * @param mutable if true, then returned Object is mutable, immutable otherwise.
	 * @return the executable.
	 */

	public SystemObject findExecutable(String name, boolean mutable) 
		throws PersistenceException 
	{
		SystemObject sysobj = null;
		SystemPath path;
		// The loop stops at the first path whose current directory holds an executable with this
		// name; later paths are not consulted.
		SystemPathIterator pi = pathIterator();

		// get an executable from the PathIterator

		while (pi.hasNext() && sysobj == null) {
			path = pi.next();
			sysobj = checkForExecutable(path, name);
		}
		
		// Only a found object is made mutable; when nothing is found, null is returned either way.
		if (sysobj != null && mutable){
			sysobj = sysobj.mutableInstance();
		}
		
		return sysobj;
	}
	
	private SystemObject checkForExecutable(SystemPath path, String name) 
	throws PersistenceException 
	{
		SystemObject result = path.currentDirectory().findChild(name);
		// A child that exists but is not executable is rejected, so the search goes on in the next
		// path instead of stopping there.
		if (result != null){
			Capabilities cap = new Capabilities();
			result.doCommand(cap);
			if (!cap.isExecutable()){
				result=null;
			}
		}	
		return result;
	}
	
	/**
	 * Return an iterator referring to the environment's paths variable.
	 * The iterator does not support removing paths.
	 */

	public SystemPathIterator pathIterator() {
		// Adding or removing paths while this iterator is in use makes its next call throw
		// ConcurrentModificationException.
		return new MySystemPathIterator(paths.iterator());
	}
	
	
	
	
	
	/**
	 * Add a variable to the current environment.
	 */

	public void addVariable(String var, String value) { 
		variables.put(var, value);
	}
	
	
	/**
	 * Remove a variable from the current environment.
	 */

	public void removeVariable(String var) {
		variables.remove(var);
	}
	
	
	/**
	 * Get the value of  a variable of the current environment.
	 */

	public String getVariable(String var) {
		String res;
		
		 // Returns null for a variable that was never set or was removed.
		 res = (String) variables.get(var);

		return res;
	}
	
	
	/**
	 * Return all variable names of the current environment.
	 */

	public String[] getVariableNames() {
		String[] res;
		
		Set s = variables.keySet();
		res = new String[s.size()];
		
		Iterator i = s.iterator();
		// The key set is a live view of the map, so the map must not change while it is being
		// copied.
		for(int c = 0; c < s.size(); c++)
			res[c] = (String) i.next();

		return res;
	}
	
	
	public ActiveList getActiveList() {
		return activeList;
	}

	public void setActiveList(ActiveList activeList) {
		this.activeList = activeList;
	}
	
	
	
	
	public ObjectIdentifier getUserId() {
		return userId;
	}

	public void setUserId(ObjectIdentifier userId) {
		this.userId = userId;
	}
	
	
	
	
	public WindowManager getWindowManager() {
		return windowManager;
	}

	public void setWindowManager(WindowManager windowManager) {
		this.windowManager = windowManager;
	}
	
	
	
	
	
	/**
	 * activeList, userId and windowManager stay null until their setters are called.
	 */
	public Environment() {
		this.variables = new HashMap();
		this.paths = new ArrayList();
	}
	
	

	private class MySystemPathIterator implements SystemPathIterator {
		private Iterator myIterator;
		
		MySystemPathIterator(Iterator myIterator) {
			this.myIterator = myIterator;
		}
		
		public boolean hasNext() {
			return myIterator.hasNext();
		}

		public SystemPath next() {
			return (SystemPath) myIterator.next();
		}

		/**
		 * Removal is refused, so paths change only through addPath and removePath.
		 */
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
	}
}
