/*
 * Audits a user visiting a discussion forum. It records the forum's OID and class as the target
 * and the construction time as the timestamp.
 */
package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * User has visited the forum
 *
 */
public class ForumViewAction extends TransitiveUserAction
{

    protected ForumViewAction()
    {
        super();
    }


    public ForumViewAction( ObjectIdentifier userId, DiscussionForum forum )
    {
        super( userId, forum );
    }


    public String getActionName()
    {
        return "User viewed the forum";
    }

}
