/*
 * Keeps a sorted set of excluded days and answers whether a timestamp falls on one. Every date is
 * normalized with CalendarUtilities.buildDay before it is stored, removed or looked up, so values
 * that buildDay maps to the same day match one entry.
 */
package at.jku.fim.welearn.objects.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Provides access to excluded (!) days.
 * 
 */
public class Exclusions implements Serializable {

	static final long serialVersionUID = -4525526416769005939L;
	
	//SortedSet; enforces ascending order
	private TreeSet dates;

	public Exclusions() {
		dates = new TreeSet();
	}

	/* ************************************
	 *           Read Interface
	 * ************************************/
	
	/**
	 * @param timeStamp must be greater than zero
	 * @return true if the day of the timeStamp is not excluded
	 */
	public boolean isTimeIncluded(long timeStamp) {
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("timeStamp must be greater than 0");
		}
		Date day = CalendarUtilities.buildDay(new Date(timeStamp));
		return !dates.contains(day);
	}
	
	/**
	 * Starts at the day of timeStamp and steps forward one day at a time until a day is not
	 * excluded, which ends because the set is finite; the result is that day's normalized time,
	 * not timeStamp itself, even when the first day is already included.
	 */
	public long getNextIncludedTime(long timeStamp) {
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("timeStamp must be greater than 0");
		}		
		Calendar cal = CalendarUtilities.getJavaCalendar(CalendarUtilities.buildDay(timeStamp));
		while (!isTimeIncluded(cal.getTime().getTime())) {
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTime().getTime();
	}

	/* ************************************
	 *           Update Interface
	 * ************************************/

	public void addExcludedDate(Date date) {
		Date day = CalendarUtilities.buildDay(date);
		dates.add(day);
	}

	public void removeExcludedDate(Date date) {
		Date day = CalendarUtilities.buildDay(date);
		dates.remove(day);
	}
	
	/**
	 * @return the SortedSet of dates as Date objects
	 */
	public SortedSet getExcludedDates() {
		// Read-only view backed by the set, so later changes show through it.
		return Collections.unmodifiableSortedSet(dates);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		SortedSet set = getExcludedDates();
		if (set == null) {
			return "no exclusions are contained";
		}
		// An empty set yields an empty string; each date takes one line.
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Date element = (Date) iter.next();
			buf.append(element.toString() + "\n");
		}
		return buf.toString(); 
	}
}
