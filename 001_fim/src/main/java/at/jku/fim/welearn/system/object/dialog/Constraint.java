/*
 * Validates a text value and supplies the message shown on failure.
 */
package at.jku.fim.welearn.system.object.dialog;

public interface Constraint
{
	public boolean check(String txt);
	public String getErrorMessage();
}
