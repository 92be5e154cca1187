package at.jku.fim.utils.zip;

/**
 * An entry of a ZIP archive. It is a <code>java.util.zip.ZipEntry</code>, so it can be written
 * with {@link ZipOutputStream}; the entries read by {@link ZipFile} are of this type as well.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

    /**
     * Creates an entry with the given name; a name ending in '/' is a directory.
     *
     * @param name the name of the entry
     */
    public ZipEntry(String name) {
        super(name);
    }

    /**
     * Creates an entry with the fields of an entry read by <code>java.util.zip</code>.
     *
     * @param entry the entry to copy
     */
    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
