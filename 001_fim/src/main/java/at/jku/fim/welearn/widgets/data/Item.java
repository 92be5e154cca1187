package at.jku.fim.welearn.widgets.data;

import java.util.Collection;

/**
 * A row of properties, each found under its property id.
 */
public interface Item {

	/**
	 * Returns the property with the given id, or null if the item has none.
	 */
	public Property getItemProperty(Object id);

	/**
	 * Returns the ids of the properties of this item.
	 */
	public Collection getItemPropertyIds();

}
