package at.jku.fim.CPSConverter.linkextractors;

import java.util.HashMap;

import org.apache.commons.logging.Log;

/**
 * Finds the files a file refers to. The implementations are listed in the
 * resource file <code>resources/LinkExtractors</code> and used by the
 * {@link LinkExtractorFactory}.
 */
public interface LinkExtractor
{
    /**
     * Sets the directory relative links are resolved against.
     */
    public void setBaseDirectory(String dir);

    /**
     * @return the name of the extractor, shown in the progress dialog
     */
    public String getName();

    /**
     * Extracts the links of a file.
     * 
     * @param log the log for errors
     * @param file the file to scan
     * @return the referenced files, keyed by file name, with ReferenceWrapper values
     */
    public HashMap extractLinks(Log log, String file);
}
