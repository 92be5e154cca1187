package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * Objects implementing this interface are fully-usable injectables, which are directly initializable
 * by a Top-Best-GUI
 * 
 */
public interface TopBestInjectable extends InjectableStatisticsConfig {

	/**
	 * The definition of topness, which is injected in this object.
	 */
	public TopData getTopDefinition();
}
