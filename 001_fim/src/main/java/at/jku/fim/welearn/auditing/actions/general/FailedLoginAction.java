package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.UserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Captures a failed login attempt. The user id is known only if the given
 * user name exists. The error message becomes the action description; the
 * attempted password is not kept.
 */
public class FailedLoginAction extends UserAction
{

    /**
     * The user name that was entered.
     */
    private String username;


    /**
     * The host the attempt came from.
     */
    private String host;


    protected FailedLoginAction()
    {
        super();
    }


    public FailedLoginAction( ObjectIdentifier userId, String username, String password, String host, String errorMessage )
    {
        super( userId, errorMessage );
        this.setUsername( username );
        this.setHost( host );
    }


    public String getActionName()
    {
        return "User login failed";
    }


    public String getUsername()
    {
        return username;
    }


    protected void setUsername( String username )
    {
        this.username = username;
    }


    public String getHost()
    {
        return host;
    }


    protected void setHost( String host )
    {
        this.host = host;
    }


    public String toString()
    {
        return new StringBuffer()
            .append( super.toString() )
            .append( " [User name: " )
            .append( this.getUsername() )
            .append( "] [Host: " )
            .append( this.getHost() )
            .append( "]" )
            .toString();
    }
}
