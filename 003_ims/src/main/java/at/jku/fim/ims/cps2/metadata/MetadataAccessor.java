package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.cps2.LangString;
import at.jku.fim.ims.util.LanguageCode;

import org.w3c.dom.Node;

/**
 * Implements generic access to the metadata section of a manifest.
 */
public interface MetadataAccessor {
    
    /**
     * Get a metadata title in the specified language.
     * 
     * @param meta root node of the metadata section
     * @param language the desired language
     * @return a matching metadata title or <code>null</code> if none was found.
     */
    public String getTitle(Node meta, LanguageCode language);
    
    /**
     * Get all metadata titles.
     * 
     * @param meta root node of the metadata section
     * @return array of all specified metadata titles
     */
    public LangString[] getTitles(Node meta);
    
    /**
     * Get the aggregation level for the specified metadata.
     * 
     * @param meta the metadata element
     * @return the aggregation level or <code>-1</code> if none is found.
     */
    public int getAggregationLevel(Node meta);
    
    /**
     * Get metadata keywords in the specified language.
     * 
     * @param meta root of the metadata section
     * @param language the desired language
     * @return array of all matching metadata keywords, empty array if none were
     *     found.
     */
    public String[] getKeywords(Node meta, LanguageCode language);
    
    /**
     * Get all metadata keywords, one array per keyword element.
     * 
     * @param meta root of the metadata section
     * @return array of all metadata keywords, empty array if none were found.
     */
    public LangString[][] getKeywords(Node meta);
    
    /**
     * Get language codes for all languages in the metadata.
     * 
     * @param meta the metadata element
     * @return all language codes
     */
    public LanguageCode[] getLanguages(Node meta);
    
    /**
     * Get taxonpaths from specified source.
     * 
     * @param meta the metadata element
     * @param sourceuri the name/URI of the source
     * @return array of taxonpaths matching the source
     */
    public String[] getTaxonPath(Node meta, String sourceuri);
    
    /**
     * Returns the metadata namespace we are dealing with.
     * 
     * @return metadata namespace
     */
    public Namespace getNamespace();
    
}
