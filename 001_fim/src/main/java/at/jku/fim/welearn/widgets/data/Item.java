package at.jku.fim.welearn.widgets.data;

/**
 * A row of properties, each found under its property id.
 */
public interface Item {

	/**
	 * Returns the property with the given id, or null if the item has none.
	 */
	public Property getItemProperty(Object id);

}
