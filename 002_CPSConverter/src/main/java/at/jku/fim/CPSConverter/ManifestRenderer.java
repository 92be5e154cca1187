package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.configuration.CompatibilityData;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.FilteringData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Manifest;
import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.cps2.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for the different HTML rendering classes.
 */
public abstract class ManifestRenderer {
    /** Configuration data for the converter */
    private ConfigurationData configData;

    /** Logging facility */
    private Log log;


    /**
     * Constructs a new ManifestRenderer-Object.
     *
     * @param   configData
     *          Configuration data for the converter.
     *
     * @param   log
     *          Log of the converter. If null, a new log is created.
     */
    public ManifestRenderer (ConfigurationData configData, Log log) {
        // shouldRender and calculateItemData read configData without a null check, so a missing
        // one is rejected here.
        if (configData == null) {
            throw new IllegalArgumentException("Configuration data " +
                                               "must be provided!");
        }

        this.configData = configData;
        this.log        = log;

        // LogFactory is asked with the runtime class, so a subclass gets a log under its own name.
        if (this.log == null) {
            this.log =  LogFactory.getLog(this.getClass());
        }
    }


    /**
     * Gets the log of the converter.
     *
     * @return  Log.
     */
    protected Log getLog () {
        return log;
    }


    /**
     * Gets the configuration data of the converter.
     *
     * @return  Configuration data.
     */
    protected ConfigurationData getConfig () {
        return configData;
    }


    /**
     * Renders the given manifests using a template.
     *
     * @param   manifests
     *          Manifest data structures.
     *
     * @param   renderObject
     *          Object the output is rendered to.
     *
     * @param   template
     *          Input stream to an HTML template.
     *
     * @param   iterator
     *          Position of the manifest.
     *
     * @param   root
     *          Name of the output file.
     *
     * @exception java.io.IOException
     *          Thrown when the template could not be read or the output
     *          could not be written.
     */
    abstract public void render (ManifestData[] manifests, Object renderObject,
                                 BufferedInputStream template, int iterator,
                                 String root) throws IOException;


    /**
     * This method takes an UTF-8 string and encodes its characters for
     * the URI representation. '+' characters of the result are replaced
     * by '_'.
     *
     * @param       url
     *              Input string
     *
     * @return      Encoded URL
     */
    static public String encodeAsURL (String url) {
        // If encoding fails, the input is returned unchanged.
        String res = url;

        try {
            res = URLEncoder.encode(url, "UTF-8");
            // URLEncoder turns spaces into '+' and a literal '+' into "%2B", so only former spaces
            // become '_'. For example, "a b+c" gives "a_b%2Bc".
            res = res.replace('+', '_');
        } catch (UnsupportedEncodingException e) {
            // should never happen
        }

        return res;
    }


    /**
     * This method determines, if an item should be rendered to HTML
     * depending on its visibility property and its location (taxon path).
     *
     * @param       item
     *              Item to be checked.
     *
     * @return      true, if the item should be rendered, false otherwise
     */
    protected boolean shouldRender (Item item) {
        // An invisible item is never rendered; the taxon filter can only narrow the visible ones
        // further.
        boolean res = item.isVisible();

        FilteringData  filter =
            (FilteringData)configData.getChildConfig(FilteringData.class);

        if (res  &&  filter.doFilter()) {
            String[] path = item.getTaxonPath(filter.getSource());

            // Items without a taxon path for the filter source keep their visibility result.
            if ((path != null)  &&  (path.length > 0)) {
                res = false;

                // Patterns: "*x" matches entries ending with x, "x*" matches entries starting with
                // x, and anything else must match exactly. All comparisons ignore case, and one
                // matching entry is enough. For example, "*Math " matches "Applied Math". A
                // leading '*' wins over a trailing one, and a lone "*" matches every entry.
                String target = filter.getValue();

                for (int i = 0; i < path.length; i++) {
                    if (target.startsWith("*")) {
                        String tLower =
                            target.substring(1).trim().toLowerCase();

                        res = res ||
                              path[i].toLowerCase().endsWith(tLower);
                    }
                    else if (target.endsWith("*")) {
                        String tLower =
                            target.substring(0, target.length() - 1)
                                  .trim()
                                  .toLowerCase();

                        res = res ||
                              path[i].toLowerCase().startsWith(tLower);
                    }
                    else {
                        // Only here is the path entry trimmed; the prefix and suffix checks
                        // compare the untrimmed entry.
                        res = res || target.equalsIgnoreCase(path[i].trim());
                    }
                }
            }
        }

        return res;
    }


    /**
     * Analyzes the type of an item in a CPS and gets its title and
     * resource. This method determines the resource and the next
     * organization automatically.
     *
     * @param   manifest
     *          Manifest data structure
     *
     * @param   initialItem
     *          Item to be analyzed.
     *
     * @return  The calculated item data.
     */
    protected ItemData calculateItemData (ManifestData manifest,
                                          Item initialItem)
        throws ResourceMissingException
    {
        // The title starts as null so the item, its organization or a descended subitem can supply
        // it; the first non-empty title found is kept.
        ItemData res = new ItemData(initialItem, null, null, null);

        calculateItemData(manifest, res);

        return res;
    }


    /**
     * Analyzes the type of an item in a CPS and gets its title and
     * resource.
     *
     * @param   manifest
     *          Manifest data structure
     *
     * @param   data
     *          Contains the item, which should be analyzed.
     */
    private void calculateItemData (ManifestData manifest, ItemData data)
        throws ResourceMissingException
    {
        // The identifierref is resolved in this order: a resource, then an organization, then a
        // submanifest's default organization, then another item. Only the first that resolves is
        // used. Metadata of every visited element is collected in that order. Whenever the item is
        // replaced, the method calls itself so the new item's identifierref is resolved too.
        if ((data.title == null)  ||  (data.title.length() < 1)) {
            data.title = data.item.getTitle(configData.getDefaultLanguage());
        }

        Organization org = null;

        if (data.item != null) {
            data.addMetadata(data.item.getMetadata());
        }

        if ((data.item.getIdentifierref() != null)  &&  (data.res == null)) {
            data.res = manifest.getManifest().findResourceWithIdentifier(
                                                data.item.getIdentifierref());
            if (data.res != null) {
                data.addMetadata(data.res.getMetadata());
            }
        }

        // Reached only when no resource matched, so res stays null for organization references.
        if ((data.item.getIdentifierref() != null)  &&  (data.res == null)) {
            org = manifest.getManifest().
                           findOrganization(data.item.getIdentifierref());

            if (org == null) {
                Manifest m =
                    manifest.getManifest().
                             findSubmanifestWithIdentifier(
                                     data.item.getIdentifierref());

                if (m != null) {
                    org = m.findDefaultOrganization();
                    data.addMetadata(m.getMetadata());
                }
            }

            if (org != null) {
                // Metadata of the submanifest owning the organization is added before the
                // organization's own.
                data.addMetadata(
                    manifest.getManifest().
                             findSubmanifestOfOrg(org).getMetadata());

                data.addMetadata(org.getMetadata());

                if ((data.title == null)  ||  (data.title.length() < 1)) {
                    data.title = org.getTitle(configData.getDefaultLanguage());
                }

                // Two iterators are taken: orgIterator is handed to the caller untouched, while
                // singleItemIter is consumed to test for exactly one child.
                data.orgIterator = org.itemIterator();
                ListIterator singleItemIter = org.itemIterator();
                Item firstSubitem = null;

                boolean singleItem = singleItemIter.hasNext();
                if (singleItem) {
                    firstSubitem = (Item)singleItemIter.next();
                    singleItem = !singleItemIter.hasNext();
                }

                // Descend as long as the organization/item has exactly one child
                boolean compressed = false;
                // With compression on, a chain of single children is collapsed. For example, "org
                // -> A -> B -> {C, D}" ends with data.item = B, orgIterator null, and the title of
                // the first level that had one. The loop stops at the first element with zero or
                // several children.
                while ((((CompatibilityData)getConfig().
                               getChildConfig(CompatibilityData.class)).
                              compressSubmanifests()) &&
                      ((data.orgIterator == null)    ||
                       (data.orgIterator.hasNext()) )  &&
                      (singleItem)) {

                    compressed       = true;
                    data.orgIterator = null;
                    data.item        = firstSubitem;

                    data.addMetadata(firstSubitem.getMetadata());

                    if ((data.title == null)  ||  (data.title.length() < 1)) {
                        data.title =
                            data.item.getTitle(configData.getDefaultLanguage());
                    }

                    singleItemIter = data.item.itemIterator();

                    singleItem = singleItemIter.hasNext();
                    if (singleItem) {
                        firstSubitem = (Item)singleItemIter.next();
                        singleItem = !singleItemIter.hasNext();
                    }
                }

                // After descending, the method runs again on the deepest single item so its own
                // identifierref gets resolved.
                if (compressed) {
                    calculateItemData(manifest, data);
                    return;
                }
            }
        }

        if ((data.item.getIdentifierref() != null)  &&
            (data.res == null)  &&  (org == null)) {

            // Fallback: the identifierref names another item, which then takes the place of this
            // one.
            Item newItem =
                     manifest.getManifest().findItemWithIdentifier(
                                                   data.item.getIdentifierref());
            if (newItem != null) {
                data.item = newItem;

                data.addMetadata(newItem.getMetadata());

                calculateItemData(manifest, data);
                return;
            }
        }

        // Title fallback is the item identifier, then the empty string, so the title is never null
        // on return.
        if ((data.title == null)  &&  (data.item != null)) {
            data.title = data.item.getIdentifier();
        }

        if (data.title == null) {
            data.title = "";
        }

        if ((data.item.getIdentifierref() != null)  &&
            (data.res == null)  &&  (org == null)) {

            String idref = data.item.getIdentifierref();
            // The identifierref is cleared before throwing. This changes the item object, so later
            // calls on it no longer fail on this reference. The exception carries the partly
            // filled data, including the title.
            data.item.setIdentifierref(null);

            throw new ResourceMissingException(data, idref);
        }
    }


    /**
     * Result of calculateItemData. That method writes the fields directly while resolving;
     * everything else reads them through the getters.
     */
    static public class ItemData {
        /** Refers to the analyzed item. */
        private Item item;

        /** Contains the title of the item. */
        private String title;

        /** Refers to the resource associated with the item. Can be
         * null, if the item has no resource.
         */
        private Resource res;

        /** Refers to the iterator for the next organization (only if the
         * item refers to an organization {that is, its identifierref is
         * the same as the identifier of the organization}).
         */
        private ListIterator orgIterator;

        /** Contains all metadata elements of this item in the order
         * they were added.
         */
        private Vector metadata;


        /**
         * Constructs a new ItemData-Object.
         *
         * @param   item
         *          Analyzed item.
         *
         * @param   title
         *          Title of the item.
         *
         * @param   res
         *          Refers to the resource, associated with the item.
         *
         * @param   orgIterator
         *          Refers to the next organization (iterator).
         */
        public ItemData (Item item, String title, Resource res,
                         ListIterator orgIterator)
        {
            this.item        = item;
            this.title       = title;
            this.res         = res;
            this.orgIterator = orgIterator;

            metadata = new Vector();
        }

        /**
         * Getter for attribute item.
         *
         * @return  Refers to the analyzed item.
         */
        public Item getItem () {
            return item;
        }

        /**
         * Getter for attribute title.
         *
         * @return  Contains the title of the item.
         */
        public String getTitle () {
            return title;
        }

        /**
         * Getter for attribute res.
         *
         * @return  Refers to the resource associated with the item. Can be
         * null, if the item has no resource.
         */
        public Resource getRes () {
            return res;
        }

        /**
         * Getter for attribute orgIterator.
         *
         * @return  Refers to the iterator for the next organization (can be
         * null, it the item is not an organization).
         */
        public ListIterator getOrganizationIter () {
            return orgIterator;
        }

        /**
         * This method adds the given metadata object to the vector.
         * Duplicates and metadata objects without a metadata node are
         * not added.
         *
         * @param   md
         *          Metadata object
         */
        public void addMetadata (Metadata md) {
            // Vector.contains uses equals, so an equal metadata object reached through several
            // paths appears once, at its first position.
            if ((md != null)  &&  (!metadata.contains(md))) {
                if (md.getMetadataNode() != null) {
                    metadata.add(md);
                }
            }
        }

        /**
         * This method creates a result array with all metadata elements
         * in the order they were added.
         *
         * @return  Metadata elements.
         */
        public Metadata[] getMetadataElements () {
            // Returns a fresh array; changing it does not touch the collected list.
            Metadata[] result = new Metadata[metadata.size()];
            metadata.copyInto(result);

            return result;
        }
    }


    /**
     * This method extracts the value of the parameter "replace" from a tag
     * and analyzes, if is equal to null. If this is the case, the
     * "default" parameter is used, if it exists. If that is
     * unavailable too, an empty string is returned.
     *
     * @param   tagContent
     *          Content of the tag, which should be analyzed.
     *
     * @param   replace
     *          Value of the "replace" parameter. Can be null.
     *
     * @return  String which will be used as replacement. It is never null.
     */
    protected String getReplacement (String tagContent, String replace) {
        // An empty "replace" counts as missing. For example, replace "" with tag 'x
        // default="none"' gives "none"; without a default parameter the result is "".
        String replacement = replace;

        if ((replacement == null)  ||  (replacement.length() < 1)) {
            try {
                replacement = getParameter(tagContent, "default", false);
            } catch (ParameterException e) {
                replacement = "";
            }
        }

        return replacement;
    }


    /**
     * This method extracts a parameter of an HTML tag.
     *
     * @param   tag
     *          Tag, which should be analyzed.
     *
     * @param   paramName
     *          Name of the parameter.
     *
     * @param   optional
     *          If true, the parameter is optional. This means that null is
     *          returned if the parameter is not present. If false, a
     *          ParameterException is thrown in this case.
     *
     * @return  Value of the parameter.
     *
     * @exception ParameterException
     *          Thrown, if a parameter is missing or has no '='.
     */
    protected String getParameter (String tag, String paramName, boolean optional)
        throws ParameterException
    {
        // get start position
        int pos = tag.toLowerCase().indexOf(paramName.toLowerCase());

        // The name is matched case-insensitively anywhere in the tag, even inside another
        // parameter's value.
        if (pos < 0) {
            if (optional) {
                return null;
            }

            throw new ParameterException(tag, paramName);
        }

        pos += paramName.length();

        int  tagLen = tag.length();

        if (pos >= tagLen) {
            if (optional) {
                return null;
            }

            throw new ParameterException(tag, paramName);
        }

        char ch     = tag.charAt(pos);

        // A hit followed by a letter is part of a longer word, so the search continues after it.
        // For example, with "default" in "defaultlanguage=de default=x", the first hit is followed
        // by 'l', so "language=de default=x" is searched next. A missing optional parameter still
        // yields null through this recursion.
        if ((!Character.isWhitespace(ch))  &&  (ch != '=')) {
            return getParameter(tag.substring(pos), paramName, optional);
        }

        // Whitespaces before '=' ?
        for (; Character.isWhitespace(ch); ) {
            if ((++pos) < tagLen) {
                ch = tag.charAt(pos);
            }
            else {
                break;
            }
        }

        if (ch != '=') {
            throw new ParameterException(tag, paramName);
        }

        // move to value
        pos++;

        // Whitespaces after '=' ?
        for (; Character.isWhitespace(ch); ) {
            if ((++pos) < tagLen) {
                ch = tag.charAt(pos);
            }
            else {
                break;
            }
        }

        // A value is either quoted with " or ', with the quotes removed and the content trimmed,
        // or unquoted up to the next whitespace. For example, 'a = "b c"' gives "b c" and 'a=b c'
        // gives "b". Nothing after '=' gives "".
        String res = tag.substring(pos).trim();

        // value enclosed by " or '?
        if (res.startsWith("\"")) {
            res = res.substring(1, res.indexOf("\"", 1)).trim();
        }
        else if (res.startsWith("'")) {
            res = res.substring(1, res.indexOf("'", 1)).trim();
        }
        else {
            StringTokenizer token = new StringTokenizer(res);

            if (token.hasMoreTokens()) {
                res = token.nextToken().trim();
            }
            else {
                res = "";
            }
        }

        return res;
    }


    /**
     * This is an extended BufferedReader which returns the text in chunks,
     * each ending with a complete comment (or the remaining text at the end).
     */
    static public class TagReader extends BufferedReader {
        /** contains the text read but not yet returned */
        private String line;


        /**
         * Constructs a new TagReader object.
         *
         * @param   in
         *          Stream to a HTML template.
         */
        public TagReader (Reader in) {
            super(in);

            line = "";
        }


        /**
         * This method reads the text up to and including the end of the
         * next comment.
         *
         * @return  Part of the template (or null, if end of the template has
         *          been reached).
         */
        public String readLine () throws IOException {
            // null marks the end of input; once reached, every further call returns null.
            if (line == null) {
                return null;
            }

            // The "-->" must come after the "<!--"; searching from start skips an earlier stray
            // "-->".
            int     start       = line.indexOf("<!--");
            int     end         = line.indexOf("-->", start);
            boolean commentFound = ((start >= 0)  &&  (end > start));

            // Each source line is appended with "\n", whatever line ending the source used, until
            // the buffer holds a complete comment.
            for (; !commentFound ;) {
                String tmp = super.readLine();

                if (tmp == null) {
                    // At end of input the rest is returned as is. This may be "" if the text ended
                    // right after a comment; the next call then returns null.
                    String res = this.line;
                    this.line  = null;

                    return res;
                }

                line       = this.line + tmp + "\n";
                start      = this.line.indexOf("<!--");
                end        = this.line.indexOf("-->", start);
                commentFound = ((start >= 0)  &&  (end > start));
            }

            // Example: the buffer "a <!-- X -->b\n" returns "a <!-- X -->" and keeps "b\n". Text
            // before the comment stays in the chunk, so every chunk but the final rest ends with
            // "-->".
            String res = this.line.substring(0, end + 3);
            this.line  = this.line.substring(end + 3);

            return res;
        }
    }


    /**
     * Thrown, when a parameter of an HTML tag is missing.
     */
    static public class ParameterException extends Exception {
        private static final long serialVersionUID = -6051838702426329340L;

        /** Source tag for the thrown exception */
        private String tag;

        /** Parameter name */
        private String paramName;

        /**
         * Constructs a new ParameterException-Object.
         *
         * @param   tag
         *          Source tag.
         *
         * @param   paramName
         *          Parameter name.
         */
        public ParameterException (String tag, String paramName) {
            this.tag       = tag;
            this.paramName = paramName;
        }


        /**
         * Getter for attribute "tag".
         *
         * @return  Source tag.
         */
        public String getTag () {
            return tag;
        }


        /**
         * Getter for attribute "paramName".
         *
         * @return  Parameter name.
         */
        public String getParamName () {
            return paramName;
        }
    }


    /**
     * This exception is thrown, if an ItemData-object refers to an
     * unexisting resource.
     */
    static public class ResourceMissingException extends Exception {
        private static final long serialVersionUID = 7404524259636066755L;

        /** Analyzed ItemData object */
        private ItemData itemData;

        /** Missing resource */
        private String resourceIdentifier;


        /**
         * Constructs a new ResourceMissingException.
         *
         * @param   itemData
         *          Analyzed ItemData object.
         *
         * @param   resourceIdentifier
         *          Resource identifier, which couldn't be resolved.
         */
        public ResourceMissingException (ItemData itemData,
                                         String resourceIdentifier)
        {
            this.itemData           = itemData;
            this.resourceIdentifier = resourceIdentifier;
        }


        /**
         * Getter for attribute itemData.
         *
         * @return  Analyzed ItemData object.
         */
        public ItemData getItemData () {
            return itemData;
        }


        /**
         * Getter for attribute resourceIdentifier.
         *
         * @return  Resource identifier, which couldn't be resolved.
         */
        public String getResourceIdentifier () {
            return resourceIdentifier;
        }
    }
}
