package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Imposes an order on system objects, like <code>java.util.Comparator</code>; comparing
 * may read the objects' state, so it may fail with a <code>PersistenceException</code>.
 */
public interface SystemObjectComparator {
    public int compare(SystemObject o1, SystemObject o2)
	throws PersistenceException;
}
