package at.jku.fim.welearn.objects.statistics.config;

import at.jku.fim.welearn.widgets.ui.AbstractField;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;

import java.util.Iterator;

public abstract class AbstractStatisticsConfigGUI {
	
	private Component configurationPane;
	
	/**
	 * The injectable statistics supported by the corresponding configuration 
	 * interface.
	 */
	private Class injectableStatisticsConfig;
	
	/**
	 * A null class, or one not implementing InjectableStatisticsConfig, is ignored and any
	 * previously stored class is kept.
	 */
	public final void initConfigurationInterface(Class injectableStatisticsConfig) {
	   if (injectableStatisticsConfig != null 
	   		&& InjectableStatisticsConfig.class.isAssignableFrom(injectableStatisticsConfig)) {
	   	this.injectableStatisticsConfig = injectableStatisticsConfig;
	   }		
	}
	
	/**
	 * The pane is created on the first call and the same instance is returned afterwards.
	 */
	public final Component getConfigurationPane() {
		if (configurationPane==null) {
			configurationPane = createConfigurationPane();
		}
		return configurationPane;
	}
	
	protected abstract Component createConfigurationPane();
	
	/**
	 * @return Returns the configuration object holding the current configuration 
	 *         state.
	 */
	public abstract StatisticsConfigData getConfiguration();
	
	/**
	 * @param configData The configuration data object with which the displayed 
	 *        configuration state should be initialized.
	 */
	public abstract void setConfiguration(StatisticsConfigData configData);			
	
	/**
	 * Checks whether all fields contained by the container are valid.
	 * @param cc The container.
	 * @return true if all fields are valid.
	 */
	protected static boolean checkContainerIsValid(ComponentContainer cc) {
		// A null container counts as valid.
		if (cc==null) {
			return true;
		}
		boolean hasValidComponents = true;
		Iterator componentIterator = cc.getComponentIterator();
		// Stops at the first invalid field. Nested containers are checked recursively, so an
		// invalid field at any depth makes the result false.
		while (hasValidComponents && componentIterator.hasNext()) {
			Component c = (Component)componentIterator.next();
			if (c instanceof AbstractField) {
				AbstractField af = (AbstractField)c;
				if (!af.isValid()) {
					hasValidComponents = false;
				}
			}			
			if (hasValidComponents && c instanceof ComponentContainer) {				
				ComponentContainer innerContainer = (ComponentContainer)c;
				if (!checkContainerIsValid(innerContainer)) {
					hasValidComponents = false;
				}
			}			
		}	
		return hasValidComponents;
	}
	
	protected boolean doContainerValidation() {
		// Before the pane has been created, validation always fails.
		if (configurationPane==null) {
			return false;
		}
		if (configurationPane instanceof AbstractField) {
			AbstractField af = (AbstractField)configurationPane;
			if (!af.isValid()) {
				return false;
			}
		} else if (configurationPane instanceof ComponentContainer) {
			ComponentContainer cc = (ComponentContainer)configurationPane;
			if (!checkContainerIsValid(cc)) {
				return false;
			}			
		}
		// A pane that is neither a field nor a container counts as valid.
		return true;
	}
	
	public boolean isValid() {
		return doContainerValidation();
	}
	
	protected final Class getInjectableStatisticsConfig() {
		return injectableStatisticsConfig;
	}
	
	public void setDescription(ComponentContainer cc) {
		
	}
	
	public abstract String getConfigTitle();
}
