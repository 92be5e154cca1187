package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.util.LanguageCode;

/**
 * This interface should be implemented by anything having a Title.
 */
public interface HasTitle {
    
    /**
     * Get a title for the specified language.
     * 
     * @param language a language code
     * @return the Title, <code>null</code> if none is available.
     */
    public String getTitle(LanguageCode language);
    
}
