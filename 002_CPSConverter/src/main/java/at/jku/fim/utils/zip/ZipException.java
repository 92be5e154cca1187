package at.jku.fim.utils.zip;

/**
 * Signals that a file is not a readable ZIP archive.
 */
public class ZipException extends java.util.zip.ZipException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the detail message
     */
    public ZipException(String message) {
        super(message);
    }
}
