package at.jku.fim.welearn.widgets.terminal;

/**
 * An error caused by the user, shown with its message.
 */
public class UserError implements ErrorMessage {

	/**
	 * Content mode of a message shown as plain text.
	 */
	public static final int CONTENT_TEXT = 0;

	/**
	 * Content mode of a message shown preformatted.
	 */
	public static final int CONTENT_PREFORMATTED = 1;

	private String message;

	private int contentMode;

	/**
	 * Creates an error whose message is shown as plain text.
	 */
	public UserError(String message) {
		this(message, CONTENT_TEXT);
	}

	/**
	 * Creates an error whose message is shown in the given content mode.
	 */
	public UserError(String message, int contentMode) {
		this.message = message;
		this.contentMode = contentMode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns how the message is shown: {@link #CONTENT_TEXT} or {@link #CONTENT_PREFORMATTED}.
	 */
	public int getContentMode() {
		return contentMode;
	}

	public int getErrorLevel() {
		return ErrorMessage.ERROR;
	}

	public String toString() {
		return message;
	}

}
