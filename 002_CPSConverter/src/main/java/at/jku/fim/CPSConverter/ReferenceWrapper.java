package at.jku.fim.CPSConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class collects a file together with all the files, which refer
 * to it.
 */
public class ReferenceWrapper {
    /** Filename of the referenced file. */
    private String filename;

    /** Collection of all files, which refer to the file */
    private Vector references;


    /**
     * Constructs a new ReferenceWrapper-Object.
     *
     * @param   filename
     *          Name of the referenced file.
     */
    public ReferenceWrapper (String filename) {
        if ((filename == null)  ||  (filename.length() < 1)) {
            throw new IllegalArgumentException("Filename must be provided");
        }

        references = new Vector();
        // Separators are converted before decoding, so an encoded "%2F" still ends up as '/'. On
        // Windows, "img/a%20b.png" becomes "img\a b.png".
        this.filename = uriToFilename(filename.replace('/', File.separatorChar));
    }


    /**
     * Adds a reference to the collection.
     *
     * @param   reference
     *          Name of the resource, which should be added.
     */
    public void addReference (String reference) {
        if ((reference == null)  ||  (reference.length() < 1)) {
            throw new IllegalArgumentException("Reference must be provided");
        }

        // Referencing names are decoded but keep their separators. Duplicates are checked after
        // decoding, so "a%20b" and "a b" count once.
        String ref = uriToFilename(reference);

        if (!references.contains(ref)) {
            references.add(ref);
        }
    }


    /**
     * Adds a collection of references to the collection.
     *
     * @param   refList
     *          Collection of references.
     */
    public void addReferences (Vector refList) {
        if ((refList == null)  ||  (refList.size() < 1)) {
            throw new IllegalArgumentException("References must be " +
                                               "provided");
        }

        Enumeration en = refList.elements();
        while (en.hasMoreElements()) {
            String fn = uriToFilename((String)en.nextElement());

            if (!references.contains(fn)) {
                references.add(fn);
            }
        }
    }


    /**
     * Getter for the collection of references.
     *
     * @return  Collection of references.
     */
    public Vector getReferencesVector () {
        // The live vector is returned; changes to it alter this wrapper.
        return references;
    }


    /**
     * Getter for the collection of references.
     *
     * @return  Filenames of all referencing files (separated by comma).
     */
    public String getReferences () {
        // References are joined with ", " in insertion order; no references give "".
        String res = "";

        Enumeration en = references.elements();
        while (en.hasMoreElements()) {
            res += (String)en.nextElement();

            if (en.hasMoreElements()) {
                res += ", ";
            }
        }

        return res;
    }


    /**
     * Getter for filename.
     *
     * @return  Filename.
     */
    public String getFilename () {
        return filename;
    }


    /**
     * Returns a hash code value for the object. This method is supported for
     * the benefit of hashtables such as those provided by
     * java.util.Hashtable.
     *
     * @return  a hash code value for this object.
     * @see     java.lang.Object#equals(java.lang.Object)
     * @see     java.util.Hashtable
     */
    public int hashCode () {
        // hashCode and equals both use only the decoded filename, so wrappers for the same file
        // collapse in hash collections.
        return filename.hashCode();
    }


    /**
     * Compares this object with another reference wrapper. Both objects
     * refer to the same reference, if both filenames are equal.
     *
     * @param   obj
     *          Other reference wrapper.
     *
     * @return  True, if both objects refer to the same reference.
     * @see     java.lang.Object#hashCode()
     */
    public boolean equals (Object obj) {
        if (!(obj instanceof ReferenceWrapper)) {
            return false;
        }

        return ((ReferenceWrapper)obj).getFilename().equals(filename);
    }


    /**
     * This method takes an UTF-8 URL and decodes its character escape
     * sequences.
     *
     * @param       name
     *              Input string
     *
     * @return      Decoded string
     */
    static private String uriToFilename (String name) {
        String res = name;

        try {
            // '+' is escaped first so that URLDecoder keeps it, and "a+b" stays "a+b". A malformed escape
            // such as "%zz" makes it throw IllegalArgumentException, which is not caught here.
            res = URLDecoder.decode(res.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // should never happen
        }

        return res;
    }
}
