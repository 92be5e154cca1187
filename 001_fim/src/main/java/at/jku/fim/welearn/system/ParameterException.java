/*
 * Checked exception that adds nothing to Exception but an optional message.
 */
package at.jku.fim.welearn.system;

public class ParameterException extends Exception {
	public ParameterException() {
		super();
	}
	public ParameterException(String s) {
		super(s);
	}
}
