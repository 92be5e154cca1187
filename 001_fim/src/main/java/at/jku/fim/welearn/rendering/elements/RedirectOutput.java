package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.PrintWriter;

/**
 * This output carries a target location instead of content. Like RawOutput, it cannot be rendered
 * with a PrintWriter.
 */
public class RedirectOutput
    implements SystemObjectOutput
{
    /**
     * This is the output's source SystemObject.
     */
    private SystemObject source;
    
    /**
     * This is the new location.
     */
    private String location;
    
    /* constructors */
    /**
     * This constructor creates a new instance and store the <code>SystemObject</code>
     * <code>source</code> in it.
     */
    public RedirectOutput (SystemObject source)
    {
        super();
        // The location stays null until setLocation is called.
        this.source = source;
    }
    
    /**
     * <code>RedirectOutput</code> cannot be rendered with a <code>PrintWriter</code>;
     * calling this method always throws a <code>RuntimeException</code>.
     * @param renderer the <code>Renderer</code>
     * @param pw the <code>PrintWriter</code>
     * @see Renderer
     */
    public void accept (Renderer renderer, PrintWriter pw)
    {
        // Every call throws. No Renderer overload takes a RedirectOutput.
        throw new RuntimeException("RecirectOutput cannot be rendered with a PrintWriter");
    }
    
    /**
     * Returns the <code>JavaScript</code> that is required by this <code>SystemObjectOutput</code>, or
     * <code>null</code> if there is no required <code>JavaScript</code>.
     * @return always <code>null</code>
     * @see SystemObjectOutput#getJavaScript()
     */
    public JavaScript getJavaScript()
    {
        // A redirect never contributes script.
        return null;
    }

    
    /**
     * Getter method for the output's source <code>SystemObject</code>.
     * @return the source
     */
    public SystemObject getSource()
    {
        return source;
    }

    public String getLocation()
    {
        // Null until setLocation is called.
        return location;
    }
    
    public void setLocation(String location)
    {
        this.location = location;
    }
    
}
