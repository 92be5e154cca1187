package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Captures the user opening a container (a folder or menu); the description
 * tells where it was opened from.
 */
public class OpenContainerAction extends TransitiveUserAction
{

    protected OpenContainerAction()
    {
        super();
    }


    public OpenContainerAction( ObjectIdentifier userId, SystemObject container, String actionDescription )
    {
        super( userId, container, actionDescription );
    }


    public String getActionName()
    {
        return "User opened a container";
    }

}
