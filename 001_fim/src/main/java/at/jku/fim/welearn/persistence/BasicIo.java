package at.jku.fim.welearn.persistence;

import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * 
 * Defines basic methods for reading and writing SystemObjects. These methods 
 * do not provide caching, locking or other services, such as transaction handling.
 */

public interface BasicIo {
    
    /**
     * Lock state is kept per oid. In DiskManager, locking an oid that is already locked throws,
     * and locking an oid with no stored object throws ObjectNotFoundException.
     */
    void lock(ObjectIdentifier oid) throws PersistenceException;
    void unlock(ObjectIdentifier oid) throws PersistenceException;
    boolean isLocked(ObjectIdentifier oid) throws PersistenceException;
    
    /**
     * Reads and instantiates an object with the object identifier oid from 
     * persistent storage.
     * 
     * @param oid Object identifier of the object to be loaded.
     * @return Requested object.
     * 
     * @throws PersistenceException An error occurred while loading the object 
     *         from persistent storage.
     */
    SystemObject  load(ObjectIdentifier oid) throws PersistenceException;
    /**
     * In DiskManager, bypass = true reads the object from disk every time and never caches the
     * result. The caller therefore gets its own modifiable instance.
     */
    SystemObject  load(ObjectIdentifier oid, boolean bypass) throws PersistenceException;
    
    /**
     * Stores the object obj in persistent storage.
     * 
     * @param obj External object that is to be stored persistently.
     * 
     * @throws PersistenceException An error occurred while storing the object
     *         in persistent storage.
     */
    void store(SystemObject obj) throws PersistenceException;
    /**
     * True if a persistent copy exists for oid. DiskManager checks this by the presence of the
     * object's file.
     */
    boolean isStored(ObjectIdentifier oid) throws PersistenceException;
    
    /**
     * Methods for mark and sweep algorithm.
     */
    void mark(ObjectIdentifier oid) throws PersistenceException;
    /**
     * Only stored objects can be marked or queried. DiskManager throws ObjectNotFoundException for
     * any other oid.
     */
    boolean isMarked(ObjectIdentifier oid) throws PersistenceException;
    /**
     * Call this first in a sweep cycle, then mark every reachable oid, then call deleteUnmarked.
     */
    void unmarkAll() throws PersistenceException;
    /**
     * Deletes every stored object not marked since the last unmarkAll. If nothing was marked,
     * everything is deleted.
     */
    void deleteUnmarked() throws PersistenceException;
}
