package at.jku.fim.welearn.persistence;

import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * 
 * Exception that is thrown if the PersistenceManager could not find or load an object.
 */
public class ObjectNotFoundException extends PersistenceException {

    public ObjectNotFoundException () {
        super();
    }

    public ObjectNotFoundException (String s) {
        super(s);
    }

    /**
     * The message is built from oid.toString(), so oid must not be null.
     */
    public ObjectNotFoundException (ObjectIdentifier oid){
        super(oid);
    }
    
    public ObjectNotFoundException (String s, ObjectIdentifier oid) {
        super(s, oid);
    }
}
