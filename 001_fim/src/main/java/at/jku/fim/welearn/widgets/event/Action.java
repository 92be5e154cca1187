package at.jku.fim.welearn.widgets.event;

import at.jku.fim.welearn.widgets.terminal.Resource;

/**
 * An action that a user can start on an item, for example from the row of a table.
 */
public abstract class Action implements Cloneable {

	/**
	 * The caption shown for the action.
	 */
	private String caption;

	/**
	 * Creates an action with a caption and no icon.
	 */
	public Action(String caption) {
		this.caption = caption;
	}

	/**
	 * Returns the caption shown for the action.
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Returns the icon shown for the action; a plain action has none.
	 */
	public Resource getIcon() {
		return null;
	}

}
