/*
 * Builds a single-choice option group for day, week or month aggregation and translates between
 * its selected caption and a GroupByPeriodData aggregation mode. createConfigurationPane creates
 * the select that getConfiguration and setConfiguration both read and write, so it has to run
 * before either of them. The three caption strings are both what the user sees and the values the
 * translation code compares against, so changing a caption changes both directions at once.
 * setDescription and getConfigTitle supply the explanatory text and heading shown with the pane.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;

import org.apache.log4j.Logger;

/**
 * Enhances the AbstractStatisticsConfigGUI class to make the aggregation
 * period (day, week or month) configurable through the user.
 * 
 */
public class GroupByPeriodGUI extends AbstractStatisticsConfigGUI {
    
    private static final Logger logger = Logger.getLogger(GroupByPeriodGUI.class);

    /**
     * Caption shown in the select and matched with equals in getConfiguration and in the
     * validator; every comparison uses this field, so renaming the caption here keeps them all in
     * step.
     */
    private static String GROUP_BY_DAY = "Group by day";

    private static String GROUP_BY_WEEK = "Group by week";

    private static String GROUP_BY_MONTH = "Group by month";
    
    protected Select groupBySelect;

    /**
     * {@inheritDoc}
     */
    public Component createConfigurationPane() {
        Panel p = new Panel();

        // Assigned here rather than in a constructor, so the field stays null until this method
        // has run.
        groupBySelect = new Select("Desired aggregation level");
        groupBySelect.setStyle("optiongroup");
        groupBySelect.addItem(GROUP_BY_DAY);
        groupBySelect.addItem(GROUP_BY_WEEK);
        groupBySelect.addItem(GROUP_BY_MONTH);
        // set default value
        groupBySelect.setValue(GROUP_BY_DAY);
        // The validator checks the select's own current value rather than its argument v and
        // accepts only one of the three captions; null or any other value fails with the message
        // below.
        groupBySelect.addValidator(
        		new Validator() {
        			
        			public void validate(Object v) throws InvalidValueException {
        				if (!isValid(v)) {
        	                throw new InvalidValueException("You must select an option!");
        	            }
        			}
        			
        	        public boolean isValid(Object v) {
        				Object value = groupBySelect.getValue();
        	            if (value != null && value instanceof String) {
        	            	String s = (String) value;
    	            		return s.equals(GROUP_BY_DAY) ||
    	            			   s.equals(GROUP_BY_WEEK) ||
    	            			   s.equals(GROUP_BY_MONTH);
        	            }
        	            return false;
        	        }
        	    }
        );
        p.addComponent(groupBySelect);
        p.dependsOn(groupBySelect);

        return p;
    }
    
    /**
     * {@inheritDoc}
     */
    public StatisticsConfigData getConfiguration() {
        GroupByPeriodData result = new GroupByPeriodData();

        // If the value matches none of the three captions, no setter is called and result keeps
        // whatever aggregation mode a new GroupByPeriodData starts with.
        final Object selected = groupBySelect.getValue();
        if (selected != null && selected instanceof String) {
            final String selectedStr = (String) selected;
            if (selectedStr.equals(GROUP_BY_DAY)) {
                result.setAggregationMode(GroupByPeriodData.AggregationMode.DAY); 
            } else if (selectedStr.equals(GROUP_BY_WEEK)) {
                result.setAggregationMode(GroupByPeriodData.AggregationMode.WEEK); 
            } else if (selectedStr.equals(GROUP_BY_MONTH)) {
                result.setAggregationMode(GroupByPeriodData.AggregationMode.MONTH); 
            }
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setConfiguration(StatisticsConfigData data) {
        // The checks run in the order day, week, month and the first true one wins; if none is
        // true the select keeps its current value. Data of any other type only logs an error and
        // leaves the select unchanged.
        if (data != null && data instanceof GroupByPeriodData) {
            GroupByPeriodData realData = (GroupByPeriodData) data;
            if (realData.groupByDay()) {
                groupBySelect.setValue(GROUP_BY_DAY); 
            } else if (realData.groupByWeek()) {
                groupBySelect.setValue(GROUP_BY_WEEK);
            } else if (realData.groupByMonth()) {
                groupBySelect.setValue(GROUP_BY_MONTH); 
            }
        } else {
            logger.error("Tried to initialize configuration interface with invalid data.");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setDescription(ComponentContainer container) {
        final Label labelBelow = new Label();
        labelBelow.setContentMode(3);
        labelBelow.setValue("These statistics present data in an aggregated form. Here you have to choose between three levels of granularity. <br/>Please note that the longer the selected period of time is, the lower the granularity of aggregation should be. Otherwise the statistics can easily seem to be \"overloaded\".");
        container.addComponent(labelBelow);
        
    }

    /**
     * {@inheritDoc}
     */
    public String getConfigTitle() {
        return "Aggregation Level";
    }

}
