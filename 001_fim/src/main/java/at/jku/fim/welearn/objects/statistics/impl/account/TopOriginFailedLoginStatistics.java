/*
 * Ranks hosts by failed login count over a timespan, limited by a top setting, and renders them as
 * a horizontal 3D bar chart with a table alternative. reset builds the calculator from the two
 * config objects that the getters return. doRefresh refreshes the calculator and rebuilds the
 * dataset keyed by host, and getStatisticsReports reads that dataset, so the calls must run in
 * that order.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcTopOriginFailedLoginData;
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

public class TopOriginFailedLoginStatistics extends StatisticsCategory
		implements TimespanInjectable, TopBestInjectable,
		HibernateDependencyMarker {

	/**
	 * Null until reset; doRefresh dereferences it, so reset must run first.
	 */
	private CalcTopOriginFailedLoginData failedCalc;

	private TimespanData timespanData = new TimespanData();

	private TopData topData = new TopData();

	// data will be shown in 3d barchart and textual table, therefore we need
	// DefaultKeyedValues
	private DefaultKeyedValues dataset;

	protected void reset() {
		failedCalc = new CalcTopOriginFailedLoginData(timespanData, topData);
	}

	protected void doRefresh() {
		// the CalcData shall fill in its results to allow getters of these to
		// return them
		// --> does set up these fields
		failedCalc.refresh();
		calculateDataSets();
	}

	protected void calculateDataSets() {
		// Rebuilt on each refresh so hosts from an earlier run do not linger.
		dataset = new DefaultKeyedValues();

		Iterator iter = failedCalc.getFailedLoginData().iterator();
		while (iter.hasNext()) {
			// One bar per host, in the calculator's iteration order. A host key already present
			// has its count replaced, so a repeated host keeps only its last count.
			CalcTopOriginFailedLoginData.TopHackingOriginData current = (CalcTopOriginFailedLoginData.TopHackingOriginData) iter
					.next();
			dataset.addValue(current.getHost(), new Integer(current
					.getNumOfHacks()));
		}
	}

	/**
	 * Needs doRefresh to have filled dataset. Builds a one-row category dataset named "# trials"
	 * and a horizontal 3D bar chart with no legend, tooltips on and no URLs, then adds a table
	 * from the same data.
	 */
	protected SingleStatistics getTopOriginFailedStatistics() {
		// create chart
		JFreeChart topOriginFailedChart = ChartFactory
				.createBarChart3D("TOP hacking hosts", "host", "# trials",
						DatasetUtilities.createCategoryDataset("# trials",
								dataset), PlotOrientation.HORIZONTAL, false,
						true, false);
		StatisticRenderingHelper.harmonizeCategoryBarChart(topOriginFailedChart);
		// Set after harmonizing, so the domain axis ends with standard label positions; with
		// horizontal orientation host names lie along the vertical axis.
		topOriginFailedChart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		Chart topOriginFailedChartComp = new Chart("",
				topOriginFailedChart);
		// description
		String description = "Shows the hosts from which unsuccessful WeLearn logins were performed in the specified period.";
		// build
		SingleStatistics result = new SingleStatistics("Unsuccessful login origins",
				topOriginFailedChartComp, StatisticsAlternative.StatisticsTypeEnum.BARCHART,
				description);
		// add alternativ
		StatisticsAlternative alternations = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromKeyedValues(
						dataset, "Origin", "Number trials", true),
				StatisticsAlternative.StatisticsTypeEnum.TABLE);

		// result can also display another representation of this statistics
		result.addStatisticsAlternative(alternations);
		return result;
	}

	public SingleStatistics[] getStatisticsReports() {
		// Exactly one report.
		return new SingleStatistics[] { getTopOriginFailedStatistics() };
	}

	/**
	 * The same instance passed to the calculator in reset, as is topData below.
	 */
	public TimespanData getTimespanDefinition() {
		return timespanData;
	}

	public TopData getTopDefinition() {
		return topData;
	}


}
