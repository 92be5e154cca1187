package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * Interface which declares that a statistics configuration allows to 
 * choose between the statistic calculation modes.
 */
public interface CalculationModeInjectable extends InjectableStatisticsConfig {
	
	/**
	 * Returns the calculation mode settings of the implementing statistics configuration.
	 */
	public CalculationModeData getCalcModeDefinition();
}
