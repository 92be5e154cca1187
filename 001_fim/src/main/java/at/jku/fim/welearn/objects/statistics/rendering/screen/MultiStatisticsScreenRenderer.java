/*
 * Builds the on-screen view of a statistics list and handles the clicks on its buttons. createTop
 * builds a toolbar of image buttons, and each button calls an action method of this class by name.
 * createSingleStatistics builds one panel per statistic: a title, an edit toolbar when editState
 * is on, and the rendered body when the statistic is visible. The per-statistic buttons go through
 * a StatisticsButtonsListenerProxy that carries the statistic's list position. Most actions change
 * state and then call the inherited refreshView so the panels are rebuilt.
 * correspondingSystemObject drives the write-rights check, the reset reload, saving and the folder
 * preset for the add wizard.
 */
package at.jku.fim.welearn.objects.statistics.rendering.screen;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.statistics.MultiStatisticsSystemObject;
import at.jku.fim.welearn.objects.statistics.StatisticsList;
import at.jku.fim.welearn.objects.statistics.rendering.MultiStatisticsRenderer;
import at.jku.fim.welearn.objects.statistics.rendering.RenderHelper;
import at.jku.fim.welearn.objects.statistics.rendering.StatisticsCategoryRenderer;
import at.jku.fim.welearn.objects.statistics.rendering.print.MultiStatisticsPrintRenderer;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.objects.statistics.util.SingleStatisticsConfiguration;
import at.jku.fim.welearn.objects.statistics.wizard.StatisticsWizard;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.WizardWindow;
import at.jku.fim.welearn.widgets.util.CommandManager;

import org.apache.log4j.Logger;

/**
 * A <code>MultiStatisticsRenderer</code> for rendering statistics on the screen
 * (live version).
 */
public class MultiStatisticsScreenRenderer extends MultiStatisticsRenderer {

    /**
     * Errors from the rights check and from the reset reload are only logged here, and the calling
     * method carries on.
     */
    private static final Logger logger = Logger
            .getLogger(MultiStatisticsScreenRenderer.class);

    /**
     * This is the default implementation for
     * {@link StatisticsCategoryRenderer} to render single statistics categories.
     * You can override this in derived classes by using another
     * {@link StatisticsCategoryRenderer} whith the <code>DEFAULT_STATISTICS_RENDERER</code>
     * super() constructor.
     */
    @SuppressWarnings("unchecked")
    private static final Class DEFAULT_STATISTICS_RENDERER = TabbedStatisticsCategoryRenderer.class;

    /**
     * Each TOP_ constant is an index into both TOP_ICONS and topButtons. TOP_ALL is the count (6)
     * and sizes both arrays, so a new button needs its own index below TOP_ALL and TOP_ALL raised
     * by one.
     */
    private static final int TOP_EDITSTATE = 0;
    private static final int TOP_REFRESH = 1;
    private static final int TOP_ADD = 2;
    private static final int TOP_RESET = 3;
    private static final int TOP_SAVE = 4;
    private static final int TOP_PRINT = 5;
    private static final int TOP_ALL = 6;

    /**
     * These indexes work like the TOP_ constants but for the per-statistic toolbar: they index
     * STAT_ICONS and the statButtons array built in createSingleStatisticsToolbar, and STAT_ALL
     * (6) is their count.
     */
    private static final int STAT_SHOWHIDE = 0;
    private static final int STAT_REFRESH = 1;
    private static final int STAT_EDIT = 2;
    private static final int STAT_REMOVE = 3;
    private static final int STAT_MOVE_UP = 4;
    private static final int STAT_MOVE_DOWN = 5;
    private static final int STAT_ALL = 6;

    /**
     * These are static and shared by every renderer instance; the static block below fills them
     * once, at the TOP_ and STAT_ indexes.
     */
    private static final ThemeResource[] TOP_ICONS = new ThemeResource[TOP_ALL];
    private static final ThemeResource[] STAT_ICONS = new ThemeResource[STAT_ALL];

    /**
     * Allocated again on each createTop call; within this class only the Save entry is read back
     * after it is built.
     */
    private ImageButton[] topButtons;

    /**
     * Stays null until setCorrespondingSystemObject is called; while it is null, maySave returns
     * false, actionReset and actionSave do nothing, and actionAdd opens the wizard with no preset
     * folder.
     */
    private MultiStatisticsSystemObject correspondingSystemObject;

    /**
     * Starts false; while it is true, createSingleStatistics adds the edit toolbar to each
     * statistic panel.
     */
    private boolean editState = false;

    static {
        // The icon paths are relative to the theme and use the TOP_ and STAT_ indexes declared
        // above.
        TOP_ICONS[TOP_EDITSTATE] = new ThemeResource(
                "statistics/topbar/edit_32x32.gif");
        TOP_ICONS[TOP_REFRESH] = new ThemeResource(
                "statistics/topbar/refresh_all_32x32.gif");
        TOP_ICONS[TOP_ADD] = new ThemeResource("statistics/topbar/new_32x32.gif");
        TOP_ICONS[TOP_RESET] = new ThemeResource(
                "statistics/topbar/undo_32x32.gif");
        TOP_ICONS[TOP_SAVE] = new ThemeResource(
                "statistics/topbar/save_32x32.gif");
        TOP_ICONS[TOP_PRINT] = new ThemeResource(
                "statistics/topbar/print_32x32.gif");

        STAT_ICONS[STAT_SHOWHIDE] = new ThemeResource(
                "statistics/statbar/show.gif");
        STAT_ICONS[STAT_REFRESH] = new ThemeResource(
                "statistics/statbar/refresh.gif");
        STAT_ICONS[STAT_EDIT] = new ThemeResource(
                "statistics/statbar/edit.gif");
        STAT_ICONS[STAT_REMOVE] = new ThemeResource(
                "statistics/statbar/remove.gif");
        STAT_ICONS[STAT_MOVE_UP] = new ThemeResource(
                "statistics/statbar/move_up.gif");
        STAT_ICONS[STAT_MOVE_DOWN] = new ThemeResource(
                "statistics/statbar/move_down.gif");
    }

    /**
     * Set up a new statistics renderer.
     *
     * @param statisticsList the list to render
     * @param statisticsForRendering the statistics rendering component to use
     */
    @SuppressWarnings("unchecked")
    public MultiStatisticsScreenRenderer(StatisticsList statisticsList,
            Class statisticsForRendering) {
        // The renderer class is passed to the base class. createSingleStatistics later gets a new
        // instance through getStatisticsCategoryRendererInstance, which can return null.
        super(statisticsList, statisticsForRendering);
    }

    /**
     * Set up a new statistics renderer.
     *
     * @param statisticsList the list to render
     */
    public MultiStatisticsScreenRenderer(StatisticsList statisticsList) {
        // Uses the tabbed category renderer when the caller does not choose one.
        this(statisticsList, DEFAULT_STATISTICS_RENDERER);
    }

    /**
     * Get corresponding MultiStatisticsSystemObject for this renderer.
     *
     * @return the correspondingSystemObject
     */
    public SystemObject getCorrespondingSystemObject() {
        // Declared to return the wider SystemObject type, while the setter accepts only a
        // MultiStatisticsSystemObject.
        return correspondingSystemObject;
    }

    /**
     * Set the corresponding MultiStatisticsSystemObject for this renderer.
     *
     * @param correspondingSystemObject the correspondingSystemObject to set
     */
    public void setCorrespondingSystemObject(
            MultiStatisticsSystemObject correspondingSystemObject) {
        // A new object changes the Save button's enabled state only after createTop runs again;
        // actionSave checks maySave again on each click.
        this.correspondingSystemObject = correspondingSystemObject;
    }

    /**
     * Helper method to set up top buttons.
     */
    private ImageButton createTopButton(int topConstant, String caption,
            String description, String method, OrderedLayout layout) {
        ImageButton button = new ImageButton(TOP_ICONS[topConstant], caption);
        if (method != null) {
            // The string is the name of an action method on this renderer, such as "actionSave". A
            // null name adds no click listener to the button.
            button.addListener(Button.ClickEvent.class, this, method);
        }
        button.setDescription(description);
        button.setEnabled(true);
        layout.addComponent(button);
        // topButtons must be allocated before this call; createTop does that first.
        topButtons[topConstant] = button;
        return (button);
    }

    /**
     * Checks if we can store to the correpsonding system object.
     *
     * @return <code>true</code> if <code>correspondingSystemObject</code>
     *         isn't <code>null</code> and the current user has write access
     */
    protected boolean maySave() {
        // With no current user or no system object this returns false without asking the
        // RightsManager.
        if ((getCurrentUser() == null) || (correspondingSystemObject == null)) {
            return false;
        }
        boolean hasRights = false;
        RightsManager rm = RightsManager.instance();
        try {
            // If checkWrite throws a PersistenceException, the error is logged and hasRights stays
            // false, so a failed check counts as no write access.
            hasRights = rm.checkWrite(getCurrentUser(), correspondingSystemObject);
        } catch (PersistenceException e) {
            logger.error(e);
        }
        return hasRights;
    }

    /**
     * Implements the top bar rendering for
     * <code>MultiStatisticsScreenRenderer</code>.
     */
    @Override
    protected Component createTop() {
        OrderedLayout orderedLayout = new OrderedLayout(
                OrderedLayout.ORIENTATION_HORIZONTAL);
        orderedLayout.setStyle("toolbar");
        orderedLayout.addComponent(new Label(
                "<strong><i>WeLearn&nbsp;Statistics</i></strong>",
                3));

        // A fresh array for every rebuild, indexed by the TOP_ constants, which createTopButton
        // fills.
        topButtons = new ImageButton[TOP_ALL];

        createTopButton(TOP_EDITSTATE, "Edit ON/OFF",
                "Toggles editing functionalities.", "actionEditState",
                orderedLayout);
        orderedLayout.addComponent(new Box.VerticalSeparator());
        createTopButton(TOP_REFRESH, "Refresh",
                "Refreshes and recalculates all shown statistics.",
                "actionRefreshAll", orderedLayout);
        createTopButton(TOP_ADD, "Add statistics",
                "Adds a new statistics to this page.", "actionAdd",
                orderedLayout);
        orderedLayout.addComponent(new Box.VerticalSeparator());
        createTopButton(TOP_RESET, "Reset", "Reset statistics to last"
                + " saved state.", "actionReset", orderedLayout);
        createTopButton(TOP_SAVE, "Save",
                "Saves the current statistics configuration permanently.",
                "actionSave", orderedLayout);
        // The enabled state is fixed when the bar is built. If the user's rights or the system
        // object change later, the button shows the old state until createTop runs again.
        topButtons[TOP_SAVE].setEnabled(maySave());
        orderedLayout.addComponent(new Box.VerticalSeparator());
        createTopButton(TOP_PRINT, "Print view",
                "Opens a new window and shows the statistics"
                + " in a printer friendly"
                + " way.", "actionPrint", orderedLayout);

        return orderedLayout;
    }

    /**
     * Works like createTopButton, but the listener is the proxy, which knows the statistic's
     * position. This lets one handler method name serve every statistic in the list.
     */
    private ImageButton createStatButton(int statConstant, String caption,
            String description, StatisticsButtonsListenerProxy proxy,
            String method, ImageButton[] statButtons, OrderedLayout layout) {
        ImageButton button = new ImageButton(STAT_ICONS[statConstant], caption);
        if (method != null) {
            button.addListener(Button.ClickEvent.class, proxy, method);
        }
        button.setDescription(description);
        button.setEnabled(true);
        layout.addComponent(button);
        statButtons[statConstant] = button;
        return (button);
    }

    /**
     * Returns an empty toolbar when editState is false. createSingleStatistics calls it only when
     * editState is true.
     */
    private Component createSingleStatisticsToolbar(ParameterizedStatistics stat, int pos, boolean last) {
        OrderedLayout orderedLayout = new OrderedLayout(
                OrderedLayout.ORIENTATION_HORIZONTAL);
        orderedLayout.setStyle("toolbar");
        if (editState) {
            // Buttons
            ImageButton[] statButtons = new ImageButton[STAT_ALL];

            // Create listener
            StatisticsButtonsListenerProxy proxy = new StatisticsButtonsListenerProxy(
                    pos, this);

            // Show/Hide and Remove are always enabled. Refresh and Edit are enabled only while the
            // statistic is visible.
            createStatButton(STAT_SHOWHIDE, "Show/Hide",
                    "Shows / Hides this statistics.", proxy,
                    "actionShowHide", statButtons, orderedLayout).setEnabled(
                    true);
            createStatButton(STAT_REFRESH, "Refresh",
                    "Refreshes this statistics.", proxy, "actionRefresh",
                    statButtons, orderedLayout).setEnabled(stat.isVisible());
            orderedLayout.addComponent(new Box.VerticalSeparator());
            createStatButton(STAT_EDIT, "Edit",
                    "Edit statistics configuration.", proxy, "actionEdit",
                    statButtons, orderedLayout).setEnabled(stat.isVisible());
            createStatButton(STAT_REMOVE, "Remove",
                    "Removes this statistics from page.", proxy,
                    "actionRemove", statButtons, orderedLayout).setEnabled(
                    true);
            orderedLayout.addComponent(new Box.VerticalSeparator());
            // The move buttons are enabled only where a move is possible. In a list of three,
            // position 0 gets Move Up disabled, and position 2 (last) gets Move Down disabled.
            createStatButton(STAT_MOVE_UP, "Move Up",
                    "Moves this statistics one position up.", proxy,
                    "actionMoveUp", statButtons, orderedLayout).setEnabled(
                    pos > 0);
            createStatButton(STAT_MOVE_DOWN, "Move Down",
                    "Moves this statistics one position down.", proxy,
                    "actionMoveDown", statButtons, orderedLayout).setEnabled(
                    !last);
            orderedLayout.addComponent(new Box.VerticalSeparator());
        }

        return orderedLayout;
    }

    /**
     * Called to create the output for a single statistics.
     *
     * @param statistics the singe statistics to render
     * @param positionInList the position the statistics is in the list
     * @param lastInList the statistics is the last element in the list
     * @return a component which contains this statistics
     */
    @Override
    protected Component createSingleStatistics(ParameterizedStatistics statistics,
            int positionInList, boolean lastInList) {
        // The panel is built in this order: title, then the edit toolbar, then the body. A hidden
        // statistic shows only its title and, in edit mode, its toolbar.
        Panel statisticsPanel = new Panel();
        statisticsPanel.setStyle("stat");

        statisticsPanel.addComponent(RenderHelper.getTitleRendering(statistics.getStatistics().getUserTitle(),
                statistics.getStatistics().getUserDescription()));
        if (editState) {
            statisticsPanel.addComponent(createSingleStatisticsToolbar(statistics,
                    positionInList, lastInList));
        }
        if (statistics.isVisible()) {
            // Each statistic gets its own renderer instance. A null instance means the configured
            // class could not be created, and an error label is shown in place of the body.
            StatisticsCategoryRenderer renderer = getStatisticsCategoryRendererInstance();
            if (renderer == null) {
                statisticsPanel
                        .addComponent(new Label(
                        "<font color=\"red\"><strong>Error while creating statistics output. Cannot instantiate rendering class.</strong></font>",
                        3));
            } else {
                renderer.setRenderParams(statistics);
                renderer.setStatisticsToRender(statistics.getStatistics().getInstance());
                statisticsPanel.addComponent(renderer.getRenderedStatistics());
            }
        }

        return statisticsPanel;
    }

    /**
     * Handles reset button click.
     */
    public void actionReset() {
        // Does nothing when there is no system object to reload from.
        if (correspondingSystemObject != null) {
            try {
                // Reloads the stored object by its oid and replaces both the held object and the
                // rendered list with the stored state.
                correspondingSystemObject = (MultiStatisticsSystemObject)
                        PersistenceManager.instance().load(
                        correspondingSystemObject.getOid(), true);
                this.setStatisticsList(correspondingSystemObject
                        .getStatisticsList());
            } catch (PersistenceException e) {
                // If loading fails, the error is logged and the steps below still run on the list
                // already held.
                logger.error(e);
            }
            // Instances are created first, then the user is set, and then they are refreshed, so
            // the refresh runs with the current user. Only after that is the view rebuilt.
            this.statisticsList.createAllStatisticsInstances();
            this.statisticsList.setCurrentUser(this.getCurrentUser());
            this.statisticsList.refreshAllStatisticsInstances();
            refreshView();
        }
    }

    /**
     * Handles "add statistics" button click.
     */
    public void actionAdd() {
        final Application app = CommandManager.application();
        SystemObject preset = null;
        try {
            // Only a parent that is a Folder becomes the wizard's preset. If getParent throws,
            // preset stays null.
            if ((correspondingSystemObject != null)
                    && (correspondingSystemObject.getParent() != null)
                    && (correspondingSystemObject.getParent() instanceof Folder)) {
                preset = correspondingSystemObject.getParent();
            }
        } catch (PersistenceException e) {
            // no preset folder, the wizard is opened without one
        }
        final StatisticsWizard wizard = new StatisticsWizard(app
                .getMainWindow(), false, preset);
        // Only a FINISHED result changes anything; every other wizard result is ignored.
        wizard.addListener(new WizardWindow.WizardListener() {

            @Override
            public void wizardEvent(WizardWindow.WizardEvent e) {
                if (e.getReturnValue().equals(WizardWindow.FINISHED)) {
                    SingleStatisticsConfiguration configured = ((StatisticsWizard) e.getWizard()).getStatisticsInstance();
                    // The configured statistic is added to the list. If it has no instance yet,
                    // one is created and refreshed so the rebuilt view has data to show.
                    statisticsList.addStatistics(configured);
                    if (configured.getInstance() == null) {
                        configured.createInstance().refresh();
                    }
                    
                    refreshView();
                }
            }
        });
        wizard.open();
    }

    /**
     * Handles edit state button click.
     */
    public void actionEditState() {
        // Flipping the flag and then rebuilding the view adds the edit toolbars to every panel, or
        // removes them.
        editState = !editState;
        refreshView();
    }

    /**
     * Handles save button click.
     */
    public void actionSave() {
        // Write rights are checked again at click time, because the Save button's state was set
        // only when the bar was built.
        if ((correspondingSystemObject != null) && maySave()) {
            correspondingSystemObject.store();
        }
    }

    /**
     * Handles print button click.
     */
    public void actionPrint() {
        // The print renderer works on the same list and with the same current user, and is shown
        // in a dialog.
        MultiStatisticsPrintRenderer render = new MultiStatisticsPrintRenderer(
                this.getStatisticsList());
        render.setCurrentUser(this.getCurrentUser());
        (new StatisticsRendererDialog("Printable statistics", render)).open();
    }
}
