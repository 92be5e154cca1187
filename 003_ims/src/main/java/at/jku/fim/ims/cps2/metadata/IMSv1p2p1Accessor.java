package at.jku.fim.ims.cps2.metadata;

/**
 * Implements access to the metadata section of a manifest (IMS v1.2.1,
 * identical to v1.2.2).
 */
public class IMSv1p2p1Accessor extends IMSv1p2Accessor {
    
    /**
     * Creates an accessor for IMS v1.2.1 metadata.
     */
    public IMSv1p2p1Accessor() {
        // All parsing is inherited from IMSv1p2Accessor; only the namespace bound to the ns prefix
        // differs.
        super(MetadataNS.IMS_1P2P1);
    }
    
    /**
     * Creates an accessor for IMS v1.2.1-based metadata.
     * 
     * @param namespace the namespace of the root metadata node being accessed
     */
    protected IMSv1p2p1Accessor(Namespace namespace) {
        super(namespace);
    }
    
    // For implementation, see {@link IMSv1p2Accessor}.
}
