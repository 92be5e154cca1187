package at.jku.fim.welearn.rendering.elements.basic;

/**
 * Typed counterpart of java.util.Iterator over String, so callers get String without a cast.
 */
public interface StringIterator {

    /**
     * Returns true if the iteration has more elements.
     *
     * @return true if the iterator has more elements.
     */
    boolean hasNext();

    /**
     * Returns the next element in the iteration.
     *
     * @return the next element in the iteration.
     * @throws java.util.NoSuchElementException iteration has no more elements.
     */
    String next();

    /**
     * Removes the last element returned by the iterator (optional operation).
     *
     * @throws UnsupportedOperationException if the remove operation is not
     * supported by this Iterator.
     */
    void remove();
}
