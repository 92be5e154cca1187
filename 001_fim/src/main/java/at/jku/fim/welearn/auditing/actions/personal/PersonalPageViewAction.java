package at.jku.fim.welearn.auditing.actions.personal;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Captures the user opening an object (a CPS view, forum, topic, message or
 * calendar) from the personal page.
 */
public class PersonalPageViewAction extends TransitiveUserAction
{

    protected PersonalPageViewAction()
    {
        super();
    }


    public PersonalPageViewAction( ObjectIdentifier userId, SystemObject object )
    {
        super( userId, object );
    }


    public String getActionName()
    {
        return "User opened an object from the personal page";
    }

}
