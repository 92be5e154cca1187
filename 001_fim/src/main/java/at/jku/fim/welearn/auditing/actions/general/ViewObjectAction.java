package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Captures the user opening an object; the description tells where it was
 * opened from.
 */
public class ViewObjectAction extends TransitiveUserAction
{

    protected ViewObjectAction()
    {
        super();
    }


    public ViewObjectAction( ObjectIdentifier userId, SystemObject object, String actionDescription )
    {
        super( userId, object, actionDescription );
    }


    public String getActionName()
    {
        return "User viewed an object";
    }

}
