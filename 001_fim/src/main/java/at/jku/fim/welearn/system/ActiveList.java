package at.jku.fim.welearn.system;

import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Tracks active system objects per ObjectIdentifier. Several objects may share one id; each gets
 * an instance number, and all of them hang in one chain whose head is stored in the table. A key
 * exists only while its chain is non-empty, so isEmpty tells whether any object is active.
 */
public class ActiveList {

	/**
	 * Maps an ObjectIdentifier to the head Element of its chain. Hashtable rejects null keys, so
	 * any lookup with a null id throws NullPointerException.
	 */
	private Hashtable elements;

	/**
	 * Returns the first {@link SystemObject} stored under the provided id, or <code>null</code>
	 * if there is no {@link SystemObject} instance.
	 * 
	 * @param id the {@link ObjectIdentifier} identifying the {@link SystemObject} of interest.
	 * @return a {@link SystemObject} or <code>null</code>.
	 */
	public SystemObject get(ObjectIdentifier id) {
		// Returns the head of the chain, which need not be instance 1 once the head has been
		// removed.
		Element element = (Element)elements.get(id);
		
		if (element != null) {
			return element.sysobj;
		}
		
		return null;
	}

	/**
	 * Returns the specified instance of a {@link SystemObject} identified by
	 * <code>id</code>, or <code>null</code> if no such instance could be found.
	 * 
	 * @param id the {@link ObjectIdentifier} identifying the object of interest.
	 * @param instance the instance number.
	 * @return a {@link SystemObject} if the specified instance could be found,
	 *         <code>null</code> otherwise.
	 */
	public SystemObject get(ObjectIdentifier id, int instance) {
		Element element = (Element)elements.get(id);
		
		// Matches by instance number, not by position; the chain is not kept in instance order.
		while (element != null && element.instance != instance) {
			element = element.next;
		}

		if (element == null) {
			return null;
		}

		return element.sysobj;
	}

	/**
	 * Returns the number of instances of <code>sysobj</code>. 
	 *
	 * @param sysobj the object of interest.
	 * @return the number of instances >= 0
	 */
	public int numberOfInstances(SystemObject sysobj) {
		return numberOfInstances(sysobj.getOid());
	}

	/**
	 * Returns the number of instances of the object that is identified by
	 * <code>id</code>.
	 *
	 * @param id the object of interest.
	 * @return the number of instances >= 0
	 */
	public int numberOfInstances(ObjectIdentifier id) {
		Element element = (Element)elements.get(id);
		int i = 0;

		while (element != null) {
			i += 1;

			element = element.next;
		}

		return i;
	}

	/**
	 * Adds a {@link SystemObject} to the list of active objects if it has not
	 * been added before.
	 *
	 * @param sysobj the object that is to be added.
	 * @return the instance number
	 */
	public int add(SystemObject sysobj) {
		int instance = instance(sysobj);

		// An object already present keeps its number, so adding it twice creates no second
		// element.
		if (instance != -1) {
			return instance;
		}

		// Numbering continues above the highest active instance: with instances 1 and 2 active, the
		// next object gets 3.
		instance = 1;
		Element current = (Element)elements.get(sysobj.getOid());
		while (current != null) {
			if (current.instance >= instance) {
				instance = current.instance + 1;
			}
			current = current.next;
		}

		Element element = new Element(sysobj, instance);

		Element head = (Element)elements.get(sysobj.getOid());

		// The new element goes right after the head, so the table entry only changes on removal.
		// Adding C to chain A→B gives A→C→B.
		if (head == null) {
			elements.put(sysobj.getOid(), element);
		} else {
			element.next = head.next;
			head.next = element;
		}

		return instance;
	}

	/**
	 * Removes a {@link SystemObject} from the list of active objects.
	 * @param sysobj the object that is to be removed.
	 * @return <code>true</code> if the object was successfully removed, <code>false</code>
	 * otherwise.
	 */
	public boolean remove(SystemObject sysobj) {
		int instance = instance(sysobj);

		if (instance == -1) {
			return false;
		}

		return this.remove(sysobj.getOid(), instance);
	}

	/**
	 * Removes a {@link SystemObject} from the list of active objects that is
	 * identified by <code>id</code> and <code>instance</code>.
	 * @param id the id of the object to be removed.
	 * @param instance the instance of the object to be removed.
	 * @return <code>true</code> if the object was successfully removed, <code>false</code>
	 * otherwise.
	 */
	public boolean remove(ObjectIdentifier id, int instance) {
		Element element = (Element)elements.get(id);

		if (element == null) {
			return false;
		}

		// Removing the head either promotes its successor into the table or drops the key, so no
		// key ever maps to an empty chain.
		if (element.instance == instance) {
			if (element.next == null) {
				elements.remove(id);
			} else {
				elements.put(id, element.next);
			}
		} else {
			// head trails one step behind element so that the match can be unlinked.
			Element head = element;
			element = element.next;

			while (element != null && element.instance != instance) {
				head = element;
				element = element.next;
			}
			
			if (element == null) {
				return false;
			}

			head.next = element.next;
		}

		return true;
	}


	/**
	 * Returns the number of requests that the specified object has received
	 * since it was added to the active list. Returns -1 if <code>sysobj</code>
	 * is not an active object.
	 * 
	 * @param sysobj the object in question.
	 * @return a value >= 0 if <code>sysobj</code> is an active object, -1
	 *         otherwise.
	 */
	public int requestCount(SystemObject sysobj) {
		int instance = instance(sysobj);

		if (instance == -1) {
			return -1;
		}

		return requestCount(sysobj.getOid(), instance);
	}

	/**
	 * Returns the number of requests that the specified object has received
	 * since it was added to the active list. Returns -1 if the specified object
	 * can not be found.
	 * 
	 * @param id the id of the object in question.
	 * @return a value >= 0 if found, -1 otherwise.
	 */
	public int requestCount(ObjectIdentifier id, int instance) {
		Element element = (Element)elements.get(id);

		while (element != null && element.instance != instance) {
			element = element.next;
		}

		if (element == null) {
			return -1;
		}

		return element.requestCount;
	}

	/**
	 * Increases the number of received requests by one.
	 * 
	 * @param sysobj the object in question.
	 * @return -1 on failure, otherwise the new number of requests for this
	 *         object.
	 */
	public int increaseRequestCount(SystemObject sysobj) {
		int instance = instance(sysobj);

		if (instance == -1) {
			return -1;
		}

		return increaseRequestCount(sysobj.getOid(), instance);
	}

	/**
	 * Increases the number of received requests of object <code>id</code> by
	 * one.
	 * 
	 * @param id the id of the object in question.
	 * @return -1 on failure, otherwise the new number of requests for this
	 *         object.
	 */
	public int increaseRequestCount(ObjectIdentifier id, int instance) {
		Element element = (Element)elements.get(id);

		while (element != null && element.instance != instance) {
			element = element.next;
		}

		if (element == null) {
			return -1;
		}

		element.requestCount += 1;

		return element.requestCount;
	}

	/**
	 * Returns the instance number of object <code>sysobj</code>, or -1 if no
	 * object with this id was found.
	 * 
	 * @param sysobj the system object of interest.
	 * @return the number of the instance, or -1 if no object with this id was
	 *         found.
	 */
	public int instance(SystemObject sysobj) {
		// Matches by reference, not equals, so a distinct object with the same oid is not found.
		Element element = (Element)elements.get(sysobj.getOid());

		while (element != null && element.sysobj != sysobj) {
			element = element.next;
		}

		if (element == null) {
			return -1;
		}

		return element.instance;
	}

	/**
	 * Returns true if the list of active list is empty, otherwise false.
	 * 
	 * @return true if the list of active list is empty, otherwise false.
	 */
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * Returns true if <code>sysobj</code> is in the list of active objects,
	 * otherwise false.
	 * 
	 * @param sysobj the object in question.
	 * @return true if <code>sysobj</code> is in the list of active objects,
	 *         otherwise false.
	 */
	public boolean contains(SystemObject sysobj) {
		Element element = (Element)elements.get(sysobj.getOid());

		while (element != null && element.sysobj != sysobj) {
			element = element.next;
		}

		return element != null;
	}

	/**
	 * Returns a <code>java.util.Collection</code> with all the active objects
	 * stored in this list. If the list is empty, the collection will be empty as
	 * well.
	 * 
	 * @return an (empty or filled) <code>java.util.Collection</code>.
	 */
	public Collection getActiveObjects() {
		// Returns a new list that later changes to this list do not affect. Order follows
		// Hashtable iteration and is not defined.
		ArrayList result = new ArrayList();

		Collection col = elements.values();
		Iterator i = col.iterator();

		while (i.hasNext()) {
			Element element = (Element)i.next();

			result.add(element.sysobj);
			
			while (element.next != null) {
				element = element.next;

				result.add(element.sysobj);
			}
		}

		return result;
	}

	public ActiveList() {
		elements = new Hashtable();
	}

	private static class Element {
		private SystemObject sysobj;

		private int instance;

		private int requestCount;

		private Element next;

		private Element(SystemObject sysobj, int instance) {
			this.sysobj = sysobj;

			this.instance = instance;

			// The count starts at zero on add and is only raised by increaseRequestCount.
			this.requestCount = 0;
		}
	}
}
