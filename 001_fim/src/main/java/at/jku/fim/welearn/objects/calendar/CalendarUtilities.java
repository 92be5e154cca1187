package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Static helpers for calendar events; not meant to be instantiated.
 */
public final class CalendarUtilities {

	/** Format to display time values. */
	public static DateFormat TIME_FORMAT =Formats.TIME;

	/** Format to display date values. */
	public static DateFormat DATE_FORMAT =Formats.DATE;

	/** String constants for day names (English). */
	public static String[] NAME_WEEKDAYS = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();

	/** String constants for month names (English). */
	public static String[] NAME_MONTHS = new DateFormatSymbols(Locale.ENGLISH).getMonths();

	/**
	 * The parameter may carry a ".<day>" suffix, which is dropped before parsing. Returns null if
	 * the parameter is missing or the id cannot be parsed.
	 */
	public static final Event retrieveEvent(Operate cmdOperate, String gid) throws PersistenceException  {
		String objectIdStr = cmdOperate.getParameter(gid);
		if (objectIdStr == null) {
			return null;
		}

		// strip possibly appended day string e.g. from week view
		if (objectIdStr.indexOf(".") >= 0) {
			objectIdStr = objectIdStr.substring(0, objectIdStr.indexOf("."));
		}
		ObjectIdentifier objectId = null;
		try {
			objectId = new ObjectIdentifier(objectIdStr);
		}
		catch (Throwable th) {
			// nothing we can do here
			return null;
		}
		// If the loaded object is not an Event, a ClassCastException is thrown.
		return (Event) PersistenceManager.instance().load(objectId, true);
	}

	
	/**
	 * Retrieves a day string (e.g. from week view) in the format
	 * <identifier>.<day>
	 */
	public static final String retrieveEventDay(Operate cmdOperate, String gid) throws PersistenceException  {
		//	 retrieve day string (e.g. from week view) in the format
		//	 <identifier>.<day>
		final String objectIdStr = cmdOperate.getParameter(gid);
		String day = null;
		if (objectIdStr != null && objectIdStr.indexOf(".") >= 0) {
			// Everything after the first dot, so "<id>.12" yields "12"; without a dot the result
			// is null.
			day = objectIdStr.substring(objectIdStr.indexOf(".") + 1, objectIdStr.length());
		}
		return day;
	}


	public static final Person retrieveUser(Operate cmdOperate)  throws PersistenceException {
		final ObjectIdentifier userId = cmdOperate.getUserId();
		return (Person) PersistenceManager.instance().load(userId);
	}


	/**
	 * Returns true at the first child the user can see; null or empty children give false.
	 */
	public static boolean canUserViewAnyChild(ObjectIdentifier userId, SystemObject obj)  throws PersistenceException {
		final RightsManager rm = RightsManager.instance();
		final SystemObjectCollection children = obj.getChildren();
		if (children != null) {
			final SystemObjectIterator it = children.iterator();
			while (it.hasNext()) {
				final SystemObject child = it.next();
				if (rm.checkVisible(userId, child)) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * Any failure, including a parent that is not an EventCalendar, yields null.
	 */
	public static EventCalendar getCalendarFromEvent(Event evt) {
		EventCalendar calendar = null;
		try {
			calendar = (EventCalendar) evt.getParent();
		}
		catch (Throwable th) {}
		return calendar;
	}

	
	/**
	 * month is 0-based as in Calendar. clear() zeroes the time fields, so the result is midnight
	 * in the default time zone.
	 */
	public static Date buildDay(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day);
		return cal.getTime();
	}


	/**
	 * Drops the time of day from date, keeping year, month and day in the default time zone.
	 */
	public static Date buildDay(Date date) {
		Calendar cal = Calendar.getInstance();
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);
		cal.setLenient(false);
		cal.clear();
		cal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DATE));
		return cal.getTime();
	}


	/**
	 * Same as buildDay(Date) for millisecond values: the result is midnight of that day.
	 */
	public static long buildDay(long longValue) {
		return buildDay(new Date(longValue)).getTime();
	}

	
	public static Calendar getJavaCalendar(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date));
		return cal;
	}

	
	/**
	 * Parses a CRON string pattern and returns the pattern type.
	 * 
	 * This method acts very generously: it accepts any value for any field as long
	 * as there are exactly six space separated values or stars, even if these values
	 * are not supported by the CRON specification. However, special rules are enforced regarding
	 * the day-of-week and day-of-month fields: either day-of-week or day-of-month must be specified,
	 * with day-of-week having precedence.
	 * 
	 * @see Recurrences
	 */
	public static int decodeCronPattern(String cronpattern, StringBuffer dom, StringBuffer month, StringBuffer dow) {
		// The fields are appended to the caller's buffers, which must be empty; otherwise the
		// indexOf checks below also see old content. On -1 the buffers are left untouched.
		if (cronpattern == null) {
			return -1;
		}

		// we skip the first three entries (second, minute, hour), they have no further
		// meaning for the decoder
		StringTokenizer st = new StringTokenizer(cronpattern, " ");
		// Repeated spaces count as one separator, so the pattern needs exactly six non-empty
		// fields.
		if (st.countTokens() != 6) {
			return -1;
		}
		st.nextToken(); // seconds
		st.nextToken(); // minutes
		st.nextToken(); // hours
		dom.append(st.nextToken());
		month.append(st.nextToken());
		dow.append(st.nextToken());

		// 1 daily, 2 weekly on given days, 3 monthly by day of month, 4 monthly by nth weekday, 5
		// yearly by day of month, 6 yearly by nth weekday.
		int type;
		// now we check:
		if (dow.indexOf("?") >= 0) {
			// dow not possible
			if (dom.indexOf("*") >= 0) {
				// daily
				type = 1;
			}
			else if (month.indexOf("*") >= 0) {
				// monthly by day of month
				type = 3;
			}
			else {
				// yearly by day of month
				type = 5;
			}
		}
		else if (month.indexOf("*") >= 0) {
			// every month
			if (dow.indexOf("L") >= 0 || dow.indexOf("#") >= 0) {
				// nth day of month
				type = 4;
			}
			else {
				// every week on specified days
				type = 2;
			}
		}
		else {
			// yearly event --- always by day of week
			type = 6;
		}
		return type;
	}

	public static String getRecurrenceDescription(Recurrences recs) {
		if (recs == null) {
			return "";
		}
		StringBuffer desc = new StringBuffer();
		StringBuffer dom = new StringBuffer();
		StringBuffer month = new StringBuffer();
		StringBuffer dow = new StringBuffer();
		// An invalid pattern returns -1 and ends up in the "Unknown" branch.
		int recurrenceType = decodeCronPattern(recs.getCronExpression(), dom, month, dow);
		if (recurrenceType == 1) {
			desc.append("Event is repeated daily.");
		}
		else if (recurrenceType == 2) {
			desc.append("Event ist repeated on each ");
			StringTokenizer toks3 = new StringTokenizer(dow.toString(), ",");
			while (toks3.hasMoreTokens()) {
				// Each day must be a plain number (1 = Sunday to 7 = Saturday); names or ranges
				// throw NumberFormatException.
				desc.append(NAME_WEEKDAYS[Integer.parseInt(toks3.nextToken())] + (toks3.hasMoreTokens() ? ", " : ""));
			}
			desc.append(".");
		}
		else if (recurrenceType == 3) {
			desc.append("Event is repeated on the ");
			if (dom.indexOf("L") >= 0) {
				desc.append("last");
			}
			else {
				if (dom.toString().equals("1")) {
					desc.append("first");
				}
				else if (dom.toString().equals("2")) {
					desc.append("2nd");
				}
				else if (dom.toString().equals("3")) {
					desc.append("3rd");
				}
				else {
					String d = dom.toString();
					desc.append(dom + (d.equals("21") || d.equals("31") ? "st" : d.equals("22") ? "nd" : d.equals("23") ? "rd" : "th"));
				}
			}
			desc.append(" of each month.");
		}
		else if (recurrenceType == 4) {
			desc.append("Event is repeated on the ");
			if (dow.indexOf("L") >= 0) {
				desc.append("last");
			}
			else if (dow.charAt(2) == '1') {
				desc.append("first");
			}
			else if (dow.charAt(2) == '2') {
				desc.append("second");
			}
			else if (dow.charAt(2) == '3') {
				desc.append("third");
			}
			else if (dow.charAt(2) == '4') {
				desc.append("fourth");
			}
			desc.append(" ");
			desc.append(NAME_WEEKDAYS[Integer.parseInt("" + dow.charAt(0))]);
			desc.append(" of each month.");
		}
		else if (recurrenceType == 5) {
			desc.append("Event is repeated on the ");
			if (dom.indexOf("L") >= 0) {
				desc.append("last");
			}
			else {
				if (dom.toString().equals("1")) {
					desc.append("first");
				}
				else if (dom.toString().equals("2")) {
					desc.append("2nd");
				}
				else if (dom.toString().equals("3")) {
					desc.append("3rd");
				}
				else {
					String d = dom.toString();
					desc.append(dom + (d.equals("21") || d.equals("31") ? "st" : d.equals("22") ? "nd" : d.equals("23") ? "rd" : "th"));
				}
			}
			desc.append(" of ");
			// month must be a single number from 1 to 12; "3" selects March.
			desc.append(NAME_MONTHS[Integer.parseInt(month.toString()) - 1]);
			desc.append(" each year.");
		}
		else if (recurrenceType == 6) {
			desc.append("Event is repeated on the ");
			if (dow.indexOf("L") >= 0) {
				desc.append("last");
			}
			else if (dow.charAt(2) == '1') {
				desc.append("first");
			}
			else if (dow.charAt(2) == '2') {
				desc.append("second");
			}
			else if (dow.charAt(2) == '3') {
				desc.append("third");
			}
			else if (dow.charAt(2) == '4') {
				desc.append("fourth");
			}
			desc.append(" ");
			desc.append(NAME_WEEKDAYS[Integer.parseInt("" + dow.charAt(0))]);
			desc.append(" in ");
			desc.append(NAME_MONTHS[Integer.parseInt(month.toString()) - 1]);
			desc.append(".");
		}
		else {
			desc.append("Unknown recurrence pattern type.");
		}
		return desc.toString();
	}
}
