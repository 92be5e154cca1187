/*
 * Creates a new Folder from a single path argument, resolved against the caller's current
 * directory. The last path component becomes the folder's name. Any leading path is resolved on a
 * copy of the current path to find the parent. The parent must pass a write check and must not
 * already hold a child of that name, otherwise nothing is created. The outcome and any message or
 * usage text go back through the Execute object, and each error path returns before anything is
 * changed.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.Folder;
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
 * Creates a directory.
 * You can use a full or relative path name to specify the directory to create.
 * 
 */
public class MakeDirectory extends SystemObject {
	static final long serialVersionUID = -2674497997058148337L;

	private static final Logger logger = Logger.getLogger(MakeDirectory.class);

	
	/**
	 * Default name
	 */
	public static final String DEFAULT_NAME = "mkdir";
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Capabilities)
	 */
	public void doCommand(Capabilities cap) {
		// Always call super with cap first!
		super.doCommand(cap);
		
		// Only the executable flag is changed here; every other capability keeps the value the
		// superclass gave it.
		cap.setExecutable(true);		
	}


	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Execute)
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		
		
		PersistenceManager pm = PersistenceManager.instance();		
				
		SystemPath currentPath = exec.getCurrentPath();
		Person owner = (Person) pm.load(exec.getUserId());
		
		List parameters = exec.getParameters();
		
		String fullpathname = null;
				
		
		try {
			// Index 0 holds the command name and index 1 the path. A null list, a short list or a
			// non-String entry throws, and the exception is swallowed, so every such case leaves
			// fullpathname null and ends in the usage message below.
			fullpathname = (String)parameters.get(1);
		} catch(Exception e) {}		
		
		if (fullpathname == null) {
			exec.setResult(usage(parameters));
			exec.setSuccessful(false);
			return;
		}
		
		// The last component becomes the folder name; a null result is reported as a missing name
		// together with the usage line.
		String dirname = SystemPath.extractObjectName(fullpathname);
		if( dirname == null ){
			exec.setResult("directory name missing\n" 
					+ usage(parameters));
			exec.setSuccessful(false);
			return;
		}
		
		// determine destination directory
		String dirpath = SystemPath.extractPath(fullpathname);
		SystemObject destDir = null;
		
		if( dirpath != null ){
			// The change of directory works on a clone so that the caller's current path, taken
			// from exec, is not moved by resolving the argument.
			SystemPath sp = (SystemPath)currentPath.clone();
			try {
				sp.changeDirectory(dirpath, exec.getEnvironment());
			} catch (InvalidPathException e) {
				exec.setResult("invalid path (" + e.getMessage() + ")");
				exec.setSuccessful(false);
				return;
			}
			destDir = sp.currentDirectory();
		} else
			destDir = currentPath.currentDirectory();
		
		RightsManager rm = RightsManager.instance();
		// Write permission on the destination is checked before any change is made, so a refusal
		// leaves the tree untouched.
		if(!rm.checkWrite(owner, destDir)){
			exec.setResult("The current user is not allowed to create a directory within this directory.");
			exec.setSuccessful(false);
			return;	
		}
		
		// The duplicate check and the later addChild both act on this same mutable instance of the
		// destination.
		SystemObject mdestdir = destDir.mutableInstance();
		
		if (mdestdir.findChild(dirname) != null) {
			exec.setResult("directory '" + dirname + "' exists already");
			exec.setSuccessful(false);
			return;			
		}
		Folder folder = new Folder();
		folder.setName(dirname);
		// The new folder takes its ACL from its parent and its owner from the calling user.
		folder.setAcl(mdestdir);
		folder.setOwner(owner);
		mdestdir.addChild(folder);		
		
		exec.setSuccessful(true);
	}
	
	/**
	 * Builds the usage line from parameter 0, falling back to DEFAULT_NAME when the list is null
	 * or empty, or when the first entry is null or not a String.
	 */
	private String usage(List parameters) {
		String command = null;
		try {
			command = (String)parameters.get(0);
		} catch(Exception e) {}
		if (command == null) command = DEFAULT_NAME;
		return "Usage: " + command + " DIRECTORY";	
	}
}
