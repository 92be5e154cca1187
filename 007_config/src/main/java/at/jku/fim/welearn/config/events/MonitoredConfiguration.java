package at.jku.fim.welearn.config.events;

import org.apache.commons.configuration.Configuration;

/**
 * A configuration that tells registered listeners when it moves between MODIFIED and SAVED.
 * getState gives the state without waiting for an event.
 */
public interface MonitoredConfiguration extends Configuration {

	/**
	 * Registers the specified listener for receiving <code>ConfigStateChangeEvent</code>s pushed
	 * by this configuration.
	 *
	 * @param listener Instance of <code>ConfigStateChangeListener</code> to be notified when
	 * configuration state changes.
	 */
	public void addConfigStateChangeListener( ConfigStateChangeListener listener );

	/**
	 * Removes the specified listener from receiving configuration state change related events.
	 *
	 * @param listener Instance of <code>ConfigStateChangeListener</code> to be de-registered.
	 */
	public void removeConfigStateChangeListener( ConfigStateChangeListener listener );

	/**
	 * Returns current configuration state.
	 *
	 * @return Current configuration state.
	 */
	public ConfigState getState();

}
