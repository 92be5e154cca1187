/*
 * Checks a value as a system object name by passing its string form to SystemObjectHelper, which
 * fills a list with messages, and turns those messages into an InvalidValueException; isValid
 * reports the same check as a boolean.
 */
package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.Validator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An instance of this class {@code Validator} allows you to validate system object names.
 */
public class SystemObjectNameValidator implements Validator {

	public void validate(Object value) throws InvalidValueException {
		if (value == null) {
			throw new InvalidValueException("The name cannot be empty.");
		}
		List<String> exceptions = new LinkedList<String>();
		boolean valid = SystemObjectHelper.checkSystemObjectName(value.toString(), exceptions);
		// A false result that adds no message is accepted without throwing.
		if (!valid && !exceptions.isEmpty()) {
			if (exceptions.size() == 1) {
				throw new InvalidValueException(exceptions.get(0));
			} else {
				List<InvalidValueException> exceptions2 = new ArrayList<InvalidValueException>(exceptions.size());
				for (String e : exceptions) {
					exceptions2.add(new InvalidValueException(e));
				}
				// With two or more messages, each becomes its own nested exception under one
				// "Invalid name" exception.
				throw new InvalidValueException("Invalid name", exceptions2.toArray(new InvalidValueException[0]));
			}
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
