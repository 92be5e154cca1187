package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

import java.lang.reflect.Array;

/**
 * Abstract base class providing a skeletal implementation of the
 * <code>SystemObjectCollection</code> interface.
 * <p>
 * Like the <code>AbstractCollection</code> class of the The Collections
 * Framework on which it is based, this class may be easily extended to
 * implement a system object collection. The programmer needs only to
 * extend this class and provide the implementation for the
 * <code>iterator</code> and <code>size</code> methods. All
 * <code>traversing</code> methods-<code>isEmpty</code>,
 * <code>contains</code>, <code>containsAll</code>, <code>toArray</code>
 * and <code>toArray(Object[])</code>-use the iterator. The
 * <code>modification</code> methods-<code>remove</code>,
 * <code>addAll</code>, <code>removeAll</code>,
 * <code>retainAll</code> and <code>clear</code>-use the iterator's
 * <code>remove</code>; <code>add</code> throws an
 * <code>UnsupportedOperationException</code>.
 * </p>
 * <p>
 * Additionally the collection is associated with a system object which
 * might be locked each time the collection is changed ({@link #add},
 * {@link #remove}, and several similar methods). This is to ensure their
 * exclusive access (for the current transaction).
 * </p>
 * <p>
 * The <code>MementoOriginator</code> interface is implemented.
 * </p>
 */
public abstract class AbstractSystemObjectCollection
    implements SystemObjectCollection
{

    /**
     * The persistence manager used for accessing the database.
     * <p>
     * A convenience method to quickly access the persistence manager.
     * </p>
     *
     * @return  The persistence manager. Do not keep a reference on the
     *          returned object.
     */
    protected PersistenceManager PM()
    {
        // The manager is fetched on every call and never stored in a field, so callers should
        // fetch it again each time too.
        return PersistenceManager.instance();
    }


    /**
     * The source of the collection.
     */
    SystemObject source;


    /**
     * Creates a new instance of AbstractSystObjectCollection.
     *
     * @param  source  An optional reference to the system object to
     *                 which the collection belongs. It is used to lock
     *                 the object when the collection changes.
     */
    protected AbstractSystemObjectCollection(SystemObject source)
    {
        // A null source means changes take no lock at all.
        this.source = source;
    }


    /* #*# SystemObjectCollection                                        */
    /* ***************************************************************** */


    /* *** traversing                                                    */
    /* ***************************************** */

    public abstract SystemObjectIterator iterator();
    public abstract int size();


    public boolean isEmpty()
    {
        return size() == 0;
    }


    public boolean contains(SystemObject o)
    {
        // A PersistenceException while loading any element makes the result false, so false does
        // not prove the element is absent.
        try {
            SystemObjectIterator it = iterator();
            // Nulls are matched by identity because equals cannot be called on a null argument.
            if (o==null) {
                while (it.hasNext())
                    if (it.next()==null)
                        return true;
            } else {
                while (it.hasNext())
                    if (o.equals(it.next()))
                        return true;
            }
        } catch (PersistenceException pe) {
            // treated as not contained
        }

        return false;
    }


    public SystemObject[] toArray()
        throws PersistenceException
    {
        // The array is sized from size() before the walk, so size() and the iterator must agree on
        // the element count.
        SystemObject[] result = new SystemObject[size()];
        SystemObjectIterator it = iterator();
        for (int i=0; it.hasNext(); i++)
            result[i] = it.next();
        
        return result;
    }


    @SuppressWarnings("unchecked")
    public SystemObject[] toArray(SystemObject[] a)
        throws PersistenceException
    {
        int size = size();
        // The replacement array keeps the runtime component type of the argument, so a caller
        // passing a subtype array gets that subtype back.
        if (a.length < size)
            a = (SystemObject[]) Array.newInstance(a.getClass()
                                                    .getComponentType(), size);

        SystemObjectIterator it = iterator();
        for (int i=0; i<size; i++)
            a[i] = it.next();

        // One slot past the last element is nulled so a caller can find the end. For example,
        // length 5 and size 3 sets a[3] to null and leaves a[4] unchanged.
        if (a.length > size)
            a[size] =null;

        return a;
    }


    /* *** modification                                                  */
    /* ***************************************** */

    public boolean add(SystemObject o)
        throws PersistenceException, AccessViolationException
    {
        // The bulk addAll below calls this method, so it throws too unless a subclass overrides
        // add.
        throw new UnsupportedOperationException();
    }


    public boolean remove(SystemObject o)
        throws PersistenceException, AccessViolationException
    {
        SystemObjectIterator it = iterator();

        if (o==null) {
            while (it.hasNext())
                if (it.next()==null) {
                    it.remove();
                    return true;
                }
        } else {
            while (it.hasNext())
                if (o.equals(it.next())) {
                    it.remove();
                    return true;
                }
        }

        return false;
    }


    public boolean containsAll(SystemObjectCollection c)
    {
        try {
            SystemObjectIterator it = c.iterator();
            while (it.hasNext())
                if (!contains(it.next()))
                    return false;
        } catch (PersistenceException pe) {
            // A load failure on either side also reports false.
            return false;
        }

        return true;
    }


    public boolean addAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        boolean modified = false;

        // An empty argument returns before a transaction is opened or a lock is taken.
        if (c.isEmpty())
            return false;

        // The transaction is opened first and the lock is taken inside it. success becomes true
        // only after the whole loop, so any exception ends the transaction with false.
        PM().beginTransaction();
        boolean success = false;
        try {
            // The source is locked before the first change, so each add inside the loop runs under
            // this lock and transaction.
            if (source != null)
                PM().lock(source);
            SystemObjectIterator it = c.iterator();
            while (it.hasNext()) 
                if (add(it.next()))
                    modified = true;
            success = true;
        } finally {
            PM().endTransaction(success);
        }

        return modified;
    }


    public boolean removeAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        boolean modified = false;

        if (c.isEmpty())
            return false;

        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null)
                PM().lock(source);
            SystemObjectIterator it = iterator();
            while (it.hasNext()) {
                if (c.contains(it.next())) {
                    it.remove();
                    modified = true;
                }
            }
            success = true;
        } finally {
            PM().endTransaction(success);
        }


        return modified;
    }


    public boolean retainAll(SystemObjectCollection c)
        throws PersistenceException, AccessViolationException
    {
        boolean modified = false;

        // Unlike removeAll, there is no shortcut for an empty argument: an empty c removes every
        // element.
        PM().beginTransaction();
        boolean success = false;
        try {
            if (source != null)
                PM().lock(source);
            SystemObjectIterator it = iterator();
            while (it.hasNext()) {
                if (!c.contains(it.next())) {
                    it.remove();
                    modified = true;
                }
            }
            success = true;
        } finally {
            PM().endTransaction(success);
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
            SystemObjectIterator it = iterator();
            while (it.hasNext()) {
                // The iterator contract requires next before each remove.
                it.next();
                it.remove();
            }
            success = true;
        } finally {
            PM().endTransaction(success);
        }
    }


    /* #*# MementoOriginator                                             */
    /* ***************************************************************** */

    /**
     * Throws an <code>UnsupportedOperationException</code>.
     */
    public void setMemento(Memento memento)
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Throws an <code>UnsupportedOperationException</code>.
     */
    public Memento getMemento()
        throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }


    /* #*# Object                                                       */
    /* ***************************************************************** */

    /**
     * Returns a string representation of this collection.
     * <p>
     * The string representation consists of a list of the collection's
     * elements in the order they are returned by its iterator, enclosed
     * in square brackets ("[]"). Adjacent elements are separated by the
     * character ", " (comma and space).
     * </p>
     *
     * @return  A string representation of this system object
     *          collection.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append("[");
        SystemObjectIterator it = iterator();
        // The next element is checked ahead of time so that ", " goes only between elements. A
        // failed load shows a marker text and the walk continues.
        boolean hasNext = it.hasNext();
        while (hasNext) {
            try {
                SystemObject obj = it.next();
                result.append(String.valueOf(obj));
            } catch (PersistenceException pe) {
                result.append("*** internal error while retrieving object ***");
            }
            hasNext = it.hasNext();
            if (hasNext)
                result.append(", ");
        }  
        result.append("]");

        return result.toString();
    }

}
