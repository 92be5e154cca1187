/*
 * Turns a map of session length in minutes to session count into two bar-chart reports over a
 * shared timespan. reset builds the calculator from timespanData. doRefresh must follow it: it
 * refreshes the calculator and then rebuilds both datasets, which the report methods only read.
 * The XY series holds every minute from the smallest to the largest key, with empty minutes filled
 * in as zero. The keyed dataset folds each run of empty minutes into a single zero bar.
 * getStatisticsReports returns both reports, the uncompressed one first.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcSessionDurationData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.widgets.ui.Chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SessionDurationStatistics extends StatisticsCategory implements
		TimespanInjectable, HibernateDependencyMarker {

	/**
	 * Null until reset runs; doRefresh dereferences it, so reset must come first.
	 */
	private CalcSessionDurationData sessionCalc;

	/**
	 * Created once and returned by getTimespanDefinition; reset passes this same instance to each
	 * new calculator.
	 */
	private TimespanData timespanData = new TimespanData();

	/**
	 * Category-chart data keyed by a minute label or a gap label; null before the first
	 * calculateDataSets call and replaced on each one.
	 */
	private DefaultKeyedValues compressedDataset;

	/**
	 * XY-chart data with one point per minute, gaps included as zero; replaced on each
	 * calculateDataSets call.
	 */
	private XYSeries newDataset;

	protected void reset() {
		sessionCalc = new CalcSessionDurationData(timespanData);
	}

	protected void doRefresh() {
		sessionCalc.refresh();
		calculateDataSets();
	}

	protected void calculateDataSets() {
		// we give "compressed" datasets to the category bar chart
		compressedDataset = new DefaultKeyedValues();
		// and new datasets to xy-bar-chart
		newDataset = new XYSeries("session duration");

		// order should be ascending by #minutes
		Map rawDataset = sessionCalc.getSessionDurationDistribution();
		// Keys are cast to Integer in the comparator and the loop, so a non-Integer key throws
		// ClassCastException; an empty map leaves both datasets empty.
		ArrayList orderedList = new ArrayList(rawDataset.keySet());
		// Ascending numeric order matters because gap detection compares each key only with the
		// one before it.
		Collections.sort(orderedList, new Comparator() {
			public int compare(Object o1, Object o2) {
				int toCompare1 = ((Integer) o1).intValue();
				int toCompare2 = ((Integer) o2).intValue();
				if (toCompare1 < toCompare2)
					return -1;
				if (toCompare1 == toCompare2)
					return 0;
				else
					return 1;
			}
		});
		// from the ordered list, fill in the dataset
		int previousMinutes = -1;
		Iterator iter = orderedList.iterator();
		while (iter.hasNext()) {
			// A gap is handled only when a previous key exists and the keys differ by more than
			// one. previousMinutes starts at -1, so the first key never opens a gap and minutes
			// below the smallest key are not filled. Example: keys 3 and 7 give the compressed
			// label "(4-6)" with 0 and XY points 4, 5 and 6 at 0; keys 3 and 5 give the single
			// label "4".
			int currentMinutes = ((Integer) iter.next()).intValue();
			// check empty intervals (i.e. no session could be found for a given
			// minute)
			if (previousMinutes >= 0
					&& (currentMinutes - previousMinutes) > 1) {
				// we have an "empty" interval between previous and current
				if (previousMinutes + 1 == currentMinutes - 1)
					compressedDataset.addValue(String
							.valueOf(previousMinutes + 1), new Integer(0));
				else
					compressedDataset.addValue("("
							+ String.valueOf(previousMinutes + 1) + "-"
							+ String.valueOf(currentMinutes - 1) + ")",
							new Integer(0));
				// the new impl does not compress:
				for (int i = previousMinutes + 1; i < currentMinutes; i++) {
					// One zero point per missing minute keeps the bars continuous on the numeric x
					// axis.
					newDataset.add(new Integer(i), new Integer(0));
				}
			}
			// add value for current minute to dataset
			compressedDataset.addValue(String.valueOf(currentMinutes),
					(Integer) sessionCalc.getSessionDurationDistribution().get(
							new Integer(currentMinutes)));
			// Both datasets receive the same count for the current minute, read again from the
			// calculator's map.
			newDataset.add(new Integer(currentMinutes),
					(Integer) sessionCalc.getSessionDurationDistribution().get(
							new Integer(currentMinutes)));
			// Updated after both adds so the next key's gap is measured from this one.
			previousMinutes = currentMinutes;
		}
	}

	/**
	 * Needs calculateDataSets to have run so newDataset is set. Builds a vertical XY bar chart
	 * with a numeric rather than date x axis, no legend, tooltips on and no URLs, then attaches a
	 * table built from the same series as a text alternative.
	 */
	protected SingleStatistics getNewSessionDurationStatistics() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(newDataset);
		JFreeChart durationChart = ChartFactory.createXYBarChart(
				"Session duration", "session length in minutes", false,
				"# sessions", dataset, PlotOrientation.VERTICAL, false, true,
				false);
		StatisticRenderingHelper.harmonizeXYBarChart(durationChart);
		Chart durationChartComp = new Chart("", durationChart);
		// description
		String description = "This statistic shows the distribution of durations of sessions.";
		SingleStatistics result = new SingleStatistics(
				"Session duration statistic", durationChartComp,
				StatisticsAlternative.StatisticsTypeEnum.BARCHART, description);
		// alternative: text only
		StatisticsAlternative alternative = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromXYValues(
						newDataset, "session length in minutes", "#sessions",
						false), StatisticsAlternative.StatisticsTypeEnum.TABLE);
		result.addStatisticsAlternative(alternative);
		return result;
	}

	/**
	 * Same layout as the XY report, but the category dataset is a single row named "Sessions"
	 * whose columns are the minute and gap labels, so a run of empty minutes takes one bar.
	 */
	protected SingleStatistics getCompressedSessionDurationStatistics() {
		JFreeChart durationChart = ChartFactory.createBarChart(
				"Session duration", "session length in minutes", "# sessions",
				DatasetUtilities.createCategoryDataset("Sessions",
						compressedDataset), PlotOrientation.VERTICAL, false,
				true, false);
		StatisticRenderingHelper.harmonizeCategoryBarChart(durationChart);
		Chart durationChartComp = new Chart("", durationChart);
		// description
		String description = "This statistics shows the distribution of durations of sessions.";
		SingleStatistics result = new SingleStatistics(
				"Compressed session duration", durationChartComp,
				StatisticsAlternative.StatisticsTypeEnum.BARCHART, description);
		// alternative: text only
		StatisticsAlternative alternative = new StatisticsAlternative(
				StatisticRenderingHelper.createTextualStatFromKeyedValues(
						compressedDataset, "session length in minutes",
						"#sessions", false), StatisticsAlternative.StatisticsTypeEnum.TABLE);
		result.addStatisticsAlternative(alternative);
		return result;
	}

	/**
	 * Both reports read the datasets from the last refresh, so this must follow doRefresh.
	 */
	public SingleStatistics[] getStatisticsReports() {
		return new SingleStatistics[] { getNewSessionDurationStatistics(),
				getCompressedSessionDurationStatistics() };
	}

	public TimespanData getTimespanDefinition() {
		return timespanData;
	}

}
