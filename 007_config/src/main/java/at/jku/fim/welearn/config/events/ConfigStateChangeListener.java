package at.jku.fim.welearn.config.events;

import java.util.EventListener;

/**
 * Receives events of type <code>ConfigStateChangeEvent</code> when configurations state is changed.
 */
public interface ConfigStateChangeListener extends EventListener
{
	/**
	 * Invoked when configuration state is changed.
	 * @param event Event indicating the state change.
	 */
	public void stateChanged( ConfigStateChangeEvent event );
}
