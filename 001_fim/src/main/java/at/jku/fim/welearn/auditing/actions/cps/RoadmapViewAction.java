package at.jku.fim.welearn.auditing.actions.cps;

import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Captures the event of the user viewing any (possibly interactive) item that is part of a CPS package,
 * from the roadmap view.
 */
public class RoadmapViewAction extends CPSItemViewAction
{

    protected RoadmapViewAction()
    {
        super();
    }


    /**
     * Stores exactly the same fields as CPSItemViewAction. Only the action name and the class tell
     * the two views apart.
     */
    public RoadmapViewAction( ObjectIdentifier userId, CpsView2 cps, String itemPath, String itemId, int organizationIndex )
    {
        super( userId, cps, itemPath, itemId, organizationIndex );
    }


    public String getActionName()
    {
        return "User accessed a CPS package item from the CPS roadmap view";
    }


}
