/*
 * Restores a deleted object by attaching it under a chosen parent. doCommand first lets
 * interpretParameters parse the arguments into the three transient fields: the target parent plus
 * either a shortcut or an object identifier. interpretParameters signals any error by clearing the
 * success flag. doCommand then locates the deleted object and refuses objects that are still
 * attached. It checks rights and, inside one transaction, makes the object resurrected and adds it
 * as a child of the target. The fields are overwritten on each parse, so calls must run
 * parse-then-use in that order.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Restores a deleted object.
 * 
 */
public class Resurrect extends SystemObject {
	static final long serialVersionUID = 6704323010352422310L;
	private static final Logger logger = Logger.getLogger(Resurrect.class);
	
	/**
	 * Parameter specifying the path to a shortcut pointing to the deleted object.
	 */
	private static final String PARAM_SHORTCUT = "-shortcut";
	/**
	 * Parameter specifying the object identifier of the deleted object.
	 */
	private static final String PARAM_OID = "-oid";
	
	/**
	 * Default name
	 */
	public static final String DEFAULT_NAME = "resurrect";
	
	/**
	 * Per-call parse results that interpretParameters fills and doCommand reads; being transient,
	 * they are not serialized with the object.
	 */
	private transient HardLink objectShortcut;
	private transient ObjectIdentifier objectOid;
	private transient SystemObject target;
	
	/**
	 * Constructor
	 */
	public Resurrect() {
		super();
	}
	
	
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
		
		// Success starts as true so interpretParameters only has to clear it on an error, which
		// the following check relies on.
		exec.setSuccessful(true);

		
		/*
		 * 1. get the parameters
		 */
		interpretParameters(exec);
		if (!exec.isSuccessful())
			return;
		
		/*
		 * 2. find the deleted object
		 */
		SystemObject deletedObject = null;
		if (objectOid != null) {
			// the parameter was the object identifier
			try {
				// Any exception from loading is swallowed and treated the same as finding no
				// object for the identifier.
				deletedObject = PersistenceManager.instance().load(objectOid, true);
			} catch(Exception e) {}
			if (deletedObject == null) {
				exec.setSuccessful(false);
				String sb = "Unable to find an object for the object identifier: " + objectOid.toString() + ".\n";
				sb += usage(exec.getParameters());
				exec.setResult(sb);
				return;
			}
		} else if (objectShortcut != null) {
			deletedObject = objectShortcut.getObject();
			if (deletedObject == null) {
				exec.setSuccessful(false);
				String sb = "The shortcut '" + objectShortcut.getName() + "' does not point to a valid object.\n";
				sb += usage(exec.getParameters());
				exec.setResult(sb);
				return;								
			}
		}
		
		// An object that is not destroyed and still has a parent is reachable, so it is refused
		// and its current path is shown. A destroyed object, or one with no parent, goes on.
		if (!deletedObject.isDestroyed() && deletedObject.getParent() != null) {
			// object is not deleted!
			exec.setSuccessful(false);
			StringBuffer sb = new StringBuffer(256);
			sb.append("The object '").append(deletedObject.getName()).append("' is not deleted! It can be accessed at:");
			sb.append(SystemObjectHelper.createPath(deletedObject).toString()).append(" \n");
			sb.append(usage(exec.getParameters()));
			exec.setResult(sb.toString());
			return;
		}
		
		PersistenceManager pm = PersistenceManager.instance();
		Person owner = (Person) pm.load(exec.getUserId());
		RightsManager rm = RightsManager.instance();
		// Both rights are needed: write on the parent that will receive the object, and read on
		// the object itself.
		if (!(rm.checkWrite(owner, target) && rm.checkRead(owner, deletedObject))) {
			exec.setSuccessful(false);
			exec.setResult("The current user is not allowed to resurrect the specified object into the specified target.");
			return;
		}
		
		/*
		 * 3. Resurrect the object
		 */
		boolean success = false;
		pm.beginTransaction();
		try {
			// The target field is replaced by its mutable instance, and the child is added to that
			// instance.
			target = target.mutableInstance();
			SystemObject o = deletedObject.mutableInstance();
			// The object is marked resurrected before it is added to the target, all within the
			// same transaction.
			o.resurrect();
			target.addChild(o);
			success = true;
			exec.setSuccessful(true);
			StringBuffer sb = new StringBuffer(256);
			sb.append("Object resurrection succeeded.\n");
			sb.append("Object identifier: ").append(o.getOid().toString()).append("\n");
			sb.append("Object path: ").append(SystemObjectHelper.createPath(o).toString());
			exec.setResult(sb.toString());
		} catch (PersistenceException e) {
			logger.error(e);
			exec.setSuccessful(false);
			exec.setResult("Error while adding the deleted object to the target: " + e.getMessage());
			throw e;
		} catch (AccessViolationException e) {
			logger.error(e);
			exec.setSuccessful(false);
			exec.setResult("Error while adding the deleted object to the target: " + e.getMessage());
			throw e;
		} finally {
			// success is true only when every step of the try block completed.
			pm.endTransaction(success);
		}
	}
	
	/**
	 * Interprets the parameters of the execution command.
	 * Fills the variables target, objectShortcut, and objectOid.
	 * Sets the variables to null, if they are not found in the command.
	 * @param exec the command to execute
	 */
	private void interpretParameters(Execute exec) {
		List parameters = exec.getParameters();
		// A null list gets the usage line, which falls back to DEFAULT_NAME because parameter 0
		// cannot be read.
		if (parameters == null) {
			exec.setSuccessful(false);
			exec.setResult(usage(parameters));
			return;
		}
		
		// Cleared so that values from an earlier execution cannot carry over into this one.
		objectOid = null;
		objectShortcut = null;
		target = null;
		
		String lastParam = null;
		Iterator it = parameters.iterator();
		// skip the command name
		if (it.hasNext())
			it.next();
		// Tokens may come in any order: each flag consumes the token after it, and any other token
		// is taken as the target path. For example, "resurrect -oid X /home" sets objectOid from X
		// and the target from /home; a later plain token overrides an earlier target.
		while (it.hasNext()) {
			lastParam = (String) it.next();
			// Null and empty tokens are skipped without error.
			if (lastParam == null || lastParam.length() <= 0)
				continue;

			if (PARAM_SHORTCUT.equals(lastParam)) {
				// A trailing -shortcut with no value is ignored here; the later check for a
				// missing shortcut or identifier then reports it.
				if (it.hasNext()) {
					lastParam = (String) it.next();
					SystemPath sp = exec.getCurrentPath();
					try {
						SystemObject so = sp.findObject(lastParam);
						// Only a HardLink is accepted as a shortcut; any other object, or none,
						// ends parsing with an error.
						if (so != null && so instanceof HardLink) {
							objectShortcut = (HardLink) so;
						} else {
							exec.setSuccessful(false);
							exec.setResult("The path '" + lastParam
									+ "' does not point to a shortcut.\n" + usage(parameters));
							return;
						}
					} catch (PersistenceException e) {
						exec.setSuccessful(false);
						StringBuffer msg = new StringBuffer(64);
						msg.append(e.getMessage()).append("\n");
						msg.append(usage(parameters));
						exec.setResult(msg.toString());
						return;
					} catch (InvalidPathException e) {
						exec.setSuccessful(false);
						StringBuffer msg = new StringBuffer(64);
						msg.append("Invalid path: ").append(lastParam).append("\n");
						msg.append(usage(parameters));
						exec.setResult(msg.toString());
						return;
					}
				}
			} else if (PARAM_OID.equals(lastParam)) {
				if (it.hasNext()) {
					lastParam = (String) it.next();
					try {
						// Text the ObjectIdentifier constructor rejects with InvalidOidException
						// ends parsing with an error.
						objectOid = new ObjectIdentifier(lastParam);
					} catch(InvalidOidException e) {
						exec.setSuccessful(false);
						exec.setResult("Invalid object identifier.\n " + usage(parameters));
						return;
					}
				}
				// Fires when -oid is the last token and no earlier -oid has set an identifier.
				if (objectOid == null) {
					exec.setSuccessful(false);
					exec.setResult("Missing object identifier.\n " + usage(parameters));
					return;
				}
			} else {
				// This must be the target
				SystemPath sp = exec.getCurrentPath();
				try {
					target = sp.findObject(lastParam);
					if (target == null) {
						exec.setSuccessful(false);
						exec.setResult("The path '" + lastParam + "' does not point to an object.\n" + usage(parameters));
						return;
					}
				} catch (PersistenceException e) {
					exec.setSuccessful(false);
					StringBuffer msg = new StringBuffer(64);
					msg.append(e.getMessage()).append("\n");
					msg.append(usage(parameters));
					exec.setResult(msg.toString());
					return;
				} catch (InvalidPathException e) {
					exec.setSuccessful(false);
					StringBuffer msg = new StringBuffer(64);
					msg.append("Invalid path: ").append(lastParam).append("\n");
					msg.append(usage(parameters));
					exec.setResult(msg.toString());
					return;
				}
			}
		}
		// After the loop, a target is required, and exactly one of the shortcut and the identifier
		// must be present, checked in that order.
		if (target == null) {
			exec.setSuccessful(false);
			exec.setResult("Target not specified.\n" + usage(parameters));
			return;
		}
		if (objectOid == null && objectShortcut == null) {
			exec.setSuccessful(false);
			String msg = "To resurrect a deleted object, you must either provide a shortcut still pointing to that object, or the object's identifier.\n";
			exec.setResult(msg + usage(parameters));
			return;
		}
		if (objectOid != null && objectShortcut != null) {
			exec.setSuccessful(false);
			String msg = "To resurrect a deleted object, you must either provide a shortcut still pointing to that object, or the object's identifier, but not both.\n";
			exec.setResult(msg + usage(parameters));
			return;
		}
	}
	
	/**
	 * Builds the usage line from parameter 0, or from DEFAULT_NAME when that cannot be read or is
	 * null, followed by both optional flags and the target argument.
	 */
	private String usage(List parameters) {
		String command = null;
		try {
			command = (String)parameters.get(0);
		} catch(Exception e) {}
		if (command == null) command = DEFAULT_NAME;
		return "Usage: " + command + " [" + PARAM_SHORTCUT + " <path to shortcut>]"
							+ " [" + PARAM_OID + " <object identifier>]"
							+ " <path to target parent>";	
	}
}
