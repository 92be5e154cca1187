package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Abstract class for auditing discussion forum topics.
 *
 */
public abstract class ForumTopicAction extends TransitiveUserAction
{
    /**
     * OID of a WeLearn model-object of class DiscussionTopic.
     */
    private ObjectIdentifier topicOID;

    
   /**
    * Empty constructor.
    */
   protected ForumTopicAction(){}


   /**
    * Normal constructor.
    * @param userId User
    * @param forum DiscussionForum
    * @param topic DiscussionTopic
    */
   public ForumTopicAction( ObjectIdentifier userId, DiscussionForum forum, DiscussionTopic topic )
   {
       // The forum is the target object. The topic is kept only as its OID, and a null topic
       // throws NullPointerException.
       super( userId, forum );
       this.setTopicOID( topic.getOid() );
   }


   /**
    * Getter for topic.
    * @return ObjectIdentifier of the WeLearn model-object DiscussionTopic.
    */
   public ObjectIdentifier getTopicOID()
   {
      return topicOID;
   }


   /**
    * Setter for topic.
    * @param topicOID ObjectIdentifier of the WeLearn model-object DiscussionTopic.
    */
   protected void setTopicOID( ObjectIdentifier topicOID )
   {
      this.topicOID = topicOID;
   }


   public String toString()
   {
      // Calls toString() on the topic OID directly, so topicOID must be set first. This also holds
      // for every subclass's toString().
      return
         super.toString() +
         " [topic OID: " + this.getTopicOID().toString() +
         "]";
   }
}
