package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * A component implementing this interface has the possibility to configure
 * groups that should be included/excluded from the calculation (statistics
 * data set).
 * 
 *
 */
public interface SelectGroupsInjectable extends InjectableStatisticsConfig {
	
	/**
	 * Returns the group include/exclude settings to apply when computing this component's
	 * statistics.
	 */
	public SelectGroupsData getSelectedGroupsDefinition();

}
