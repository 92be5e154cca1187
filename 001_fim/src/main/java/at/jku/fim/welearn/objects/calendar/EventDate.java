/*
 * Holds a calendar day as year, zero-based month and day-of-month, as read from java.util.Calendar
 * fields, and turns it back into a Date via getDate.
 */
package at.jku.fim.welearn.objects.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class EventDate implements Serializable, Comparable {
	
	static final long serialVersionUID = -6122421483302033913l;
	
	private int year;
	private int month;
	private int day;
	
	public EventDate() {}
	public EventDate(Date d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(d);
		
		this.setYear(c.get(Calendar.YEAR));
		this.setMonth(c.get(Calendar.MONTH));
		this.setDay(c.get(Calendar.DATE));
	}
	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
	
	/**
	 * return a date for this day
	 * @return a date object at the start of this day
	 */
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.DATE, getDay());
		c.set(Calendar.MONTH, getMonth());
		c.set(Calendar.YEAR, getYear());
		return c.getTime();
	}

	/**
	 * Compares by the key year*372 + month*31 + day; 372 is 12*31, so months never overlap: month
	 * 0 day 31 gives 31 and month 1 day 1 gives 32. Against null it returns this key.
	 */
	public int compareTo(Object o) {
		if (o == null) return (year * 372 + month * 31 + day);
		
		EventDate other = (EventDate) o;
		return (year * 372 + month * 31 + day) - (other.getYear() * 372 + other.getMonth() * 31 + other.getDay());
	}
	
	public String toString() {
		Calendar c = Calendar.getInstance();
		// Calendar.set keeps the current moment's time of day, unlike getDate, which clears it
		// first.
		c.set(year, month, day);
		return CalendarUtilities.DATE_FORMAT.format(c.getTime()); 
	}
}
