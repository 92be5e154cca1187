/*
 * Produces two chart reports for a monitored forum over a timespan: how many users read and wrote,
 * and how many messages were read and written, each per day, week or month. Configuration objects
 * for timespan, grouping and forum are created once and exposed through the injectable getters,
 * and reset builds the calculator from them. doRefresh recomputes the calculator and then rebuilds
 * four JFreeChart time series from its per-period records, choosing the period class from the
 * grouping setting. Each report pairs a bar chart with a line chart alternative drawn from two of
 * those series, so the series must be built by a refresh before reports are requested.
 */
package at.jku.fim.welearn.objects.statistics.impl.forum;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcMessagesPerTimeData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;

import java.util.Iterator;

import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.Week;

/**
 * Statistics on forum accesses reported using a timespan and a period size for grouping messages.<br/>
 */
public class MessagesPerTimeStatistics extends StatisticsCategory implements TimespanInjectable, GroupByPeriodInjectable, MonitorSingleObjectInjectable, HibernateDependencyMarker {
    /**
     * Calculator whose per-period records feed the four series; it is set by reset.
     */
    private CalcMessagesPerTimeData msgPerTimeCalc;
    private TimespanData timespanData = new TimespanData();
    private GroupByPeriodData aggregationData = new GroupByPeriodData();
    private MonitorSingleObjectData forumData = new MonitorSingleObjectData();
    /**
     * The four series are replaced, not cleared, on each refresh; they are protected, so
     * subclasses see them.
     */
    protected TimeSeries readingUsers;
    protected TimeSeries writingUsers;
    protected TimeSeries readMessages;
    protected TimeSeries writtenMessages;

    /** Default Constructor
     */
    public MessagesPerTimeStatistics() {
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#reset() */
    protected void reset() {
        // The same configuration instances are passed each time, so changes made through the
        // getters take effect at the next reset.
        msgPerTimeCalc = new CalcMessagesPerTimeData(forumData, timespanData, aggregationData);
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#doRefresh() */
    protected void doRefresh() {
        msgPerTimeCalc.refresh();
        // The series are rebuilt after the calculator refreshes because they copy its counts at
        // that moment.
        calculateDataSets();
    }

    /**
     * Builds the time series of readers, writers and messages for the selected grouping period.<br/>
     */
    protected void calculateDataSets() {
        // Only one grouping branch runs; when none of day, week or month is selected, no series is
        // created and the fields keep what they held before.
        if (aggregationData.groupByDay()) {
            // The last constructor argument fixes the period class, so only Day periods may be
            // added to these series.
            readMessages = new TimeSeries("# read messages per day", "Day", "# read messages", Day.class);
            writtenMessages = new TimeSeries("# written messages per day", "Day", "# written messages", Day.class);
            readingUsers = new TimeSeries("# reading users per day", "Day", "# reading users", Day.class);
            writingUsers = new TimeSeries("# writing users per day", "Day", "# writing users", Day.class);

            // Every record adds one point to each of the four series; a second record with the
            // same period makes TimeSeries.add throw SeriesException.
            for (Iterator iter = msgPerTimeCalc.getMessagesPerTime().iterator(); iter.hasNext();) {
                CalcMessagesPerTimeData.MessagesPerTime type = (CalcMessagesPerTimeData.MessagesPerTime) iter.next();
                // Here the record's unit is the day of month, so unit 5 with month 3 becomes day 5
                // of month 3 in the record's year.
                readingUsers.add(new Day(type.getUnit(), type.getMonth(), type.getYear()), new Integer(type.getNumOfReadingUsers()));
                writingUsers.add(new Day(type.getUnit(), type.getMonth(), type.getYear()), new Integer(type.getNumOfWritingUsers()));
                readMessages.add(new Day(type.getUnit(), type.getMonth(), type.getYear()), new Integer(type.getNumOfReadMessages()));
                writtenMessages.add(new Day(type.getUnit(), type.getMonth(), type.getYear()), new Integer(type.getNumOfWrittenMessages()));
            }

        } else if (aggregationData.groupByWeek()) {
            readMessages = new TimeSeries("# read messages per week", "Week", "# read messages", Week.class);
            writtenMessages = new TimeSeries("# written messages per week", "Week", "# written messages", Week.class);
            readingUsers = new TimeSeries("# reading users per week", "Week", "# reading users", Week.class);
            writingUsers = new TimeSeries("# writing users per week", "Week", "# writing users", Week.class);

            for (Iterator iter = msgPerTimeCalc.getMessagesPerTime().iterator(); iter.hasNext();) {
                CalcMessagesPerTimeData.MessagesPerTime type = (CalcMessagesPerTimeData.MessagesPerTime) iter.next();

                // In weekly mode the unit is the week number and the month is not read, so unit 14
                // becomes week 14 of the record's year.
                readingUsers.add(new Week(type.getUnit(), type.getYear()), new Integer(type.getNumOfReadingUsers()));
                writingUsers.add(new Week(type.getUnit(), type.getYear()), new Integer(type.getNumOfWritingUsers()));
                readMessages.add(new Week(type.getUnit(), type.getYear()), new Integer(type.getNumOfReadMessages()));
                writtenMessages.add(new Week(type.getUnit(), type.getYear()), new Integer(type.getNumOfWrittenMessages()));
            }

        } else if (aggregationData.groupByMonth()) {
            readMessages = new TimeSeries("# read messages per month", "Month", "# read messages", Month.class);
            writtenMessages = new TimeSeries("# written messages per month", "Month", "# written messages", Month.class);
            readingUsers = new TimeSeries("# reading users per month", "Month", "# reading users", Month.class);
            writingUsers = new TimeSeries("# writing users per month", "Month", "# writing users", Month.class);

            for (Iterator iter = msgPerTimeCalc.getMessagesPerTime().iterator(); iter.hasNext();) {
                CalcMessagesPerTimeData.MessagesPerTime type = (CalcMessagesPerTimeData.MessagesPerTime) iter.next();
                // Monthly mode builds the period from month and year alone; the unit is not read.
                readingUsers.add(new Month(type.getMonth(), type.getYear()), new Integer(type.getNumOfReadingUsers()));
                writingUsers.add(new Month(type.getMonth(), type.getYear()), new Integer(type.getNumOfWritingUsers()));
                readMessages.add(new Month(type.getMonth(), type.getYear()), new Integer(type.getNumOfReadMessages()));
                writtenMessages.add(new Month(type.getMonth(), type.getYear()), new Integer(type.getNumOfWrittenMessages()));
            }
        }
    }

    /**
     * Gets statistic report for users per time.<br/>
     *
     * @return SingleStatistics Statistics report object.
     */
    protected SingleStatistics getForumUsersStatistics() {
        // Both views are built from the same two series and grouping, so the bar and line charts
        // show identical numbers.
        Chart widget1 = StatisticRenderingHelper.getBarDateStatistics(readingUsers, writingUsers, aggregationData, "Forum readers/writers", "# readers/writers");
        Chart widget2 = StatisticRenderingHelper.getLineDateStatistics(readingUsers, writingUsers, aggregationData, "Forum readers/writers", "# readers/writers");
        // The bar chart is the primary view and the line chart is attached as an alternative.
        SingleStatistics stat = new SingleStatistics("Forum users", widget1, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "Number of forum readers/writers");
        stat.addStatisticsAlternative(new StatisticsAlternative(widget2, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        return stat;
    }

    /**
     * Gets statistic report for messages per time.<br/>
     *
     * @return SingleStatistics Statistics report object.
     */
    protected SingleStatistics getForumMsgsStatistics() {
        // Same pattern as the users report, applied to the read and written message series.
        Chart widget1 = StatisticRenderingHelper.getBarDateStatistics(readMessages, writtenMessages, aggregationData, "Read/Written messages", "# read/written msgs.");
        Chart widget2 = StatisticRenderingHelper.getLineDateStatistics(readMessages, writtenMessages, aggregationData, "Read/Written messages", "# read/written msgs.");
        SingleStatistics stat = new SingleStatistics("Forum messages", widget1, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "Number of read/written messages");
        stat.addStatisticsAlternative(new StatisticsAlternative(widget2, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        return stat;
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#getStatisticsReports() */
    public SingleStatistics[] getStatisticsReports() {
        // Always exactly two reports, users first and messages second; there is no validity check
        // here, so the series from the last refresh are used as they are.
        return new SingleStatistics[] {getForumUsersStatistics(), getForumMsgsStatistics()};
    }
    
    
    /**
     * Gets timespan configuration.
     * 
     * @return TimespanData (Struct-like) object specifying timespan.
     * @see at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable#getTimespanDefinition()
     */
    public TimespanData getTimespanDefinition() {
        return timespanData;
    }

    /**
     * Gets period length incl. period type controlling the size or period used for grouping
     * messages.
     * 
     * @return GroupByPeriodData (Struct-like) object specifying period type and period length.
     * @see at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable#getGroupByPeriodDefinition()
     */
    public GroupByPeriodData getGroupByPeriodDefinition() {
        return aggregationData;
    }

    /**
     * Gets object which shall be monitored.
     * 
     * @return MonitorSingleObjectData (Struct-like) object specifying the monitored objects.
     * @see at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable#getMonitoredObject()
     */
    public MonitorSingleObjectData getMonitoredObject() {
        return forumData;
    }
}
