/*
 * Lets the user switch group filtering on or off, choose whether the picked groups are included or
 * excluded, and multi-select groups in a table, then converts these widgets to and from
 * SelectGroupsData. createConfigurationPane creates the three widgets that setConfiguration and
 * getConfiguration read and write, so it must run first. The switch controls whether the other two
 * widgets are enabled, through setConfigComponentState, both when clicked and when a configuration
 * is loaded. When filtering is off getConfiguration yields NOTSET mode, which SelectGroupsData
 * treats as including every user.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.objects.user.util.GroupContainer;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * GUI component that allows for configuring group restrictions to be activated/deactivated for
 * a statistics.
 *
 */
public class SelectGroupsGUI extends AbstractStatisticsConfigGUI {
	
	private static final Logger logger = Logger.getLogger(SelectGroupsGUI.class);
    
    private final static String OPTION_EXCLUDE = "Excluded";
    private final static String OPTION_INCLUDE = "Included";
    
    protected Button filterEnabled;
    
    protected Select includeOrExclude;
        
    protected Table groupsTable;
    
    /**
     * Only the option group and the table are toggled; the switch itself stays enabled so
     * filtering can always be turned back on.
     */
    private void setConfigComponentState(boolean state) {
        includeOrExclude.setEnabled(state);
        groupsTable.setEnabled(state);
    }
    
    public SelectGroupsGUI() {
        ;
    }
    
    public Component createConfigurationPane() {
        
        final Panel p = new Panel();

        // The listener reads the switch's value when the click arrives and passes it on as the new
        // enabled state; the cast relies on the value being a Boolean, which the setValue call
        // below provides.
        filterEnabled = new Button(
                "Enable group filtering (if disabled, no group filtering is done)",
                new Button.ClickListener() {
                    public void  buttonClick(Button.ClickEvent event) {
                        setConfigComponentState((Boolean) filterEnabled.getValue());
                    }
                }
            );
        filterEnabled.setSwitchMode(true);
        filterEnabled.setValue(new Boolean(false));
        filterEnabled.setImmediate(true);
        p.addComponent(filterEnabled);
        
        final ArrayList options = new ArrayList();
        options.add(OPTION_INCLUDE);
        options.add(OPTION_EXCLUDE);
        
        includeOrExclude = new Select(
                "Should the selected groups be included or excluded from the statistics calculation?",
                options
        );
        // Included is the default and is kept while the widget is disabled, so turning the filter
        // on starts in include mode.
        includeOrExclude.setValue(OPTION_INCLUDE);
        includeOrExclude.setStyle("optiongroup");
        includeOrExclude.setEnabled(false);
        p.addComponent(includeOrExclude);
              
        final GroupContainer groupContainer = new GroupContainer();
        groupsTable = new Table("Groups", groupContainer);
        groupsTable.setColumnHeaderMode(0);
        groupsTable.setSelectable(true);
        groupsTable.setMultiSelect(true);
        groupsTable.setPageLength(10);
        groupsTable.setImmediate(true);
        p.addComponent(groupsTable);
        
        p.dependsOn(filterEnabled);
        p.dependsOn(includeOrExclude);
        p.dependsOn(groupsTable);
        
        // Both widgets start disabled to match the switch's initial false value.
        setConfigComponentState(false);
        return p;
    }

    public void setConfiguration(StatisticsConfigData configData) {
        if (configData != null && configData instanceof SelectGroupsData) {
            final SelectGroupsData realData = (SelectGroupsData) configData;
            
            // Data in NOTSET mode turns the switch off and leaves the include/exclude choice at
            // whatever value it held before.
            boolean shouldEnable = true;
            if (realData.isSelectionModeExclude()) {
                includeOrExclude.setValue(OPTION_EXCLUDE);
            } else if (realData.isSelectionModeInclude()) {
                includeOrExclude.setValue(OPTION_INCLUDE);
            } else {
                shouldEnable = false;
            }
            filterEnabled.setValue(new Boolean(shouldEnable));
            setConfigComponentState(shouldEnable);
            
            // Replaces the table selection with the stored groups, dropping any earlier selection;
            // groups are preselected even when filtering is off.
            final Set preselectedItems = new HashSet();
            preselectedItems.addAll(realData.getGroups());
            groupsTable.setValue(preselectedItems);
        } else {
            logger.error("Tried to initialize configuration interface with invalid data.");
        }
    }

    public StatisticsConfigData getConfiguration() {
        final SelectGroupsData result = new SelectGroupsData();

        // Selected groups are copied even when filtering is off, so they are kept in the result;
        // addGroup skips nulls and groups already added.
        final Set selObjects = (Set) groupsTable.getValue();
        for (Iterator it = selObjects.iterator(); it.hasNext();) {
            final SystemObject group = (SystemObject) it.next();
            result.addGroup(group);
        }
        
        // Any value other than the Included caption, such as Excluded, maps to EXCLUDE.
        if (((Boolean) filterEnabled.getValue()).booleanValue()) {
            if (((String) includeOrExclude.getValue()).equals(OPTION_INCLUDE)) {
                result.setSelectionMode(SelectGroupsData.GroupSelectionMode.INCLUDE);
            } else {
                result.setSelectionMode(SelectGroupsData.GroupSelectionMode.EXCLUDE);
            }
        } else {
            result.setSelectionMode(SelectGroupsData.GroupSelectionMode.NOTSET);
        }
        
        return result;
    }
    
    public void setDescription(ComponentContainer container) {
        final Label labelBelow = new Label();
        labelBelow.setContentMode(3);
        labelBelow.setValue("The selected statistics support filtering of data on the level of groups. Only the selected groups are included / excluded from the statistics calculation.");
        container.addComponent(labelBelow);
    }

    public String getConfigTitle() {
        return "Group Restrictions";
    }

}
