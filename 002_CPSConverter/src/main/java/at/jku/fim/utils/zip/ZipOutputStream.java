package at.jku.fim.utils.zip;

import java.io.OutputStream;

/**
 * Writes a ZIP archive. Entry names are stored in UTF-8 and flagged as such, so names with
 * umlauts are read back unchanged.
 */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {

    /**
     * @param out the stream the archive is written to
     */
    public ZipOutputStream(OutputStream out) {
        super(out);
    }
}
