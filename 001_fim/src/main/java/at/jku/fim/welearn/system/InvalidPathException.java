/*
 * Checked exception that adds nothing to Exception but an optional message.
 */
package at.jku.fim.welearn.system;

public class InvalidPathException extends Exception {
	public InvalidPathException() {
		super();
	}
	public InvalidPathException(String s) {
		super(s);
	}
}
