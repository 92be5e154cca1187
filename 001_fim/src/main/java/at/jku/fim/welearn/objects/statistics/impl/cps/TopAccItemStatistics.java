/*
 * Produces two horizontal 3D bar charts about the most accessed items of a monitored object, one
 * counting distinct users per item and one counting total accesses, each with a table alternative
 * built from the same data. reset creates one calculator over the shared cpsData, timespan and top
 * settings. doRefresh refreshes it and fills two keyed datasets from its two result lists, and
 * getStatisticsReports renders both charts in that order. The datasets are only assigned in
 * doRefresh, so rendering needs a prior refresh.
 */
package at.jku.fim.welearn.objects.statistics.impl.cps;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.cps.CalcTopAccessedItemsData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.general.DatasetUtilities;

/**
 * This class represents the main entry point when requesting statistic data of
 * top accessed items of a CPS.
 * 
 * 
 */
public class TopAccItemStatistics extends StatisticsCategory implements
		TimespanInjectable, TopBestInjectable, MonitorSingleObjectInjectable,
		HibernateDependencyMarker {

	private CalcTopAccessedItemsData accCalc;

	private TimespanData timespanData = new TimespanData();
	private TopData topData = new TopData();
	/**
	 * Returned as the monitored object, and the calculator is given this same instance.
	 */
	private MonitorSingleObjectData cpsData = new MonitorSingleObjectData();

	/**
	 * Maps item path to distinct-user count, in the order of getTopAccessedItems.
	 */
	private DefaultKeyedValues dataset;
	/**
	 * Maps item path to total access count. It comes from a separately sorted list, so its order
	 * can differ from dataset.
	 */
	private DefaultKeyedValues totalAccDataset;

	protected void reset() {
		accCalc = new CalcTopAccessedItemsData(cpsData, timespanData, topData);
	}

	protected void doRefresh() {
		accCalc.refresh();
		calculateDataSets();
	}

	/**
	 * Both datasets are replaced rather than cleared. A repeated item path within one list
	 * collapses to its last value, since addValue updates existing keys.
	 */
	protected void calculateDataSets() {
		dataset = new DefaultKeyedValues();
		totalAccDataset = new DefaultKeyedValues();
		for (CalcTopAccessedItemsData.AccessedItem item : (List<CalcTopAccessedItemsData.AccessedItem>) accCalc
				.getTopAccessedItems()) {
			dataset.addValue(item.getItemPath(), new Integer(item
					.getNumOfUsers()));
		}
		for (CalcTopAccessedItemsData.AccessedItem item : (List<CalcTopAccessedItemsData.AccessedItem>) accCalc
				.getTopAccessesItemsSortedTotal()) {
			totalAccDataset.addValue(item.getItemPath(), new Integer(item
					.getNumOfAccesses()));
		}
	}

	protected SingleStatistics getItemUserStatistics() {
		JFreeChart chart = ChartFactory.createBarChart3D(
				"Top clicked items - Distinct accessing users", "item",
				"# users", DatasetUtilities.createCategoryDataset("# users",
						dataset), PlotOrientation.HORIZONTAL, false, true,
				false);

		StatisticRenderingHelper.harmonizeCategoryBarChart(chart);
		chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(
				CategoryLabelPositions.STANDARD);
		Chart c = new Chart("", chart);

		// The description text names the counting rule that separates this chart from the
		// total-access chart.
		SingleStatistics s = new SingleStatistics("Distinct accessing users", c,
				StatisticsAlternative.StatisticsTypeEnum.BARCHART,
				"Each user accessing the item at least once is counted.");
		// attach table version
		StatisticsAlternative alter = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromKeyedValues(
						dataset, "Item", "Number of users", true),
				StatisticsAlternative.StatisticsTypeEnum.TABLE);
		s.addStatisticsAlternative(alter);
		return s;
	}

	/**
	 * Mirrors getItemUserStatistics but reads totalAccDataset. An item that 3 users clicked 10
	 * times in total shows 3 in the first chart and 10 here.
	 */
	protected SingleStatistics getItemAccStatistics() {
		JFreeChart chart = ChartFactory.createBarChart3D(
				"Top clicked items - Total user accesses", "item",
				"# accesses", DatasetUtilities.createCategoryDataset(
						"# accesses", totalAccDataset),
				PlotOrientation.HORIZONTAL, false, true, false);

		StatisticRenderingHelper.harmonizeCategoryBarChart(chart);
		chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(
				CategoryLabelPositions.STANDARD);
		Chart c = new Chart("", chart);

		SingleStatistics s = new SingleStatistics("Total accesses", c,
				StatisticsAlternative.StatisticsTypeEnum.BARCHART,
				"Each access of every single user is counted.");
		// attach table version
		StatisticsAlternative alter = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromKeyedValues(
						totalAccDataset, "Item", "Number of accesses", true),
				StatisticsAlternative.StatisticsTypeEnum.TABLE);
		s.addStatisticsAlternative(alter);
		return s;
	}

	/**
	 * The order is fixed: the distinct-user report comes first and the total-access report second.
	 */
	public SingleStatistics[] getStatisticsReports() {
		return new SingleStatistics[] { this.getItemUserStatistics(),
				this.getItemAccStatistics(), };
	}

	public TimespanData getTimespanDefinition() {
		return timespanData;
	}

	public TopData getTopDefinition() {
		return topData;
	}

	public MonitorSingleObjectData getMonitoredObject() {
		return cpsData;
	}

}
