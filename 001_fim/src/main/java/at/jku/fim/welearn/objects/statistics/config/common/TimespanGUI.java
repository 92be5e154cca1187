/*
 * Builds a tabbed editor for one timespan setting and converts between its widgets and a
 * TimespanData. createConfigurationPane must run first: isValid, setConfiguration and
 * getConfiguration all read the fields it assigns, and would hit null references otherwise. The
 * selected tab sets the timespan mode (no restriction, explicit start and end, or rolling). Inside
 * the rolling tab, the option group's label string sets the rolling unit. setConfiguration copies
 * a TimespanData into the widgets, and getConfiguration builds a fresh TimespanData from them.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.data.validators.NumberValidator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.DateField;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.TabSheet;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.util.Date;

import org.apache.log4j.Logger;

public class TimespanGUI extends AbstractStatisticsConfigGUI {
	private static final Logger logger = Logger.getLogger(TimespanGUI.class);

	protected TabSheet typeTab;
	protected Panel timespanNoRestrictionPanel;
	protected Panel timespanStartEndPanel;
	protected Panel timespanRollingPanel;
	protected DateField startField;
	protected DateField endField;
	protected DateField rollingStartField;
	protected Select rollingSelect;
	protected TextField rollingValue;

	/**
	 * These labels are also the option values of rollingSelect. The listener, setConfiguration and
	 * getConfiguration map them to RollingMode by string equality, so a label changed here changes
	 * the mapping in all three places together.
	 */
	private static final String LAST_DAYS = "Last x days";
	private static final String LAST_WEEKS = "Last x weeks";
	private static final String LAST_MONTHS = "Last x months";
	private static final String LAST_MINUTES = "Last x minutes";
	private static final String FIXED_START = "Fixed startdate to now";

	/**
	 * Create the configuration pane for the according TimespanData object. Using a tab-sheet, the
	 * user can select either all data without time restriction, or a period of time, defined via
	 * fixed start- and end-dates, or a rolling time. For each sub-panel, show a set of components
	 * which reztrict the input by the corresponding format-validators.
	 */
	public Component createConfigurationPane() {
		timespanNoRestrictionPanel = new Panel("No time restriction");
		timespanStartEndPanel = new Panel("Timespan with fixed start and end");
		timespanRollingPanel = new Panel("Rolling timespan");
		typeTab = new TabSheet();
		typeTab.addTab(timespanNoRestrictionPanel, "No time restriction", null);
		typeTab.addTab(timespanStartEndPanel, "Fixed start and end time", null);
		typeTab.addTab(timespanRollingPanel, "Rolling timespan", null);
		typeTab.dependsOn(timespanNoRestrictionPanel);
		typeTab.dependsOn(timespanStartEndPanel);
		typeTab.dependsOn(timespanRollingPanel);

		// fill no-timespan panel
		Label lab = new Label("<i><p>Use all available data.</p></i>", 3);
		lab.setStyle("border");
		timespanNoRestrictionPanel.addComponent(lab);

		// fill fixed start- and end-date
		lab = new Label("<i>Set a fixed start- and end-date for the statistics.</i>", 3);
		lab.setStyle("border");
		timespanStartEndPanel.addComponent(lab);

		// create new date field for start-date
		startField = new DateField("Start:");
		// Seeded from a fresh TimespanData, whose init puts it in EXPLICIT_START_END mode with
		// today's midnight as start. So this field opens at today 00:00:00.000, and the end field
		// below opens at today 23:59:59.999.
		startField.setResolution(2);
		startField.setImmediate(true);
		startField.setLocale(Formats.getLocale());
		startField.setStyle("calendar");
		startField.setValue(new TimespanData().getStartDate());

		// the same for the end-date
		endField = new DateField("End:");
		endField.setResolution(2);
		endField.setImmediate(true);
		endField.setLocale(Formats.getLocale());
		endField.setStyle("calendar");

		// enddate must have an actually greater date
		endField.addValidator(new Validator() {
			public void validate(Object value) throws InvalidValueException {
				if (!isValid(value))
					throw new InvalidValueException("End date must be after start date!");
			}

			// Ignores the passed value and compares what both fields currently hold. after is
			// strict, so equal dates fail: start 10:00 and end 10:00 give false and raise the
			// error message.
			public boolean isValid(Object value) {
				Date endDate = (Date) endField.getValue();
				Date startDate = (Date) startField.getValue();
				return endDate.after(startDate);
			}
		});
		endField.setValue(new TimespanData().getEndDate());
		endField.dependsOn(startField);

		OrderedLayout dateLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		dateLayout.addComponent(startField);
		dateLayout.addComponent(endField);
		dateLayout.dependsOn(startField);
		dateLayout.dependsOn(endField);
		timespanStartEndPanel.addComponent(dateLayout);
		timespanStartEndPanel.dependsOn(dateLayout);

		// fill rolling timespan
		rollingSelect = new Select();
		rollingSelect.setStyle("optiongroup");
		rollingSelect.addItem(LAST_MINUTES);
		rollingSelect.addItem(LAST_DAYS);
		rollingSelect.addItem(LAST_WEEKS);
		rollingSelect.addItem(LAST_MONTHS);
		rollingSelect.addItem(FIXED_START);
		// The literal equals LAST_DAYS, so the rolling tab starts on days, which matches the
		// initial caption of rollingValue below.
		rollingSelect.setValue("Last x days");
		rollingSelect.addListener(new Property.ValueChangeListener() {
			// Shows the date field only for the fixed-start option and the number field for every
			// unit option. Each caption says that 1 means the current unit, because TimespanData
			// goes back rollingValue - 1 units from the start of the current one. For example, 3
			// days on a Wednesday starts at Monday midnight.
			public void valueChange(Property.ValueChangeEvent event) {
				rollingStartField.setVisible(rollingSelect.getValue().equals(FIXED_START));
				rollingValue.setVisible(!rollingSelect.getValue().equals(FIXED_START));
				// Captions change only for a unit choice. Picking FIXED_START leaves the hidden
				// number field's caption as it was.
				if (!rollingSelect.getValue().equals(FIXED_START))
					if (rollingSelect.getValue().equals(LAST_DAYS)) {
						rollingValue.setCaption("Number of days (1 = current day)");
					} else if (rollingSelect.getValue().equals(LAST_MONTHS)) {
						rollingValue.setCaption("Number of months (1 = current month from first onwards)");
					} else if (rollingSelect.getValue().equals(LAST_WEEKS)) {
						rollingValue.setCaption("Number of weeks (1 = this week from Monday onwards)");
					} else if (rollingSelect.getValue().equals(LAST_MINUTES)) {
						rollingValue.setCaption("Number of minutes (1 = current minute)");
					}
			}
		});
		rollingSelect.setImmediate(true);

		OrderedLayout rollingTimeLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		timespanRollingPanel.addComponent(rollingTimeLayout);
		timespanRollingPanel.dependsOn(rollingTimeLayout);
		rollingTimeLayout.addComponent(rollingSelect);
		rollingTimeLayout.dependsOn(rollingSelect);
		// Created after the listener is registered; the listener reads this field only when a
		// value change happens, not at registration.
		rollingValue = new TextField("Number of days (1 = current day)", "1");
		rollingValue.setColumns(5);
		// Range 1 to 99999. The lower bound matters because TimespanData adds -(rollingValue - 1)
		// units: a value of 0 in days mode would add one day and move the start to tomorrow's
		// midnight.
		rollingValue.addValidator(new NumberValidator(1L, 99999L));
		rollingTimeLayout.addComponent(rollingValue);
		rollingTimeLayout.dependsOn(rollingValue);

		rollingStartField = new DateField();
		// Hidden at first because the select starts on days rather than the fixed-start option.
		rollingStartField.setVisible(false);
		rollingStartField.setImmediate(true);
		rollingStartField.setStyle("calendar");
		rollingStartField.setResolution(2);
		rollingStartField.setLocale(Formats.getLocale());
		rollingStartField.setValue(new TimespanData().getStartDate());
		rollingTimeLayout.addComponent(rollingStartField);
		rollingTimeLayout.dependsOn(rollingStartField);
		return typeTab;
	}

	/**
	 * Pass on isValid-processing to InputValidators used inside the visible tab of the
	 * configuration-pane
	 */
	public boolean isValid() {
		// Starts as false, so a selected tab that matches none of the three panels reports
		// invalid. Only the visible tab is checked, so bad input left on a hidden tab does not
		// block the result.
		boolean isValid = false;
		if (typeTab.getSelectedTab() == timespanNoRestrictionPanel) {
			{
				isValid = true;
			}
		} else if (typeTab.getSelectedTab() == timespanStartEndPanel) {
			isValid = checkContainerIsValid(timespanStartEndPanel);
		} else if (typeTab.getSelectedTab() == timespanRollingPanel) {
			isValid = checkContainerIsValid(timespanRollingPanel);
		}
		return isValid;
	}

	/**
	 * Accept a TimespanData configuration object and use it to fill all GUI-components accordingly
	 * to the given data.
	 * 
	 * @param config
	 *            TimespanData used to initialize GUI-parts to
	 */
	public void setConfiguration(StatisticsConfigData config) {
		// Null or any other config type is only logged; the widgets keep their current values.
		if (config == null || !(config instanceof TimespanData)) {
			logger.error("Tried to initialize configuration interface with invalid data.");
			return;
		}
		TimespanData data = (TimespanData) config;
		// Any mode other than these two, including ROLLING, falls through to the rolling tab.
		if (TimespanData.TimespanMode.NO_TIMESPAN_RESTRICTION.equals(data.getTimespanMode())) {
			typeTab.setSelectedTab(timespanNoRestrictionPanel);
		} else if (TimespanData.TimespanMode.EXPLICIT_START_END.equals(data.getTimespanMode())) {
			// init components in explicit time-span definition panel
			typeTab.setSelectedTab(timespanStartEndPanel);
			startField.setValue(data.getStartDate());
			endField.setValue(data.getEndDate());
		} else {
			// init components in rolling time-span definition panel
			typeTab.setSelectedTab(timespanRollingPanel);
			if (TimespanData.RollingMode.FIXED_STARTDATE.equals(data.getRollingMode())) {
				// Only the date field and the select are updated; rollingValue keeps whatever text
				// it already had.
				rollingStartField.setValue(data.getStartDate());
				rollingSelect.setValue(FIXED_START);
			} else {
				// If the rolling mode matches none of the four units, the select keeps its
				// previous choice while the number is still overwritten.
				rollingValue.setValue(String.valueOf(data.getRollingValue()));
				if (TimespanData.RollingMode.DAYS.equals(data.getRollingMode())) {
					rollingSelect.setValue(LAST_DAYS);
				} else if (TimespanData.RollingMode.WEEKS.equals(data.getRollingMode())) {
					rollingSelect.setValue(LAST_WEEKS);
				} else if (TimespanData.RollingMode.MONTHS.equals(data.getRollingMode())) {
					rollingSelect.setValue(LAST_MONTHS);
				} else if (TimespanData.RollingMode.MINUTES.equals(data.getRollingMode())) {
					rollingSelect.setValue(LAST_MINUTES);
				}
			}
		}
	}

	/**
	 * Collect all values in the GUI-component and store them in a TimespanData-object
	 */
	public StatisticsConfigData getConfiguration() {
		// Starts from default values (today's dates, DAYS, rollingValue 0), so anything not set
		// below keeps them. In no-restriction mode the stored dates stay today's, but getStartDate
		// and getEndDate ignore them there.
		TimespanData result = new TimespanData();

		if (typeTab.getSelectedTab() == timespanNoRestrictionPanel) {
			result.setTimespanMode(TimespanData.TimespanMode.NO_TIMESPAN_RESTRICTION);
		} else if (typeTab.getSelectedTab() == timespanStartEndPanel) {
			// explicit configuration
			result.setTimespanMode(TimespanData.TimespanMode.EXPLICIT_START_END);
			result.setStartDate((Date) startField.getValue());
			result.setEndDate((Date) endField.getValue());
		} else {
			// rolling mode
			result.setTimespanMode(TimespanData.TimespanMode.ROLLING);
			// Holds one of the label constants, set either at 651 or by setConfiguration or a user
			// choice.
			String mode = (String) rollingSelect.getValue();

			// ROLLING is already set, so each setRollingMode and setRollingValue call below runs
			// refreshRollingDateInformation in rolling mode. For FIXED_STARTDATE that refresh sets
			// the end to now and keeps the given start, since no unit branch matches.
			if (mode.equals(FIXED_START)) {
				// plainly set fixed start
				result.setRollingMode(TimespanData.RollingMode.FIXED_STARTDATE, (Date) rollingStartField.getValue());
			} else {
				// configure rolling timespan
				if (mode.equals(LAST_DAYS))
					result.setRollingMode(TimespanData.RollingMode.DAYS);
				// Independent ifs rather than else-ifs. The labels are distinct, so at most one
				// matches; if none does, the default DAYS stays.
				if (mode.equals(LAST_WEEKS))
					result.setRollingMode(TimespanData.RollingMode.WEEKS);
				if (mode.equals(LAST_MONTHS))
					result.setRollingMode(TimespanData.RollingMode.MONTHS);
				if (mode.equals(LAST_MINUTES))
					result.setRollingMode(TimespanData.RollingMode.MINUTES);
				// Set after the unit, so the last refresh uses both the new unit and the new
				// value; the earlier setRollingMode call refreshed with the default value 0. For
				// example, weeks with "2" gives a start at Monday midnight of the previous week
				// and an end at now. parseInt throws NumberFormatException on text that is not an
				// integer.
				result.setRollingValue(Integer.parseInt((String) rollingValue.getValue()));
			}
		}

		return result;
	}

	/**
	 * Initialize the description of this configuration dialog
	 */
	public void setDescription(ComponentContainer container) {
		Label lab = new Label();
		lab.setContentMode(3);
		lab
				.setValue("Here you have to specify the period of time, which is taken into account when calculating the statistics. "
						+ "<ul><li>If you select <i>'No time restriction'</i>, all available data is taken "
						+ "into account. Due to the possibly high amount of data, the calculation itself can "
						+ "take several minutes.</li>"
						+ "<li>If you select <i>'Fixed start and end time'</i> you can specify temporal limits "
						+ "for the data being used by specifying two fixed dates.</li>"
						+ "<li>When choosing <i>'Rolling time'</i> the end date and time is always the point in "
						+ "time when the statistics are actually calculated.</li></ul>");
		// Appended to the caller's container, so calling this twice adds the description twice.
		container.addComponent(lab);
	}

	/**
	 * Initialize the title of this configuration part
	 */
	public String getConfigTitle() {
		return "Period of Time";
	}

}
