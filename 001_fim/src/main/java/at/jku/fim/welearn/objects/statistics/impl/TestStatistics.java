/*
 * A statistics category that accepts five kinds of configuration (grouping period, selected
 * groups, timespan, top list and calculation mode) but produces no reports, since reset and
 * refresh do nothing and the report list is always empty. Each getter returns the same
 * configuration object, created once when the instance is built, so anything a caller sets on it
 * stays with this instance.
 */
package at.jku.fim.welearn.objects.statistics.impl;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeData;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.statistics.config.common.TopInjectable;

/**
 * Test statistic.
 * 
 */
public class TestStatistics extends StatisticsCategory implements GroupByPeriodInjectable, SelectGroupsInjectable,
        TimespanInjectable, TopInjectable, CalculationModeInjectable{

    /**
     * Package-private fields, each created once per instance; none of them is read by the empty
     * refresh or report methods.
     */
    GroupByPeriodData aggregationData = new GroupByPeriodData();
    SelectGroupsData groupsData = new SelectGroupsData();
    TimespanData timespanData = new TimespanData();
    TopData topData = new TopData();
    CalculationModeData calcData = new CalculationModeData();

    @Override
    protected void reset() {
    }

    @Override
    protected void doRefresh() {
    }

    @Override
    public SingleStatistics[] getStatisticsReports() {
        // An empty array rather than null, so callers that loop over the reports simply find
        // nothing.
        return new SingleStatistics[0];
    }

    @Override
    public GroupByPeriodData getGroupByPeriodDefinition() {
        return aggregationData;
    }

    @Override
    public SelectGroupsData getSelectedGroupsDefinition() {
        return groupsData;
    }

    @Override
    public TimespanData getTimespanDefinition() {
        return timespanData;
    }

    @Override
    public TopData getTopDefinition() {
        return topData;
    }

    @Override
    public CalculationModeData getCalcModeDefinition() {
        return calcData;
    }

}
