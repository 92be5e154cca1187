package at.jku.fim.utils.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a ZIP archive. Entry names flagged as UTF-8 are read as UTF-8; if the other names are
 * not valid UTF-8 (archives written with the DOS code page, such as names with umlauts), the
 * archive is read with code page 437, the ZIP format's default.
 */
public class ZipFile {

    private static final Charset FALLBACK_CHARSET = Charset.forName("Cp437");

    private java.util.zip.ZipFile zip;

    /**
     * Opens the archive.
     *
     * @param file the archive
     * @throws ZipException if the file is not a ZIP archive
     * @throws IOException if the file cannot be read
     */
    public ZipFile(File file) throws IOException {
        try {
            this.zip = new java.util.zip.ZipFile(file);
        } catch (java.util.zip.ZipException e) {
            try {
                this.zip = new java.util.zip.ZipFile(file, FALLBACK_CHARSET);
            } catch (java.util.zip.ZipException ex) {
                throw new ZipException(file + ": " + ex.getMessage());
            }
        }
    }

    /**
     * @return the entries of the archive, as {@link ZipEntry} objects
     */
    public Enumeration entries() {
        Vector entries = new Vector();
        Enumeration e = this.zip.entries();
        while (e.hasMoreElements()) {
            entries.add(new ZipEntry((java.util.zip.ZipEntry) e.nextElement()));
        }
        return entries.elements();
    }

    /**
     * @param name the name of the entry
     * @return the entry, or null if the archive has no entry of that name
     */
    public ZipEntry getEntry(String name) {
        java.util.zip.ZipEntry entry = this.zip.getEntry(name);
        return entry == null ? null : new ZipEntry(entry);
    }

    /**
     * @param entry an entry of this archive
     * @return the uncompressed contents of the entry
     * @throws IOException if the entry cannot be read
     */
    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return this.zip.getInputStream(entry);
    }

    /**
     * @return the path of the archive
     */
    public String getName() {
        return this.zip.getName();
    }

    /**
     * Closes the archive.
     *
     * @throws IOException if closing fails
     */
    public void close() throws IOException {
        this.zip.close();
    }
}
