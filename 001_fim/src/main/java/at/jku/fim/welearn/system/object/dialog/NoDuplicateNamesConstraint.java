/*
 * Rejects a name that another object already uses in the same place: the siblings under the
 * object's parent, or the users folder for a parentless Person. The object may keep its own name,
 * since a found child equal to it does not count.
 */
package at.jku.fim.welearn.system.object.dialog;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import org.apache.log4j.Logger;

public class NoDuplicateNamesConstraint implements Constraint {

	private static final Logger logger = Logger.getLogger(NoDuplicateNamesConstraint.class);
	SystemObject theObject;
	String errorMsg;

	/**
	 * Creates a new NoDuplicateNamesConstraint object.
	 *
	 * @param theObject
	 */
	public NoDuplicateNamesConstraint(SystemObject theObject) {
		this.theObject = theObject;
	}

	public boolean check(String name) {
		try {
			//search in parent:
			if (theObject != null) {
				if (theObject.getParent() != null) {
					SystemObject child = theObject.getParent().findChild(name);
					if (child != null && !theObject.equals(child)) {
						errorMsg = "The name you have entered is already in use.";
						return false;
					}
				} else {
					//This means: if it is a USER:
					if (theObject instanceof Person) {
						// A parentless Person is checked against the users folder loaded through
						// the persistence manager; other parentless objects are not checked at
						// all.
						SystemObject child = PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER, false).findChild(name);
						if (child != null && !theObject.equals(child)) {
							errorMsg = "There already exists a user with the specified login name.";
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure during the lookup is only logged; control falls through and the name is
			// accepted.
			logger.error(e);
		}
		// Cleared on every accepted name so an earlier rejection's message does not linger.
		errorMsg = null;
		return true;
	}

	public String getErrorMessage() {
		return errorMsg;
	}
}
