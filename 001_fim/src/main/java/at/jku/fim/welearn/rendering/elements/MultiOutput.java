package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This implementation of <code>SystemObjectOutput</code> provides a multiple
 * output possibility by splitting rendered output in several parts that can be
 * handled separately by the rendering engine.<br/>
 * <code>MultiOutputs</code> hold an optional <code>JavaScript</code>
 * additionaly to a list of <code>MultiOutputParts</code>.
 */
public class MultiOutput
    extends MultiOutputPart
    implements SystemObjectOutput
{
    /**
     * This is the page's title.
     */
    private String title;
    
    /**
     * This is the output's source SystemObject.
     */
    private SystemObject source;
    
    /**
     * This is the page's JavaScript if there is some.
     */
    private JavaScript javaScript;
    
    /**
     * These are the <code>MultiOutputPart</code>s of this
     * <code>MultiOutput</code>.
     */
    private List parts;
    
    /**
     * This shows if this <code>MultiOutput</code> is to be colonwise
     * aligned.
     */
    private boolean vertical;
    
    /**
     * This shows if this Multioutput uses border-lines for the separation of
     * its contents.
     */
    private boolean bordered;
    
    /**
     * This String uniquely identifies the MultiOutput it belongs to in the context
     * of the respective page.
     */
    private String id;
    
    
    /* constructors */
    /**
     * This constructor creates a new instance and store the <code>SystemObject</code>
     * <code>source</code> in it.
     */
    public MultiOutput (SystemObject source)
    {
        super();
        // Borders are on by default. The field vertical stays false, which means rowwise.
        bordered = true;
        // An empty part list means rendering starts with no parts.
        parts = new ArrayList();
        // The source is stored as given, with no null check.
        this.source = source;
    }

    
    /* methods */
    /**
     * This method makes <code>MultiOutput</code> an instance of
     * {@link Renderable}.<br/>
     * It just invokes <code>renderer.render</code> with itself as argument.
     * @param renderer the <code>Renderer</code> to render this
     *     <code>Renderable</code>
     * @param writer the <code>PrintWriter</code> used to write the rendered
     *     code to
     * @see Renderer
     */
    public void accept (Renderer renderer, PrintWriter writer)
    {
        // Passing this with static type MultiOutput selects render(MultiOutput). A MultiOutput is
        // also a MultiOutputPart, so it can be added as a part of another MultiOutput.
        renderer.render(this, writer);
    }

    
    /**
     * This method adds a <code>MultiOutputPart</code> to the
     * <code>MultiOutput</code>.
     * @param part the part to add
     */
    public void addPart (MultiOutputPart part)
    {
        // Parts keep the order of these calls. Null is not rejected, so the iterator may return
        // null.
        parts.add(part);
    }

    
    /**
     * This method returns a <code>MultiOutputPartIterator</code> to iterate
     * through the <code>MultiOutput</code>'s parts.
     * @return a <code>MultiOutputPartIterator</code> to iterate the parts
     * @see MultiOutputPartIterator
     */
    public MultiOutputPartIterator iterator ()
    {
        // wraps the iterator of the parts list
        MultiOutputPartIterator ret = new Iterator(parts.iterator());
        // Callers get a wrapper, so they can remove parts but cannot add to the list or reach it.
        return ret;
    }

    public boolean isVertical()
    {
        // False, which means rowwise, until setVertical(true) is called.
        return vertical;
    }

    public void setVertical(boolean vertical)
    {
        this.vertical = vertical;
    }

    /* getters and setters */
    /**
     * Getter method for <code>MultiOutput</code>'s JavaScript.
     * @return the script if there is one; <code>null</code> otherwise
     */
    public JavaScript getJavaScript ()
    {
        // Null means the output carries no script.
        return javaScript;
    }
    
    /**
     * Setter method for <code>MultiOutput</code>'s JavaScript.
     * @param javaScript the JavaScript to set
     */
    public void setJavaScript (JavaScript javaScript)
    {
        this.javaScript = javaScript;
    }


    /**
     * Get the title of this output.
     * @return  the text to be displayed as the output's title
     */
    public String getTitle()
    {
        // Unlike SingleOutput and RawOutput, this returns null when unset and does not fall back
        // to the source.
        return title;
    }


    /**
     * Set a title for this output.<br/>
     * @param title  the text to be displayed as the output's title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }


    /**
     * Get the output's underlying source <code>SystemObject</code>.
     * @return  the output's source
     */
    public SystemObject getSource()
    {
        // This may be null, because the constructor accepts null.
        return source;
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
     * Setter for MultiOutput's id.
     * @param id the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }
    
    /* getters */
    /**
     * This method returns this <code>MultiOutput</code>'s <code>id</code>.
     * @return the <code>id</code>
     */
    public String getId()
    {
        // Null until setId is called. Nothing here checks that the id is unique within a page.
        return id;
    }
    
    /**
     * This class is an implementation of {@link MultiOutputPartIterator}, that
     * delegates all calls to a base {@link java.util.Iterator} of the part list.<br/>
     * This way the part List is not passed to a client directly.
     */
    private class Iterator
        implements MultiOutputPartIterator
    {
        /**
         * This is the List's iterator delegation is based upon.
         */
        private java.util.Iterator myIterator;

        /**
         * Constructor initializes the iterator used by this instance to
         * delegate operations to.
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
         * Returns the next <code>MultiOutputPart</code> contained in this
         * <code>MultiOutput</code>.<br/>
         * Calling this method delegates the execution to the base iterator.
         * @return  the next part in this MultiOutput
         * @see java.util.Iterator#next
         */
        public MultiOutputPart next ()
        {
            // Parts only enter through addPart, which takes MultiOutputParts, so this cast holds.
            return (MultiOutputPart) myIterator.next();
        }
        
        /**
         * Removes the MultiOutputPart returned by the last call of
         * <code>next</code> from the MultiOutput which is iterated through.<br/>
         * Calling this method delegates the execution to the base iterator.
         * @throws IllegalStateException  if the <code>next</code> method has
         *          not yet been called, or the <code>remove</code> method has
         *          already been called after the last call of the
         *          <code>next</code> method
         * @see java.util.Iterator#remove
         */
        public void remove ()
        {
            // This removes from the output's own part list, not from a copy.
            myIterator.remove();
        }
    }
}
