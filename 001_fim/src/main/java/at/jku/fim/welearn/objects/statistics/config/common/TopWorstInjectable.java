package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * With this, TopGUI offers only the show-all and worst-entries options.
 */
public interface TopWorstInjectable extends InjectableStatisticsConfig {
	/**
	 * Returns the TOP/BEST/WORST specification for this statistics.
	 * 
	 * @return TOP/BEST/WORST specification for this statistics
	 */
	public TopData getTopDefinition();
}
