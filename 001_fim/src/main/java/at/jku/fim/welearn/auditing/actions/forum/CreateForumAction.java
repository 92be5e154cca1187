/*
 * Audits a user creating a discussion forum. The forum's OID and class are stored as the target,
 * with the current time and no description.
 */
package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * User has created a new forum.
 *
 */
public class CreateForumAction extends TransitiveUserAction
{

    /**
     * Leaves every field null.
     */
    protected CreateForumAction()
    {
        super();
    }


    public CreateForumAction( ObjectIdentifier userId, DiscussionForum forum )
    {
        super( userId, forum );
    }


    public String getActionName()
    {
        return "User created a forum";
    }


}
