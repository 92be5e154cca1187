/*
 * Signals a persistence operation that was given a null object or identifier.
 */
package at.jku.fim.welearn.persistence;

public class NullReferenceException extends PersistenceException {

    public NullReferenceException () {
        super();
    }

    public NullReferenceException (String s) {
        super(s);
    }
    
}
