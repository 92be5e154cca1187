/*
 * Checked exception ObjectIdentifier throws with the rejected string when validation fails.
 */
package at.jku.fim.welearn.system.object;

public class InvalidOidException extends Exception {

    public InvalidOidException() {
    }

    public InvalidOidException(String s) {
        super(s);
    }

}
