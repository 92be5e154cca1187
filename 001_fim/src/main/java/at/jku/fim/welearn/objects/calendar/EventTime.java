package at.jku.fim.welearn.objects.calendar;

import java.io.Serializable;

/**
 * The time of day of an event, in hours and minutes.
 */
public class EventTime implements Serializable, Comparable {

	static final long serialVersionUID = 2164802734515923641L;

	private int hour;
	private int minute;

	/**
	 * @param hour the hour of the day, 0 to 23.
	 * @param minute the minute, 0 to 59.
	 */
	public EventTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	/**
	 * Earlier times come first.
	 */
	public int compareTo(Object o) {
		EventTime other = (EventTime) o;
		return (hour * 60 + minute) - (other.hour * 60 + other.minute);
	}

	/**
	 * @return the time as HH:mm, the form CalendarUtilities.TIME_FORMAT reads back.
	 */
	public String toString() {
		return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
	}
}
