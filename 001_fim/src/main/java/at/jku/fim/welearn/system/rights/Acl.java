package at.jku.fim.welearn.system.rights;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An Acl stores a list of access control entries, which define the permissions for a object belonging to
 * the Acl.
 * 
 * @see Ace
 */
public class Acl extends SystemObject {
	/**
	 * The serial version UID to ensure compatibility to the serialized counterpart.
	 */
	static final long serialVersionUID = 6627328805172758530L;

	private List entries;

	/**
	 * Snapshot for getMemento and setMemento. It pairs a copy of this acl's entries list with the
	 * memento of the SystemObject state, and restore hands a copy back.
	 */
	private static class MyMemento implements Memento {

		private List entries;
		private Memento memento;

		private MyMemento(Acl acl, Memento m) {
			this.memento = m;
			this.entries = new ArrayList(acl.entries);
		}

		private void restore(Acl acl) {
			acl.entries = new ArrayList(entries);
		}
	}

	/**
	 * New acl object (for holding access control entries).
	 */
	public Acl() {
		this.entries = new ArrayList();
	}

	/**
	 * An Acl never carries an acl of its own. Both overloads always throw, so neither can be
	 * reached through the superclass.
	 */
	public void setAcl(SystemObject acl) throws PersistenceException, AccessViolationException {
		throw new AccessViolationException("Acl objects may not have an acl.");
	}
	
	public void setAcl(Acl acl) throws PersistenceException, AccessViolationException {
		throw new AccessViolationException("Acl objects may not have an acl.");
	}

	/**
	 * Adds a ace to the Acl.
	 * 
	 * @param ace The ace to be added
	 * @throws PersistenceException Thrown by the persistence manager when a persistence problem occurs
	 * @throws AccessViolationException Thrown if the contract is not kept
	 * @throws PermissionException Thrown if the acl already contains an ace with the same holder and
	 * the same mode (positive / negative)
	 */
	public void addAce(Ace ace) throws PersistenceException, AccessViolationException, PermissionException {
		PersistenceManager pm = PersistenceManager.instance();
		boolean finished = false;
		pm.beginTransaction();
		try {
			// Lock before the conflict scan so that the check and the add run in the same locked
			// transaction. If the scan throws, finished stays false and the transaction ends
			// unfinished.
			pm.lock(this);
			// check if the ace to be added conflicts with an ace already stored within this acl, thus
			// check for an existing ace with the same holder and mode
			for (Iterator it = entries.iterator(); it.hasNext();) {
				Ace a = (Ace) it.next();
				// Rule kept here: at most one ace per holder and mode. A holder may therefore have
				// one positive and one negative ace.
				if (a.getHolder().equals(ace.getHolder()) && a.isPositive() == ace.isPositive()) {
					throw new PermissionException("Adding ace not possible - acl contains a conflicting ace.");
				}
			}
			entries.add(ace);
			finished = true;
		} finally {
			pm.endTransaction(finished);
		}
	}

	/**
	 * Returns the positive ace with a specific holder.
	 * 
	 * @param holder The holder of the ace: may be user, group or special
	 * @return The ace for the given holder - null if no matching ace given
	 */
	public Ace getAce(ObjectIdentifier holder) {
		return getAce(holder, true);
	}

	/**
	 * Returns the ace with a specific holder and mode.
	 * 
	 * @param holder The holder of the ace: may be user, group or special
	 * @param mode The mode of the ace (positive or negative)
	 * @return The ace for the given holder - null if no matching ace given
	 */
	public Ace getAce(ObjectIdentifier holder, boolean mode) {
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Ace a = (Ace) it.next();
			// Returns the first match, which addAce keeps the only one. Returns null when the
			// holder has no ace of this mode.
			if (a.getHolder().equals(holder) && a.isPositive() == mode) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Removes ace regardless its mode (positive / negative)
	 * 
	 * @param holder The holder of the ace
	 */
	public void removeAce(ObjectIdentifier holder) throws PersistenceException, AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		boolean finished = false;
		pm.beginTransaction();
		try {
			pm.lock(this);
			// Removes the positive ace, then the negative one. A missing ace of either mode is not
			// an error.
			removeAce(holder, true);
			removeAce(holder, false);
			finished = true;
		} finally {
			pm.endTransaction(finished);
		}
	}

	/**
	 * Removes a ace specified with its holder and its positive/negative flag.
	 * 
	 * @param holder The holder of the ace
	 * @param positive The mode of the ace that shall be removed (true for positive, false for negative)
	 */
	public void removeAce(ObjectIdentifier holder, boolean positive) throws PersistenceException, AccessViolationException {
		PersistenceManager pm = PersistenceManager.instance();
		Ace a;
		boolean finished = false;
		pm.beginTransaction();
		try {
			pm.lock(this);
			for (Iterator it = entries.iterator(); it.hasNext();) {
				a = (Ace) it.next();
				if (a.getHolder().equals(holder) && a.isPositive() == positive) {
					// Stop right after removing. Going on with this iterator after a direct list
					// removal would throw ConcurrentModificationException.
					entries.remove(a);
					break;
				}
			}
			finished = true;
		} finally {
			pm.endTransaction(finished);
		}
	}

	/**
	 * Returns an unmodifiable view of all aces of the access control list.
	 * 
	 * @return The list of entries making up this access control list (ACL)
	 */
	public List getAces() {
		// Callers cannot change the list itself, but the aces in it stay mutable.
		return Collections.unmodifiableList(entries);
	}

	/**
	 * Removes empty (entries with no permissions set) aces within acl.
	 * 
	 * @throws PersistenceException Thrown if a persistence problem occurs within the application
	 * @throws AccessViolationException Thrown to prevent that the contract is broken
	 */
	public void cleanUp() throws PersistenceException, AccessViolationException {
		Ace a;
		// iterate over a copy, since removeAce modifies the entries
		for (Iterator it = new ArrayList(entries).iterator(); it.hasNext();) {
			a = (Ace) it.next();
			if (a.isEmpty()) {
				removeAce(a.getHolder());
			}
		}
	}

	public void setMemento(Memento memento) {
		// Accepts only mementos created by getMemento; any other Memento fails the cast.
		MyMemento m = (MyMemento) memento;
		m.restore(this);
		super.setMemento(m.memento);
	}

	public Memento getMemento() {
		Memento m = super.getMemento();
		return new MyMemento(this, m);
	}
}
