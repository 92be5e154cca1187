package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.widgets.data.Validator;

/**
 * A {@code Validator} implementation that is capable to validate system path strings. When a non-empty
 * string is supplied, the path is also resolved against an existing object in the system, starting at the
 * root folder.
 *
 * @see SystemPath
 * @see ObjectIdentifier
 */
public class SystemPathValidator implements Validator {

	public void validate(Object value) throws InvalidValueException {
		// Null or blank input counts as valid, so this validator never makes a value required.
		// Only non-blank paths are resolved.
		if (value == null || value.toString().trim().length() == 0) {
			return;
		}

		String filename = value.toString().trim();
		SystemPath rootContext = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try {
			if (rootContext.findObject(filename) == null) {
				throw new InvalidValueException("The path '" + filename + "' does not exist");
			}
		} catch (InvalidValueException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidValueException("'" + filename + "' is not a valid system path");
		}

	}

	public boolean isValid(Object value) {
		try {
			validate(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
