/*
 * Contract for one configuration page: its title, description, help link, Swing component and
 * binding to the configurator and shared configuration.
 */
package at.jku.fim.welearn.config;

import at.jku.fim.welearn.config.events.MonitoredConfiguration;

import java.net.URL;

import javax.swing.JComponent;

public interface ConfigurationApplet {

	public abstract String getTitle();

	public abstract String getDescription();

	public abstract URL getHelpPage();

	public abstract void initialize(Configurator configurator,
			MonitoredConfiguration config);

	public abstract JComponent getConfigurationComponent();

}
