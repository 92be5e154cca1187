package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * links two system objects to have a single object in two locations.
 */
public class SetLink extends SystemObject {

	static final long serialVersionUID = -1209104620150753320L;
	private static final Logger logger = Logger.getLogger(SetLink.class);	
	
	/** name of the system object */
	public static final String DEFAULT_NAME="ln";
	
	/**
	 * do the capabilities which are regular for all system objects
	 * and SetLink the capability to be executed. 
	 * 
	 * @param caps    Capabilities for the currently running command
	 */
	public void doCommand(Capabilities caps) {
		super.doCommand(caps);
		caps.setExecutable(true);
	}

	/**
	 * executes the command - therefore it has to check
	 * for notation mistakes itself 
	 * 
     * @param exec the command with its parameter list and current path
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		exec.setSuccessful(false);
		PersistenceManager pm = PersistenceManager.instance();
		SystemPath currentPath = exec.getCurrentPath();
        Person user = (Person) pm.load(exec.getUserId());		
		List params = exec.getParameters();
		String source = null;
		String target = null;
		try {
			source = (String) params.get(1);
			target = (String) params.get(2);
		} catch (Exception ex) {}
		
		if(target == null || source == null) {
			exec.setResult(usage(params));
			return;
		}
	
		SystemObject sourceObj = null; 
		SystemObject targetObj = null; 
		String targetObjName = null;
		try {
			sourceObj = currentPath.findObject(source,true,exec.getEnvironment());
			targetObj = currentPath.findObject(target,true,exec.getEnvironment());
		} catch (InvalidPathException ex) {
			exec.setResult("Invalid Path\n"+ usage(params));
			return;
		}
		if(sourceObj == null) {
			exec.setResult("source object missing\n"+ usage(params));
			return;
		}
		
		if(targetObj != null) {
			// an existing target is only accepted if it is a directory
			// the link is then created inside it
			Capabilities temp = new Capabilities();
			targetObj.doCommand(temp);
			if(!temp.isBrowsable()) {			
				exec.setResult("target object exists already\n"+usage(params));
				return;
			}
			// the name of the link remains unchanged....
		} else {		
			targetObjName = SystemPath.extractObjectName(target);
			String container = SystemPath.extractPath(target);
			if(container != null)
				try { targetObj = currentPath.findObject(container,true,exec.getEnvironment()); 
				} catch (InvalidPathException ex) {}
			else 			
				targetObj = currentPath.currentDirectory().mutableInstance();
			
			if(targetObj == null) {
				exec.setResult("target missing\n"+usage(params));
				return;
			}
		}
		// check whether the current user can change (write into) the specified directory
		// and whether he/she can get a reference to the specified object
		RightsManager rm = RightsManager.instance();		
		boolean allowed = rm.checkWrite(user, targetObj)
							&& rm.checkRead(user, sourceObj);
		
		if (allowed)
		{    
			HardLink newLink = new HardLink();
			if(targetObjName != null)
				newLink.setName(targetObjName);
			else
				newLink.setName(sourceObj.getName());

			newLink.setObject(sourceObj);

			newLink.setAcl(targetObj);			
			newLink.setOwner(user);
			
			targetObj.addChild(newLink);
			exec.setSuccessful(true);
		} else {
			exec.setResult("The current user is not allowed to create a link to the specified object in the specified directory.");
			exec.setSuccessful(false);
		}
	}
 
	/**
	 * @param params the command parameters, the first being the command name
	 * @return the usage text for this command
	 */
	private String usage(List params) {
		String temp = null;
		if(params != null)
			try { temp = (String) params.get(0);
			} catch (Exception ex) {} 
		if(temp == null)
			temp = DEFAULT_NAME;
		return "Usage: "+temp
				+" SOURCE TARGET";
	}
	
	
}
