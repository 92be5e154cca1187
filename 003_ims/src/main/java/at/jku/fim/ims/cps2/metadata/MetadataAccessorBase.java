package at.jku.fim.ims.cps2.metadata;

import at.jku.fim.ims.cps2.LangString;
import at.jku.fim.ims.util.LanguageCode;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A base class for metadata accessors providing some helpful common stuff.
 */
public abstract class MetadataAccessorBase 
implements MetadataAccessor 
{
    /**
     * The XML namespace URI. Yes, this is not metadata, but this way a base
     * class that already can declare namespaces is available.
     */
    public static final NamespaceBase XML =
        new MetadataNS("http://www.w3.org/XML/1998/namespace");
    
    /**
     * Never null after construction; every XPath query binds the ns prefix to it.
     */
    private Namespace ns;
    
    /**
     * Creates the accessor for a specific root metadata namespace.
     * 
     * @param namespace the namespace of the root metadata element
     */
    public MetadataAccessorBase(Namespace namespace) {
        if (namespace == null) 
            throw new IllegalArgumentException("Namespace required!");
        this.ns = namespace;
    }
    
    public Namespace getNamespace() {
        return ns;
    }

    /**
     * Find all nodes matching the given XPath expression and compiles a node 
     * list.
     * 
     * @param root the root node to start searching from
     * @param xpath the XPath expression used
     * @return an unsorted node list containing all matching nodes or 
     *    <code>null</code> in case of an error.
     */
    protected NodeList selectNodeList(Node root, String xpath) {
        NodeList result = null;
        try {
            // The helper only carries namespace declarations so that XPathAPI can resolve the ns
            // and xml prefixes; it is never inserted into the document.
            Element helper = 
                root.getOwnerDocument().createElement("NamespaceHelper");
            helper.setAttributeNS("http://www.w3.org/2000/xmlns/", 
                    "xmlns:ns", this.getNamespace().getURI());
            helper.setAttributeNS("http://www.w3.org/2000/xmlns/", 
                    "xmlns:xml", XML.getURI());
            // On a TransformerException the error is logged and null is returned.
            result = XPathAPI.selectNodeList(root, xpath, helper);
        } catch (TransformerException e) {
            LogFactory.getLog(this.getClass()).error(e);
        }
        return result;
    }

    /**
     * Execute an XPath expression.
     * 
     * @param root the root node to start searching from
     * @param xpath the XPath expression used
     * @return a string containing the matched value or <code>null</code>.
     */
    protected String evaluate(Node root, String xpath) {
        String result = null;
        try {
            Element helper = 
                root.getOwnerDocument().createElement("NamespaceHelper");
            helper.setAttributeNS("http://www.w3.org/2000/xmlns/", 
                    "xmlns:ns", this.getNamespace().getURI());
            helper.setAttributeNS("http://www.w3.org/2000/xmlns/", 
                    "xmlns:xml", XML.getURI());
            // The XPath string value is returned; for a node-set, that is the text of its first
            // node in document order.
            XObject xo = XPathAPI.eval(root, xpath, helper);
            if (xo != null)
                result = xo.str();
        } catch (TransformerException e) {
            LogFactory.getLog(this.getClass()).error(e);
        }
        return result;
    }

    public String[] getKeywords(Node meta, LanguageCode language) {
        Vector words = new Vector();
        LangString[][] keywords = getKeywords(meta);
        for (int i = 0; i < keywords.length; i++) {
            String word = null;
            LanguageCode lang = null;
            // Picks one word per group: a word without a language is taken only while nothing is
            // chosen yet, and a word whose language matches replaces the current pick when the
            // pick has no language or the new one is more specific.
            for (int j = 0; j < keywords[i].length; j++) {
                LanguageCode otherlang = keywords[i][j].getLanguage();
                String otherword = keywords[i][j].getString();
                if (otherword != null &&
                    ((word == null && otherlang == null) ||
                     (otherlang != null && otherlang.languageMatches(language) &&
                      (lang == null || otherlang.moreSpecific(lang))))) {
                    word = otherword;
                    lang = otherlang;
                }
            }
            // Groups where no word qualifies add nothing, so the result can be shorter than the
            // number of groups.
            if (word != null)
                words.add(word);
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
    
    /**
     * With a null language, the first title is returned; a title without a language is taken only
     * while nothing is chosen yet.
     */
    public String getTitle(Node meta, LanguageCode language) {
        LangString result = null;
        LangString[] titles = getTitles(meta);
        for (int i = 0; i < titles.length; i++) {
            // Prefer "language = null", get most specific language
            if ((result == null && (titles[i].getLanguage() == null 
                                    || language == null))
                || (language != null &&
                    language.languageMatches(titles[i].getLanguage()) &&
                    (result == null || titles[i].getLanguage().moreSpecific(
                            result.getLanguage())))) {
                result = titles[i];
            }
        }
        return (result != null ? result.getString() : null);
    }

}
