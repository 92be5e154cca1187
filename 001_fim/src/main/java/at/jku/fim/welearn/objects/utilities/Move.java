package at.jku.fim.welearn.objects.utilities;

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
 * Moves an object to the target directory.
 * If the target does not exist, it is assumed that the target is the new name of the source after the move.
 * 
 */
public class Move extends SystemObject {
	static final long serialVersionUID = -4815758493764868545L;

	private static final Logger logger = Logger.getLogger(Move.class);

	
	/**
	 * Default name
	 */
	public static final String DEFAULT_NAME = "mv";
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Capabilities)
	 */
	public void doCommand(Capabilities cap) {
		// Always call super with cap first!
		super.doCommand(cap);
		
		cap.setExecutable(true);		
	}


	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Execute)
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		
		// Starts as failed. Every early return below relies on this, and only the end of step 5
		// sets it to true.
		exec.setSuccessful(false);
		
		/*
		 * These are the major steps:
		 * 1. get the parameter
		 * 2. check if parameter are path or plain names
		 * 3. check that the target is not inside the source
		 * 4. check rights to remove/add elements
		 * 5. move the element
		 * 6. change the name of the element if required
		 */
		
		PersistenceManager pm = PersistenceManager.instance();		
				
		SystemPath currentPath = exec.getCurrentPath();
		Person owner = (Person) pm.load(exec.getUserId());
		
		List parameters = exec.getParameters();
		
		/*
		 * 1. get the parameter  
		 */
		String source = null;
		String target = null;
				
		// With only one argument, get(2) throws and target stays null, which is reported as usage.
		try {
			source = (String)parameters.get(1);
			target = (String)parameters.get(2);
		} catch(Exception e) {}		
		
		if (target == null || source == null) {
			exec.setResult(usage(parameters));
			return;
		}
		
		/*
		 * 2. check if parameter are path or plain names
		 */
		
		String newName = null;
		
		String sourcedirpath = null;		
		String targetdirpath = null;
		SystemObject sourcedir = null;
		
		SystemObject sourceobj = null;
		SystemObject targetobj = null;
		
		try {
			sourceobj = currentPath.findObject(source, true, exec.getEnvironment());
			targetobj = currentPath.findObject(target, true, exec.getEnvironment());	
		} catch (InvalidPathException e) {
			exec.setResult("Invalid Path\n" + usage(parameters));
			return;
		}
		
		
		/*
		 * we need to find the source object 
		 * it needs to be removed from the source dir and added to the target dir
		 */		
		if (sourceobj == null) {
			exec.setResult("source object missing\n" 
					+ usage(parameters));
			return;
		}			

		// An existing target is accepted only if it is browsable; the source is then moved into it
		// and keeps its name.
		if(targetobj != null){
			Capabilities cap = new Capabilities();
			targetobj.doCommand(cap);
		
			if(!cap.isBrowsable()){
				exec.setResult("target object exists already\n" 
						+ usage(parameters));
				return;
			}
			
			SystemObject existing = targetobj.findChild(sourceobj.getName());
			if(existing != null && !existing.getOid().equals(sourceobj.getOid())){
				exec.setResult("target already contains an object with the same name\n" 
						+ usage(parameters));
				return;
			}
		}else {
			// The target does not exist, so its last element becomes the new name and its path
			// part the destination. Example: 'a/b/new' moves into 'a/b' and renames to 'new'; a
			// plain 'new' renames within the current directory.
			newName = SystemPath.extractObjectName(target); // might be the new name
			
			targetdirpath = SystemPath.extractPath(target);
			if(targetdirpath == null)
				targetobj = currentPath.currentDirectory().mutableInstance();
			else {
				try {
					// An invalid destination path leaves targetobj null, which is reported below
					// as 'target missing'.
					targetobj = currentPath.findObject(targetdirpath, true, exec.getEnvironment());
				} catch (InvalidPathException e) {}
			}
		
		}
		
		if(targetobj == null){
			exec.setResult("target missing\n" + usage(parameters));
			return;		
		}
		
		sourcedirpath = SystemPath.extractPath(source);
		if(sourcedirpath == null)
			sourcedir = currentPath.currentDirectory().mutableInstance();
		else {
			try {
				sourcedir = currentPath.findObject(sourcedirpath, true, exec.getEnvironment());		
			} catch (InvalidPathException e) {}
		}
		
		/*
		 * 3. check that the target is not inside the source
		 */
		if(sourceobj.isAncestor(targetobj) || sourceobj.getOid().equals(targetobj.getOid())){
				exec.setResult("source can't be moved to target path, because target path is descendent of source path.\n" 
						+ usage(parameters));
				return;			
		}

		
		/*
		 * 4. check rights to remove/add elements
		 */
		RightsManager rm = RightsManager.instance();
		// A move needs write permission on both the old and the new parent, and read permission on
		// the object itself.
		if( !(rm.checkWrite(owner, sourcedir) && rm.checkWrite(owner, targetobj) && rm.checkRead(owner, sourceobj)) ){
			exec.setResult("The current user is not allowed to move the specified object to the specified destination.");
			exec.setSuccessful(false);
			return;			
		}

		/*
		 * 5. move the element
		 */		
		boolean success = false;
		pm.beginTransaction();
		try {
			
			// When the source and destination directory are the same, only the rename in step 6
			// happens.
			if(!sourcedir.getOid().equals(targetobj.getOid())){
				// find objects are from persistence -> must be locked to mutate
				pm.lock(sourcedir);
				pm.lock(targetobj);
				sourcedir.removeChild(sourceobj);
				// Objects without their own ACL inherit it from the new parent, so their rights
				// follow the move.
				if(!sourceobj.hasOwnAcl())
					sourceobj.setAcl(targetobj);
				targetobj.addChild(sourceobj);
			}
			/*
			 * 6. change the name of the element if required
			 */
			if(newName != null){
				pm.lock(sourceobj);
				sourceobj.setName(newName);
			}
			// Set only after all changes, so an exception above ends the transaction with false.
			success = true;			
			exec.setSuccessful(true);
		}finally {
			pm.endTransaction(success);
		}
	}
	
	private String usage(List parameters) {
		String command = null;
		try {
			command = (String)parameters.get(0);
		} catch(Exception e) {}
		if (command == null) command = DEFAULT_NAME;
		return "Usage: " + command + " SOURCE TARGET";	
	}
}
