/*
 * Builds two reports over time for one monitored object, total accesses and distinct accessing
 * users, grouped by day, week or month within a timespan. reset builds a
 * CalcObjAccessesPerTimeData from the action class name and the three settings objects. doRefresh
 * refreshes the calculator and turns its points into two JFreeChart TimeSeries, whose period class
 * matches the chosen grouping. Each report shows its series as a bar chart, with a line chart and
 * a table as alternatives. getActionClassName and getIdentifyingWord are protected hooks that set
 * the name given to the calculator and the word used in the total-access labels.
 */
package at.jku.fim.welearn.objects.statistics.impl.general;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.general.CalcObjAccessesPerTimeData;
import at.jku.fim.welearn.objects.statistics.calc.general.CalcObjAccessesPerTimeData.AccessesPerTime;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.Iterator;

import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.Week;

/**
 * calculates statistics about number of accesses per object over a given timespan.
 *
 *
 */
public class ObjAccessPerTimeStatistics
    extends StatisticsCategory
    implements TimespanInjectable,
                GroupByPeriodInjectable,
                MonitorSingleObjectInjectable,
                HibernateDependencyMarker {

    /**
     * Built by reset, so calling doRefresh before reset would throw NullPointerException.
     */
    private CalcObjAccessesPerTimeData objAccessesCalc;

    private TimespanData timespanData = new TimespanData();
    /**
     * Selects which period class calculateDataSets uses, and is also handed to the chart helpers
     * alongside each series.
     */
    private GroupByPeriodData aggregationData = new GroupByPeriodData();
    private MonitorSingleObjectData objData = new MonitorSingleObjectData();

    /**
     * Both series are replaced on each refresh. They stay null until a calculateDataSets run where
     * one of the three grouping flags is set.
     */
    protected TimeSeries totalAccesses;
    protected TimeSeries accessingUsers;

    public ObjAccessPerTimeStatistics() {
        super();
    }

    protected void reset() {
        // getActionClassName is read here, so a subclass that overrides it changes the name passed
        // to the calculator from the next reset on.
        objAccessesCalc = new CalcObjAccessesPerTimeData(getActionClassName(), objData, timespanData, aggregationData);
    }

    protected void doRefresh() {
        objAccessesCalc.refresh();
        calculateDataSets();

    }



    protected void calculateDataSets() {
        // The flags are tested in the order day, week, month, and the first true one wins. If none
        // is set, both series keep whatever the previous refresh left, or stay null.
        if (aggregationData.groupByDay()) {
            totalAccesses = new TimeSeries("# total accesses per day", "Day", "# accesses", Day.class);
            accessingUsers = new TimeSeries("# distinct accessing users", "Day", "# users", Day.class);
            Iterator iter = objAccessesCalc.getAccessesPerTime().iterator();
            AccessesPerTime dataPoint;
            while (iter.hasNext()) {
                dataPoint = (AccessesPerTime) iter.next();
                // The Day constructor takes day of month, month and year, so getUnit is read as
                // the day here. Each point feeds both series with its own count, and
                // TimeSeries.add throws SeriesException if two points map to the same period.
                totalAccesses.add(new Day(dataPoint.getUnit(), dataPoint.getMonth(), dataPoint.getYear()), new Integer(dataPoint.getNumOfTotalAccesses()));
                accessingUsers.add(new Day(dataPoint.getUnit(), dataPoint.getMonth(), dataPoint.getYear()), new Integer(dataPoint.getNumOfAccessingUsers()));
            }
        } else if (aggregationData.groupByWeek()) {
            totalAccesses = new TimeSeries("# total accesses per week", "Week", "# accesses", Week.class);
            accessingUsers = new TimeSeries("# distinct accessing week", "Week", "# users", Week.class);
            Iterator iter = objAccessesCalc.getAccessesPerTime().iterator();
            AccessesPerTime dataPoint;
            while (iter.hasNext()) {
                dataPoint = (AccessesPerTime) iter.next();
                // In weekly mode getUnit is the week number within the year and getMonth is
                // unused. For example, a point with unit 5 lands in week 5 of its year.
                totalAccesses.add(new Week(dataPoint.getUnit(), dataPoint.getYear()), new Integer(dataPoint.getNumOfTotalAccesses()));
                accessingUsers.add(new Week(dataPoint.getUnit(), dataPoint.getYear()), new Integer(dataPoint.getNumOfAccessingUsers()));
            }
        } else if (aggregationData.groupByMonth()) {
            totalAccesses = new TimeSeries("# total accesses per month", "Month", "# accesses", Month.class);
            accessingUsers = new TimeSeries("# distinct accessing month", "Month", "# users", Month.class);
            Iterator iter = objAccessesCalc.getAccessesPerTime().iterator();
            AccessesPerTime dataPoint;
            while (iter.hasNext()) {
                dataPoint = (AccessesPerTime) iter.next();
                // Monthly mode ignores getUnit and keys each point by month and year alone.
                totalAccesses.add(new Month(dataPoint.getMonth(), dataPoint.getYear()), new Integer(dataPoint.getNumOfTotalAccesses()));
                accessingUsers.add(new Month(dataPoint.getMonth(), dataPoint.getYear()), new Integer(dataPoint.getNumOfAccessingUsers()));
            }
        }
    }


    /**
     * Renders totalAccesses three ways, and the series must already exist from a refresh. The
     * labels use getIdentifyingWord, so with the default "Object" the title reads "Object
     * accesses" and the axis label reads "# Object accesses".
     */
    protected SingleStatistics getTotalObjAccStatistics() {

        Chart barChartWidget = StatisticRenderingHelper.getBarDateStatistics(totalAccesses,
                aggregationData,
                getIdentifyingWord() + " accesses",
                "# " + getIdentifyingWord() + " accesses");

        Chart lineChartWidget = StatisticRenderingHelper.getLineDateStatistics(totalAccesses,
                aggregationData,
                getIdentifyingWord() + " accesses",
                "# " + getIdentifyingWord() + " accesses");

        Component tableWidget = StatisticRenderingHelper.createTextualStatFromTimeseries(totalAccesses, "# " + getIdentifyingWord() + " accesses");


        SingleStatistics statistics = new SingleStatistics(getIdentifyingWord() + " accesses",
                barChartWidget,
                StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                "Number of " + getIdentifyingWord() + " accesses");

        statistics.addStatisticsAlternative(new StatisticsAlternative(lineChartWidget, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        statistics.addStatisticsAlternative(new StatisticsAlternative(tableWidget, StatisticsAlternative.StatisticsTypeEnum.TABLE));

        return statistics;
    }


    /**
     * Gives the same three views as getTotalObjAccStatistics, but for distinct users. Its labels
     * are fixed and do not depend on getIdentifyingWord.
     */
    protected SingleStatistics getNumAccUsersStatistics() {

        Chart barChartWidget = StatisticRenderingHelper.getBarDateStatistics(accessingUsers,
                aggregationData,
                "Accessing users",
                "Number of accessing users");

        Chart lineChartWidget = StatisticRenderingHelper.getLineDateStatistics(accessingUsers,
                aggregationData,
                "Accessing users",
                "Number of accessing users");

        Component tableWidget =  StatisticRenderingHelper.createTextualStatFromTimeseries(accessingUsers, "# accessing users");


        SingleStatistics statistics = new SingleStatistics("Accessing users",
                barChartWidget,
                StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                "Number of accessing users");

        statistics.addStatisticsAlternative(new StatisticsAlternative(lineChartWidget, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        statistics.addStatisticsAlternative(new StatisticsAlternative(tableWidget, StatisticsAlternative.StatisticsTypeEnum.TABLE));

        return statistics;

    }

    public SingleStatistics[] getStatisticsReports() {
        // Index 0 is the total-access report and index 1 is the accessing-user report.
        SingleStatistics[] statistics = new SingleStatistics[2];
        statistics[0] = getTotalObjAccStatistics();
        statistics[1] = getNumAccUsersStatistics();

        return statistics;
    }

    public TimespanData getTimespanDefinition() {
        return timespanData;
    }

    public GroupByPeriodData getGroupByPeriodDefinition() {
        return aggregationData;
    }

    public MonitorSingleObjectData getMonitoredObject() {
        return objData;
    }

    /**
     * Overridable hook whose value reset hands to CalcObjAccessesPerTimeData.
     */
    protected String getActionClassName() {
        return "TransitiveUserAction";
    }

    /**
     * Overridable hook. The word appears only in the total-access report's titles, axis labels and
     * table heading.
     */
    protected String getIdentifyingWord() {
        return "Object";
    }


}
