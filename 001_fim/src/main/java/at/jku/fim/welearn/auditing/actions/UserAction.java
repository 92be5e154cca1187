package at.jku.fim.welearn.auditing.actions;

import at.jku.fim.welearn.auditing.Auditable;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.io.Serializable;
import java.util.Date;

/**
 * UserAction is a base class for all user action descriptors. User actions are all action that are triggered by the
 * user directly e.g. by signing on to the system, by sending a message to a discussion forum, by visiting an event or
 * by downloading a file, and so on.
 *
 */
public abstract class UserAction implements Auditable
{

    /**
     * The audit object's ID.
     */
    private Serializable id;

    /**
     * The time the action was performed.
     */
    private Date timestamp;


    /**
     * The id of the user the action was triggered by.
     */
    private ObjectIdentifier userId;


    /**
     * A short natural language description of the action.
     */
    private String actionDescription;


    /**
     * Leaves id, timestamp, user and description null.
     */
    protected UserAction()
    {
    }


    public UserAction( ObjectIdentifier userId )
    {
        this( userId, null, new Date() );
    }


    public UserAction( ObjectIdentifier userId, Date date )
    {
        this( userId, null, date );
    }


    public UserAction( ObjectIdentifier userId, String actionDescription )
    {
        this( userId, actionDescription, new Date() );
    }


    /**
     * All shorter constructors end here. The user is set before the description is checked, and a
     * description over 250 characters throws before the timestamp is set. A null user or date is
     * stored as is.
     */
    public UserAction( ObjectIdentifier userId, String actionDescription, Date date )
    {
        this.setUserId( userId );
        this.setActionDescription( actionDescription );
        this.setTimestamp( date );
    }


    public Serializable getId()
    {
        return id;
    }


    protected void setId( Serializable id )
    {
        this.id = id;
    }


    public Date getTimestamp()
    {
        return this.timestamp;
    }


    public String getActionDescription()
    {
        return this.actionDescription;
    }


    /**
     * Concrete actions return a fixed label here. It is not held in a field.
     */
    public abstract String getActionName();

    // The value is ignored; the action name is defined by getActionName().
    public void setActionName(String actionName){
		
	}


    public ObjectIdentifier getUserId()
    {
        return userId;
    }


    protected void setTimestamp( Date timestamp )
    {
        this.timestamp = timestamp;
    }


    protected void setActionDescription( String actionDescription )
    {
        // Null means no description. 250 characters pass, and 251 throw a RuntimeException.
        if ( ( actionDescription != null ) && ( actionDescription.length() > 250 ) )
        {
            throw new RuntimeException( "Action description may not exceed 250 characters in length." );
        }

        this.actionDescription = actionDescription;
    }


    protected void setUserId( ObjectIdentifier userId )
    {
        this.userId = userId;
    }


    /**
     * Null fields are appended as the text "null". The space after the closing parenthesis
     * separates the user part.
     */
    public String toString()
    {
        return new StringBuffer()
            .append( this.getTimestamp() )
            .append( ": " )
            .append( this.getActionName() )
            .append( " (" )
            .append( this.getActionDescription() )
            .append( ") " )
            .append( "[User OID: " )
            .append( this.getUserId() )
            .append( "]" )
            .toString();
    }
}
