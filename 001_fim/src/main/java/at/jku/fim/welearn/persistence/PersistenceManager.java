package at.jku.fim.welearn.persistence;

import at.jku.fim.welearn.persistence.locking.LockManager;
import at.jku.fim.welearn.persistence.transaction.Transaction;
import at.jku.fim.welearn.persistence.transaction.TransactionManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Provides access to all objects of our database. If we want to fetch an object we have to 
 * call {@link PersistenceManager#load(ObjectIdentifier)} in order to get a suiting 
 * object.
 */

public class PersistenceManager {

    /**
     * Passed to the LockManager only when the singleton is built.
     */
    public static final long DEFAULT_LOCKING_TIMEOUT = 5000;

    private static PersistenceManager _instance = null;
    private static long _lockingTimeout = DEFAULT_LOCKING_TIMEOUT;
    private static BasicIo _basicIo = null;

    private PmDirector pmd;
    
    /**
     * Sets the BasicIo object used by the PersistenceManager.
     * It has to be set before the first call to {@link PersistenceManager#instance()},
     * otherwise a RuntimeException is thrown there.
     */
    public static void setBasicIo(BasicIo bios){
        // Read only once, by the constructor. A later call does not affect an instance that
        // already exists.
        _basicIo = bios;
    }
    
    public static void setLockingTimeout(long timeout){
        // Like setBasicIo, this must be called before the first instance() call to have any
        // effect.
        _lockingTimeout = timeout;
    }

    // ============================ operations ====================================

    private PersistenceManager() throws RuntimeException {
        if (_basicIo == null)
            throw new RuntimeException("BasicIo not set");

        pmd = new PmDirector();
        
        pmd.setPersistenceManager(this);
        pmd.setBasicIo           (_basicIo);
        // pmd is handed to the LockManager before the TransactionManager is set. The LockManager
        // constructor must therefore not use tm* calls.
        pmd.setLockManager       (new LockManager        (pmd, _lockingTimeout ));
        pmd.setTransactionManager(new TransactionManager (pmd));
    }

    public static PersistenceManager instance() {
        // Creates the instance lazily on first use. Creation throws RuntimeException if setBasicIo
        // was never called.
        if (_instance == null) {
            _instance = new PersistenceManager();
        }
        return _instance;
    }
    
    public static boolean isInitialized(){
        return (_instance != null);
    }

    /**
     * Marks the beginning of a session or transaction. The {@link PersistenceManager#endTransaction(boolean)}
     * method is used to either commit or roll back the transaction. 
     * 
     * @throws PersistenceException
     */
    public void beginTransaction() throws PersistenceException {
        
        Transaction txn;
        
        // A begin inside an open transaction only raises the nesting level. The transaction object
        // stays the same.
        if ((txn = pmd.tmGetTransaction()) != null){
            txn.increaseNestingLevel();
        } else {
            txn = new Transaction(pmd);
            pmd.tmSetTransaction(txn);
        }
    }    
    
    /**
     * Terminates the current session/transaction. All changes to modified objects are
     * applied to their persistent counterpart if the commit parameter is true. If the commit
     * parameter is false all modifications since the last commit are discarded.
     * 
     * @param commit    Do we want to commit the last changes to the persistence layer?
     * @throws PersistenceException There was no current transaction, or we are committing
     *         and the current transaction is invalid.
     * @throws AccessViolationException
     */
    public void endTransaction(boolean commit) throws PersistenceException, AccessViolationException 
    {
        Transaction txn;
        txn = pmd.tmGetTransaction();

        // Every end needs a matching begin.
        if (txn == null) throw new PersistenceException("no current transaction");

        if (commit){
            boolean isValid = txn.isValid();
            // A failed commit throws and leaves the transaction registered, so the caller still
            // has to end it with commit = false.
            if (!isValid) throw new PersistenceException("transaction is invalid");
            
            // Inner commits only lower the nesting level. Changes are applied only when the
            // outermost level commits.
            if (txn.nestedTransaction()){
                // note: don't commit
                txn.decreaseNestingLevel();
            } else {
                txn.commit();
                pmd.tmRemoveTransaction();
            }
        } else {
            // A rollback at any nesting level discards changes for the whole transaction. An
            // invalid transaction is not rolled back.
            if (txn.isValid()){
                txn.rollback();
            }
            // The transaction stays registered until its outermost level ends.
            if (txn.nestedTransaction()){
                txn.decreaseNestingLevel();
            } else {
                pmd.tmRemoveTransaction();
            }
        }
    }
    
    /**
     * Reads and instantiates an object with the object identifier oid from 
     * persistent storage. If the object is already in main memory, a reference to it 
     * is returned.
     * 
     * @param oid Object identifier of the object to be loaded.
     * @return Requested object.
     * 
     * @throws PersistenceException An error occurred while loading the object 
     *         from persistent storage.
     */
    public SystemObject  load(ObjectIdentifier oid) throws PersistenceException{
        return load(oid, false);
    }
    
    public SystemObject  load(ObjectIdentifier oid, boolean bypass) throws PersistenceException{
        Transaction tx = pmd.tmGetTransaction();
        
        // Without a transaction the load goes straight to BasicIo, with no locking or transaction
        // tracking.
        if (tx == null)
            return pmd.biosLoad(oid, bypass);
        else
            return tx.load(oid, bypass);
    }
    
    /**
     * Initially stores the object root.
     * 
     * @param root Encloser of the object graph's root objects.
     * 
     * @throws PersistenceException An error occurred while storing the object
     *    in persistent storage. 
     */
    public void storeRoot(SystemObject root) throws PersistenceException, NullReferenceException {
       
        if (root == null)
            throw new NullReferenceException();
        // Root storing skips the transaction and locking. It is allowed only once, while no file
        // for the oid exists.
        if (pmd.biosIsStored(root.getOid()))
            throw new PersistenceException("object already stored");
        
        // store root
        pmd.biosStore(root);
    }
        
    /**
     * Determines whether the object s is locked by the current transaction.
     * Returns false if there is no current transaction.
     */
    public boolean isLocked(SystemObject s) {
        // Locks are tracked per transaction, so with no transaction nothing counts as locked.
        Transaction tx = pmd.tmGetTransaction();
        if (tx == null)
            return false;

        return tx.isLocked(s);
    }
    
    /**
     * Locks the object obj within the current transaction.
     * 
     * @param obj External object that is to be locked.
     * @throws PersistenceException There is no current transaction or locking failed.
     */
    public void lock(SystemObject obj) throws PersistenceException, AccessViolationException{
        // Locking outside a transaction is rejected, not done directly on BasicIo.
        Transaction tx = pmd.tmGetTransaction();
        if (tx == null)
            throw new PersistenceException("no current transaction.");
        
        tx.lock(obj);
    }
    
    /**
     * Stores obj within the current transaction unless it is already
     * persistently stored.
     */
    public void ensurePersisted(SystemObject obj) throws PersistenceException, AccessViolationException {
        // An already stored object returns here even when no transaction is open.
        if ( pmd.biosIsStored(obj.getOid())) return;
        Transaction tx = pmd.tmGetTransaction();
        if (tx == null)
            throw new PersistenceException("no current transaction.");
        tx.store(obj);
    }
    
    /**
     * Updates the state of a modifiable object from its persistent counterpart.
     * @throws AccessViolationException The object is immutable.
     */
    public void refresh(SystemObject obj) throws PersistenceException, AccessViolationException {
        // Immutable objects are rejected before any storage access.
        if (obj.isImmutable()) throw new AccessViolationException(obj.getOid()); 
        
        SystemObject stored = pmd.biosLoad(obj.getOid());
        // Only the state is copied from the stored copy. obj keeps its identity, so references to
        // it stay valid.
        obj.setMemento(stored.getMemento());
    }
    
    public PmDirector getPmDirector(){
        return pmd;
    }
}
