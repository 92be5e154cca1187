/*
 * Maps arbitrary keys to persistent SystemObjects, but stores only each value's ObjectIdentifier
 * in a private HashMap; reads turn the stored oid back into an object through
 * PersistenceManager.load. put, remove, putAll, clear and removal through the view iterators each
 * run inside a PersistenceManager transaction. Each of them first locks the owning source object
 * when one is set, and ends the transaction with committed true only if no exception escaped. The
 * keySet and values views are built lazily, cached, and read and write through the same HashMap,
 * so a change made on either side shows in the other. Mementos snapshot the oid map and copy it
 * back in place.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SystemObjectHashMap implements SystemObjectMap, Cloneable, Serializable {
    static final long serialVersionUID = 3419914479116536688L;

    /**
     * Used by the shorter constructors, and as the lower bound of the capacity computed when
     * another map is copied.
     */
    static final int DEFAULT_INITIAL_CAPACITY = 16;
    static final int MAXIMUM_CAPACITY         = 1 << 30;
    static final float DEFAULT_LOAD_FACTOR    = 0.75f;

    /**
     * Owner object that each mutation locks before the oid map changes; when it is null, mutations
     * skip locking. It is passed on to clones and to the values view.
     */
    protected SystemObject source;
    /**
     * Maps each key to an ObjectIdentifier or to null; it is a raw type, so values are cast back
     * to ObjectIdentifier when read.
     */
    HashMap map;

    /**
     * Every persistence call in this class and its inner classes goes through this overridable
     * accessor.
     */
    protected PersistenceManager PM() {
        return PersistenceManager.instance();
    }

    public SystemObjectHashMap(SystemObject source, int initialCapacity,
        float loadFactor)
    {
        this.source = source;
        map = new HashMap(initialCapacity, loadFactor);
    }

    public SystemObjectHashMap(SystemObject source, int initialCapacity) {
        this(source, initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public SystemObjectHashMap(SystemObject source) {
        this(source, DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public SystemObjectHashMap(SystemObject source, SystemObjectMap t) 
        throws PersistenceException, AccessViolationException 
    {
        // Sizes the table so that t fits under the default load factor. For 30 entries, 30 / 0.75
        // = 40, plus 1 gives 41. For 6 entries, 6 / 0.75 + 1 = 9, which is raised to 16.
        this(source,
            Math.max(((int) (t.size() / DEFAULT_LOAD_FACTOR)) + 1,
                DEFAULT_INITIAL_CAPACITY),
            DEFAULT_LOAD_FACTOR);
        // Copies entry by entry through put, so each value is read from t with get and then
        // persisted and stored by oid.
        putAll(t);
    }

    /**
     * Restores in place by clearing and refilling the existing HashMap, so the cached keySet and
     * values views keep working. m must come from getMemento of this class, or the cast fails.
     */
    public void setMemento(Memento m) {
        ((MyMemento) m).restore(this);
    }

    public Memento getMemento() {
        return new MyMemento(this);
    }       

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value; containsKey
     * tells the two apart. A present oid is loaded again on every call.
     */
    public SystemObject get(Object key) throws PersistenceException {
        ObjectIdentifier value = (ObjectIdentifier) map.get(key);
        return value == null ? null : PM().load(value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public SystemObject put(Object key, SystemObject value) 
        throws PersistenceException, AccessViolationException 
    {
        SystemObject returnVal = null;
        PM().beginTransaction();
        boolean committed = false;
        try {
            // The owner is locked before the map is touched, so the change is made under that
            // lock.
            if(source!=null) PM().lock(source);
            // A null value is stored as a null oid, so it is not persisted.
            if(value!=null) PM().ensurePersisted(value);
            ObjectIdentifier oid = (ObjectIdentifier)
                map.put(key, value == null ? null : value.getOid());
            // The previous value is rebuilt by loading its old oid, which costs a load even when
            // the caller ignores the result.
            returnVal = (oid == null) ? null : PM().load(oid);
            // If any step above throws, committed stays false and endTransaction in the finally
            // block receives false.
            committed = true;
        } finally { PM().endTransaction(committed); }
        return returnVal;
    }

    /**
     * Wraps all the per-entry puts in one outer transaction; each put still begins and ends its
     * own transaction and repeats the lock.
     */
    public void putAll(SystemObjectMap t)
        throws PersistenceException, AccessViolationException 
    {
        PM().beginTransaction();
        boolean committed = false;
        try {
            if(source!=null) PM().lock(source);
            for (Iterator i = t.keySet().iterator();i.hasNext(); ) {
                Object key = i.next();
                put(key,t.get(key));
            }
            committed = true;
        } finally { PM().endTransaction(committed); }
    }

    /**
     * Returns the loaded previous value; the result is null both when the key was absent and when
     * it held a null value.
     */
    public SystemObject remove(Object key)
        throws PersistenceException, AccessViolationException
    {
        SystemObject returnVal = null;
        PM().beginTransaction();
        boolean committed = false;
        try {
            if(source!=null) PM().lock(source);
            ObjectIdentifier oid = (ObjectIdentifier) map.remove(key);
            returnVal = (oid == null) ? null : PM().load(oid);
            committed = true;
        } finally { PM().endTransaction(committed); }
        return returnVal;
    }

    public void clear()
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean committed = false;
        try { 
            if(source!=null) PM().lock(source);
            map.clear();
            committed = true;
        } finally { PM().endTransaction(committed); }
    }

    /**
     * Compares by oid, so any entry with the same identifier matches; a null argument matches an
     * entry stored with a null value.
     */
    public boolean containsValue(SystemObject value) {
        return map.containsValue(value == null ? null : value.getOid());
    }

    /**
     * Two maps are equal when they have the same size and each key here maps to an equal loaded
     * object in t. A null value counts only if t also holds that key with null. A
     * ClassCastException, NullPointerException or PersistenceException during the comparison
     * yields false.
     */
    public boolean equals(Object o) {
        if (o == this) 
            return true;
        if (!(o instanceof SystemObjectMap))
            return false;
        SystemObjectMap t = (SystemObjectMap) o;
        if (t.size() != size())
            return false;

        try {
            Iterator i = keySet().iterator();
            while (i.hasNext()) {
                Object key = i.next();
                SystemObject mine = get(key);
                if (mine==null) {
                    if (!(t.get(key)==null && t.containsKey(key)))
                        return false;
                } else if (!mine.equals(t.get(key))) {
                    return false;
                }
            }
        } catch (ClassCastException unused) {
            return false;
        } catch (NullPointerException unused) {
            return false;
        } catch (PersistenceException unused) {
            return false;
        }
        return true;
    }

    /**
     * Computed from the key-to-oid entries, so no values are loaded.
     */
    public int hashCode() {
        return map.hashCode();
    }

    /**
     * Loads each value to print it. A failed load is reported inline for that key and printed to
     * standard output, and the remaining keys are still listed. A key that is this map prints as
     * "(this Map)".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{");

        for (Iterator i = keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            try {
                SystemObject value  = get(key);
                buf.append((key==this ? "(this Map)" : key) + "=" + value);
            } catch (PersistenceException e) {
                buf.append("*** PersistenceException while trying to retrieve" +
                    " the map value for key <" + key + "> ***");
                System.out.println(e);
            }
            if (i.hasNext()) {
                buf.append(", ");
            }
        }

        buf.append("}");
        return buf.toString();
    }

    public Object clone() {
        SystemObjectHashMap v = null;
        try {
            v = (SystemObjectHashMap) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        v.source=source;
        // The clone gets its own copy of the oid map.
        v.map=(HashMap)map.clone();
        // The cached views are inner-class instances bound to the original map, so they are
        // cleared here and rebuilt for the clone on first use.
        v.keySet = null;
        v.values = null;
        return v;
    }

    /**
     * These fields are transient, so after deserialization the views are rebuilt lazily.
     */
    transient volatile Set keySet = null;
    transient volatile SystemObjectCollection values = null;

    public Set keySet() {
        if (keySet != null) {
            return keySet;
        } else {
            keySet = new KeySet();
            return keySet;
        }
    }

    public SystemObjectCollection values() {
        if (values != null) {
            return values;
        } else {
            // The view keeps the source that is current at its first creation.
            values = new Values(source);
            return values;
        }
    }

    // INNER CLASSES DEFINITIONS

    /* Snapshot of the oid map, restored by copying it back */
    private static class MyMemento implements Memento {
	/**
	 * A shallow copy of the key-to-oid map: only identifiers are captured, not the state of the
	 * objects they point to.
	 */
	private HashMap map;

	private MyMemento(SystemObjectHashMap obj) {
	    map = (HashMap)obj.map.clone();
	}

	/**
	 * Changes obj.map directly, with no transaction and no lock on the source.
	 */
	private void restore(SystemObjectHashMap obj) {
	    obj.map.clear();
	    obj.map.putAll(map);
	}
    }

    /**
     * Iterates the values view and loads each stored oid as it is returned.
     */
    private class LocalSystemObjectIterator 
    	implements SystemObjectIterator 
    {
	private Iterator iter;

	LocalSystemObjectIterator(Collection coll) {
	    iter = coll.iterator();
	}

	public boolean hasNext() {
	    return iter.hasNext();
	}

	public SystemObject next() throws PersistenceException {
	    return PM().load((ObjectIdentifier)iter.next());
	}

	/**
	 * Removes through the backing HashMap iterator, so the current entry leaves the map; this runs
	 * under the same transaction and source lock as the other mutations.
	 */
	public void remove() 
	    throws PersistenceException, AccessViolationException 
        {
	    PM().beginTransaction();
            boolean committed = false;
            try {
	        if(source!=null) PM().lock(source);
        	iter.remove();
                committed = true;
            } finally { PM().endTransaction(committed); }
	}

    }

    /**
     * Key iterator. Iterator.remove cannot declare checked exceptions, so persistence and access
     * failures are rethrown as unchecked exceptions.
     */
    private class LocalIterator implements Iterator {
	private Iterator iter;

	LocalIterator(Collection coll) {
	    iter = coll.iterator();
	}

	public boolean hasNext() {
	    return iter.hasNext();
	}

	/**
	 * Keys are returned as stored; only values need loading.
	 */
	public Object next() {
    	    return iter.next();
	}

	public void remove() {
	    try {
		removeInternal();
	    }
	    catch (PersistenceException pe) {
		throw new RuntimeException(pe);
	    }
            catch (AccessViolationException ave) {
                throw new RuntimeException(ave);
	    }
	}

	private void removeInternal() 
	    throws PersistenceException, AccessViolationException 
        {
	    PM().beginTransaction();
            boolean committed = false;
            try {
	        if(source!=null) PM().lock(source);
        	iter.remove();
                committed = true;
            } finally { PM().endTransaction(committed); }

	}

    }

    /**
     * Set view of the keys that answers size and contains from the outer map and sends removals
     * through its transactional methods. add is inherited from AbstractSet and throws
     * UnsupportedOperationException.
     */
    private class KeySet extends AbstractSet {
        private Set theSet;

        public KeySet() {
    	    theSet = map.keySet(); 
        }

        public Iterator iterator () {
    	    return new LocalIterator ((Collection)theSet);
        }
        
        public int size () {
    	    return SystemObjectHashMap.this.size();
        }
        
        public boolean contains (Object k) {
    	    return SystemObjectHashMap.this.containsKey(k);
        }

        /**
         * Returns true only when the key held a non-null value. A key stored with null is still
         * removed but reports false. A removal that throws either checked exception also reports
         * false.
         */
        public boolean remove(Object k) {
	    boolean r = false;
	    try {
		r = (SystemObjectHashMap.this.remove(k) != null);
	    }
	    catch (PersistenceException e) {
	    }
            catch (AccessViolationException e) {
	    }
	    return r;
        }

        /**
         * Unlike remove, a failure here surfaces as a RuntimeException that wraps the cause.
         */
        public void clear() {
	    try {
	        SystemObjectHashMap.this.clear();
            } catch (PersistenceException e) {
                throw new RuntimeException(e);
            } catch (AccessViolationException e) {
                throw new RuntimeException(e);
            }
        }        
    }

    /**
     * Collection view of the stored values, built on AbstractSystemObjectCollection with the map's
     * source. Iteration loads each oid, and contains compares by oid through containsValue.
     */
    private class Values extends AbstractSystemObjectCollection {
    	private Collection theValues;

       	Values(SystemObject source) {
	    super(source);
	    theValues = map.values();	
       	}

       	public SystemObjectIterator iterator() {
	    return new LocalSystemObjectIterator(theValues);	
       	}

       	public int size() {
	    return SystemObjectHashMap.this.size();	
       	}

	public boolean contains(SystemObject o) {
	    return SystemObjectHashMap.this.containsValue(o);
	}

        public void clear() 
	    throws PersistenceException, AccessViolationException
	{
            SystemObjectHashMap.this.clear();
        }
    }
}
