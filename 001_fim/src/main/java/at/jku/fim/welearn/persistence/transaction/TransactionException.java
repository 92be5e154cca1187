package at.jku.fim.welearn.persistence.transaction;

import at.jku.fim.welearn.persistence.PersistenceException;

/**
 * Throws if a transaction is used in an invalid way.
 * @invariant $none$
 */        
public class TransactionException extends PersistenceException
{
	/**
	 * Default constructor.
	 */
	public TransactionException()
	{
		// Thrown when a transaction is used in an invalid way, such as after commit or rollback,
		// or with unbalanced nesting.
		super();
	}
	
	/**
	 * Constructor with detail message.
	 * @param message The detail message of the exception.
	 */
	public TransactionException(String message)
	{
		super(message);
	}
}
