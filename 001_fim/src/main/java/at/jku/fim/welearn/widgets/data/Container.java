package at.jku.fim.welearn.widgets.data;

import java.util.Collection;

/**
 * A set of items, each found under its item id, that share the same property ids.
 * <p>
 * The property with id {@code p} of the item with id {@code i} is {@code getContainerProperty(i, p)}.
 */
public interface Container {

	/**
	 * Returns the ids of all items, in the order of the container.
	 */
	public Collection getItemIds();

	/**
	 * Returns the number of items.
	 */
	public int size();

	/**
	 * Returns the item with the given id, or null.
	 */
	public Item getItem(Object itemId);

	/**
	 * Returns the ids of the properties every item has.
	 */
	public Collection getContainerPropertyIds();

	/**
	 * Returns one property of one item, or null if either id is unknown.
	 */
	public Property getContainerProperty(Object itemId, Object propertyId);

	/**
	 * Returns the type of the property with the given id.
	 */
	public Class getType(Object propertyId);

	/**
	 * Whether the container holds an item with the given id.
	 */
	public boolean containsId(Object itemId);

	/**
	 * Event that tells that items were added to or removed from a container, or reordered.
	 */
	public interface ItemSetChangeEvent {

		/**
		 * Returns the container whose items have changed.
		 */
		public Container getContainer();

	}

	/**
	 * Listener for changes of the set of items of a container.
	 */
	public interface ItemSetChangeListener {

		public void containerItemSetChange(Container.ItemSetChangeEvent event);

	}

}
