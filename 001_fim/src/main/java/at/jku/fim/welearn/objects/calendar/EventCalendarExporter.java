/*
 * Writes an event calendar into a ZIP archive as static HTML: one calendar page, plus a folder
 * named after the calendar's oid that holds the stylesheet, the recurrence icon and one page per
 * event. exportCalendar drives the export, building the calendar page with getCalendarPage and
 * each event page with getEventPage. getCalendarPage expands recurring events into dated
 * instances, sorts them and lays them out in a table whose year, month and day cells span rows.
 * User text passes through escapeHtml, and recDescriptionMap caches recurrence descriptions across
 * calls on one exporter.
 */
package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import java.util.Collections;
import at.jku.fim.welearn.reference.collections.SystemObjectUtilities;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class EventCalendarExporter {
 
	private static final String CSS_FILE_NAME = "calendar.css";
	private static final String RECC_PIC_FILE_NAME = "recurrence.gif";
	
	/**
	 * Orders whole Event objects by date, then by start time; only
	 * getCalendarPageWithoutRecurrentEntries uses it.
	 */
	private static final Comparator EVENT_DATE_COMPARATOR = new EventDateComparator();
	/**
	 * Orders EventInstance objects by their full timestamp, so instances on one day fall into
	 * start-time order.
	 */
	private static final Comparator ALL_EVENT_DATE_COMPARATOR = new AllEventDateComparator();
	
	/**
	 * Markers written into the newest year, month or day cell in place of its rowspan, replaced by
	 * the row count once that group closes; they hold no regex metacharacters, so replace matches
	 * them literally.
	 */
	private static final String ROWSPAN_DAY_PLACEHOLDER = "##__ROWSPAN__DAY__##";
	private static final String ROWSPAN_MONTH_PLACEHOLDER = "##__ROWSPAN__MONTH__##";
	private static final String ROWSPAN_YEAR_PLACEHOLDER = "##__ROWSPAN__YEAR__##";
	
	/**
	 * Maps an Event to its recurrence text, used as the icon's alt text; filled lazily in
	 * getCalendarPage and kept for the life of this exporter, so a second export reuses the first
	 * text.
	 */
	private Map recDescriptionMap = new HashMap();
	
	private EventCalendar calendar;
	public EventCalendarExporter(EventCalendar calendar) {
		this.calendar = calendar;
	}
	
	/**
	 * write the calendar to the file with given path as entry name
	 * @param hrPath
	 */
	public void exportCalendar(ZipOutputStream out, Person currentUser, String hrPath) throws PersistenceException, AccessViolationException, ExportException {
		// The calendar page goes to hrPath + name + ".html", while styles, icon and event pages go
		// into the sibling folder hrPath + oid + "/"; the calendar page reaches them through the
		// relative path oid + "/", so both names must stay in step with getCalendarPage.
		String hrSystemName = calendar.getOid().toString();
		String calPath = hrPath + hrSystemName + "/";
		
		try {			
			out.putNextEntry(new ZipEntry (hrPath + this.calendar.getName() + ".html"));
			// Encoded as UTF-8 to match the charset declared in the page's meta tag.
			out.write(getCalendarPage(currentUser).getBytes("UTF8"));
			out.closeEntry();
			// write styles and recurrence icon
			SystemObjectHelper.copy(getCSSStream(), out, calPath, CSS_FILE_NAME);
			SystemObjectHelper.copy(getRecPicStream(), out, calPath, RECC_PIC_FILE_NAME);
		}
		catch (IOException e1) {
			// An I/O failure on the calendar page or its resources aborts the export before any
			// event page is written.
			throw new ExportException(e1);
		}
		
		// Pages are written only for events the user may read, the same filter getCalendarPage
		// applies, so the linked events and the written pages cover the same set.
		if (calendar.getEvents() != null) {
			RightsManager rM = RightsManager.instance();
			Event currentEvent = null;
			List events = SystemObjectUtilities.getList(calendar.getEvents());
			for (ListIterator iter = events.listIterator(); iter.hasNext();) {
				currentEvent = (Event) iter.next();
				
				if (rM.checkRead(currentUser, currentEvent)) {
					exportEvent(currentEvent, out, currentUser, calPath);
				}
			}
		}
	}
	
	private InputStream getCSSStream() {
		return this.getClass().getResourceAsStream(CSS_FILE_NAME);
	}
	
	private InputStream getRecPicStream() {
		return this.getClass().getResourceAsStream(RECC_PIC_FILE_NAME);
	}
	
	/**
	 * Writes one event page to path + oid + ".html", the name the calendar page links to;
	 * IOException is wrapped in ExportException.
	 */
	private void exportEvent(Event event, ZipOutputStream out, Person user, String path) throws ExportException {
		try {
			out.putNextEntry(new ZipEntry(path + event.getOid() + ".html"));
			out.write(getEventPage(event, user).getBytes("UTF8"));
			out.closeEntry();
		}
		catch (IOException ie) {
			throw new ExportException(ie);
		}
	}
	
	/**
	 * Builds a one-row-per-Event variant of the calendar page: events are sorted by date and start
	 * time, recurring events are not expanded, and a Recurrences column shows Yes or No; row
	 * grouping works as in getCalendarPage.
	 */
	private String getCalendarPageWithoutRecurrentEntries(Person currentUser) throws PersistenceException, AccessViolationException {
		
		String hrSystemName = calendar.getOid().toString();
		String calPath = hrSystemName + "/";
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<html><head><title>").append(escapeHtml(calendar.getTitle())).append("</title>\n");
		buffer.append("<link href=\"").append(this.calendar.getOid().toString()).append("/").append(CSS_FILE_NAME)
		.append("\" type=\"text/css\" rel=\"stylesheet\" />\n").append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"></head>\n<body>\n");
		
		buffer.append("<h1 class=\"h1formatter\">").append(escapeHtml(calendar.getTitle())).append("</h1>\n");
		
		String description = calendar.getDescription();
		if (description == null || description.length() == 0) {
			description = "no description available";
		}
		buffer.append("<p class=\"description\">").append(escapeHtml(description)).append("</p>\n");
		
		
		// list of events
		List eventList = SystemObjectUtilities.getList(calendar.getEvents());
		Collections.sort(eventList, EVENT_DATE_COMPARATOR);
		if (eventList != null && eventList.size() > 0) {
			buffer.append("<h2 class=\"h2formatter\">Events</h2>\n");
			buffer.append("<table cellpadding=\"3\" cellspacing=\"0\">");
			buffer.append("<tr>").append("<td class=\"eventsheadings\">Year</td>")
									.append("<td class=\"eventsheadings\">Month</td>")
									.append("<td class=\"eventsheadings\">Day</td>")
									.append("<td class=\"eventsheadings\">Time</td>")
									.append("<td class=\"eventsheadings\">Title</td>")
									.append("<td class=\"eventsheadings\">Recurrences</td>")
									.append("</tr>\n");
			int day_cc = 0;
			int month_cc = 0;
			int year_cc = 0;
			Event currentEvent = null;
			EventDate last = null; 
			for (ListIterator iter = eventList.listIterator(); iter.hasNext();) {
				currentEvent = (Event) iter.next();
				
				buffer.append("\n\n<tr>");
				StringBuffer additionalBuffer = new StringBuffer();
				
				if (last == null || 
						last.getYear() != currentEvent.getDate().getYear()) {
					// The replacement must run before the new marker is appended, or the new cell
					// would receive the old group's count.
					buffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_YEAR_PLACEHOLDER, "" + (year_cc + 1)));
					year_cc = 0;
					String hrYear = new String("" + currentEvent.getDate().getYear());
					String buff = "";
					for (int i = 0; i < hrYear.length(); i++) {
						buff = buff + hrYear.charAt(i) + (i < hrYear.length() - 1 ? "<BR/>" : "");
					}
					additionalBuffer.append("\n<td class=\"yearcell\" rowspan=\"").append(ROWSPAN_YEAR_PLACEHOLDER).append("\">").append(buff).append("</td>");
				}
				else {
					year_cc++;
				}
				
				if (last == null || 
					last.getMonth() != currentEvent.getDate().getMonth() ||
					last.getYear() != currentEvent.getDate().getYear()) {
					buffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_MONTH_PLACEHOLDER, "" + (month_cc + 1)));
					month_cc = 0;
					
					String hrMonth = new SimpleDateFormat("MMM", Formats.getLocale()).format(currentEvent.getDate().getDate());
					
					additionalBuffer.append("\n<td class=\"monthcell\" rowspan=\"").append(ROWSPAN_MONTH_PLACEHOLDER).append("\">").append(hrMonth).append("</td>");
				}
				else {
					month_cc++;
				}

				if (last == null || 
					last.getDay() != currentEvent.getDate().getDay() ||
					last.getMonth() != currentEvent.getDate().getMonth() ||
					last.getYear() != currentEvent.getDate().getYear()) {
					buffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_DAY_PLACEHOLDER, "" + (day_cc + 1)));
					day_cc = 0;
					additionalBuffer.append("\n<td class=\"daycell\" rowspan=\"").append(ROWSPAN_DAY_PLACEHOLDER).append("\">").append(currentEvent.getDate().getDay()).append("</td>");
				}
				else {
					day_cc++;
				}
				
				
				StringBuffer timeBuffer = new StringBuffer("");
				if (currentEvent.getStartTime() != null) {
					timeBuffer.append(currentEvent.getStartTime().toString());
					if (currentEvent.getEndTime() != null) {
						timeBuffer.append("-").append(currentEvent.getEndTime().toString());
					}
				}
				else {
					timeBuffer.append("&nbsp;");
				}
				
				
				additionalBuffer.append("\n<td class=\"timecell\">").append(timeBuffer.toString()).append("</td>");
				additionalBuffer.append("\n<td class=\"eventcell\"><a href=\"").append(calPath).append(currentEvent.getOid().toString()).append(".html\">").
							append(escapeHtml(currentEvent.getTitle())).append("</a></td>");
				// The flag rests only on whether getRecurrences() is non-null.
				additionalBuffer.append("\n<td class=\"recurrenceflagcell\">").append((currentEvent.getRecurrences() == null ? "No" : "Yes")).append("</td>");
				
				buffer.append(additionalBuffer).append("</tr>\n");
				last = currentEvent.getDate();
			}
			
			buffer.append("</table>\n");
			// Closes the last open year, month and day groups, whose markers were never replaced
			// inside the loop.
			StringBuffer hlpBuffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_YEAR_PLACEHOLDER, "" + (year_cc + 1)));
			hlpBuffer = new StringBuffer(replace(hlpBuffer.toString(), ROWSPAN_MONTH_PLACEHOLDER, "" + (month_cc + 1)));
			buffer = new StringBuffer(replace(hlpBuffer.toString(), ROWSPAN_DAY_PLACEHOLDER, "" + (day_cc + 1)));
		}
		buffer.append("</body></html>");
		
		return buffer.toString();
	}
	
	// write calendar with recurrent events
	private String getCalendarPage(Person currentUser) throws PersistenceException, AccessViolationException {
		
		// Event links, stylesheet and icon paths are relative to the calendar page, which sits
		// beside the oid folder.
		String hrSystemName = calendar.getOid().toString();
		String calPath = hrSystemName + "/";
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<html><head><title>").append(escapeHtml(calendar.getTitle())).append("</title>\n");
		buffer.append("<link href=\"").append(this.calendar.getOid().toString()).append("/").append(CSS_FILE_NAME)
		.append("\" type=\"text/css\" rel=\"stylesheet\" />\n").append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"></head>\n<body>\n");
		
		buffer.append("<h1 class=\"h1formatter\">").append(escapeHtml(calendar.getTitle())).append("</h1>\n");
		
		String description = calendar.getDescription();
		if (description == null || description.length() == 0) {
			description = "no description available";
		}
		buffer.append("<p class=\"description\">").append(escapeHtml(description)).append("</p>\n");
		
		
		// list of events
		List allEventsList = new ArrayList();
		// First pass turns each readable event into EventInstance entries, one for a single event
		// or one per occurrence for a recurring one; the second pass lays them out.
		List eventList = SystemObjectUtilities.getList(calendar.getEvents());
		
		for (Iterator iter = eventList.iterator(); iter.hasNext();) {
			Event currentTemp = (Event) iter.next();
			// Events the user may not read are left off the page entirely.
			if (!RightsManager.instance().checkRead(currentUser, currentTemp)) {
				continue;
			}
			
			// An event counts as single when its occurrence set is null or empty, even if
			// getRecurrences() is non-null.
			if (currentTemp.getAllOccurrences() == null || 
					currentTemp.getAllOccurrences().isEmpty()) {
				// add single instance of this event
				Date startDate = currentTemp.getDate().getDate();
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				
				// Stamping the start hour and minute onto the instance lets the sort order
				// same-day instances by start time; without a start time the Date keeps whatever
				// time it carried.
				if (currentTemp.getStartTime() != null) {
					cal.set(Calendar.HOUR_OF_DAY, currentTemp.getStartTime().getHour());
					cal.set(Calendar.MINUTE, currentTemp.getStartTime().getMinute());
				}				
				allEventsList.add(new EventInstance(cal.getTime(), currentTemp));
			}
			else {
				// add all instances of the recurrent event
				if ((String) recDescriptionMap.get(currentTemp) == null) {
					String recDesc = CalendarUtilities.getRecurrenceDescription(currentTemp.getRecurrences())
							+ " First occurrence: "
							+ CalendarUtilities.DATE_FORMAT.format(currentTemp.getRecurrences().getFirstOccurrence());
					recDescriptionMap.put(currentTemp, recDesc);
				}
				for (Iterator iter2 = currentTemp.getAllOccurrences().iterator(); iter2.hasNext();) {
					Date currentOcc = (Date) iter2.next();
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(currentOcc);
					if (currentTemp.getStartTime() != null) {
						cal.set(Calendar.HOUR_OF_DAY, currentTemp.getStartTime().getHour());
						cal.set(Calendar.MINUTE, currentTemp.getStartTime().getMinute());
					}

					allEventsList.add(new EventInstance(cal.getTime(), currentTemp));
				}
			}
		}
		
		Collections.sort(allEventsList, ALL_EVENT_DATE_COMPARATOR);
		if (allEventsList != null && allEventsList.size() > 0) {
			buffer.append("<h2 class=\"h2formatter\">Events</h2>\n");
			buffer.append("<table cellpadding=\"3\" cellspacing=\"0\">");
			buffer.append("<tr>").append("<td class=\"eventsheadings\">Year</td>")
									.append("<td class=\"eventsheadings\">Month</td>")
									.append("<td class=\"eventsheadings\">Day</td>")
									.append("<td class=\"eventsheadings\">Time</td>")
									.append("<td class=\"eventsheadings\">Title</td></tr>\n");
			// Rows of the open year, month and day groups beyond their first row; each group spans
			// counter + 1 rows.
			int day_cc = 0;
			int month_cc = 0;
			int year_cc = 0;
			EventInstance currentInstance = null;
			Event currentEvent = null;
			EventDate last = null;
			EventDate currentEventInstanceDate = null; 
			for (ListIterator iter = allEventsList.listIterator(); iter.hasNext();) {
				currentInstance = (EventInstance) iter.next();
				currentEvent = currentInstance.event;
				
				// Rebuilds year, zero-based month (from Calendar.MONTH) and day of the instance,
				// so grouping compares instance dates rather than the event's own start date.
				currentEventInstanceDate = new EventDate();
				Calendar eventInstanceCalendar = Calendar.getInstance();
				eventInstanceCalendar.setTime(currentInstance.date);
				currentEventInstanceDate.setDay(eventInstanceCalendar.get(Calendar.DATE));
				currentEventInstanceDate.setMonth(eventInstanceCalendar.get(Calendar.MONTH));
				currentEventInstanceDate.setYear(eventInstanceCalendar.get(Calendar.YEAR));
				
				buffer.append("\n\n<tr>");
				StringBuffer additionalBuffer = new StringBuffer();
				
				// Groups are tested coarse to fine, and a finer group also closes when a coarser
				// one changes. Example, instances on day 2, day 2 and day 5 of one month: row 1
				// opens a day cell, row 2 raises day_cc to 1, row 3 sets the first marker to 2 and
				// opens a new cell, and the end-of-table pass sets that one to 1.
				if (last == null || 
						last.getYear() != currentEventInstanceDate.getYear()) {
					// Only the previous year cell's marker is still in buffer here, since each is
					// replaced when its group closes; on the first row nothing matches.
					buffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_YEAR_PLACEHOLDER, "" + (year_cc + 1)));
					year_cc = 0;
					String hrYear = new String("" + currentEventInstanceDate.getYear());
					String buff = "";
					// Stacks the year's digits vertically, with <BR/> between digits and none
					// after the last, so the narrow year column can span many rows.
					for (int i = 0; i < hrYear.length(); i++) {
						buff = buff + hrYear.charAt(i) + (i < hrYear.length() - 1 ? "<BR/>" : "");
					}
					additionalBuffer.append("\n<td class=\"yearcell\" rowspan=\"").append(ROWSPAN_YEAR_PLACEHOLDER).append("\">").append(buff).append("</td>");
				}
				else {
					year_cc++;
				}
				
				if (last == null || 
					last.getMonth() != currentEventInstanceDate.getMonth() ||
					last.getYear() != currentEventInstanceDate.getYear()) {
					buffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_MONTH_PLACEHOLDER, "" + (month_cc + 1)));
					month_cc = 0;
					
					
					// Month abbreviation in the locale returned by Formats.getLocale().
					String hrMonth = new SimpleDateFormat("MMM", Formats.getLocale()).format(currentEventInstanceDate.getDate());
					
					additionalBuffer.append("\n<td class=\"monthcell\" rowspan=\"").append(ROWSPAN_MONTH_PLACEHOLDER).append("\">").append(hrMonth).append("</td>");
				}
				else {
					month_cc++;
				}

				if (last == null || 
					last.getDay() != currentEventInstanceDate.getDay() ||
					last.getMonth() != currentEventInstanceDate.getMonth() ||
					last.getYear() != currentEventInstanceDate.getYear()) {

					buffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_DAY_PLACEHOLDER, "" + (day_cc + 1)));
					day_cc = 0;
					additionalBuffer.append("\n<td class=\"daycell\" rowspan=\"").append(ROWSPAN_DAY_PLACEHOLDER).append("\">").append(currentEventInstanceDate.getDay()).append("</td>");
				}
				else {
					day_cc++;
				}
				
				
				StringBuffer timeBuffer = new StringBuffer("");
				// The cell shows start-end, just the start, or a non-breaking space when there is
				// no start time; an end time without a start time is not shown.
				if (currentEvent.getStartTime() != null) {
					timeBuffer.append(currentEvent.getStartTime().toString());
					if (currentEvent.getEndTime() != null) {
						timeBuffer.append("-").append(currentEvent.getEndTime().toString());
					}
				}
				else {
					timeBuffer.append("&nbsp;");
				}
				
				
				additionalBuffer.append("\n<td class=\"timecell\">").append(timeBuffer.toString()).append("</td>");
				
				
				additionalBuffer.append("\n<td class=\"eventcell\"><a href=\"").append(calPath).append(currentEvent.getOid().toString()).append(".html\">").
							append(escapeHtml(currentEvent.getTitle())).append("</a>");
				// Recurring events get the icon, with the cached recurrence text as its alt text.
				if (currentEvent.getRecurrences() != null) {
					additionalBuffer.append("&nbsp;<img src=\"").append(this.calendar.getOid().toString()).append("/").append(RECC_PIC_FILE_NAME).append("\" border=0 alt=\"").append(escapeHtml((String) recDescriptionMap.get(currentEvent))).append("\">");
				}
				additionalBuffer.append("</td>");
				buffer.append(additionalBuffer).append("</tr>\n");
				last = currentEventInstanceDate;
			}
			
			// The last year, month and day groups never saw a change, so their markers are set
			// here from the final counters.
			buffer.append("</table>\n");
			StringBuffer hlpBuffer = new StringBuffer(replace(buffer.toString(), ROWSPAN_YEAR_PLACEHOLDER, "" + (year_cc + 1)));
			hlpBuffer = new StringBuffer(replace(hlpBuffer.toString(), ROWSPAN_MONTH_PLACEHOLDER, "" + (month_cc + 1)));
			buffer = new StringBuffer(replace(hlpBuffer.toString(), ROWSPAN_DAY_PLACEHOLDER, "" + (day_cc + 1)));
		}
		buffer.append("</body></html>");
		
		return buffer.toString();
	}
	
	/**
	 * Delegates to String.replaceAll, so pattern is a regular expression; null input comes back as
	 * null.
	 */
	private static String replace(String str, String pattern, String replace) {
		if (str == null) {
			return null;
		}
	    return str.replaceAll(pattern, replace);
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;; null gives null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	

	/**
	 * Builds one event's page, which lives in the oid folder next to calendar.css, hence the bare
	 * stylesheet link. With at most one occurrence it shows the event's date plus time; otherwise
	 * it shows only the time, followed by every occurrence formatted with
	 * CalendarUtilities.DATE_FORMAT.
	 */
	private String getEventPage(Event event, Person person) {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><head><title>").append(escapeHtml(calendar.getTitle())).append(" - ").append(escapeHtml(event.getTitle())).append("</title>\n");
		buffer.append("<link href=\"").append(CSS_FILE_NAME)
		.append("\" type=\"text/css\" rel=\"stylesheet\" />\n").append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"></head>\n<body>\n");
		
		buffer.append("<h1 class=\"h1formatter\">").append(escapeHtml(calendar.getTitle())).append("</h1>\n");
		buffer.append("<h2 class=\"h2formatter\">").append(escapeHtml(event.getTitle())).append("</h2>\n");
		
		String description = event.getDescription();
		if (description == null || description.length() == 0) {
			description = "no description available";
		}
		buffer.append("<p class=\"description\">").append(escapeHtml(description)).append("</p>\n");
		
		Set allOccurrences = event.getAllOccurrences();
		// Empty when there is no start time; its length decides whether any time is printed.
		StringBuffer timeBuffer = new StringBuffer("");
		if (event.getStartTime() != null) {
			timeBuffer.append(event.getStartTime().toString());
			if (event.getEndTime() != null) {
				timeBuffer.append("-").append(event.getEndTime().toString());
			}
		}
		
		buffer.append("<p>");
		if (allOccurrences == null || allOccurrences.isEmpty() || allOccurrences.size() <= 1) {
			buffer.append("Date: ").append(event.getDate());
			if (timeBuffer.length() > 0) {
				buffer.append(", ").append(timeBuffer);
			}
		}
		else {
			if (timeBuffer.length() > 0) {
				buffer.append("Time: ").append(timeBuffer);
			}
		}
		buffer.append("</p>");
		
		// if event is recurrent, write all occurrences
		if (allOccurrences != null && !allOccurrences.isEmpty() && allOccurrences.size() > 1) {
			buffer.append("<h3>Ocurrences</h3><ul>");
			Date currentDate = null;
			// Occurrences are listed in the set's own iteration order.
			for (Iterator iter2 = allOccurrences.iterator(); iter2.hasNext();) {
				currentDate = (Date) iter2.next();
				buffer.append("<li  class=\"ocurrences\">").append(CalendarUtilities.DATE_FORMAT.format(currentDate)).
						append("</li>");	
			}
			buffer.append("</ul>");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Pairs one dated instance with the Event it came from; a recurring Event yields one per
	 * occurrence.
	 */
	private class EventInstance {
		Date date;
		Event event;
		
		EventInstance (Date date, Event event) {
			this.date = date;
			this.event = event;
		}
	}
	
	/**
	 * Null entries sort first; otherwise instances compare by their timestamp.
	 */
	private static class AllEventDateComparator implements Comparator {
		public int compare (Object o1, Object o2) {
			
			if (o1 == null) {
				if (o2 == null) return 0;
				return -1;
			}
			if (o2 == null) return 1;
			
			EventInstance event1 = (EventInstance) o1;
			EventInstance event2 = (EventInstance) o2;
			
			return event1.date.compareTo(event2.date);
		}
	}
	
	private static class EventDateComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			
			if (o1 == null) {
				if (o2 == null) return 0;
				return -1;
			}
			if (o2 == null) return 1;
			
			Event event1 = (Event) o1;
			Event event2 = (Event) o2;
			
			int result = event1.getDate().compareTo(event2.getDate());
			if (0 != result) {
				return result;
			}
			
			// On equal dates, an event without a start time sorts before one with a start time.
			EventTime time1 = event1.getStartTime();
			EventTime time2 = event2.getStartTime();
			
			// compare start time
			if (time1 == null) {
				if (time2 == null) return 0;
				return -1;
			}
			
			if (time2 == null) return 1;
			return time1.compareTo(time2);
		}
		
	}
}
