package at.jku.fim.welearn.objects.file;

/**
 * Unchecked. Its package-private constructors mean only classes in this package can create one.
 */
public class InvalidFileException extends RuntimeException {
	/**
	 * Creates a new InvalidFileException.
	 */
	InvalidFileException() {
		super();
	}

	/**
	 * Creates a new InvalidFileException with a specific message. 
	 */
	InvalidFileException(String msg) {
		super(msg);
	}
	
	/**
	 * Creates a new InvalidFileException with a specific message and cause.
	 */
	InvalidFileException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Creates a new InvalidFileException with a specific cause.
	 */
	InvalidFileException(Throwable cause) {
		super(cause);
	}
}
