/*
 * Renders a statistics category as a tab sheet with one panel per report, and an info row below it
 * with the last calculation time and the configuration description. getRenderedStatisticsComponent
 * creates the tabs and empty panels, then calls refreshView. refreshView fills each panel with an
 * optional toolbar for choosing among alternatives, optional info text and the chart of the active
 * alternative, sized from the render parameters. A toolbar click goes through
 * StatisticsAlternativesListenerProxy to selectAlternativeCallback, which records the choice in
 * activeAlternatives and refills every panel. Tab changes are written back to the render
 * parameters' active number, and refreshView restores that selection.
 */
package at.jku.fim.welearn.objects.statistics.rendering.screen;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry;
import at.jku.fim.welearn.objects.statistics.rendering.StatisticsCategoryRenderer;
import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TabSheet;

import java.util.ArrayList;
import java.util.HashMap;

public class TabbedStatisticsCategoryRenderer extends StatisticsCategoryRenderer {

    /**
     * Raw map from statistics type to its 32x32 icon. A type with no entry gets null from get.
     */
    private static final HashMap TYPE_ICONS = new HashMap();
    /**
     * Declared before the static block, and static initializers run in textual order, so this
     * field is already set when the block stores it for UNKNOWN.
     */
    private static final ThemeResource DEFAULT_TYPE_ICON = getResourceForName("dot-chart");
    
    static {
        // fill TYPE_ICONS HashMap with entries for each StatisticsAlternative.StatisticsTypeEnum
        TYPE_ICONS.put(StatisticsAlternative.StatisticsTypeEnum.BARCHART,  getResourceForName("bar-chart"));
        TYPE_ICONS.put(StatisticsAlternative.StatisticsTypeEnum.DOTCHART,  getResourceForName("dot-chart"));
        TYPE_ICONS.put(StatisticsAlternative.StatisticsTypeEnum.LINECHART, getResourceForName("line-chart"));
        TYPE_ICONS.put(StatisticsAlternative.StatisticsTypeEnum.PIECHART,  getResourceForName("pie-chart"));
        TYPE_ICONS.put(StatisticsAlternative.StatisticsTypeEnum.TABLE,     getResourceForName("tab-chart"));
        TYPE_ICONS.put(StatisticsAlternative.StatisticsTypeEnum.UNKNOWN,   DEFAULT_TYPE_ICON);
    }

    /**
     * Builds a theme-relative path; for example "bar-chart" becomes
     * "statistics/types/bar-chart_32x32.gif".
     */
    private static ThemeResource getResourceForName(String name) {
        StringBuffer buff = new StringBuffer("statistics/types/");
        buff.append(name).append("_32x32.gif");
        
        return new ThemeResource(buff.toString());
    }
    
    /**
     * When idx is non-null, it names the proxy method called on a click; for example "select2"
     * reaches select2 and then selectAlternativeCallback(statId, 2). A null idx gives a button
     * without a click listener.
     */
    private static ImageButton createTypeButton(int i, StatisticsAlternativesListenerProxy cb, String idx, StatisticsAlternative alt,
                                                OrderedLayout layout) {
	ImageButton but = new ImageButton((Resource)TYPE_ICONS.get(alt.getStatisticsType()), alt.getStatisticsType().getNiceName());
        but.setDescription(""+alt.getStatisticsType().getNiceName()+" type");
	but.setEnabled(true);
        if (idx!=null)
            but.addListener(Button.ClickEvent.class,
                            cb, idx);
	layout.addComponent(but);
        return but;
    }
    
    private TabSheet tab;
    private int[] activeAlternatives;
    private Label lastRefreshed;
    private Label configDescription;
    private ComponentContainer panel;
    private ArrayList statPanels;
    private boolean ignoreTabChange = false;
    
    public TabbedStatisticsCategoryRenderer() {
        this(null);
    }
    
    public TabbedStatisticsCategoryRenderer(StatisticsCategory renderer) {
        super(renderer);
    }

    private Component createAlternativesToolbar(SingleStatistics stat, int statNr){
        // With zero or one alternative there is nothing to choose, so callers get null and add no
        // toolbar.
        if (stat.getNumOfStatisticsAlternatives() <= 1)
            return null; // no need to create the alternative selection button
        
        OrderedLayout toolbar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        toolbar.setStyle("toolbar");
        
        StatisticsAlternativesListenerProxy p = new StatisticsAlternativesListenerProxy(this, statNr);
            
        // Button i is wired to the proxy method "select"+i; the proxy declares such methods for
        // indices 0 to 5.
        for (int i=0; i < stat.getNumOfStatisticsAlternatives(); ++i){
            StatisticsAlternative alt = stat.getItem(i);
            ImageButton btn = createTypeButton(i, p, "select"+i, alt, toolbar);
            // The active alternative's button is disabled; for example, if alternative 1 is shown,
            // button 1 is disabled and the others stay enabled.
            btn.setEnabled((this.activeAlternatives[statNr]!=i));
        }
        
        return toolbar;
    }

    protected boolean isStateful() {
        return true;
    }
    
    private void refreshView () {
        StatisticsCategory rend = this.getStatisticsToRender();
        
        SingleStatistics[] data = null;
        
        if (rend != null) {
            // The user is set on the category before the reports are fetched, so the reports are
            // computed for that user.
            rend.setCurrentUser(getCurrentUser());
            data = rend.getAllStatisticsReports();
        }
        
        // Returns before touching any panel or label when there is no category, no report, or no
        // panel yet; in that case the labels keep their previous captions and values.
        if (rend==null || data==null || data.length==0 || this.statPanels==null || this.statPanels.size()==0)
            return;
            
        // Add statistics
        for (int i=0; i<data.length; ++i) {
            // Panel i holds report i, so the number of reports must not exceed the number of
            // panels created in getRenderedStatisticsComponent.
            Panel pan = (Panel) this.statPanels.get(i);
            // Clearing first makes each refresh replace the panel contents instead of appending to
            // them.
            pan.removeAllComponents();
            
            SingleStatistics stat = data[i];
            
            // Toolbar
            Component toolbar = createAlternativesToolbar(stat, i);
            if (toolbar != null)
                pan.addComponent(toolbar);
            
            // info text
            String confDescription = stat.getInfoText();
            if (confDescription!=null && confDescription.length()>0) {
                Label lab = new Label(confDescription, 3);
                lab.setStyle("highlight");
                pan.addComponent(lab);
            }
            
            // Actual chart
            Component chart = stat.getItem(this.activeAlternatives[i]).getStatistics();
            
            ParameterizedStatistics renderParams = this.getRenderParams();
            if (renderParams!=null) {
                // Sizes are stored per report index and per type name, so each alternative can
                // keep its own size. A value of -1 means no size is stored and falls back to 500
                // wide by 350 high. Without render parameters, the chart keeps whatever size it
                // already has.
                int width = renderParams.getWidth(i, stat.getItem(this.activeAlternatives[i]).getStatisticsType().getName());
                if (width==-1)
                    width = 500;
                int height = renderParams.getHeight(i, stat.getItem(this.activeAlternatives[i]).getStatisticsType().getName());
                if (height==-1)
                    height = 350;
                
                changeChartSizeAndInstallListeners(chart, width, height, 
                                                   i, stat.getItem(this.activeAlternatives[i]).getStatisticsType().getName());
            }
            
            pan.addComponent(chart);
        }
        
        this.lastRefreshed.setCaption("Last calculation");
        // getStatisticsToRender is non-null here, because the early return above covers a null
        // category.
        this.lastRefreshed.setValue(Formats.DATE_AND_TIME.format(this.getStatisticsToRender().getLastRefreshDate()));
        
        // With no description, the caption is set to an empty string;
        // getRenderedStatisticsComponent checks that caption to decide whether to show the
        // description at all.
        String confDescription = StatisticsRegistry.getTextualConfigDescription(this.getStatisticsToRender());
        if (confDescription!=null && confDescription.length()>0) {
            this.configDescription.setCaption("Statistics configuration");
            this.configDescription.setValue(confDescription);
        } else {
            this.configDescription.setCaption("");
            this.configDescription.setValue(null);
        }
        
        ParameterizedStatistics renderParams = this.getRenderParams();
        if (renderParams!=null) {
            // An out-of-range number, such as -1 or the panel count, leaves the current tab
            // selected.
            int selTab = renderParams.getActiveNr();
            if (selTab>=0 && selTab<this.statPanels.size())
                this.tab.setSelectedTab((Panel) this.statPanels.get(selTab));
        }
    }
    
    public Component getRenderedStatisticsComponent() {
        // Every call creates a new layout, tab sheet, labels and panel list; only
        // activeAlternatives is carried over from earlier calls.
        this.panel = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
        
        final ParameterizedStatistics params = this.getRenderParams();
        
        this.tab = new TabSheet();
        this.tab.addListener(new TabSheet.SelectedTabChangeListener() {
            @Override
            public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                // Changes that happen while ignoreTabChange is set, around addTab during
                // construction, are not written back, so the stored active number survives the
                // build. A null selection, or a component that is not one of the panels, stores 0.
                if (params!=null && !ignoreTabChange && statPanels!=null) {
                    // inform the params about the change to the active tab
                    Component c = tab.getSelectedTab();
                    if (c==null)
                        params.setActiveNr(0);
                    else {
                        int idx = statPanels.indexOf(c);
                        if (idx>=0)
                            params.setActiveNr(idx);
                        else
                            params.setActiveNr(0);
                    }
                }
            }
        });
            
        this.configDescription = new Label();
        this.lastRefreshed = new Label();
        
        // Analyze data to display
        this.panel.addComponent(this.tab);
        
        SingleStatistics[] data = null;
        StatisticsCategory rend = this.getStatisticsToRender();
        
        if (rend != null) {
            rend.setCurrentUser(getCurrentUser());
            data = rend.getAllStatisticsReports();
        }
        
        if (data==null || data.length==0) {
            // With no data the sheet shows a single placeholder tab, and refreshView then returns
            // early because there are no reports.
            this.tab.addTab(new Label("No data to display"), "No Data", null);
        } else {
            // Init
            if (this.activeAlternatives == null)
                this.activeAlternatives = new int[data.length];
            this.statPanels = new ArrayList();
            
            // Add statistics
            for (int i=0; i<data.length; ++i) {
                SingleStatistics stat = data[i];
                
                Panel pan = new Panel();
                pan.setStyle("light");
                this.statPanels.add(pan);
                
                this.ignoreTabChange = true;
                this.tab.addTab(pan, stat.getTitle(), null);
                this.ignoreTabChange = false;
            }
        }
        
        // fill the tab panels
        refreshView();
        
        // Built after refreshView so that the description caption is already set. The separator
        // and description are added only when refreshView found a non-empty description.
        OrderedLayout infoLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        this.panel.addComponent(infoLayout);
        infoLayout.addComponent(this.lastRefreshed);
        if (this.configDescription.getCaption()!=null && this.configDescription.getCaption().length()>0) {
            infoLayout.addComponent(new Box.VerticalSeparator());
            infoLayout.addComponent(this.configDescription);
        }
        
        return this.panel;
    }
    
    /**
     * statNr comes from the proxy's statId and alternativeNr from the select method that was
     * clicked. refreshView then rebuilds every panel, not only the one that changed.
     */
    public void selectAlternativeCallback(int statNr, int alternativeNr)
    {
        this.activeAlternatives[statNr] = alternativeNr;
        refreshView();
    }
    
    /**
     * One proxy per report, which binds the report index. Its fixed selectN methods let each
     * toolbar button name its own target method.
     */
    public static class StatisticsAlternativesListenerProxy {

        TabbedStatisticsCategoryRenderer parent;
        int statId;
        public StatisticsAlternativesListenerProxy(TabbedStatisticsCategoryRenderer parent, int statId) {
            this.parent = parent;
            this.statId = statId;
        }
        public void select0() { this.parent.selectAlternativeCallback(statId, 0); }
        public void select1() { this.parent.selectAlternativeCallback(statId, 1); }
        public void select2() { this.parent.selectAlternativeCallback(statId, 2); }
        public void select3() { this.parent.selectAlternativeCallback(statId, 3); }
        public void select4() { this.parent.selectAlternativeCallback(statId, 4); }
        public void select5() { this.parent.selectAlternativeCallback(statId, 5); }
    }
}
