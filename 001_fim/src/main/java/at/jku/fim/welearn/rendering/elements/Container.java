package at.jku.fim.welearn.rendering.elements;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This implementation of OutputElementContainer provides an unordered collection of
 * often related OutputElements.<br/>
 */
public class Container
    extends AbstractOutputElementContainer
{
    /**
     * This list of <code>OutputElement</code>s contains all elements this container
     * contains.
     */
    private List elements;
    
    /**
     * Default constructor; creates an empty container.
     */
    public Container ()
    {
        super();
        this.elements = new ArrayList();
    }
    
    /**
     * Adds the given OutputElement to this container.<br/>
     * @param element  the element added to this container
     */
    public void addElement (OutputElement element)
    {
        // Null is ignored, so this container's iterator never returns null.
        if (element != null)
        {
            elements.add(element);
        }
    }
    
    /**
     * Returns an Iterator containing all elements in this container.
     * The iterator returned allows iterating through all elements of this container
     * in the order they were added to this container and offers the <code>remove</code>
     * operation to remover elements from the container.
     * @return  an iterator through all elements contained in this container
     */
    public OutputElementIterator iterator ()
    {
        new Iterator(elements.iterator());
        // Each call yields a new wrapper. Its remove deletes from this container's list. Changing
        // the list any other way while iterating makes the ArrayList iterator fail.
        return new Iterator(elements.iterator());
    }
    
    /**
     * This method lets the given Renderer render this <code>Container</code>.<br/>
     * @param renderer  the <code>Renderer</code> used to render this <code>Container</code>
     * @param writer  the <code>PrintWriter</code> used to write the rendered code to
     */
    public void accept (Renderer renderer, PrintWriter writer)
    {
        renderer.render(this, writer);
    }
    
    /**
     * This class is used internally to provide an iterator through all elements of a container.<br/>
     * It delegates all calls to the iterator of the container's element list.<br/>
     */
    private class Iterator
        implements OutputElementIterator
    {
        /**
         * This is the List's iterator delegation is based upon.
         */
        private java.util.Iterator myIterator;
        
        /**
         * Constructor initializes the iterator used by this instance to delegate operations to.
         * @param myIterator  the iterator used to delegate to
         */
        private Iterator (java.util.Iterator myIterator)
        {
            super();
            // Rejecting null here means hasNext, next and remove need no checks of their own.
            if (myIterator == null)
            {
                throw new IllegalArgumentException("Base iterator cannot be null");
            }
            this.myIterator = myIterator;
        }
        
        /**
         * Returns <code>true</code> if this iterator has more elements;
         * it returns <code>false</code> otherwise.
         * Calling this method delegates the execution to the base iterator.
         * @return <code>true</code> if this iterator has more elements;
         *          <code>false</code> otherwise;
         * @see java.util.Iterator#hasNext
         */
        public boolean hasNext ()
        {
            return myIterator.hasNext();
        }
        
        /**
         * Returns the next OutputElement contained in this container.<br/>
         * Calling this method delegates the execution to the base iterator.
         * @return  the next element in this container
         * @see java.util.Iterator#next
         */
        public OutputElement next ()
        {
            // Elements only enter through addElement, which accepts OutputElements only, so this
            // cast holds.
            return (OutputElement) myIterator.next();
        }
        
        /**
         * Removes the OutputElement returned by the last call of <code>next</code> from the
         * container which is iterated through.<br/>
         * Calling this method delegates the execution to the base iterator.
         * @throws IllegalStateException  if the <code>next</code> method has not yet been called,
         *          or the <code>remove</code> method has already been called after the last call of
         *          the <code>next</code> method
         * @see java.util.Iterator#remove
         */
        public void remove ()
        {
            // This removes from the container's own list, not from a copy.
            myIterator.remove();
        }
    }
}
