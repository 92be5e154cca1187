/*
 * Produces one horizontal 3D bar chart of the messages written by each board participant, with a
 * table of the same data attached as an alternative view. reset creates the board calculator over
 * the four configuration objects exposed by the getters. doRefresh refreshes the calculator and
 * copies each participant's name and message count into dataset, and rendering reads only that
 * dataset. The required order is therefore reset, doRefresh, then getStatisticsReports; rendering
 * before any refresh finds dataset null.
 */
package at.jku.fim.welearn.objects.statistics.impl.board;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.board.CalcStaticBoardData;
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

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.general.DatasetUtilities;

/**
 * Statistic generating a top list for the most active participants of a
 * forum/board
 * 
 */
public class TopParticipantsStatistics extends StatisticsCategory implements
		TimespanInjectable, TopBestInjectable, MonitorSingleObjectInjectable,
		SelectGroupsInjectable {

	private CalcStaticBoardData boardCalc;

	private TimespanData timespanData = new TimespanData();
	private TopData topData = new TopData();
	private MonitorSingleObjectData objectData = new MonitorSingleObjectData();
	private SelectGroupsData groupsData = new SelectGroupsData();

	/**
	 * Maps user name to message count and is rebuilt on every refresh.
	 */
	private DefaultKeyedValues dataset;

	protected void reset() {
		boardCalc = new CalcStaticBoardData(objectData, timespanData,
				groupsData, topData);
	}

	protected void doRefresh() {
		boardCalc.refresh();
		calculateDataSets();
	}

	/**
	 * DefaultKeyedValues.addValue updates an existing key, so two participants with the same name
	 * end up as one entry holding the later count. Entries keep the order of the calculator's
	 * list, which becomes the bar order.
	 */
	protected void calculateDataSets() {
		dataset = new DefaultKeyedValues();
		for (CalcStaticBoardData.UserParticipation userpart : (List<CalcStaticBoardData.UserParticipation>) boardCalc
				.getParticipatedUsers()) {
			dataset.addValue(userpart.getUser().getName(), new Integer(userpart
					.getNumOfMessages()));
		}
	}

	protected SingleStatistics getTopPosterStatistics() {
		// The single row key "# messages" makes each user name a category. Legend is off, tooltips
		// on, URLs off.
		JFreeChart chart = ChartFactory.createBarChart3D(
				"Top active participants", "user", "# messages",
				DatasetUtilities.createCategoryDataset("# messages", dataset),
				PlotOrientation.HORIZONTAL, false, true, false);
		StatisticRenderingHelper.harmonizeCategoryBarChart(chart);
		// Applied after the helper call, so this setting wins over anything the helper sets on the
		// same property.
		chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(
				CategoryLabelPositions.STANDARD);

		Chart c = new Chart("", chart);
		SingleStatistics s = new SingleStatistics("Number messages", c,
				StatisticsAlternative.StatisticsTypeEnum.BARCHART,
				"Number of written messages by user.");
		// The table reads the same dataset as the chart, so both views show identical values.
		StatisticsAlternative alter = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromKeyedValues(
						dataset, "User name", "Number of messages", true),
				StatisticsAlternative.StatisticsTypeEnum.TABLE);
		s.addStatisticsAlternative(alter);
		return s;
	}

	public SingleStatistics[] getStatisticsReports() {
		return new SingleStatistics[] { this.getTopPosterStatistics(), };
	}

	public TimespanData getTimespanDefinition() {
		return timespanData;
	}

	public TopData getTopDefinition() {
		return topData;
	}

	public MonitorSingleObjectData getMonitoredObject() {
		return objectData;
	}

	public SelectGroupsData getSelectedGroupsDefinition() {
		return groupsData;
	}

}
