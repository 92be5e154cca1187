/*
 * Keeps a sorted set of persistent SystemObjects by storing only their ObjectIdentifiers in a
 * SortedSet ordered through a SystemObjectComparatorWrapper; elements are loaded when read through
 * first, last or the iterator. add, remove, clear, addAll, removeAll and iterator removal each run
 * in a persistence transaction. That transaction locks the owning source when it is set, and ends
 * with committed true only when no exception escaped. subSet, headSet and tailSet wrap the TreeSet
 * range views in new instances with the same source, so changes through a view reach the backing
 * set and the reverse.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class SystemObjectTreeSet extends AbstractSystemObjectCollection
    implements SystemObjectSortedSet, Cloneable, Serializable 
{
    static final long serialVersionUID = -9091079190819161773L;

    /**
     * Storage to hold the actual elements of the set.
     *
     * @serial
     */
    private SortedSet systemObjectOids;

    /**
     * Used by the range views: the given set is a view of another instance's oid set, so both
     * instances share storage.
     */
    private SystemObjectTreeSet(SystemObject source, SortedSet set) {
	super(source);
	systemObjectOids = set;
    }

    /**
     * Constructs a new, empty set that uses no explicit comparator.
     */
    public SystemObjectTreeSet(SystemObject source) {
	super(source);
	// The wrapper is installed even for a null comparator, because comparator() casts the set's
	// comparator back to this type.
	systemObjectOids = new TreeSet(new SystemObjectComparatorWrapper(null));
    }

    public SystemObjectTreeSet(SystemObject source, SystemObjectComparator c) {
	super(source);
	systemObjectOids = new TreeSet(new SystemObjectComparatorWrapper(c));
    }

    public SystemObjectTreeSet(SystemObject source, SystemObjectCollection c)
	throws PersistenceException, AccessViolationException
    {
	this(source);
        addAll(c);
    }

    public SystemObjectTreeSet(SystemObject source, SystemObjectSortedSet s)
	throws PersistenceException, AccessViolationException
    {
	// The comparator is taken from s first, so that adding s's elements uses the same ordering.
	this(source, s.comparator());
        addAll(s);
    }
 
    public SystemObjectIterator iterator() {
	return new Itr();	
    }

        public int size() {
	    return systemObjectOids.size();
    }

    public boolean isEmpty() {
	    return systemObjectOids.isEmpty();
    }

    /**
     * Membership is checked by oid, so a null argument fails on getOid.
     */
    public boolean contains(SystemObject o) {
	return systemObjectOids.contains(o.getOid()); 
    }

    public boolean add(SystemObject o)
	throws PersistenceException, AccessViolationException
    {
	// A null element is refused with false before any transaction starts.
	if (o==null)
	    return false;
	PM().beginTransaction();
        boolean committed = false;
        try {
	    if(source!=null) PM().lock(source);
	    // Stores the oid only; this path does not call ensurePersisted, while addAll does.
	    boolean r = systemObjectOids.add(o.getOid());
            committed = true;
            return r;
	} finally { PM().endTransaction(committed); }
    }

    public boolean remove(SystemObject o)
	throws PersistenceException, AccessViolationException
    {
	if (o==null)
	    return false;
	PM().beginTransaction();
        boolean committed = false;
        try {
	    if(source!=null) PM().lock(source);
	    boolean r = systemObjectOids.remove(o.getOid());
            committed = true;
            return r;
	} finally { PM().endTransaction(committed); }
    }

    public void clear()
	throws PersistenceException, AccessViolationException 
    {
	PM().beginTransaction();
        boolean committed = false;
        try {
	    if(source!=null) PM().lock(source);
	    systemObjectOids.clear();
            committed = true;
	} finally { PM().endTransaction(committed); }
    }
      
    public boolean addAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException
    {
        // An empty c returns false without opening a transaction. Otherwise the result is true
        // even if every element was already present, because the per-element add result is not
        // checked.
        if (c.isEmpty())
            return false;
	PM().beginTransaction();
        boolean committed = false;
        try {
	    if(source!=null) PM().lock(source);
	    for (SystemObjectIterator i = c.iterator(); i.hasNext(); ) {
                // Each element is loaded from c, persisted if needed, and then only its oid is
                // kept.
                SystemObject o = i.next();
		PM().ensurePersisted(o);
		systemObjectOids.add(o.getOid());
	    }
            committed = true;
	} finally { PM().endTransaction(committed); }
	return true;
    }

    //Multiview Operations

    public SystemObjectSortedSet subSet(SystemObject fromElement,
        SystemObject toElement)
    {
        // The view runs from fromElement inclusive to toElement exclusive, compared by oid through
        // the wrapper comparator.
        return new SystemObjectTreeSet(source,
            systemObjectOids.subSet(fromElement.getOid(),toElement.getOid()));
    }

    public SystemObjectSortedSet headSet(SystemObject toElement) {
        return new SystemObjectTreeSet(source,
            systemObjectOids.headSet(toElement.getOid()));
    }

    public SystemObjectSortedSet tailSet(SystemObject fromElement) {
        return new SystemObjectTreeSet(source,
            systemObjectOids.tailSet(fromElement.getOid()));
    }

    /**
     * Returns what the wrapper installed at construction holds.
     */
    public SystemObjectComparator comparator() {
	return 
	    ((SystemObjectComparatorWrapper) systemObjectOids.comparator()).
	    getWrappedComparator();
    }

    public SystemObject first() throws PersistenceException {
        // Loads the lowest oid; on an empty set TreeSet.first throws NoSuchElementException, and
        // last behaves the same way.
        return PM().load((ObjectIdentifier)systemObjectOids.first());
    }

    public SystemObject last() throws PersistenceException {
        return PM().load((ObjectIdentifier)systemObjectOids.last());
    }

    public Object clone() {
	SystemObjectTreeSet c = null;
	try {
	    c = (SystemObjectTreeSet) super.clone();
	} catch (CloneNotSupportedException e) {
            throw new InternalError();
	}
	// The clone gets its own TreeSet copy, so later adds and removes on either set do not affect
	// the other; the oid objects themselves are shared.
	c.systemObjectOids = (SortedSet) ((TreeSet)systemObjectOids).clone();
	c.source = source;
        return c;
    }

    /**
     * Equal to any SystemObjectSet of the same size whose elements this set containsAll; a
     * ClassCastException or NullPointerException yields false.
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof SystemObjectSet))
            return false;
        SystemObjectCollection c = (SystemObjectCollection) o;
        if (c.size() != size())
            return false;
        try {
            return containsAll(c);
        } catch (ClassCastException unused)   {
            return false;
        } catch (NullPointerException unused) {
            return false;
        }
    }

    public int hashCode() {
        // Computed from the stored oids, so no elements are loaded.
        return systemObjectOids.hashCode();
    }
       
    public boolean removeAll(SystemObjectCollection c) 
	throws PersistenceException, AccessViolationException
    {
        // An empty c returns false with no transaction.
        if (c.isEmpty())
            return false;
        boolean modified = false;
	PM().beginTransaction();
	boolean committed = false;
	try {
	    if(source!=null) PM().lock(source);
            // Walks whichever side is smaller. With 10 elements here and 3 in c, the three
            // elements of c are removed one by one. With 3 here and 10 in c, this set's iterator
            // loads each element and removes it when c contains it. Each nested remove and
            // iterator removal opens its own transaction inside the outer one.
            if (size() > c.size()) {
                for (SystemObjectIterator i = 
                    c.iterator(); i.hasNext(); )
                {
                    modified |= remove(i.next());
                }
            } else {
                for (SystemObjectIterator i = iterator(); i.hasNext(); ) {
                    if (c.contains(i.next())) {
                        i.remove();
                        modified = true;
                    }
                }
            }
	    committed = true;
	} finally { PM().endTransaction(committed); }
        return modified;
    }

    /**
     * Iterator over the oid set that loads each element on next; remove deletes the last returned
     * oid from the backing set under a transaction and source lock.
     */
    private class Itr implements SystemObjectIterator
    {
	Iterator iter;

	public Itr() {
	    iter = systemObjectOids.iterator();
	}

	public boolean hasNext() {
	    return iter.hasNext();
	}

	public SystemObject next() throws PersistenceException {
	    return PM().load((ObjectIdentifier)iter.next());
	}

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
}
