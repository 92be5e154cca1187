package at.jku.fim.welearn.persistence.locking;

import at.jku.fim.welearn.persistence.NullReferenceException;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PmDirector;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.Hashtable;

/**
 * Coordinates Locking and Unlocking of persistent IDs.
 * @invariant $none$
 * @specfield pmd : PmDirector     {The PmDirector is used to store the locking's persistent.}
 * @specfield lockTable : Dictionary {The dictionary stores all the locks and their states indexed by their ObjectIdentifier.}
 */
public class LockManager
{
	/**
	 * Number of times the locking tries to get lock for an object.
	 */
	private final int repeatCount=10;
	
	/**
	 * The reference to the director used for persistence of the locks.
	 * initialized by constructor
	 */
	private PmDirector pmd;
	
	/**
	 * The locklist stores all the discriminated locks
	 */
	private Hashtable lockTable=new Hashtable();
	
	/**
	 * This table stores all locks currently held by some thread. Also counts number of readers.
	 */
	private Hashtable lockReadTable=new Hashtable();
	
	/**
	 * Defines the duration to get a lock before timing out.
	 */
	private long timeout;
	
	/**
	 * Defines a half of timeoutspecified for the lock.
	 */
	private long halfTimeout;


	/**
	 * Creates a locking manager with the directory used to get the lock status from.
	 * @param pmd
	 * @param timeout Duration to wait until an Exception is fired
	 * @requires locklist is null and pmd is not null
	 * @ensures = $own$ and pmd is set
	 */
	public LockManager(PmDirector pmd,long timeout)
	{
		this.pmd=pmd;
		this.timeout=timeout;
		// Integer division: a timeout of 1000 gives 500. A timeout below 2 gives 0, and wait(0)
		// waits until notified, with no time limit.
		halfTimeout=timeout/2;
	}

	/**
	 * Requests a lock for an ObjectIdentifier.
	 * The locking method generates an exclusive lock.
	 * @param oid
	 * @requires oid not null;
	 * @throws PersistenceException lock can not be granted, either because of an internal state error
	 * within the requesting algorithms or because the timeout was reached.
	 * @throws NullReferenceException
	 */
	public void requestLock(ObjectIdentifier oid) throws NullReferenceException, TimeoutException,PersistenceException
	{
		if(oid==null)
		{
			throw new NullReferenceException();
		}

		// Every retrieveLock is matched by returnLock in finally, so the per-oid use count always
		// goes back down, even when the request fails.
		Lock theLock=retrieveLock(oid);
		try
		{
			theLock.requestLock(oid);
		}
		catch(Exception e)
		{
			// Any failure is rewrapped, including TimeoutException from the Lock, so callers
			// receive a plain PersistenceException with the cause attached.
			throw new PersistenceException(e.getMessage(),e,oid);
		}
		finally
		{
			returnLock(oid);
		}
	}

	/**
	 * Releases the lock for a given ObjectIdentifier.
	 * @param oid
	 * @ensures $none$
	 * @requires $ownlocklist
	 * @throws PersistenceException
	 * @throws NullReferenceException
	 */
	public void releaseLock(ObjectIdentifier oid) throws NullReferenceException,PersistenceException
	{
		if(oid==null)
		{
			throw new NullReferenceException();
		}
		Lock theLock=retrieveLock(oid);

		try
		{
			theLock.releaseLock(oid);
		}
		catch(Exception e)
		{
			throw new PersistenceException(e.getMessage(),oid);
		}
		finally
		{
			returnLock(oid);
		}
	}

	/**
	 * Retrieves a mutable lock for an object identifier.
	 * If a specified oid does not exist, a new lock is generated.
	 * @param oid identify a lock
	 * @return the lock for the oid
	 * @requires oid is not null
	 * @ensures result is Not null if object eq oid.
	 */
	protected synchronized Lock retrieveLock(ObjectIdentifier oid) 
	{	
		Lock retrievedLock;
		// Runs under the manager's monitor, as does returnLock, so no other thread can look up or
		// create a Lock while cleanupLock removes one.
		retrievedLock=(Lock)lockTable.get(oid);
						
		if(retrievedLock==null)
		{
			retrievedLock=new Lock();
			lockTable.put(oid,retrievedLock);
		}
		
        // Counts callers that are between retrieveLock and returnLock for this oid. The table
        // entry is dropped only when that count falls back to zero.
        Integer readObj=(Integer)lockReadTable.get(oid);
        if(readObj==null)
        {
        	lockReadTable.put(oid,new Integer(1));
        }
        else
        {
        	lockReadTable.put(oid, new Integer(readObj.intValue()+1));
        }
    
		return retrievedLock;
	}
	
	/*
	 * makes lock in read mode available to go out of scope.
	 */
	protected synchronized void returnLock(ObjectIdentifier oid)
	{
		Integer currentReaders=(Integer)lockReadTable.get(oid);
		if(currentReaders != null)
		{
			// decrement read counter and if it is one lock can be killed off too.
			if(currentReaders.intValue()>1)
			{
				// there are more threads currently reading locks.
				lockReadTable.put(oid, new Integer(currentReaders.intValue()-1));
			}
			else
			{
				// The last user is leaving, so the Lock is removed from lockTable if nobody holds
				// it and nobody waits on it.
				lockReadTable.remove(oid); 
				cleanupLock(oid);
			}
		}
		if(currentReaders == null)
		{
			// returnLock without a matching retrieveLock fails here.
			throw new RuntimeException(); // implicit notnull in postcondition.
		}
	}
	
	/**
	 * Threadsave method to remove lock.
	 * @param oid points to the object that is not needed anymore.
	 */
	protected void cleanupLock(ObjectIdentifier oid)
	{
		/*
		 * Obtain reference to lock in question.
		 */
		Lock theLock=(Lock)lockTable.get(oid);
		if(theLock != null)
		{
			/*
			 * Lock cleanup has to be synchronized on lock obtained to avoid someone else concurrently getting and firing lock request.
			 */
			synchronized(theLock)
			{
				// A held lock stays in the table, so the later releaseLock call finds this same
				// Lock instance and not a fresh one.
				if(theLock.getHolder()==null && theLock.getWaitingThreadsCount()==0)
				{
					lockTable.remove(oid);/*
					 * But before we can remove the lock we have to check if 
					 * someone else is already waiting or someone wants to check it out.
					 */
				}
			}
		}
	}

	/**
	 * Nested class responsible for storing the information about a single lock.
	 */
	class Lock
	{
		/**
		 * All state of this Lock is guarded by this monitor, not by the Lock object itself.
		 */
		private Object theLock=new Object();

		/**
		 * The owner of this lock, if null then no one now has a lock.
		 */
		private Thread holder=null;

		/**
		 * Number of threads waiting for this lock.
		 */
		private int waitingThreadCount=0;

		public Lock()
		{

		}

		/**
		 * Attempts to get a lock on a specific lock.
		 * If the lock fails, method timesout controlled by the timeout property.
		 * Side effect implies that all caller will wait! until the lock was released.
		 * @param oid
		 */
		public void requestLock(ObjectIdentifier oid) throws TimeoutException,PersistenceException
		{
			// The whole loop makes at most repeatCount (10) timed waits. With a timeout of 1000,
			// each wait lasts 500 to 999 ms, so giving up takes about 5 to 10 s.
			synchronized(theLock)
			{
				waitingThreadCount++;
			}
			int timer=0;

			while(true)
			{
				synchronized(theLock)
				{
					if(holder==null)
					{
						// Persistence is locked before holder is set. If biosLock throws, holder
						// stays null.
						boolean biosLocked=false;
						try
						{
							pmd.biosLock(oid);
							biosLocked=true;
						}
						finally
						{
							if(!biosLocked)
							{
								waitingThreadCount--;
							}
						}
						holder=Thread.currentThread();
					}
					else
					{
						// safety check
						if(holder==Thread.currentThread())
						{
							// A second request from the current holder is not reentrant. It is
							// rejected with an error.
							waitingThreadCount--;
							throw new PersistenceException("object already locked by this thread");
						}
						else
						{
							timer++;
							try
							{
								/**
								 * We never wait for timeout here in normal case, since the method interrupts as soon as holder sets holder to null , thus notifies it.
								 */
								theLock.wait((int)(halfTimeout*Math.random()+halfTimeout));
							}
							catch(InterruptedException e){}
						}
					}
				}

				// Stops once this thread holds the lock or timer has reached repeatCount. A wait
				// ended early by notify still counts toward timer.
				if((getHolder()!=Thread.currentThread()) && (timer<repeatCount))
				{
					continue;
				}
				else
				{
					break;
				}
			}
			synchronized(theLock)
			{
				waitingThreadCount--;
			}
			if(getHolder()!= Thread.currentThread())
			{
				throw new TimeoutException();
			}
		}

		public void releaseLock(ObjectIdentifier oid) throws PersistenceException
		{
			synchronized(theLock)
			{
				if(holder==null)
				{
					throw new PersistenceException("object not locked");
				}
				if(holder!=Thread.currentThread())
				{
					throw new PersistenceException("object not locked by this thread");
				}
				pmd.biosUnlock(oid);
				holder=null;
				// Wakes only one waiter. Any other waiters retry when their timed wait runs out.
				theLock.notify();
			}
		}

		public Thread getHolder()
		{
			synchronized(theLock)
			{
				return holder;
			}
		}

		public int getWaitingThreadsCount()
		{
			return waitingThreadCount;
		}
	}
}
