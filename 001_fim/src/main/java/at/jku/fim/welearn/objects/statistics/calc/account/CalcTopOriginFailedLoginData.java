package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/**
 * Calculation of the top origins of failed login events.
 */
public class CalcTopOriginFailedLoginData extends HibernateStatisticsDataCalculation {
	private TimespanData timespanData;
	private TopData topData;
	
	private ArrayList failedLoginData;

	/**
	 * Create a calculation for failed login origins with the specified time period and top data.
	 * @param timespanData The time period to calculate.
	 * @param topData The top value data.
	 */
	public CalcTopOriginFailedLoginData(TimespanData timespanData, TopData topData) {
		this.timespanData = timespanData;
		this.topData = topData;
	}
	
	/**
	 * Get the collection of failed login origin data. Object type is <code>TopHackingOriginData</code>.
	 * @return The collection of failed login origin data.
	 */
	public List getFailedLoginData() {
		return failedLoginData;
	}
	
	protected void doReset() {
		failedLoginData = new ArrayList();
	}

	/**
	 * Unlike the per-user calculation, every host counts: there is no group filter, and GROUP BY
	 * puts all rows with a null host into one entry.
	 */
	protected void doRefresh(Session session) throws HibernateException {
		Query query = null;
		
		// num of failed logins per host
		query = session.createQuery("SELECT failed.host, count(failed) " +
						"FROM FailedLoginAction failed " +
						"WHERE failed.timestamp >= :startDate and failed.timestamp <= :endDate " +
						"GROUP BY failed.host ");
		// Both timespan bounds are inclusive.
		query.setTimestamp("startDate", timespanData.getStartDate());
		query.setTimestamp("endDate", timespanData.getEndDate());
		
		for (Iterator iter = query.iterate(); iter.hasNext();) {
			Object[] entry = (Object[]) iter.next();
			String host = (String) entry[0];
			int numHacks = ((Integer) entry[1]).intValue();
			
			TopHackingOriginData data = new TopHackingOriginData(host, numHacks);
			failedLoginData.add(data);
		}
		
		// Sort entries by number of hacks in descending order
		Collections.sort(failedLoginData, new Comparator() {
			// Collections.sort is stable, but the query has no ORDER BY, so hosts with equal
			// counts stay in whatever order the database returned them.
			public int compare(Object arg0, Object arg1) {
				TopHackingOriginData d1 = (TopHackingOriginData) arg0;
				TopHackingOriginData d2 = (TopHackingOriginData) arg1;
				if (d1.numOfHacks > d2.numOfHacks) return -1;
				else if (d1.numOfHacks == d2.numOfHacks) return 0;
				else return 1;
			}
		});
		
		// keep only the configured number of top entries
		if (topData.isBest()) {
			// With value 3 and 8 hosts, indices 7 down to 3 go and 3 remain; a value at or above
			// the size removes nothing, and 0 or less empties the list. Without isBest every host
			// is kept.
			for (int i = failedLoginData.size()-1; i >= topData.getValue(); i--) {
				failedLoginData.remove(i);
			}
		}
	}
	
	/**
	 * One row per host: the host as stored and its number of failed logins within the timespan.
	 */
	public class TopHackingOriginData {
		private String host;
		private int numOfHacks;

		public TopHackingOriginData(String host, int numOfHacks) {
			this.host = host;
			this.numOfHacks = numOfHacks;
		}

		public String getHost() {
			return host;
		}
		public int getNumOfHacks() {
			return numOfHacks;
		}
	}
}
