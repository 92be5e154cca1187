/*
 * Turns per-period login counts from CalcLoginPerTimeData into two JFreeChart time series, one for
 * all logins and one for distinct users, and wraps each in a report with bar chart, line chart and
 * table views. The timespan and grouping settings are created once and shared with the calculation
 * module. Because of that, reset must run before doRefresh, and doRefresh must run before
 * getStatisticsReports reads the series. The grouping setting decides whether each point is a day,
 * a week or a month.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcLoginPerTimeData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;

import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.Week;

public class LoginStatistics extends StatisticsCategory implements TimespanInjectable, GroupByPeriodInjectable, HibernateDependencyMarker 
{
    /**
     * Null until reset runs; doRefresh dereferences it without a check.
     */
    private CalcLoginPerTimeData loginCalc;
    /**
     * Created once and never reassigned here, so the object handed out by getTimespanDefinition is
     * the same one reset passes to the calculation module.
     */
    private TimespanData timespanData = new TimespanData();
    private GroupByPeriodData aggregationData = new GroupByPeriodData();
    
    //recreate the calculation module on reset
    protected void reset()
    {
        // Passes the settings objects themselves, so the new module is built from exactly the
        // instances the two getters expose.
        loginCalc = new CalcLoginPerTimeData(timespanData, aggregationData);
    }
    
    //refresh the calculation module and rebuild the datasets
    protected void doRefresh()
    {
        loginCalc.refresh();
        // Rebuilding after refresh makes both series reflect the module's latest results.
        calculateDataSets();
    }
    
    /**
     * Day is tested first, then week, then month; if none is set, both series keep their previous
     * contents, or stay null if never built. Each branch creates fresh series whose period class
     * matches the periods it adds. JFreeChart's TimeSeries.add rejects a second value for a period
     * already present, so the login data must hold at most one record per period.
     */
    protected void calculateDataSets()
    {
        if(aggregationData.groupByDay())
        {
            loginDataset = new TimeSeries("Logins per day", "Day", "Count", Day.class);
            uniqueLoginDataset = new TimeSeries("Distinct user logins per day", "Day", "Count", Day.class);
            // The cast assumes getLoginData returns an ArrayList of LoginDataStruct; anything else
            // raises ClassCastException.
            for(CalcLoginPerTimeData.LoginDataStruct st : (ArrayList<CalcLoginPerTimeData.LoginDataStruct>) loginCalc.getLoginData() )
            {
                // Day takes day, month (1 to 12) and year, so a record with day 5, month 3, year
                // 2010 becomes the point for 5 March 2010.
                loginDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(st.getNumLogins()));
                uniqueLoginDataset.add(new Day(st.getDay(), st.getMonth(), st.getYear()), new Integer(st.getNumUniqueLogins()));
            }
        }
        else if(aggregationData.groupByWeek())
        {
            loginDataset = new TimeSeries("Logins per week", "Week", "Count", Week.class);
            uniqueLoginDataset = new TimeSeries("Distinct user logins per week", "Week", "Count", Week.class);
            for(CalcLoginPerTimeData.LoginDataStruct st : (ArrayList<CalcLoginPerTimeData.LoginDataStruct>) loginCalc.getLoginData() )
            {
                // Week takes week number and year, so week 10 of 2010 plots as one point; the
                // record's day and month are ignored here.
                loginDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(st.getNumLogins()));
                uniqueLoginDataset.add(new Week(st.getWeek(), st.getYear()), new Integer(st.getNumUniqueLogins()));
            }
        }
        else if(aggregationData.groupByMonth())
        {
            loginDataset = new TimeSeries("Logins per month", "Month", "Count", Month.class);
            uniqueLoginDataset = new TimeSeries("Distinct user logins per month", "Month", "Count", Month.class);
            for(CalcLoginPerTimeData.LoginDataStruct st : (ArrayList<CalcLoginPerTimeData.LoginDataStruct>) loginCalc.getLoginData() )
            {
                // Only month and year identify the period, so records in the same month map to the
                // same point.
                loginDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(st.getNumLogins()));
                uniqueLoginDataset.add(new Month(st.getMonth(), st.getYear()), new Integer(st.getNumUniqueLogins()));
            }
        }
    }

    //--- SingleStatistics builders ---
    protected SingleStatistics getSuccessfulLoginStatistics()
    {
        // Both charts receive the grouping settings along with the series; the table is built from
        // the series and a label only.
        Chart bcChart = StatisticRenderingHelper.getBarDateStatistics(loginDataset, aggregationData, "Login statistic", "# user logins");
        Chart lcChart = StatisticRenderingHelper.getLineDateStatistics(loginDataset, aggregationData, "Login statistic", "# user logins");
        Component tableComp = StatisticRenderingHelper.createTextualStatFromTimeseries(loginDataset, "# user logins");
        
        // The bar chart is the primary view; the line chart and table are added as alternatives,
        // in that order.
        SingleStatistics single = new SingleStatistics("Login statistic", bcChart, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "Aggregated numbers of system logins");
        single.addStatisticsAlternative(new StatisticsAlternative(lcChart, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        single.addStatisticsAlternative(new StatisticsAlternative(tableComp, StatisticsAlternative.StatisticsTypeEnum.TABLE));
        return single;
    }
    
    protected SingleStatistics getUniqueSuccessfulLoginStatistics()
    {
        Chart bcChart = StatisticRenderingHelper.getBarDateStatistics(uniqueLoginDataset, aggregationData, "Distinct User Logins", "# distinct logged in users");
        Chart lcChart = StatisticRenderingHelper.getLineDateStatistics(uniqueLoginDataset, aggregationData, "Distinct User Logins", "# distinct logged in users");
        Component tableComp = StatisticRenderingHelper.createTextualStatFromTimeseries(uniqueLoginDataset, "# distinct logged in users");

        SingleStatistics single = new SingleStatistics("Distinct users logins", bcChart, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "Number of distinct users accessing WeLearn");
        single.addStatisticsAlternative(new StatisticsAlternative(lcChart, StatisticsAlternative.StatisticsTypeEnum.LINECHART));
        single.addStatisticsAlternative(new StatisticsAlternative(tableComp, StatisticsAlternative.StatisticsTypeEnum.TABLE));
        return single;
    }
    
    /**
     * Both series are null until calculateDataSets has run with one of the three groupings set.
     */
    protected TimeSeries loginDataset;
    protected TimeSeries uniqueLoginDataset;

    public SingleStatistics[] getStatisticsReports() 
    {
        // Report order is fixed: all logins first, distinct users second; each call builds new
        // charts from the current series.
        SingleStatistics[] ret = new SingleStatistics[]{getSuccessfulLoginStatistics(), getUniqueSuccessfulLoginStatistics()};
        return ret;
    }
    
    public TimespanData getTimespanDefinition()
    {
        return timespanData;
    }
    
    public GroupByPeriodData getGroupByPeriodDefinition()
    {
        return aggregationData;
    }
}
