package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.widgets.data.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@code Validator} that accepts a value only if every one of its validators accepts it. The first failure is
 * reported.
 */
public class CompositeValidator implements Validator {

	/**
	 * The validators, in the order they were added.
	 */
	private List validators = new ArrayList();

	public CompositeValidator() {
	}

	/**
	 * Adds a validator that values must also pass.
	 */
	public void addValidator(Validator validator) {
		validators.add(validator);
	}

	public void validate(Object value) throws InvalidValueException {
		for (Iterator i = validators.iterator(); i.hasNext();) {
			((Validator) i.next()).validate(value);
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
