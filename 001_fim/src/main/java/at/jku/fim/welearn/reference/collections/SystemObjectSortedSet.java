/*
 * Adds ordering to SystemObjectSet: a comparator, range views bounded by elements, and first and
 * last, which are the only methods here that declare PersistenceException.
 */
package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.SystemObject;

public interface SystemObjectSortedSet extends SystemObjectSet {
    public SystemObjectComparator comparator();

    public SystemObjectSortedSet subSet(SystemObject fromElement,
        SystemObject toElement);
    public SystemObjectSortedSet headSet(SystemObject toElement);
    public SystemObjectSortedSet tailSet(SystemObject fromElement);
    public SystemObject first() throws PersistenceException;
    public SystemObject last() throws PersistenceException;
}
