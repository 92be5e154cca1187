package at.jku.fim.welearn.system;

/**
 * Thrown by the system to indicate invalid configurations.
 */
public class InvalidConfigurationException extends Exception {

	/**
	 * Constructs an InvalidConfigurationException with no detail message. A
	 * detail message is a String that describes this particular exception.
	 */
	public InvalidConfigurationException() {
		// Both the message and the cause stay null.
		super();
	}


	/**
	 * Constructs a InvalidConfigurationException with the specified detail
	 * message. A detail message is a String that describes this particular
	 * exception.
	 * 
	 * @param s
	 *            the String that contains a detailed message
	 */
	public InvalidConfigurationException(String s) {
		super(s);
	}

	
	/**
	 * Constructs an InvalidConfigurationException with the specified cause. The
	 * cause is stored for later retrieval by the <code>getCause()</code>
	 * method.
	 * 
	 * @param cause
	 *            the cause of this InvalidConfigurationException.
	 */
	public InvalidConfigurationException(Throwable cause) {
		// Throwable sets the message to cause.toString(), or null when the cause is null.
		super(cause);
	}

	
	/**
	 * Constructs a InvalidConfigurationException with the specified detail
	 * message and cause. The cause is stored for later retrieval by the
	 * <code>getCause()</code> method.
	 * 
	 * @param s
	 *            the String that contains a detailed message.
	 * @param cause
	 *            the cause of this InvalidConfigurationException.
	 */
	public InvalidConfigurationException(String s, Throwable cause) {
		super(s, cause);
	}

}
