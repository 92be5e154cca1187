/*
 * Converts per-period session figures from CalcSessionDurationPerTimeData into five JFreeChart
 * time series. These are maximum, minimum and average usage minutes, average logins per user, and
 * user count. Three reports are built from them, each with bar chart, line chart and table views.
 * reset builds the calculation module from the shared timespan and grouping settings, doRefresh
 * refreshes it and rebuilds the series, and getStatisticsReports reads those series, so the calls
 * must come in that order. The grouping setting decides whether each point is a day, week or
 * month.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcSessionDurationPerTimeData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.Collection;

import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.Week;

public class SessionDurationOverTimeStatistics extends StatisticsCategory implements TimespanInjectable, GroupByPeriodInjectable, HibernateDependencyMarker 
{
    /**
     * Null until reset runs; doRefresh calls refresh on it without a check.
     */
    private CalcSessionDurationPerTimeData sessionCalc;
    /**
     * Never reassigned here, so getTimespanDefinition and the calculation module see one and the
     * same object.
     */
    private TimespanData timespanData = new TimespanData();
    private GroupByPeriodData aggregationData = new GroupByPeriodData();
    
    /**
     * All five series fields are replaced together in calculateDataSets; before its first run with
     * a grouping set, they are null.
     */
    protected TimeSeries maxTimeDataset;
    protected TimeSeries minTimeDataset;

    //recreate the calculation module on reset
    protected void reset()
    {
        // A new module replaces the previous one and its results; the series themselves stay as
        // they are until the next doRefresh.
        sessionCalc = new CalcSessionDurationPerTimeData(timespanData, aggregationData);
    }
    
    //refresh the calculation module and rebuild the datasets
    protected void doRefresh()
    {
        sessionCalc.refresh();
        // Must follow refresh so the series are built from the module's new results.
        calculateDataSets();
    }
    
    /**
     * Checks day, then week, then month; with none set, every series keeps its earlier contents.
     * Within a branch, all five series share one period class and get one point per record at the
     * same period. TimeSeries.add rejects a period already present, so the data must hold one
     * record per period.
     */
    protected void calculateDataSets()
    {
        if(aggregationData.groupByDay())
        {
            maxTimeDataset = new TimeSeries("Maximal WeLearn usage time per day", "Day", "Minutes", Day.class);
            minTimeDataset = new TimeSeries("Minimal WeLearn usage time per day", "Day", "Minutes", Day.class);
            avgTimeDataset = new TimeSeries("Average time spent in WeLearn per user per day", "Day", "Minutes", Day.class);
            avgNumSessionsDataset = new TimeSeries("Average number of logins per user per day", "Day", "Minutes", Day.class);
            numUsersDataset = new TimeSeries("Number of users", "Day", "Count", Day.class);
            // The cast assumes getSessionDurationData returns a Collection of SessionDataStruct,
            // otherwise ClassCastException is raised. Iteration order does not affect the result,
            // since TimeSeries keeps its items ordered by period.
            for(CalcSessionDurationPerTimeData.SessionDataStruct st : (Collection<CalcSessionDurationPerTimeData.SessionDataStruct>) sessionCalc.getSessionDurationData() )
            {
                // Day takes day, month (1 to 12) and year, so a record for day 5, month 3, year
                // 2010 lands on 5 March 2010 in every series.
                maxTimeDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(st.getMaxLoginTime()));
                minTimeDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(st.getMinLoginTime()));
                avgTimeDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(st.getAverageLoginTime()));
                // The average is rounded half up with Math.round before storing: 2.5 becomes 3 and
                // 2.4 becomes 2, so charts and table show whole numbers only.
                avgNumSessionsDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(Math.round(st.getAverageNumSessionsPerUser())));
                // The user counts are read only by the average-logins report, which passes them to
                // its charts next to the averages.
                numUsersDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(st.getNumUsers()));
            }
        }
        else if(aggregationData.groupByWeek())
        {
            maxTimeDataset = new TimeSeries("Maximal WeLearn usage time per week", "Week", "Minutes", Week.class);
            minTimeDataset = new TimeSeries("Minimal WeLearn usage time per week", "Week", "Minutes", Week.class);
            avgTimeDataset = new TimeSeries("Average time spent in WeLearn per user per week", "Week", "Minutes", Week.class);
            avgNumSessionsDataset = new TimeSeries("Average number of logins per user per week", "Week", "Minutes", Week.class);
            numUsersDataset = new TimeSeries("Number of users", "Week", "Count", Week.class);
            for(CalcSessionDurationPerTimeData.SessionDataStruct st : (Collection<CalcSessionDurationPerTimeData.SessionDataStruct>) sessionCalc.getSessionDurationData() )
            {
                // Week takes week number and year; the record's day and month are ignored in this
                // branch.
                maxTimeDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(st.getMaxLoginTime()));
                minTimeDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(st.getMinLoginTime()));
                avgTimeDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(st.getAverageLoginTime()));
                avgNumSessionsDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(Math.round(st.getAverageNumSessionsPerUser())));
                numUsersDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(st.getNumUsers()));
            }
        }
        else if(aggregationData.groupByMonth())
        {
            maxTimeDataset = new TimeSeries("Maximal WeLearn usage time per month", "Month", "Minutes", Month.class);
            minTimeDataset = new TimeSeries("Minimal WeLearn usage time per month", "Month", "Minutes", Month.class);
            avgTimeDataset = new TimeSeries("Average time spent in WeLearn per user per month", "Month", "Minutes", Month.class);
            avgNumSessionsDataset = new TimeSeries("Average number of logins per user per month", "Month", "Minutes", Month.class);
            numUsersDataset = new TimeSeries("Number of users", "Month", "Count", Month.class);
            for(CalcSessionDurationPerTimeData.SessionDataStruct st : (Collection<CalcSessionDurationPerTimeData.SessionDataStruct>) sessionCalc.getSessionDurationData() )
            {
                // Only month and year identify the period, so month 11 of 2009 gives the point for
                // November 2009.
                maxTimeDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(st.getMaxLoginTime()));
                minTimeDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(st.getMinLoginTime()));
                avgTimeDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(st.getAverageLoginTime()));
                // Same half-up rounding as in the daily branch.
                avgNumSessionsDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(Math.round(st.getAverageNumSessionsPerUser())));
                numUsersDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(st.getNumUsers()));
            }
        }
    }

    //--- SingleStatistics builders ---
    protected SingleStatistics getMaxSessionDurationStatistics()
    {
        // Charts receive the grouping settings along with the series; the table is built from the
        // series and a label only.
        Chart bcChart = StatisticRenderingHelper.getBarDateStatistics(maxTimeDataset, aggregationData, "Maximal time of WeLearn usage", "minutes");
        Chart lcChart = StatisticRenderingHelper.getLineDateStatistics(maxTimeDataset, aggregationData, "Maximal time of WeLearn usage", "minutes");
        Component tableComp = StatisticRenderingHelper.createTextualStatFromTimeseries(maxTimeDataset, "Maximal time of WeLearn usage");
        
        // The bar chart is the primary view, followed by the line chart and table as alternatives,
        // the same layout as the other two reports.
        SingleStatistics single = new SingleStatistics("Maximal time of WeLearn usage", bcChart, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "The longest time a user was using the WeLearn system. All sessions in the specified aggregation period were individually summed up. The maximum is presented here.");
        single.addStatisticsAlternative(new StatisticsAlternative(lcChart, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        single.addStatisticsAlternative(new StatisticsAlternative(tableComp, StatisticsAlternative.StatisticsTypeEnum.TABLE));
        return single;
    }
    
    /**
     * Holds each period's average login time as returned by the module, already an integer, so no
     * rounding is applied to it.
     */
    protected TimeSeries avgTimeDataset;
    /**
     * Reads avgTimeDataset as it stood after the last calculateDataSets run, so it reflects the
     * latest refresh only if doRefresh has run since.
     */
    protected SingleStatistics getAvgTimeSpentStatistics()
    {
        Chart bcChart = StatisticRenderingHelper.getBarDateStatistics(avgTimeDataset, aggregationData, "Average time spent in WeLearn", "minutes");
        Chart lcChart = StatisticRenderingHelper.getLineDateStatistics(avgTimeDataset, aggregationData, "Average time spent in WeLearn", "minutes");
        Component tableComp = StatisticRenderingHelper.createTextualStatFromTimeseries(avgTimeDataset, "Average minutes spent in WeLearn");

        SingleStatistics single = new SingleStatistics("Average time spent in WeLearn", bcChart, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "All WeLearn sessions of all logged in users in the aggregated period are summed up. Then the average WeLearn-Usage-Time per user is determined and presented here.");
        single.addStatisticsAlternative(new StatisticsAlternative(lcChart, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        single.addStatisticsAlternative(new StatisticsAlternative(tableComp, StatisticsAlternative.StatisticsTypeEnum.TABLE));
        return single;
    }
    
    protected TimeSeries avgNumSessionsDataset;
    protected TimeSeries numUsersDataset;
    protected SingleStatistics getAvgNumLoginsStatistics()
    {
        // Unlike the other builders, both charts get numUsersDataset as a second series next to
        // the averages, while the table is built from the averages alone.
        Chart bcChart = StatisticRenderingHelper.getBarDateStatistics(avgNumSessionsDataset, numUsersDataset, aggregationData, "Average number of logins per user", "count");
        Chart lcChart = StatisticRenderingHelper.getLineDateStatistics(avgNumSessionsDataset, numUsersDataset, aggregationData, "Average number of logins per user", "count");
        Component tableComp = StatisticRenderingHelper.createTextualStatFromTimeseries(avgNumSessionsDataset, "Average # logins per user");

        SingleStatistics single = new SingleStatistics("Average number of logins per user", bcChart, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "The number of logins in the aggregated period is indivudally calculated. Then the average number is presented here.");
        single.addStatisticsAlternative(new StatisticsAlternative(lcChart, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        single.addStatisticsAlternative(new StatisticsAlternative(tableComp, StatisticsAlternative.StatisticsTypeEnum.TABLE));
        return single;
    }

    public SingleStatistics[] getStatisticsReports() 
    {
        // Report order is fixed: average time, average logins, then maximum duration; each call
        // builds new charts from the current series.
        SingleStatistics[] ret = new SingleStatistics[]{getAvgTimeSpentStatistics(), getAvgNumLoginsStatistics(), getMaxSessionDurationStatistics()};
        return ret;
    }
    
    /**
     * Returns the live settings object, not a copy, and the next reset passes this same object to
     * the module.
     */
    public TimespanData getTimespanDefinition()
    {
        return timespanData;
    }
    
    /**
     * Same shared instance that reset hands to CalcSessionDurationPerTimeData and that
     * calculateDataSets consults to choose the period type.
     */
    public GroupByPeriodData getGroupByPeriodDefinition()
    {
        return aggregationData;
    }
}
