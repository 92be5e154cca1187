package at.jku.fim.welearn.reference.collections;

import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Default comparator for system objects.
 */
public class DefaultSystemObjectComparator
    implements SystemObjectComparator
{

    /* #*# SystemObjectComparator                                        */
    /* ***************************************************************** */

    /**
     * Compares two system objects for sorting purposes.
     * <p>
     * The current implementation uses the textual representation of the
     * object identifier as the sorting key.
     * </p>
     *
     * @param   o1  The system object to be compared.
     * @param   o2  The system object to be compared.
     * @return  A negative integer, zero, or a positive integer as the
     *          first argument is less than, equal to, or greater than
     *          the second.
     */
    public int compare(SystemObject o1, SystemObject o2)
    {
        // null sorts before every non-null object, and two nulls compare as equal.
        if (o1==null)
            return o2==null ? 0 : -1;
        else if (o2==null)
            return 1;

        // The order is String.compareTo on the identifier text, so numeric text compares character
        // by character ("10" sorts before "9").
        return o1.getOid().toString().compareTo(o2.getOid().toString());
    }

}
