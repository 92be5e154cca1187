/*
 * Keeps whatever configuration data it is given and returns it as is, creating an empty
 * MonitorSingleObjectData on first read if none was set. It builds no pane and always reports
 * itself valid.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.widgets.ui.Component;

/**
 * Configuration GUI allowing for setting a single system object
 * being monitored by the statistics.
 *
 */
public class MonitorSingleObjectGUI extends AbstractStatisticsConfigGUI {
    
    private StatisticsConfigData buffer;
    
    public MonitorSingleObjectGUI() {
    }
    
    public Component createConfigurationPane() {
    	return null;
    }

    public void setConfiguration(StatisticsConfigData data) {
        // Stored without a type check, so getConfiguration can hand back data of any
        // StatisticsConfigData subtype.
        buffer = data;
    }

    public StatisticsConfigData getConfiguration() {
        if (buffer == null) {
            buffer = new MonitorSingleObjectData();
        }
        return buffer;
    }

    public boolean isValid() {
        return true;
    }

    public String getConfigTitle() {
        return "Object settings";
    }
}
