package at.jku.fim.welearn.widgets.ui;

/**
 * Names the renderers and the components share.
 * <p>
 * A renderer appends a moniker to {@code "wWdg_" + id} to name a request parameter; the component reads the
 * parameter back under the same name.
 */
public interface ComponentConstants {

	/**
	 * Suffix of the parameter that carries an action of a component, such as a page change of a table.
	 */
	public static final String MONIKER_ACTION = "_action";

	/**
	 * Suffix of the parameter that carries an action on one item, as {@code "<itemKey>,<actionKey>"}.
	 */
	public static final String MONIKER_ITEM_ACTION = "_itemaction";

}
