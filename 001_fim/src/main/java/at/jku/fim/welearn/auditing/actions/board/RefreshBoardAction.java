/*
 * Records a user refreshing the board as an audit entry. The given system object's OID and runtime
 * class become the target, and the timestamp is the construction time.
 */
package at.jku.fim.welearn.auditing.actions.board;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Captures the user refreshing the board content.
 *
 */
public class RefreshBoardAction extends TransitiveUserAction
{

    /**
     * Leaves user, target, description and timestamp null.
     */
    protected RefreshBoardAction()
    {
        super();
    }


    public RefreshBoardAction( ObjectIdentifier userId, SystemObject targetObject )
    {
        super( userId, targetObject );
    }


    /**
     * A description over 250 characters makes the inherited setter throw a RuntimeException; null
     * is accepted.
     */
    public RefreshBoardAction( ObjectIdentifier userId, SystemObject targetObject, String descriptionText )
    {
        super( userId, targetObject, descriptionText );
    }


    public String getActionName()
    {
        return "User refreshed board";
    }
}
