package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.personal.PersonalPageViewAction;
import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.DefaultPageManager;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This is a wrapper for a DiscussionMessage object with an attachement
 * The class implements hierarchy children handling.
 * attachement stores a posibble attached file.
 */
public class DiscussionMessage
extends SystemObject 
implements DiscussionMessageContainer {
    
    private static final Logger logger = Logger.getLogger(DiscussionMessage.class);
    
    /**
     * Serialized forms of this class only deserialize while this value stays the same.
     */
    static final long serialVersionUID = 5989490142161668268L;
    
    private PersistenceManager PM() {
        return PersistenceManager.instance();
    }
    
    /** subject of the message */
    private String subject = "No subject";
    /** body of the message */
    private String body = "No body";
    /** attachement */
    private File attachment = null;
    /** attachementName */
    private String attachmentName = null;
    /** attachementType */
    private String attachmentType = null;
    
    /**
     * Not serialized with the message. The page stack is rebuilt lazily in doCommand.
     */
    private transient DefaultPageManager pageManager = null;
    
    /**
     * Get message subject
     * @return String Message's subject
     */
    public String getSubject() {
        return subject;
    }
    
    /**
     * Set message subject
     * @param subject Message's subject
     */
    public void setSubject(String subject)
    throws PersistenceException, AccessViolationException {
        // All setters follow this pattern: open a transaction, lock this object, assign, then end
        // the transaction with false if the lock or the assignment threw.
        PM().beginTransaction();
        boolean bSuccess = false;
        
        try {
            PM().lock(this);
            this.subject = subject;
            bSuccess = true;
            
        } finally {
            PM().endTransaction(bSuccess);
        }
    }
    
    /**
     * Get message body
     * @return String Message's body
     */
    public String getBody() {
        return body;
    }
    
    /**
     * Set message body
     * @param body Message's body
     */
    public void setBody(String body)
    throws PersistenceException, AccessViolationException {
        PM().beginTransaction();
        boolean bSuccess = false;
        
        try {
            PM().lock(this);
            this.body = body;
            bSuccess = true;
            
        } finally {
            PM().endTransaction(bSuccess);
        }
    }
    
    /**
     * Get an attached file (may be null)
     * @return Attached file
     */
    public File getAttachment() {
        return attachment;
    }

    public String getAttachmentName() {
        return attachmentName;
    }
    
    public String getAttachmentType() {
        return attachmentType;
    }
    
    /**
     * Sets an attached file together with its name and type.
     */
    public void setAttachment(File attachment, String attachmentName, String attachmentType)
    throws PersistenceException, AccessViolationException {
        File oldAttachment = this.attachment;
        // A null attachment clears the attachment. A non-null file must exist; otherwise nothing
        // changes and PersistenceException is thrown.
        if (attachment == null || attachment.exists()) {
            PM().beginTransaction();
            boolean bSuccess = false;
            
            try {
                PM().lock(this);
                this.attachment = attachment;
                this.attachmentName = attachmentName;
                this.attachmentType = attachmentType;
                bSuccess = true;
                
            } finally {
                PM().endTransaction(bSuccess);
            }
        
        } else {
            logger.error("Invalid argument passed as attachment: " + attachment);
            throw new PersistenceException("Invalid argument passed as attachment: " + attachment);
        }
        
        if (oldAttachment != null
        &&  ! oldAttachment.equals(attachment)) {
            // delete old attachment file in file system
            oldAttachment.delete();
        }
    }
    
    /**
     * Adds a new Message to thsi messages.
     * Any object to be added HAS to implement the DiscussionMessage-Interface.
     * @param message New message
     * @throws AccessViolationException Is thrown if anybody may not add message
     */
    public void addMessage(DiscussionMessage message) 
    throws PersistenceException, AccessViolationException {
        // The child is added first; only then are the cached sizes reset.
        addChild(message);
        
        // set number of children gone to "unknown" to refresh values
        getTopic().mutableInstance().setSize(0);
        // The forum, the topic's parent, keeps a size too and is reset the same way.
        getTopic().getParent().mutableInstance().setSize(0);
    }
    
    /**
     * Removes a message from the children
     * @param message Message to be removed
     * @throws AccessViolationException Is thrown if anybody may not remove the message
     */
    public void removeMessage(DiscussionMessage message) 
    throws PersistenceException, AccessViolationException {
        // Only direct children are searched. A reply nested deeper is not removed.
        if (getChildren() != null) {
            getChildren().remove(message);
        }
        
        // set number of children gone to "unknown" to refresh values
        getTopic().mutableInstance().setSize(0);
        getTopic().getParent().mutableInstance().setSize(0);
    }
    
    /** 
     * Gives all messages
     * @return  The children of the container as a SystemObjectList of DiscussionMessage objects
     */
    public SystemObjectList getMessages()
    throws PersistenceException {
        return (SystemObjectList)getChildren();
    }

	/**
     * Looks for a message in the tree and adds the path from
     * the topic to the message to the SystemObjectList param list.
     * @param list List which is to be filled with path from topic to message
     * @param message Message to look for
     */
    public void findMessagePath(SystemObjectList list, DiscussionMessage message) 
    throws PersistenceException, AccessViolationException  {
        // This is a depth-first search, and the list must be empty on entry, because a non-empty
        // list counts as "found" and stops the search. On success it holds the path from this
        // message down to the target, e.g. [A, B, C] when C replies to B, which replies to A.
        if (message.equals(this)) {
            list.add(this);
            
        } else {
            // getMessageCount(false) counts direct children only.
            final int nChildren = getMessageCount(false);
            
            if (nChildren > 0) {
                SystemObjectIterator iterator = getMessages().iterator();
                
                while (iterator.hasNext()) {
                    DiscussionMessage dmc = ((DiscussionMessage)iterator.next());
                    dmc.findMessagePath(list, message);
                    
                    if (!list.isEmpty()) {
                        break;
                    }
                }
                
                if (!list.isEmpty()) {
                    // Prepending on the way back up puts the outermost message first.
                    list.add(0, this);
                }
                return;
            }
        }
    }
    
    /**
     * @see DiscussionMessageContainer#containsMessage(DiscussionMessage,boolean)
     */
    public boolean containsMessage(DiscussionMessage message, boolean recursive)
    throws PersistenceException {
        if (getChildren() != null) {
            // Direct children are checked before descending into any subtree.
            if (getChildren().contains(message)) {
                return true;
                
            } else if (recursive) {
                SystemObjectIterator iterator = getChildren().iterator();
                
                while (iterator.hasNext()) {
                    DiscussionMessage child = (DiscussionMessage)iterator.next();
                    
                    if (child.containsMessage(message, recursive)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * The tree is empty if the treeList is null
     * @return <code>true</code> if no child is available
     */
    public boolean isEmpty()
    throws PersistenceException {
        // A null child collection counts as empty.
        return (getChildren() == null) ? true : getChildren().isEmpty();
    }
    
    /**
     * Gets the number of child messages
     * @param bFlat Should we count children only or also the children of the children
     * @throws PersistenceException is thrown if persistence error occurs
     * @return int Child message count
     * @see DiscussionMessageContainer#getMessageCount(boolean)
     */
    public int getMessageCount(boolean bFlat) 
    throws PersistenceException {
        return getReplyCount(bFlat);
    }
    
    /**
     * Looks for the message's parent topic
     * @return Parent topic
     * @throws AccessViolationException 
     * @throws PersistenceException 
     */
    public DiscussionTopic getTopic()
    throws PersistenceException, AccessViolationException {
        DiscussionTopic topic = null;
        // Walks up the parent chain until a topic is found. Returns null if the chain ends, or
        // reaches a parent that is neither a topic nor a message container.
        SystemObject parent = this.getParent();
        
        if (parent != null) {
            if (parent instanceof DiscussionTopic) {
                topic = (DiscussionTopic)parent;
                
            } else if (parent instanceof DiscussionMessage) {
                topic = ((DiscussionMessage)parent).getTopic();
            
            } else if (parent instanceof DiscussionMessageContainer) {
                topic = ((DiscussionMessageContainer)parent).getTopic();
            }
        }
        
        return topic;
    }
    
    
    
    /**
     * Gets the number of messages in this discussion
     * @param bFlat Should we add children only or also the children of the children
     * @throws PersistenceException is thrown if persistence error occurs
     * @return int Child message count
     */
    public int getReplyCount(boolean bFlat)
    throws PersistenceException {
        // bFlat true counts the whole subtree; false counts only direct children. With two
        // replies, one of which has three replies of its own, false gives 2 and true gives 5.
        int messageCount = 0;
        
        if (getChildren() != null) {
            messageCount += getChildren().size();
            
            if (bFlat) {
                SystemObjectIterator iterator = getChildren().iterator();
                
                while (iterator.hasNext()) {
                    messageCount += ((DiscussionMessage)iterator.next()).getReplyCount(bFlat);
                }
            }
        }
        
        return messageCount;
    }
	
	/**
	 * Creates a memento to the current state of this message.
	 * 
	 * @see at.jku.fim.welearn.system.object.SystemObject#getMemento()
	 */
	public Memento getMemento() {
		Memento superMemento = super.getMemento();
		// Captures this message's fields together with the superclass state.
		return new MyMemento( this, superMemento );
	}
	
	/**
	 * Recreates the state of this message from a memento.
	 * 
	 * @see at.jku.fim.welearn.system.object.SystemObject#setMemento(at.jku.fim.welearn.system.object.Memento)
	 */
	public void setMemento(Memento memento) {
		// The memento must come from this class's getMemento, or the cast fails. Own fields are
		// restored before the superclass state.
		MyMemento myMemento = (MyMemento)memento;
		myMemento.restore(this);
		super.setMemento( myMemento.soMemento );
	}
	
	/**
	 * This class encapsulates the state of a discusseion message (and its father).
	 *
	 */
	private static class MyMemento implements Memento {
		
		private String subject;
		private String body;
		private File attachment;
		private String attachmentName;
		private String attachmentType;
		private Memento soMemento;

		/**
		 * Creates a new memento with values read from the passed message and the given protected members of the SystemObject (parental class)
		 *  
		 * @param message The message on which the object's member variable values shall be memorised
		 * @param memento Containing the memorised protected members of the SystemObject (parental class) 
		 */
		private MyMemento( DiscussionMessage message, Memento memento ) {
			soMemento = memento;
			
			subject = message.subject;
			body = message.body;
			
			// Only the File reference is kept, not the file's contents.
			attachment = message.attachment;
			attachmentName = message.attachmentName;
			attachmentType = message.attachmentType;
		}
		
		/**
		 * Restores the passed target message from this memento.
		 * 
		 * @param message The targeted message
		 */
		private void restore(DiscussionMessage message) {
			message.subject = subject;
			message.body = body;
			
			message.attachment = attachment;
			message.attachmentName = attachmentName;
			message.attachmentType = attachmentType;
		}
	}

	/**
	 * This method is the single point of interaction with the user.
	 */
	public void doCommand(Operate operateCommand) throws AccessViolationException, PersistenceException {
		
		// Reloads state before handling the command, so the pages below work on current data.
		PM().refresh(this);

        String calledFromView = operateCommand.getParameter("invokedFromPersonalPage");
    	
        // Auditing happens only when the parameter is "true", ignoring case and surrounding
        // whitespace.
        if (calledFromView != null && "true".equalsIgnoreCase(calledFromView.trim())) {
     	   AuditorFactory.getAuditor().audit(new PersonalPageViewAction(
     			   DiscussionForumUtilities.retrieveUser(operateCommand).getOid(),
     			   this));
        }

        // Purge pages if they need to be recreated
		if ("true".equalsIgnoreCase(operateCommand.getParameter("recreate"))
		&&  pageManager != null) {
			// Unlike the audit flag, "recreate" is not trimmed before the comparison.
			pageManager.closeAll();
			pageManager = null;
		}
		
		// Pages are built once and reused across commands. Forum, topic and message pages are
		// opened in that order, so the message page ends up on top.
		if (pageManager == null) {
			pageManager = new DefaultPageManager();
		
			DiscussionForum mutableForum = getMutableForum();
			if (mutableForum != null) {
				pageManager.setMainPage(new MainForumPage(mutableForum));
				pageManager.openNewPage(new MainTopicPage(getMutableTopic()));
		        pageManager.openNewPage(new MainMessagePage(this, getTopic()));
				
			} else {
				// When no forum can be resolved, a placeholder page replaces the forum pages.
				pageManager.setMainPage(new AbstractPage() {
					
					public OutputElement show(Operate operateCommand)
					throws PersistenceException, AccessViolationException {
						return new HtmlText("Forum probably deleted!");
					}
				});
			}
		}

        SingleOutput singleOutput = new SingleOutput(this); 
        singleOutput.addElement(pageManager.handle(operateCommand));
        operateCommand.setOutput(singleOutput);
	}

	/**
	 * Returns the forum above this message's topic as a mutable instance. Any failure is logged
	 * and gives null.
	 */
	private DiscussionForum getMutableForum() {
		DiscussionForum mutableForum = null;
		
		try {
			mutableForum = (DiscussionForum)getTopic().getParent();
			
			if (mutableForum != null
			&&  mutableForum.isImmutable()) {
				mutableForum = (DiscussionForum)mutableForum.mutableInstance();
			}
			
		} catch (Exception e) {
			logger.error("Could not get forum", e);
		}
			
		return mutableForum;
	}
	
	/**
	 * Returns this message's topic as a mutable instance. Any failure is logged and gives null.
	 */
	private DiscussionTopic getMutableTopic() {
		DiscussionTopic mutableTopic = null;
		
		try {
			mutableTopic = getTopic();
			
			if (mutableTopic != null
			&&  mutableTopic.isImmutable()) {
				mutableTopic = (DiscussionTopic)mutableTopic.mutableInstance();
			}
			
		} catch (Exception e) {
			logger.error("Could not get topic", e);
		}
			
		return mutableTopic;
	}
    
    public String getName() {
        return subject;
    }

}
