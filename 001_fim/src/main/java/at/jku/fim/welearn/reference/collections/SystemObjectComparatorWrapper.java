package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Adapts a <code>SystemObjectComparator</code> to <code>java.util.Comparator</code>, for
 * sorted sets of object identifiers and for sorting arrays of system objects.
 * <p>
 * Object identifiers are loaded through the persistence manager before they are compared.
 * Without a wrapped comparator the order of <code>DefaultSystemObjectComparator</code> is used.
 * A <code>PersistenceException</code> while comparing is thrown on as a
 * <code>RuntimeException</code>, since <code>Comparator.compare</code> cannot declare it.
 * </p>
 */
public class SystemObjectComparatorWrapper
    implements Comparator, Serializable
{
    static final long serialVersionUID = 1L;

    private SystemObjectComparator comparator;

    /**
     * @param comparator  the comparator to wrap; <code>null</code> for the default order
     */
    public SystemObjectComparatorWrapper(SystemObjectComparator comparator)
    {
        this.comparator = comparator;
    }

    public SystemObjectComparator getWrappedComparator()
    {
        return comparator;
    }

    public int compare(Object o1, Object o2)
    {
        try {
            SystemObjectComparator c = comparator;
            if (c == null)
                c = new DefaultSystemObjectComparator();
            return c.compare(toSystemObject(o1), toSystemObject(o2));
        } catch (PersistenceException pe) {
            throw new RuntimeException("unable to compare " + o1 + " and " + o2, pe);
        }
    }

    private static SystemObject toSystemObject(Object o)
        throws PersistenceException
    {
        if (o instanceof ObjectIdentifier)
            return PersistenceManager.instance().load((ObjectIdentifier) o);
        return (SystemObject) o;
    }
}
