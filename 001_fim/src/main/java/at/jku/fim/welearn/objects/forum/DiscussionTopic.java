/*
 * Holds a forum topic's title, description, top-level messages (its children) and one
 * DiscussionTopicView per user, and serves requests to open it as pages. Setters wrap each change
 * in a PersistenceManager transaction and lock this object first. Message queries read the direct
 * children and, when asked to go deep, hand each child's subtree to that DiscussionMessage.
 * getUserView creates a user's view on first access and refreshes it before returning it.
 * doCommand(Operate) builds a page manager on first use, or when "recreate" is set, and passes the
 * operation to it.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.personal.PersonalPageViewAction;
import at.jku.fim.welearn.objects.pages.DefaultPageManager;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectHashMap;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class DiscussionTopic extends SystemObject implements DiscussionMessageContainer, Serializable {
	static final long serialVersionUID = 5001116503402594218L;
	private static final Logger logger = Logger.getLogger(DiscussionTopic.class);

	private String title = new String("Untitled discussion topic");
	private String description = new String("Description of the thematic coverage of this discussion topic.");
	/**
	 * Maps a person's oid string to that person's DiscussionTopicView; getUserView fills it
	 * lazily, and it is passed this as its owner.
	 */
	private SystemObjectHashMap userViewsMap = new SystemObjectHashMap(this);

	/**
	 * Transient, so it is null after deserialization, and doCommand(Operate) rebuilds it on the
	 * next request.
	 */
	private transient DefaultPageManager pageManager = null;

	private PersistenceManager PM() {
		return PersistenceManager.instance();
	}

	/**
	 * Equality builds on the superclass check, then requires the same title, description and
	 * per-user view map.
	 */
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		DiscussionTopic t = (DiscussionTopic) obj;
		if (isEqual(title, t.title) && isEqual(description, t.description)
				&& isEqual(userViewsMap, t.userViewsMap))
			return true;
		return false;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) throws PersistenceException,
			AccessViolationException {
		// The commit flag only becomes true after the lock and assignment succeed, so an exception
		// from either ends the transaction with commit false.
		PM().beginTransaction();
		boolean commit = false;
		try {
			PM().lock(this);

			this.title = title;
			commit = true;
		} finally {
			PM().endTransaction(commit);
		}
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description)
			throws PersistenceException, AccessViolationException {
		PM().beginTransaction();
		boolean commit = false;
		try {
			PM().lock(this);

			this.description = description;
			commit = true;
		} finally {
			PM().endTransaction(commit);
		}
	}

	public void addMessage(DiscussionMessage message)
			throws PersistenceException, AccessViolationException {
		this.addChild(message);
		// After attaching the message as a child, the parent's size is set to 0; getParent() must
		// not be null here or this call throws.
		this.getParent().mutableInstance().setSize(0L);
	}

	public void removeMessage(DiscussionMessage message)
			throws PersistenceException, AccessViolationException {
		// Null children means the topic has no messages, so there is nothing to remove.
		if (this.getChildren() != null)
			getChildren().remove(message);
	}

	public SystemObjectList getMessages() throws PersistenceException,
			AccessViolationException {
		return new SystemObjectArrayList(null, this.getChildren());
	}

	public SystemObjectCollection findMessagePath(DiscussionMessage message)
			throws PersistenceException, AccessViolationException {
		if (this.getChildren() != null) {
			// A message that is a direct child yields null, the same result as a message that is
			// not found at all.
			if (this.getChildren().contains(message))
				return null;
			SystemObjectIterator iter = this.getChildren().iterator();
			SystemObjectList messagePath = new SystemObjectArrayList(null);
			while (iter.hasNext()) {
				DiscussionMessage m = (DiscussionMessage) iter.next();
				// Each top-level message searches its own subtree and appends to messagePath; the
				// loop stops at the first child that leaves the path non-empty.
				m.findMessagePath(messagePath, message);
				if (!messagePath.isEmpty())
					break;
			}
			if (messagePath.isEmpty())
				return null;
			else
				return messagePath;
		} else
			return null;
	}

	public boolean containsMessage(DiscussionMessage message, boolean deep)
			throws PersistenceException {
		if (this.getChildren() != null) {
			if (this.getChildren().contains(message))
				return true;
			// A deep search asks each child to search its replies recursively; a shallow one looks
			// only at direct children.
			if (deep) {
				SystemObjectIterator iter = this.getChildren().iterator();
				while (iter.hasNext()) {
					DiscussionMessage currMessage = (DiscussionMessage) iter
							.next();
					if (currMessage.containsMessage(message, deep))
						return true;
				}
			}
		}
		return false;
	}

	public boolean isEmpty() throws PersistenceException {
		return (this.getChildren() == null) ? true : this.getChildren()
				.isEmpty();
	}

	public int getMessageCount(boolean deep) throws PersistenceException {
		int count = 0;
		if (this.getChildren() != null) {
			// Direct children are counted first, then each child's deep reply count is added; with
			// two top-level messages reporting 3 and 1 replies, deep gives 2+3+1 = 6 and shallow
			// gives 2.
			count += this.getChildren().size();
			if (deep) {
				SystemObjectIterator iter = this.getChildren().iterator();
				while (iter.hasNext()) {
					DiscussionMessage currMessage = (DiscussionMessage) iter
							.next();
					count += currMessage.getReplyCount(deep);
				}
			}
		}
		return count;
	}

	public DiscussionTopicView getUserView(Person person)
			throws PersistenceException, AccessViolationException {
		return this.getUserView(person, false);
	}

	public DiscussionTopicView getUserView(Person person, boolean mutable)
			throws PersistenceException, AccessViolationException {
		if (!this.userViewsMap.containsKey(person.getOid().toString())) {
			// An immutable topic cannot add to the map, so the lookup is delegated to the mutable
			// instance, and this copy is then refreshed so that it sees the new entry.
			if (this.isImmutable()) {
				DiscussionTopicView dtv = ((DiscussionTopic) mutableInstance())
						.getUserView(person);
				PM().refresh(this);
				return dtv;
			} else {
				// First access by a mutable topic: the new view is bound to this topic and the
				// person, then stored under the oid key.
				DiscussionTopicView dtv = new DiscussionTopicView();
				dtv.setTopic(this);
				dtv.setUser(person);
				this.userViewsMap.put(person.getOid().toString(), dtv);
			}
		}
		DiscussionTopicView utv = (DiscussionTopicView) ((DiscussionTopicView) this.userViewsMap
				.get(person.getOid().toString())).mutableInstance();
		// refresh() drops read and expanded entries for messages that are no longer in this topic,
		// so counts taken from the view match the current message tree.
		utv.refresh();
		// Only when the caller asks for a mutable view and the refreshed one is still immutable is
		// a further mutable instance requested.
		if (mutable && utv.isImmutable()) {
			return (DiscussionTopicView) utv.mutableInstance();
		} else {
			return utv;
		}
	}

	public DiscussionTopic getTopic() {
		return this;
	}

	@Override
	public Memento getMemento() {
		// The snapshot holds this class's fields plus the superclass memento, so setMemento can
		// restore both layers.
		Memento m = super.getMemento();
		return new MyMemento(this, m);
	}

	@Override
	public void setMemento(Memento m) {
		MyMemento mem = (MyMemento) m;
		mem.restore(this);
		// Own fields are restored before the superclass memento is applied.
		super.setMemento(mem.soMemento);
	}

	private static class MyMemento implements Memento {
		private String title;
		private String description;
		private Memento userViewsMapMemento;
		private Memento soMemento;

		private MyMemento(DiscussionTopic host, Memento m) {
			this.soMemento = m;
			this.title = host.title;
			this.description = host.description;
			// The view map is captured through its own memento rather than kept as the live map.
			this.userViewsMapMemento = host.userViewsMap.getMemento();
		}

		private void restore(DiscussionTopic host) {
			host.title = this.title;
			host.description = this.description;
			host.userViewsMap.setMemento(this.userViewsMapMemento);
		}
	}

	@Override
	public void doCommand(Capabilities c) {
		super.doCommand(c);
		// Whatever the superclass sets, a topic is reported as neither operable nor executable.
		c.setOperable(false);
		c.setExecutable(false);
	}

	@Override
	public void doCommand(Operate o) throws AccessViolationException,
			PersistenceException {
		// Reloads this topic's state before any auditing or page handling uses it.
		this.PM().refresh(this);

		// When opened from the personal page, audit the view for the user
		// retrieved from the operation
		String invokedFromPersonalPageString = o
				.getParameter("invokedFromPersonalPage");
		// The audit runs only when the parameter, trimmed and ignoring case, equals "true"; a
		// missing parameter skips it.
		if ((invokedFromPersonalPageString != null)
				&& ("true".equalsIgnoreCase(invokedFromPersonalPageString
						.trim())))
			AuditorFactory.getAuditor().audit(
					new PersonalPageViewAction(DiscussionForumUtilities
							.retrieveUser(o).getOid(), this));

		// Create the topic page manager and put the default page on it:
		// within a forum, the forum page is the main page and the topic page
		// is opened on top of it; otherwise the topic page is the main page
		if ("true".equalsIgnoreCase(o.getParameter("recreate")) && this.pageManager != null) {
			// Any "true" value (case ignored) closes every open page and drops the manager, so the
			// block below builds a fresh one.
			this.pageManager.closeAll();
			this.pageManager = null;
		}
		if (this.pageManager == null) {
			this.pageManager = new DefaultPageManager();
			// getMutableForum returns null both when there is no parent and when loading it fails,
			// so either case falls back to the topic-only layout.
			DiscussionForum forum = getMutableForum();
			if (forum != null) {
				MainForumPage mfp = new MainForumPage(forum);
				pageManager.setMainPage(mfp);
				MainTopicPage mtp = new MainTopicPage(this);
				pageManager.openNewPage(mtp);
			} else {
				MainTopicPage mtp = new MainTopicPage(this);
				pageManager.setMainPage(mtp);
			}
		}
		// Let the page manager process the operation
		SingleOutput newOutput = new SingleOutput(this);
		newOutput.addElement(pageManager.handle(o));
		o.setOutput(newOutput);
	}

	private DiscussionForum getMutableForum() {
		DiscussionForum forum = null;
		try {
			forum = (DiscussionForum) this.getParent();
			// The forum page is built on a mutable forum, so an immutable parent is swapped for
			// its mutable instance.
			if (forum != null && forum.isImmutable()) {
				forum = (DiscussionForum) forum.mutableInstance();
			}
		} catch (PersistenceException e) {
			logger.error("Could not get forum", e);
		}
		return forum;
	}

}
