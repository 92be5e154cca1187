package at.jku.fim.welearn.auditing.actions.cps;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Captures the event of the user opening the roadmap view of a CPS package.
 */
public class ShowRoadmapAction extends TransitiveUserAction
{

    protected ShowRoadmapAction()
    {
        super();
    }


    /**
     * Only the CPS view is recorded as target. Unlike the item views, no item id, path or
     * organization index is kept.
     */
    public ShowRoadmapAction( ObjectIdentifier userId, CpsView2 cps )
    {
        super( userId, cps );
    }


    public String getActionName()
    {
        return "User opened the roadmap view of the CPS package";
    }

}
