package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.widgets.data.Validator;

/**
 * A {@code Validator} for the name of a new group: it must not be empty nor be the name of an existing group.
 */
public class NewGroupNameValidator implements Validator {

	public void validate(Object value) throws InvalidValueException {
		String name = value == null ? "" : value.toString().trim();
		if (name.length() == 0) {
			throw new InvalidValueException("The group name cannot be empty");
		}
		try {
			if (PersistenceManager.instance().load(ObjectIdentifier.GROUPS_FOLDER, true).findChild(name) != null) {
				throw new InvalidValueException("The group '" + name + "' already exists");
			}
		} catch (PersistenceException e) {
			throw new InvalidValueException("The existing groups cannot be read: " + e.getMessage());
		}
	}

	public boolean isValid(Object value) {
		try {
			validate(value);
			return true;
		} catch (InvalidValueException e) {
			return false;
		}
	}

}
