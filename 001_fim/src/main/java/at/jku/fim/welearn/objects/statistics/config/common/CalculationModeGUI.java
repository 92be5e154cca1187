/*
 * Presents the calculation-base choice as one option-group select with two labels and converts
 * between the selected label and CalculationModeData. The audit label maps to HIBERNATE, and every
 * other value maps to STATIC. getConfiguration and setConfiguration both use calcModeSelect, which
 * is only created in createConfigurationPane. The pane must therefore be built, through
 * getConfigurationPane, before either method is called.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeData.CalculationMode;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;

import org.apache.log4j.Logger;

public class CalculationModeGUI extends AbstractStatisticsConfigGUI {
	
	private static final Logger logger = Logger.getLogger(CalculationModeGUI.class);

	/**
	 * The labels also serve as the select's values, and getConfiguration compares against them, so
	 * changing the text changes the matching.
	 */
	private static final String CALC_STATIC = "Do system object analysis";
	
	private static final String CALC_AUDIT = 
		"Use audited data if available, otherwise do system object analysis";
	
	private Select calcModeSelect;
	
	public Component createConfigurationPane() {
		Panel p = new Panel();
		
		calcModeSelect = new Select("Desired Calculation Base");
		calcModeSelect.setStyle("optiongroup");
		calcModeSelect.addItem(CALC_STATIC);
		calcModeSelect.addItem(CALC_AUDIT);
		// The initial selection matches CalculationModeData's default of STATIC.
		calcModeSelect.setValue(CALC_STATIC);
		p.addComponent(calcModeSelect);
		p.dependsOn(calcModeSelect);
		
		return p;
	}

	/**
	 * Builds a new data object that carries only the preferred mode; choosing the audit label can
	 * still resolve to STATIC when auditing is disabled.
	 */
	public StatisticsConfigData getConfiguration() {
		CalculationModeData cmDef = new CalculationModeData();
		String calcModeSel = (String)calcModeSelect.getValue();
		if (calcModeSel.equals(CALC_AUDIT)) {
			cmDef.setPreferredCalculationMode(CalculationMode.HIBERNATE);
		} else {
			cmDef.setPreferredCalculationMode(CalculationMode.STATIC);
		}
		return cmDef;
	}

	/**
	 * A null argument is ignored silently, and a foreign data type is logged and ignored; only the
	 * preferred mode, not the resolved one, drives the selection.
	 */
	public void setConfiguration(StatisticsConfigData cmNonGeneric) {
		if (cmNonGeneric==null) {
			return;
		}
		if (!(cmNonGeneric instanceof CalculationModeData)) {
			logger.error("Configuration of CalculationModeInjectable is being" +
					" initialized with invalid data!");
			return;
		}
		
		CalculationModeData cmd = (CalculationModeData)cmNonGeneric;
		if (CalculationMode.HIBERNATE.equals(cmd.getPreferredCalculationMode())) {
			calcModeSelect.setValue(CALC_AUDIT);
		} else {
			calcModeSelect.setValue(CALC_STATIC);
		}
	}

	/**
	 * Adds a new explanatory label to the given container each time it is called.
	 */
	public void setDescription(ComponentContainer cc) {
			Label descr = new Label();
			descr.setContentMode(3);
			descr.setValue("The selected statistics can be calculated both on basis " +
					"of audited data and on the basis of system objects analysis. <br/>" +
					"Doing system object analysis is the preferred way.");
			cc.addComponent(descr);
	}
	
	public String getConfigTitle() {
		return "Calculation Base";
	}
}
