package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.PrintWriter;

/**
 * This class represents the output of a single <code>SystemObject</code> as a
 * container of <code>OutputElement</code>s.
 */
public class SingleOutput
    extends AbstractOutputElementContainer
    implements SystemObjectOutput
{
    /**
     * This is the output's title.
     */
    private String title;
    
    /**
     * This is the output's source SystemObject.
     */
    private SystemObject source;
    
    /**
     * This is the output's JavaScript if there is some.
     */
    private JavaScript javaScript;
    
    /**
     * This <code>Container</code> is used to delegate <code>OutputElement</code>s
     * of this <code>SingleOutput</code> to.
     */
    private Container elements;

    
    /* constructors */
    /**
     * This constructor creates a new instance and stores the source
     * <code>SystemObject</code> in it.
     */
    public SingleOutput (SystemObject source)
    {
        super();
        // Elements live in a private Container, so null elements are dropped by
        // Container.addElement.
        elements = new Container();
        this.source = source;
    }



    /* implemented/inherited methods */
    /**
     * This method makes <code>SingleOutput</code> an instance of
     * {@link Renderable}.<br/>
     * It just invokes <code>renderer.render</code> with itself as argument.
     * @param renderer the <code>Renderer</code> to render this
     *     <code>Renderable</code>
     * @param writer the <code>PrintWriter</code> used to write the rendered
     *     code to
     * @see Renderer
     * @see Renderable
     */
    public void accept (Renderer renderer, PrintWriter writer)
    {
        // Passing this with static type SingleOutput selects render(SingleOutput), not
        // render(Container).
        renderer.render(this, writer);
    }
    
    
    /**
     * Returns the output's title.<br/>
     * If no title was set, the source's name is returned, or its oid if it
     * has no name; <code>null</code> if there is no source.
     */
    public String getTitle ()
    {
        // Fallback order is the explicit title, then the source's name, then the source's oid as
        // text. The result is null only when neither a title nor a source exists.
        if (title != null)
        {
            return title;
        }
        if (source == null)
        {
            return null;
        }
        if (source.getName() != null)
        {
            return source.getName();
        }
        return source.getOid().toString();
    }
    
    
    /**
     * Sets the output's title.
     * @param title the title to set
     */
    public void setTitle (String title)
    {
        this.title = title;
    }
    
    
    /**
     * Returns the output's source <code>SystemObject</code>.
     */
    public SystemObject getSource ()
    {
        return source;
    }
    

    /**
     * Adds an element to this output.<br/>
     * The call is delegated to the underlying {@link Container}.
     */
    public void addElement (OutputElement element)
    {
        // The inherited requiredImports collects imports through iterator, so elements added here
        // contribute their imports.
        elements.addElement(element);
    }

    
    /**
     * Creates an Iterator to the elements contained in this output.<br/>
     * The method call is delegated to the instance's
     * <code>Container</code>.
     */
    public OutputElementIterator iterator ()
    {
        // The iterator comes from the inner Container, so its remove deletes from this output's
        // elements.
        return elements.iterator();
    }
    
    /**
     * Returns the <code>JavaScript</code> that is required by this <code>SystemObjectOutput</code>, or
     * <code>null</code> if there is no required <code>JavaScript</code>.
     * @return this method returns this output's <code>JavaScript</code> if there is one; <code>null</code> otherwise
     * @see SystemObjectOutput#getJavaScript()
     */
    public JavaScript getJavaScript ()
    {
        // Null means the output carries no script. Script registered through addRequiredImport is
        // kept apart from this.
        return javaScript;
    }

    /**
     * Setter method for <code>SingleOutput</code>'s JavaScript.
     * @param javaScript the JavaScript to set
     */
    public void setJavaScript (JavaScript javaScript)
    {
        this.javaScript = javaScript;
    }
}
