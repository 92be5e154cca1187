/*
 * Iterator over SystemObjects: next may fail with PersistenceException, and remove may also fail
 * with AccessViolationException.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;

public interface SystemObjectIterator {
    boolean hasNext();

    SystemObject next() throws PersistenceException;

    void remove() throws PersistenceException, AccessViolationException;
}
