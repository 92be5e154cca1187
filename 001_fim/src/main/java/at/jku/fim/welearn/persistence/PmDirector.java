/*
 * Routes calls among the persistence components. It holds one PersistenceManager, BasicIo,
 * LockManager and TransactionManager, and each method with a pm, bios, lm or tm prefix forwards
 * unchanged to the matching component. PersistenceManager's constructor wires all four through the
 * setters, so components built with this director, such as LockManager and Transaction, reach each
 * other through it. Each forwarder dereferences its field, so calling one before its setter has
 * run throws NullPointerException.
 */
package at.jku.fim.welearn.persistence;

import at.jku.fim.welearn.persistence.locking.LockManager;
import at.jku.fim.welearn.persistence.transaction.Transaction;
import at.jku.fim.welearn.persistence.transaction.TransactionException;
import at.jku.fim.welearn.persistence.transaction.TransactionManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

public class PmDirector {
    
    /**
     * Back-reference to the manager that owns this director; the pm forwarders call its public
     * transaction, load, lock and refresh methods.
     */
    private PersistenceManager  pm;

    /**
     * Storage backend; bios calls go straight to it with no transaction or lock handling around
     * them.
     */
    private BasicIo             bios;    
    private LockManager         lm;
    private TransactionManager  tm;
    
    /**
     * The setters only assign: none checks for null, and calling one again swaps the component for
     * every later forward.
     */
    public void setPersistenceManager   (PersistenceManager pm  ){ this.pm = pm;    }
    public void setBasicIo              (BasicIo bios           ){ this.bios = bios;}
    public void setLockManager          (LockManager lm         ){ this.lm = lm;    }
    public void setTransactionManager   (TransactionManager tm  ){ this.tm = tm;    }

    // ============================== operations ===================================
    
    // PersistenceManager ========================================================
    
    public void          pmBeginTransaction (                                             ) throws PersistenceException { pm.beginTransaction(); }
    public void          pmEndTransaction   ( boolean commit) throws PersistenceException, AccessViolationException { pm.endTransaction( commit ); }
    /**
     * Calls the one-argument load, so bypass is false and the load goes through the current
     * transaction if one exists, else straight to BasicIo.
     */
    public SystemObject  pmLoad             ( ObjectIdentifier oid) throws PersistenceException      { return pm.load( oid ); }
    public void          pmLock             ( SystemObject obj) throws PersistenceException, AccessViolationException { pm.lock( obj ); }
    public void          pmEnsurePersisted       ( SystemObject obj) throws PersistenceException, AccessViolationException     { pm.ensurePersisted( obj ); }
    public void          pmRefresh          ( SystemObject obj) throws PersistenceException, AccessViolationException     { pm.refresh( obj ); }
    
    
    // BasicIo ===================================================================
    
    public void          biosLock       ( ObjectIdentifier oid) throws PersistenceException { bios.lock( oid ); }
    public void          biosUnlock     ( ObjectIdentifier oid) throws PersistenceException { bios.unlock( oid ); }
    public boolean       biosIsLocked   ( ObjectIdentifier oid) throws PersistenceException { return bios.isLocked( oid ); }
    /**
     * Passes bypass through; in DiskManager, true skips the cache and reads the file from disk.
     */
    public SystemObject  biosLoad       ( ObjectIdentifier oid, boolean bypass) throws PersistenceException { return bios.load(oid, bypass); }
    public SystemObject  biosLoad       ( ObjectIdentifier oid) throws PersistenceException { return bios.load(oid); }
    public void          biosStore      ( SystemObject obj) throws PersistenceException { bios.store( obj ); }
    public boolean       biosIsStored   ( ObjectIdentifier oid) throws PersistenceException { return bios.isStored( oid ); } 
    
    // LockManager ===============================================================
    
    public void  lmRequestLock  ( ObjectIdentifier oid) throws PersistenceException { lm.requestLock( oid ); }
    public void  lmReleaseLock  ( ObjectIdentifier oid) throws PersistenceException { lm.releaseLock( oid ); }
    
    
    // TransactionManager ========================================================
    
    public Transaction   tmGetTransaction   (            ) { return tm.getTransaction(); }
    /**
     * PersistenceManager sets and removes the transaction here in beginTransaction and
     * endTransaction; a null from tmGetTransaction means no transaction is current.
     */
    public void          tmSetTransaction   ( Transaction t) throws TransactionException { tm.setTransaction( t ); }
    public void          tmRemoveTransaction(            ) throws TransactionException { tm.removeTransaction(); }
    
    // -> debugging 
    public void          tmPrintHash        (            )                             { tm.printHash(); }
}
