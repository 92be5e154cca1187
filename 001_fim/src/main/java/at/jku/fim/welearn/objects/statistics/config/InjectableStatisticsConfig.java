package at.jku.fim.welearn.objects.statistics.config;

/**
 * General interface which declares that a (statistics) configuration option 
 * can be injected into the StatisticsConfigurationPage.
 */
public interface InjectableStatisticsConfig {

}
