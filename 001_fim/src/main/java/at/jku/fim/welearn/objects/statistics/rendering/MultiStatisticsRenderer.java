/*
 * Builds a vertical layout that shows every entry of a StatisticsList, and rebuilds it after each
 * user action on an entry. getRenderedList first asks init for a replacement component. Only when
 * init returns null does it create the layout and call refreshView. refreshView places an optional
 * top, one component per entry from the subclass's createSingleStatistics, and an optional bottom.
 * The action methods change the list or one entry and then call refreshView again, so
 * getRenderedList must have created the layout before any of them runs.
 * StatisticsButtonsListenerProxy binds an entry number to this renderer so a button can trigger an
 * action without arguments.
 */
package at.jku.fim.welearn.objects.statistics.rendering;

import at.jku.fim.welearn.objects.statistics.StatisticsList;
import at.jku.fim.welearn.objects.statistics.rendering.screen.StatisticsConfigurationDialog;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;

import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class MultiStatisticsRenderer {

	private static final Logger logger = Logger
			.getLogger(MultiStatisticsRenderer.class);

	public MultiStatisticsRenderer(StatisticsList statisticsList, Class statisticsCategoryRenderer) {
		this.statisticsList = statisticsList;
		setStatisticsCategoryRenderer(statisticsCategoryRenderer);
	}

	public StatisticsList getStatisticsList() {
		return statisticsList;
	}

	public void setStatisticsList(StatisticsList statisticsList) {
		this.statisticsList = statisticsList;
	}

	/**
	 * Accepts only a non-null class that is StatisticsCategoryRenderer or a subtype of it.
	 * Anything else is logged and the previous value is kept, so an invalid class passed to the
	 * constructor leaves the field null.
	 */
	public void setStatisticsCategoryRenderer(Class statisticsCategoryRenderer) {
		if (statisticsCategoryRenderer != null
				&& (StatisticsCategoryRenderer.class)
						.isAssignableFrom(statisticsCategoryRenderer)) {
			this.statisticsCategoryRenderer = statisticsCategoryRenderer;
		} else {
			logger
					.error("Invalid StatisticsCategoryRenderer class specified!");
		}
	}

	public Class getStatisticsCategoryRenderer() {
		return statisticsCategoryRenderer;
	}

	/**
	 * Creates a fresh renderer through the class's no-argument constructor and hands it the
	 * current user. If no valid class is set, or construction fails with an instantiation or
	 * access error, the error is logged and null is returned.
	 */
	protected StatisticsCategoryRenderer getStatisticsCategoryRendererInstance() {
		StatisticsCategoryRenderer ret = null;
		if (statisticsCategoryRenderer != null) {
			try {
				ret = (StatisticsCategoryRenderer) statisticsCategoryRenderer
						.newInstance();
			} catch (InstantiationException e) {
				logger.error(e);
			} catch (IllegalAccessException e) {
				logger.error(e);
			}
		}
		// add currentUser
		if (ret != null)
			ret.setCurrentUser(getCurrentUser());
		return ret;
	}

	public Person getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(Person currentUser) {
		this.currentUser = currentUser;
	}

	protected Component createTop() {
		return null;
	}

	protected Component createBottom() {
		return null;
	}

	/**
	 * Clears and refills the layout in list order. Entries get indices counted from 0, and last is
	 * true only for the final one: with three entries the calls are (0,false), (1,false),
	 * (2,true). An empty list shows a highlighted notice instead of entries. Top and bottom are
	 * added around either case when they are non-null.
	 */
	protected final void refreshView() {
		resultComponent.removeAllComponents();
		Component top = createTop();
		if (top != null)
			resultComponent.addComponent(top);
		Iterator it = getStatisticsList().iterator();
		if (!it.hasNext()) {
			Label nothingToShow = new Label(
					"<strong>No statistics to show.</strong>", 3);
			nothingToShow.setStyle("highlight");
			resultComponent.addComponent(nothingToShow);
		} else {
			int indexCount = 0;
			while (it.hasNext()) {
				ParameterizedStatistics ps = (ParameterizedStatistics) it.next();
				Component single = createSingleStatistics(ps, indexCount, !it
						.hasNext());
				resultComponent.addComponent(single);
				indexCount++;
			}
		}
		Component bottom = createBottom();
		if (bottom != null)
			resultComponent.addComponent(bottom);
	}

	protected abstract Component createSingleStatistics(
			ParameterizedStatistics statistics, int index, boolean last);

	/**
	 * May return a component which initiates the creation process (for instance
	 * an error message or a pre-rendered component). If null or not overriden,
	 * the list is rendered normally.
	 */
	protected Component init() {
		return null;
	}

	public final Component getRenderedList() {
		Component init = init();
		if (init != null)
			return init;
		resultComponent = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
		refreshView();
		return resultComponent;
	}

	public final void actionRefreshAll() {
		getStatisticsList().refreshAllStatisticsInstances();
		refreshView();
	}

	/**
	 * Toggles the visibility of entry nr. An entry that has no statistics instance yet gets one
	 * created and refreshed the first time it is shown. An unknown number changes nothing, but the
	 * view is still redrawn.
	 */
	public final void actionShowHide(int nr) {
		ParameterizedStatistics ps = getStatisticsList().getByNumber(nr);
		if (ps != null) {
			ps.setVisible(!ps.isVisible());
			if (ps.isVisible() && ps.getStatistics().getInstance() == null) {
				// create and calculate the statistics when it is first shown
				ps.getStatistics().createInstance().refresh();
			}
		}
		refreshView();
	}

	public final void actionRefresh(int nr) {
		ParameterizedStatistics ps = getStatisticsList().getByNumber(nr);
		if (ps != null) {
			ps.getStatistics().getInstance().refresh();
		}
		refreshView();
	}

	/**
	 * Opens a configuration dialog for the entry's statistics. The view is redrawn only when the
	 * dialog closes, not when this method returns.
	 */
	public final void actionEdit(int nr) {
		ParameterizedStatistics ps = getStatisticsList().getByNumber(nr);
		if (ps != null) {
			StatisticsConfigurationDialog dialog = new StatisticsConfigurationDialog(
					"Statistics configuration", ps.getStatistics());
			dialog.addListener(new Dialog.DialogListener() {
				public void dialogClosed(Dialog.DialogEvent event) {
					refreshView();
				}
			});
			dialog.open();
		}
	}

	public final void actionRemove(int nr) {
		getStatisticsList().removeStatistics(nr);
		refreshView();
	}

	public final void actionMoveUp(int nr) {
		getStatisticsList().moveUp(nr);
		refreshView();
	}

	public final void actionMoveDown(int nr) {
		getStatisticsList().moveDown(nr);
		refreshView();
	}

	/**
	 * Holds a fixed entry number and forwards each call to the matching action method of the
	 * parent renderer.
	 */
	public static class StatisticsButtonsListenerProxy {

		public StatisticsButtonsListenerProxy(int nr,
				MultiStatisticsRenderer parent) {
			this.nr = nr;
			this.parent = parent;
		}

		public void actionShowHide() {
			parent.actionShowHide(nr);
		}

		public void actionRefresh() {
			parent.actionRefresh(nr);
		}

		public void actionEdit() {
			parent.actionEdit(nr);
		}

		public void actionRemove() {
			parent.actionRemove(nr);
		}

		public void actionMoveUp() {
			parent.actionMoveUp(nr);
		}

		public void actionMoveDown() {
			parent.actionMoveDown(nr);
		}

		private MultiStatisticsRenderer parent;
		private int nr;
	}

	protected StatisticsList statisticsList;
	protected Class statisticsCategoryRenderer;
	protected Person currentUser;
	/**
	 * The layout that refreshView fills. It is assigned only in getRenderedList.
	 */
	private ComponentContainer resultComponent;
}
