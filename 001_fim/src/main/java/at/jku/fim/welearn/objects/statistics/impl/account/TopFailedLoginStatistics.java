/*
 * Ranks accounts by failed login count over a timespan, limited by a top setting and by selected
 * groups. It renders them as a horizontal 3D bar chart with a table alternative. reset creates the
 * calculator from the three config objects that the getters return. doRefresh refreshes the
 * calculator and rebuilds the keyed dataset, and getStatisticsReports reads that dataset, so the
 * calls must run in that order.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcTopFailedLoginData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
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

public class TopFailedLoginStatistics extends StatisticsCategory implements
		TimespanInjectable, TopBestInjectable, SelectGroupsInjectable,
		HibernateDependencyMarker {

	/**
	 * Null until reset; each reset replaces it with one built from the current config objects.
	 */
	private CalcTopFailedLoginData failedCalc;

	private TimespanData timespanData = new TimespanData();

	private TopData topData = new TopData();

	private SelectGroupsData groupsData = new SelectGroupsData();

	// data will be shown in 3d barchart and textual table, therefore we need
	// DefaultKeyedValues
	private DefaultKeyedValues dataset;

	protected void reset() {
		failedCalc = new CalcTopFailedLoginData(timespanData, topData,
				groupsData);
	}

	protected void doRefresh() {
		// the CalcData shall fill in its results to allow getters of these to
		// return them
		// --> does set up these fields
		failedCalc.refresh();

		calculateDataSets();
	}

	protected void calculateDataSets() {
		// A fresh dataset on each call keeps counts from an earlier refresh from lingering.
		dataset = new DefaultKeyedValues();

		Iterator iter = failedCalc.getFailedLoginData().iterator();
		while (iter.hasNext()) {
			// Each entry becomes one bar keyed by username, in the calculator's iteration order.
			// DefaultKeyedValues replaces the value for a key already present, so a repeated
			// username keeps only its last count.
			CalcTopFailedLoginData.TopFailedLoginData current = (CalcTopFailedLoginData.TopFailedLoginData) iter
					.next();
			dataset.addValue(current.getUsername(), new Integer(current
					.getNumOfHacks()));
		}
	}

	/**
	 * Needs doRefresh to have filled dataset. Builds a horizontal 3D bar chart from a one-row
	 * category dataset, with no legend, tooltips on and no URLs, and pairs it with a table built
	 * from the same dataset.
	 */
	protected SingleStatistics getTopFailedStatistics() {
		// create chart
		JFreeChart topFailedChart = ChartFactory
				.createBarChart3D("Failed account / logins statistic",
						"Account", "# trials", DatasetUtilities
								.createCategoryDataset("# trials", dataset),
						PlotOrientation.HORIZONTAL, false, true, false);
		StatisticRenderingHelper.harmonizeCategoryBarChart(topFailedChart);
		// Set after harmonizing, so the domain axis ends with standard label positions; with
		// horizontal orientation the usernames lie along the vertical axis.
		topFailedChart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		Chart topFailedChartComp = new Chart("", topFailedChart);
		// description
		String description = "Shows the accounts on which unsuccessful logins were performed in the specified period.";
		// build
		SingleStatistics result = new SingleStatistics("Hacked accounts",
				topFailedChartComp, StatisticsAlternative.StatisticsTypeEnum.BARCHART, description);
		// add alternativ
		StatisticsAlternative alternations = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromKeyedValues(
						dataset, "Account", "Number trials", true),
				StatisticsAlternative.StatisticsTypeEnum.TABLE);

		// result can also display another representation of this statistics
		result.addStatisticsAlternative(alternations);
		return result;
	}

	public SingleStatistics[] getStatisticsReports() {
		// Exactly one report.
		return new SingleStatistics[] { getTopFailedStatistics() };
	}

	/**
	 * The same instance passed to the calculator in reset.
	 */
	public TimespanData getTimespanDefinition() {
		return timespanData;
	}

	public TopData getTopDefinition() {
		return topData;
	}

	public SelectGroupsData getSelectedGroupsDefinition() {
		return groupsData;
	}

}
