package at.jku.fim.welearn.widgets.data.util;

import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A container that holds its items in memory, in an order that can be changed, sorted and filtered.
 * <p>
 * Each property has a type and a default value that new items get. A filter hides the items whose value of a
 * property does not contain a given text; positions ({@link #indexOfId(Object)}, {@link #addItemAt(int, Object)})
 * count all items, hidden ones included.
 */
public class IndexedContainer implements Container {

	/**
	 * All item ids, in order.
	 */
	private List itemIds = new ArrayList();

	/**
	 * The values of each item: item id to a map of property id to value.
	 */
	private Map values = new HashMap();

	/**
	 * The property ids, in the order they were added.
	 */
	private List propertyIds = new ArrayList();

	/**
	 * Property id to type.
	 */
	private Map types = new HashMap();

	/**
	 * Property id to default value.
	 */
	private Map defaults = new HashMap();

	/**
	 * Property id to the text its values must contain, in lower case.
	 */
	private Map filters = new HashMap();

	private List listeners = new ArrayList();

	public IndexedContainer() {
	}

	/**
	 * Adds a property; existing items get the default value.
	 *
	 * @return false if the property exists already
	 */
	public boolean addContainerProperty(Object propertyId, Class type, Object defaultValue) {
		if (propertyId == null || type == null || propertyIds.contains(propertyId)) {
			return false;
		}
		propertyIds.add(propertyId);
		types.put(propertyId, type);
		defaults.put(propertyId, defaultValue);
		for (Iterator i = values.values().iterator(); i.hasNext();) {
			((Map) i.next()).put(propertyId, defaultValue);
		}
		return true;
	}

	/**
	 * Adds an item at the end.
	 *
	 * @return the new item, or null if the id is null or exists already
	 */
	public Item addItem(Object itemId) {
		return addItemAt(itemIds.size(), itemId);
	}

	/**
	 * Adds an item at the given position among all items.
	 *
	 * @return the new item, or null if the id is null or exists already
	 */
	public Item addItemAt(int index, Object itemId) {
		if (itemId == null || values.containsKey(itemId)) {
			return null;
		}
		Map itemValues = new HashMap();
		for (Iterator i = propertyIds.iterator(); i.hasNext();) {
			Object propertyId = i.next();
			itemValues.put(propertyId, defaults.get(propertyId));
		}
		values.put(itemId, itemValues);
		itemIds.add(Math.max(0, Math.min(index, itemIds.size())), itemId);
		fireContentsChange();
		return new IndexedItem(itemId);
	}

	/**
	 * Removes an item and its values.
	 *
	 * @return false if there was no such item
	 */
	public boolean removeItem(Object itemId) {
		if (values.remove(itemId) == null) {
			return false;
		}
		itemIds.remove(itemId);
		fireContentsChange();
		return true;
	}

	public boolean removeAllItems() {
		itemIds.clear();
		values.clear();
		fireContentsChange();
		return true;
	}

	/**
	 * Returns the ids of the items that pass the filters, in order.
	 */
	public Collection getItemIds() {
		if (filters.isEmpty()) {
			return Collections.unmodifiableList(itemIds);
		}
		List visible = new ArrayList();
		for (Iterator i = itemIds.iterator(); i.hasNext();) {
			Object itemId = i.next();
			if (passesFilters(itemId)) {
				visible.add(itemId);
			}
		}
		return Collections.unmodifiableList(visible);
	}

	public int size() {
		return getItemIds().size();
	}

	public Item getItem(Object itemId) {
		return containsId(itemId) ? new IndexedItem(itemId) : null;
	}

	public Collection getContainerPropertyIds() {
		return Collections.unmodifiableList(propertyIds);
	}

	public Property getContainerProperty(Object itemId, Object propertyId) {
		if (!containsId(itemId) || !propertyIds.contains(propertyId)) {
			return null;
		}
		return new IndexedProperty(itemId, propertyId);
	}

	public Class getType(Object propertyId) {
		return (Class) types.get(propertyId);
	}

	/**
	 * Whether the container holds the item and it passes the filters.
	 */
	public boolean containsId(Object itemId) {
		return values.containsKey(itemId) && passesFilters(itemId);
	}

	/**
	 * Returns the position of the item among all items, or -1.
	 */
	public int indexOfId(Object itemId) {
		return itemIds.indexOf(itemId);
	}

	public boolean isFirstId(Object itemId) {
		return !itemIds.isEmpty() && itemIds.get(0).equals(itemId);
	}

	public boolean isLastId(Object itemId) {
		return !itemIds.isEmpty() && itemIds.get(itemIds.size() - 1).equals(itemId);
	}

	/**
	 * Whether the items can be sorted by the property: its values must be comparable.
	 */
	public boolean canSortByProperty(Object propertyId) {
		Class type = getType(propertyId);
		return type != null && Comparable.class.isAssignableFrom(type);
	}

	/**
	 * Sorts the items by the values of the property, nulls first when ascending; texts are compared as words of the
	 * default locale, so case does not separate them. {@code SortingOrder.NONE} and properties that cannot be sorted
	 * leave the order as it is.
	 */
	public void sortByProperty(final Object propertyId, SortingOrder order) {
		if (!canSortByProperty(propertyId) || SortingOrder.NONE.equals(order)) {
			return;
		}
		final int sign = SortingOrder.DESCENDING.equals(order) ? -1 : 1;
		final Collator collator = Collator.getInstance();
		Collections.sort(itemIds, new Comparator() {
			public int compare(Object a, Object b) {
				Comparable va = (Comparable) ((Map) values.get(a)).get(propertyId);
				Object vb = ((Map) values.get(b)).get(propertyId);
				if (va == null || vb == null) {
					return sign * ((va == null ? 0 : 1) - (vb == null ? 0 : 1));
				}
				if (va instanceof String && vb instanceof String) {
					return sign * collator.compare(va, vb);
				}
				return sign * va.compareTo(vb);
			}
		});
		fireContentsChange();
	}

	/**
	 * Hides the items whose value of the property does not contain the text, ignoring case; further filters on other
	 * properties must pass too.
	 */
	public void addContainerFilter(Object propertyId, String filterString) {
		filters.put(propertyId, filterString.toLowerCase());
		fireContentsChange();
	}

	/**
	 * Shows all items again.
	 */
	public void removeAllContainerFilters() {
		filters.clear();
		fireContentsChange();
	}

	private boolean passesFilters(Object itemId) {
		Map itemValues = (Map) values.get(itemId);
		for (Iterator i = filters.entrySet().iterator(); i.hasNext();) {
			Map.Entry filter = (Map.Entry) i.next();
			Object value = itemValues.get(filter.getKey());
			if (value == null || value.toString().toLowerCase().indexOf((String) filter.getValue()) < 0) {
				return false;
			}
		}
		return true;
	}

	public void addListener(Container.ItemSetChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Container.ItemSetChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the items have changed.
	 */
	private void fireContentsChange() {
		Container.ItemSetChangeEvent event = new ItemSetChangeEvent();
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((Container.ItemSetChangeListener) i.next()).containerItemSetChange(event);
		}
	}

	/**
	 * An item of the container.
	 */
	private class IndexedItem implements Item {

		private Object itemId;

		IndexedItem(Object itemId) {
			this.itemId = itemId;
		}

		public Property getItemProperty(Object propertyId) {
			return getContainerProperty(itemId, propertyId);
		}

	}

	/**
	 * One value of one item; it writes into the container.
	 */
	private class IndexedProperty implements Property {

		private Object itemId;

		private Object propertyId;

		IndexedProperty(Object itemId, Object propertyId) {
			this.itemId = itemId;
			this.propertyId = propertyId;
		}

		public Object getValue() {
			Map itemValues = (Map) values.get(itemId);
			return itemValues == null ? null : itemValues.get(propertyId);
		}

		/**
		 * Stores the value, converted as in {@link ObjectProperty}; a removed item takes no value.
		 */
		public void setValue(Object newValue) throws ReadOnlyException, ConversionException {
			Map itemValues = (Map) values.get(itemId);
			if (itemValues == null) {
				throw new ReadOnlyException("The item has been removed");
			}
			itemValues.put(propertyId, ObjectProperty.convert(newValue, getType()));
		}

		public Class getType() {
			return IndexedContainer.this.getType(propertyId);
		}

		public boolean isReadOnly() {
			return false;
		}

		public void setReadOnly(boolean newStatus) {
		}

		public String toString() {
			Object value = getValue();
			return value == null ? null : value.toString();
		}

	}

	/**
	 * The event sent when the items of the container have changed.
	 */
	private class ItemSetChangeEvent extends EventObject implements Container.ItemSetChangeEvent {

		ItemSetChangeEvent() {
			super(IndexedContainer.this);
		}

		public Container getContainer() {
			return IndexedContainer.this;
		}

	}

}
