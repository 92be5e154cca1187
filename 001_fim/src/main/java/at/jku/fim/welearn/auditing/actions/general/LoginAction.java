package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.UserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Captures a successful login of a user.
 */
public class LoginAction extends UserAction
{

    protected LoginAction()
    {
        super();
    }


    /**
     * The timestamp is the moment of the login.
     */
    public LoginAction( ObjectIdentifier userId )
    {
        super( userId );
    }


    public String getActionName()
    {
        return "User logged in";
    }

}
