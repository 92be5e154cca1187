/*
 * Implements the delete command: it resolves parameter 1 as a path from the caller's current path
 * and finds the folder that holds that object. If the user may write that folder, the object is
 * removed from it and then sent a Destroy command. The method keeps no state between calls; every
 * value is local to doCommand.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Destroy;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Deletes other system objects from the system.
 */
public class Delete extends SystemObject {
	static final long serialVersionUID = -2698552917356205800L;

	private static final Logger logger = Logger.getLogger(Delete.class);
	
	public static final String DEFAULT_NAME = "del";
	
	/**
	 * The delete command is immutable and does not
	 * capture any state.
	 */
	
	/**
	 * delete objects.
	 */
	public void doCommand(Capabilities caps) {
		super.doCommand(caps);
		caps.setExecutable(true);
	}

	/**
	 * delete.
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		exec.setSuccessful(false);
		
		PersistenceManager.instance();
		SystemPath currPath = exec.getCurrentPath();
		exec.getUserId();
		List params = exec.getParameters();
		
		String sourcePath = null;
		try {
			// A list with fewer than two entries throws here; the exception is ignored and the
			// null path leads to the usage message.
			sourcePath = (String) params.get(1);
		} catch (Exception e) { }
		if (sourcePath == null) {

			exec.setResult(usage(params));
			return;
		}
		SystemObject source = null;
		SystemObject destination = null;
		
		// get objects
		try {
			source = currPath.findObject(sourcePath, true, exec.getEnvironment());
		} catch (InvalidPathException ex) {
			exec.setResult("Invalid Path\n" + usage(params));
			return;
		}
		
		if (source != null) {
			// sourcePath is reused for the containing path only after the object itself was found;
			// a null result means the object sits directly in the current directory.
			sourcePath = SystemPath.extractPath(sourcePath);
		} else {
			exec.setResult("source object missing\n" + usage(params));
			return;
		}		
		
		if( sourcePath != null ) {
			try {
				// A bad containing path is ignored here, leaving destination null.
				destination =  currPath.findObject(sourcePath, true, exec.getEnvironment());
			} catch (InvalidPathException ex) {}
		} else {
			destination = currPath.currentDirectory().mutableInstance();	
		}
		
		// check access rights
		RightsManager rm = RightsManager.instance();
		boolean canWrite = rm.checkWrite(exec.getUserId(), destination);

		if (canWrite) {
			// The object is unlinked from its parent before it is destroyed, so the parent never
			// points at a destroyed object.
			destination.removeChild(source);
			Destroy destroy = new Destroy();
			source.mutableInstance().doCommand(destroy);
			exec.setSuccessful(true);
		} else {
			exec.setResult("The current user is not allowed to delete objects within this folder.");
			exec.setSuccessful(false);
			return;
		}
	}

	private String usage(List params) {
		String name = null;
		if (params != null) {
			try {
			name = (String) params.get(0);
			} catch (Exception ex) { }
		}
		if (name == null) {
			name = DEFAULT_NAME;
		}	
		
		return "Usage: " + name + " SOURCE";
	}

}
