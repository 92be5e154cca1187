/*
 * Checked exception from WLCommand.invoke; AbstractPage.dispatch logs it and reports the command
 * as not dispatched.
 */
package at.jku.fim.welearn.objects.pages;

public class WLCommandException extends Exception {
	public WLCommandException() {
		super();
	}

	public WLCommandException(String message) {
		super(message);
	}

	public WLCommandException(String message, Throwable cause) {
		super(message, cause);
	}

	public WLCommandException(Throwable cause) {
		super(cause);
	}

}
