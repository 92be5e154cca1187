package at.jku.fim.welearn.widgets.event;

import at.jku.fim.welearn.widgets.terminal.Resource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

/**
 * Abstract {@code Action} that implements convenience methods for managing action properties.
 *
 * Subclasses need only implement the actionPerformed() method.
 * <p>
 * This implementation of the ExtendedAction class allows to manipulate properties, such as a caption, an icon, and so on,
 * independently.
 */
public abstract class ExtendedAction extends Action {

	/**
	 * Used to access the <i>Default</i> property key.
	 */
	public static final String DEFAULT = "Default";

	/**
	 * Used to access the <i>Name</i> property key.
	 */
	public static final String NAME = "Name";

	/**
	 * Used to access the <i>Description</i> property key.
	 */
	public static final String DESCRIPTION = "Description";

	/**
	 * Used to access the <i>Icon</i> property key.
	 */
	public static final String ICON = "Icon";

	/**
	 * Used to hold the properties of this Action
	 */
	private HashMap values;

	/**
	 * Used to store the enabled status of this action.
	 */
	protected boolean enabled = true;

	/**
	 * This {@code PropertyChangeSupport} instance manages event coordination and dispatching.
	 */
	protected PropertyChangeSupport changeSupport;

	/**
	 * Construct a new action.
	 */
	public ExtendedAction() {
		// The superclass always gets an empty caption. This class keeps its caption under NAME in
		// its own map.
		super("");
	}

	/**
	 * Construct a new action object for the supplied caption and optional icon.
	 *
	 * @param caption
	 *            A {@code String} reference holding the action caption.
	 * @param icon
	 *            A {@code Resource} reference pointing to an icon.
	 */
	public ExtendedAction(String caption, Resource icon) {
		super("");
		// No listener can exist yet, so these calls store values without firing events. A null
		// caption or icon is simply not stored.
		putValue(NAME, caption);
		putValue(ICON, icon);
	}

	/**
	 * Construct a new action object for the supplied caption.
	 *
	 * @param caption
	 *            A {@code String} reference holding the action caption.
	 */
	public ExtendedAction(String caption) {
		super("");
		putValue(NAME, caption);
	}

	/**
	 * All subclasses needs to implement the abstract actionPerformed() method of this class.
	 */
	public abstract void actionPerformed();

	/**
	 * Returns the caption of the Action.
	 */
	public String getCaption() {
		// putValue accepts any Object, so a non-String stored under NAME makes this cast throw
		// ClassCastException.
		return (String) getValue(NAME);
	}

	/**
	 * Returns the description of the Action.
	 */
	public String getDescription() {
		return (String) getValue(DESCRIPTION);
	}

	/**
	 * Returns the icon of the Action.
	 */
	public Resource getIcon() {
		return (Resource) getValue(ICON);
	}

	/**
	 * Sets the caption of the Action.
	 */
	public void setCaption(String newCaption) {
		putValue(NAME, newCaption);
	}

	/**
	 * Sets the description of the Action.
	 */
	public void setDescription(String newDescription) {
		putValue(DESCRIPTION, newDescription);
	}

	/**
	 * Sets the icon of the Action.
	 */
	public void setIcon(Resource newIcon) {
		putValue(ICON, newIcon);
	}

	/**
	 * Gets action properties.
	 *
	 * @param key
	 *            possible values are:
	 *            <ul>
	 *            <li>{@code ExtendedAction.DEFAULT}</li> <li>{@code ExtendedAction.NAME}</li>
	 *            <li>{@code ExtendedAction.DESCRIPTION}</li> <li>{@code ExtendedAction.ICON}</li>
	 *            </ul>
	 */
	public Object getValue(String key) {
		// The map is created on the first putValue. Until then every key reads as null.
		if (values == null) {
			return null;
		}
		return values.get(key);
	}

	/**
	 * Sets action properties.
	 *
	 * @param key
	 *            possible values are:
	 *            <ul>
	 *            <li>{@code ExtendedAction.DEFAULT}</li> <li>{@code ExtendedAction.NAME}</li>
	 *            <li>{@code ExtendedAction.DESCRIPTION}</li> <li>{@code ExtendedAction.ICON}</li>
	 *            </ul>
	 * @param value
	 *            the new property value; {@code null} removes the property
	 */
	public void putValue(String key, Object value) {
		Object oldValue = null;
		if (values == null) {
			values = new HashMap();
		}
		if (values.containsKey(key)) {
			oldValue = values.get(key);
		}
		// Because null removes the key, getValue cannot tell an absent key from a null one.
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		// Fired for removals too, with the new value null.
		firePropertyChange(key, oldValue, value);
	}

	/**
	 * Cheks whether the action is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enables or disables the action.
	 */
	public void setEnabled(boolean newValue) {
		boolean oldValue = enabled;
		if (oldValue != newValue) {
			enabled = newValue;
			// Fired only on an actual change, with the old and new state as Boolean values.
			firePropertyChange("enabled", new Boolean(oldValue), new Boolean(newValue));
		}
	}

	/**
	 * Notifies all observers.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Equal non-null values send no event. If either side is null the event is always passed
		// on, including null to null.
		if (changeSupport == null || (oldValue != null && newValue != null && oldValue.equals(newValue))) {
			return;
		}
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Adds the specified property change listener.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Created with the first listener. Before that, putValue and setEnabled fire nothing.
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes the specified property change listener.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Retrieves the listeners.
	 *
	 * @return All added PropertyChangeListener objects or an empty array if none are added.
	 */
	public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
		if (changeSupport == null) {
			return new PropertyChangeListener[0];
		}
		return changeSupport.getPropertyChangeListeners();
	}

	/**
	 * Creates a copy of this action.
	 *
	 * @throws CloneNotSupportedException
	 * @return A copy of this action.
	 */
	protected Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the copy shares changeSupport. Its listeners,
		// and the event source they see, are those of the original. Only the values map is copied,
		// not the values in it.
		ExtendedAction newAction = (ExtendedAction) super.clone();
		synchronized (this) {
			if (values != null) {
				newAction.values = (HashMap) values.clone();
			}
		}
		return newAction;
	}

}
