/*
 * Renders a statistics category as a vertical sequence of panels, one per report. The panels are
 * preceded by a row with the last calculation time and, when present, the textual configuration.
 * For each report, table alternatives are preferred: all of them are shown, with page length set
 * to 0 through correctPageLength. Without tables, the default alternative is shown, sized from the
 * render parameters.
 */
package at.jku.fim.welearn.objects.statistics.rendering.print;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry;
import at.jku.fim.welearn.objects.statistics.rendering.StatisticsCategoryRenderer;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.FlowLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.Iterator;
import java.util.List;

public class SequentialCategoryRenderer extends StatisticsCategoryRenderer {

	public SequentialCategoryRenderer() {
		super();
	}

	public SequentialCategoryRenderer(StatisticsCategory statisticsToRender) {
		super(statisticsToRender);
	}

	/**
	 * The separator and the configuration label are added only when the registry returns a
	 * non-empty description, so the row may hold just the date.
	 */
	private Component getLastRefreshedAndConfigComponent() {
		OrderedLayout ol = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		Label lastRefreshDate = new Label();
		Label configDescription = new Label();
		lastRefreshDate.setCaption("Last calculation");
		lastRefreshDate.setValue(Formats.DATE_AND_TIME.format(getStatisticsToRender()
				.getLastRefreshDate()));
		ol.addComponent(lastRefreshDate);
		String cd = StatisticsRegistry.getTextualConfigDescription(getStatisticsToRender());
		if (cd != null && cd.length() > 0) {
			configDescription.setCaption("Statistics configuration");
			configDescription.setValue(cd);
			ol.addComponent(new Box.VerticalSeparator());
			ol.addComponent(configDescription);
		}
		return ol;
	}

	public Component getRenderedStatisticsComponent() {
		FlowLayout maincomponent = new FlowLayout(FlowLayout.ORIENTATION_VERTICAL);
		// The current user is passed to the category before its reports are fetched. A null or
		// empty report array yields a single notice and no header row.
		getStatisticsToRender().setCurrentUser(getCurrentUser());
		SingleStatistics[] reports = getStatisticsToRender()
				.getAllStatisticsReports();
		if (reports == null || reports.length == 0) {
			maincomponent.addComponent(new Label("No data to display"));
		} else {
			maincomponent.addComponent(getLastRefreshedAndConfigComponent());
			for (int i = 0; i < reports.length; i++) {
				Panel panel = new Panel();
				panel.setStyle("light");
				SingleStatistics report = reports[i];
				String title = report.getTitle();
				if (title != null && title.length() > 0)
					panel.addComponent(new Label("<strong>" + title + "</strong>",
							3));
				String info = report.getInfoText();
				if (info != null && info.length() > 0)
					panel.addComponent(new Label("<i>" + info + "</i>",
							3));
				List alts = report
						.getStatisticsAlternativesByType(StatisticsAlternative.StatisticsTypeEnum.TABLE);
				// Size is looked up per report index i and type name. A value of -1 from the
				// parameters falls back to 500 wide or 350 high, so (-1, 420) gives 500 by 420.
				// Passing -1 as statNr sizes charts without installing size listeners. Without
				// render parameters, the component keeps its own size.
				if (alts == null || alts.size() < 1) {
					StatisticsAlternative drep = report.getDefaultStatistics();
					Component c = drep.getStatistics();

					// Change size of chart
					ParameterizedStatistics ps = getRenderParams();
					if (ps != null) {
						int width = ps.getWidth(i,
								drep.getStatisticsType().getName());
						if (width == -1)
							width = 500;
						int height = ps.getHeight(i, drep.getStatisticsType()
								.getName());
						if (height == -1)
							height = 350;
						changeChartSizeAndInstallListeners(c, width, height, -1,
								"");
					}
					panel.addComponent(c);
				} else {
					for (Iterator it = alts.iterator(); it.hasNext();) {
						StatisticsAlternative drep = (StatisticsAlternative) it
								.next();
						Component c = drep.getStatistics();
						correctPageLength(c);
						panel.addComponent(c);
					}
				}
				maincomponent.addComponent(panel);
			}
		}
		return maincomponent;
	}

	/**
	 * The recursion into containers follows the Table check instead of replacing it, so a table
	 * that is also a container has its children handled too.
	 */
	private void correctPageLength(Component c) {
		if (c == null)
			return;
		if (c instanceof Table) {
			((Table) c).setPageLength(0);
		}
		if (c instanceof ComponentContainer) {
			for (Iterator it = ((ComponentContainer) c).getComponentIterator(); it
					.hasNext();) {
				Component cur = (Component) it.next();
				correctPageLength(cur);
			}
		}
	}

}
