package at.jku.fim.welearn.auditing.actions;

import at.jku.fim.welearn.auditing.Auditable;

import java.io.Serializable;
import java.util.Date;

/**
 * SystemAction is a base class for all automated system action descriptors. System actions are all action that are
 * triggered by the system without any user interaction but are still relevant in order to reconstruct certain activity
 * on a WeLearn system installation e.g. notifications send out or received, deletion of spam content, and so on.
 *
 */
public abstract class SystemAction implements Auditable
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
     * A short natural language description of the type of action.
     */
    private String actionDescription;


    /**
     * No description is recorded, and the timestamp is the moment of construction.
     */
    public SystemAction()
    {
        this( null, new Date() );
    }


    public SystemAction( Date date )
    {
        this( null, date );
    }


    public SystemAction( String actionDescription )
    {
        this( actionDescription, new Date() );
    }


    /**
     * All shorter constructors end here. A description over 250 characters throws before the
     * timestamp is assigned. A null date is accepted and stored as is.
     */
    public SystemAction( String actionDescription, Date date )
    {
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


    public abstract String getActionName();

    protected void setTimestamp( Date timestamp )
    {
        this.timestamp = timestamp;
    }


    protected void setActionDescription( String actionDescription )
    {
        // Null is allowed and means no description. The limit is inclusive: 250 characters pass,
        // 251 throw.
        if ( ( actionDescription != null ) && ( actionDescription.length() > 250 ) )
        {
            throw new RuntimeException( "Action description may not exceed 250 characters in length." );
        }

        this.actionDescription = actionDescription;
    }


    /**
     * A null timestamp or description is appended as the text "null".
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
            .toString();
    }
}
