/*
 * Implements the copy command: it resolves a source and a target path against the caller's current
 * path, duplicates the source and its visible subtree under the target, and reports through the
 * Execute object. doCommand loads the users folder and the current user, lets interpretParameters
 * fill the option fields, checks rights, and then runs the top-level Duplicate inside one
 * persistence transaction. The recursive copy method reuses the owner and currentUser fields that
 * doCommand set, so it is only valid during a doCommand call. Hard links are duplicated but their
 * children are never walked.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Duplicate;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Copies other system objects to a new position in the system.
 */
public class Copy extends SystemObject {
	static final long serialVersionUID = -370355527655248859L;
	
	private static final Logger logger = Logger.getLogger(Copy.class);
	
	public static final String DEFAULT_NAME = "cp";
	
	/**
	 * Set at the start of each doCommand from the executing user's id; copy reads it for rights
	 * checks and as the default owner.
	 */
	private transient Person currentUser;
	/**
	 * The next three fields and owner are reset by interpretParameters on every run, so values
	 * from a previous run never leak into the next.
	 */
	private String sourcePath = null;
	private String targetPath = null;
	private boolean keepRights = false;
	/**
	 * Must be loaded before interpretParameters runs, because the -owner option resolves its login
	 * through it.
	 */
	private UsersFolder usersFolder;
	
	/**
	 * The owner of the copied object(s)
	 */
	private Person owner = null;

	/**
	 * Marks this command as executable.
	 */
	public void doCommand(Capabilities caps) {
		super.doCommand(caps);
		caps.setExecutable(true);
	}

	/**
	 * copy.
	 */
	public void doCommand(Execute exec) throws PersistenceException, AccessViolationException {
		exec.setSuccessful(false);
		
		PersistenceManager pm = PersistenceManager.instance();
		// Loaded here and not in interpretParameters because interpretParameters needs it to
		// resolve -owner.
		usersFolder = (UsersFolder) pm.load(ObjectIdentifier.USERS_FOLDER);
		 
		SystemPath currPath = exec.getCurrentPath();
		exec.getUserId();
		List params = exec.getParameters();
		currentUser = (Person)pm.load(exec.getUserId());
		
		boolean successful = false;
		try {
			// A failure while parsing is swallowed; the null check below then turns it into a
			// usage message.
			interpretParameters( exec );
		} catch( Exception ex ) {}
		if( targetPath == null || sourcePath == null) {
			exec.setResult(usage(params));
		} else {
			SystemObject source = null;
			SystemObject destination = null;
			String duplicateName = null;
			
			// get objects
			try {
				source = currPath.findObject(sourcePath, true, exec.getEnvironment());
				destination = currPath.findObject(targetPath, true, exec.getEnvironment());
			} catch (InvalidPathException ex) {
				exec.setResult("Invalid Path\n" + usage(params));
				return;
			}
			
			if (source == null) {
				exec.setResult("source object missing\n" + usage(params));
				return;
			}		
			
			// An existing target is only accepted if it is browsable, so the copy goes inside it
			// and keeps the source's name; an existing non-browsable object is refused rather than
			// overwritten.
			if( destination != null ) {
				Capabilities destinationCapabilities=new Capabilities();
				destination.doCommand(destinationCapabilities);
				if( !destinationCapabilities.isBrowsable() ) {
					exec.setResult("target object exists already\n" + usage(params));
					return;
				}
			} else {	
				// The target does not exist, so its last name becomes the copy's name and the rest
				// is resolved as the parent; with no parent part the current directory is used.
				duplicateName = SystemPath.extractObjectName(targetPath);
				targetPath = SystemPath.extractPath(targetPath); 
				if( targetPath != null ) {
					try {
						destination =  currPath.findObject(targetPath, true, exec.getEnvironment());
					} catch (InvalidPathException ex) {}
				} else {
					destination = currPath.currentDirectory().mutableInstance();	
				}
				
				if (destination == null) {
					exec.setResult("target missing\n" + usage(params));
					return;
				}		
			}
						
			// Copying into the source itself or one of its descendants would make the child walk
			// below reach the new copy, so it is refused.
			if( source.isAncestor(destination) || source.getOid().equals(destination.getOid()) ) {
				exec.setResult("source can't be copied to target path, because target path is descendent of source path.\n" + usage(params));
				return;
			}
						
			// check access rights
			RightsManager rm = RightsManager.instance();
			boolean canWrite = rm.checkWrite(currentUser, destination);
			boolean canRead = rm.checkRead(currentUser, source);
			boolean canBrowse = rm.checkVisible(currentUser,source);
			// Write on the destination plus read and visibility on the source are all required;
			// children are checked again one by one in copy.
			if (canWrite && canRead && canBrowse) {
			
				pm.beginTransaction();
				// Stays false until every step below has run, so an exception makes endTransaction
				// in the finally block receive false.
				successful = false;
				
				try {
					// Create a duplicate
					Duplicate cmd = new Duplicate(destination);
					if( duplicateName != null)
						cmd.setName( duplicateName );
					source.doCommand(cmd);
					SystemObject duplicate = pm.load(cmd.getDuplicateOid());
					
					if (owner != null) {
						duplicate.setOwner(owner);
					} else {
						duplicate.setOwner(currentUser);
					}
					
					// Without -keeprights the copy is given the destination through setAcl; with
					// it, the source's ACL is duplicated into the rights folder and the copy gets
					// that new ACL, so the two objects never share one ACL object.
					if (!keepRights) {
						duplicate.setAcl(destination);
					} else {
						SystemObject aclFolder = pm.load(ObjectIdentifier.RIGHTS_FOLDER);
						aclFolder = aclFolder.mutableInstance();
						Duplicate aclCmd = new Duplicate(aclFolder);
						source.getAcl().doCommand(aclCmd);
						Acl duplicateAcl = (Acl) pm.load(aclCmd.getDuplicateOid());
						duplicate.setAcl(duplicateAcl);
					}
					
					// copy children
					if( !(source instanceof HardLink)) {
						SystemObjectIterator it = source.getChildren().iterator();
						while(it.hasNext()) copy(it.next(), duplicate);
					}

					// Runs after the whole subtree exists, so the source's hook sees the finished
					// copy.
					source.onCopy(duplicate);
					successful = true;
					exec.setSuccessful(true);
					return;
	            } finally {
	                pm.endTransaction( successful );
	            }
			} else {
				exec.setResult("The current user is not allowed to copy the specified object to the specified destination.");
				exec.setSuccessful(false);
				return;
			}
		}
	}
	
	/**
	 * Reads source, target and options from the parameters and sets
	 * the usage as result if they are not correct.
	 */
	private void interpretParameters( Execute exec ) throws PersistenceException {
		exec.getCurrentPath();
		sourcePath = null;
		targetPath = null;
		keepRights = false;
		owner = null;
		List params = exec.getParameters();
		Iterator it = params.iterator();
		boolean invalidOption = false;
		if( it.hasNext() )
			it.next();
		if( it.hasNext() )
			sourcePath = (String)it.next();
		if( it.hasNext() )
			targetPath = (String)it.next();
		while (it.hasNext() && !invalidOption) {
			String opt = (String)it.next();
			if ("-keeprights".equals(opt)) {
				keepRights = true;
			} else if ("-owner".equals(opt)) {
				if (it.hasNext()) {
					String ownerName = (String)it.next();
					owner = usersFolder.findUser(ownerName);
				} else {
					invalidOption = true;
				}
			} else {
				invalidOption = true;
			}
		}
		if( invalidOption || params.size() < 2 ) {
			sourcePath = null;
			exec.setSuccessful( false );
			exec.setResult( usage( params ) );
		}
	}
	
	/**
	 * Children the current user cannot read or see are skipped silently together with their whole
	 * subtree. Descendants always get their ACL from their new parent via setAcl, even when
	 * -keeprights was given.
	 */
	private void copy(SystemObject source, SystemObject destination) throws PersistenceException, AccessViolationException {
		// Check access rights
		// Hard links must not be followed to prevent loops!
		RightsManager rm = RightsManager.instance();
		boolean canRead = rm.checkRead(currentUser, source);
		boolean canBrowse = rm.checkVisible(currentUser,source);
		if (canRead && canBrowse) {
			PersistenceManager pm = PersistenceManager.instance();
			// Create a duplicate
			Duplicate cmd = new Duplicate(destination);
			source.doCommand(cmd);
			SystemObject duplicate = pm.load(cmd.getDuplicateOid());
			duplicate.setAcl(destination);
			if (owner != null) {
				duplicate.setOwner(owner);
			} else {
				duplicate.setOwner(currentUser);
			}
			// copy children
			if( !(source instanceof HardLink)) { // Dont follow hardlinks!
				SystemObjectIterator it = source.getChildren().iterator();
				while(it.hasNext()) copy(it.next(), duplicate);
			}
		}
	}
		
	/**
	 * Uses parameter 0 as the command name so the message matches the name the user typed; an
	 * empty or null list falls back to DEFAULT_NAME, giving "Usage: cp SOURCE TARGET [-keeprights]
	 * [-owner OWNER]".
	 */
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
		
		return "Usage: " + name + " SOURCE TARGET [-keeprights] [-owner OWNER]";
	}

}
