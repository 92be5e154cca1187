/*
 * Produces a chart report of the users with the most postings in a monitored forum, with a table
 * as an alternative view. Configuration objects for timespan, top count, forum, groups and
 * calculation mode are created once and exposed through the injectable getters. reset picks one of
 * two calculators from the calculation mode, both built on the same four configuration objects;
 * doRefresh recomputes it and copies its top-poster list into a keyed dataset. The report draws a
 * horizontal 3D bar chart and a table from that single dataset, so a refresh must run first.
 */
package at.jku.fim.welearn.objects.statistics.impl.forum;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcHibernateTopPostersData;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcStaticTopPostersData;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcTopPostersData;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeData;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;

import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.general.DatasetUtilities;

/**
 * Statistics of users posting most messages into a forum.<br/>
 */
public class TopPosterStatistics extends StatisticsCategory implements TimespanInjectable, TopBestInjectable, MonitorSingleObjectInjectable, SelectGroupsInjectable, CalculationModeInjectable {

    /**
     * Typed by the shared calculator type, so the rest of the class does not depend on which
     * calculator reset chose.
     */
    private CalcTopPostersData posterCalc;
    private TimespanData timespanData = new TimespanData();
    private TopData topData = new TopData();
    private MonitorSingleObjectData forumData = new MonitorSingleObjectData();
    private SelectGroupsData groupsData = new SelectGroupsData();
    /**
     * Read only in reset, so changing the mode takes effect at the next reset.
     */
    private CalculationModeData calcData = new CalculationModeData();

    /**
     * Maps user name to posting count; it is rebuilt on each refresh and shared by the chart and
     * the table.
     */
    private DefaultKeyedValues dataset;

    /** Default Constructor
     */
    public TopPosterStatistics() {
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#reset() */
    protected void reset() {
        // When the mode asks for the Hibernate-based calculation the Hibernate calculator is used,
        // otherwise the static one; both receive identical arguments.
        if (calcData.useHibernateActually()) {
            posterCalc = new CalcHibernateTopPostersData(forumData, timespanData, topData, groupsData);
        } else {
            posterCalc = new CalcStaticTopPostersData(forumData, timespanData, topData, groupsData);
        }
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#doRefresh() */
    protected void doRefresh() {
        posterCalc.refresh();
        calculateDataSets();
    }

    /**
     * Builds the dataset of postings per user name.<br/>
     */
    protected void calculateDataSets() {
        // A fresh dataset each time keeps users from a previous refresh out of the new report.
        dataset = new DefaultKeyedValues();
        // Keys keep insertion order, so the bars and table rows follow the order of the
        // calculator's list.
        for (Iterator iter = posterCalc.getTopPosters().iterator(); iter.hasNext();) {
            CalcTopPostersData.TopPosterData data = (CalcTopPostersData.TopPosterData) iter.next();
            // Keys are user names, so two users sharing a name map to one key.
            dataset.addValue(data.getUser().getName(), new Integer(data.getNumOfPostings()));
        }
    }

    /**
     * Gets statistic report for top posters.<br/>
     *
     * @return SingleStatistics Statistics report object.
     */
    protected SingleStatistics getTopPosterStatistics() {
        // The dataset becomes a category dataset with the single row "# postings" and one column
        // per user name; the booleans turn the legend and URLs off and tooltips on.
        JFreeChart chart = ChartFactory.createBarChart3D("Top posters", "user", "# postings", DatasetUtilities.createCategoryDataset("# postings", dataset), PlotOrientation.HORIZONTAL,
                false, true, false);

        // The common bar chart styling is applied before the label positions are set below.
        StatisticRenderingHelper.harmonizeCategoryBarChart(chart);
        CategoryLabelPositions positions = CategoryLabelPositions.STANDARD;
        // STANDARD positions leave the user labels on the category axis unrotated.
        chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(positions);

        // The widget gets an empty title; the report title is given separately to
        // SingleStatistics.
        Chart ewt = new Chart("", chart);

        SingleStatistics stat = new SingleStatistics("Number postings", ewt, StatisticsAlternative.StatisticsTypeEnum.BARCHART, "Number of postings in specified time.");
        // The table alternative is built from the same dataset, with user name and posting count
        // columns.
        stat.addStatisticsAlternative(new StatisticsAlternative(StatisticRenderingHelper.createTextualStatFromKeyedValues(dataset, "User name", "Number of postings", true),
                StatisticsAlternative.StatisticsTypeEnum.TABLE));
        return stat;
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#getStatisticsReports() */
    public SingleStatistics[] getStatisticsReports() {
        // Always exactly one report, built from the dataset of the last refresh.
        return new SingleStatistics[] {getTopPosterStatistics()};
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
     * Gets definition of top_best objects configuration.
     * 
     * @return TopData (Struct-like) object specifying objects to be filtered.
     * @see at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable#getTopDefinition()
     */
    public TopData getTopDefinition() {
        return topData;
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

    /**
     * Gets definition of selected groups filter.
     * 
     * @return SelectedGroupsData (Struct-like) object specifying groups to filter.
     * @see at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable#getSelectedGroupsDefinition()
     */
    public SelectGroupsData getSelectedGroupsDefinition() {
        return groupsData;
    }

    /**
     * Gets calculation mode.
     * 
     * @return CalculationModeData (Struct-like) object specifying mode.
     * @see at.jku.fim.welearn.objects.statistics.config.common.CalculationModeInjectable#getCalcModeDefinition()
     */
    public CalculationModeData getCalcModeDefinition() {
        return calcData;
    }

}
