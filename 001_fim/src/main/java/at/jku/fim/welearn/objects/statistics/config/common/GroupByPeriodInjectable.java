package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * A component implementing this interface has the possibility to configure
 * if its data is aggregated on a period by week, day or month basis.
 *
 */
public interface GroupByPeriodInjectable extends InjectableStatisticsConfig {
	
	/**
	 * Returns the aggregation period chosen for this component's data: day, week or month.
	 */
	public GroupByPeriodData getGroupByPeriodDefinition();

}
