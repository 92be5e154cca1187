package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.RandomAccess;

/**
 * A resizable list of system objects, such as the children of every system object.
 * <p>
 * Like the other system object collections it stores ObjectIdentifiers, not objects: reads
 * load each element through the persistence manager, and every change runs in a transaction,
 * locks the source object (when there is one) and persists the added object before its
 * identifier is stored. The list operations are those of <code>SubList</code>, applied to a
 * view over the whole identifier list.
 * </p>
 * <p>
 * The list is serialized with the object that holds it; its memento is a copy of the
 * identifier list.
 * </p>
 */
public class SystemObjectArrayList
    implements SystemObjectList, RandomAccess, Serializable
{
    static final long serialVersionUID = -2784376502283917145L;

    /**
     * The optional system object to which this list belongs; it is locked when the list
     * changes.
     */
    private SystemObject source;

    /**
     * The identifiers of the elements, in list order.
     */
    private ArrayList oids;


    public SystemObjectArrayList(SystemObject source)
    {
        this(source, 10);
    }

    public SystemObjectArrayList(SystemObject source, int initialCapacity)
    {
        this.source = source;
        this.oids = new ArrayList(initialCapacity);
    }

    /**
     * Creates a list holding the elements of <code>c</code> in the order of its iterator.
     */
    public SystemObjectArrayList(SystemObject source, SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        this(source, Math.max(c.size(), 10));
        addAll(c);
    }


    /**
     * A view over all elements. It is made anew for each operation, so it always spans the
     * current identifier list.
     */
    private SystemObjectList all()
    {
        return new SubList(source, oids, 0, oids.size());
    }


    /**
     * Locks the source within the current transaction. Every change calls this before it makes
     * its view: the first lock refreshes the source from the store, which replaces this list's
     * identifiers through setMemento.
     */
    private void lockSource()
        throws PersistenceException, AccessViolationException
    {
        if (source != null)
            PM().lock(source);
    }


    /* #*# SystemObjectList                                              */
    /* ***************************************************************** */

    public int size()
    {
        return oids.size();
    }

    public boolean isEmpty()
    {
        return oids.isEmpty();
    }

    public boolean contains(SystemObject o)
    {
        return all().contains(o);
    }

    public SystemObjectIterator iterator()
    {
        return all().iterator();
    }

    public SystemObject[] toArray()
        throws PersistenceException
    {
        return all().toArray();
    }

    public SystemObject[] toArray(SystemObject[] a)
        throws PersistenceException
    {
        return all().toArray(a);
    }

    public boolean add(SystemObject o)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            boolean result = all().add(o);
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
            lockSource();
            boolean result = all().remove(o);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public boolean containsAll(SystemObjectCollection c)
        throws PersistenceException
    {
        return all().containsAll(c);
    }

    public boolean addAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            boolean result = all().addAll(c);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public boolean addAll(int index, SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            boolean result = all().addAll(index, c);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public boolean removeAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            boolean result = all().removeAll(c);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public boolean retainAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            boolean result = all().retainAll(c);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public void clear()
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            all().clear();
            success = true;
        } finally {
            PM().endTransaction(success);
        }
    }

    public SystemObject get(int index)
        throws PersistenceException
    {
        return all().get(index);
    }

    public SystemObject set(int index, SystemObject element)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            SystemObject result = all().set(index, element);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public void add(int index, SystemObject element)
        throws PersistenceException, AccessViolationException
    {
        PM().beginTransaction();
        boolean success = false;
        try {
            lockSource();
            all().add(index, element);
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
            lockSource();
            SystemObject result = all().remove(index);
            success = true;
            return result;
        } finally {
            PM().endTransaction(success);
        }
    }

    public int indexOf(SystemObject o)
    {
        return all().indexOf(o);
    }

    public int lastIndexOf(SystemObject o)
    {
        return all().lastIndexOf(o);
    }

    /**
     * The iterator's mutators take no lock: if the list has a source, the caller must hold
     * its lock.
     */
    public SystemObjectListIterator listIterator()
    {
        return all().listIterator();
    }

    public SystemObjectListIterator listIterator(int index)
    {
        return all().listIterator(index);
    }

    public SystemObjectList subList(int fromIndex, int toIndex)
    {
        return new SubList(source, oids, fromIndex, toIndex);
    }


    /* #*# Object                                                       */
    /* ***************************************************************** */

    public boolean equals(Object o)
    {
        return o == this || all().equals(o);
    }

    public int hashCode()
    {
        return oids.hashCode();
    }

    public String toString()
    {
        return oids.toString();
    }


    /* #*# MementoOriginator                                             */
    /* ***************************************************************** */

    public void setMemento(Memento memento)
    {
        ((MyMemento) memento).restore(this);
    }

    public Memento getMemento()
    {
        return new MyMemento(this);
    }


    private static PersistenceManager PM()
    {
        return PersistenceManager.instance();
    }

    /* Snapshot of the identifier list, restored by copying it back */
    private static class MyMemento implements Memento {
        private ArrayList oids;

        private MyMemento(SystemObjectArrayList list) {
            // Copied on capture and again on restore, so the memento can be restored more
            // than once.
            oids = (ArrayList) list.oids.clone();
        }

        private void restore(SystemObjectArrayList list) {
            list.oids = (ArrayList) oids.clone();
        }
    }
}
