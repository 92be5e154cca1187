package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.Property;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * A field that edits a <code>java.util.Date</code> down to its resolution: the renderer shows the parts from the
 * year down to the resolution and sends each back in <code>wWdg_&lt;id&gt;-year</code>, <code>-month</code> (1 to
 * 12), <code>-day</code> (the calendar style sends the shown day in <code>-oldday</code> and a clicked day in
 * <code>-day</code>), <code>-hour</code>, <code>-min</code>, <code>-sec</code> and <code>-msec</code>. Parts finer
 * than the resolution get their least value.
 */
public class DateField extends AbstractField {

	public static final int RESOLUTION_MSEC = 0;
	public static final int RESOLUTION_SEC = 1;
	public static final int RESOLUTION_MIN = 2;
	public static final int RESOLUTION_HOUR = 3;
	public static final int RESOLUTION_DAY = 4;
	public static final int RESOLUTION_MONTH = 5;
	public static final int RESOLUTION_YEAR = 6;

	/**
	 * The suffixes of the parts, from the resolution they belong to (index) and the calendar field they set.
	 */
	private static final String[] PART_NAMES = { "-msec", "-sec", "-min", "-hour", "-day", "-month", "-year" };
	private static final int[] PART_FIELDS = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE,
			Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.MONTH, Calendar.YEAR };

	private int resolution = RESOLUTION_DAY;

	public DateField() {
		this(null);
	}

	public DateField(String caption) {
		setCaption(caption);
	}

	public DateField(String caption, Property dataSource) {
		setCaption(caption);
		setPropertyDataSource(dataSource);
	}

	public String getComponentType() {
		return "datefield";
	}

	/**
	 * Returns the finest part shown: 0 msec, 1 sec, 2 min, 3 hour, 4 day, 5 month, 6 year.
	 */
	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
		requestRepaint();
	}

	public Class getType() {
		return Date.class;
	}

	/**
	 * Builds the date from the sent parts; a part that was not sent keeps its value, a part that is not a number
	 * leaves the value unchanged and shows as the field's error.
	 */
	public void handleParameters(Map parameters) {
		String name = "wWdg_" + getID().toStringForm();
		if (isReadOnly()) {
			return;
		}
		Calendar calendar = getLocale() == null ? new GregorianCalendar() : new GregorianCalendar(getLocale());
		if (getValue() instanceof Date) {
			calendar.setTime((Date) getValue());
		}
		calendar.setLenient(false);
		boolean sent = false;
		for (int part = RESOLUTION_YEAR; part >= 0; part--) {
			String text = getParameter(parameters, name + PART_NAMES[part]);
			if (part == RESOLUTION_DAY && text == null) {
				text = getParameter(parameters, name + "-oldday");
			}
			if (part < resolution) {
				calendar.set(PART_FIELDS[part], calendar.getMinimum(PART_FIELDS[part]));
			} else if (text != null) {
				int value = Integer.parseInt(text.trim());
				calendar.set(PART_FIELDS[part], part == RESOLUTION_MONTH ? value - 1 : value);
				sent = true;
			}
		}
		if (sent) {
			setValue(calendar.getTime());
		}
	}

}
