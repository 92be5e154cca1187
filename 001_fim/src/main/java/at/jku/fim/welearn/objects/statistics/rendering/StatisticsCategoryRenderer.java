/*
 * Base for renderers that turn one StatisticsCategory into a UI component. A caller binds the
 * category with setStatisticsToRender, sets the render parameters and the current user, then calls
 * getRenderedStatistics, which delegates to the subclass. changeChartSizeAndInstallListeners lets
 * subclasses size the charts inside a component tree. It can also record later size changes in the
 * render parameters.
 */
package at.jku.fim.welearn.objects.statistics.rendering;

import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;

import java.util.Iterator;

/**
 * Each StatisticsCategory may have one or more SingleStatistics elements in it.
 * A StatisticsCategoryRenderer renders a StatisticsCategory element.
 */
public abstract class StatisticsCategoryRenderer {

	private StatisticsCategory statisticsToRender;
	private ParameterizedStatistics renderParams;
	private Person currentUser;

	/**
	 * If this method returns true, then the same instance may not be used to
	 * render more than one StatisticsCategory.
	 */
	protected boolean isStateful() {
		return false;
	}

	public StatisticsCategoryRenderer() {
		this(null);
	}

	public StatisticsCategoryRenderer(StatisticsCategory statisticsToRender) {
		this.statisticsToRender = statisticsToRender;
	}

	public StatisticsCategory getStatisticsToRender() {
		return statisticsToRender;
	}

	/**
	 * Rebinding is refused only for a stateful renderer already bound to a different category. The
	 * first binding, rebinding to the same object, and any rebinding on a stateless renderer all
	 * pass.
	 */
	public void setStatisticsToRender(StatisticsCategory statisticsToRender) {
		if (this.statisticsToRender != null
				&& this.statisticsToRender != statisticsToRender
				&& isStateful()) {
			throw new RuntimeException("Each instance of class <"
					+ getClass().getName()
					+ "> can only be used to render ONE StatisticsCategory!");
		}
		this.statisticsToRender = statisticsToRender;
	}

	/**
	 * Walks the tree depth-first. Each Chart gets the given size, each other container has its
	 * children visited, and all other components are ignored. Only a non-negative statNr attaches
	 * a listener. On a resize, that listener stores the changed width or height under (statNr,
	 * type) in whatever render parameters are set when the event fires.
	 */
	protected void changeChartSizeAndInstallListeners(Component component,
			int width, int height, final int statNr, final String type) {
		if (component == null)
			return;
		if (component instanceof Chart) {
			Chart chart = (Chart) component;
			chart.setWidth(width);
			chart.setHeight(height);
			if (statNr >= 0) {
				chart.addListener(new Chart.SizeChangedListener() {
					public void sizeChangedInforming(Chart.SizeChangedEvent event) {
						if (event.isWidthChanged()) {
							getRenderParams().setWidth(statNr, type,
									event.getNewWidth());
						}
						if (event.isHeightChanged()) {
							getRenderParams().setHeight(statNr, type,
									event.getNewHeigth());
						}
					}
				});
			}
		} else if (component instanceof ComponentContainer) {
			Iterator it = ((ComponentContainer) component).getComponentIterator();
			while (it.hasNext()) {
				Component cur = (Component) it.next();
				changeChartSizeAndInstallListeners(cur, width, height, statNr,
						type);
			}
		}
	}

	public ParameterizedStatistics getRenderParams() {
		return renderParams;
	}

	public void setRenderParams(ParameterizedStatistics renderParams) {
		this.renderParams = renderParams;
	}

	/**
	 * Get the component which renders the statistics report.
	 */
	protected abstract Component getRenderedStatisticsComponent();

	public final Component getRenderedStatistics() {
		return getRenderedStatisticsComponent();
	}

	public Person getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(Person currentUser) {
		this.currentUser = currentUser;
	}
}
