package at.jku.fim.welearn.widgets.data.util;

import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * Base class of containers whose items the subclass loads itself (for example the objects of a folder) and that the
 * user can sort but not change.
 * <p>
 * The item ids are the elements of {@link #contents}, in its order. A subclass fills the list, sorts it in
 * {@link #doSort()} by {@link #getSortProperty()} and {@link #getSortOrder()}, and calls {@link #fireContentsChange()}
 * when it has changed.
 */
public abstract class UnmodifiableSortableContainer implements Container {

	/**
	 * The item ids, in the order of the container.
	 */
	protected List contents = new ArrayList();

	/**
	 * The item set change listeners.
	 */
	private List listeners = new ArrayList();

	/**
	 * The property id the items are sorted by, or null.
	 */
	private Object sortPropertyId;

	private SortingOrder sortOrder = SortingOrder.NONE;

	public UnmodifiableSortableContainer() {
	}

	/**
	 * Whether the items can be sorted by the given property.
	 */
	public abstract boolean canSortByProperty(Object propertyId);

	/**
	 * Sorts {@link #contents} by the current sort property and order.
	 */
	protected abstract void doSort();

	/**
	 * Sorts the items by the given property in the given order, if they can be sorted by it, and tells the listeners.
	 */
	public void sortByProperty(Object propertyId, SortingOrder order) {
		if (!canSortByProperty(propertyId)) {
			return;
		}
		internalSetSortPropertyId(propertyId);
		internalSetSortOrder(order);
		doSort();
		fireContentsChange();
	}

	/**
	 * Returns the property id the items are sorted by, or null.
	 */
	public Object getSortProperty() {
		return sortPropertyId;
	}

	/**
	 * Returns the order the items are sorted in.
	 */
	public SortingOrder getSortOrder() {
		return sortOrder;
	}

	protected void internalSetSortPropertyId(Object propertyId) {
		sortPropertyId = propertyId;
	}

	protected void internalSetSortOrder(SortingOrder order) {
		sortOrder = order;
	}

	public Collection getItemIds() {
		return Collections.unmodifiableList(contents);
	}

	public int size() {
		return contents.size();
	}

	/**
	 * Returns the position of the item in the container, or -1.
	 */
	public int indexOfId(Object itemId) {
		return contents.indexOf(itemId);
	}

	public abstract Item getItem(Object itemId);

	public abstract Collection getContainerPropertyIds();

	public abstract Property getContainerProperty(Object itemId, Object propertyId);

	public abstract Class getType(Object propertyId);

	public abstract boolean containsId(Object itemId);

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
	protected void fireContentsChange() {
		Container.ItemSetChangeEvent event = new ItemSetChangeEvent();
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((Container.ItemSetChangeListener) i.next()).containerItemSetChange(event);
		}
	}

	/**
	 * An item of the container; its properties are those the container gives for its id.
	 */
	public class ObjectItem implements Item {

		private Object id;

		public ObjectItem(Object id) {
			this.id = id;
		}

		public Property getItemProperty(Object propertyId) {
			return getContainerProperty(id, propertyId);
		}

	}

	/**
	 * The event sent when the items of the container have changed.
	 */
	private class ItemSetChangeEvent extends EventObject implements Container.ItemSetChangeEvent {

		ItemSetChangeEvent() {
			super(UnmodifiableSortableContainer.this);
		}

		public Container getContainer() {
			return UnmodifiableSortableContainer.this;
		}

	}

}
