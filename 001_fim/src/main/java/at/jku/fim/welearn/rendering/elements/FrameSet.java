package at.jku.fim.welearn.rendering.elements;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to implement a frameset.<br/>
 * It holds a list of <code>Frame</code>s that are to be rendered on one
 * page.
 */
public class FrameSet extends Frame
{
    /**
     * Should this FrameSet be colonwise aligned?
     */
    private boolean vertical;
    
    /**
     * Should this Frameset use visible borders?
     */
    private boolean bordered = true;
    
    /**
     * These are the <code>Frame</code>s of this
     * <code>FrameSet</code>.
     */
    private List frames;
    
    /**
     * This String uniquely identifies the FrameSet it belongs to in the context
     * of the respective Page.
     */
    private String id;

    
    /* constructors */
    /**
     * The default constructor just creates an empty frame List for
     * this <code>FrameSet</code> and sets <code>vertical</code> to
     * <code>false</code>.
     */
    public FrameSet ()
    {
        super();
        // The field bordered starts as true through its initializer, while vertical starts as
        // false.
        vertical = false;
        frames = new ArrayList();
    }
    
    
    /* methods */
    /**
     * This method returns <code>true</code> if the <code>FrameSet</code>
     * is vertically aligned.
     * @return <code>true</code> if the <code>FrameSet</code> is colonwise;
     *          <code>false</code> if it is rowwise
     */
    public boolean isVertical ()
    {
        return vertical;
    }
    
    /**
     * This method is used to set the <code>FrameSet</code>'s alignment.<br/>
     * Set this property to <code>true</code> if you want it
     * colonwise, and to <code>false</code> if you want it rowwise.
     * @param vertical <code>true</code> if the frameset is colonwise;
     *          <code>false</code> otherwise
     */
    public void setVertical (boolean vertical)
    {
        this.vertical = vertical;
    }
    
    /**
     * This method adds a <code>Frame</code> to this
     * <code>FrameSet</code>.
     * @param frame the frame to add
     */
    public void addFrame (Frame frame)
    {
        if (frames != null)
        {
            // The frame is stored without a null check. A null frame would come back from the
            // iterator's next. Because FrameSet extends Frame, a frameset can be nested here.
            frames.add(frame);
        }
    }
    
    /**
     * This method delegates the execution of <code>accept</code> to the
     * <code>render</code> method of the <code>Renderer</code> and this way
     * acts as call-back method.
     * @param renderer the <code>Renderer</code> responsible for the rendering
     * @param writer the <code>PrintWriter</code> used to write the rendered code to
     * @see Renderer
     */
    public void accept (Renderer renderer, PrintWriter writer)
    {
        // Passing this with static type FrameSet selects render(FrameSet) rather than
        // render(Frame).
        renderer.render(this, writer);
    }
    
    /**
     * This method returns a <code>FrameIterator</code> to iterate
     * through the <code>FrameSet</code>'s frames.
     * @return a <code>FrameIterator</code> to iterate the frames
     * @see FrameIterator
     */
    public FrameIterator iterator ()
    {
        // The wrapper lets callers read and remove frames, but not add them or reach the list
        // itself.
        FrameIterator ret = new Iterator(frames.iterator());
        return ret;
    }

    public boolean isBordered()
    {
        // True unless turned off with setBordered.
        return bordered;
    }

    public void setBordered(boolean bordered)
    {
        this.bordered = bordered;
    }
    
    /**
     * Setter for FrameSet's id.
     * @param id the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }
    
    /* getters */
    /**
     * This method returns this <code>FrameSet</code>'s <code>id</code>.
     * @return the <code>id</code>
     */
    public String getId()
    {
        // Null until setId is called. Nothing here checks that the id is unique within a page.
        return id;
    }
    
    /**
     * This class is an implementation of {@link FrameIterator}, that delegates all
     * calls to a base {@link java.util.Iterator} of the frame list.<br/>
     * This way the frame List is not passed to a client directly.
     */
    private class Iterator
        implements FrameIterator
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
            this.myIterator = myIterator;
        }
        
        /**
         * Returns <code>true</code> if this iterator has more elements;
         * it returns <code>false</code> otherwise.<br/>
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
         * Returns the next <code>Frame</code> contained in this
         * <code>FrameSet</code>.<br/>
         * Calling this method delegates the execution to the base iterator.
         * @return  the next frame in this FrameSet
         * @see java.util.Iterator#next
         */
        public Frame next ()
        {
            // Frames only enter through addFrame, which takes Frames, so this cast holds.
            return (Frame) myIterator.next();
        }
        
        /**
         * Removes the Frame returned by the last call of <code>next</code>
         * from the FrameSet which is iterated through.<br/>
         * Calling this method delegates the execution to the base iterator.
         * @throws IllegalStateException  if the <code>next</code> method has not yet been
         *          called, or the <code>remove</code> method has already been called after
         *          the last call of the <code>next</code> method
         * @see java.util.Iterator#remove
         */
        public void remove ()
        {
            // This removes from the frameset's own list, not from a copy.
            myIterator.remove();
        }
    }
}
