package at.jku.fim.welearn.persistence.transaction;

import at.jku.fim.welearn.persistence.PmDirector;

import java.util.Hashtable;

/**
 * This Manager wraps a Hashtable to bear Transaction per Thread
 * Only one Transaction per Thread is possible
 */
public class TransactionManager
{

	/**
	 * Keyed by the Thread object itself, with at most one Transaction per thread.
	 */
	private Hashtable transactions;

	private PmDirector pmd;


	/**
	 * Creates a new Transaction Manager.
	 */
	public TransactionManager(PmDirector pmd)
	{
		this.transactions = new Hashtable();
		this.pmd = pmd;
	}//END constructor TransactionManager
	
	public Transaction getTransaction()
	{		
		// Returns null when the current thread has no transaction.
		Transaction tm =(Transaction) transactions.get(Thread.currentThread());
		return tm;
	}

	public void setTransaction(Transaction newTransaction) throws TransactionException
	{
		try
		{
			if(transactions.containsKey(Thread.currentThread()))throw new TransactionException("Only one transaction per Thread possible!");
			if (transactions.put(Thread.currentThread(), newTransaction) != null)
			{
				throw new TransactionException("Hashcode of Thread already exists!");
			}
		}
		catch (NullPointerException e)
		{
			// Hashtable rejects null values, so setting a null transaction ends up here.
			throw new TransactionException("Transaction NULL-Pointer Exception!");
		}
		
	}


	public void removeTransaction() throws TransactionException
	{
		//every thread is allowed to remove its transaction
		try
		{
			if (transactions.remove(Thread.currentThread()) == null)
			{
				throw new TransactionException("Transaction does not exist!");
			}
		}

		catch (NullPointerException e)
		{
			throw new TransactionException("Transaction NULL-Pointer Exception!");
		}
		
	}
	
	public void printHash(){
		System.out.println(transactions.toString());
	}

}//END class TransactionManager
