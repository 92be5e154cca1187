/*
 * Checked exception for refused access to a system object; one constructor puts an object
 * identifier into the message.
 */
package at.jku.fim.welearn.system.object;

public class AccessViolationException extends Exception {
    public AccessViolationException() {
    }

    public AccessViolationException(String s) {
	super(s);
    }

    public AccessViolationException(ObjectIdentifier oid) {
	this("(Oid: " + oid.toString() + ")");
    }
}
