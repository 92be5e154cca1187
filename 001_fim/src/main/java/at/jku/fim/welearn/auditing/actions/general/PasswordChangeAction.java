package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.UserAction;
import at.jku.fim.welearn.objects.user.Person;

/**
 * Captures the change of a user's password. The user is the person whose
 * password was changed.
 */
public class PasswordChangeAction extends UserAction
{

    protected PasswordChangeAction()
    {
        super();
    }


    public PasswordChangeAction( Person person )
    {
        super( person.getOid() );
    }


    public String getActionName()
    {
        return "User password changed";
    }

}
