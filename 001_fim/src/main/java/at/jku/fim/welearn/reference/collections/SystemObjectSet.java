/*
 * Declares a set contract over SystemObject elements, which SystemObjectTreeSet implements through
 * SystemObjectSortedSet. size, contains and iterator declare no checked exceptions. toArray and
 * containsAll declare PersistenceException, and add, remove, addAll, retainAll, removeAll and
 * clear also declare AccessViolationException. Unlike SystemObjectList there is no positional
 * access, so elements are reached only through iterator or toArray.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;

public interface SystemObjectSet extends SystemObjectCollection {
    public int size();

    public boolean isEmpty();

    public boolean contains (SystemObject o);

    public SystemObjectIterator iterator();

    public SystemObject[] toArray() throws PersistenceException;
    public SystemObject[] toArray(SystemObject a[])
        throws PersistenceException;

    public boolean add (SystemObject o)
	throws PersistenceException, AccessViolationException;

    public boolean remove(SystemObject o)
	throws PersistenceException, AccessViolationException;

    public boolean containsAll(SystemObjectCollection c)
	throws PersistenceException;

    public boolean addAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;

    public boolean retainAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;

    public boolean removeAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;

    public void clear()
	throws PersistenceException,  AccessViolationException;

    public boolean equals(Object o);

    public int hashCode();
}
