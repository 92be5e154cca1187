package at.jku.fim.ims.cps2.metadata;

/**
 * Implements access to the metadata section of a manifest (IMS v1.2.2,
 * identical to v1.2.1).
 */
public class IMSv1p2p2Accessor extends IMSv1p2p1Accessor {
    
    /**
     * Creates an accessor for IMS v1.2.2 metadata.
     */
    public IMSv1p2p2Accessor() {
        // Same element layout as v1.2.1; only the bound namespace changes.
        super(MetadataNS.IMS_1P2P2);
    }
    
    // For implementation, see {@link IMSv1p2Accessor}.
}
