/*
 * Audits a user posting a forum message. The forum is stored as the target, then the superclass
 * constructors add the topic OID and the message OID, in that order.
 */
package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * User has created a new forum message.
 *
 */
public class ForumCreateMessageAction extends ForumMessageAction
{

    protected ForumCreateMessageAction()
    {
        super();
    }


    /**
     * Forum, topic and message are each dereferenced for their OID, so none may be null.
     */
    public ForumCreateMessageAction( ObjectIdentifier userId, DiscussionForum forum, DiscussionTopic topic, DiscussionMessage message )
    {
        super( userId, forum, topic, message );
    }


   public String getActionName()
   {
      return "User created a forum message";
   }


}
