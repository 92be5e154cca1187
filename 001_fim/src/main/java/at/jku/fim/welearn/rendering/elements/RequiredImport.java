package at.jku.fim.welearn.rendering.elements;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.InetReference;

/**
 * This class represents the possibility to denote that an <code>OutputElement</code>
 * requires some external resources or scripts to be imported.<br/>
 */
public class RequiredImport
{
    /**
     * An object of this type is used to specify that this import is a Javascript-file.
     */
    public final static Type SCRIPT = new Type("SCRIPT");
    
    /**
     * An object of this type is used to specify that this import is real
     * JavaScript that needs to be put directly into the HTML source code
     * of the scontainer document.
     */
    public final static Type SCRIPT_INLINE = new Type("SCRIPT_INLINE");
    
    /**
     * An object of this type is used to specify that this import is a stylesheet.
     */
    public final static Type STYLESHEET = new Type("STYLESHEET");
    
    /* attributes */
    /**
     * This <code>Type</code> defines what type of file is imported.
     */
    private Type type;
    
    /**
     * This is the <code>InetReference</code> to the file to be imported.
     */
    private InetReference source;
    
    /**
     * This <code>JavaScript</code> is code that has to be placed inside the
     * document, that contains this <code>RequiredImport</code>
     */
    private JavaScript script;
    

    /* constructors */
    /**
     * Default empty constructor.
     */
    public RequiredImport ()
    {
        // Type, source and script all stay null. equals and hashCode handle null fields.
        super();
    }
    
    /**
     * This constructor initializes the RequiredImport with the given type and source.<br/>
     * @param reference  a <code>InetReference</code> to the file required for rendering the
     *          source <code>OutputElement</code>
     * @param type  the type of the required import
     */
    public RequiredImport (Type type, InetReference reference)
    {
        super();
        // The script stays null, so two such imports are equal exactly when their source and type
        // match.
        setSource(reference);
        setType(type);
    }


    /**
     * This constructor initializes the <code>RequiredImport</code> with the type
     * <code>SCRIPT_INLINE</code> and the given <code>JavaScript</code> object.
     * @param script the <code>JavaScript</code> object that holds the source text
     */
    public RequiredImport (JavaScript script)
    {
        super();
        // The source stays null. Inline imports compare by their script.
        setType(SCRIPT_INLINE);
        setScript(script);
    }
    

    /* getters and setters */
    /**
     * Returns the <code>Type</code> of the required import.
     * @return this method returns this import's <code>Type</code>
     * @see Type
     */
    public Type getType ()
    {
        return type;
    }
    
    /**
     * Sets this <code>RequiredImport</code>'s <code>Type</code>.
     * @param type the type to set
     * @see Type
     */
    public void setType (Type type)
    {
        this.type = type;
    }
    
    /**
     * Returns the <code>InetReference</code> to the import that is to be done.
     * @return the <code>InetReference</code> to the required file.
     */
    public InetReference getSource ()
    {
        return source;
    }
    
    /**
     * Sets the <code>InetReference</code> to the import that is to be done.
     * @param source the <code>InetReference</code> to the file
     */
    public void setSource (InetReference source)
    {
        this.source = source;
    }
    
    
    /**
     * Returns the <code>JavaScript</code> that is required.
     * @return the <code>JavaScript</code>
     */
    public JavaScript getScript ()
    {
        return this.script;
    }
    
    
    /**
     * Sets the <code>JavaScript</code> that is required.
     * @param script the Script to set
     */
    public void setScript (JavaScript script)
    {
        this.script = script; 
    }
    
    
    /**
     * This method returns <code>true</code>, if two <code>RequiredImports</code>
     * are equal.<br/>
     * This means, that each of their attributes is either <code>null</code> in
     * both or equal.
     * @return <code>true</code> if the <code>RequiredImport</code>s
     *          have equal attributes; <code>false</code> otherwise
     */
    public boolean equals (Object o)
    {
        if (o == this)
        {
            return true;
        }
        
        // The instanceof test already rejects null. Subclasses of RequiredImport pass this test.
        if ((o == null) || (!(o instanceof RequiredImport)))
        {
            return false;
        }
        
        RequiredImport ri = (RequiredImport) o;
        // Each of the three fields matches when both are null or when equals holds on them.
        if (source == null)
        {
            if (ri.source != null)
            {
                return false;
            }
        }
        else
        {
            if (!source.equals(ri.source))
            {
                return false;
            }
        }
        if (type == null)
        {
            if (ri.type != null)
            {
                return false;
            }
        }
        else
        {
            // Type does not override equals, so this compares by identity. Since the Type
            // constructor is private, that means one of the three constants on each side.
            if (!type.equals(ri.type))
            {
                return false;
            }
        }
        if (script == null)
        {
            if (ri.script != null)
            {
                return false;
            }
        }
        else
        {
            if (!script.equals(ri.script))
            {
                return false;            
            }
        }
        
        return true;
    }
    
    /**
     * Returns the <code>hashCode</code> for this <code>RequiredImport</code>.<br/>
     * This hashcode is the sum of its attributes' hashcodes; the source
     * contributes the hashcode of its string representation.
     * @return the hashCode
     */
    public int hashCode ()
    {
        // Null fields add 0. An import with only a type set hashes to type.hashCode(), and one
        // with no fields set hashes to 0.
        int i = 0;
        if (type != null)
        {
            i = i + type.hashCode();
        }
        if (source != null)
        {
            // The source contributes the hash of its text form, not its own hashCode.
            i = i + source.toString().hashCode();
        }
        if (script != null)
        {
            i = i + script.hashCode();
        }
        return i;
    }
    
    /**
     * Returns this <code>RequiredImport</code> as <code>String</code>.
     * @return a <code>String</code> representation of this object
     */
    public String toString ()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("RequiredImport [type=");
        sb.append(type == null ? "null" : type.toString());
        sb.append(", source=");
        // StringBuffer.append(Object) writes "null" for a null source.
        sb.append(source);
        sb.append(", script='");
        // A missing script prints as empty quotes, not as null.
        sb.append(script == null ? "" : script.getSource());
        sb.append("']");
        
        return sb.toString();
    }
    
    /**
     * This class is a nested class that can be used to implement the
     * <code>type</code> attribute of an
     * <code>RequiredImport</code>.
     */
    public static class Type
    {
        /* attributes */
        /**
         * This is the String the respective object represents.
         */
        private String type;
        
        
        /* constructors */
        private Type (String type)
        {
            // The constructor is private, so SCRIPT, SCRIPT_INLINE and STYLESHEET are the only
            // instances. Type keeps Object's equals and hashCode.
            super();
            this.type = type;
        }
        
        
        /* methods */
        /**
         * Returns a <code>String</code> representation of the
         * <code>RequiredImport.Type</code>.
         */
        public String toString ()
        {
            return type;
        }
    }
}
