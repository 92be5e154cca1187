/*
 * Lays out a list of statistics for printing: a header with the executing user, the current date
 * and time and a print button, then one panel per entry. Before the list is drawn, init creates a
 * single category renderer, by default SequentialCategoryRenderer. createSingleStatistics rebinds
 * that same instance to each visible entry's statistics and parameters and embeds its output. If
 * the renderer cannot be created, an error label replaces the whole list.
 */
package at.jku.fim.welearn.objects.statistics.rendering.print;

import at.jku.fim.welearn.objects.statistics.StatisticsList;
import at.jku.fim.welearn.objects.statistics.rendering.MultiStatisticsRenderer;
import at.jku.fim.welearn.objects.statistics.rendering.RenderHelper;
import at.jku.fim.welearn.objects.statistics.rendering.StatisticsCategoryRenderer;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.FlowLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;

import java.util.Calendar;

public class MultiStatisticsPrintRenderer extends MultiStatisticsRenderer {

	private static final Class DEFAULT_STATISTICS_RENDERER = SequentialCategoryRenderer.class;

	public MultiStatisticsPrintRenderer(StatisticsList statisticsList,
			Class statisticsCategoryRenderer) {
		super(statisticsList, statisticsCategoryRenderer);
	}

	public MultiStatisticsPrintRenderer(StatisticsList statisticsList) {
		super(statisticsList, DEFAULT_STATISTICS_RENDERER);
	}

	/**
	 * The user's names are escaped before they enter the label markup. The date is taken at each
	 * redraw, so a refresh shows the new time.
	 */
	protected Component createTop() {
		FlowLayout topComponent = new FlowLayout(FlowLayout.ORIENTATION_VERTICAL);
		OrderedLayout info = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
		info.setStyle("toolbar");
		Label header = new Label(
				"<strong><i>WeLearn&nbsp;Statistics&nbsp;Component</i></strong>",
				3);
		info.addComponent(header);
		if (getCurrentUser() != null) {
			Label name = new Label("Executed by: "
					+ escapeHtml(getCurrentUser().getLastName()) + " "
					+ escapeHtml(getCurrentUser().getFirstName()), 3);
			info.addComponent(name);
		}
		Label date = new Label("at <i>"
				+ Formats.DATE_AND_TIME.format(Calendar.getInstance().getTime())
				+ "</i>", 3);
		info.addComponent(date);
		OrderedLayout toolbar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		toolbar.addHorizontalGlue();
		Button button1 = new Button("");
		// The button has no server-side action; the client script opens the browser's print
		// dialog.
		button1.setClientAction("javascript:window.print();");
		button1.setIcon(new ThemeResource("statistics/topbar/print_32x32.gif"));
		toolbar.addComponent(button1);
		topComponent.addComponent(info);
		topComponent.addComponent(toolbar);
		return topComponent;
	}

	private Component createSingleStatisticsTop(ParameterizedStatistics statistics,
			int index, boolean last) {
		Component titleCaption = RenderHelper.getTitleRendering(
											statistics.getStatistics().getUserTitle(),
											statistics.getStatistics().getUserDescription());
		return titleCaption;
	}

	/**
	 * Hidden entries still yield an empty styled panel, so the list keeps one panel per entry. The
	 * shared renderer is rebound for each visible entry, so its class must not be stateful;
	 * otherwise setStatisticsToRender throws on the second different category.
	 */
	protected Component createSingleStatistics(ParameterizedStatistics statistics,
			int index, boolean last) {
		Panel statComponent = new Panel();
		statComponent.setStyle("stat");

		if (statistics.isVisible()) {
			statComponent.addComponent(createSingleStatisticsTop(statistics,
					index, last));
			statRenderer.setStatisticsToRender(statistics.getStatistics()
					.getInstance());
			statRenderer.setRenderParams(statistics);
			Component content = statRenderer.getRenderedStatistics();
			statComponent.addComponent(content);
		}
		return statComponent;
	}

	/**
	 * Runs on every getRenderedList call, so each full render uses a new renderer instance
	 * carrying the current user at that moment.
	 */
	protected Component init() {
		statRenderer = getStatisticsCategoryRendererInstance();
		if (statRenderer == null) {
			return new Label(
					"<font color=\"red\"><strong>Error while creating statistics output. Cannot instantiate rendering class.</strong></font>",
					3);
		}
		return null;
	}

	/**
	 * Replaces the five HTML-special characters with entities; for example, O'Brien becomes
	 * O&#39;Brien. A null argument becomes the text null through String.valueOf.
	 */
	private static String escapeHtml(String text) {
		String s = String.valueOf(text);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private StatisticsCategoryRenderer statRenderer = null;
}
