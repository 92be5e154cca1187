package at.jku.fim.welearn.auditing.actions;

import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.Date;

/**
 * TransitiveUserAction is a base class for user action descriptors that are associated with a target object, e.g.
 * sending a message to a discussion forum, visiting an event or downloading a file, and so on.
 *
 */
public abstract class TransitiveUserAction extends UserAction
{

    /**
     * The id of the target object the user action is associated with.
     */
    private ObjectIdentifier targetObjectId;


    /**
     * The original class of the target object the user action is associated with.
     */
    private Class targetObjectClass;


    /**
     * Leaves every field null. They can be filled only through the protected setters.
     */
    protected TransitiveUserAction()
    {
    }


    public TransitiveUserAction( ObjectIdentifier userId, ObjectIdentifier objectId, Class objectClass )
    {
        this( userId, objectId, objectClass, null, new Date() );
    }


    /**
     * The recorded class is the target's runtime class from getClass(), not the declared parameter
     * type. A null object throws NullPointerException.
     */
    public TransitiveUserAction( ObjectIdentifier userId, SystemObject object )
    {
        this( userId, object.getOid(), object.getClass(), null, new Date() );
    }


    public TransitiveUserAction( ObjectIdentifier userId, ObjectIdentifier objectId, Class objectClass, Date date )
    {
        this( userId, objectId, objectClass, null, date );
    }


    public TransitiveUserAction( ObjectIdentifier userId, SystemObject object, Date date )
    {
        this( userId, object.getOid(), object.getClass(), null, date );
    }


    public TransitiveUserAction( ObjectIdentifier userId, ObjectIdentifier objectId, Class objectClass, String actionDescription )
    {
        this( userId, objectId, objectClass, actionDescription, new Date() );
    }


    public TransitiveUserAction( ObjectIdentifier userId, SystemObject object, String actionDescription )
    {
        this( userId, object.getOid(), object.getClass(), actionDescription, new Date() );
    }


    /**
     * All other constructors end here. The superclass sets the user, description and timestamp
     * first, so an overlong description throws before the target fields are assigned.
     */
    public TransitiveUserAction( ObjectIdentifier userId, ObjectIdentifier objectId, Class objectClass, String actionDescription, Date date )
    {
        super( userId, actionDescription, date );

        // Only the identifier and class are kept, not a reference to the target object.
        this.targetObjectClass = objectClass;
        this.targetObjectId = objectId;
    }


    public TransitiveUserAction( ObjectIdentifier userId, SystemObject object, String actionDescription, Date date )
    {
        this( userId, object.getOid(), object.getClass(), actionDescription, date );
    }


    public ObjectIdentifier getTargetObjectId()
    {
        return this.targetObjectId;
    }


    public Class getTargetObjectClass()
    {
        return this.targetObjectClass;
    }


    protected void setTargetObjectClass( Class objectClass )
    {
        this.targetObjectClass = objectClass;
    }


    protected void setTargetObjectId( ObjectIdentifier objectId )
    {
        this.targetObjectId = objectId;
    }


    /**
     * Extends the UserAction text with the target. A missing class or OID appears as "null".
     */
    public String toString()
    {
        return new StringBuffer()
            .append( super.toString() )
            .append( " [Object class: " )
            .append( this.getTargetObjectClass() )
            .append( "] [Object OID: " )
            .append( this.getTargetObjectId() )
            .append( "]" )
            .toString();
    }
}
