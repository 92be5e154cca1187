package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/**
 * Calculate the top users who failed to log into this system.
 */
public class CalcTopFailedLoginData extends HibernateStatisticsDataCalculation {
	private TimespanData timespanData;
	private TopData topData;
	private SelectGroupsData groupsData;
	
	private ArrayList failedLoginData;

	/**
	 * Create a calculation with the specified data.
	 * @param timespanData The time period to calculate.
	 * @param topData The top value data.
	 * @param groupsData The selected groups to include in the calculation.
	 */
	public CalcTopFailedLoginData(TimespanData timespanData, TopData topData, SelectGroupsData groupsData) {
		this.timespanData = timespanData;
		this.topData = topData;
		this.groupsData = groupsData;
	}
	
	/**
	 * Get the collection of failed login data in the time period.
	 * The objects contained in the list are of type <code>TopFailedLoginData</code>.
	 * @return The failed login data.
	 */
	public List getFailedLoginData() {
		return failedLoginData;
	}
	
	protected void doReset() {
		failedLoginData = new ArrayList();
	}

	protected void doRefresh(Session session) throws HibernateException {
		// Rows are per username and userId pair, so one userId seen under two usernames gives two
		// entries. The group filter runs before the trim, so the top count applies only to users
		// of the selected groups.
		Query query = null;
		
		// failed logins per user, sorted by username
		query = session.createQuery("SELECT failed.username, failed.userId, count(failed) " +
						"FROM FailedLoginAction failed " +
						"WHERE failed.timestamp >= :startDate and failed.timestamp <= :endDate " +
						"AND failed.userId is not null " +
						"GROUP BY failed.username, failed.userId " +
						"ORDER BY failed.username asc");
		// Both timespan bounds are inclusive.
		query.setTimestamp("startDate", timespanData.getStartDate());
		query.setTimestamp("endDate", timespanData.getEndDate());
		
		for (Iterator iter = query.iterate(); iter.hasNext();) {
			Object[] entry = (Object[]) iter.next();
			String username = (String) entry[0];
			ObjectIdentifier oid = null;
			if (entry[1] != null) oid = (ObjectIdentifier) entry[1];
			int numHacks = ((Integer)entry[2]).intValue();
			
			TopFailedLoginData data = new TopFailedLoginData(username, oid, numHacks);
			failedLoginData.add(data);
		}

		// Remove persons from list who are not in selected groups
		for (int i = failedLoginData.size()-1; i >= 0; i--) {
			if (!groupsData.isUserIncluded(((TopFailedLoginData) failedLoginData.get(i)).userId)) {
				failedLoginData.remove(i);
			}
		}
		
		// Sort after number of hacks in descending order
		Collections.sort(failedLoginData, new Comparator() {
			// Collections.sort is stable, so users with equal counts keep the ascending username
			// order of the query.
			public int compare(Object arg0, Object arg1) {
				TopFailedLoginData d1 = (TopFailedLoginData) arg0;
				TopFailedLoginData d2 = (TopFailedLoginData) arg1;
				if (d1.numOfHacks > d2.numOfHacks) return -1;
				else if (d1.numOfHacks == d2.numOfHacks) return 0;
				else return 1;
			}
		});
		
		// Keep only the configured number of top entries
		if (topData.isBest()) {
			// With value 5 and 12 entries, indices 11 down to 5 go and 5 remain; a value at or
			// above the size removes nothing, and 0 or less empties the list. Without isBest the
			// whole list is kept.
			for (int i = failedLoginData.size()-1; i >= topData.getValue(); i--) {
				failedLoginData.remove(i);
			}
		}
	}
	
	public class TopFailedLoginData {
		private String username;
		private ObjectIdentifier userId;
		private int numOfHacks;

		public TopFailedLoginData(String username, ObjectIdentifier userId, int numOfHacks) {
			this.username = username;
			this.userId = userId;
			this.numOfHacks = numOfHacks;
		}
		
		public int getNumOfHacks() {
			return numOfHacks;
		}
		public ObjectIdentifier getUserId() {
			return userId;
		}
		public String getUsername() {
			return username;
		}
	}
}
