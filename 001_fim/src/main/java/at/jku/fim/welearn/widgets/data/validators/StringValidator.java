package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.widgets.data.Validator;

/**
 * A {@code Validator} for the length of texts.
 */
public class StringValidator implements Validator {

	private int minLength;

	/**
	 * The greatest length, or -1 for no limit.
	 */
	private int maxLength;

	private boolean nullAllowed;

	/**
	 * The message of a failure, or null for one that names the limits.
	 */
	private String errorMessage;

	/**
	 * @param maxLength
	 *            the greatest length, or -1 for no limit
	 * @param nullAllowed
	 *            whether null is accepted
	 * @param errorMessage
	 *            the message of a failure; null or empty for one that names the limits
	 */
	public StringValidator(int minLength, int maxLength, boolean nullAllowed, String errorMessage) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.nullAllowed = nullAllowed;
		this.errorMessage = errorMessage == null || errorMessage.length() == 0 ? null : errorMessage;
	}

	public void validate(Object value) throws InvalidValueException {
		if (value == null) {
			if (!nullAllowed) {
				throw new InvalidValueException(errorMessage != null ? errorMessage : "A value is required");
			}
			return;
		}
		int length = value.toString().length();
		if (length < minLength || (maxLength >= 0 && length > maxLength)) {
			if (errorMessage != null) {
				throw new InvalidValueException(errorMessage);
			}
			if (length == 0) {
				throw new InvalidValueException("A value is required");
			}
			if (maxLength < 0) {
				throw new InvalidValueException("The text must be at least " + minLength + " characters long");
			}
			throw new InvalidValueException("The text must be " + minLength + " to " + maxLength + " characters long");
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
