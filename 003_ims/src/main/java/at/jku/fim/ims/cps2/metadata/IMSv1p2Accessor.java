/*
 * Reads LOM-style metadata under the IMS v1.2 namespace by running XPath queries through the
 * inherited selectNodeList and evaluate helpers, which bind the prefix ns to this accessor's
 * namespace. Langstring children are matched by local name only, so they are found whatever
 * namespace they carry. The base class's getTitle and language-filtered getKeywords call getTitles
 * and getKeywords here and then pick the best language match. The v1.2.1 and v1.2.2 accessors pass
 * their own namespaces through the protected constructor and reuse every method unchanged.
 */
package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.cps2.LangString;
import at.jku.fim.ims.util.LanguageCode;

import java.util.Vector;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements access to the metadata section of a manifest (IMS v1.2).
 */
public class IMSv1p2Accessor 
extends MetadataAccessorBase 
{
    /**
     * Creates an accessor for IMS v1.2 metadata.
     */
    public IMSv1p2Accessor() {
        super(MetadataNS.IMS_1P2);
    }

    /**
     * Creates an accessor for IMS v1.2-based metadata.
     * 
     * @param namespace the namespace of the root metadata node being accessed
     */
    protected IMSv1p2Accessor(Namespace namespace) {
        super(namespace);
    }

    /**
     * Returns the first aggregationlevel whose value parses as an integer and whose source is null
     * or equals "LOMv1.0" ignoring case; otherwise -1.
     */
    public int getAggregationLevel(Node meta) {
        int result = -1;
        NodeList agg = selectNodeList(meta, "ns:general/ns:aggregationlevel");
        // The loop ends as soon as result is zero or more, so later aggregationlevel elements are
        // ignored once one has parsed.
        for (int i = 0; result < 0 && i < agg.getLength(); i++) {
            Node n = agg.item(i);
            String value = evaluate(n, "ns:value/*[local-name()='langstring']");
            String source = evaluate(n,
                "ns:source/*[local-name()='langstring']");
            if (value != null && (source == null || (source != null 
                                                     && source.equalsIgnoreCase(
                                                         "LOMv1.0")))) {
                try {
                    // A value that does not parse is logged and result stays -1, so the loop goes
                    // on to the next element.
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
     * A taxonpath counts when it has no source langstring at all, or when any of its source
     * langstrings equals sourceuri ignoring case; from each counted taxonpath only its first taxon
     * chain is turned into a path.
     */
    public String[] getTaxonPath(Node meta, String sourceuri) {
        Vector paths = new Vector();
        NodeList taxonpaths = 
            selectNodeList(meta, "ns:classification/ns:taxonpath");
        for (int i = 0; i < taxonpaths.getLength(); i++) {
            Node taxonpath = taxonpaths.item(i);
            NodeList sources = selectNodeList(taxonpath, 
                    "ns:source/*[local-name()='langstring']");
            // Any non-negative value marks a matching source and ends the inner loop.
            int source = -1;
            for (int j = 0; source < 0 && j < sources.getLength(); j++) {
                String s = evaluate(sources.item(j), "string()");
                if (s != null && s.equalsIgnoreCase(sourceuri))
                    source = i;
            }
            if (sources.getLength() < 1 || source >= 0) {
                NodeList taxa = selectNodeList(taxonpath, "ns:taxon");
                if (taxa.getLength() > 0) {
                    // getTaxon follows the first taxon and then its first nested taxon at each
                    // level; for ids "a" then "b" it returns "a/b/", which is trimmed below to
                    // "a/b".
                    String path = getTaxon(taxa.item(0));
                    if (path.length() > 0)
                        paths.add(path.substring(0, path.length() - 1));
                }
            }
        }
        String[] result = new String[paths.size()];
        paths.copyInto(result);
        return result;
    }
    
    /**
     * Recursively extracts taxonpath from a <code>taxon</code> node.
     * 
     * @param taxon the taxon node
     * @return extracted taxonpath (with trailing path separator)
     */
    private String getTaxon(Node taxon) {
        // A taxon without an id still adds "/", so its level shows as an empty segment, for
        // example "a//c".
        String id = "";
        String ids = evaluate(taxon, "ns:id");
        if (ids != null)
            id += ids;
        String path = id + "/";
        NodeList taxa = selectNodeList(taxon, "ns:taxon");
        // Only the first nested taxon is followed, so sibling taxa at the same level never appear
        // in the path.
        if (taxa.getLength() > 0) {
            ids = getTaxon(taxa.item(0));
            if (ids.length() > 0)
                path += ids;
        }
        return path;
    }

    public LangString[] getTitles(Node meta) {
        Vector strings = new Vector();
        NodeList titles = selectNodeList(meta, 
                "ns:general/ns:title/*[local-name()='langstring']");
        for (int i = 0; i < titles.getLength(); i++) {
            LanguageCode lang;
            Node title = titles.item(i);
            String titlestring = evaluate(title, "string()");
            String langstring = evaluate(title, "@xml:lang");
            // Titles without an xml:lang value are left out, while a title whose code fails to
            // parse is still kept, with a null language.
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
        // The element here is the singular keyword; each one becomes one group of its langstrings.
        NodeList keywords = selectNodeList(meta, "ns:general/ns:keyword");
        for (int i = 0; i < keywords.getLength(); i++) {
            Vector words = new Vector();
            NodeList keywordlist = selectNodeList(keywords.item(i), 
                                                  "*[local-name()='langstring']");
            for (int j = 0; j < keywordlist.getLength(); j++) {
                LanguageCode lang;
                Node keyword = keywordlist.item(j);
                String wordstring = evaluate(keyword, "string()");
                String langstring = evaluate(keyword, "@xml:lang");
                if (langstring != null && langstring.length() > 0) {
                    lang = null;
                    try {
                        lang = new LanguageCode(langstring);
                    } catch (IllegalArgumentException e) {
                        LogFactory.getLog(getClass()).error(
                            "Illegal language code encountered (" + langstring 
                            + "): " + e);
                    }
                } else {
                    // A keyword langstring without xml:lang is kept and tagged "x-none" instead of
                    // being dropped.
                    lang = new LanguageCode("x-none");
                }
                words.add(new LangString(wordstring, lang));
            }
            // Keyword elements with no langstrings add no group, so the outer array holds no empty
            // inner arrays.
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
            // Empty language entries and codes that fail to parse are skipped, so the result holds
            // only valid codes.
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
