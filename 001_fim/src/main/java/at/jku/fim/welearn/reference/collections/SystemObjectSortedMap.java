package at.jku.fim.welearn.reference.collections;

/**
 * Sorted counterpart of SystemObjectMap, ordered by a SystemObjectComparator or by the natural
 * order of its keys. The key views, firstKey and lastKey return keys, not loaded objects, so they
 * declare no PersistenceException. Changes made through a view are documented as reaching this
 * map, and changes here as reaching the view.
 */
public interface SystemObjectSortedMap extends SystemObjectMap {
    /**
     * Returns the comparator associated with this sorted map, or
     * <tt>null</tt> if it uses its keys' <i>natural order</i>.
     *
     * @return the comparator associated with this sorted map, or
     *         <tt>null</tt> if it uses its keys' <i>natural order</i>.
     */
    SystemObjectComparator comparator();

    /**
     * Returns a view of the portion of this sorted map whose keys range from
     * <tt>fromKey</tt>, inclusive, to <tt>toKey</tt>, exclusive.  (If
     * <tt>fromKey</tt> and <tt>toKey</tt> are equal, the returned sorted map
     * is empty.)  The returned sorted map is backed by this sorted map, so
     * changes in the returned sorted map are reflected in this sorted map,
     * and vice-versa.
     *
     * @param fromKey low endpoint (inclusive) of the subMap.
     * @param toKey high endpoint (exclusive) of the subMap.
     *
     * @return a view of the portion of this sorted map whose keys range from
     * <tt>fromKey</tt>, inclusive, to <tt>toKey</tt>, exclusive.
     * @exception ClassCastException if <tt>fromKey</tt> and <tt>toKey</tt>
     *            cannot be compared to one another using this sorted map's
     *            comparator (or, if the map has no comparator, using natural
     *            ordering).
     * @exception IllegalArgumentException if <tt>fromKey</tt> or
     *            <tt>toKey</tt> is out of range.
     */
    SystemObjectSortedMap subMap(Object fromKey, Object toKey);

    /**
     * Returns a view of the portion of this sorted map whose keys are
     * strictly less than <tt>toKey</tt>.  The returned sorted map is backed
     * by this sorted map, so changes in the returned sorted map are reflected
     * in this sorted map, and vice-versa.
     *
     * @param toKey high endpoint (exclusive) of the headMap.
     *
     * @return a view of the portion of this sorted map whose keys are
     * strictly less than <tt>toKey</tt>.
     * @exception ClassCastException if <tt>toKey</tt> is not compatible
     *            with this sorted map's comparator (or, if the map has no
     *            comparator, if <tt>toKey</tt> does not implement
     *             <tt>at.jku.fim.welearn.reference.collections
     *            .SystemObjectComparable</tt>).
     * @exception IllegalArgumentException if <tt>toKey</tt> is out of range.
     */
    SystemObjectSortedMap headMap(Object toKey);

    /**
     * Returns a view of the portion of this sorted map whose keys are
     * greater than or equal to <tt>fromKey</tt>.  The returned sorted map is
     * backed by this sorted map, so changes in the returned sorted map are
     * reflected in this sorted map, and vice-versa.
     *
     * @param fromKey low endpoint (inclusive) of the tailMap.
     *
     * @return a view of the portion of this sorted map whose keys are greater
     * than or equal to <tt>fromKey</tt>.
     * @exception ClassCastException if <tt>fromKey</tt> is not compatible
     *            with this sorted map's comparator (or, if the map has no
     *            comparator, if <tt>fromKey</tt> does not implement
     *             <tt>at.jku.fim.welearn.reference.collections
     *            .SystemObjectComparable</tt>).
     * @exception IllegalArgumentException if <tt>fromKey</tt> is out of range.
     */
    SystemObjectSortedMap tailMap(Object fromKey);

    /**
     * Returns the first (lowest) key currently in this sorted map.
     *
     * @return the first (lowest) key currently in this sorted map.
     * @exception NoSuchElementException sorted map is empty.
     */
    Object firstKey();

    /**
     * Returns the last (highest) key currently in this sorted map.
     *
     * @return the last (highest) key currently in this sorted map.
     * @exception NoSuchElementException sorted map is empty.
     */
    Object lastKey();
}
