/*
 * Builds the form for configuring one statistics instance and then writes the entered values back
 * to it. createInterface adds title and description fields, and then one numbered panel for each
 * configuration GUI the registry lists for the instance's category class. isValid checks the
 * fields and every GUI, restyling their panels. apply gathers each GUI's state into one parameter
 * map, then creates or re-initialises the instance and refreshes it. createInterface must run
 * before isValid or checkAndApply, and setMonitoredObjectData before createInterface.
 */
package at.jku.fim.welearn.objects.statistics.util;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectGUI;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class StatisticsConfigurationBuilder {

	private SingleStatisticsConfiguration statisticsInstance;
	/**
	 * Every GUI returned by the registry, in registry order, including those without a pane; both
	 * isValid and apply walk this list.
	 */
	private Vector guis = new Vector(); 
	/**
	 * Holds only GUIs that have a pane, mapped to their panel, so isValid can restyle that panel.
	 */
	private HashMap panelGuiMapping = new HashMap();
	private TextField userTitle;
	private TextField userDescription;
	/**
	 * Chooses in createInterface between loading the existing instance's data and injecting
	 * monitoredObjectData.
	 */
	private boolean updateConfig = false;
	private MonitorSingleObjectData monitoredObjectData;
	private Person currentUser;
	
	public StatisticsConfigurationBuilder(SingleStatisticsConfiguration statisticsInstance, Person currentUser, boolean updateConfig) {
		this.statisticsInstance = statisticsInstance;
		this.currentUser = currentUser;
		this.updateConfig = updateConfig;
	}
	
	public Panel createInterface() {
		Panel panel = new Panel();

		//setTitle
		userTitle = new TextField("Title: ");
		userTitle.addValidator(new StringValidator(1, 255, false, null));
		String internalTitle = statisticsInstance.getUserTitle();
		if (internalTitle == null) {
			// With no user title yet, the field starts with the registry's short name for the
			// category.
			internalTitle = StatisticsRegistry.getStatisticsShortName(statisticsInstance.getCategoryClass());
		}
		userTitle.setValue(internalTitle);
		
		userDescription = new TextField("Description: ");
		userDescription.setColumns(50);
		userDescription.setRows(5);
		userDescription.addValidator(new StringValidator(0, 1024, true, null));
		userDescription.setValue(statisticsInstance.getUserDescription());
		panel.addComponent(userTitle);
		panel.dependsOn(userTitle);
		panel.addComponent(userDescription);
		panel.dependsOn(userDescription);
		
		//iterate over all configurations and configure them
		Class[] classes = StatisticsRegistry.getConfigClassesForCategoryClass(statisticsInstance.getCategoryClass());
		if (classes != null && classes.length > 0) {
			// Counts only the panels shown, so numbering stays unbroken: if the second of three
			// classes has no pane, the panels read "1. " and "2. ".
			int i = 1;
			for (int index = 0; index < classes.length; index++) {
				Class clazz = classes[index];
				AbstractStatisticsConfigGUI gui = StatisticsRegistry.getGuiForConfig(clazz);
				// only configurations with their own pane get a numbered panel
				if (gui.getConfigurationPane() != null) {
					String title = "" + i++ + ". ";
					if (gui.getConfigTitle() != null) {
						title = title + gui.getConfigTitle();
					} else {
						title = title + "Configuration";
					}
					Panel configPanel = new Panel(title);
					configPanel.setStyle("stat");
					//Set description
					Panel descriptionPanel = new Panel();
					gui.setDescription(descriptionPanel);
					// The description panel is added only if the GUI put at least one component
					// into it.
					if (descriptionPanel.getComponentIterator() != null && descriptionPanel.getComponentIterator().hasNext()) {
						configPanel.addComponent(descriptionPanel);
					}

					//add configuration component
					configPanel.addComponent(gui.getConfigurationPane());
					panel.addComponent(configPanel);
					panel.dependsOn(configPanel);
					panelGuiMapping.put(gui, configPanel);
				}
				
				// When updating, each GUI loads the data injected for the existing instance.
				// Otherwise only MonitorSingleObjectGUI subclasses get monitoredObjectData, which
				// is still null unless set beforehand.
				if (updateConfig) {
					//Setting configuration-data
					gui.setConfiguration(StatisticsRegistry.getInjectedDataForInstance(statisticsInstance.getInstance(), clazz));
				} else {
					//inject data from other things 
					if (MonitorSingleObjectGUI.class.isAssignableFrom(gui.getClass())) {
						((MonitorSingleObjectGUI) gui).setConfiguration(monitoredObjectData);
					}
					
				}
				// Recorded whether or not it got a panel, so GUIs without a pane are still
				// validated and applied.
				guis.addElement(gui);
			}
		} else {
			//the object does not need any special parameters. Display Message 
			panel.addComponent(new Label("<strong>This type of statistics does not need any further configuration.</strong>", 3));
		}
		return panel;
	}
	
	public boolean isValid() {
		boolean result = true;
		
		// Requires createInterface to have run, since both fields are created there.
		if (!userTitle.isValid() || !userDescription.isValid()) {
			result = false;
		}
		// Does not stop at the first failure, so every panel is restyled: failing ones get
		// "stat-faulty", passing ones go back to "stat".
		Iterator iter = guis.iterator();
		while (iter.hasNext()) {
			AbstractStatisticsConfigGUI gui = (AbstractStatisticsConfigGUI) iter.next();
			if (!gui.isValid()) {
				result = false;
				//Highlight the panel
				if (panelGuiMapping.get(gui) != null) {
					Panel panel = (Panel) panelGuiMapping.get(gui);
					panel.setStyle("stat-faulty");
				}
			} else {
				if (panelGuiMapping.get(gui) != null) {
					Panel panel = (Panel) panelGuiMapping.get(gui);
					panel.setStyle("stat");
				}
			}
		}
		return result;
	}
	
	public void apply() {
		HashMap parameters = new HashMap();
		Iterator iter = guis.iterator();
		while (iter.hasNext()) {
			AbstractStatisticsConfigGUI gui = (AbstractStatisticsConfigGUI) iter.next();
			// All GUIs save into one shared map, in registry order.
			gui.getConfiguration().saveState(parameters);
		}
		statisticsInstance.setStatisticsParameters(parameters);
		// A new instance is created and bound to the current user; an existing one is
		// re-initialised with the new map.
		if (statisticsInstance.getInstance() == null) {
			statisticsInstance.createInstance();
			statisticsInstance.getInstance().setCurrentUser(currentUser);
		} else {
			statisticsInstance.getInstance().initStatisticsCategory(parameters);
		}

		// The null checks let apply run even if createInterface never built the fields.
		if (userTitle != null) statisticsInstance.setUserTitle((String) userTitle.getValue());
		if (userDescription != null) statisticsInstance.setUserDescription((String) userDescription.getValue());

		// Refresh runs last, after parameters, title and description are all in place.
		statisticsInstance.getInstance().refresh();
	}
	
	public void setMonitoredObjectData(MonitorSingleObjectData data) {
		monitoredObjectData = data;
	}
	
	public void setCurrentUser(Person currentUser) {
		this.currentUser = currentUser;
	}
	
	/**
	 * Applies only when everything validates and returns the result, so the caller can keep the
	 * form open on failure.
	 */
	public boolean checkAndApply() {
		boolean valid = isValid();
		if (valid) {
			apply();
		}
		return valid;
	}

}
