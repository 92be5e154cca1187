/*
 * Builds the configuration panel for a statistic's best/worst filter and converts between its
 * widgets and TopData. createConfigurationPane must run first, because it decides which options to
 * show from the injectable config class and creates the select and count field that
 * getConfiguration and setConfiguration use. The select's listener enables the count field only
 * when a best or worst option is chosen. getConfiguration maps the selected label back to a
 * TopMode and parses the count. setConfiguration does the reverse and ignores null or non-TopData
 * input.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.data.validators.NumberValidator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.TextField;

import org.apache.log4j.Logger;

public class TopGUI extends AbstractStatisticsConfigGUI {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TopGUI.class);
	
	/**
	 * These labels serve both as the visible select items and as the values that are compared with
	 * equals in the validator, the listener and getConfiguration.
	 */
	private static final String TOP_NONE = "Show all entries";
	private static final String TOP_BEST = "Best entries";
	private static final String TOP_WORST = "Worst entries";
	
	/** determines whether option field "show all entries" is visible or not **/
	private boolean isVisibleShowAll;
	/** determines whether option field "show best entries" is visible or not **/
	private boolean isVisibleShowBest;
	/** determines whether option field "show worst entries" is visible or not **/
	private boolean isVisibleShowWorst;
	/** determines whether textfield to specify max. number of entries are visible or not **/
	private boolean isVisibleNumOfEntries;
	
	/** Select field, providing options TopMode.NONE, TopMode.WORST, TopMode.BEST **/
	private Select topSelect;
	private TextField  topValue;
	
	/**
	 * TopBestInjectable is checked first, so a class implementing both interfaces sees only the
	 * best option. A class implementing neither sees all three options. In every branch, "show
	 * all" and the count field are visible.
	 */
	private void determineVisibilities() {
		Class injectableStatisticsConfig = getInjectableStatisticsConfig();
		if ( TopBestInjectable.class.isAssignableFrom(injectableStatisticsConfig) ) {
			// show all and best entries
			isVisibleShowAll = true;
			isVisibleShowBest = true;
			isVisibleShowWorst = false;
			isVisibleNumOfEntries = true;
		} else {
			if ( TopWorstInjectable.class.isAssignableFrom(injectableStatisticsConfig) ) {
				// show all and worst entries
				isVisibleShowAll = true;
				isVisibleShowBest = false;
				isVisibleShowWorst = true;
				isVisibleNumOfEntries = true;
			} else {
				// show all (default)
				isVisibleShowAll = true;
				isVisibleShowBest = true;
				isVisibleShowWorst = true;
				isVisibleNumOfEntries = true;
			}
		}
	}
	
	public Component createConfigurationPane() {
		determineVisibilities();
		
		Panel pnl = new Panel();
		
		topSelect = new Select("Ordering and Filtering settings");
		topSelect.setImmediate(true);
		topSelect.setStyle("optiongroup");
		if ( isVisibleShowAll ) {
			topSelect.addItem(TOP_NONE);
		}
		if ( isVisibleShowBest ) {
			topSelect.addItem(TOP_BEST);
		}
		if ( isVisibleShowWorst ) {
			topSelect.addItem(TOP_WORST);
		}
		
		// isVisibleShowAll is true in every branch of determineVisibilities, so the select starts
		// on TOP_NONE here.
		if ( isVisibleShowAll ) {
			topSelect.setValue(TOP_NONE);
		} else {
			if ( isVisibleShowBest ) {
				topSelect.setValue(TOP_BEST);
			} else {
				topSelect.setValue(TOP_WORST);
			}
		}
		topSelect.addValidator(
			new Validator() {
				public void validate(Object v) throws InvalidValueException {
					if ( !this.isValid(v) ) {
						throw new InvalidValueException("You must select an option!");
					}
				}
				
				
				// Ignores its argument and reads the select's current value instead. The check
				// passes only when the chosen label is also allowed. For example, a
				// TopWorstInjectable config with TOP_BEST selected fails.
				public boolean isValid(Object v) {
					Object value = topSelect.getValue();
					if ( value == null || !(value instanceof String) ) {
						return false;
					}
					
					String topOption = (String) value;
					return (isVisibleShowAll && topOption.equals(TOP_NONE)) ||
							(isVisibleShowBest && topOption.equals(TOP_BEST)) ||
							(isVisibleShowWorst && topOption.equals(TOP_WORST));
				}
			}
		);
		topSelect.addListener(
			new Property.ValueChangeListener() {
				public void valueChange(Property.ValueChangeEvent event) {
					if ( TopGUI.this.isVisibleNumOfEntries ) {
						Object value = topSelect.getValue();
						
						// A null selection does not count as TOP_NONE, so the count field is
						// enabled in that case.
						boolean isInVisible = (value != null && value.equals(TopGUI.TOP_NONE));
						topValue.setEnabled(!isInVisible);
					}
				}
			}
		);
		pnl.addComponent(topSelect);
		pnl.dependsOn(topSelect);
		
		if ( isVisibleNumOfEntries ) {
			// The field's starting text comes from a fresh TopData, which is "5". The field starts
			// disabled to match the initial TOP_NONE selection.
			TopData topData = new TopData();
			
			topValue = new TextField("Max. number of entries to show", String.valueOf(topData.getValue()));
			topValue.addValidator(new NumberValidator(1L, Integer.MAX_VALUE));
			topValue.setEnabled(false);
			topValue.setImmediate(true);
			pnl.addComponent(topValue);
			pnl.dependsOn(topValue);
		}
		
		return pnl;
	}
	
	/**
	 * Any label other than best or worst maps to NONE. The count is parsed even for NONE, so
	 * Integer.parseInt throws NumberFormatException on non-numeric text. For example, "Worst
	 * entries" with "7" gives WORST with 7.
	 */
	public StatisticsConfigData getConfiguration() {
		TopData topData = new TopData();
		
		if ( topSelect.getValue().equals(TOP_BEST) ) {
			topData.setState(TopData.TopMode.BEST);
		} else if ( topSelect.getValue().equals(TOP_WORST) ) {
			topData.setState(TopData.TopMode.WORST);
		} else {
			topData.setState(TopData.TopMode.NONE);
		}
		topData.setValue(Integer.parseInt((String) topValue.getValue()));
		
		return topData;
	}
	
	/**
	 * For NONE, the count field keeps its current text and is only disabled. For best or worst,
	 * the field is filled with the stored count before the select is set.
	 */
	public void setConfiguration(StatisticsConfigData config) {
		if ( config == null ) {
			// leave as it is
			return;
		}
		
		if ( !(config instanceof TopData) ) {
			logger.error("Configuration of TopInjectable is being initialized with invalid data!");
			return;
		}
		
		TopData topData = (TopData) config;
		if ( topData.isBest() || topData.isWorst() ) {
			topValue.setEnabled(true);
			topValue.setValue(String.valueOf(topData.getValue()));
			if ( topData.isBest() ) {
				topSelect.setValue(TOP_BEST);
			} else {
				topSelect.setValue(TOP_WORST);
			}
		} else {
			topSelect.setValue(TOP_NONE);
			topValue.setEnabled(false);
		}
	}
	
	public void setDescription(ComponentContainer container) {
		Label lbl = new Label();
		// XHTML content, the description contains markup
		lbl.setContentMode(3);
		lbl.setValue("The selected statistics can perform an implicit ordering and filtering of items. <br/>"+
					"You can choose to only get the best or worst entries, e. g. only best 5, worst 7, etc.");
		container.addComponent(lbl);
	}
	
	public String getConfigTitle() {
		return "Ordering & Filtering";
	}
}
