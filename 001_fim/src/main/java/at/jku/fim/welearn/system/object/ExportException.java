/*
 * Checked exception type whose constructors pass a message, a cause, or both straight to
 * Exception.
 */
package at.jku.fim.welearn.system.object;

public class ExportException extends Exception {

    public ExportException() {
	super();
    }

    public ExportException(String s) {
	super(s);
    }

    public ExportException(Throwable cause) {
	super(cause);
    }

    public ExportException(String message, Throwable cause) {
	super(message, cause);
    }
}
