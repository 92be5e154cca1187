/*
 * Renders a date field as form controls, one per date or time part, down to the field's
 * resolution. renderContents picks a layout from the style. A calendar table is used when DHTML is
 * on and the style is "calendar", plain text inputs for style "text", and year input plus month
 * and day selects otherwise. Every add method checks isIncluded itself before emitting anything,
 * and all of them read the same Calendar filled from the bound value. Each part names its control
 * "wWdg_" plus the field ID plus a part suffix, so a submitted parameter can be matched to its
 * part.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.DateField;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * User Interface for DateField.
 *
 */
public class DateFieldUI extends AbstractComponentUI {
	public DateFieldUI() {
		super();
	}

	/**
	 * Renders the contents into the container. 
	 */
	public void renderContents(OutputElementContainer parent, Component c, boolean relative) {
		// Returns without output for null, hidden or non-DateField components, so the cast below
		// cannot fail.
		if (c == null || !c.isVisible() || !(c instanceof DateField))
			return;
		DateField field = (DateField)c;
		RenderingUtils.addComponentPresenceToken(parent, field);
		
		// Get the bound value
		Calendar cal = null;
		// The field locale, when set, decides the calendar's first day of week used by the day
		// grid. A null value leaves the calendar at the current time set on construction, so an
		// empty field shows the present moment.
		if (field.getLocale() != null)
			cal = new GregorianCalendar(field.getLocale());
		else
			cal = new GregorianCalendar();
		Object valueObject = field.getValue();
		if (valueObject != null)
			cal.setTime((Date)valueObject);
		
		
		// Base CSS class is the component type, plus "-" and the style when a style is set, e.g.
		// type "x" with style "text" gives "x-text". Each part appends its own suffix such as "-y"
		// or "-min".
		String classname = // the field-variant
			field.getComponentType() +
			((field.getStyle() != null) ? ("-" + field.getStyle()) : (""));
			
			

			
		// resolution levels: 0 msec, 1 sec, 2 min, 3 hour, 4 day, 5 month, 6 year
		if (RenderKit.getUseDHTML() && "calendar".equals(field.getStyle())) {
			// Day selection in this layout works through JavaScript links, which is why it is only
			// chosen when DHTML is enabled.
			renderAsCalendar(parent, classname, cal, field);
		} else if ("text".equals(field.getStyle())) {

			// Lower resolution values are finer, so "res <= X" includes part X whenever the field
			// is that precise or more. For example, day resolution yields year, month and day, and
			// skips the whole time span.
			int res = field.getResolution();

			Span span = new Span();
			span.setCssClass("datefield-date");
			addYearField(span, classname, cal, field);
			if (res <= DateField.RESOLUTION_MONTH)
				addMonthField(span, classname, cal, field);
			if (res <= DateField.RESOLUTION_DAY)
				addMonthDayField(span, classname, cal, field);
			parent.addElement(span);
			
			// The time span is only created at hour resolution or finer, so date-only fields emit
			// no empty time span.
			if (res <= DateField.RESOLUTION_HOUR)	{				
				span = new Span();
				span.setCssClass("datefield-time");
				addHourField(span, classname, cal, field);
				if (res <= DateField.RESOLUTION_MIN)
					addMinutesField(span, classname, cal, field);
				if (res <= DateField.RESOLUTION_SEC)
					addSecondsField(span, classname, cal, field);
				if (res <= DateField.RESOLUTION_MSEC)
					addMillisecondsField(span, classname, cal, field);
				parent.addElement(span);
			}
		} else {
			// Same structure as the text branch, but month and day are offered as selects rather
			// than typed inputs.
			int res = field.getResolution();

			Span span = new Span();
			span.setCssClass("datefield-date");
			addYearField(span, classname, cal, field);
			if (res <= DateField.RESOLUTION_MONTH)
				addMonthDropDown(span, classname, cal, field);
			if (res <= DateField.RESOLUTION_DAY)
				addMonthDayDropDown(span, classname, cal, field);
			parent.addElement(span);
			
			if (res <= DateField.RESOLUTION_HOUR)	{				
				span = new Span();
				span.setCssClass("datefield-time");
				addHourField(span, classname, cal, field);
				if (res <= DateField.RESOLUTION_MIN)
					addMinutesField(span, classname, cal, field);
				if (res <= DateField.RESOLUTION_SEC)
					addSecondsField(span, classname, cal, field);
				if (res <= DateField.RESOLUTION_MSEC)
					addMillisecondsField(span, classname, cal, field);
				parent.addElement(span);
			}
		}
		
	}

	/**
	 * Render the dayfield as calendar-widget.
	 */
	private void renderAsCalendar(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		// The date and time controls share a single cell in a one-row table. The day grid is
		// appended last, after any time fields.
		Table table = new Table();
		parent.addElement(table);
		Row row = new Row();
		table.addRow(row);

		int res = field.getResolution();

		Cell cell = new Cell();
		cell.setCssClass("datefield-date");
		row.addCell(cell);
		addYearField(cell, classname, cal, field);
		if (res <= DateField.RESOLUTION_MONTH)
			addMonthDropDown(cell, classname, cal, field);
		if (res <= DateField.RESOLUTION_HOUR) {
			addHourField(cell, classname, cal, field);
			if (res <= DateField.RESOLUTION_MIN)
				addMinutesField(cell, classname, cal, field);
			if (res <= DateField.RESOLUTION_SEC)
				addSecondsField(cell, classname, cal, field);
			if (res <= DateField.RESOLUTION_SEC)
				addMillisecondsField(cell, classname, cal, field);
		}
		if (res <= DateField.RESOLUTION_DAY)
			addMonthDayCalendar(cell, classname, cal, field);
	}

	private void addYearField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		// Like every add method, this one checks isIncluded first, so callers may call it without
		// checking the resolution.
		if (!isIncluded(field, DateField.RESOLUTION_YEAR))
			return;
		// A read-only field in text style shows the year as plain text, so no year parameter is
		// submitted. Other styles keep an input that is only marked read-only.
		if (field.isReadOnly() && "text".equals(field.getStyle()))
			parent.addElement(new Text(cal.get(Calendar.YEAR) + ""));
		else {
			String keyYears = "wWdg_" + field.getID().toStringForm() + "-year";
			InputText input = new InputText();
			parent.addElement(input);
			input.setCssClass(classname + "-y");
			input.setSize(4);
			input.setMaxlength(4);
			input.setName(keyYears);
			input.setId(keyYears);
			input.setValue(cal.get(Calendar.YEAR) + "");
			if (!field.isEnabled() || field.isReadOnly())
				input.setReadonly(true);
			// With DHTML on and the field immediate, any change submits the form at once through
			// doSubmit().
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}	
	}

	private void addMonthField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_MONTH))
			return;
		// The "-" separator is emitted even in the plain-text form, giving year-month-day order.
		parent.addElement(new Text("-"));
		if (field.isReadOnly() && "text".equals(field.getStyle()))
			parent.addElement(new Text(String.valueOf(cal.get(Calendar.MONTH)+1)));
		else {
			String keyMonth = "wWdg_" + field.getID().toStringForm() + "-month";
			InputText input = new InputText();
			parent.addElement(input);
			input.setCssClass(classname + "-m");
			input.setSize(2);
			input.setMaxlength(2);
			input.setName(keyMonth);
			input.setId(keyMonth);
			input.setValue(String.valueOf(cal.get(Calendar.MONTH) + 1));
			if (!field.isEnabled() || field.isReadOnly())
				input.setReadonly(true);
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}
	}

	private void addMonthDropDown(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_MONTH))
			return;
		String keyMonth = "wWdg_" + field.getID().toStringForm() + "-month";

		parent.addElement(new Text("-"));
		Select select = new Select();
		parent.addElement(select);
		select.setCssClass(classname + "-m");
		select.setName(keyMonth);
		select.setId(keyMonth);
		if (!field.isEnabled() || field.isReadOnly())
			select.setReadonly(true);
			
		// Month names come from the field locale, or English when none is set. Option values are
		// 1-based, while i is the zero-based Calendar month, so i == currentMonth marks the right
		// option.
		DateFormatSymbols dfs = (field.getLocale() == null) ? new DateFormatSymbols(Locale.ENGLISH) : 
			new DateFormatSymbols(field.getLocale());
		String[] months = dfs.getMonths();
		int currentMonth = cal.get(Calendar.MONTH);
		
		// Only the first 12 names are used; getMonths can return a 13th entry, which this loop
		// leaves out.
		for (int i = 0; i < 12; i++) {
			Option option = new Option();
			option.setLabel(months[i]);
			option.setValue(String.valueOf(i+1));
			option.setSelected(i == currentMonth);
			select.addOption(option);
		}
		
		if (RenderKit.getUseDHTML() && field.isImmediate())
			select.setOnChange("javascript:doSubmit();");

	}

	private void addMonthDayField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_DAY))
			return;
		parent.addElement(new Text("-"));
		// Calendar.DATE is the 1-based day of month, so no adjustment is needed, unlike the month.
		String day = String.valueOf(cal.get(Calendar.DATE));

		if (field.isReadOnly() && "text".equals(field.getStyle()))
			parent.addElement(new Text(day));
		else {
			String keyDay = "wWdg_" + field.getID().toStringForm() + "-day";
			InputText input = new InputText();
			parent.addElement(input);
			input.setCssClass(classname + "-d");
			input.setName(keyDay);
			input.setId(keyDay);
			input.setSize(2);
			input.setMaxlength(2);
			input.setValue(day);
			if (!field.isEnabled())
				input.setReadonly(true);
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}
	}

	private void addMonthDayDropDown(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_DAY))
			return;
		
		int i;
		parent.addElement(new Text("-"));
		String keyDay = "wWdg_" + field.getID().toStringForm() + "-day";
		
		Select select = new Select();
		parent.addElement(select);
		select.setCssClass(classname + "-d");
		select.setName(keyDay);
		select.setId(keyDay);
		if (!field.isEnabled() || field.isReadOnly())
			select.setReadonly(true);
		
		
		
		// Without immediate DHTML resubmits, the month can change on the client without this list
		// being rebuilt, so all 31 days are offered. Otherwise the list matches the current month
		// exactly, e.g. 30 entries for a 30-day month.
		int max = (!(field.isImmediate() && RenderKit.getUseDHTML())) ? 31 	: // offer all possible days
			cal.getActualMaximum(Calendar.DATE);                      // precisely honour month's number of days
		int currentDay = cal.get(Calendar.DATE);
		for (i = 1; i <= max; i++) {
			Option option = new Option();
			option.setLabel(String.valueOf(i));
			option.setValue(String.valueOf(i));
			option.setSelected(i == currentDay);
			select.addOption(option);
		}

		if (RenderKit.getUseDHTML() && field.isImmediate())
			select.setOnChange("javascript:doSubmit();");
		
	}

	private void addMonthDayCalendar(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		int i, j;

		int currentDay = cal.get(Calendar.DATE);
		if (!isIncluded(field, DateField.RESOLUTION_DAY))
			return;
		String keyDay = "wWdg_" + field.getID().toStringForm() + "-day";
		// The hidden "-oldday" input carries the day shown at render time. A new choice is sent
		// through command() under the "-day" key instead.
		String keyDayOld = "wWdg_" + field.getID().toStringForm() + "-oldday";
		InputHidden day = new InputHidden();
		day.setName(keyDayOld);
		day.setValue(String.valueOf(currentDay));
		parent.addElement(day);

		// determine first 7 weekdays (SUN-SAT or MON-SUN, depending on locale)
		int firstWeekday = cal.getFirstDayOfWeek();
		Table table = new Table();
		parent.addElement(table);
		Row row = new Row();
		table.addRow(row);

		// title-row
		DateFormatSymbols dfs = (field.getLocale() == null) ? new DateFormatSymbols(Locale.ENGLISH) : 
			new DateFormatSymbols(field.getLocale());
		String[] wds0 = dfs.getShortWeekdays();
		
		// getShortWeekdays is indexed by Calendar day constants 1..7 with index 0 unused, so wds1
		// holds 7 names rotated to start at firstWeekday. With firstWeekday 2, wds0[2..7] fill
		// wds1[0..5] and wds0[1] (Sunday) goes to wds1[6]. With 1, the first copy takes all seven
		// and the second is skipped.
		String[] wds1 = new String[wds0.length-1];
		System.arraycopy(wds0, firstWeekday, wds1, 0, wds1.length - (firstWeekday - 1));
		if (firstWeekday != 1)
			System.arraycopy(wds0, 1, wds1, wds1.length - (firstWeekday - 1), firstWeekday - 1);

		for (i = 0; i < wds1.length; i++) {
			Cell cell = new Cell();
			cell.setCssClass("cal-title");
			row.addCell(cell);
			cell.addElement(new Text(wds1[i]));
		}

		// day cells
		Calendar currentMonth = Calendar.getInstance(field.getLocale() == null ? Locale.ENGLISH : field.getLocale());
		currentMonth.setFirstDayOfWeek(firstWeekday);
		currentMonth.setMinimalDaysInFirstWeek(1);
		currentMonth.clear();
		currentMonth.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		currentMonth.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		currentMonth.set(Calendar.DAY_OF_MONTH, 1);

		// nRows is the number of week rows the month touches. For example, a 31-day month starting
		// on the last column spans 6 rows.
		int nRows = currentMonth.getActualMaximum(Calendar.WEEK_OF_MONTH);
		int maxDayInMonth = currentMonth.getActualMaximum(Calendar.DATE);

		int curDay = 1;
		// The calendar is walked back to the first column's weekday while curDay is decremented.
		// If the month starts two columns in, curDay ends at -1, so the first two cells stay
		// blank.
		while (firstWeekday != currentMonth.get(Calendar.DAY_OF_WEEK)) {
			// prior month
			currentMonth.add(Calendar.DAY_OF_WEEK, -1);
			curDay--;
		}
		for (i = 0; i < nRows; i++) {
			row = new Row();
			table.addRow(row);
			for (j = 0; j < wds1.length; j++) {
				Cell cell = new Cell();
				cell.setCssClass("cal-day");
				row.addCell(cell);
				// Cells before day 1 or after the month's last day get a non-breaking space.
				// curDay still advances for them, which keeps every later day in its column.
				if (curDay >= 1 && curDay <= maxDayInMonth) {
					// The selected day is plain text with its own CSS class. Every other day is a
					// link that passes the day key and its number to the page's command() script.
					if (curDay == currentDay) {
						cell.setCssClass("cal-day-selected");
						cell.addElement(new Text(String.valueOf(curDay)));
					} else {
						Link link = new Link(new Text(String.valueOf(curDay)), "#");
						JavaScript script = new JavaScript();
						script.addSourceCode("command('" + keyDay + "','" + curDay + "');");
						link.setOnClick(script);
						cell.addElement(link);
					}
				} else {
					cell.addElement(SpecialCharacter.NBSP);
				}
				curDay++;
			}
		}
	}

	private void addHourField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_HOUR))
			return;
		parent.addElement(SpecialCharacter.NBSP);
		// HOUR_OF_DAY runs 0 to 23 and is zero-padded to two digits, e.g. 7 becomes "07".
		String hour = padded(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2, '0');
		// Unlike year and month, the time parts show plain text whenever the field is read-only,
		// whatever the style.
		if (field.isReadOnly())
			parent.addElement(new Text(hour));
		else {
			String keyHour = "wWdg_" + field.getID().toStringForm() + "-hour";
			InputText input = new InputText();
			input.setCssClass(classname + "-h");
			parent.addElement(input);
			input.setName(keyHour);
			input.setId(keyHour);
			input.setSize(2);
			input.setMaxlength(2);
			input.setValue(hour);
			if (!field.isEnabled())
				input.setReadonly(true);
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}
	}

	private void addMinutesField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_MIN))
			return;
		String min = padded(String.valueOf(cal.get(Calendar.MINUTE)), 2, '0');
		parent.addElement(new Text(":"));
		if (field.isReadOnly())
			parent.addElement(new Text(min));
		else {
			String keyMinute = "wWdg_" + field.getID().toStringForm() + "-min";
			InputText input = new InputText();
			parent.addElement(input);
			input.setCssClass(classname + "-min");
			input.setName(keyMinute);
			input.setId(keyMinute);
			input.setSize(2);
			input.setMaxlength(2);
			input.setValue(min);
			if (!field.isEnabled())
				input.setReadonly(true);
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}
	}

	private void addSecondsField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_SEC))
			return;
		String sec = padded(String.valueOf(cal.get(Calendar.SECOND)), 2, '0');
		parent.addElement(new Text(":"));
		if (field.isReadOnly())
			parent.addElement(new Text(sec));
		else {
			String keySecond = "wWdg_" + field.getID().toStringForm() + "-sec";
			InputText input = new InputText();
			parent.addElement(input);
			input.setCssClass(classname + "-s");
			input.setName(keySecond);
			input.setId(keySecond);
			input.setSize(2);
			input.setMaxlength(2);
			input.setValue(sec);
			if (!field.isEnabled())
				input.setReadonly(true);
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}
	}

	private void addMillisecondsField(OutputElementContainer parent, String classname, Calendar cal, DateField field) {
		if (!isIncluded(field, DateField.RESOLUTION_MSEC))
			return;
		// Milliseconds are padded to three digits, e.g. 5 becomes "005", matching the 3-character
		// input.
		String msec = padded(String.valueOf(cal.get(Calendar.MILLISECOND)), 3, '0');
		parent.addElement(new Text("."));
		if (field.isReadOnly())
			parent.addElement(new Text(msec));
		else {
			String keyMilsec = "wWdg_" + field.getID().toStringForm() + "-msec";
			InputText input = new InputText();
			input.setCssClass(classname + "-ms");
			parent.addElement(input);
			input.setName(keyMilsec);
			input.setId(keyMilsec);
			input.setSize(3);
			input.setMaxlength(3);
			input.setValue(msec);
			if (!field.isEnabled())
				input.setReadonly(true);
			if (RenderKit.getUseDHTML() && field.isImmediate())
				input.setOnChange("javascript:doSubmit();");
		}
	}

	/**
	 * Left-pads val with filler up to length; values already at or beyond length come back
	 * unchanged, e.g. ("12", 2, '0') stays "12".
	 */
	private String padded(String val, int length, char filler) {
		if (val.length() >= length)
			return val;
		StringBuffer sb = new StringBuffer(val);
		while (sb.length() < length)
			sb.insert(0, filler);
		return sb.toString();
	}
	
	/**
	 * A part is included when the field's resolution is that part's level or finer (numerically
	 * lower or equal).
	 */
	private boolean isIncluded(DateField field, int component) {
		return (field.getResolution() <= component);
	}			
}
