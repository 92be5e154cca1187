package at.jku.fim.welearn.persistence.disk;

import at.jku.fim.welearn.persistence.BasicIo;
import at.jku.fim.welearn.persistence.NullReferenceException;
import at.jku.fim.welearn.persistence.ObjectNotFoundException;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Vector;

/**
 * This class provides access to files of objects of our SystemObject Graph.
 * Here are all objects stored as instances of their class.
 */
public class DiskManager implements BasicIo {
    
    /**
     * The file for an oid is named "{" + oid + "}.ser".
     */
    private static final String EXTENSION   = "ser";        // Serializable Objects
    private static final String PREFIX      = "{";
    private static final String POSTFIX     = "}";
   
    private File rootDirectory;
    private Vector lockedObjects = new Vector();
    private HashSet markedObjects = new HashSet();
    private Cache cachedObjects = new Cache();
    private boolean cachingEnabled;
        
    /**
     * create new diskmanager for <code>rootDirectory</code>
     */
    public DiskManager(File rootDirectory) throws PersistenceException {
        this.rootDirectory = rootDirectory;
        // The root directory must already exist; it is never created.
        if (!rootDirectory.exists())
            throw new PersistenceException("root directory not found");
        // enable CacheSubSystem
        this.cachingEnabled = true;
    }
    
    public void setCachingEnabled(boolean b){
        cachingEnabled = b;
        // While caching is off, store() does not evict entries. Clearing now prevents stale
        // instances from being returned after caching is turned back on.
        if (b == false) cachedObjects.clear();
    }
    
    public boolean isCachingEnabled(){ return cachingEnabled; }
    
    private String fileName(ObjectIdentifier oid){
        return PREFIX + oid.toString() + POSTFIX + "." + EXTENSION;
    }
    
    private ObjectIdentifier getOidFromFilename(String fileName) throws InvalidOidException {
        // Strips one leading character and 1 + 3 + 1 = 5 trailing ones. For example, "{abc}.ser"
        // (length 9) gives substring(1, 4) = "abc".
        String oid = fileName.substring( PREFIX.length() , fileName.length() - ( POSTFIX.length() + EXTENSION.length() + 1 ) ); 
        return new ObjectIdentifier(oid);
    }
   
    /**
     * Loads the object with the identifier <code>oid</code>. If caching is
     * enabled, a cached immutable instance is returned when available.
     * @param oid id of the object that has to be loaded
     */
    public SystemObject load(ObjectIdentifier oid) throws NullReferenceException, PersistenceException{
        if (oid == null)
            throw new NullReferenceException();
        
        return load(oid, false);
    }
    
    public SystemObject load(ObjectIdentifier oid, boolean bypass) throws NullReferenceException, PersistenceException{
        if (oid == null)
            throw new NullReferenceException();
        
        SystemObject o;
        
        /* --------- snippet - cache subsystem -----------------------*/
        if (cachingEnabled){
            // Bypass reads a fresh copy and leaves it mutable and uncached.
            if (bypass) {
                o = loadFromDisk(oid);
            } else {
                o = cachedObjects.get(oid);
                if (o == null) {
                    o = loadFromDisk(oid);
                    // The cached instance is shared by every caller, so it is made immutable
                    // before being cached.
                    o.makeImmutable();
                    cachedObjects.put(o);
                } 
            } 
        } else {
            o = loadFromDisk(oid);
        }
        /* -----------------------------------------------------------*/
        
        return o;
    }
    
    private SystemObject loadFromDisk(ObjectIdentifier oid) throws PersistenceException{
        
        // file that holds the object with oid
        String name = fileName(oid);
        File file = new File(rootDirectory, name);
        
        FileInputStream fis = null;
        try{ 
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            SystemObject o = (SystemObject) ois.readObject();
            ois.close(); fis.close();
            return o;
        } catch (FileNotFoundException fnfe) { throw new ObjectNotFoundException(oid); }
          catch (IOException ioe)            { throw new PersistenceException("general IO exception", ioe, oid); }
          catch (ClassNotFoundException cnfe){ throw new PersistenceException("no class found for this object", cnfe, oid); }
          finally { if (fis != null) try { fis.close(); } catch (IOException e) {} }
    }
    
    /**
     * Serializes the object o into a file in the root directory. An already
     * stored object may only be overwritten if it is locked.
     */
    public void store(SystemObject o) throws NullReferenceException, PersistenceException {
        if (o == null)
            throw new NullReferenceException();
        
        // make file name
        String name = fileName(o.getOid());
        // A new file can be written freely, but overwriting an existing one requires a lock on the
        // oid.
        File file = new File(rootDirectory, name);
            
        // check if there is a version already or lock is not given 
        if (file.exists() && !isLocked(o.getOid()))
            throw new PersistenceException("object not locked", o.getOid());
        
        FileOutputStream fos = null;
        try{ 
            fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(o);
            oos.close(); fos.close();        
        } catch (IOException ioe) { throw new PersistenceException("unable to store object", ioe, o.getOid()); }
          finally { if (fos != null) try { fos.close(); } catch (IOException e) {} }
        
        /* --------- snippet - cache subsystem -----------------------*/
        // object o has been updated. the version on disk is more recent than 
        // the one in memory. thus we have to remove the old object from the 
        // cache.
        if (cachingEnabled) {
            // The cached instance is now older than the file, so it is evicted and the next load
            // rereads the file.
            cachedObjects.remove(o.getOid());
        }
        /* -----------------------------------------------------------*/
    }

    /**
     * Is there an instance of obj whose Id equals <code>oid</code> on disk?
     * @param oid
     */
    public boolean isStored(ObjectIdentifier oid) throws NullReferenceException {
        if (oid == null)
            throw new NullReferenceException();
        String name = fileName(oid);
        return new File(rootDirectory, name).exists();
    }

    public void lock(ObjectIdentifier oid) throws PersistenceException {
        // Locks live only in this process's list. isLocked throws NullReferenceException or
        // ObjectNotFoundException for a null or unstored oid.
        if (isLocked(oid))
            throw new PersistenceException("Object already locked", oid);
        
        lockedObjects.add(oid);
    }
    
    public void unlock(ObjectIdentifier oid) throws PersistenceException {
        // Unlocking an oid that is not locked does nothing, but it still throws for an unstored
        // oid.
        if (isLocked(oid))
            lockedObjects.remove(oid);
    }

    /**
     * Is there a lock on the stored object identified by oid at this time?
     */
    public boolean isLocked(ObjectIdentifier oid) throws NullReferenceException, ObjectNotFoundException {
        if (oid == null)
            throw new NullReferenceException();
        // Only stored objects can carry a lock.
        if (!isStored(oid))
            throw new ObjectNotFoundException(oid);
        
        return lockedObjects.contains(oid);
    }

    /**
     * Deletes the stored object identified by <code>oid</code> from disk
     * and removes it from the cache.
     * @param oid
     */
    public void delete(ObjectIdentifier oid) throws NullReferenceException, PersistenceException {
        if (oid == null)
            throw new NullReferenceException();
        
        String name = fileName(oid);
        File file = new File(rootDirectory, name);
        // Deleting a missing object is an error, not a no-op.
        if (!file.exists()) {
            throw new ObjectNotFoundException(oid);
        } else { 
            /* --------- snippet - cache subsystem -----------------------*/
            // delete object from cache and than physically from disk
            cachedObjects.remove(oid);
            /* -----------------------------------------------------------*/
            boolean del = file.delete();
            if (del == false)
                throw new PersistenceException("Unable to delete object", oid);
        }
        
    }
    
    /**
     * Implementations for the mark and sweep algorithm
     */
    
    public boolean isMarked(ObjectIdentifier oid) throws NullReferenceException, ObjectNotFoundException {
        if (oid == null)
            throw new NullReferenceException();
        if (!isStored(oid))
            throw new ObjectNotFoundException(oid);
        
        return markedObjects.contains(oid);
    }
    
    public void deleteUnmarked() throws PersistenceException {
        File[] files = rootDirectory.listFiles();
        // Every file in the root directory is treated as an object file. If a name does not parse,
        // the sweep stops with a PersistenceException, and files already deleted stay deleted.
        for (int i=0; i < files.length; i++) {
            try{
                ObjectIdentifier oid = getOidFromFilename(files[i].getName());
                if (!isMarked(oid)){
                    files[i].delete();
                    markedObjects.remove(oid);
                    /* --------- snippet - cache subsystem -----------------------*/
                    cachedObjects.remove(oid);
                    /* -----------------------------------------------------------*/
                }
                
            } catch (InvalidOidException ioe){
                throw new PersistenceException("Invalid ObjectIdentifier", ioe);
            }
        }
    }

    public void mark(ObjectIdentifier oid) throws NullReferenceException, ObjectNotFoundException {
        if (oid == null)
            throw new NullReferenceException();
        // Only oids with a stored file can be marked.
        if (!isStored(oid))
            throw new ObjectNotFoundException(oid);
        
        markedObjects.add(oid);
    }

    public void unmarkAll() {
       // Begins a new mark-and-sweep cycle. Until oids are marked again, deleteUnmarked deletes
       // everything.
       markedObjects.clear();
    }    
}
