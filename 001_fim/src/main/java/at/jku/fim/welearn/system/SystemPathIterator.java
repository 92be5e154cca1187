package at.jku.fim.welearn.system;

/**
 * A SystemPathIterator is used to iterate over a collection of SystemPath objects.
 */
public interface SystemPathIterator {
    /**
     * Returns true if the iteration has more elements. (In other words, returns true if next() would
     * return a SystemPath rather than throwing an exception.)
     * 
     * @return true if the SystemPathIterator has more elements
     */
    boolean hasNext();

    
    /**
     * Returns the next SystemPath object in the iteration.
     * 
     * @return the next SystemPath in the iteration.
     * @throws NoSuchElementException if the iteration has no more elements
     */
    SystemPath next();

    
    /**
     * Removes from the underlying collection the last SystemPath object returned by the iterator.
     * The behavior of a SystemPathIterator is unspecified if the underlying collection is modified
     * while the iteration is in progress in any way other than by calling this method.
     *
     * @throws UnsupportedOperationException if the remove operation is not supported 
     * 		by the SystemPathIterator
     * @throws IllegalStateException if the next method has not yet been called, 
     * 		or the remove method has already been called after the last call
     * 		to the next method
     */
    void remove();
}
