/*
 * Reads metadata laid out as in the LOM 1.0 Final Draft, using XPath queries from
 * MetadataAccessorBase with ns bound to that draft's namespace. Compared with the IMS accessors,
 * element names are camel-cased (aggregationLevel, taxonPath), text sits in ns:string elements,
 * and the language comes from an unprefixed language attribute instead of xml:lang. The base
 * class's getTitle and language-filtered getKeywords work on the arrays that getTitles and
 * getKeywords return here.
 */
package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.cps2.LangString;
import at.jku.fim.ims.util.LanguageCode;

import java.util.Vector;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements access to the metadata section of a manifest (LOM 1.0 Final 
 * Draft).
 */
public class LOMFinalDraftAccessor 
extends MetadataAccessorBase 
{
    /**
     * Creates an accessor for LOM 1.0 Final Draft-based metadata.
     */
    public LOMFinalDraftAccessor() {
        super(MetadataNS.LOM_FINAL_DRAFT);
    }
    
    /**
     * Value and source are plain child text here, with no langstring wrapper; the first value that
     * parses under a null or "LOMv1.0" source wins, otherwise -1.
     */
    public int getAggregationLevel(Node meta) {
        int result = -1;
        NodeList agg = selectNodeList(meta, "ns:general/ns:aggregationLevel");
        for (int i = 0; result < 0 && i < agg.getLength(); i++) {
            Node n = agg.item(i);
            String value = evaluate(n, "ns:value");
            String source = evaluate(n, "ns:source");
            if (value != null && (source == null || (source != null 
                                                     && source.equalsIgnoreCase(
                                                         "LOMv1.0")))) {
                try {
                    // A value that fails to parse is logged and leaves result at -1, so the next
                    // aggregationLevel element is tried.
                    result = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    LogFactory.getLog(getClass()).error(
                            "Illegal aggregation level encountered (" 
                            + value + "): " + e);
                }
            }
        }
        return result;
    }
    
    /**
     * A taxonPath counts when its source is null or equals sourceuri ignoring case; its taxon
     * children are read as a flat list of siblings, not nested as in the IMS v1.2 layout.
     */
    public String[] getTaxonPath(Node meta, String sourceuri) {
        Vector paths = new Vector();
        NodeList taxonpaths = 
            selectNodeList(meta, "ns:classification/ns:taxonPath");
        for (int i = 0; i < taxonpaths.getLength(); i++) {
            Node taxonpath = taxonpaths.item(i);
            String source = evaluate(taxonpath, "ns:source");
            if (source == null || (source != null 
                                   && source.equalsIgnoreCase(sourceuri))) {
                String path = "";
                NodeList taxa = selectNodeList(taxonpath, "ns:taxon");
                // Each taxon adds its id and a "/", so ids "a", "b" give "a/b/", and a taxon
                // without an id gives an empty segment, as in "a//c/".
                for (int j = 0; j < taxa.getLength(); j++) {
                    String id = evaluate(taxa.item(j), "ns:id");
                    if (id != null)
                        path += id;
                    path += "/";
                }
                // Drops the trailing "/"; a taxonPath with no taxon children leaves path empty and
                // adds nothing.
                if (path.length() > 0)
                    paths.add(path.substring(0, path.length() - 1));
            }
        }
        String[] result = new String[paths.size()];
        paths.copyInto(result);
        return result;
    }
    
    public LangString[] getTitles(Node meta) {
        Vector strings = new Vector();
        NodeList titles = selectNodeList(meta, "ns:general/ns:title/ns:string");
        for (int i = 0; i < titles.getLength(); i++) {
            LanguageCode lang;
            Node title = titles.item(i);
            String titlestring = evaluate(title, "string()");
            String langstring = evaluate(title, "@language");
            // Titles without a language attribute are left out; one whose code fails to parse is
            // kept with a null language.
            if (langstring != null && langstring.length() > 0) {
                lang = null;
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
    
    public LangString[][] getKeywords(Node meta) {
        Vector strings = new Vector();
        NodeList keywords = selectNodeList(meta, "ns:general/ns:keyword");
        for (int i = 0; i < keywords.getLength(); i++) {
            Vector words = new Vector();
            NodeList keywordlist = 
                selectNodeList(keywords.item(i), "ns:string");
            for (int j = 0; j < keywordlist.getLength(); j++) {
                LanguageCode lang;
                Node keyword = keywordlist.item(j);
                String wordstring = evaluate(keyword, "string()");
                String langstring = evaluate(keyword, "@language");
                // Keywords without a language attribute are dropped here, whereas the IMS v1.2
                // accessor tags them "x-none".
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
            // Keyword elements that yield no strings add no group, so no inner array is empty.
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
    
    public LanguageCode[] getLanguages(Node meta) {
        Vector langs = new Vector();
        NodeList languages = selectNodeList(meta, "ns:general/ns:language");
        for (int i = 0; i < languages.getLength(); i++) {
            LanguageCode lang = null;
            Node language = languages.item(i);
            String languagestring = evaluate(language, "string()");
            // Empty entries and codes that fail to parse are left out of the result.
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
