package at.jku.fim.welearn.persistence.transaction;

import at.jku.fim.welearn.persistence.NullReferenceException;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PmDirector;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handels Transaction to be responsible tor storing objects to the DOS.
 */
public class Transaction
{
	/**
	 * Objects locked by the current transaction.
	 * 
	 */
	private List lockedObjects = new ArrayList();

	/**
	 * New objects added by store(). They are written at commit without taking a lock, since they
	 * were never in the store to lock.
	 */
	private List nonPersistedObjects = new ArrayList();

	/**
	 * Indicates if this Transaction is still valid or has been commited or
	 * rollbacked.
	 * 
	 */
	private boolean valid;

	/**
	 * Nesting Level of the current Transaction. Incremented if Transaction is
	 * started and decremented if a sub transaction ends.
	 */
	private int nestingLevel = 0;

	/**
	 * The pmd this Transaction uses to call the lock manager and pstore.
	 */
	private PmDirector pmd;

	/**
	 * Creates a new transaction, therefor it needs the object managed by a
	 * pmd. The transaction is set into a valid state (so the transaction usage
	 * can be started)
	 * 
	 * @param pmd
	 *            The pmd which manages the the object given to the
	 *            transaction and will provide persistence and lock management.
	 * 
	 */
	public Transaction(PmDirector pmd)
	{
		this.pmd = pmd;
		valid = true;
		nestingLevel = 0;
	}

	/**
	 * Increases the nesting level of this transaction.
	 */
	public void increaseNestingLevel() throws TransactionException
	{
		if (valid == true)
		{
			// Only a valid transaction can go deeper. decreaseNestingLevel does not check
			// validity.
			nestingLevel++;
			return;
		}
		throw new TransactionException("invalid transaction");
	}

	/**
	 * Decreases the nesting level of this transaction. Throws an exception if
	 * the nesting level is already zero. This method is to be called by every
	 * sub transaction that ended to decrease the nesting level.
	 */
	public void decreaseNestingLevel() throws TransactionException
	{
		if (nestingLevel > 0)
		{
			nestingLevel--;
		}
		else throw new TransactionException("nesting level is alredy zero");
	}

	/**
	 * returns if this is an nested Transaction.
	 * 
	 * @return true if this is an nested Transaction
	 */
	public boolean nestedTransaction()
	{
		// Any level other than zero counts as nested. Level 0 is the outermost transaction.
		if (nestingLevel != 0) return true;
		return false;
	}

	public boolean isLocked(SystemObject sysObj) {
		// Objects pending creation count as locked too, since no other transaction knows them yet.
		return lockedObjects.contains(sysObj) || nonPersistedObjects.contains(sysObj);
	}
	
	/**
	 * To be called by the PersistenceManager when a system object should be
	 * locked. If the given system object already is locked it is checked if the
	 * given instance is the same object, if not an exception is thrown.
	 * 
	 * @param obj
	 *            The systemObject to lock.
	 * @requires The oid field of obj is set.
	 * @throws TransactionException
	 *             is thrown if obj is already locked by this transaction, but a
	 *             different obj reference is given.
	 * @throws NullReferenceException
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void lock(SystemObject obj) throws TransactionException, NullReferenceException,
			PersistenceException,AccessViolationException
	{
		if (valid == false) throw new TransactionException("invalid transaction");
		if (obj == null)throw new NullReferenceException();
		if(obj.isImmutable())throw new AccessViolationException("Cannot lock immutable instance of "+obj.getOid());
		// Matching is by oid. The identity check below rejects a second instance of the same
		// object.
		SystemObject sysObj = findObject(lockedObjects, obj.getOid());
		if (sysObj == null)
		{
			// An object not yet in the store is neither locked nor recorded here. New objects
			// enter through store().
			if (pmd.biosIsStored(obj.getOid()))
			{	//Aquires Lock
				// The refresh runs only after the lock is granted. The object is recorded only
				// after both calls succeed, so commit and rollback see only objects whose lock was
				// granted.
				pmd.lmRequestLock(obj.getOid());
				boolean refreshed = false;
				try
				{
					pmd.pmRefresh(obj);
					refreshed = true;
				}
				finally
				{
					if (!refreshed) pmd.lmReleaseLock(obj.getOid());
				}
				lockedObjects.add(obj);
			}
		}
		else if (sysObj != obj)throw new TransactionException("locking difference instances of same object");
	}

	private SystemObject findObject(List list, ObjectIdentifier oid)
	{
		for(Iterator it=list.iterator(); it.hasNext(); ) {
			final SystemObject found = (SystemObject)it.next();
			if(found.getOid().equals(oid)) {
				return found;
			}
		}
		return null;
	}
	
	/**
	 * To be called by the PersistenceManager when a system object should be
	 * loaded.
	 * 
	 * @param oid
	 *            The oid to load
	 * @return The found object
	 * @requires The oid of the object to be loaded is set. 
	 * @ensures If the oid is found, a system object is returned and is locked if this subtransaction is nested or not.
	 * @throws PersistenceException
	 */
	public SystemObject load(ObjectIdentifier oid) throws TransactionException, NullReferenceException,
			PersistenceException
	{
		return load(oid, false);
	}

	/**
	 * To be called by the PersistenceManager when a system object should be
	 * loaded.
	 * 
	 * @param oid
	 *            The oid to load
	 * @param loadAndLock
	 *            Optimization for the <code>nestedTransaction()</code>
	 * 
	 * @return The found object
	 * @requires The oid of the object to be loaded is set. 
	 * @ensures If the oid is found, a system object is returned and is locked if this subtransaction is nested or not.
	 * @throws PersistenceException
	 */
	public SystemObject load(ObjectIdentifier oid, boolean loadAndLock) throws TransactionException,
			NullReferenceException, PersistenceException
	{
		SystemObject s = null;
		if (valid == false) throw new TransactionException("invalid transaction");
		if (oid == null) throw new NullReferenceException();
		
		// The transaction's own instances are returned first, so later reads inside it see its
		// uncommitted changes.
		s = findObject(lockedObjects, oid);
		if(s != null) return s;
		s = findObject(nonPersistedObjects, oid);
		if(s != null) return s;
		return pmd.biosLoad(oid, loadAndLock);
	}

	/**
	 * To be called by the PersistenceManager when a system object should be
	 * stored to the dos managed by the pmd. Basically the object is put into a
	 * collection where all the already stored objects are placed in. Note that
	 * only one instance of the object is allowed here. No need to lock the
	 * object if only reading it's values. (The lock ID will be needed while
	 * storing the object to the dos.)
	 * 
	 * @param obj
	 *            The system object to store.
	 * @requires The oid field of the obj is set.
	 * @throws NullReferenceException
	 * @throws TransactionException
	 */
	public void store(SystemObject obj) throws NullReferenceException, TransactionException, AccessViolationException
	{
		if (valid == false) throw new TransactionException("invalid transaction");
		if (obj == null) throw new NullReferenceException();
		if (obj.isImmutable()) {
			throw new AccessViolationException();
		}
		SystemObject sysObj = findObject(nonPersistedObjects, obj.getOid());
		if (sysObj == null)
		{
			// An already locked object is not added again. commit writes it through lockedObjects.
			sysObj = findObject(lockedObjects, obj.getOid());
			if (sysObj == null)
			{
				nonPersistedObjects.add(obj);
				return;
			}
			else if (sysObj != obj) throw new TransactionException("different instance of object already locked");
		}
		else if (sysObj != obj) throw new TransactionException("different instance of object already stored");
		// Do nothing, a Object is allowed to be stored several times...
	}

	/**
	 * To be called by the PersistenceManager when a transaction should be
	 * commited.
	 * 
	 * @requires Objects to be stored are still valid, their state (attributes)
	 *           can differ from the state when they were put to the storedObj.
	 * @throws TransactionException
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void commit() throws TransactionException, PersistenceException,AccessViolationException
	{
		if (valid == false) throw new TransactionException("invalid transaction");	
		final long now = System.currentTimeMillis();	
		
		
		// Each locked object is stored before its lock is released, so no other holder can step in
		// between.
		for(Iterator it=lockedObjects.iterator(); it.hasNext(); ) {
			SystemObject so = (SystemObject)it.next();
			so.setModified(now);
			pmd.biosStore(so);
			pmd.lmReleaseLock(so.getOid());
		}
		lockedObjects.clear();

		for(Iterator it=nonPersistedObjects.iterator(); it.hasNext(); ) {
			SystemObject so = (SystemObject)it.next();
			// Created and modified get the same timestamp for new objects.
			so.setCreated(now);
			so.setModified(now);
			pmd.biosStore(so);
		}
		nonPersistedObjects.clear();
		
		// The transaction becomes invalid only after both loops finish. An exception in a loop
		// leaves it valid and its lists partly processed.
		valid = false;
	}

	/**
	 * To be called by the PersistenceManager when no data should be persistent
	 * (transaction failed!).
	 * 
	 * @throws PersistenceException
	 */
	public void rollback() throws PersistenceException
	{
		// No validity check here. A second rollback finds empty lists and only clears valid again.
		for(Iterator it=lockedObjects.iterator(); it.hasNext(); ) {
			SystemObject so = (SystemObject)it.next();
			pmd.lmReleaseLock(so.getOid());
		}
		lockedObjects.clear();
		nonPersistedObjects.clear();

		valid = false;
	}

	/**
	 * Returns the state of this transaction.
	 * 
	 * @return true if the transaction is valid.
	 */
	public boolean isValid()
	{
		return valid;
	}

}//END class Transaction
