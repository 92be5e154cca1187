package at.jku.fim.welearn.config.events;

import java.util.EventObject;

import org.apache.commons.configuration.Configuration;

/**
 * Denotes an event related to change in configuration state.
 */
public class ConfigStateChangeEvent extends EventObject
{
	/** Current configuration state. **/
	private ConfigState state;

	/**
	 * Constructs a new <code>ConfigStateChangeEvent</code>
	 *
	 * @param configuration Associated configuration.
	 * @param state Current configuration state.
	 */
	public ConfigStateChangeEvent( Configuration configuration, ConfigState state )
	{
		// The source is the configuration whose state changed. MonitoredFileConfiguration passes
		// itself, so listeners get the wrapper through getSource.
		super( configuration );
		this.state = state;
	}

	/**
	 * Gets the current configuration state.
	 *
	 * @return Current configuration state.
	 */
	public ConfigState getState()
	{
		return state;
	}

}
