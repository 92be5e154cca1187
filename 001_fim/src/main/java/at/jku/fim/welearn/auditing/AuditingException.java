package at.jku.fim.welearn.auditing;

/**
 * This <code>RuntimeException</code> is thrown by the <code>Auditor</code>
 * after auditing in the context of an application has failed in some way.
 * Auditing is a necessary requirement to perform a specific operation,
 * so if auditing fails, the whole wheel of principal will have to
 * be stopped (and we must be 100% sure that it HAS stopped). So, in
 * order to ensure that we will be notified about a fault in the audit,
 * the <code>Auditor</code> should propagate an <code>AuditingException</code>
 * as it was triggered from the persistence layer, in which case elements
 * of the unit-of-work pattern will be rollbacked. 
 * @see Auditor
 */
public class AuditingException extends RuntimeException {

	/**
	 * Creates a new <code>AuditingException</code> with <code>null</code> as
	 * its error detail message. 
	 */
	public AuditingException() { }

	/**
	 * Creates a new <code>AuditingException</code> with the specified detail
	 * message.
	 * @param message the detail message. The detail message is saved for 
	 * later retrieval by the <code>Throwable.getMessage()</code> method.
	 */
	public AuditingException(String message) {
		// Extends RuntimeException, so callers need not declare or catch it; it propagates until
		// something catches it explicitly.
		super(message);
	}

	/**
	 * Creates a new <code>AuditingException</code> with the specified cause 
	 * and a detail message of (cause==null ? null : cause.toString()) (which
	 * typically contains the class and detail message of cause). 
	 * @param cause the cause (which is saved for later retrieval by the
	 * <code>Throwable.getCause()</code> method). (A <code>null</code> value 
	 * is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public AuditingException(Throwable cause) {
		// The message becomes cause.toString(), so the cause's class and text stay visible through
		// getMessage().
		super(cause);
	}

	/**
	 * Creates a new <code>AuditingException</code> with the specified 
	 * detail message and cause.
	 * @param message the detail message. The detail message is saved for
	 * later retrieval by the <code>Throwable.getMessage()</code> method.
	 * @param cause the cause (which is saved for later retrieval by the
	 * <code>Throwable.getCause()</code> method). (A <code>null</code> 
	 * value is permitted, and indicates that the cause is nonexistent
	 * or unknown.)
	 */
	public AuditingException(String message, Throwable cause) {
		// Use this form to keep both a context message and the cause with its stack trace.
		super(message, cause);
	}

}
