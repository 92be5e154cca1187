package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * User has viewed a single forum message.
 *
 */
public class ForumViewMessageAction extends ForumMessageAction
{

    protected ForumViewMessageAction()
    {
        super();
    }


    /**
     *
     * @param userId User
     * @param forum DiscussionForum
     * @param topic DiscussionTopic
     * @param message DiscussionMessage
     */
    public ForumViewMessageAction( ObjectIdentifier userId, DiscussionForum forum, DiscussionTopic topic, DiscussionMessage message )
    {
        // Records the same forum, topic and message OIDs as ForumCreateMessageAction. Only the
        // action name and class tell them apart.
        super( userId, forum, topic, message );
    }


    public String getActionName()
    {
        return "User viewed a forum message";
    }

}
