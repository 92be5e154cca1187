/*
 * Keeps one user's state for a discussion topic: which messages were read, which are expanded in
 * the tree, and the sort order of the message lists. Views are created and refreshed by
 * DiscussionTopic.getUserView. setSortingOrder, expand, contract and refresh each run inside a
 * PersistenceManager transaction after locking this view. Read and new-message counts combine
 * readMessages with the topic's message tree, and refresh prunes both lists so that entries for
 * removed messages do not skew those counts. The sort comparator is transient and is rebuilt from
 * the stored order string when getMessages finds it missing.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.SystemObjectReference;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollections;
import at.jku.fim.welearn.reference.collections.SystemObjectComparator;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class contains user-specific information about a discussion topic.
 */
public class DiscussionTopicView extends SystemObject implements Serializable {
	static final long serialVersionUID = 850101699745613684L;
	private static final Logger logger =
		Logger.getLogger(DiscussionTopicView.class);

	/*
	 * Sorting methods for the message tree
	 */
	public static final String SUBJECT_ASCENDING = "subjectAscending";
	public static final String SUBJECT_DESCENDING = "subjectDescending";
	public static final String SENDER_ASCENDING = "senderAscending";
	public static final String SENDER_DESCENDING = "senderDescending";
	public static final String TOTAL_ASCENDING = "totalAscending";
	public static final String TOTAL_DESCENDING = "totalDescending";
	public static final String NEW_ASCENDING = "newAscending";
	public static final String NEW_DESCENDING = "newDescending";
	public static final String CREATED_ASCENDING = "createdAscending";
	public static final String CREATED_DESCENDING = "createdDescending";

	/*
	 * User-specific properties
	 */
	private SystemObjectReference topic;
	private SystemObjectReference user;
	/**
	 * markRead never adds the same message twice, so its size counts distinct read messages, which
	 * getNewMessageCount relies on.
	 */
	private SystemObjectArrayList readMessages; // The messages the user has
												// already read
	private ArrayList expandedMessages = null; // The messages the user has
												// expanded in the tree view

	private String sortingOrder = CREATED_DESCENDING; // Determines the order
														// the messages appear
														// in in the user's view
	private transient SystemObjectComparator sortingComparator =
		DiscussionForumUtilities.ModifiedAscendingComparator;

	/**
	 * Constructor
	 */
	public DiscussionTopicView() throws PersistenceException {
		// The two references and the read list are created with this view as their owner.
		super();
		this.topic = new SystemObjectReference(this);
		this.user = new SystemObjectReference(this);
		this.readMessages = new SystemObjectArrayList(this);
	}

	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		DiscussionTopicView utv = (DiscussionTopicView) obj;
		if (isEqual(this.topic, utv.topic)
			&& isEqual(this.user, utv.user)
			&& isEqual(this.readMessages, utv.readMessages)
			&& isEqual(this.expandedMessages, utv.expandedMessages)
			&& isEqual(this.sortingOrder, utv.sortingOrder))
			return true;
		return false;
	}

	public void setTopic(DiscussionTopic topic)
		throws PersistenceException, AccessViolationException {
		this.topic.set(topic);
	}

	public DiscussionTopic getTopic() throws PersistenceException {
		return (DiscussionTopic) this.topic.get();
	}

	public void setUser(Person user)
		throws PersistenceException, AccessViolationException {
		this.user.set(user);
	}

	public Person getUser() throws PersistenceException {
		return (Person) this.user.get();
	}

	/** 
	 * Sets the order in which messages are arranged within the user's view.
	 */
	public void setSortingOrder(String sortingOrder)
		throws PersistenceException, AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;
		try {
			pm.lock(this);
			// The string is stored as passed but matched ignoring case, so "SubjectAscending"
			// selects the subject comparator and is kept with that spelling; a null argument
			// throws at the first equalsIgnoreCase.
			this.sortingOrder = sortingOrder;
			if (sortingOrder.equalsIgnoreCase(SUBJECT_ASCENDING)) {
				this.sortingComparator =
					DiscussionForumUtilities.SubjectAscendingComparator;
			} else if (sortingOrder.equalsIgnoreCase(SUBJECT_DESCENDING)) {
				this.sortingComparator =
					DiscussionForumUtilities.SubjectDescendingComparator;
			} else if (sortingOrder.equalsIgnoreCase(SENDER_ASCENDING)) {
				this.sortingComparator =
					DiscussionForumUtilities.UserNameAscendingComparator;
			} else if (sortingOrder.equalsIgnoreCase(SENDER_DESCENDING)) {
				this.sortingComparator =
					DiscussionForumUtilities.UserNameDescendingComparator;
			} else if (sortingOrder.equalsIgnoreCase(CREATED_ASCENDING)) {
				this.sortingComparator =
					DiscussionForumUtilities.CreatedAscendingComparator;
			} else if (sortingOrder.equalsIgnoreCase(CREATED_DESCENDING)) {
				this.sortingComparator =
					DiscussionForumUtilities.CreatedDescendingComparator;
			} else {
				// TOTAL_*, NEW_* and any unknown value end up here. The stored order is replaced
				// and the created-ascending comparator is used.
				this.sortingOrder = CREATED_ASCENDING;
				this.sortingComparator =
					DiscussionForumUtilities.CreatedAscendingComparator;
			}

			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	public String getSortingOrder() throws PersistenceException {
		return this.sortingOrder;
	}

	public int getTotalMessageCount() throws PersistenceException {
		DiscussionTopic dt = this.getTopic();
		return dt.getMessageCount(true);
	}

	public int getNewMessageCount() throws PersistenceException {
		// Total deep count minus read entries: 6 messages with 2 read gives 4; this only holds
		// while refresh has removed read entries for messages no longer in the topic.
		return this.getTotalMessageCount() - this.readMessages.size();
	}

	public int getTotalReplyCount(DiscussionMessage dm) throws PersistenceException {
		return dm.getReplyCount(true);
	}

	public int getNewReplyCount(DiscussionMessage dm) throws PersistenceException {
		// Walks every descendant and counts each unread reply at any depth: replies A (read) and B
		// (unread), with B having an unread reply C, gives 2.
		int count = 0;
		if (dm.getChildren() != null) {
			SystemObjectIterator iter = dm.getChildren().iterator();
			while (iter.hasNext()) {
				DiscussionMessage currMessage =
					(DiscussionMessage) iter.next();
				if (!this.readMessages.contains(currMessage))
					count++;
				count += this.getNewReplyCount(currMessage);
			}
		}
		return count;
	}

	public boolean isExpanded(DiscussionMessage m)
		throws PersistenceException {
		// A null list means nothing has been expanded yet.
		if (this.expandedMessages == null) {
			return false;
		} else {
			return this.expandedMessages.contains(m);
		}
	}

	public void expand(DiscussionMessage m)
		throws PersistenceException, AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;
		try {
			pm.lock(this);

			if (this.expandedMessages == null) {
				this.expandedMessages = new ArrayList();
			}
			// The message is always added first; for a top-level message, the recursive step below
			// adds it again if it has replies, so duplicates are expected.
			this.expandedMessages.add(m);
			/*
			 * For top-level messages of the topic, expand all messages
			 * with replies below it recursively
			 */

			DiscussionTopic topic = (DiscussionTopic) this.topic.get();
			// Only direct children of the topic trigger the recursive expansion; a nested message
			// expands just itself.
			if (topic.containsMessage(m, false))
				this.expandAllContainedMessages(this.expandedMessages, m);

			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	private void expandAllContainedMessages(List listOfExpandedMessages,
											DiscussionMessage startMessage)
		throws PersistenceException {
		// Only messages with at least one direct reply are added, and recursion stops at messages
		// without replies.
		if (startMessage.getMessageCount(false) > 0) {
			listOfExpandedMessages.add(startMessage);
			SystemObjectIterator iter =
				startMessage.getMessages().iterator();
			while (iter.hasNext())
				this.expandAllContainedMessages(
					listOfExpandedMessages,
					(DiscussionMessage) iter.next());
		}
	}

	public void contract(DiscussionMessage m)
		throws PersistenceException, AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;
		try {
			pm.lock(this);

			// Creates the list on first use, as expand does, so the contains check below never
			// sees null.
			if (this.expandedMessages == null) {
				this.expandedMessages = new ArrayList();
			}
			if (this.expandedMessages.contains(m)) {
				// ArrayList.remove removes one occurrence per call, so it repeats until every
				// duplicate left by expand is gone; replies below m stay expanded.
				while (this.expandedMessages.contains(m))
					this.expandedMessages.remove(m);
			}

			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	public boolean isRead(DiscussionMessage m) throws PersistenceException {
		return this.readMessages.contains(m);
	}

	/**
	 * Mark a message as read.
	 */
	public void markRead(DiscussionMessage m)
		throws PersistenceException, AccessViolationException {
		// Unlike the other mutators, this adds to the list without opening a transaction or
		// locking.
		if (!this.readMessages.contains(m))
			this.readMessages.add(m);
	}

	public SystemObjectList getMessages(
		DiscussionMessageContainer container)
		throws PersistenceException, AccessViolationException {
		// An empty container yields null rather than an empty list.
		if (container.isEmpty())
			return null;

		SystemObjectList list = container.getMessages();
		if (this.sortingComparator == null) {
			// Rebuilds the transient comparator; this goes through a transaction and lock, so
			// reading messages can throw AccessViolationException.
			this.setSortingOrder(this.sortingOrder);
		}
		// The list returned by container.getMessages() is sorted in place and returned.
		SystemObjectCollections.sort(list, this.sortingComparator);
		return list;
	}

	public void refresh()
		throws PersistenceException, AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;
		try {
			pm.lock(this);

			// Remove all messages that have already been deleted/are not contained in
			// this topic any longer
			if (readMessages != null) {
				SystemObjectIterator iter = readMessages.iterator();
				// Removal goes through the iterator so the list can shrink while it is being
				// walked; each entry is checked against the whole tree, not only the top level.
				while (iter.hasNext()) {
					DiscussionMessage current =
						(DiscussionMessage) iter.next();
					if (!this.getTopic().containsMessage(current, true))
						iter.remove();
				}
			}
			if (expandedMessages != null) {
				// Expanded entries are pruned with the same deep check, so expand and contract
				// never work on messages that have been deleted.
				Iterator iter = expandedMessages.iterator();
				while (iter.hasNext()) {
					DiscussionMessage current =
						(DiscussionMessage) iter.next();
					if (!this.getTopic().containsMessage(current, true))
						iter.remove();
				}
			}

			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	@Override
	public Memento getMemento() {
		Memento m = super.getMemento();
		return new MyMemento(this, m);
	}

	@Override
	public void setMemento(Memento m) {
		MyMemento mem = (MyMemento) m;
		mem.restore(this);
		super.setMemento(mem.soMemento);
	}

	private static class MyMemento implements Memento {
		private SystemObjectReference topic;
		private SystemObjectReference user;
		private Memento soMemento;

		/**
		 * Only the topic and user reference objects are captured alongside the superclass memento;
		 * readMessages, expandedMessages and sortingOrder are left untouched when the memento is
		 * restored.
		 */
		private MyMemento(DiscussionTopicView host, Memento m) {
			this.soMemento = m;
			this.topic = host.topic;
			this.user = host.user;
		}

		private void restore(DiscussionTopicView host) {
			host.topic = this.topic;
			host.user = this.user;
		}
	}

}
