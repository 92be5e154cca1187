package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.widgets.data.Validator;

/**
 * A {@code Validator} for whole numbers, given as numbers or as text.
 * <p>
 * Without bounds, an empty value is accepted, so the field may be left empty; with bounds a number between them
 * (inclusive) is required.
 */
public class NumberValidator implements Validator {

	private long min;

	private long max;

	/**
	 * Whether an empty value is accepted.
	 */
	private boolean emptyAllowed;

	/**
	 * Accepts any whole number, or nothing.
	 */
	public NumberValidator() {
		this.min = Long.MIN_VALUE;
		this.max = Long.MAX_VALUE;
		this.emptyAllowed = true;
	}

	/**
	 * Accepts whole numbers from min to max.
	 */
	public NumberValidator(long min, long max) {
		this.min = min;
		this.max = max;
		this.emptyAllowed = false;
	}

	public void validate(Object value) throws InvalidValueException {
		String text = value == null ? "" : value.toString().trim();
		if (text.length() == 0) {
			if (emptyAllowed) {
				return;
			}
			throw new InvalidValueException("Please enter a number");
		}
		long number;
		try {
			number = Long.parseLong(text);
		} catch (NumberFormatException e) {
			throw new InvalidValueException("'" + text + "' is not a whole number");
		}
		if (number < min || number > max) {
			throw new InvalidValueException("The number must be between " + min + " and " + max);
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
