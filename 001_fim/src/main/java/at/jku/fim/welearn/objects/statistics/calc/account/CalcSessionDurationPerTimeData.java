/*
 * Computes per-period session statistics from logout records in a timespan, grouped by day, week
 * or month as the aggregation setting picks. Each query row is one user's summed session duration
 * and session count within one period. doRefresh folds these rows into one SessionDataStruct per
 * period, kept in a map keyed by a Date built from the period fields. The structs then give min
 * and max per-user totals, user count and per-user averages. The map is created in doReset, so
 * doReset must run before doRefresh or getSessionDurationData.
 */
package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/**
 * Calculate the session duration per time data.
 */
public class CalcSessionDurationPerTimeData extends HibernateStatisticsDataCalculation {
	private TimespanData timespanData;
	private GroupByPeriodData aggregationData;
	/**
	 * Period key Date to accumulated struct; a key is the start of a day, a week-encoded date or a
	 * month-derived date, depending on the branch that filled it.
	 */
	private Map sessionDurationData;
	
	/**
	 * Create a calculation for the time period <code>timespanData</code>,
	 * aggregating the data for each <code>aggregationData</code> period.
	 * @param timespanData The time period to calculate.
	 * @param aggregationData The aggregation level of the calculation.
	 */
	public CalcSessionDurationPerTimeData(TimespanData timespanData, GroupByPeriodData aggregationData) {
		this.timespanData = timespanData;
		this.aggregationData = aggregationData;
	}

	protected void doReset() {
		// A fresh map drops every period from the previous run; if none of the three grouping
		// branches matches, it stays empty.
		sessionDurationData = new HashMap();
	}

	protected void doRefresh(Session session) throws HibernateException {
		Calendar calendar = null;
		Query query = null;
		SessionDataStruct d = null;
		
		if (aggregationData.groupByDay()) {
			// Grouping also by userId makes each row one user in one day, so every row counts as
			// one more user for that day.
			query = session.createQuery("SELECT day(logouts.timestamp), month(logouts.timestamp), year(logouts.timestamp), " +
							"     sum(logouts.sessionDuration), count (*) " +
							"FROM LogoutAction logouts " +
							"WHERE logouts.timestamp >= :startDate and logouts.timestamp <= :endDate " +
							"GROUP BY year(logouts.timestamp), month(logouts.timestamp), day(logouts.timestamp), logouts.userId " +
							"ORDER BY year(logouts.timestamp), month(logouts.timestamp), day(logouts.timestamp)");
			query.setTimestamp("startDate", timespanData.getStartDate());
			query.setTimestamp("endDate", timespanData.getEndDate());
			
			for (Iterator iter = query.iterate(); iter.hasNext();) {
				Object[] entry = (Object[]) iter.next();
				int day = ((Integer)entry[0]).intValue();
				int month = ((Integer)entry[1]).intValue();
				int year = ((Integer)entry[2]).intValue();
				// The summed duration comes back as a Long and is narrowed to int here.
				int loginTime = (int)((Long)entry[3]).longValue();
				int numSessions = ((Integer)entry[4]).intValue();
				
				calendar = Calendar.getInstance();
				// Calendar months are zero-based, so the month from the query is shifted down by
				// one; the time is cleared so all rows of a day share one key.
				calendar.set(year, month-1, day, 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				d = null;
				if (sessionDurationData.containsKey(calendar.getTime())) {
					d = (SessionDataStruct) sessionDurationData.get(calendar.getTime());
					if (d == null) d = new SessionDataStruct(year, month, day, -1);
				} else {
					d = new SessionDataStruct(year, month, day, -1);
				}
				// Min and max compare the undivided per-user total, while the running sum below
				// gets the value divided by 60. Example: totals of 120 and 300 in one day give min
				// 120, max 300, two users, sum 2+5=7 and an average of 3.
				if (d.getMinLoginTime() > loginTime) d.setMinLoginTime(loginTime);
				if (d.getMaxLoginTime() < loginTime) d.setMaxLoginTime(loginTime);
				d.incNumUsers();
				d.addLoginTime(loginTime/60);
				d.addSessions(numSessions);
				sessionDurationData.put(calendar.getTime(), d);
			}
		} else if (aggregationData.groupByWeek()) {
			query = session.createQuery("SELECT week(logouts.timestamp), year(logouts.timestamp), " +
							"     sum(logouts.sessionDuration), count (*) " +
							"FROM LogoutAction logouts " +
							"WHERE logouts.timestamp >= :startDate and logouts.timestamp <= :endDate " +
							"GROUP BY year(logouts.timestamp), week(logouts.timestamp), logouts.userId " +
							"ORDER BY year(logouts.timestamp), week(logouts.timestamp)");
			query.setTimestamp("startDate", timespanData.getStartDate());
			query.setTimestamp("endDate", timespanData.getEndDate());
			
			for (Iterator iter = query.iterate(); iter.hasNext();) {
				Object[] entry = (Object[]) iter.next();
				int week = ((Integer)entry[0]).intValue();
				int year = ((Integer)entry[1]).intValue();
				int loginTime = (int)((Long)entry[2]).longValue();
				int numSessions = ((Integer)entry[3]).intValue();
				
				// the week number is stored in the seconds field to get a distinct key per week
				calendar = Calendar.getInstance();
				calendar.set(year, Calendar.JANUARY, 1, 0, 0, week);
				calendar.set(Calendar.MILLISECOND, 0);
				
				d = null;
				if (sessionDurationData.containsKey(calendar.getTime())) {
					d = (SessionDataStruct) sessionDurationData.get(calendar.getTime());
					if (d == null) d = new SessionDataStruct(year, -1, -1, week);
				} else {
					d = new SessionDataStruct(year, -1, -1, week);
				}
				if (d.getMinLoginTime() > loginTime) d.setMinLoginTime(loginTime);
				if (d.getMaxLoginTime() < loginTime) d.setMaxLoginTime(loginTime);
				d.incNumUsers();
				d.addLoginTime(loginTime/60);
				d.addSessions(numSessions);
				sessionDurationData.put(calendar.getTime(), d);
			}			
		} else if (aggregationData.groupByMonth()) {
			query = session.createQuery("SELECT month(logouts.timestamp), year(logouts.timestamp), " +
							"     sum(logouts.sessionDuration), count (*) " +
							"FROM LogoutAction logouts " +
							"WHERE logouts.timestamp >= :startDate and logouts.timestamp <= :endDate " +
							"GROUP BY year(logouts.timestamp), month(logouts.timestamp), logouts.userId " +
							"ORDER BY year(logouts.timestamp), month(logouts.timestamp)");
						query.setTimestamp("startDate", timespanData.getStartDate());
						query.setTimestamp("endDate", timespanData.getEndDate());
			
				for (Iterator iter = query.iterate(); iter.hasNext();) {
					Object[] entry = (Object[]) iter.next();
					int month = ((Integer)entry[0]).intValue();
					int year = ((Integer)entry[1]).intValue();
					int loginTime = (int)((Long)entry[2]).longValue();
					int numSessions = ((Integer)entry[3]).intValue();
					
					calendar = Calendar.getInstance();
					// The key is built from year and month only, so all rows of the same month map
					// to the same entry.
					calendar.set(year, month-1, 0, 0, 0, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					
					d = null;
					if (sessionDurationData.containsKey(calendar.getTime())) {
						d = (SessionDataStruct) sessionDurationData.get(calendar.getTime());
						if (d == null) d = new SessionDataStruct(year, month, -1, -1);
					} else {
						d = new SessionDataStruct(year, month, -1, -1);
					}
					if (d.getMinLoginTime() > loginTime) d.setMinLoginTime(loginTime);
					if (d.getMaxLoginTime() < loginTime) d.setMaxLoginTime(loginTime);
					d.incNumUsers();
					d.addLoginTime(loginTime/60);
					d.addSessions(numSessions);
					sessionDurationData.put(calendar.getTime(), d);
				}
		}
	}
	
	/**
	 * Get the collection of session duration data for the time period.
	 * The objects are of type <code>SessionDataStruct</code>.
	 * @return The collection of session duration data.
	 */
	public Collection getSessionDurationData() {
		return sessionDurationData.values();
	}
	
	public class SessionDataStruct {
		/**
		 * Period fields not used by the chosen grouping stay -1, e.g. month and day for weekly
		 * data.
		 */
		private int year = -1;
		private int month = -1;
		private int day = -1;
		private int week = -1;
		private int maxLoginTime = 0;
		/**
		 * Starting at Integer.MAX_VALUE lets the first user's total always become the minimum; max
		 * starts at 0.
		 */
		private int minLoginTime = Integer.MAX_VALUE;
		private int numUsers;
		private long sumLoginTime = 0;
		private long sumSessions = 0;
		
		/**
		 * Private, so instances are made only by doRefresh.
		 */
		private SessionDataStruct(int year, int month, int day, int week) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.week = week;
		}
		
		public int getMonth() {
			return month;
		}
		public int getWeek() {
			return week;
		}
		public int getYear() {
			return year;
		}
		public int getDay() {
			return day;
		}
		
		public void addLoginTime(int l) {
			sumLoginTime += l;
		}
		
		public void addSessions(int s) {
			sumSessions += s;
		}
		
		public int getAverageLoginTime() {
			// Integer division, so the average rounds down. numUsers is at least 1 for every
			// struct in the map, because each stored struct has had incNumUsers called at least
			// once.
			return (int) (sumLoginTime / numUsers);
		}
		
		public int getAverageNumSessionsPerUser() {
			// Same integer division by the user count as the login-time average, giving whole
			// sessions per user.
			return (int) (sumSessions / numUsers);
		}
		public int getMaxLoginTime() {
			return maxLoginTime;
		}
		public void setMaxLoginTime(int maxLoginTime) {
			this.maxLoginTime = maxLoginTime;
		}
		public int getMinLoginTime() {
			return minLoginTime;
		}
		public void setMinLoginTime(int minLoginTime) {
			this.minLoginTime = minLoginTime;
		}
		public int getNumUsers() {
			return numUsers;
		}
		public void incNumUsers() {
			numUsers++;
		}
	}
}
