package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.UserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.Date;

/**
 * Captures the end of a user's session, either by an explicit logout or by
 * the session timing out. The duration of the session is kept in seconds.
 */
public class LogoutAction extends UserAction
{

    /**
     * The session ended because it timed out.
     */
    public static final int TIMEOUT_SESSION_TERMINATION = 1;

    /**
     * The user logged out.
     */
    public static final int EXPLICIT_SESSION_TERMINATION = 2;


    /**
     * One of the termination constants.
     */
    private int terminationType;


    /**
     * Seconds from the login to the last interaction of the user.
     */
    private long sessionDuration;


    protected LogoutAction()
    {
        super();
    }


    /**
     * The session lasted from the login to the last interaction; without a
     * recorded interaction it counts as the login alone, i.e. 0 seconds. The
     * timestamp is the moment the session ended.
     */
    public LogoutAction( ObjectIdentifier userId, int terminationType, Date loginTime, Date lastInteractionTime )
    {
        super( userId );
        this.setTerminationType( terminationType );
        if ( loginTime != null && lastInteractionTime != null )
        {
            this.setSessionDuration( ( lastInteractionTime.getTime() - loginTime.getTime() ) / 1000 );
        }
    }


    public String getActionName()
    {
        return "User session ended";
    }


    public int getTerminationType()
    {
        return terminationType;
    }


    protected void setTerminationType( int terminationType )
    {
        this.terminationType = terminationType;
    }


    public long getSessionDuration()
    {
        return sessionDuration;
    }


    protected void setSessionDuration( long sessionDuration )
    {
        this.sessionDuration = sessionDuration;
    }


    public String toString()
    {
        return new StringBuffer()
            .append( super.toString() )
            .append( this.getTerminationType() == TIMEOUT_SESSION_TERMINATION ? " [timed out]" : " [logged out]" )
            .append( " [Duration: " )
            .append( this.getSessionDuration() )
            .append( " s]" )
            .toString();
    }
}
