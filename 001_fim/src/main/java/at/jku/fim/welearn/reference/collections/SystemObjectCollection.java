package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * The root of the system object collections. Like <code>java.util.Collection</code>,
 * but its elements are system objects that are loaded through the persistence manager,
 * and changes lock the object the collection belongs to.
 * <p>
 * The state of a collection can be captured and restored with a memento.
 * </p>
 */
public interface SystemObjectCollection {
    public int size();

    public boolean isEmpty();

    public boolean contains(SystemObject o);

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

    public boolean removeAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;

    public boolean retainAll(SystemObjectCollection c)
	throws PersistenceException, AccessViolationException;

    public void clear()
	throws PersistenceException, AccessViolationException;

    public void setMemento(Memento memento);

    public Memento getMemento();
}
