package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;

import java.io.PrintWriter;

/**
 * This implementation of <code>Page</code> is used to implement a much as possible
 * browser independent multioutput representation, that requires frames to render multiple
 * <code>SystemObjects</code>.<br/>
 * <code>FramePages</code> hold an optional <code>JavaScript</code> additionaly to a
 * <code>FrameSet</code>.
 */
public class FramePage
    implements Page
{
    /**
     * This is the page's frameset.
     */
    private FrameSet frameSet;

    /**
     * This is the page's title.
     */
    private String title;
    
    /**
     * This is the page's JavaScript if there is some.
     */
    private JavaScript javaScript;

    /**
     * This method returns a <code>FramePage</code>s title.
     * @return the <code>FramePage</code>s title.
     */
    public String getTitle ()
    {
        // Null until setTitle is called.
        return title;
    }

    /**
     * Setter method for this <code>FramePage</code>s title.
     * @param title the title
     */
    public void setTitle (String title)
    {
        this.title = title;
    }

    /**
     * This method makes <code>FramePage</code> an instance of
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
        // Passing this with static type FramePage selects the FramePage overload of
        // Renderer.render.
        renderer.render(this, writer);
    }
    
    /**
     * Getter method for <code>FramePage</code>'s FrameSet.
     * @return the frameset
     */
    public FrameSet getFrameSet ()
    {
        // Null until setFrameSet is called. No default frameset is created.
        return frameSet;
    }
    
    /**
     * Setter method for <code>FramePage</code>'s FrameSet.
     * @param frameSet the FrameSet to set
     */
    public void setFrameSet (FrameSet frameSet)
    {
        this.frameSet = frameSet;
    }
    
    /**
     * Getter method for the <code>FramePage</code>'s JavaScript.
     * @return the script if there is one; <code>null</code> otherwise
     */
    public JavaScript getJavaScript ()
    {
        // Null means the page carries no script.
        return javaScript;
    }
    
    /**
     * Setter method for the <code>FramePage</code>'s JavaScript.
     * Use <code>null</code> to set a <code>FramePage</code> without script.
     * @param javaScript the new JavaScript
     */
    public void setJavaScript (JavaScript javaScript)
    {
        this.javaScript = javaScript;
    }
}
