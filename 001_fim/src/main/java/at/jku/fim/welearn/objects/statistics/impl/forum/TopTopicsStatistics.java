/*
 * Turns per-topic data from CalcTopTopicsData into two bar-chart reports, each with a table
 * alternative: one counts distinct viewing users and one counts total views. reset builds the
 * calculator from the monitored object, timespan and top settings. doRefresh refreshes the
 * calculator and copies its list into two keyed datasets that share the same topic keys.
 * getStatisticsReports renders both datasets, so reset and a refresh must come before it. The
 * three settings objects are exposed through the injectable getters.
 */
package at.jku.fim.welearn.objects.statistics.impl.forum;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcTopTopicsData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.statistics.config.common.TopInjectable;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;

import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.general.DatasetUtilities;

public class TopTopicsStatistics 
    extends StatisticsCategory
    implements  TimespanInjectable,
                TopInjectable,
                MonitorSingleObjectInjectable,
                HibernateDependencyMarker {

    /**
     * Built by reset and null until then, so calling doRefresh before reset would throw
     * NullPointerException.
     */
    private CalcTopTopicsData topicsCalc;

    /**
     * These settings objects are created once and never replaced. reset passes these same
     * instances to every new calculator, so settings made through the getters are the ones the
     * calculator receives.
     */
    private TimespanData timespanData = new TimespanData();
    private TopData topData = new TopData();
    private MonitorSingleObjectData forumData = new MonitorSingleObjectData();

    public TopTopicsStatistics() {
        super();
    }

    protected void reset() {
        // A fresh calculator is made on each reset, which drops any results refreshed earlier.
        // CalcTopTopicsData defines what the final true argument means.
        topicsCalc = new CalcTopTopicsData(forumData, timespanData, topData, true);
    }

    protected void doRefresh() {
        // The calculator must be refreshed first, because calculateDataSets reads its
        // getTopTopicsData list.
        topicsCalc.refresh();
        calculateDataSets();

    }

    protected void calculateDataSets() {
        // Both datasets are rebuilt from scratch on every refresh. Their entries follow the
        // calculator's list order, since DefaultKeyedValues keeps insertion order.
        dataset = new DefaultKeyedValues();
        totalViewDataset = new DefaultKeyedValues();
        Iterator topicIter = topicsCalc.getTopTopicsData().iterator();
        CalcTopTopicsData.TopTopicData data;
        while (topicIter.hasNext()) {
            data = (CalcTopTopicsData.TopTopicData) topicIter.next();
            // Both datasets are keyed by the shortened title. DefaultKeyedValues.addValue updates
            // an existing key, so a title that is already present gets a numbered suffix to keep
            // each topic as its own entry.
            String baseKey = String.valueOf(data.getShortenedTopicTitle());
            // Example: three topics shortened to "Intro" get the keys "Intro", "Intro (2)" and
            // "Intro (3)", and String.valueOf turns a null title into "null". The key is checked
            // only against dataset, but totalViewDataset receives the identical key in the same
            // order, so the two stay aligned.
            String key = baseKey;
            int suffix = 2;
            while (dataset.getIndex(key) >= 0) {
                key = baseKey + " (" + suffix++ + ")";
            }
            dataset.addValue(key,
                             new Integer(data.getNumOfViewingUsers()));
            totalViewDataset.addValue(key,
                                      new Integer(data.getNumOfViews()));
        }
    }

    /**
     * Viewing-user count per topic key. It is null until calculateDataSets runs, so the report
     * methods need a prior refresh.
     */
    private DefaultKeyedValues dataset;

    /**
     * Draws dataset as a horizontal 3D bar chart with no legend, tooltips on and no URLs. The
     * dataset is wrapped as a single-row category dataset whose row key is "# users", and a table
     * alternative is built from the same values.
     */
    protected SingleStatistics getItemUserStatistics() {

        JFreeChart charty = ChartFactory.createBarChart3D("Top viewed topics",
                                                          "topic",
                                                          "# users",
                                                          DatasetUtilities.createCategoryDataset("# users", dataset),
                                                          PlotOrientation.HORIZONTAL,
                                                          false,
                                                          true,
                                                          false);

        StatisticRenderingHelper.harmonizeCategoryBarChart(charty);

        // STANDARD positions draw the topic names on the category axis without rotation.
        charty.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        
        Chart chartWidget = new Chart("", charty);

        SingleStatistics statistics = new SingleStatistics("Top viewed topics",
                                                           chartWidget,
                                                           StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                                                           "Most popular topics."
                                                          );
        // add an alternative representation
        StatisticsAlternative tabularAlt =
            new StatisticsAlternative(StatisticRenderingHelper.createTextualStatFromKeyedValues(dataset,
                      "Topic",
                      "Number of reading users",
                      true),
                                StatisticsAlternative.StatisticsTypeEnum.TABLE);

        statistics.addStatisticsAlternative(tabularAlt);

        return statistics;

    }

    /**
     * Total view count per topic, keyed exactly like dataset and filled in the same loop.
     */
    private DefaultKeyedValues totalViewDataset;


    /**
     * Built like getItemUserStatistics but from totalViewDataset, drawn vertically, with the
     * default category label positions left in place.
     */
    protected SingleStatistics getItemAccStatistics() {
        JFreeChart charty = ChartFactory.createBarChart3D("Top viewed topics",
                "topic",
                "# accesses",
                DatasetUtilities.createCategoryDataset("# accesses", totalViewDataset),
                PlotOrientation.VERTICAL,
                false,
                true,
                false);

        StatisticRenderingHelper.harmonizeCategoryBarChart(charty);

        Chart chartWidget = new Chart("", charty);

        SingleStatistics statistics = new SingleStatistics("Total accesses",
                chartWidget,
                StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                "Total item accesses."
        );
        // add an alternative representation
        StatisticsAlternative tabularAlt =
            new StatisticsAlternative(StatisticRenderingHelper.createTextualStatFromKeyedValues(totalViewDataset,
                    "Topic",
                    "Number of accesses",
                    true),
                    StatisticsAlternative.StatisticsTypeEnum.TABLE);

        statistics.addStatisticsAlternative(tabularAlt);

        return statistics;
    }

    public SingleStatistics[] getStatisticsReports() {
        // The order is fixed: index 0 is the viewing-user report and index 1 is the total-access
        // report.
        SingleStatistics[] statistics = new SingleStatistics[2];
        statistics[0] = getItemUserStatistics();
        statistics[1] = getItemAccStatistics();

        return statistics;
    }

    public TimespanData getTimespanDefinition() {
        return timespanData;
    }

    public TopData getTopDefinition() {
        return topData;
    }

    public MonitorSingleObjectData getMonitoredObject() {
        return forumData;
    }


}
