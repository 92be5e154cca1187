package at.jku.fim.welearn.persistence.locking;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Throws if the requested lock can not be getting within the specified timeout.
 * @invariant $none$
 */
public class TimeoutException extends PersistenceException
{
	/**
	 * Default constructor.
	 */
	public TimeoutException()
	{
		// Lock.requestLock raises this form when its wait loop ends without ownership.
		// LockManager.requestLock then wraps it into a plain PersistenceException.
		super();
	}
	
	/**
	 * Constructor with detail message.
	 * @param message The detail message of the exception.
	 */
	public TimeoutException(String message)
	{
		// Every constructor only forwards to the PersistenceException constructor with the same
		// arguments. Message, cause and oid are stored there.
		super(message);
	}
	
	/**
	 * Constructor with incapsulated throwable information.
	 * @param throwable The throwable that caused this exception.
	 */
	public TimeoutException(Throwable throwable)
	{
		super(throwable);
	}
	
	/**
	 * Constructor with incapsulated throwable information.
	 * @param message The detail message of the exception.
	 * @param throwable The throwable that caused this exception.
	 */
	public TimeoutException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
	
	/**
	 * Constructor with incapsulated object identifier information.
	 * @param oid The ObjectIdentifier object that caused this exception.
	 */ 
	public TimeoutException(ObjectIdentifier oid)
	{
		// Because this extends PersistenceException, catch blocks for PersistenceException also
		// catch it.
		super(oid);
	}
	
	/**
	 * Constructor with detail message and incapsulated object identifier information.
	 * @param message The detail message of the exception.
	 * @param oid The ObjectIdentifier object that caused this exception.
	 */
	public TimeoutException(String message, ObjectIdentifier oid)
	{
		super(message, oid);
	}
	
	/**
	 * Constructor with incapsulated throwable and object identifier information.
	 * @param throwable The throwable that caused this exception.
	 * @param oid The ObjectIdentifier object that caused this exception.
	 */
	public TimeoutException(Throwable throwable, ObjectIdentifier oid)
	{
		super(throwable, oid);
	}
	
	/**
	 * Constructor with detail message and incapsulated throwable and object identifier information.
	 * @param message The detail message of the exception.
	 * @param throwable The throwable that caused this exception.
	 * @param oid The ObjectIdentifier object that caused this exception.
	 */
	public TimeoutException(String message, Throwable throwable, ObjectIdentifier oid)
	{
		super(message, throwable, oid);
	}

}
