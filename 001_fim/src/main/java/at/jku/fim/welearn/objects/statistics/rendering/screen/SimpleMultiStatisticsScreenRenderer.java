/*
 * Renders a statistics list without edit functions, for read-only display. The bottom bar has two
 * plain buttons: Print, which opens a printable copy in a dialog, and Refresh, which recalculates
 * all statistics through the inherited actionRefreshAll. Each statistic is drawn as a panel with
 * its title and rendered body. Visibility is not checked, and there is no per-statistic toolbar.
 */
package at.jku.fim.welearn.objects.statistics.rendering.screen;

import at.jku.fim.welearn.objects.statistics.StatisticsList;
import at.jku.fim.welearn.objects.statistics.rendering.MultiStatisticsRenderer;
import at.jku.fim.welearn.objects.statistics.rendering.RenderHelper;
import at.jku.fim.welearn.objects.statistics.rendering.StatisticsCategoryRenderer;
import at.jku.fim.welearn.objects.statistics.rendering.print.MultiStatisticsPrintRenderer;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;

/**
 * Simple screen renderer.
 */
public class SimpleMultiStatisticsScreenRenderer extends
        MultiStatisticsRenderer {

    /**
     * Same default as the full screen renderer: the tabbed category renderer.
     */
    @SuppressWarnings("unchecked")
    private static final Class DEFAULT_STATISTICS_RENDERER = TabbedStatisticsCategoryRenderer.class;

    /**
     * Set up a new statistics renderer.
     *
     * @param statisticsList the list to render
     * @param statisticsForRendering the statistics rendering component to use
     */
    @SuppressWarnings("unchecked")
    public SimpleMultiStatisticsScreenRenderer(StatisticsList statisticsList,
            Class statisticsForRendering) {
        super(statisticsList, statisticsForRendering);
    }

    /**
     * Set up a new statistics renderer.
     *
     * @param statisticsList the list to render
     */
    public SimpleMultiStatisticsScreenRenderer(StatisticsList statisticsList) {
        // Uses the default renderer class when the caller does not choose one.
        this(statisticsList, DEFAULT_STATISTICS_RENDERER);
    }

    @Override
    protected Component createBottom() {
        OrderedLayout orderedLayout = new OrderedLayout(
                OrderedLayout.ORIENTATION_HORIZONTAL);
        orderedLayout.setStyle("toolbar");
        orderedLayout.addHorizontalGlue();
        // Both buttons use anonymous listeners that call the action methods directly, with no
        // method-name lookup.
        Button buttonReload = new Button("Refresh", new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                actionRefreshAll();
            }
        });
        Button buttonPrint = new Button("Print ...",
                new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        actionPrint();
                    }
                });
        // Components are added in this order: glue, Print, spacer, Refresh.
        orderedLayout.addComponent(buttonPrint);
        orderedLayout.addComponent(new Box.Spacer());
        orderedLayout.addComponent(buttonReload);
        return orderedLayout;
    }

    @Override
    protected Component createSingleStatistics(ParameterizedStatistics statistics,
            int positionInList, boolean lastInList) {
        Panel statisticsPanel = new Panel();
        statisticsPanel.setStyle("stat");
        // If no renderer instance can be created, the panel holds only the error label; the title
        // is added only on the success path.
        StatisticsCategoryRenderer renderer = getStatisticsCategoryRendererInstance();
        if (renderer == null) {
            statisticsPanel
                    .addComponent(new Label(
                    "<font color=\"red\"><strong>Error while creating statistics output. Cannot instantiate rendering class.</strong></font>",
                    3));
        } else {
            statisticsPanel.addComponent(RenderHelper.getTitleRendering(
                    statistics.getStatistics().getUserTitle(),
                    statistics.getStatistics().getUserDescription()));
            // Every statistic is rendered whatever its visibility flag, so hidden entries still
            // show here.
            renderer.setStatisticsToRender(statistics.getStatistics().getInstance());
            renderer.setRenderParams(statistics);
            statisticsPanel.addComponent(renderer.getRenderedStatistics());
        }
        return statisticsPanel;
    }

    /**
     * Handles print button click.
     */
    public void actionPrint() {
        // The print renderer is built over the same list with the current user and shown in a
        // dialog, as in the full screen renderer.
        MultiStatisticsPrintRenderer render = new MultiStatisticsPrintRenderer(
                this.getStatisticsList());
        render.setCurrentUser(this.getCurrentUser());
        (new StatisticsRendererDialog("Printable statistics", render)).open();
    }
}
