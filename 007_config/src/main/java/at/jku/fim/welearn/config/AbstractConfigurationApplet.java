/*
 * Provides a base for configuration pages that are themselves gradient panels. The title,
 * description and help link come from the constructors and can be changed later by subclasses. The
 * configurator and the shared configuration arrive only through initialize, which stores them and
 * then calls the onInitialize hook. Subclasses therefore see null from getConfiguration and
 * getConfigurator until initialize has run.
 */
package at.jku.fim.welearn.config;

import at.jku.fim.welearn.config.events.MonitoredConfiguration;
import at.jku.fim.welearn.config.ui.JGradientPanel;

import java.net.URL;

import javax.swing.JComponent;

public abstract class AbstractConfigurationApplet extends JGradientPanel implements ConfigurationApplet  {

	private String title;
	private String description;
	private URL helpPage;
	
	private Configurator configurator;
	private MonitoredConfiguration config;
	
	public AbstractConfigurationApplet(String title, String description) {
		super();
		this.title = title;
		this.description = description;
	}

	public AbstractConfigurationApplet(String title, String description, URL helpPage) {
		super();
		this.title = title;
		this.description = description;
		this.helpPage = helpPage;
	}
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.config.ConfigurationApplet#getConfigurationComponent()
	 */
	public JComponent getConfigurationComponent() {
		// The panel itself is the component the configurator displays.
		return this;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.config.ConfigurationApplet#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.config.ConfigurationApplet#getHelpPage()
	 */
	public URL getHelpPage() {
		return helpPage;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.config.ConfigurationApplet#getTitle()
	 */
	public String getTitle() {
		return title;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.config.ConfigurationApplet#initialize(at.jku.fim.welearn.config.Configurator, at.jku.fim.welearn.config.events.MonitoredConfiguration)
	 */
	public final void initialize(Configurator configurator, MonitoredConfiguration config) {
		// Both references are stored before the hook runs, so onInitialize can already use
		// getConfiguration and getConfigurator.
		this.configurator = configurator;
		this.config = config;
		onInitialize();
	}

	protected MonitoredConfiguration getConfiguration() {
		return this.config;
	}
	
	protected Configurator getConfigurator() {
		return this.configurator;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	protected void setHelpPage(URL helpPage) {
		this.helpPage = helpPage;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Does nothing by default; subclasses override it to build their content once the
	 * configuration is available.
	 */
	protected void onInitialize() {
	}
}
