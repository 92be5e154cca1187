package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Interface DiscussionMessageContainer implements objects which act as
 * containers for DiscussionMessage-objects.
 */
public interface DiscussionMessageContainer {

    /**
     * Adds a new Message to this message.
     * Any object to be added has to implement the DiscussionMessage-Interface.
     * @param message New message
     * @throws AccessViolationException Is thrown if anybody may not add message 
     */
    public void addMessage(DiscussionMessage message)
    throws PersistenceException, AccessViolationException;
    
    /**
     * Removes a message from the message tree rooted in this messageContainer
     * @param message Message to be removed
     * @throws AccessViolationException Is thrown if anybody may not remove the message
     */
    public void removeMessage(DiscussionMessage message)
    throws PersistenceException, AccessViolationException;
    
    /**
     * Checks whether this messageContainer contains the argument message. If the boolean argument
     * 'recursive' is true, then the children also get checked recursively.
     * @param message The message being sought
     * @param recursive Whether the child's children too shall be checked
     * @return boolean 
     */
    public boolean containsMessage(DiscussionMessage message, boolean recursive)
    throws PersistenceException, AccessViolationException;
    
    /** 
     * Gets all messages in the tree rooted in this messagecontainer
     * @return SystemObjectList A SystemObjectList of all children messages
     * @throws PersistenceException is thrown if there is a problem in the storage layer
     */
    public SystemObjectList getMessages()
    throws PersistenceException, AccessViolationException;
    
    /**
     * True if this messageContainer has no messages at all attached to it
     * @return <code>true</code> if no child is available.
     */
    public boolean isEmpty() 
    throws PersistenceException, AccessViolationException;
 
    /**
     * Gets the owner of this messageContainer
     * @return SystemObject representing the owner
     */
    public SystemObject getOwner()
    throws PersistenceException, AccessViolationException;
    
    /**
     * Gets the number of messages in this discussion
     * @param bFlat Should we count children only or also the children of the children
     * @throws PersistenceException is thrown if persistence error occurs
     * @return int Child message count
     */
    public int getMessageCount(boolean bFlat) 
    throws PersistenceException, AccessViolationException;
    
    /**
     * Looks for the message's parent topic
     * @return Parent topic
     * @throws AccessViolationException 
     * @throws PersistenceException
     */
    public DiscussionTopic getTopic() 
    throws PersistenceException, AccessViolationException;
    
}
