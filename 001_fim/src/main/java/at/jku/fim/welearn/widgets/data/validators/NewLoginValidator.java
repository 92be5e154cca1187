/*
 * Rejects a proposed user login that is blank after trimming or already found in the users folder,
 * which is loaded through the persistence manager. isValid runs validate and turns its exception
 * into false.
 */
package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.widgets.data.Validator;

/**
 * A {@code Validator} for the login of a new user: it must not be empty nor belong to an existing user.
 */
public class NewLoginValidator implements Validator {

	public void validate(Object value) throws InvalidValueException {
		// Null and whitespace-only input both become the empty string, and the trimmed login is
		// what gets looked up.
		String login = value == null ? "" : value.toString().trim();
		if (login.length() == 0) {
			throw new InvalidValueException("The login cannot be empty");
		}
		try {
			UsersFolder users = (UsersFolder) PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER);
			if (users.findUser(login) != null) {
				throw new InvalidValueException("The login '" + login + "' is already in use");
			}
		} catch (PersistenceException e) {
			// A failed load counts as invalid, so isValid returns false.
			throw new InvalidValueException("The existing logins cannot be read: " + e.getMessage());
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
