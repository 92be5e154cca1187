package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;

/**
 * A component using a single systemobject definition, to whose changes
 * should be listened on.
 *
 */
public interface MonitorSingleObjectInjectable extends InjectableStatisticsConfig {
    
    /**
     * Returns the object whose changes this component should follow.
     */
    public MonitorSingleObjectData getMonitoredObject();

}
