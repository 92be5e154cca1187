package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.cps2.Metadata;

/**
 * An interface that should be implemented by anything providing metadata (like
 * for example <code>Content</code>).
 */
public interface HasMetadata {
    
    /**
     * Get access to the Metadata object of this element.
     * 
     * @return the Metadata object
     */
    public Metadata getMetadata();
    
}
