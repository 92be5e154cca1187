/*
 * Finds the local files an HTML page points to and records each one against that page. The
 * constructor builds a list of patterns, each matching a tag name followed by an attribute that
 * carries a URL, up to its "=". extractLinks reads a .htm or .html file and runs every pattern
 * over a lowercase copy of it. It hands each match offset to findReference, which cuts the
 * attribute value out of the original text. The collected values pass through deleteOnlineRefs and
 * setPath and are stored with addReferencedFile from LinkExtractorBase, whose map is reset at the
 * start of each call and returned at its end; setBaseDirectory must have been called first, since
 * both the page path and the resolved targets are built from the base directory.
 */
package at.jku.fim.CPSConverter.linkextractors;

import at.jku.fim.CPSConverter.util.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.resources.Messages;
import org.apache.commons.resources.impl.ResourceBundleResourcesFactory;

public class HtmlLinkExtractor extends LinkExtractorBase
{
    /**
     * Compiled patterns, each ending just after an attribute's "=", so Matcher.end() points at the
     * first character of the value. The patterns are lowercase and are only applied to lowercased
     * text, which makes tag and attribute matching case-insensitive.
     */
    private Vector regex = new Vector();

    private static Messages messages;
    
    /**
     * A failure to load the bundle is logged rather than thrown so the class still loads; messages
     * then stays null.
     */
    static
    {
        try
        {
            ResourceBundleResourcesFactory fact =
                new ResourceBundleResourcesFactory();
            
            messages = new Messages(
                fact.getResources("resources.HtmlLinkExtractor_messages"));
        }
        catch (Exception e)
        {
            LogFactory.getLog(HtmlLinkExtractor.class).error(
                "Could not retrieve resource bundle: " + e + "!");
        }
    }

    /**
     * The [^>]* part lets other attributes stand between the tag name and the URL attribute
     * without running past the tag's closing '>'. The order here sets the order in which a page's
     * references are collected.
     */
    public HtmlLinkExtractor()
    {
        regex.addElement(Pattern.compile("<a[^>]*href="));
        
        regex.addElement(Pattern.compile("<applet[^>]*archive="));

        regex.addElement(Pattern.compile("<area[^>]*href="));
        
        regex.addElement(Pattern.compile("<base[^>]*href="));
        
        regex.addElement(Pattern.compile("<bgsound[^>]*src="));
        
        regex.addElement(Pattern.compile("<blockquote[^>]*cite="));
        
        regex.addElement(Pattern.compile("<body[^>]*background="));
        
        regex.addElement(Pattern.compile("<del[^>]*cite="));
        
        regex.addElement(Pattern.compile("<embed[^>]*src="));

        regex.addElement(Pattern.compile("<form[^>]*action="));

        regex.addElement(Pattern.compile("<frame[^>]*src="));
        
        regex.addElement(Pattern.compile("<frame[^>]*longdesc="));

        regex.addElement(Pattern.compile("<head[^>]*profile="));
        
        regex.addElement(Pattern.compile("<iframe[^>]*src="));
        
        regex.addElement(Pattern.compile("<iframe[^>]*longdesc="));

        regex.addElement(Pattern.compile("<img[^>]*src="));
            
        regex.addElement(Pattern.compile("<img[^>]*longdesc="));

        regex.addElement(Pattern.compile("<img[^>]*usemap="));
            
        regex.addElement(Pattern.compile("<input[^>]*src="));

        regex.addElement(Pattern.compile("<input[^>]*usemap="));
            
        regex.addElement(Pattern.compile("<ins[^>]*cite="));
            
        regex.addElement(Pattern.compile("<layer[^>]*href="));
            
        regex.addElement(Pattern.compile("<layer[^>]*src="));
            
        regex.addElement(Pattern.compile("<layer[^>]*background="));
            
        regex.addElement(Pattern.compile("<link[^>]*href="));

        regex.addElement(Pattern.compile("<object[^>]*classid="));

        regex.addElement(Pattern.compile("<object[^>]*codebase="));

        regex.addElement(Pattern.compile("<object[^>]*data="));

        regex.addElement(Pattern.compile("<object[^>]*usemap="));
            
        regex.addElement(Pattern.compile("<q[^>]*cite="));
            
        regex.addElement(Pattern.compile("<script[^>]*src="));

        regex.addElement(Pattern.compile("<script[^>]*for="));
            
        regex.addElement(Pattern.compile("<table[^>]*background="));
            
        regex.addElement(Pattern.compile("<td[^>]*background="));
            
        regex.addElement(Pattern.compile("<th[^>]*background="));
    }
    
    public String getName()
    {
        return messages.getMessage("HtmlLinkExtractor.name");
    }
    
    /**
     * Returns a map from each referenced local file's resolved path to its ReferenceWrapper, with
     * the page as a referrer. A name without a .htm or .html ending (in any case) gets a fresh
     * empty map and leaves the previous result untouched. A page that does not exist gives the
     * empty map left by clearReferencedFiles.
     */
    public HashMap extractLinks(Log log, String filename)
    {
        if ((!filename.toLowerCase().endsWith(".htm"))
            && (!filename.toLowerCase().endsWith(".html")))
        {
            return new HashMap();
        }
        
        clearReferencedFiles();
    
        String curFile = filename;
        
        // Names may arrive relative to the base directory or already prefixed with it; either way
        // curFile ends up as a full path.
        if (!curFile.startsWith(getBaseDirectory()))
        {
            curFile = getBaseDirectory() + curFile;
        }

        // Both separator styles are mapped to the platform one, so the File lookup and the later
        // lastIndexOf checks see a single style.
        curFile = curFile.replace('/', File.separatorChar);
        curFile = curFile.replace('\\', File.separatorChar);
        
        File test = new File(curFile);
        
        if (test.exists())
        {
            String line = "";
            StringBuffer input = new StringBuffer();
            
            Vector ref = new Vector();
            
            BufferedReader f = null;
            
            try
            {
                f = new BufferedReader(new FileReader(curFile));
                   
                // Each line gets a trailing newline, which keeps words on separate lines apart and
                // guarantees that at least one character follows any "=", so findReference can
                // always read the character after it.
                while ((line = f.readLine()) != null)
                {
                    input.append(line);
                    input.append("\n");
                }
            
                f.close();
            }
            catch (IOException e)
            {
                // A read error is only logged, and only when a log is given; scanning continues
                // over whatever was read before it.
                if (log != null)
                {                
                    log.error(Resources.getMessage("common.error.fileRead",
                        curFile) + ": " + e.toString());
                }
            }
            finally
            {
                if (f != null)
                {
                    try
                    {
                        f.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        
            String refPath;
        
            // refPath becomes the page's directory with its trailing separator; a name with no
            // separator gives an empty string.
            if (curFile.lastIndexOf("\\") > curFile.lastIndexOf("/"))
            {
                refPath = curFile.substring(0, curFile.lastIndexOf("\\") + 1);
            }
            else
            {
                refPath = curFile.substring(0, curFile.lastIndexOf("/") + 1);
            }
        
            // Stripping the base directory makes refPath relative, e.g. base "/site/" and page
            // "/site/docs/a.html" give "docs/". setPath puts the base directory back in front
            // later.
            if (refPath.startsWith(getBaseDirectory()))
            {
                refPath = refPath.substring(getBaseDirectory().length());
            }
            
            String inputStr = input.toString();
        
            String lowercaseInput = inputStr.toLowerCase();
            
            Iterator iter = regex.iterator();
            
            while (iter.hasNext())
            {
                Pattern pattern = (Pattern) iter.next();
                
                // The lowercase copy is only for matching; the match offsets are read in inputStr
                // so the extracted value keeps its original case.
                Matcher matcher = pattern.matcher(lowercaseInput);
    
                while (matcher.find())    
                {
                    String curRef = findReference(
                        inputStr,
                        matcher.end(),
                        refPath);
                
                    if (curRef != null)
                    {
                        ref.addElement(curRef);
                    }
                }
            }
            
            // Online entries are dropped before setPath joins each one to the base directory and
            // canonicalizes it. Every survivor is then recorded with curFile as its referrer, and
            // a target seen several times keeps one wrapper.
            ref = setPath(deleteOnlineRefs(ref), getBaseDirectory());
        
            Enumeration en = ref.elements();
            
            while (en.hasMoreElements())
            {
                String file = (String) en.nextElement();
                
                addReferencedFile(file, curFile);
            }
        }
        
        return getReferencedFiles();
    }

    /**
     * endPos is the index just after "=". A quoted value starts past the quote and ends at the
     * matching quote. An unquoted value ends at the next space, or at the next ">" if there is no
     * space. For example, `href=docs/b.html?x=1>` gives "docs/b.html?x=1", then "docs/b.html", and
     * the result is path + "docs/b.html"; "/docs/b.html" gives "docs/b.html".
     */
    private String findReference(String strInput, int endPos, String path)
    {
        String endChar = strInput.substring(endPos, endPos + 1);
        
        int startPos = 1;
        int linkEndPos = -1;

        // unquoted attribute values end at the next space
        if (!endChar.equals("\"") && !endChar.equals("'"))
        {
            endChar = " ";
            
            startPos = 0;
        }

        linkEndPos = strInput.indexOf(endChar, endPos + 1);

        // A quoted value with no closing quote falls back to the next '>' as well.
        if (linkEndPos < 0)
        {
            linkEndPos = strInput.indexOf(">", endPos + 1);
        }

        String reference = strInput.substring(endPos + startPos, linkEndPos);

        int pos = 0;

        if ((pos = reference.indexOf('>')) > 0)
        {
            reference = reference.substring(0, pos);
        }

        reference = reference.trim();
        
        if (!isOnlineFile(reference)
            && !isAnchor(reference))
        {
            // Fragments are removed only after a .htm or .html name, e.g. "docs/p.htm#sec" becomes
            // "docs/p.htm". The .htm check cannot fire on ".html#", because an "l" follows ".htm"
            // there.
            if (reference.indexOf(".htm#") > 0)
            {
                reference = reference.substring(0, reference.indexOf(".htm#")
                    + ".htm".length());
            }
            
            if (reference.indexOf(".html#") > 0)
            {
                reference = reference.substring(0, reference.indexOf(".html#")
                    + ".html".length());
            }
            
            // Cutting at the first '?' also drops any fragment that follows the query.
            if (reference.indexOf("?") > 0)
            {
                reference = reference.substring(0, reference.indexOf("?"));
            }   
            
            // An empty value such as href="" yields no reference instead of the page's own
            // directory.
            if (reference.length() < 1)
            {
                return null;
            }
            
            // A root-relative value such as "/img/a.gif" starts at the base directory.
            return reference.startsWith("/") ? reference.substring(1) : path + reference;
        }
        
        return null;
    }

    /**
     * A value counts as online when it parses as an absolute URI whose scheme is not file in any
     * case (e.g. an http: or mailto: value), or when it cannot be parsed at all, so unparseable
     * values are discarded like remote ones. Spaces are encoded and backslashes turned into
     * slashes first, so relative paths with spaces or backslashes still parse.
     */
    private boolean isOnlineFile(String reference)
    {
        try
        {
            URI uri = new URI(reference.replaceAll(" ", "%20")
                .replaceAll("\\\\", "/"));
        
            if (uri.isAbsolute())
            {
                if (!uri.getScheme().toLowerCase().equals("file"))
                {
                    return true;
                }
            }
        }
        catch (URISyntaxException e)
        {
            return true;
        }
    
        return false;
    }
    
    private boolean isAnchor(String file)
    {
        return file.startsWith("#");      
    }

    /**
     * Tests only the last path segment of each entry, after its last '/' or '\', with
     * isOnlineFile, and keeps the full entry when that name is local. An entry with no separator
     * is tested whole, and the entries keep their order.
     */
    private Vector deleteOnlineRefs(Vector ref)
    {
        Vector offline = new Vector();
        
        for (int i = 0; i < ref.size(); i++)
        {
            String temp = (String) ref.elementAt(i);
            
            if (temp.lastIndexOf("\\") > temp.lastIndexOf("/"))
            {
                if (temp.lastIndexOf("\\") >= 0)
                {
                    temp = temp.substring(temp.lastIndexOf("\\") + 1);
                }
            }
            else
            {
                if (temp.lastIndexOf("/") >= 0)
                {
                    temp = temp.substring(temp.lastIndexOf("/") + 1);
                }
            }
            
            if (!isOnlineFile(temp))
            {
                offline.addElement(ref.elementAt(i));
            }
        }
        
        return offline;
    }
    
    /**
     * Each reference's separators are normalized. Any value that is not an absolute URI, including
     * one that fails to parse, is prefixed with path, and File.getCanonicalPath then resolves "."
     * and ".." segments.
     */
    private Vector setPath(Vector ref, String path)
    {
        Vector r = new Vector();
    
        for (int i = 0; i < ref.size(); i++)
        {
            String reference = (String) ref.elementAt(i);
            
            reference = reference.replace('/', File.separatorChar);
            reference = reference.replace('\\', File.separatorChar);
            
            boolean absolute = false;
            
            try
            {
                URI test = new URI(reference.replace(File.separatorChar, '/'));
            
                absolute = test.isAbsolute();
            }
            catch (URISyntaxException e)
            {
            }

            if (!absolute)
            {
                reference = path + reference;
            }
            
            try
            {
                reference = new File(reference).getCanonicalPath();
            }
            catch (IOException e)
            {
                // resolve ".." segments by hand if no canonical path is available
                int pos = reference.indexOf(
                    File.separator + ".." + File.separator);
            
                while (pos >= 0)
                {
                    int end = reference.substring(0, pos).lastIndexOf(
                        File.separator);
            
                    if (end >= 0)
                    {
                        // Drops the segment before the "..": with separator "/",
                        // "/site/docs/../img/a.gif" (pos 10, end 5) becomes "/site/" +
                        // "img/a.gif".
                        reference = reference.substring(0, end + 1)
                            + reference.substring(pos + 4);
                    }
                    else
                    {
                        // With no separator before the "..", everything up to and including it
                        // goes. At pos 0 one leading separator is kept, so "/../x" becomes "/x"
                        // and "a/../x" becomes "x".
                        reference = reference.substring(pos == 0 ? pos + 3 : pos + 4);
                    }
                
                    pos = reference.indexOf(
                        File.separator + ".." + File.separator);
                }
            }
            
            r.addElement(reference);
        }
    
        return r;
    }
}
