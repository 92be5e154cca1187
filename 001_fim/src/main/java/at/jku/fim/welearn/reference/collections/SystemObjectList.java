/*
 * Declares a list contract over SystemObject elements that follows the java.util.List method set
 * but uses this package's collection, iterator and list-iterator types. toArray, containsAll and
 * get declare PersistenceException. Every mutating method also declares AccessViolationException,
 * so callers must handle both wherever the list is changed. size, contains, indexOf, lastIndexOf,
 * iterator and the view factories declare no checked exceptions.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;

public interface SystemObjectList extends SystemObjectCollection {
    public int size();
    
    public boolean isEmpty();
    
    public boolean contains(SystemObject obj);
    
    public SystemObjectIterator iterator();
    
    public SystemObject[] toArray() throws PersistenceException;
    
    public SystemObject[] toArray(SystemObject[] a)
	throws PersistenceException;
    
    public boolean add(SystemObject o) 
	throws PersistenceException, AccessViolationException;
    
    public boolean remove(SystemObject o)
	throws PersistenceException, AccessViolationException;
    
    public boolean containsAll(SystemObjectCollection c)
	throws PersistenceException;
    
    public boolean addAll(SystemObjectCollection c) 
	throws PersistenceException, AccessViolationException;

    /**
     * The index-based bulk insert; SystemObjectSet has no counterpart because it offers no
     * positions.
     */
    public boolean addAll(int index, SystemObjectCollection c) 
	throws PersistenceException, AccessViolationException;
    
    public boolean removeAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;
    
    public boolean retainAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;
    
    public void clear() 
	throws PersistenceException,  AccessViolationException;
    
    public boolean equals(Object o);
    
    public int hashCode();
    
    public SystemObject get(int index)
	throws PersistenceException;
    
    public SystemObject set(int index, SystemObject element)
	throws PersistenceException, AccessViolationException;
    
    public void add(int index, SystemObject element) 
	throws PersistenceException, AccessViolationException;
    
    public SystemObject remove(int index)
	throws PersistenceException, AccessViolationException;
    
    public int indexOf(SystemObject o);
    
    public int lastIndexOf(SystemObject o);
    
    public SystemObjectListIterator listIterator();
    
    public SystemObjectListIterator listIterator(int index);
    
    /**
     * Returns a SystemObjectList, so a sublist carries the same checked-exception contract as the
     * list itself.
     */
    public SystemObjectList subList(int fromIndex, int toIndex);
}
