/*
 * Implements the ls command: it lists the names of the visible children of a directory, optionally
 * narrowed by a name pattern. interpretParameters takes the first argument that does not start
 * with "-", splitting it into a directory part and a name pattern that RegexWriter rewrites as a
 * regular expression. doCommand moves a copy of the current path to that directory and matches
 * each visible child's name against the pattern. Browsable children are printed as their own block
 * listing their children's names.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Lists the children of a directory.
 */
public class ListDirectory extends SystemObject {
	
	static final long serialVersionUID = 9171992335303418320L;
	
	private static final Logger logger = Logger.getLogger(ListDirectory.class);
	
	public static final String DEFAULT_NAME = "ls";
	
	/**
	 * Per-call values shared by interpretParameters and doCommand; doCommand is synchronized so
	 * concurrent runs on one instance do not overwrite each other's values.
	 */
	private transient String pathString;
	private transient String filter;
	
	/**
	 * Marks this command as executable.
	 */
	public void doCommand(Capabilities caps) {
		super.doCommand(caps);
		caps.setExecutable(true);
	}
	
	/**
	 * list children.
	 */
	public synchronized void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		if (this.isImmutable()) {
			throw new AccessViolationException(getOid());
		}
		
		interpretParameters(exec.getParameters());
		
		exec.setSuccessful(false);
		SystemObject co;
		
		if( pathString != null ) {		
			// The path is cloned so changing directory does not move the caller's own current
			// path.
			SystemPath path = (SystemPath) exec.getCurrentPath().clone();
			try {
				path.changeDirectory(pathString, exec.getEnvironment());
			} catch (InvalidPathException ex) {
				exec.setResult("directory not found");
				return;
			}
			co = path.currentDirectory();
		} else {		
			co = exec.getCurrentPath().currentDirectory();
		}
		
		Matcher matcher = null;
		// One matcher is compiled once and reset for each child name; matches() requires the whole
		// name to fit the pattern.
		if (filter != null) matcher = Pattern.compile(filter).matcher("");
		
		SystemObjectIterator it = co.getChildren().iterator();
		String result=new String();
		boolean add=true;
		
		Capabilities cap = new Capabilities();
		PersistenceManager pm = PersistenceManager.instance();
		RightsManager rm = RightsManager.instance(); 
		Person currentUser = (Person)pm.load(exec.getUserId());
		SystemObject o;
		String oName;
		
		while (it.hasNext()) {
			o = it.next();
			if( rm.checkVisible(currentUser, o) ) {
				oName = o.getName();
				// Unnamed children are shown by their object id in braces.
				if (oName == null) oName = "{" + o.getOid().toString() + "}";
				if (matcher != null) {
					matcher.reset(oName);
					add = matcher.matches();
				}
				if( add ) {
					o.doCommand(cap);
					// A browsable child gets a separate block "name: child1, child2" between blank
					// lines instead of a place in the comma list.
					if( cap.isBrowsable() ) {
						result += "\n\n" + oName + ": ";
						SystemObjectIterator it2 = o.getChildren().iterator();
						while( it2.hasNext() ) {
							SystemObject o2 = it2.next();
							if( o2.getName() == null )
								result += o2.getOid().toString();
							else
								result += o2.getName();
							if( it2.hasNext() ) result+=", ";
						}
						result+="\n\n";
					}
					else
					{
						result+=oName;
						if( it.hasNext() ) result+=", ";
					}
				}
			}
		}

		exec.setResult(result);
		exec.setSuccessful(true);
	}
	
	
	private void interpretParameters( List exec ) {
		Iterator it = exec.iterator();
		boolean invalidOption = false;
		StringWriter sw = new StringWriter();
		RegexWriter regw = new RegexWriter(sw);
		this.pathString = null;
		this.filter = null;
		if( it.hasNext() )
			it.next();
		while (it.hasNext() && !invalidOption) {
			String opt = (String)it.next();
			// Arguments starting with "-" are ignored; the first other argument is used and ends
			// the loop, so later ones are ignored.
			if(opt.startsWith("-")){
				continue;
			}
			this.pathString = SystemPath.extractPath(opt);
			this.filter = SystemPath.extractObjectName(opt);
			// transform the filter expression to regular expressions
			// "dir/" and "/" name no pattern: all children are listed
			if (this.filter != null) try {
				regw.write(this.filter);
				this.filter = sw.toString();
			} catch (IOException e) {
			}
			invalidOption = true;
		}
	}

}
