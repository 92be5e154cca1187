package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * This class represents a special kind of <code>SystemObjectOutput</code> that is
 * not rendered at all. It merely provides a place to store an stream based representation
 * of a SystemObject's internal representation.
 */
public class RawOutput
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
     * This is the output's content as stream.
     */
    private InputStream stream;
    
    /**
     * This is the output's location.
     */
    private String location;
    
    /**
     * This is the output's Mimecontent-type.
     */
    private String contentType;
    
    /**
     * This is option is used to decide whether a resource should always be
     * offered to the user for download.
     */
    private boolean forcedDownload;
    

    /* constructors */
    /**
     * This constructor creates a new instance and stores the source
     * <code>SystemObject</code> in it.
     */
    public RawOutput (SystemObject source)
    {
        super();
        // Title, stream, location and content type stay null until set. The flag forcedDownload
        // starts as false.
        this.source = source;
    }


    /* implemented/inherited methods */
    /**
     * <code>RawOutput</code> cannot be rendered with a <code>PrintWriter</code>;
     * calling this method always throws a <code>RuntimeException</code>.
     * @param renderer the <code>Renderer</code>
     * @param writer the <code>PrintWriter</code>
     * @see Renderer
     * @see Renderable
     */
    public void accept (Renderer renderer, PrintWriter writer)
    {
        // Only the OutputStream variant of accept can render this output.
        throw new RuntimeException("RawOutput cannot be rendered with a PrintWriter");
    }
    
    /**
     * This method lets the given <code>Renderer</code> render this
     * <code>RawOutput</code> to an <code>OutputStream</code>.<br/>
     * It just invokes <code>renderer.render</code> with itself as argument.
     * @param renderer the <code>Renderer</code> to render this output
     * @param stream the <code>OutputStream</code> used to write the output to
     * @see Renderer
     */
    public void accept (Renderer renderer, OutputStream stream)
    {
        // render(RawOutput, OutputStream) is the only Renderer overload that declares IOException.
        // It is caught here, so the caller gets no sign that a write failed.
        try
        {
            renderer.render(this, stream);
        }
        catch (IOException e)
        {
            // write errors are ignored
        }
    }
    

    /**
     * Returns the <code>JavaScript</code> that is required by this <code>SystemObjectOutput</code>, or
     * <code>null</code> if there is no required <code>JavaScript</code>.
     * @return always <code>null</code>
     * @see SystemObjectOutput#getJavaScript()
     */
    public JavaScript getJavaScript()
    {
        // A raw output never contributes script.
        return null;
    }


    public String getTitle()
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


    public void setTitle(String title)
    {
        this.title = title;
    }


    public SystemObject getSource()
    {
        return source;
    }

    /* methods */
    public InputStream getStream()
    {
        // The same stream instance is handed to every caller, so whoever reads it first consumes
        // it.
        return stream;
    }


    public void setStream(InputStream stream)
    {
        // The reference is stored as given. This class never closes the stream.
        this.stream = stream;
    }


    public String getLocation()
    {
        return location;
    }


    public void setLocation(String location)
    {
        this.location = location;
    }


    public String getContentType()
    {
        // Null until setContentType is called.
        return contentType;
    }


    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }


    public boolean isForcedDownload()
    {
        // False unless set to true.
        return forcedDownload;
    }


    public void setForcedDownload(boolean forcedDownload)
    {
        this.forcedDownload = forcedDownload;
    }
}
