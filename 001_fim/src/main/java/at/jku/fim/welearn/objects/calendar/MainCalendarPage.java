package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RightAlignedContainer;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Heading;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * MainCalendarPage
 */
public class MainCalendarPage extends AbstractPage {

	/**
	 * shows a table representing one month
	 */
	private class MonthlyTable {
		/**
		 * reference to the rights manager
		 */
		private RightsManager RM = RightsManager.instance();

		/**
		 * creates a new MonthlyTable
		 */
		public MonthlyTable() {
		}

		/**
		 * helper function to check wether the specified calendar is today
		 * 
		 * @param cal
		 *            calendar entry to check
		 * @return true if the calendar entry is today, false otherwise
		 */
		private boolean isToday(final Calendar cal) {
			final Calendar today = Calendar.getInstance();
			if (cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
					&& cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				return true;
			}
			return false;
		}

		/**
		 * Gets the table for a specific month
		 * 
		 * @param operate
		 *            current operate
		 * @param year
		 *            year shown in this calendar
		 * @param month
		 *            month shown in this calendar
		 * @return represents the specified events table
		 * @throws PersistenceException
		 *             thrown when persistentcy problems occur
		 * @throws AccessViolationException
		 *             thrown on access violations
		 */
		public OutputElement getTable(final Operate operate, final int year,
				final int month) throws PersistenceException,
				AccessViolationException {
			int i;
			Row row;
			Cell cell;
			Table t;
			Box box;
			final DateFormat dayOnly = new SimpleDateFormat("dd", USED_LOCALE);
			final DateFormat monthAndYear = new SimpleDateFormat("MMMM yyyy",
					USED_LOCALE);

			// create main table
			t = new Table();
			t.setWidth("100%");

			// right-align
			cell = new Cell();
			cell.addElement(WLPageUtilities.getRightAligned(box = new Box()));

			// create month selection
			final Select selMonth = new Select(ITEM_NAME_MONTH);
			for (i = 0; i < 12; i++) {
				selMonth.addOption(new Option(CalendarUtilities.NAME_MONTHS[i], "" + i, i == month));
			}
			box.addElement(new Text(ITEM_LABEL_SELECT_MONTH));
			box.addElement(selMonth);
			final Select selYear = new Select(ITEM_NAME_YEAR);
			// show all years from 2003 to 2 years in the future
			final int startYear = 2003;
			final int endYear = (Calendar.getInstance()).get(Calendar.YEAR) + 2;

			for (i = startYear; i <= endYear; i++) {
				final String iStr = "" + i;
				selYear.addOption(new Option(iStr, iStr, i == year));
			}
			box.addElement(selYear);
			box.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CHANGE_MONTH));
			box.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CURRENT_MONTH));
			t.addRow(new Row(cell));
			// create a calendar for the specified month

			final Calendar cal = Calendar.getInstance();
			cal.set(year, month, 1);

			Table monthTable;
			t.addRow(new Row(new Cell(monthTable = new Table())));
			// date
			monthTable.setWidth("100%");
			monthTable.setBorder(1);
			monthTable.setCellpadding(1);
			monthTable.setCellspacing(0);

			monthTable.setBorderColor(MONTHLY_TABLE_COLOR_BORDER);

			// title : previous month | month year | next month
			// create a new table row element
			row = new Row();
			row.setBackgroundColor(MONTHLY_TABLE_COLOR_BORDER);

			// first, previous month
			cell = new Cell();
			int prevYear, nextYear;
			int prevMonth, nextMonth;
			if (month == 0) {
				prevMonth = 11;
				prevYear = year - 1;
			} else {
				prevMonth = month - 1;
				prevYear = year;
			}
			String[] param = new String[4];
			param[0] = ITEM_NAME_MONTH;
			param[1] = String.valueOf(prevMonth);
			param[2] = ITEM_NAME_YEAR;
			param[3] = String.valueOf(prevYear);

			Link l = WLPageUtilities.getCommandLink(operate, COMMAND_CHANGE_MONTH,

			new Image("resources/calendar/prev.gif", "Previous month"), param);

			cell.addElement(l);
			row.addCell(cell);

			// second, month title
			cell = new Cell();
			cell.setColspan(5);
			cell.setHorizontalAlign(HorizontalAlign.CENTER);

			// create a cell element
			final Heading heading = new Heading(2, monthAndYear.format(cal.getTime()));
			heading.setFont(FONT_WHITE);
			cell.addElement(heading);

			row.addCell(cell);

			// third, next month
			cell = new Cell();

			if (month == 11) {
				nextMonth = 0;
				nextYear = year + 1;
			} else {
				nextMonth = month + 1;
				nextYear = year;
			}
			param = new String[4];
			param[0] = ITEM_NAME_MONTH;
			param[1] = String.valueOf(nextMonth);
			param[2] = ITEM_NAME_YEAR;
			param[3] = String.valueOf(nextYear);
			l = WLPageUtilities.getCommandLink(operate, COMMAND_CHANGE_MONTH,
					new Image("resources/calendar/next.gif", "Next month"), param);

			cell.setHorizontalAlign(HorizontalAlign.RIGHT);
			cell.addElement(l);
			row.addCell(cell);
			monthTable.addRow(row);

			// add a row for weekdays
			row = new Row();
			row.setBackgroundColor(MONTHLY_TABLE_DOW_BGCOLOR);
			for (int iDayOfWeek = 0; iDayOfWeek < 7; iDayOfWeek++) {

				// create a cell element
				cell = new Cell();
				cell.setHorizontalAlign(HorizontalAlign.CENTER);
				cell.setWidth("14%");
				cell.addElement(new Text(CalendarUtilities.NAME_WEEKDAYS[WEEKDAYS[iDayOfWeek]],
						FONT_WEEKDAYS));
				row.addCell(cell);
			}

			// and register it in the table
			monthTable.addRow(row);

			// reset calendar for start of month
			cal.set(year, month, 1);
			final int nMaxDays = cal.getActualMaximum(Calendar.DATE);

			int nFirstDay = cal.get(Calendar.DAY_OF_WEEK);
			// traverse through WEEKDAYS to find the position of the first day
			int iFirstIndex = 0;
			for (int iWeekday = 0; iWeekday < WEEKDAYS.length; iWeekday++) {
				if (nFirstDay == WEEKDAYS[iWeekday]) {
					iFirstIndex = iWeekday;
					break;
				}
			}
			final ObjectIdentifier user = operate.getUserId();
			final boolean mayAddEvent = RM.checkPermission(user, calendar,
					Permission.WRITE);
			boolean mayEditCalendar = RM.checkPermission(user, calendar,
					Permission.EDIT);

			// adjust start of month to reset weekday to 0
			cal.add(Calendar.DAY_OF_YEAR, -1 * iFirstIndex);
			// set first day of week
			cal.setFirstDayOfWeek(WEEKDAYS[0]);

			// create as many rows as neccessairy (at least one)
			boolean isCurrentMonth = false;
			boolean done = false;
			while (!done) {
				// create one row for the week header (week #)
				final Cell c1 = new Cell();
				c1.setColspan(7);

				c1.addElement(new Text(TEXT_WEEK + cal.get(Calendar.WEEK_OF_YEAR),
						FONT_WEEK));
				c1.setBackgroundColor(MONTHLY_TABLE_COLOR_WEEKTEXT);

				monthTable.addRow(new Row(c1));
				// and one for the actual dates in the next 7 days
				row = new Row();
				for (int iDayOfWeek = 0; iDayOfWeek < 7; iDayOfWeek++) {
					// create a cell for the day
					cell = new Cell();
					cell.setHorizontalAlign(HorizontalAlign.LEFT);
					cell.setVerticalAlign(VerticalAlign.TOP);

					// if the month of cal is not the month currently processed,
					// gray-out and continue
					if (cal.get(Calendar.MONTH) != month) {
						cell.setBackgroundColor(Color.LIGHTGRAY);
						cell.addElement(new Text(dayOnly.format(cal.getTime()),
								FONT_PASSIVE_DAY));
					} else {
						final Table dayTable = new Table();
						dayTable.setCellpadding(2);
						dayTable.setCellspacing(0);
						dayTable.setWidth("100%");
						final Row r1 = new Row();
						Cell c2;

						c2 = new Cell();
						c2.setColspan(2);

						if (mayAddEvent) {
							final String[] par = new String[2];
							par[0] = ITEM_NAME_ADD_DAY;
							par[1] = "" + cal.getTimeInMillis();
							c2.addElement(WLPageUtilities.getCommandLink(operate,
									COMMAND_ADD_EVENT_ONDATE, dayOnly.format(cal
											.getTime()), par, FONT_DAY));
						} else {
							c2.addElement(new Text(dayOnly.format(cal.getTime()),
									FONT_DAY));
						}

						final Collection eventsOnDay = calendar.getEventsOn(cal);

						if (eventsOnDay != null && eventsOnDay.size() > 0) {

							// add title
							// date Y-M-D has at least one event, print '/ <x>
							// events' on 1st row of a table
							if (isToday(cal)) {
								r1.setCssClass("calendar-background-today");
							}
							else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ) {
								r1.setCssClass("calendar-background-saturday");
							}
							else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
								r1.setCssClass("calendar-background-sunday");
							}
							else {
								r1.setCssClass("calendar-background-weekday");
							}
							
							
							c2.addElement(new Text("/ " + eventsOnDay.size()
									+ " event" + (eventsOnDay.size() > 1 ? "s" : ""),
									FONT_DAYTEXT));
							c2.setVerticalAlign(VerticalAlign.TOP);

							r1.addCell(c2);
							dayTable.addRow(r1);
							addEvents(dayTable, operate, eventsOnDay, cal);

						} else {
							// date Y-M-D has no events
							// print " " on 1st line of the table ;-)
							c2.addElement(new Text(" ", FONT_DAYTEXT));
							// add title

							if (isToday(cal)) {
								r1.setCssClass("calendar-background-today");
							}
							else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ) {
								r1.setCssClass("calendar-background-saturday");
							}
							else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
								r1.setCssClass("calendar-background-sunday");
							}
							else {
								r1.setCssClass("calendar-background-weekday");
							}

							r1.addCell(c2);

							dayTable.addRow(r1);
							c2 = new Cell();
							c2.setHeight(MONTHLY_TABLE_CELLHEIGHT_MIN);
							// pad this cell
							c2.setColspan(2);
							final Row r2 = new Row(c2);
							dayTable.addRow(r2);

						}

						cell.addElement(dayTable);

					}
					// add this cell to the current row (in a week)
					row.addCell(cell);
					// forward increment cal
					cal.add(Calendar.DATE, 1);

					if (cal.get(Calendar.MONTH) == month) {
						isCurrentMonth = true;
					} else {
						if (isCurrentMonth) {
							done = true;
						}
					}
				}
				// adopt the current row
				monthTable.addRow(row);
			}
			return t;

		}

		/**
		 * shortens an event title to avoid ugly breaks in the table skeleton
		 * 
		 * @param title
		 *            the title text to shorten.
		 * @return shortened version of the title
		 */
		private String shortenTitle(final String title) {
			if (title != null && title.length() >= 100) {
				return title.substring(0, 95) + "[...]";
			}
			return title;
		}

		/**
		 * adds the event (one line each) provided to the specified table object
		 * 
		 * @param parent
		 *            the parent table to add to
		 * @param operate
		 *            operate object
		 * @param events
		 *            enumeration of event objects
		 * @param daySelected
		 *            date for which the events are printed
		 * @throws PersistenceException
		 *             there were errors accessing objects in persistent memory
		 * @throws AccessViolationException
		 *             access violation
		 */
		private void addEvents(final Table parent, final Operate operate,
				final Collection events, final Calendar daySelected)
				throws PersistenceException, AccessViolationException {
			final ObjectIdentifier user = operate.getUserId();

			Row row;
			Cell cell, cell1;

			boolean alternate = true;

			Table t;
			Event evtcur;
			boolean mayEditCalendar = RM.checkPermission(user, calendar,
					Permission.EDIT);
			for (final Iterator iter = events.iterator(); iter.hasNext();) {
				evtcur = (Event) iter.next();
				// entry for the calendar item

				// Cell #1 : times ( start - end)
				row = new Row();
				cell = new Cell();
				cell.setVerticalAlign(VerticalAlign.MIDDLE);

				if (alternate) {
					row.setBackgroundColor(MONTHLY_TABLE_COLOR_ODDEVENT);
				} else {
					row.setBackgroundColor(MONTHLY_TABLE_COLOR_EVENEVENT);
				}
				if (mayEditCalendar) {
					cell.setWidth("15");
					final RadioButton opt = new RadioButton();
					opt.setName(ITEM_NAME_SELECTED_EVENT);
					opt.setValue(evtcur.getOid().toString() + "."
							+ daySelected.getTimeInMillis());
					cell.addElement(opt);
				} else {
					cell.setWidth("0");
				}

				row.addCell(cell);

				cell1 = new Cell();
				t = new Table();
				t.setBorder(0);
				t.setWidth("100%");
				t.setCellpadding(0);
				t.setCellspacing(0);

				cell = new Cell();
				cell.setHorizontalAlign(HorizontalAlign.RIGHT);
				if (evtcur.getRecurrences() != null) {
					final Image img = new Image(operate.getResourcePath()
							+ "calendar/recurrence.gif");
					img.setAlternativeText(CalendarUtilities
							.getRecurrenceDescription(evtcur.getRecurrences())
							+ " First occurrence: "
							+ CalendarUtilities.DATE_FORMAT.format(evtcur.getRecurrences()
									.getFirstOccurrence()));
					cell.addElement(img);
				}

				if (evtcur.getStartTime() != null) {
					cell
							.addElement(new Text(evtcur.getStartTime().toString()
									+ (evtcur.getEndTime() != null ? "-"
											+ evtcur.getEndTime().toString() : ""),
									FONT_EVENT_TIME));
				} else {
					cell.addElement(new Text(TEXT_NO_TIME, FONT_EVENT_TIME));
				}

				t.addRow(new Row(cell));
				cell1.addElement(t);

				final String[] p = new String[2];
				p[0] = ITEM_NAME_SELECTED_EVENT;
				p[1] = evtcur.getOid().toString() + "."
						+ daySelected.getTimeInMillis();
				cell1.addElement(WLPageUtilities.getCommandLink(operate,
						COMMAND_SHOW_EVENT, shortenTitle(evtcur.getTitle()), p,
						FONT_EVENT_TITLE));
				row.addCell(cell1);

				parent.addRow(row);

				alternate = !alternate;
			}
		}

	} // MonthlyTable

	/**
	 * information text in header
	 */
	protected static final String TEXT_WEEK = "Week ";

	/**
	 * text shown for events without a start time
	 */
	protected static final String TEXT_NO_TIME = "no time spec.";

	/**
	 * name of the year item
	 */
	protected static final String ITEM_NAME_YEAR = "cYear";

	/**
	 * name of the month item
	 */
	protected static final String ITEM_NAME_MONTH = "cMonth";

	/**
	 * constant name of the event selection group (multiple radio buttons
	 * associated with this name)
	 */
	protected static final String ITEM_NAME_SELECTED_EVENT = "cSelectedEvent";

	/**
	 * constant name of submitted day (if any) for edit add event page
	 */
	protected static final String ITEM_NAME_ADD_DAY = "cAddDay";

	/**
	 * the locale used to display symbols like weekdays and months
	 */
	protected static final Locale USED_LOCALE = Locale.ENGLISH;

	/**
	 * a date format showing the day only
	 */
	protected static final DateFormat DAY_ONLY = new SimpleDateFormat("dd",
			USED_LOCALE);

	/**
	 * a date format showing the day of the week shortened only
	 */
	protected static final DateFormat WEEKDAY_ONLY = new SimpleDateFormat("EEE",
			USED_LOCALE);

	/**
	 * a date format showing the month only (string)
	 */
	protected static final DateFormat MONTH_ONLY_TEXT = new SimpleDateFormat(
			"MMMM", USED_LOCALE);

	/**
	 * a date format showing the month only (number)
	 */
	protected static final DateFormat MONTH_ONLY_NUMBER = new SimpleDateFormat(
			"MM", USED_LOCALE);

	/**
	 * a date format showing the year only
	 */
	protected static final DateFormat YEAR_ONLY_FOUR_DIGITS = new SimpleDateFormat(
			"yyyy", USED_LOCALE);

	/**
	 * a date format showing the year only
	 */
	protected static final DateFormat YEAR_ONLY_TWO_DIGITS = new SimpleDateFormat(
			"yy", USED_LOCALE);

	/**
	 * a date format showing month:year (fully)
	 */
	protected static final DateFormat MONTH_AND_YEAR = new SimpleDateFormat(
			"MMMM yyyy", USED_LOCALE);

	/**
	 * a date format showing hours:minutes
	 */
	protected static final DateFormat TIME = new SimpleDateFormat("HH:mm",
			USED_LOCALE);

	/**
	 * a date format showing date with full month name
	 */
	protected static final DateFormat DATE_FULL = DateFormat.getDateInstance(
			DateFormat.LONG, USED_LOCALE);

	/**
	 * a date format showing date with abbreviated month name
	 */
	protected static final DateFormat DATE_MEDIUM = DateFormat.getDateInstance(
			DateFormat.MEDIUM, USED_LOCALE);

	/**
	 * a date format showing date with month in number format
	 */
	protected static final DateFormat DATE_SHORT = DateFormat.getDateInstance(
			DateFormat.SHORT, USED_LOCALE);

	/**
	 * order of the weekdays shown in the calendar, starting with monday
	 */
	protected static final int[] WEEKDAYS = { Calendar.MONDAY, Calendar.TUESDAY,
			Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
			Calendar.SATURDAY, Calendar.SUNDAY };

	/**
	 * label of the change month button
	 */
	protected static final String ITEM_LABEL_CHANGE_MONTH = "Change";

	/**
	 * label of the current month button
	 */
	protected static final String ITEM_LABEL_CURRENT_MONTH = "Current Month";

	/**
	 * label of the calendar properties button
	 */
	protected static final String ITEM_LABEL_EDIT_CALENDAR = "Calendar properties";

	/**
	 * label of the add event button
	 */
	protected static final String ITEM_LABEL_ADD_EVENT = "Add a new event";

	/**
	 * label of the edit event button
	 */
	protected static final String ITEM_LABEL_EDIT_EVENT = "Edit the selected event";

	/**
	 * label of the remove event button
	 */
	protected static final String ITEM_LABEL_REMOVE_EVENT = "Remove the selected event";

	/**
	 * caption of permission denied box
	 */
	protected static final String ITEM_LABEL_PERMISSION_DENIED = "Permission denied";

	/**
	 * label for selection of month
	 */
	protected static final String ITEM_LABEL_SELECT_MONTH = "Select month to show: ";

	/**
	 * on-mapped command to change to a new month
	 */
	protected static final String COMMAND_CHANGE_MONTH = "Change";

	/**
	 * on-mapped command to switch to current month (system time)
	 */
	protected static final String COMMAND_CURRENT_MONTH = "Current Month";

	/**
	 * on-mapped command to return to the calendar view
	 */
	protected static final String COMMAND_RETURN_TO_CALENDAR = "cReturnToCalendar";

	/**
	 * on-mapped command to edit the calendar properties
	 */
	protected static final String COMMAND_EDIT_CALENDAR = "Calendar properties";

	/**
	 * on-mapped command to display event object
	 */
	protected static final String COMMAND_SHOW_EVENT = "cShowEvent";

	/**
	 * on-mapped command to display edit event page
	 */
	protected static final String COMMAND_ADD_EVENT = "Add a new event";

	/**
	 * on-mapped command to display edit event page
	 */
	protected static final String COMMAND_ADD_EVENT_ONDATE = "cAddEventOnDate";

	/**
	 * on-mapped command to display edit event page
	 */
	protected static final String COMMAND_EDIT_EVENT = "Edit the selected event";

	/**
	 * on-mapped command to display remove event page
	 */
	protected static final String COMMAND_REMOVE_EVENT = "Remove the selected event";

	/**
	 * text describing the form
	 */
	protected static final String TEXT_CALENDAR = "Calendar";

	/**
	 * text describing the form
	 */
	protected static final String TEXT_DESCRIPTION = "Description";

	/**
	 * error text
	 */
	protected static final String ERROR_NO_EVENT_SELECTED = "To edit or remove an event, you must first select that event in the calendar. ";

	/**
	 * access violation exception description
	 */
	protected static final String ERROR_ACCESS_VIOLATION = "Your user account is not authorised to modify this calendar.";

	/**
	 * persistence exception description
	 */
	protected static final String ERROR_PERSISTENCE_EXCEPTION = "An internal error occured while loading / storing objects to disk. If this problem persists, please contact your system administrator";

	/**
	 * Exception when lack of read permssion
	 */
	protected static final String ERROR_NO_READ_PERMISSION = "Your user account is not authorised to read the contents of this calendar.";

	/**
	 * font object for white texts
	 */
	protected static final Font FONT_WHITE = new Font(Color.WHITE);

	/**
	 * font object for bold texts
	 */
	protected static final Font FONT_BOLD = new Font(FontWeight.BOLD);

	// font template for event times
	/**
	 * font object for event times
	 */
	protected static final Font FONT_EVENT_TIME = new Font(Color.RED,
			FontWeight.NORMAL, FontSize.XX_SMALL);

	/**
	 * font object for event titles
	 */
	protected static final Font FONT_EVENT_TITLE = new Font(
			new Color(0, 51, 153), FontWeight.NORMAL, FontSize.XX_SMALL);

	/**
	 * font object for base day number
	 */
	protected static final Font FONT_DAY = new Font(new Color(0, 51, 153),
			FontWeight.BOLD, FontSize.X_SMALL);

	/**
	 * font object for week numbers
	 */
	protected static final Font FONT_WEEK = new Font(new Color(0, 51, 153),
			FontWeight.BOLD, FontSize.XX_SMALL);

	/**
	 * font object for day numbers in passive months
	 */
	protected static final Font FONT_PASSIVE_DAY = new Font(Color.DARKGRAY,
			FontWeight.NORMAL, FontSize.X_SMALL);

	/**
	 * font object for day caption text
	 */
	protected static final Font FONT_DAYTEXT = new Font(Color.DARKGRAY,
			FontWeight.NORMAL, FontSize.XX_SMALL);

	/**
	 * font object for day weekdays
	 */
	protected static final Font FONT_WEEKDAYS = new Font(
			new Color(0, 51, 153), FontWeight.BOLD);

	// color used to draw the border of the monthly calendar
	protected static final Color MONTHLY_TABLE_COLOR_BORDER = new Color(167,
			178, 216);

	/**
	 * background color for the Day-of-Week bar
	 */
	protected static final Color MONTHLY_TABLE_DOW_BGCOLOR = new Color(220, 224,
			240);

	// color used to draw the week numbers in the weekly calendar
	protected static final Color MONTHLY_TABLE_COLOR_WEEKTEXT = new Color(
			167, 178, 216);

	// colors used to highlight alternate events
	protected static final Color MONTHLY_TABLE_COLOR_EVENEVENT = new Color(
			240, 240, 240);
	protected static final Color MONTHLY_TABLE_COLOR_ODDEVENT = new Color(255,
			255, 225);

	/**
	 * minimal visible height of a monthly-table day cell
	 */
	protected static final String MONTHLY_TABLE_CELLHEIGHT_MIN = "45";
	
	/**
	 * calendar object
	 */
	protected EventCalendar calendar;

	/**
	 * generator for the monthly table
	 */
	protected MonthlyTable eventsTable;

	/**
	 * error text displayed at this page
	 */
	protected String errorText = null;

	/**
	 * current year to view on this calendar
	 */
	protected int currentYear;
	
	/**
	 * current month to view on this calendar
	 */
	protected int currentMonth;

	/**
	 * reference to the rights manager
	 */
	protected RightsManager RM = RightsManager.instance();

	
	/**
	 * creates a new MainCalendarPage
	 * 
	 * @param calendar
	 *            the calendar object to show
	 */
	public MainCalendarPage(final EventCalendar calendar) {
		this.calendar = calendar;
		final Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
	}

	/**
	 * Intialisation of the page: command mappings
	 */
	public void onInitialize() {
		addMapping(COMMAND_CHANGE_MONTH, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doChangeMonth(operate);
			}
		});
		addMapping(COMMAND_CURRENT_MONTH, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doCurrentMonth(operate);
			}
		});
		addMapping(COMMAND_RETURN_TO_CALENDAR, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				returnToCalendar(operate);
			}
		});
		addMapping(COMMAND_EDIT_CALENDAR, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				editCalendar(operate);
			}
		});
		addMapping(COMMAND_SHOW_EVENT, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doShowEvent(operate);
			}
		});
		addMapping(COMMAND_ADD_EVENT, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doAddEvent(operate);
			}
		});
		addMapping(COMMAND_ADD_EVENT_ONDATE, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doAddEventOnDate(operate);
			}
		});
		addMapping(COMMAND_EDIT_EVENT, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doEditEvent(operate);
			}
		});
		addMapping(COMMAND_REMOVE_EVENT, new WLCommand() {
			public void invoke(final Operate operate)
					throws WLCommandException {
				doRemoveEvent(operate);
			}
		});
	}
	
	/**
	 * returns the current system time to the monthly view
	 * 
	 * @param operate
	 *            operate object
	 */
	protected void doCurrentMonth(final Operate operate) {
		final Calendar cal = Calendar.getInstance();
		currentMonth = cal.get(Calendar.MONTH);
		currentYear = cal.get(Calendar.YEAR);
	}

	/**
	 * Respond to change month command.
	 * 
	 * @param operate	the operate object
	 */
	protected void doChangeMonth(final Operate operate) {
		int month = currentMonth, year = currentYear;

		try {
			month = Integer.decode(operate.getParameter(ITEM_NAME_MONTH))
					.intValue();
			if (month < 0 || month > 11) {
				month = currentMonth;
			}
		} catch (final NullPointerException ex) {
		} catch (final NumberFormatException ex) {
		}

		try {
			year = Integer.decode(operate.getParameter(ITEM_NAME_YEAR))
					.intValue();
		} catch (final NullPointerException ex) {
		} catch (final NumberFormatException ex) {
		}

		currentMonth = month;
		currentYear = year;
	}

	/**
	 * command from menu to edit properties of calendar
	 * @param operate
	 */
	protected void editCalendar(final Operate operate) {
		this.pageManager.openNewPage(new EditCalendarPage(calendar));
	}

	/**
	 * command to return to calendar page from one of the action pages
	 * 
	 * @param operate
	 *            operate object
	 */
	protected void returnToCalendar(final Operate operate) {
		pageManager.closeAll();
	}

	/**
	 * command to show a specified event.
	 * 
	 * @param operate
	 *            operate object, containing the name of the event to show
	 */
	protected void doShowEvent(final Operate operate) {
		Event evt;

		try {
			evt = CalendarUtilities.retrieveEvent(operate, ITEM_NAME_SELECTED_EVENT);

			// if no event was selected, do not grant
			if (evt != null) {
				final String day = CalendarUtilities.retrieveEventDay(operate,
						ITEM_NAME_SELECTED_EVENT);

				final Calendar cal = Calendar.getInstance();

				cal.setTimeInMillis(Long.parseLong(day));

				this.pageManager.openNewPage(new ShowEventPage(evt, cal));
			} else {
				errorText = ERROR_NO_EVENT_SELECTED;
			}
		} catch (final PersistenceException ex) {
			errorText = ERROR_PERSISTENCE_EXCEPTION;
		}
	}

	/**
	 * command to add an new event.
	 * 
	 * @param operate
	 *            operate object
	 */
	protected void doAddEvent(final Operate operate) {
		this.pageManager.openNewPage(new EditAddEventPage(calendar));
	}

	/**
	 * command to add an new event with a predefined day already set.
	 * 
	 * @param operate
	 *            operate object
	 */
	protected void doAddEventOnDate(final Operate operate) {
		final String cell = operate.getParameter(ITEM_NAME_ADD_DAY);

		if (cell == null) {
			// somehow got forwarded without submitting a day to create on,
			// go to regular add-event page
			pageManager.openNewPage(new EditAddEventPage(calendar));
		} else {
			final Calendar date = Calendar.getInstance();
			date.clear();
			date.setTimeInMillis(Long.parseLong(cell));

			pageManager.openNewPage(new EditAddEventPage(calendar, date));
		}
	}

	/**
	 * command to Edit the event specified in <parameter>selected-Event</parameter>
	 * 
	 * @param operate
	 *            operate object
	 */
	protected void doEditEvent(final Operate operate) {
		Event evt;

		try {
			evt = CalendarUtilities.retrieveEvent(operate, ITEM_NAME_SELECTED_EVENT);

			if (evt != null) {
				this.pageManager.openNewPage(new EditAddEventPage(evt));
			} else {
				errorText = ERROR_NO_EVENT_SELECTED;
			}
		} catch (final PersistenceException ex) {
			errorText = ERROR_PERSISTENCE_EXCEPTION;
		}
	}

	/**
	 * command to remove the event specified in <parameter>selected-Event</parameter>
	 * 
	 * @param operate
	 *            operate object
	 */
	protected void doRemoveEvent(final Operate operate) {
		Event evt;

		try {
			evt = CalendarUtilities.retrieveEvent(operate, ITEM_NAME_SELECTED_EVENT);

			// if no event was selected, do not grant
			if (evt != null) {
				final String day = CalendarUtilities.retrieveEventDay(operate,
						ITEM_NAME_SELECTED_EVENT);

				final Calendar cal = Calendar.getInstance();

				cal.setTimeInMillis(Long.parseLong(day));

				this.pageManager.openNewPage(new RemoveEventPage(evt, cal));
			} else {
				errorText = ERROR_NO_EVENT_SELECTED;
			}
		} catch (final PersistenceException ex) {
			errorText = ERROR_PERSISTENCE_EXCEPTION;
		}
	}

	/**
	 * create a view that shows the calender for the current date
	 * 
	 * @param operate
	 *            the operate object
	 * @return reference to a created displayable (e.g. Container) that displays
	 *         the view
	 * @exception PersistenceException	thrown if something goes wrong with persistence
	 * @exception AccessViolationException thrown if something goes wrong with the rightsmanager
	 */
	public OutputElement show(final Operate operate)
			throws PersistenceException, AccessViolationException {
		
		//refresh calendar object from db
		PersistenceManager.instance().refresh(calendar);
		
		final ObjectIdentifier user = operate.getUserId();
		Form form;
		Submit submit;
		Table t;

		boolean mayAddEvent, mayEditCalendar, mayViewCalendar;

		// user hierarchy, topbar
		// The returned element is a container that consists of
		// The user hierarchy
		// and a container object that will be filled later on.
		final Container result = new Container();
		final OutputElement topbar = WLPageUtilities.getTopBar("Calendar: "
				+ calendar.getTitle(), calendar, result);

		mayViewCalendar = RM.checkPermission(user, calendar, Permission.READ);
		mayAddEvent = RM.checkPermission(user, calendar, Permission.WRITE);
		mayEditCalendar = RM.checkPermission(user, calendar, Permission.EDIT);

		// don't grant read access if user
		// has insufficient permissions
		if (!mayViewCalendar) {
			final InfoBox box = new InfoBox();
			box.setTitle(ITEM_LABEL_PERMISSION_DENIED);
			box.addElement(new Paragraph(new Text(ERROR_NO_READ_PERMISSION)));

			result.addElement(box);
			return result;
		}

		// create a form that surronds the entire show
		form = WLPageUtilities.getForm(operate, "CalendarViewForm",
				"POST");

		// show "edit calendar" button only if the user has the necessary
		// permissions to modify the calendar
		submit = null;

		if (mayEditCalendar) {
			submit = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_EDIT_CALENDAR);
		}

		// Header
		t = new Table();
		t.setCssClass("calendarheader");
		t.setWidth("100%");
		t.setCellpadding(0);
		t.setCellspacing(0);
		Cell cell;
		Span span;
		final Row row = new Row();
		t.addRow(row);
		row.addCell(cell = new Cell());
		cell.setWidth("5%");
		cell.setNowrap(true);
		cell.addElement(new Span(new Text(TEXT_CALENDAR+":"),"h1"));
		span = new Span(new Text(calendar.getTitle()), "h1");
		
		row.addCell(cell = new Cell(span));
		
		form.addElement(WLPageUtilities.getHeader(
			operate.getResourcePath() + "pictogram/calendar_48x48.gif",
			" ", t, new HtmlText(calendar.getDescription()), submit)
			);
		
		form.addElement(new Break());
		
		InfoBox box;
		form.addElement(box = new EmbeddedInfoBox());

		// Month view
		box.setTitle("View by month");

		final RightAlignedContainer cont = new RightAlignedContainer();
		boolean submitRequired = false;

		if (mayAddEvent) {
			cont.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_ADD_EVENT));
			submitRequired = true;
		}

		try {
			if (mayEditCalendar) {
				cont
						.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_EDIT_EVENT));
				cont
						.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_REMOVE_EVENT));
				submitRequired = true;
			}

			if (submitRequired) {
				box.addElement(WLPageUtilities.getRightAligned(cont));
			}

			if (eventsTable == null) {
				eventsTable = new MonthlyTable();
			}

			// is an error text was generated, show it above
			// the calendar table
			if (errorText != null) {
				box.addElement(WLPageUtilities.getErrorMessage(errorText));
				errorText = null;
			}

			box.addElement(new Break());
			box.addElement(eventsTable.getTable(operate, currentYear,
					currentMonth));

		} catch (final PersistenceException ex) {
			form.addElement(WLPageUtilities
					.getMessage(ERROR_PERSISTENCE_EXCEPTION));
		} catch (final AccessViolationException ex) {
			form.addElement(WLPageUtilities.getMessage(ERROR_ACCESS_VIOLATION));
		}

		// is an error text was generated during one of the
		// various calendar actions, show it here
		if (errorText != null) {
			form.addElement(WLPageUtilities.getErrorMessage(errorText));
			errorText = null;
		}

		result.addElement(form);

		return topbar;
	}

}
