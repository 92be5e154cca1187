package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Container for all membres in the users folder. The container may be filtered using a filter
 */
@SuppressWarnings("serial")
public class PersonContainer extends UnmodifiableSortableContainer {

	private static final Logger LOGGER = Logger.getLogger(PersonContainer.class);

	private static UsersFolder UF;

	private static final String PROPERTY_NAME = "First name";
	private static final String PROPERTY_SURNAME = "Last name";
	private static final String PROPERTY_LOGIN_ID = "Login ID";

	/**
	 * Column order of the table: login ID, then last name, then first name.
	 */
	private static final List PROPERTIES;
	static {
		try {
			UF = (UsersFolder) PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER);
		} catch (PersistenceException e) {
		}
		PROPERTIES = new ArrayList();
		PROPERTIES.add(PROPERTY_LOGIN_ID);
		PROPERTIES.add(PROPERTY_SURNAME);
		PROPERTIES.add(PROPERTY_NAME);
	}

	private static Method PERSON_NAME = null;
	private static Method PERSON_SURNAME = null;
	private static Method PERSON_LOGIN_ID = null;

	static {
		// If a lookup throws, that field and every later one stay null.
		try {
			PERSON_NAME = Person.class.getMethod("getFirstName");
			PERSON_SURNAME = Person.class.getMethod("getLastName");
			PERSON_LOGIN_ID = Person.class.getMethod("getLogin");
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * A null filter accepts every child of the users folder.
	 */
	private SystemObjectFilter filter = null;

	/** Create a container containing all elements. */
	public PersonContainer() {
		// Subclasses that override refresh() run their version here, before their own fields are
		// assigned.
		refresh();
	}

	/** Create a container containing elements which are accepted by the provided filter. */
	public PersonContainer(SystemObjectFilter filter) {
		setFilter(filter);
	}

	/**
	 * Set a filter for this container
	 * 
	 * @param filter
	 *            Filter to apply to this container
	 */
	public void setFilter(SystemObjectFilter filter) {
		// While no filter is set, every call refreshes, even setFilter(null). Setting an equal
		// non-null filter again does not reload.
		if (this.filter == null || !this.filter.equals(filter)) {
			this.filter = filter;
			refresh();
		}
	}

	/**
	 * Get the currently set filter.
	 * 
	 * @return Currently set filter, may be null
	 */
	protected SystemObjectFilter getFilter() {
		return filter;
	}

	/**
	 * Refresh the contents of the container.
	 */
	protected void refresh() {
		// On a PersistenceException the contents loaded so far are kept, and they are still sorted
		// and announced. The two early returns skip sorting but still announce the cleared contents.
		contents.clear();
		try {
			SystemObjectCollection children;
			children = ((UsersFolder) PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER)).getChildren();
			if (children == null) {
				// not yet initialized.
				fireContentsChange();
				return;
			}
			if (children.size() == 0) {
				fireContentsChange();
				return;
			}
			SystemObjectIterator iterator = children.iterator();
			while (iterator.hasNext()) {
				SystemObject so = iterator.next();
				if (filter == null) {
					contents.add(so);
					continue;
				} else if (filter.accept(so)) {
					contents.add(so);
					continue;
				}
			}
		} catch (PersistenceException e) {
			LOGGER.error(e);
		}
		doSort();
		fireContentsChange();
	}

	/** Can sort by all properties shown in properties collection. */
	public boolean canSortByProperty(Object propertyId) {
		return true;
	}

	/** Implementation of the actual sorting. */
	public void doSort() {
		// Without a sort property the items keep the order of the users folder.
		if (getSortProperty() == null) {
			return; // not sortable
		}
		Collections.sort(contents, new PersonComparator(getSortProperty(), getSortOrder()));
	}

	/** Get persons from this container. */
	public Item getItem(Object itemId) {
		// Returns an item only for persons that are currently in the container.
		if (itemId instanceof Person && contents.contains(itemId)) {
			return new ObjectItem(itemId);
		}
		return null;
	}

	public Collection getContainerPropertyIds() {
		return PROPERTIES;
	}

	/** Get properties for the person or null. */
	public Property getContainerProperty(Object object, Object propertyId) {
		// propertyId must not be null for a Person, because equals is called on it.
		if (!(object instanceof Person)) {
			return null;
		}
		if (propertyId.equals(PROPERTY_NAME)) {
			return new MethodProperty(String.class, (Person) object, PERSON_NAME, null);
		}
		if (propertyId.equals(PROPERTY_SURNAME)) {
			return new MethodProperty(String.class, (Person) object, PERSON_SURNAME, null);
		}
		if (propertyId.equals(PROPERTY_LOGIN_ID)) {
			return new MethodProperty(String.class, (Person) object, PERSON_LOGIN_ID, null);
		}
		return null;
	}

	/** All properties are strings. */
	public Class getType(Object propertyId) {
		return String.class;
	}

	/** Test if there is an item with a certain ID. */
	public boolean containsId(Object objectId) {
		return contents.contains(objectId);
	}

	/**
	 * Comparator for the <code>Person</code>s in this container.
	 */
	private class PersonComparator implements Comparator {

		Object propertyId = null;
		/**
		 * 1 for ascending, -1 for descending. Any other order gives 0, which makes every pair
		 * compare equal, and Collections.sort, being stable, then keeps the current order.
		 */
		int sign = 0;

		/**
		 * Create new comparator for persons with the property ID and the sort order. Sets sorting sign
		 * accordingly.
		 */
		PersonComparator(Object propertyId, SortingOrder sortingOrder) {
			this.propertyId = propertyId;
			if (SortingOrder.ASCENDING.equals(sortingOrder)) {
				sign = 1;
			} else if (SortingOrder.DESCENDING.equals(sortingOrder)) {
				sign = -1;
			} else {
				sign = 0;
			}
		}

		/**
		 * Compare two persons with their property IDs and the sorting sign.
		 */
		public int compare(Object o1, Object o2) {
			// Objects that are not persons fail the cast and compare as equal (0).
			try {
				Person person1 = (Person) o1;
				Person person2 = (Person) o2;
				// Null persons sort first when ascending and last when descending. For example,
				// ascending with a null and a person gives -1.
				if (person1 == null) {
					return (person2 == null) ? 0 : (sign * -1);
				} else if (person2 == null) {
					return sign * 1;
				} else {
					return compare(person1, person2);
				}
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 * Helper method for comparison.
		 */
		private int compare(Person person1, Person person2) {
			String v1 = null;
			String v2 = null;
			// An unknown property leaves both values null, so every pair compares equal.
			if (PROPERTY_NAME.equals(propertyId)) {
				v1 = person1.getFirstName();
				v2 = person2.getFirstName();
			} else if (PROPERTY_SURNAME.equals(propertyId)) {
				v1 = person1.getLastName();
				v2 = person2.getLastName();
			} else if (PROPERTY_LOGIN_ID.equals(propertyId)) {
				v1 = person1.getLogin();
				v2 = person2.getLogin();
			}
			if (v1 == null) {
				return (v2 == null) ? 0 : (sign * -1);
			} else if (v2 == null) {
				return sign * 1;
			} else {
				// Names are ordered by the shared name collator rather than by String.compareTo.
				return sign * Util.NAME_COLLATOR.compare(v1, v2);
			}
		}
	}
}
