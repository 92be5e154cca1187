package at.jku.fim.welearn.objects.statistics.calc.general;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/**
 * This class is responsible for the calculation of obejct accesses per time unit
 * (e.g. an instance of this class could be used to calculate the amount of
 * forum accesses per month).
 * 
 */
public class CalcObjAccessesPerTimeData extends HibernateStatisticsDataCalculation {

	/**
	 * The timespan data
	 */
	private TimespanData timespanData;

	/**
	 * The object data
	 */
	private MonitorSingleObjectData objectData;

	/**
	 * The aggregation data
	 */
	private GroupByPeriodData aggregationData;

	/**
	 * the list of accesses per time (each list entry is a AccessesPerTime object)
	 */
	private ArrayList accessesPerTime;

	/**
	 * The hibernate class name of the class which defines the action object.
	 */
	private String actionClassName;

	/**
	 * Creates a new CalcObjAccessesPerTimeData object
	 * 
	 * @param actionClassName
	 *            the hibernate class name of the action
	 * @param objectData
	 *            the objectData set in the statistics configuration
	 * @param timespanData
	 *            the timespanData set in the statistics configuration
	 * @param aggregationData
	 *            the aggregationData set in the statistics configuration
	 */
	public CalcObjAccessesPerTimeData(String actionClassName, MonitorSingleObjectData objectData,
			TimespanData timespanData, GroupByPeriodData aggregationData) {
		this.actionClassName = actionClassName;
		this.objectData = objectData;
		this.timespanData = timespanData;
		this.aggregationData = aggregationData;
	}

	/**
	 * Resets all fields of this object.
	 */
	protected void doReset() {
		this.accessesPerTime = new ArrayList();
	}

	/**
	 * Performs the calculation, i.e. the mapping of <code>timestamp</code> to the number of accesses.
	 */
	protected void doRefresh(Session session) throws HibernateException {
		Query query = null;

		// The three queries return different column layouts, and the parsing below relies on them:
		// day grouping gives [day, month, year, total, users], week grouping [week, year, total,
		// users], and month grouping [month, year, total, users]. Day is tested before week; if
		// neither is set, month grouping is used.
		if (this.aggregationData.groupByDay()) {
			query = session.createQuery("SELECT day(objectAcc.timestamp), month(objectAcc.timestamp), "
					+ "year(objectAcc.timestamp) , count(objectAcc), count(distinct objectAcc.userId) FROM "
					+ this.actionClassName + " objectAcc "
					+ "WHERE objectAcc.targetObjectId = :objectId "
					+ "AND objectAcc.timestamp >= :startDate AND objectAcc.timestamp <= :endDate "
					+ "GROUP BY year(objectAcc.timestamp), month(objectAcc.timestamp), day(objectAcc.timestamp) "
					+ "ORDER BY year(objectAcc.timestamp) asc, "
					+ "month(objectAcc.timestamp) asc, day(objectAcc.timestamp) asc");
		} else if (this.aggregationData.groupByWeek()) {
			query = session.createQuery("SELECT week(objectAcc.timestamp),year(objectAcc.timestamp) ,"
					+ " count(objectAcc), count(distinct objectAcc.userId) FROM " + this.actionClassName
					+ " objectAcc " + "WHERE objectAcc.targetObjectId = :objectId "
					+ "AND objectAcc.timestamp >= :startDate AND objectAcc.timestamp <= :endDate "
					+ "GROUP BY year(objectAcc.timestamp), week(objectAcc.timestamp) "
					+ "ORDER BY year(objectAcc.timestamp) asc, week(objectAcc.timestamp) asc");
		} else {
			query = session.createQuery("SELECT month(objectAcc.timestamp),year(objectAcc.timestamp) ,"
					+ " count(objectAcc), count(distinct objectAcc.userId) FROM " + this.actionClassName
					+ " objectAcc " + "WHERE objectAcc.targetObjectId = :objectId "
					+ "AND objectAcc.timestamp >= :startDate AND objectAcc.timestamp <= :endDate "
					+ "GROUP BY year(objectAcc.timestamp), month(objectAcc.timestamp) "
					+ "ORDER BY year(objectAcc.timestamp) asc, month(objectAcc.timestamp) asc");
		}

		// Both timestamp bounds are inclusive.
		query.setTimestamp("startDate", this.timespanData.getStartDate());
		query.setTimestamp("endDate", this.timespanData.getEndDate());
		// targetObjectId is matched against the string form of the monitored object's oid.
		query.setString("objectId", this.objectData.getMonitoredObject().getOid().toString());

		// The list is recreated here as well, so a refresh never appends to an earlier result even
		// if doReset was not called before it.
		this.accessesPerTime = new ArrayList();

		AccessesPerTime accessesPerTime1 = null;

		int numOfTotalAccesses = 0;
		int numOfAccessingUsers = 0;
		// Rows arrive in ascending chronological order, so the list runs from oldest to newest
		// period. Periods without any access produce no row, which leaves gaps in the list rather
		// than entries with zero counts.
		Iterator it = query.iterate();
		while (it.hasNext()) {
			Object[] accessPerTime = (Object[]) it.next();

			int unit;
			int month;
			int year;

			// This test must match the one used when building the query, so the column indices
			// line up with the chosen query.
			if (this.aggregationData.groupByDay()) {
				unit = ((Integer) accessPerTime[0]).intValue();
				month = ((Integer) accessPerTime[1]).intValue();
				year = ((Integer) accessPerTime[2]).intValue();
				numOfTotalAccesses = ((Integer) accessPerTime[3]).intValue();
				numOfAccessingUsers = ((Integer) accessPerTime[4]).intValue();

				// Example: a day row (3, 10, Y, 57, 12) becomes unit 3, month 10, year Y, with 57
				// accesses by 12 different users.
				accessesPerTime1 = new AccessesPerTime(unit, month, year);
				this.accessesPerTime.add(accessesPerTime1);
			} else if (this.aggregationData.groupByWeek()) {
				unit = ((Integer) accessPerTime[0]).intValue();
				year = ((Integer) accessPerTime[1]).intValue();
				numOfTotalAccesses = ((Integer) accessPerTime[2]).intValue();
				numOfAccessingUsers = ((Integer) accessPerTime[3]).intValue();

				accessesPerTime1 = new AccessesPerTime(unit, year);
				accessesPerTime1.setUnit(unit);
				this.accessesPerTime.add(accessesPerTime1);
			} else {
				month = ((Integer) accessPerTime[0]).intValue();
				year = ((Integer) accessPerTime[1]).intValue();
				numOfTotalAccesses = ((Integer) accessPerTime[2]).intValue();
				numOfAccessingUsers = ((Integer) accessPerTime[3]).intValue();

				// In month grouping unit is never set and stays 0; the period is held in month and
				// year.
				accessesPerTime1 = new AccessesPerTime(month, year);
				accessesPerTime1.setMonth(month);
				this.accessesPerTime.add(accessesPerTime1);
			}
			// Every branch above must assign accessesPerTime1 to the entry it just added,
			// otherwise these counts would be written to the entry of the previous row.
			accessesPerTime1.setNumOfAccessingUsers(numOfAccessingUsers);
			accessesPerTime1.setNumOfTotalAccesses(numOfTotalAccesses);
		}
	}

	/**
	 * Return the list of accesses per time unit. Each list entry is a AccessesPerTime object.
	 * 
	 * @return the list
	 */
	public List getAccessesPerTime() {
		return this.accessesPerTime;
	}

	/**
	 * This class is needed in order to store accesses per time unit in a List.
	 */
	public class AccessesPerTime {
		/**
		 * the time unit (e.g. week 3)
		 */
		private int unit;

		/**
		 * the month, if this is a "grouped by day" object (e.g. month 10)
		 */
		private int month;

		/**
		 * The year (e.g. 2008)
		 */
		private int year;

		/**
		 * The total number of accesses during the given period
		 */
		private int numOfTotalAccesses;

		/**
		 * The number of different users who accessed the object during the given
		 * period
		 */
		private int numOfAccessingUsers;

		/**
		 * @param unit
		 *            the time unit
		 * @param month
		 *            the month
		 * @param year
		 *            the year
		 */
		public AccessesPerTime(int unit, int month, int year) {
			this.unit = unit;
			this.month = month;
			this.year = year;
		}

		/**
		 * @param month
		 *            the month
		 * @param year
		 *            the year
		 */
		public AccessesPerTime(int month, int year) {
			// This constructor leaves unit at 0 unless setUnit is called afterwards.
			this.month = month;
			this.year = year;
		}

		/**
		 * @return the month
		 */
		public int getMonth() {
			return this.month;
		}

		/**
		 * @return the unit
		 */
		public int getUnit() {
			return this.unit;
		}

		/**
		 * @return the year
		 */
		public int getYear() {
			return this.year;
		}

		/**
		 * @return the numOfAccessingUsers
		 */
		public int getNumOfAccessingUsers() {
			return this.numOfAccessingUsers;
		}

		/**
		 * @param numOfAccessingUsers
		 *            the numOfAccessingUsers to set
		 */
		public void setNumOfAccessingUsers(int numOfAccessingUsers) {
			this.numOfAccessingUsers = numOfAccessingUsers;
		}

		/**
		 * @return the numOfTotalAccesses
		 */
		public int getNumOfTotalAccesses() {
			return this.numOfTotalAccesses;
		}

		/**
		 * @param numOfTotalAccesses
		 *            the numOfTotalAccesses to set
		 */
		public void setNumOfTotalAccesses(int numOfTotalAccesses) {
			this.numOfTotalAccesses = numOfTotalAccesses;
		}

		/**
		 * @param month
		 *            the month
		 */
		public void setMonth(int month) {
			this.month = month;
		}

		/**
		 * @param unit
		 *            the unit
		 */
		public void setUnit(int unit) {
			this.unit = unit;
		}

		/**
		 * @param year
		 *            the year
		 */
		public void setYear(int year) {
			this.year = year;
		}
	}

}
