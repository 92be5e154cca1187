package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectComparator;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;

import org.apache.log4j.Logger;

/**
 * Static helpers for forum commands. They read object ids from request parameters, build reply
 * text, and supply comparators for sorting forum objects.
 */
public final class DiscussionForumUtilities {

	private static final Logger LOGGER = Logger.getLogger(DiscussionForumUtilities.class);

	private DiscussionForumUtilities() {
	}
	
	/**
	 * Retrieves a discussion topic from the service data. Assumes it is keyed with
	 * the given key in the operate command.
	 * 
	 * @param operateCommand Operate command containing the service data.
	 * @param key Key to use for retrieving the topic.
	 * @return The topic as an <code>DiscussionTopic</code> object or <code>null</code> is topic could not be located.
	 * @throws PersistenceException Something is wrong with the persistence layer.
	 */
	public static final DiscussionTopic retrieveTopic(Operate operateCommand, String key)
	throws PersistenceException {
		String topicKeyAsString = operateCommand.getParameter(key);
		
		ObjectIdentifier topicKey;
		// Any failure to build the identifier, including a missing or malformed parameter, yields
		// null rather than an exception. Only errors from loading propagate.
		try {
			topicKey = new ObjectIdentifier(topicKeyAsString);
		
		} catch (Throwable t) {
			return null;
		}
		
		// The cast throws ClassCastException if the id names an object that is not a topic.
		return (DiscussionTopic)PersistenceManager.instance().load(topicKey, true);
	}

	/**
	 * Retrieves a discussion message from the service data. Assumes it is keyed with
	 * the given key in the operate command.
	 * 
	 * @param operateCommand Operate command containing the service data.
	 * @param key Key to use for retrieving the message.
	 * @return The message as an <code>DiscussionMessage</code> object or <code>null</code> is message could not be located.
	 * @throws PersistenceException Something is wrong with the persistence layer.
	 */
    public static final DiscussionMessage retrieveMessage (Operate operateCommand, String key) 
    throws PersistenceException {
        String messageKeyAsString =  operateCommand.getParameter(key);
        
        ObjectIdentifier messageKey;
        // Same rule as retrieveTopic: an unusable parameter gives null, and a load of a
        // non-message object fails on the cast.
        try {
        	messageKey = new ObjectIdentifier(messageKeyAsString);
        
        } catch (Throwable t) {
        	return null;
        }
        
        return (DiscussionMessage)PersistenceManager.instance().load(messageKey, true);
    }
    
    /**
     * Unlike the retrieve methods above, load failures are not caught here.
     */
    public static final Person retrieveUser(Operate operate) 
    throws PersistenceException {
    	
    	final ObjectIdentifier personId = operate.getUserId();
    	return (Person)PersistenceManager.instance().load(personId);
    }
    
    /**
     * Returns the calling user's view of the topic. An immutable topic is first swapped for its
     * mutable instance, so getUserView is only ever called on a mutable topic.
     */
    public static final DiscussionTopicView retrieveUserView(Operate operate, DiscussionTopic topic) 
    throws PersistenceException, AccessViolationException {
    	
    	final ObjectIdentifier userID = operate.getUserId();
		Person user = (Person)PersistenceManager.instance().load(userID);
		
		if (topic.isImmutable()) {
			return ((DiscussionTopic)topic.mutableInstance()).getUserView(user, true);
		
		} else {
			return topic.getUserView(user, true);
		}    	
    }
    
    /**
     * Creates a reply subject for this message by concatenating "Re: " with the
     * original message subject.
     * 
     * @param message The original message.
     * @return The reply subject.
     */
    public static final String getMessageReplySubject(DiscussionMessage message) {
    	 String replySubject = message.getSubject();
         
    	 // The prefix check is case-sensitive and only looks at the start. "Re: x" stays as it is,
    	 // but "RE: x" becomes "Re: RE: x".
    	 if (!replySubject.startsWith("Re: ")) {
    		 replySubject = "Re: " + replySubject;
         }
    	 
    	 return replySubject;
    }
    
    /**
     * Creates a reply body for this message by adding a ">"-prefix to the 
     * original text and breaking lines longer than 70 characters.
     * 
     * @param message The original message.
     * @return The reply body.
     */
    public static final String getMessageReplyBody(DiscussionMessage message) {
        StringBuffer replyBody = new StringBuffer();
        String messageBody = message.getBody();
       
        // The CRLF alternative comes first, so a Windows line break counts as one break, not two:
        // "a\r\nb" gives ["a", "b"]. Trailing empty lines are dropped by split.
        String[] paragraphs = messageBody.split("\\r\\n{1}|\\n{1}|\\r{1}");
        
        try {
			// If the owner cannot be loaded, the error is only logged and the reply starts without
			// the header line.
			Person messageOwner = (Person)message.getOwner();
			// The header is "last name, space, first name" and is not prefixed with "> ".
			replyBody.append("Original message from: ").append(messageOwner.getLastName()).append(" ").append(messageOwner.getFirstName()).append("\n");
		
        } catch (PersistenceException e) {
			LOGGER.error(e);
		}
        
        for (int i = 0; i < paragraphs.length; i++) {
	        String paragraphText = paragraphs[i];
	        	
	        // Only lines of 70 or more characters that are not already quoted are rewrapped.
	        // Shorter lines and quoted lines just get one more "> " prefix, so a long quoted line
	        // stays long.
	        if (paragraphText.length() >= 70 && !paragraphText.startsWith("> ")) {
	            // Splitting on single whitespace characters turns runs of spaces into empty words,
	            // and each one is written out as an extra space.
	            String[] words = paragraphText.split("\\s");
	            
	            if (words.length > 0) {
	                replyBody.append("> ").append(words[0]).append(' ');
	                // length counts words and their trailing spaces but not the "> " prefix.
	                int length = words[0].length() + 1;
	                
	                for (int j = 1; j < words.length; j++) {
	                    // A word joins the current line while the running length stays below 70.
	                    // With length 60, a 9-character word fits (69), but a 10-character word
	                    // starts a new line. A single word longer than 70 is never split.
	                    if (length + words[j].length() < 70) {
	                        replyBody.append(words[j]).append(' ');
	                        length += words[j].length() + 1;
	                        
	                    } else {
	                        replyBody.append("\n> ").append(words[j]).append(' ');
	                        length = words[j].length() + 1;
	                    }
	                }
	            }
	            
	        } else {
	            replyBody.append("> ").append(paragraphText);
	        }
	        
	        // Every paragraph ends with "\n". Wrapped lines also keep a trailing space.
	        replyBody.append("\n");
        }
        
        return replyBody.toString();
    }
	
    /**
     * Checks if a given person is allowed access to any of the children of a
     * given SystemObject
     * 
     * @param personId The id of the person.
     * @param systemObject The parent node.
     * @return <code>true</code> if any of the child objects are visible for the
     * giben user.
     */
    public static boolean canUserViewAnyChild(ObjectIdentifier personId, SystemObject systemObject)
    throws PersistenceException {
    	 RightsManager rightsManager = RightsManager.instance();
         SystemObjectCollection children = systemObject.getChildren();  
         
         // Only direct children are checked. A null child collection gives false, and the loop
         // stops at the first visible child.
         if (children != null) {
	         SystemObjectIterator childrenIterator = children.iterator();
	         
	         while (childrenIterator.hasNext()) {
	        	 SystemObject child = childrenIterator.next();
	        	 
	        	 if (rightsManager.checkVisible(personId, child)) {
	        		 return true;
	        	 }
	         }
         }
         
         return false;
    }
    
    /**
     * Gets the forum a topic is associated to.
     * 
     * @param topic Topic to retrieve forum from.
     * @return The forum associated with the topic. Returns <code>null</code> if no forum could be found.
     */
    public static DiscussionForum getForumFromTopic(DiscussionTopic topic) {
    	DiscussionForum discussionForum = null;
    	
    	// Any exception, including a ClassCastException when the parent is not a forum, results in
    	// null.
    	try {
    		discussionForum = (DiscussionForum)topic.getParent();
    		
    	} catch (Throwable t) {
    		// Do nothing - null is returned
    	}
    	
    	return discussionForum;
    }

	/**
	 * The time comparators compare explicitly instead of subtracting, so the sign is right for any
	 * values, and equal timestamps give 0. The descending variants swap the operands.
	 */
	public static final SystemObjectComparator CreatedAscendingComparator = new SystemObjectComparator() {

		public int compare(SystemObject so1, SystemObject so2) {
			// check behavior in SystemObjectCollection when comparator return
			// value i equal zero
			return so1.getCreated() < so2.getCreated() ? -1
					: (so1.getCreated() == so2.getCreated() ? 0 : 1);
		}
	};

	public static final SystemObjectComparator CreatedDescendingComparator = new SystemObjectComparator() {

		public int compare(SystemObject so1, SystemObject so2) {
			// check behavior in SystemObjectCollection when comparator return
			// value i equal zero
			return so2.getCreated() < so1.getCreated() ? -1
					: (so2.getCreated() == so1.getCreated() ? 0 : 1);
		}
	};

	public static final SystemObjectComparator ModifiedAscendingComparator = new SystemObjectComparator() {

		public int compare(SystemObject so1, SystemObject so2) {
			// check behavior in SystemObjectCollection when comparator return
			// value i equal zero
			return so1.getModified() < so2.getModified() ? -1
					: (so1.getModified() == so2.getModified() ? 0 : 1);
		}
	};

	public static final SystemObjectComparator ModifiedDescendingComparator = new SystemObjectComparator() {

		public int compare(SystemObject so1, SystemObject so2) {
			// check behavior in SystemObjectCollection when comparator return
			// value i equal zero
			return so2.getModified() < so1.getModified() ? -1
					: (so2.getModified() == so1.getModified() ? 0 : 1);
		}
	};

	public static final SystemObjectComparator SubjectAscendingComparator = new SystemObjectComparator() {

		public int compare(SystemObject so1, SystemObject so2) {
			// Both arguments are cast, so this only applies to collections of DiscussionMessage
			// objects. String.compareTo is case-sensitive, so "b" sorts after "Z".
			String s1 = ((DiscussionMessage) so1).getSubject();
			String s2 = ((DiscussionMessage) so2).getSubject();

			return s1.compareTo(s2);
		}
	};

	public static final SystemObjectComparator SubjectDescendingComparator = new SystemObjectComparator() {

		public int compare(SystemObject so1, SystemObject so2) {
			// Same key as the ascending subject comparator, with the operands swapped.
			String s1 = ((DiscussionMessage) so1).getSubject();
			String s2 = ((DiscussionMessage) so2).getSubject();

			return s2.compareTo(s1);
		}
	};

	public static final SystemObjectComparator UserNameAscendingComparator = new SystemObjectComparator() {
		
		public int compare(SystemObject so1, SystemObject so2)
		throws PersistenceException {
		
			// Each comparison loads both owners and may throw PersistenceException. The key is
			// last name, a space, then first name, so messages whose owners share a last name are
			// ordered by first name.
			Person owner1 = (Person) ((DiscussionMessage) so1).getOwner();
			Person owner2 = (Person) ((DiscussionMessage) so2).getOwner();

			StringBuffer tmp = new StringBuffer(owner1.getLastName());
			tmp.append(' ');
			tmp.append(owner1.getFirstName());

			StringBuffer tmp1 = new StringBuffer(owner2.getLastName());
			tmp1.append(' ');
			tmp1.append(owner2.getFirstName());

			String s1 = tmp.toString();
			String s2 = tmp1.toString();

			return s1.compareTo(s2);
		}
	};

	public static final SystemObjectComparator UserNameDescendingComparator = new SystemObjectComparator() {
		
		public int compare(SystemObject so1, SystemObject so2)
		throws PersistenceException {
		
			// Same key as the ascending comparator, with the operands swapped.
			Person owner1 = (Person) ((DiscussionMessage) so1).getOwner();
			Person owner2 = (Person) ((DiscussionMessage) so2).getOwner();

			StringBuffer tmp = new StringBuffer(owner1.getLastName());
			tmp.append(' ');
			tmp.append(owner1.getFirstName());

			StringBuffer tmp1 = new StringBuffer(owner2.getLastName());
			tmp1.append(' ');
			tmp1.append(owner2.getFirstName());

			String s1 = tmp.toString();
			String s2 = tmp1.toString();

			return s2.compareTo(s1);
		}
	};

}
