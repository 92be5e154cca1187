package at.jku.fim.welearn.auditing.actions.forum;

import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Abstract class for auditing discussion forum messages.
 *
 */
public abstract class ForumMessageAction extends ForumTopicAction
{
    /**
     * OID of a WeLearn model-object of class DiscussionMessage.
     */
    private ObjectIdentifier messageOID;

    /**
     * Empty constructor.
     */
    protected ForumMessageAction(){}


    /**
     * Normal constructor.
     * @param userId User
     * @param forum DiscussionForum
     * @param topic DiscussionTopic
     * @param message DiscussionMessage
     */
    public ForumMessageAction( ObjectIdentifier userId, DiscussionForum forum, DiscussionTopic topic, DiscussionMessage message )
   {
       // Forum and topic are recorded first. The message is stored only as its OID.
       super( userId, forum, topic );
       this.setMessageOID( message.getOid() );
   }


   /**
    * Getter for message.
    * @return ObjectIdentifier of the WeLearn model-object DiscussionMessage.
    */
   public ObjectIdentifier getMessageOID()
   {
      return messageOID;
   }


   /**
    * Setter for message.
    * @param messageOID ObjectIdentifier of the WeLearn model-object DiscussionMessage.
    */
   protected void setMessageOID( ObjectIdentifier messageOID )
   {
      this.messageOID = messageOID;
   }
   

   public String toString()
   {
      // This calls toString() on the OID directly, so messageOID must be non-null here. Instances
      // made by the no-arg constructor need setMessageOID first.
      return
         super.toString() +
         " [message OID: " + this.getMessageOID().toString() +
         "]";
   }

}
