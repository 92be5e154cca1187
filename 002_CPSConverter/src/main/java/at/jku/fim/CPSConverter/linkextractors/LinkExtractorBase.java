/*
 * Holds the state shared by link extractors: a base directory kept with a trailing separator, and
 * a map from each target filename to the ReferenceWrapper listing the files that point at it.
 * Subclasses reset the map with clearReferencedFiles, fill it through addReferencedFile and hand
 * it out with getReferencedFiles.
 */
package at.jku.fim.CPSConverter.linkextractors;

import at.jku.fim.CPSConverter.ReferenceWrapper;

import java.io.File;
import java.util.HashMap;

public abstract class LinkExtractorBase implements LinkExtractor
{
    private String baseDir;
    
    private HashMap referencedFiles = new HashMap();
    
    /**
     * Appends the platform separator when it is missing, so on a '/' system "/site" and "/site/"
     * both give "/site/" and relative names can be concatenated directly.
     */
    public void setBaseDirectory(String dir)
    {
        if (!dir.endsWith(File.separator))
        {
            baseDir = dir + File.separator;
        }
        else
        {
            baseDir = dir;
        }
    }
    
    public String getBaseDirectory()
    {
        return baseDir;
        
    }
    
    /**
     * Repeated calls for the same file reuse one wrapper and add each referrer to it.
     */
    protected void addReferencedFile(String file, String referenced)
    {
        ReferenceWrapper ref = (ReferenceWrapper) referencedFiles.get(file);
        
        if (ref == null)
        {
            ref = new ReferenceWrapper(file);
            
            referencedFiles.put(file, ref);
        }
        
        ref.addReference(referenced);
    }
    
    /**
     * Replaces the map instead of clearing it, so a map handed out earlier by getReferencedFiles
     * keeps its contents.
     */
    protected void clearReferencedFiles()
    {
        referencedFiles = new HashMap();
    }
    
    protected HashMap getReferencedFiles()
    {
        return referencedFiles;
    }
}
