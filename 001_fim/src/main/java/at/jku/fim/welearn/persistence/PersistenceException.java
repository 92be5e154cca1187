/*
 * Base checked exception of the persistence layer. The constructors that take an ObjectIdentifier
 * fold it into the message text.
 */
package at.jku.fim.welearn.persistence;

import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Signals a generic error that occurred while trying to perform a 
 * subroutine such as beginning a locking procedure.
 */
public class PersistenceException extends Exception {

    public PersistenceException() {
        super();
    }

    public PersistenceException(String arg0) {
        super(arg0);
    }
    
    public PersistenceException(Throwable arg0) {
        super(arg0);
    }

    public PersistenceException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }
    
    /**
     * Appends " (Oid: <oid>)" to the message. For example, message "x" with an oid printing as A
     * gives "x (Oid: A)". A null oid throws NullPointerException from oid.toString().
     */
    public PersistenceException(ObjectIdentifier oid) {
        this("(Oid: "+oid.toString()+")");
    }

    public PersistenceException(String arg0, ObjectIdentifier oid) {
        this(arg0+" (Oid: "+oid.toString() + ")");
    }
    
    public PersistenceException(Throwable arg0, ObjectIdentifier oid) {
        this("(Oid: "+oid.toString()+")", arg0);
    }

    public PersistenceException(String arg0, Throwable arg1, ObjectIdentifier oid) {
        this(arg0+" (Oid: "+oid.toString() + ")", arg1);
    }

}
