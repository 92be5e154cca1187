package at.jku.fim.welearn.objects.calendar;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.quartz.CronExpression;

/**
 * The occurrences of a recurrent event: the times a cron expression (seconds, minutes, hours,
 * day of month, month, day of week, as in "0 0 12 ? * MON") gives from the start day to the end
 * day, both included, less the excluded days. The cron expression is evaluated by Quartz.
 */
public class Recurrences implements Serializable {

	static final long serialVersionUID = -3920416470127554380L;

	private Date startTime;
	private Date endTime;
	private String cronExpression;
	private Exclusions exclusions = new Exclusions();

	/**
	 * Built again from cronExpression after deserialization.
	 */
	private transient CronExpression cron;

	/**
	 * @param startTime the first day of the recurrence.
	 * @param endTime the last day of the recurrence.
	 * @param cronExpression the cron expression of the occurrences.
	 * @throws ParseException if the cron expression is invalid.
	 */
	public Recurrences(Date startTime, Date endTime, String cronExpression) throws ParseException {
		this.startTime = startTime;
		this.endTime = endTime;
		this.cronExpression = cronExpression;
		cron = new CronExpression(cronExpression);
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	/**
	 * Returns the occurrences between from and to, both included, within the recurrence's start
	 * and end day and not on an excluded day. Where to is the end time itself (as getEndTime()
	 * gives it), the whole end day counts; any other to is taken as it is.
	 *
	 * @return the occurrences as Date objects in ascending order, or null if there is none.
	 */
	public SortedSet getOccurrencesBetween(Date from, Date to) {
		Date first = (startTime != null && startTime.after(from)) ? startTime : from;
		Date last = to;
		if (endTime != null) {
			Calendar end = Calendar.getInstance();
			end.setTime(CalendarUtilities.buildDay(endTime));
			end.add(Calendar.DATE, 1);
			end.add(Calendar.MILLISECOND, -1);
			if (last == null || end.getTime().before(last) || to == endTime) {
				last = end.getTime();
			}
		}
		if (first == null || last == null) {
			return null;
		}
		if (cron == null) {
			try {
				cron = new CronExpression(cronExpression);
			} catch (ParseException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
		TreeSet occurrences = new TreeSet();
		Date next = cron.getNextValidTimeAfter(new Date(first.getTime() - 1));
		while (next != null && !next.after(last)) {
			if (exclusions.isTimeIncluded(next.getTime())) {
				occurrences.add(next);
			}
			next = cron.getNextValidTimeAfter(next);
		}
		return occurrences.isEmpty() ? null : occurrences;
	}

	/**
	 * @return the first occurrence, or null if there is none.
	 */
	public Date getFirstOccurrence() {
		SortedSet occurrences = getOccurrencesBetween(startTime, endTime);
		return occurrences == null ? null : (Date) occurrences.first();
	}

	public void excludeDay(Date day) {
		exclusions.addExcludedDate(day);
	}

	public void excludeDay(Calendar day) {
		excludeDay(day.getTime());
	}

	public void removeExcludedDate(Calendar day) {
		exclusions.removeExcludedDate(day.getTime());
	}

	/**
	 * @return the excluded days as Date objects at the start of each day, in ascending order.
	 */
	public SortedSet getExclusions() {
		return exclusions.getExcludedDates();
	}
}
