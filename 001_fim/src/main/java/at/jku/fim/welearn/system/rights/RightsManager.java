package at.jku.fim.welearn.system.rights;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Singleton class which provides convenient methods for permission checking and permission management.<br>
 * Permission checking for persons ({@link RightsManager#checkPermission(Person, SystemObject, Permission)}) is based on the following rules:
 * 
 * <ul>
 * 	<li> If the object has no acl access is denied (false is returned).
 * 	<li> If the person is the owner of the object, the owner entries of the object's acl are checked first
 * 	     (a negative entry denies, a positive entry grants access).
 * 	<li> If the user is listed in a negative entry of the object's acl access is denied.
 *  <li> If the user is listed in a positive entry of the object's acl access is granted.
 *	<li> If any group the user is a member of is listed in a negative entry of the object's acl access is denied.
 *	<li> If any group the user is a member of is listed in a positive entry of the object's acl access is granted.
 *	<li> If no entry for the user or any of its groups was found the permission is implicitly denied (false is returned).
 * </ul> 
 * 
 */
public class RightsManager
{
	/** Integer representing the permission is denied */
	public static final int DENIED = -1;
	/** Integer representing the permission is set neither to denied nor granted */
	public static final int NOT_SET = 0;
	/** Integer representing the permission is granted */
	public static final int GRANTED = 1;
	
	/**
	 * Created lazily on the first call to instance(). The class holds no other state.
	 */
	private static RightsManager _instance = null;
	private RightsManager()
	{}
	
	/**
	 * Returns the singleton instance of the RightsManager.
	 */
	public static RightsManager instance()
	{
		if (_instance == null)
			_instance = new RightsManager();
		return _instance;
	}

	/**
	 * Checks if the subject is allowed to read the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be read
	 * @return True if the user is allowed to read the object, false otherwise
	 */
	public boolean checkRead(Person subject, SystemObject o)
			throws PersistenceException
	{
		return checkPermission(subject, o, Permission.READ);
	}
	
	/**
	 * Checks if the subject is allowed to read the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be read
	 * @return True if the user is allowed to read the object, false otherwise
	 */
	public boolean checkRead(SystemObject subject, SystemObject o) throws PersistenceException
	{
		return checkPermission(subject, o, Permission.READ);
	}

	/**
	 * Checks if the subject is allowed to read the specified object.
	 * 
	 * @param subjectId The oid of the subject requiring the permission.
	 * @param o The system object to be read
	 * @return True if the user is allowed to read the object, false otherwise
	 */
	public boolean checkRead(ObjectIdentifier subjectId, SystemObject o)
			throws PersistenceException
	{
		// Dispatch on the loaded type. A Person gets the owner and group rules, while any other
		// subject is checked only against its own entries.
		SystemObject subject = PersistenceManager.instance().load(subjectId);
		if (subject instanceof Person)
			return checkPermission((Person) subject, o, Permission.READ);
		return checkPermission(subject, o, Permission.READ);
	}

	/**
	 * Checks if the subject is allowed to write the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be written
	 * @return True if the user is allowed to write the object, false otherwise
	 */
	public boolean checkWrite(Person subject, SystemObject o)
			throws PersistenceException
	{
		return checkPermission(subject, o, Permission.WRITE);
	}
	
	/**
	 * Checks if the subject is allowed to write the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be written
	 * @return True if the user is allowed to write the object, false otherwise
	 */
	public boolean checkWrite(SystemObject subject, SystemObject o) throws PersistenceException
	{
		return checkPermission(subject, o, Permission.WRITE);
	}

	/**
	 * Checks if the subject is allowed to write the specified object.
	 * 
	 * @param subjectId The oid of the subject requiring the permission.
	 * @param o The system object to be written
	 * @return True if the user is allowed to write the object, false otherwise
	 */
	public boolean checkWrite(ObjectIdentifier subjectId, SystemObject o)
			throws PersistenceException
	{
		SystemObject subject = PersistenceManager.instance().load(subjectId);
		if (subject instanceof Person)
			return checkPermission((Person) subject, o, Permission.WRITE);
		return checkPermission(subject, o, Permission.WRITE);
	}

	/**
	 * Checks if the subject is allowed to execute the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be executed
	 * @return True if the user is allowed to execute the object, false otherwise
	 */
	public boolean checkExecute(Person subject, SystemObject o)
			throws PersistenceException
	{
		return checkPermission(subject, o, Permission.EXECUTE);
	}
	
	/**
	 * Checks if the subject is allowed to execute the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be executed
	 * @return True if the user is allowed to execute the object, false otherwise
	 */
	public boolean checkExecute(SystemObject subject, SystemObject o) throws PersistenceException
	{
		return checkPermission(subject, o, Permission.EXECUTE);
	}

	/**
	 * Checks if the subject is allowed to execute the specified object.
	 * 
	 * @param subjectId The oid of the subject requiring the permission.
	 * @param o The system object to be executed
	 * @return True if the user is allowed to execute the object, false otherwise
	 */
	public boolean checkExecute(ObjectIdentifier subjectId, SystemObject o)
			throws PersistenceException
	{
		SystemObject subject = PersistenceManager.instance().load(subjectId);
		if (subject instanceof Person)
			return checkPermission((Person) subject, o, Permission.EXECUTE);
		return checkPermission(subject, o, Permission.EXECUTE);
	}

	/**
	 * Checks if the subject is allowed to view the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be viewed
	 * @return True if the user is allowed to view the object, false otherwise
	 */
	public boolean checkVisible(Person subject, SystemObject o)
			throws PersistenceException
	{
		return checkPermission(subject, o, Permission.VISIBLE);
	}
	
	/**
	 * Checks if the subject is allowed to view the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object to be viewed
	 * @return True if the user is allowed to view the object, false otherwise
	 */
	public boolean checkVisible(SystemObject subject, SystemObject o) throws PersistenceException
	{
		return checkPermission(subject, o, Permission.VISIBLE);
	}

	/**
	 * Checks if the subject is allowed to view the specified object.
	 * 
	 * @param subjectId The oid of the subject requiring the permission.
	 * @param o The system object to be viewed
	 * @return True if the user is allowed to view the object, false otherwise
	 */
	public boolean checkVisible(ObjectIdentifier subjectId, SystemObject o)
			throws PersistenceException
	{
		SystemObject subject = PersistenceManager.instance().load(subjectId);
		if (subject instanceof Person)
			return checkPermission((Person) subject, o, Permission.VISIBLE);
		return checkPermission(subject, o, Permission.VISIBLE);
	}

	/**
	 * Checks if the subject is allowed to change rights for the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object on which permissions are to be changed
	 * @return True if the user is allowed to change rights for the object, false otherwise
	 */
	public boolean checkChangeRights(Person subject, SystemObject o)
			throws PersistenceException
	{
		return checkPermission(subject, o, Permission.CHANGE_RIGHTS);
	}
	
	/**
	 * Checks if the subject is allowed to change rights for the specified object.
	 * 
	 * @param subject The subject requiring the permission.
	 * @param o The system object on which permissions are to be changed
	 * @return True if the user is allowed to change rights for the object, false otherwise
	 */
	public boolean checkChangeRights(SystemObject subject, SystemObject o) throws PersistenceException
	{
		return checkPermission(subject, o, Permission.CHANGE_RIGHTS);
	}

	/**
	 * Checks if the subject is allowed to change rights for the specified object.
	 * 
	 * @param subjectId The oid of the subject requiring the permission.
	 * @param o The system object on which permissions are to be changed
	 * @return True if the user is allowed to change rights for the object, false otherwise
	 */
	public boolean checkChangeRights(ObjectIdentifier subjectId, SystemObject o)
			throws PersistenceException
	{
		SystemObject subject = PersistenceManager.instance().load(subjectId);
		if (subject instanceof Person)
			return checkPermission((Person) subject, o, Permission.CHANGE_RIGHTS);
		return checkPermission(subject, o,
				Permission.CHANGE_RIGHTS);
	}

	/**
	 * Checks if the user matching the subjectId is allowed to perform the specified action on the target object.
	 * 
	 * @param subjectId The oid of the subject requiring the permission
	 * @param target The target object on which the rights are to be granted
	 * @param p The permission to check
	 * @return True if the user is allowed to perform the action denoted by the permission, false otherwise
	 */
	public boolean checkPermission(ObjectIdentifier subjectId, SystemObject target,
			Permission p) throws PersistenceException
	{
		// Same type dispatch as the checkX methods that take an ObjectIdentifier.
		SystemObject subject = PersistenceManager.instance().load(subjectId);
		if (subject instanceof Person)
			return checkPermission((Person) subject, target, p);
		return checkPermission(subject, target, p);
	}

	/**
	 * Checks if the subject is allowed to perform the specified action on the target object.
	 * Returns DENIED if subject has an explicit denial, GRANTED if there is an grant and NOT_SET, if neither.
	 * 
	 * @param subject The subject requiring the permission
	 * @param target The target object on which the rights are to be granted
	 * @param p The permission to check
	 * @return DENIED if there is an explicit denial, GRANTED if there is an explicit grant and NOT_SET, if neither.
	 */
	public int checkPermissionFull(SystemObject subject, SystemObject target, Permission p) throws PersistenceException {
		// check for hard links
		if (target instanceof HardLink) {
			// The result comes only from the linked object; the link's own acl is not consulted. A
			// link whose object is null falls through to its own acl.
			SystemObject o = ((HardLink) target).getObject();
			if (o != null)
				return checkPermissionFull(subject, o, p);
		}

		Acl acl = target.getAcl();
		// 0 equals NOT_SET, so no acl means neither granted nor denied. The boolean
		// checkPermission treats the same case as denied.
		if (acl == null)
			return 0;

		Ace neg = acl.getAce(subject.getOid(), false);
		Ace pos = acl.getAce(subject.getOid(), true);

		// Denial is checked first. A holder with the permission in both its negative and positive
		// ace gets -1 (DENIED).
		if (neg != null && neg.checkPermission(p))
			return -1;	// denied

		if (pos != null && pos.checkPermission(p))
			return 1;	// granted

		return 0;
	}

	/**
	 * Checks if the subject is allowed to perform the specified action on the target object.
	 * 
	 * @param subject The subject requiring the permission
	 * @param target The target object on which the rights are to be granted
	 * @param p The permission to check
	 * @return True if the user is allowed to perform the action denoted by the permission, false otherwise
	 */
	public boolean checkPermission(SystemObject subject, SystemObject target,
			Permission p) throws PersistenceException
	{

		// check for hard links
		if (target instanceof HardLink) {
			// A hard link needs the permission on the linked object and on the link itself. A
			// failing linked object ends the check, and a passing one still goes on to the link's
			// own acl.
			SystemObject o = ((HardLink) target).getObject();
			if (o != null) {
				if (!checkPermission(subject, o, p))
					return false;
			}
		}

		Acl acl = target.getAcl();
		if (acl == null)
			return false;

		// Only entries naming the subject itself count here; owner and group entries are not
		// consulted.
		Ace neg = acl.getAce(subject.getOid(), false);
		Ace pos = acl.getAce(subject.getOid(), true);

		// Denial wins over grant for the same permission, and no matching entry means false.
		if (neg != null && neg.checkPermission(p))
			return false;

		if (pos != null && pos.checkPermission(p))
			return true;

		return false;
	}

	/**
	 * Checks if the subject is allowed to perform the specified action on the target
	 * object. The subject is checked itself and all the subjects groups
	 * are searched for matching rights. <br>
	 * If a explicit denial is found, the rights are denied. If a explicit grant is found
	 * the rights are granted. <br>
	 * The owner entries are checked first (if the subject owns the target), then the entries
	 * of the subject itself and finally the entries of the subject's groups. Among the groups,
	 * any explicit denial wins; otherwise one explicit grant is enough.
	 * 
	 * @param subject The subject requiring the permission
	 * @param target The target object on which the rights are to be granted
	 * @param p The permission to check 
	 * @return True if the user is allowed to perform the action denoted by the permission, false otherwise
	 */
	public boolean checkPermission(Person subject, SystemObject target, Permission p) throws PersistenceException
	{
		// check for hard links
		if (target instanceof HardLink) {
			// Same two-step rule as for other subjects, with the full Person rules applied to the
			// linked object. The link's own acl then decides.
			SystemObject o = ((HardLink) target).getObject();
			if (o != null) {
				if (!checkPermission(subject, o, p))
					return false;
			}
		}

		Acl acl = target.getAcl();

		//return false if the object has no permission set
		if (acl == null)
			return false;

		//check owner permissions

		SystemObject owner = target.getOwner();

		// Owner entries are stored under the special USER_OWNER identifier, not the owner's oid,
		// so they apply to whoever owns the target at check time. They decide only if they mention
		// p; otherwise the user and group entries still apply.
		if (owner != null && subject.getOid().equals(owner.getOid())) {
			Ace negOwner = acl.getAce(ObjectIdentifier.USER_OWNER, false);
			Ace posOwner = acl.getAce(ObjectIdentifier.USER_OWNER, true);
			if (negOwner != null && negOwner.checkPermission(p))
				return false;
			if (posOwner != null && posOwner.checkPermission(p))
				return true;
		}

		//check user's permissions
		Ace posUser = acl.getAce(subject.getOid(), true);
		Ace negUser = acl.getAce(subject.getOid(), false);

		// A direct user entry outranks every group entry, so a user grant beats a group denial.
		if (negUser != null && negUser.checkPermission(p))
			return false;
		if (posUser != null && posUser.checkPermission(p))
			return true;

		//check permissions for user's groups
		boolean positiveFound = false;

		// All groups are scanned even after a grant, because a later group's denial must still
		// win. For example, if group A grants READ and group B denies it, the result is false in
		// either order.
		SystemObjectIterator i = subject.getGroups().iterator();

		while (i.hasNext()) {
			SystemObject g = i.next();
			Ace posGroup = acl.getAce(g.getOid(), true);
			Ace negGroup = acl.getAce(g.getOid(), false);
			if (negGroup != null && negGroup.checkPermission(p))
				return false;
			if (posGroup != null && posGroup.checkPermission(p))
				positiveFound = true;
		}

		// Also false when the subject has no groups.
		return positiveFound;
	}

	/**
	 * Changes a permission on a specific object or creates a new permission if one does not exist.<br>
	 * For example set the read permission for a user on an object:
	 * first call checkChangeRights(sessionManager.getLoggedOnUser(), myObj) when true is returned
	 * call setPermission(someUser, myObj, Permission.READ, true);
	 * 
	 * @param subject The subject whose permission is to be set
	 * @param targetObject The object on which the permission is to be set
	 * @param permission The permission to set
	 * @param positive True to grant the permission, false to deny it
	 * @throws PermissionException If the object inherits its acl or a conflicting ace exists.
	 */
	public void setPermission(SystemObject subject, SystemObject targetObject, Permission permission, boolean positive) throws PersistenceException, AccessViolationException, PermissionException {
		setPermission(subject.getOid(), targetObject, permission, positive);
	}

	/**
	 * Changes a permission on a specific object or creates a new permission if one does not exist.<br>
	 * For example set the read permission for a user on an object:
	 * first call checkChangeRights(sessionManager.getLoggedOnUser(), myObj) when true is returned
	 * call setPermission(someUser, myObj, Permission.READ, true);
	 * 
	 * @param subjectId The oid of the subject whose permission is to be set
	 * @param targetObject The object on which the permission is to be set
	 * @param permission The permission to set
	 * @param positive True to grant the permission, false to deny it
	 * @throws PermissionException If the object inherits its acl or a conflicting ace exists.
	 */
	public void setPermission(ObjectIdentifier subjectId, SystemObject targetObject, Permission permission, boolean positive) throws PersistenceException, AccessViolationException, PermissionException {
		PersistenceManager pm = PersistenceManager.instance();
		boolean finished = false;
		pm.beginTransaction();
		try {
			// Lock the target first, since either branch may change it or the acl it points to.
			pm.lock(targetObject);

			Acl acl = targetObject.getAcl();

			if (acl != null) {
				// An inherited acl is never edited through the inheriting object; the caller gets
				// a PermissionException instead.
				if (!targetObject.hasOwnAcl())
					throw new PermissionException("The permission couldn't be set, because the object inherits the acl.");

				// Changes go through the mutable instance of the acl, which is locked as well.
				Acl myAcl = (Acl) acl.mutableInstance();
				pm.lock(myAcl);
				Ace ace = myAcl.getAce(subjectId, positive);
				// Adding to an existing ace does nothing if the permission is already there.
				// Granting does not clear the same permission from the holder's negative ace, and
				// denial still wins in the checks.
				if (ace != null)
					ace.addPermission(permission);
				else {
					ace = new Ace(subjectId, positive);
					ace.addPermission(permission);
					// addAce cannot report a conflict here, because getAce just found no ace with
					// this holder and mode.
					myAcl.addAce(ace);
				}
			} else {
				// No acl yet: build one holding the single ace, attach it to the target and file
				// it in the rights folder.
				Acl myAcl = new Acl();
				Ace ace = new Ace(subjectId, positive);
				ace.addPermission(permission);
				myAcl.addAce(ace);

				targetObject.mutableInstance().setAcl(myAcl);

				SystemObject rights = pm.load(ObjectIdentifier.RIGHTS_FOLDER, true);
				rights.addChild(myAcl); // register the new acl in the rights folder
			}
			finished = true;
		} finally {
			pm.endTransaction(finished);
		}
	}

	/**
	 * Removes a permission of a subject from a specific object, if the matching ace exists.
	 * 
	 * @param subject The object of the user whose permissions are to be removed
	 * @param target The object on which the permissions are to be withdrawn
	 * @param permission The permission to remove
	 * @param positive If the permission to be removed is granted, set this to true
	 * @throws PermissionException If the object inherits its acl.
	 */
	public void removePermission(SystemObject subject, SystemObject target,
			Permission permission, boolean positive)
			throws PersistenceException, AccessViolationException, PermissionException
	{
		PersistenceManager pm = PersistenceManager.instance();

		boolean finished = false;
		pm.beginTransaction();
		try {
			pm.lock(target);

			Acl acl = target.getAcl();

			// No acl means nothing to remove, and the call succeeds without changes.
			if (acl != null) {
				if (!target.hasOwnAcl())
					throw new PermissionException("The permission couldn't be removed, because the object inherits the acl.");

				Acl myAcl = (Acl) acl.mutableInstance();

				pm.lock(myAcl);

				// A missing ace is ignored. An ace left without permissions stays in the acl until
				// Acl.cleanUp removes it.
				Ace ace = myAcl.getAce(subject.getOid(), positive);

				if (ace != null)
					ace.removePermission(permission);
			}
			finished = true;
		} finally {
			pm.endTransaction(finished);
		}

	}

}
