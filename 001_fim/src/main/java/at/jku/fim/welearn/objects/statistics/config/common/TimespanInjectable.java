package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * Objects implementing this interface are fully-usable injectables, which are directly initializable
 * by a TimespanGUI
 * 
 */
public interface TimespanInjectable extends InjectableStatisticsConfig {

	/**
	 * The definition of the timespan, which is injected in this object.
	 */
	public TimespanData getTimespanDefinition();
}
