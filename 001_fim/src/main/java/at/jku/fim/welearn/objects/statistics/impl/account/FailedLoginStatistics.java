/*
 * Turns failed-login records from CalcFailedLoginData into two JFreeChart time series, total
 * failed logins and distinct affected accounts, per day, week or month, and renders them as bar,
 * line and table reports. The timespan and grouping settings are created once in the constructor
 * and returned by the getters. reset builds a new calculator over those same objects, so changes
 * made through the getters take effect on the next reset and refresh. doRefresh recomputes the
 * calculator and then rebuilds both series, which the report methods read, so a refresh must
 * happen before getStatisticsReports.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcFailedLoginData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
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
 * Statistics regarding failed logins of all users.
 * 
 * <ol>
 * <li>The number of failed logins per day/week/month.</li>
 * <li>The number of distinct accounts with failed logins per day/week/month
 * (charts and tables).</li>
 * </ol>
 * 
 */
public class FailedLoginStatistics extends StatisticsCategory implements TimespanInjectable,
        GroupByPeriodInjectable, HibernateDependencyMarker {

    /**
     * Null until reset; it receives the same settings objects that the getters hand out.
     */
    private CalcFailedLoginData failedCalc;
    private TimespanData timespanData;
    private GroupByPeriodData aggregationData;

    /**
     * Both series are rebuilt by calculateDataSets on every refresh and are read by all three
     * report builders.
     */
    protected TimeSeries allFailedDataset;
    protected TimeSeries uniqueFailedDataset;

    public FailedLoginStatistics() {
        timespanData = new TimespanData();
        aggregationData = new GroupByPeriodData();
    }

    @Override
    protected void reset() {
        // The calculator gets references to the live settings objects rather than values taken at
        // this moment.
        failedCalc = new CalcFailedLoginData(timespanData, aggregationData);

    }

    @Override
    protected void doRefresh() {
        failedCalc.refresh();
        // Must follow the calculator refresh so the series are built from the freshly computed
        // records.
        calculateDataSets();
    }

    /**
     * Calculate the underlying failed login and hacked account datasets.
     */
    protected void calculateDataSets() {

        // Day is checked first, then week, then month. If none of them is selected, neither series
        // is reassigned and the previous series, or null, stay in place.
        if (aggregationData.groupByDay()) {

            allFailedDataset = new TimeSeries("Total failed logins per day", "Day", "Login trial count", org.jfree.data.time.Day.class);
            uniqueFailedDataset =
                    new TimeSeries("# distinct hacked accounts", "Day", "# hacked accounts", org.jfree.data.time.Day.class);
            Iterator iter = failedCalc.getFailedLoginData().iterator();
            while (iter.hasNext()) {
                CalcFailedLoginData.FailedLoginDataStruct iterStruct =
                        (CalcFailedLoginData.FailedLoginDataStruct) iter.next();

                // JFreeChart Day takes day, month, year in that order. TimeSeries.add rejects a
                // period that is already present, so the records must contain each day only once.
                allFailedDataset.add(new Day(iterStruct.getDay(), iterStruct.getMonth(), iterStruct.getYear()),
                        new Integer(iterStruct.getNumLogins()));

                uniqueFailedDataset.add(new Day(iterStruct.getDay(), iterStruct.getMonth(), iterStruct.getYear()),
                        new Integer(iterStruct.getNumDistinctUsers()));
            }

        } else if (aggregationData.groupByWeek()) {

            allFailedDataset = new TimeSeries("Total failed logins per week", "Week", "Login trial count", Week.class);
            uniqueFailedDataset = new TimeSeries("# distinct hacked accounts", "Week", "# hacked accounts", Week.class);

            Iterator iter = failedCalc.getFailedLoginData().iterator();
            while (iter.hasNext()) {
                CalcFailedLoginData.FailedLoginDataStruct iterStruct =
                        (CalcFailedLoginData.FailedLoginDataStruct) iter.next();

                // Week is built from week number and year, so the records must not repeat a week
                // within a year.
                allFailedDataset.add(new Week(iterStruct.getWeek(), iterStruct.getYear()),
                        new Integer(iterStruct.getNumLogins()));

                uniqueFailedDataset.add(new Week(iterStruct.getWeek(), iterStruct.getYear()),
                        new Integer(iterStruct.getNumDistinctUsers()));
            }

        } else if (aggregationData.groupByMonth()) {

            allFailedDataset = new TimeSeries("Total failed logins per month", "Month", "login trial count", Month.class);
            uniqueFailedDataset = new TimeSeries("# distinct hacked accounts", "Month", "# hacked accounts", Month.class);

            Iterator iter = failedCalc.getFailedLoginData().iterator();
            while (iter.hasNext()) {
                CalcFailedLoginData.FailedLoginDataStruct iterStruct =
                        (CalcFailedLoginData.FailedLoginDataStruct) iter.next();

                // Month is built from month and year; both series get one point per record for the
                // same period.
                allFailedDataset.add(new Month(iterStruct.getMonth(), iterStruct.getYear()),
                        new Integer(iterStruct.getNumLogins()));

                uniqueFailedDataset.add(new Month(iterStruct.getMonth(), iterStruct.getYear()),
                        new Integer(iterStruct.getNumDistinctUsers()));
            }

        }

    }

    /**
     * Statistics regarding how many accounts have been distinct hacked in a
     * specific period of time.
     * 
     * @return Statistics showing the hacked accounts.
     */
    protected SingleStatistics getHackedAccountStatistics() {

        // The distinct-accounts series feeds three views: the bar chart is the primary one, and
        // the line chart and table are added below as alternatives.
        Chart c =
                StatisticRenderingHelper.getBarDateStatistics(uniqueFailedDataset, aggregationData, "Hacked account statistic",
                        "# hacked accounts");
        Chart c2 =
                StatisticRenderingHelper.getLineDateStatistics(uniqueFailedDataset, aggregationData, "Hacked account statistic",
                        "# hacked accounts");
        Component c3 = StatisticRenderingHelper.createTextualStatFromTimeseries(uniqueFailedDataset, "# hacked accounts");

        SingleStatistics result =
                new SingleStatistics("Hacked accounts", c, StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                        "Aggregated numbers of hacked accounts");

        result.addStatisticsAlternative(new StatisticsAlternative(c2, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        result.addStatisticsAlternative(new StatisticsAlternative(c3, StatisticsAlternative.StatisticsTypeEnum.TABLE));

        return result;
    }

    /**
     * Statistics regarding the total number of failed logins.
     * 
     * @return Statistics collecting all login trials
     */
    protected SingleStatistics getFailedLoginStatistics() {

        // Same three views as the hacked-account report, but built from the total failed logins
        // series.
        Chart c =
                StatisticRenderingHelper.getBarDateStatistics(allFailedDataset, aggregationData, "Failed login count statistic",
                        "# failed logins");
        Chart c2 =
                StatisticRenderingHelper.getLineDateStatistics(allFailedDataset, aggregationData, "Failed login count statistic",
                        "# failed logins");

        Component c3 = StatisticRenderingHelper.createTextualStatFromTimeseries(allFailedDataset, "# failed logins");

        SingleStatistics result =
                new SingleStatistics("Failed login count", c, StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                        "Aggregated numbers of failed system logins");

        result.addStatisticsAlternative(new StatisticsAlternative(c2, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        result.addStatisticsAlternative(new StatisticsAlternative(c3, StatisticsAlternative.StatisticsTypeEnum.TABLE));

        return result;
    }

    /**
     * Diagram containing the log in trials and number of hacked accounts.
     * 
     * @return Statistics item
     */
    protected SingleStatistics getCombinedFailedLoginStatistics() {

        // The two-series overloads draw totals and distinct accounts in one chart on a shared
        // "count" axis.
        Chart c =
                StatisticRenderingHelper.getBarDateStatistics(allFailedDataset, uniqueFailedDataset, aggregationData,
                        "Failed login statistics", "count");
        Chart c2 =
                StatisticRenderingHelper.getLineDateStatistics(allFailedDataset, uniqueFailedDataset, aggregationData,
                        "Failed login statistics", "count");

        SingleStatistics result =
                new SingleStatistics("Combined", c, StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                        "Aggregated statistics<ul><li>Number of failed logins</li><li>Number of hacked user accounts</li></ul>");

        result.addStatisticsAlternative(new StatisticsAlternative(c2, StatisticsAlternative.StatisticsTypeEnum.LINECHART));

        return result;
    }

    /**
     * The view assembles all relevant statistics in this method.
     */
    @Override
    public SingleStatistics[] getStatisticsReports() {

        // Always exactly three entries, in the order combined, total failed logins, distinct
        // accounts. There is no validity check here, so this relies on doRefresh having built both
        // series.
        SingleStatistics[] result = new SingleStatistics[3];

        result[0] = getCombinedFailedLoginStatistics();
        result[1] = getFailedLoginStatistics();
        result[2] = getHackedAccountStatistics();

        return result;

    }

    @Override
    public TimespanData getTimespanDefinition() {
        // Returns the same instance every time, so changes made by the caller reach the calculator
        // at its next reset.
        return timespanData;
    }

    @Override
    public GroupByPeriodData getGroupByPeriodDefinition() {
        return aggregationData;
    }
}
