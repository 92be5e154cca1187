package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * User has viewed a forum topic
 *
 */
public class ForumViewTopicAction extends ForumTopicAction
{

    protected ForumViewTopicAction()
    {
        super();
    }


    /**
     *
     * @param userId User
     * @param forum DiscussionForum
     * @param topic DiscussionTopic
     */
    public ForumViewTopicAction( ObjectIdentifier userId, DiscussionForum forum, DiscussionTopic topic )
    {
        // Records only the forum target and topic OID. The action name separates it from other
        // ForumTopicAction subclasses.
        super( userId, forum, topic );
    }


    public String getActionName()
    {
        return "User viewed a forum topic";
    }

}
