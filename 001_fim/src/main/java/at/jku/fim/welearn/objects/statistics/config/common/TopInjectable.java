package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * Config that supplies the TopData settings for this statistic.
 */
public interface TopInjectable extends InjectableStatisticsConfig {
	/**
	 * Returns the TOP/BEST/WORST specification for this statistics.
	 * 
	 * @return TOP/BEST/WORST specification for this statistics
	 */
	public TopData getTopDefinition();
}
