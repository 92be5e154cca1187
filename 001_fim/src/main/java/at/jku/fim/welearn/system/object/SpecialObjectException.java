/*
 * Checked exception for failures when creating special objects. The constructors that take an
 * ObjectIdentifier append it to the message as " (Oid: id)", or use that text alone when no
 * message is given.
 */
package at.jku.fim.welearn.system.object;

public class SpecialObjectException extends Exception {

    public SpecialObjectException(){
    }

    public SpecialObjectException(final String message){
        super(message);
    }

    public SpecialObjectException(final Throwable t){
        super(t);
    }

    public SpecialObjectException(final String message, final Throwable t){
        super(message, t);
    }

    /**
     * Calls toString on the identifier, so a null identifier throws NullPointerException instead.
     */
    public SpecialObjectException(final ObjectIdentifier objectId){
        this("(Oid: " + objectId.toString() + ")");
    }

    public SpecialObjectException(final String message, final ObjectIdentifier objectId){
        this(message + " (Oid: " + objectId.toString() + ")");
    }

    public SpecialObjectException(final Throwable t, final ObjectIdentifier objectId){
        this("(Oid: " + objectId.toString() + ")", t);
    }

    public SpecialObjectException(final String message, final Throwable t, final ObjectIdentifier objectId){
        this(message + " (Oid: " + objectId.toString() + ")", t);
    }
}
