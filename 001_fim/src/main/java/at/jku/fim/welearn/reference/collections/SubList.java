/*
 * Presents a range of a list of object identifiers as a list of system objects: each element is
 * stored as an ObjectIdentifier and loaded through the persistence manager whenever it is read.
 * The range is a java.util subList view, so insertions, removals and replacements write through to
 * the wrapped list. Most changing methods run in their own transaction, lock the optional source
 * object first, persist new objects via ensurePersisted and store only their identifiers. Iterator
 * changes open no transaction and instead require that the caller has already locked the source.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class SubList
    implements SystemObjectList
{

    /**
     * Fetched anew on each call rather than kept in a field, so no reference to the manager is
     * held between calls.
     */
    private PersistenceManager PM()
    {
        return PersistenceManager.instance();
    }

    /**
     * An optional reference to the system object to which the
     * collection belongs. 
     * <p>
     * It is used to lock the object when the collection changes.
     * </p>
     */
    private SystemObject source;

    private List sublist;
    private int offset;
    private int size;
    private int expectedModCount;


    /**
     * fromIndex is inclusive and toIndex exclusive, relative to wrappedList; for a wrapped list of
     * 6 identifiers, (2, 5) gives a view of 3 covering positions 2, 3 and 4.
     */
    SubList(SystemObject source, List wrappedList, int fromIndex, int toIndex)
    {
        this.source = source;
        this.sublist = wrappedList.subList(fromIndex, toIndex);
    }


    /* #*# List                                                          */
    /* ***************************************************************** */

    public SystemObject set(int index, SystemObject obj)
        throws PersistenceException, AccessViolationException
    {
        // The transaction ends with success only if the body reached success = true, so any
        // exception from locking, persisting or the list ends it as failed.
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            PM().ensurePersisted(obj);
            // The list returns the identifier that was replaced, and that one is loaded; setting X
            // at index 1 of [A, B, C] gives [A, X, C] and returns B.
            SystemObject result = PM().load((ObjectIdentifier)sublist.set(index, obj.getOid()));
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }


    public SystemObject get(int index)
        throws PersistenceException
    {
        return PM().load((ObjectIdentifier)sublist.get(index));
    }


    public int size()
    {
        return sublist.size();
    }


    public void add(int index, SystemObject obj)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            PM().ensurePersisted(obj);
            // An index equal to size() appends; anything beyond that makes the list throw
            // IndexOutOfBoundsException inside the transaction.
            sublist.add(index, obj.getOid());
            success = true;
        } finally {
            PM().endTransaction(success);
        }
    }


    public SystemObject remove(int index)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            // The removed identifier is loaded after it has left the list, so the caller gets the
            // object even though the list no longer refers to it.
            SystemObject result = PM().load((ObjectIdentifier)sublist.remove(index));
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }


    public boolean addAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        // Copying c into an array first means the loop below walks a fixed snapshot, so additions
        // to this list cannot disturb it even when c views the same data.
        List toAdd = Arrays.asList(c.toArray());
        if (toAdd==null || toAdd.size()==0)
            return false;

        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            Iterator it = toAdd.iterator();
            while (it.hasNext()) {
                SystemObject current = (SystemObject)it.next();
                PM().ensurePersisted(current);
                sublist.add(current.getOid());
            }
            success = true;
        } finally {
            PM().endTransaction(success);
        }
        // Reached only when c was non-empty, and each element was appended, so true is returned
        // unconditionally here.
        return true;
    }


    public boolean addAll(final int index, SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        List toAdd = Arrays.asList(c.toArray());
        if (toAdd==null || toAdd.size()==0)
            return false;

        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            // All objects are persisted and their identifiers collected before the list is
            // touched, so a failing ensurePersisted leaves the list unchanged.
            List temp = new ArrayList(toAdd.size());
            Iterator it = toAdd.iterator();
            while (it.hasNext()) {
                SystemObject current = (SystemObject)it.next();
                PM().ensurePersisted(current);
                temp.add(current.getOid());
            }
            // One insertion keeps c's order; index 2 with c = [X, Y] puts X at 2 and Y at 3,
            // shifting later elements by two.
            boolean result = sublist.addAll(index, temp);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }


    /* *** position dependent views                                      */
    /* ***************************************** */

    public SystemObjectIterator iterator()
    {
        return listIterator();
    }


    public SystemObjectListIterator listIterator()
    {
        return listIterator(0);
    }


    /**
     * index is where the first next() starts; listIterator(size()) starts at the end for walking
     * backwards with previous().
     */
    public SystemObjectListIterator listIterator(final int index)
    {
        try {
            SystemObjectListIterator result = new SystemObjectListIterator() {
                private ListIterator listIterator = sublist.listIterator(index);

                public boolean hasNext()
                {
                    return listIterator.hasNext();
                }
                public SystemObject next()
                    throws PersistenceException
                {
                    return PM().load((ObjectIdentifier)listIterator.next());
                }

                public boolean hasPrevious()
                {
                    return listIterator.hasPrevious();
                }
                public SystemObject previous()
                    throws PersistenceException
                {
                    return PM().load((ObjectIdentifier)listIterator.previous());
                }

                public int nextIndex()
                {
                    return listIterator.nextIndex();
                }
                public int previousIndex()
                {
                    return listIterator.previousIndex();
                }

                public void remove()
                    throws PersistenceException, AccessViolationException
                {
                    // Unlike the list methods, iterator changes start no transaction and take no
                    // lock; the caller must already hold the lock on source, otherwise a
                    // PersistenceException is thrown.
                    if (source != null && !PM().isLocked(source))
                        throw new PersistenceException("source object not locked");
                    listIterator.remove();
                }
                public void set(SystemObject obj)
                    throws PersistenceException, AccessViolationException
                {
                    if (source != null && !PM().isLocked(source))
                        throw new PersistenceException("source object not locked");
                    PM().ensurePersisted(obj);
                    listIterator.set(obj.getOid());
                }

                public void add(SystemObject obj)
                    throws PersistenceException, AccessViolationException
                {
                    if (source != null && !PM().isLocked(source))
                        throw new PersistenceException("source object not locked");
                    PM().ensurePersisted(obj);
                    listIterator.add(obj.getOid());
                }

            };
            return result;
        } catch (Throwable ex) {
            // An out-of-range index from sublist.listIterator is passed on as the very same
            // exception object.
            throw rethrow(ex);
        }
    }
    /**
     * T is inferred as an unchecked type at the call site, so any Throwable, checked or not, is
     * thrown unchanged without being declared; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }


    public SystemObjectList subList(int fromIndex, int toIndex)
    {
        // The indices are relative to this view, not to the original list; if this view covers
        // wrapped positions 2 to 6, subList(1, 3) covers wrapped positions 3 and 4. The same
        // source is shared for locking.
        SubList result = new SubList(source, sublist, fromIndex, toIndex);
        return result;
    }


    /* *** traversing                                                    */
    /* ***************************************** */

    public boolean isEmpty()
    {
        return sublist.isEmpty();
    }


    public boolean contains(SystemObject o)
    {
        // Membership is decided by identifier, not by loading objects; a null o fails with
        // NullPointerException on getOid.
        return sublist.contains(o.getOid());
    }


    public SystemObject[] toArray()
        throws PersistenceException
    {
        SystemObject[] result = new SystemObject[sublist.size()];

        // Each slot is filled by its own index, so the loop direction does not change the result.
        for (int i=sublist.size()-1; i>=0; i--)
            result[i] = PM().load((ObjectIdentifier)sublist.get(i));
        
        return result;
    }


    public SystemObject[] toArray(SystemObject[] a)
        throws PersistenceException
    {
        SystemObject[] result;

        // A new array is a plain SystemObject array, whatever the runtime type of a is.
        if (Array.getLength(a) < sublist.size()) {
            result = new SystemObject[sublist.size()];
        } else {
            result = a;
            // The slot right after the last element is set to null as an end marker; with length 5
            // and size 3, a[3] becomes null and a[4] keeps its old value.
            if (result.length > sublist.size())
                result[sublist.size()] = null;
        }

        for (int i=sublist.size()-1; i>=0; i--)
            result[i] = PM().load((ObjectIdentifier)sublist.get(i));

        return result;
    }


    /* *** modification                                                  */
    /* ***************************************** */

    public boolean add(SystemObject o)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            PM().ensurePersisted(o);
            boolean result = sublist.add(o.getOid());
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }


    public boolean remove(SystemObject o)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            // getOid returns an object, so List.remove(Object) is chosen rather than remove(int),
            // and only the first matching identifier is removed.
            boolean result = sublist.remove(o.getOid());
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }


    public boolean containsAll(SystemObjectCollection c)
        throws PersistenceException
    {
        SystemObjectIterator it = c.iterator();
        while (it.hasNext()) 
            if (!contains(it.next()))
                return false;

        return true;
    }


    public boolean removeAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        boolean modified = false;
        // Removal goes through the iterator, which starts no transaction, so with a non-null
        // source the caller must hold its lock before calling; otherwise the first match throws.
        SystemObjectIterator it = iterator();
        while (it.hasNext()) {
            if (c.contains(it.next())) {
                it.remove();
                modified = true;
            }
        }

        return modified;
    }


    public boolean retainAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        boolean modified = false;
        // Same precondition as removeAll: every element not in c is removed through the iterator,
        // which needs the source already locked.
        SystemObjectIterator it = iterator();
        while (it.hasNext()) {
            if (!c.contains(it.next())) {
                it.remove();
                modified = true;
            }
        }

        return modified;
    }


    public void clear()
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null) 
                PM().lock(source);
            // Clearing the view removes exactly its range from the wrapped list; elements outside
            // the range stay.
            sublist.clear();
            success = true;
        } finally {
            PM().endTransaction(success);
        }
    }


    public int indexOf(SystemObject o)
    {
        // Returns -1 when the identifier is absent; positions are relative to this view.
        return sublist.indexOf(o.getOid());
    }


    public int lastIndexOf(SystemObject o)
    {
        return sublist.lastIndexOf(o.getOid());
    }


    /* #*# Object                                                       */
    /* ***************************************************************** */

    public boolean equals(Object obj)
    {
        if (obj==this)
            return true;
        if (obj==null || !(obj instanceof SystemObjectList))
            return false;

        try {
            SystemObjectListIterator e1 = this.listIterator();
            SystemObjectListIterator e2 = ((SystemObjectList) obj).listIterator();
            while (e1.hasNext() && e2.hasNext()) {
                SystemObject o1 = e1.next();
                SystemObject o2 = e2.next();
                // Elements are compared as loaded system objects, so two lists match only if they
                // have the same length and pairwise equal objects in order.
                if (!(o1==null ? o2==null : o1.equals(o2)))
                    return false;
            }
            return !(e1.hasNext() || e2.hasNext());
        } catch (PersistenceException pe) {
            return false;
        }
    }


    public int hashCode()
    {
        // The hash is taken from the list of identifiers, not from the loaded objects compared in
        // equals.
        return sublist.hashCode();
    }


    /* #*# MementoOriginator                                             */
    /* ***************************************************************** */

    /**
     * Throws an <code>UnsupportedOperationException</code>.
     */
    public void setMemento(Memento memento)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an <code>UnsupportedOperationException</code>.
     */
    public Memento getMemento()
    {
        throw new UnsupportedOperationException();
    }

}
