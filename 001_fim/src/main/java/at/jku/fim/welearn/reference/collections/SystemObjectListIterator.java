/*
 * Extends SystemObjectIterator with backward movement, index queries, and in-place set and add.
 * Moving in either direction declares only PersistenceException; remove, set and add also declare
 * AccessViolationException; the index queries declare none.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;

public interface SystemObjectListIterator extends SystemObjectIterator {
   public boolean hasNext();
   public SystemObject next()
	throws PersistenceException;
   public boolean hasPrevious();
   public SystemObject previous()
	throws PersistenceException;
   public int nextIndex();
   public int previousIndex();
   public void remove()
	throws PersistenceException, AccessViolationException;
   public void set(SystemObject o)
	throws PersistenceException, AccessViolationException;
   public void add(SystemObject o)
	throws PersistenceException, AccessViolationException;
}
