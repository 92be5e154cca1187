package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.ims.cps2.Metadata;

import java.io.Serializable;

/**
 * A class used for splitting a Metadata object into pages.
 * 
 */
public class MetadataPage implements Serializable {
    
    private static final long serialVersionUID = 3494278060701496727L;
    
    //*****************************************
    //**** Attributes
    /** The title that will be displayed as tab title */
    private String title;
    
    /** The LOM metadata for this page */
    private Metadata [] metadata;
    
    /** The ID used for identifying this page */
    private int uniqueID = -1;

    /**
     * One counter shared by all pages; after a reset the next ID is 1.
     */
    private static int idGenerator = 0;    

    
    //*******************************************
    //**** Contructors
    /**
     * Constructs an MetadataPage.
     * @param title The title for this page
     * @param metadata The metadata objects for this page
     */
    public MetadataPage(String title, Metadata[] metadata) {
        // Title and array must be non-empty. The array is kept by reference, so later changes to
        // the caller's array show through.
        if (title == null || title.length() < 1) throw new IllegalArgumentException("Title required!");
        this.title = title;
        if (metadata == null || metadata.length < 1) throw new IllegalArgumentException("At least one Metadata object required!");
        this.metadata = metadata;
    }

    
    //***************************************
    //**** General methods
    /** Set a unique ID for this MetadataPage object */
    public void setUniqueID() {
        // -1 marks the unset state, so a second call throws.
        if (uniqueID >= 0) throw new IllegalStateException("Unique ID may only be set once!");
        uniqueID = createUniqueID();
    }
    
    /** Create a new unique ID */
    protected static final synchronized int createUniqueID() {
        // Synchronized so that concurrent callers get distinct values.
        idGenerator++;
        return idGenerator;
    }

    /** Restarts the unique ID generation from the beginning */
    public static final synchronized void resetUniqueID() {
        // Pages created before the reset keep their IDs, so new pages may receive the same
        // numbers.
        idGenerator = 0;
    }

    
    /**
     * Gets the unique ID for this MetadataPage object.
     * @return The unique ID for this MetadataPage object
     */
    public int getUniqueID() {return uniqueID;}
    
    
    /**
     * Gets the fixed title for this MetadataPage object.
     * @return The fixed title for this MetadataPage object.
     */
    public String getTitle() {return title;} 

    
    /**
     * Gets the fixed metadata for this MetadataPage object.
     * @return The fixed metadata for this MetadataPage object.
     */
    public Metadata[] getMetadatas() {return metadata;}

    
    //*******************************************
    //**** Other methods
    public int hashCode() {
        // The sum ignores element order, but equal pages still get equal hashes.
        int res = title.hashCode();
        
        for (int i = 0; i < metadata.length; i++) res += metadata[i].hashCode();
        
        return res;
    }

    /**
     * uniqueID is not compared; the same title and the same metadata in the same order are enough
     * for equality.
     */
    public boolean equals(Object obj) {
        boolean res = false;
        
        if (obj != null && obj instanceof MetadataPage) {
            MetadataPage other = (MetadataPage) obj;
            res = other.getTitle().equals(title) && 
                  other.getMetadatas().length == metadata.length;
            for (int i = 0; res && i < metadata.length; i++) {
                res &= other.getMetadatas()[i].equals(metadata[i]);
            }
        }
        
        return res;
    }

}
