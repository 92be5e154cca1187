package at.jku.fim.welearn.widgets.terminal;

/**
 * An internal error of the system, shown with its message and the chain of its causes.
 */
public class SystemError extends RuntimeException implements ErrorMessage {

	public SystemError(String message) {
		super(message);
	}

	/**
	 * Creates an error shown by its cause alone.
	 */
	public SystemError(Throwable cause) {
		super(null, cause);
	}

	public SystemError(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrorLevel() {
		return ErrorMessage.SYSTEMERROR;
	}

}
