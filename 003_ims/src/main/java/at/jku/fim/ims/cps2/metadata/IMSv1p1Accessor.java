package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.cps2.LangString;
import at.jku.fim.ims.util.LanguageCode;

import java.util.Vector;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements access to the metadata section of a manifest (IMS v1.1).
 */
public class IMSv1p1Accessor 
extends MetadataAccessorBase 
{
    /**
     * Creates an accessor for IMS v1.1 metadata.
     */
    public IMSv1p1Accessor() {
        // Binds the ns prefix used in every query to the IMS v1.1 metadata namespace.
        super(MetadataNS.IMS_1P1);
    }
    
    /**
     * Creates an accessor for IMS v1.1-based metadata.
     * 
     * @param namespace the namespace of the root metadata node being accessed
     */
    protected IMSv1p1Accessor(Namespace namespace) {
        // Lets subclasses reuse these queries under another namespace with the same element
        // layout.
        super(namespace);
    }
    
    /**
     * Get the aggregation level for the specified metadata.
     * 
     * @param meta the metadata element
     * @return the aggregation level or <code>-1</code> if none is found.
     */
    public int getAggregationLevel(Node meta) {
        // -1 stands for "no level found", as the MetadataAccessor contract requires.
        int result = -1;
        // Only the string value of the first aggregationlevel element is read; a value that is not
        // an integer is logged and -1 is returned.
        String agg = evaluate(meta, "ns:general/ns:aggregationlevel");
        if (agg != null) {
            try {
                result = Integer.parseInt(agg);
            } catch (NumberFormatException e) {
                LogFactory.getLog(getClass()).error(
                        "Illegal aggregation level encountered (" + agg + "): "
                        + e);
            }
        }
        return result;
    }
    
    /**
     * Get taxonpaths from specified source.
     * 
     * @param meta the metadata element
     * @param sourceuri the name/URI of the source
     * @return array of taxonpaths matching the source
     */
    public String[] getTaxonPath(Node meta, String sourceuri) {
        Vector paths = new Vector();
        NodeList taxonpaths = 
            selectNodeList(meta, "ns:classification/ns:taxonpath");
        for (int i = 0; i < taxonpaths.getLength(); i++) {
            Node taxonpath = taxonpaths.item(i);
            String source = evaluate(taxonpath, "ns:source");
            // A taxonpath with a null source is accepted for every source URI; otherwise its
            // source must equal sourceuri, ignoring case.
            if (source == null || (source != null 
                                   && source.equalsIgnoreCase(sourceuri))) {
                String path = "";
                NodeList taxa = selectNodeList(taxonpath, "ns:taxon");
                // Every taxon id is followed by '/', and a taxon without an id leaves an empty
                // segment, e.g. ids a, (none), c give "a//c/".
                for (int j = 0; j < taxa.getLength(); j++) {
                    String id = evaluate(taxa.item(j), "ns:id");
                    if (id != null)
                        path += id;
                    path += "/";
                }
                // Strips the trailing '/', so "a/b/" becomes "a/b"; a taxonpath without taxon
                // elements yields "" and is skipped.
                if (path.length() > 0)
                    paths.add(path.substring(0, path.length() - 1));
            }
        }
        String[] result = new String[paths.size()];
        paths.copyInto(result);
        return result;
    }
    
    /**
     * Get all title elements.
     * 
     * @param meta the metadata element
     * @return array of all titles
     */
    public LangString[] getTitles(Node meta) {
        Vector strings = new Vector();
        NodeList titles =
            selectNodeList(meta, "ns:general/ns:title/ns:langstring");
        for (int i = 0; i < titles.getLength(); i++) {
            LanguageCode lang;
            Node title = titles.item(i);
            String titlestring = evaluate(title, "string()");
            String langstring = evaluate(title, "@xml:lang");
            // Titles without an xml:lang attribute are dropped entirely.
            if (langstring != null && langstring.length() > 0) {
                lang = null;
                // An unparsable language code is logged, and the title is still kept with a null
                // language.
                try {
                    lang = new LanguageCode(langstring);
                } catch (IllegalArgumentException e) {
                    LogFactory.getLog(getClass()).error(
                        "Illegal language code encountered (" + langstring 
                        + "): " + e);
                }
                strings.add(new LangString(titlestring, lang));
            }
        }
        LangString[] result = new LangString[strings.size()];
        strings.copyInto(result);
        return result;
    }
    
    /**
     * Get all keywords, grouped into arrays by <keywords>-element.
     * 
     * @param meta the metadata element
     * @return arrays of keywords (one array per <keywords>-element)
     */
    public LangString[][] getKeywords(Node meta) {
        Vector strings = new Vector();
        NodeList keywords = selectNodeList(meta, "ns:general/ns:keywords");
        for (int i = 0; i < keywords.getLength(); i++) {
            Vector words = new Vector();
            NodeList keywordlist = 
                selectNodeList(keywords.item(i), "ns:langstring");
            for (int j = 0; j < keywordlist.getLength(); j++) {
                LanguageCode lang;
                Node keyword = keywordlist.item(j);
                String wordstring = evaluate(keyword, "string()");
                String langstring = evaluate(keyword, "@xml:lang");
                // As with titles, a keyword without xml:lang is dropped, and an invalid code gives
                // a null language.
                if (langstring != null && langstring.length() > 0) {
                    lang = null;
                    try {
                        lang = new LanguageCode(langstring);
                    } catch (IllegalArgumentException e) {
                        LogFactory.getLog(getClass()).error(
                            "Illegal language code encountered (" + langstring
                            + "): " + e);
                    }
                    words.add(new LangString(wordstring, lang));
                }
            }
            // A keywords element with no usable langstring adds no empty array to the result.
            if (words.size() > 0) {
                LangString[] wordarray = new LangString[words.size()];
                words.copyInto(wordarray);
                strings.add(wordarray);
            }
        }
        LangString[][] result = new LangString[strings.size()][];
        strings.copyInto(result);
        return result;
    }
    
    /**
     * Get language codes for all languages in the metadata.
     * 
     * @param meta the metadata element
     * @return all language codes
     */
    public LanguageCode[] getLanguages(Node meta) {
        Vector langs = new Vector();
        NodeList languages = selectNodeList(meta, "ns:general/ns:language");
        for (int i = 0; i < languages.getLength(); i++) {
            LanguageCode lang = null;
            Node language = languages.item(i);
            String languagestring = evaluate(language, "string()");
            // Empty and unparsable codes are skipped, so the result can be shorter than the number
            // of language elements.
            if (languagestring != null && languagestring.length() > 0) {
                try {
                    lang = new LanguageCode(languagestring);
                } catch (IllegalArgumentException e) {
                    LogFactory.getLog(getClass()).error(
                        "Illegal language code encountered (" + languagestring
                        + "): " + e);
                }
                if (lang != null) langs.add(lang);
            }
            
        }
        LanguageCode[] result = new LanguageCode[langs.size()];
        langs.copyInto(result);
        return result;
    }
}
