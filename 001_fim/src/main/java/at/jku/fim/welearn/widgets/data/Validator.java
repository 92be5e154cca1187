package at.jku.fim.welearn.widgets.data;

import at.jku.fim.welearn.widgets.terminal.ErrorMessage;

/**
 * Checks values, for example those a user types into a field.
 */
public interface Validator {

	/**
	 * Checks a value.
	 *
	 * @throws InvalidValueException
	 *             with a message for the user, if the value is not valid
	 */
	public void validate(Object value) throws Validator.InvalidValueException;

	/**
	 * Whether the value is valid.
	 */
	public boolean isValid(Object value);

	/**
	 * Thrown when a value is not valid; it is shown as an error of the field that holds the value.
	 */
	public class InvalidValueException extends RuntimeException implements ErrorMessage {

		/**
		 * The failures this one sums up, or null.
		 */
		private InvalidValueException[] causes;

		public InvalidValueException(String message) {
			super(message);
		}

		/**
		 * Creates an exception that sums up several failures under one message.
		 */
		public InvalidValueException(String message, InvalidValueException[] causes) {
			super(message);
			this.causes = causes;
		}

		/**
		 * Returns the failures this one sums up, or null.
		 */
		public InvalidValueException[] getCauses() {
			return causes;
		}

		public int getErrorLevel() {
			return ErrorMessage.ERROR;
		}

	}

}
