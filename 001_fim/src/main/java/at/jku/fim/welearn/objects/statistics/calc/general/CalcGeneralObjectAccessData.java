package at.jku.fim.welearn.objects.statistics.calc.general;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.log4j.Logger;

/**
 * This class is responsible for the calculation of obejct accesses (e.g. an
 * instance of this class could be used to calculate the amount of accesses of a
 * forum).
 * 
 */
public class CalcGeneralObjectAccessData extends HibernateStatisticsDataCalculation {
	private static final Logger logger = Logger.getLogger(CalcGeneralObjectAccessData.class);

	/**
	 * The timespan data
	 */
	private TimespanData timespanData;

	/**
	 * The object data
	 */
	private MonitorSingleObjectData objectData;

	/**
	 * The number of users which accessed the object
	 */
	private int numOfAccessingUsers;

	/**
	 * The total amount of accesses.
	 */
	private int numOfTotalAccesses;

	/**
	 * The list of users (a List of Person objects) who have accessed the object,
	 * sorted by name. This list is only calculated if the flag
	 * <code>calcUserList</code> is set.
	 */
	private List userList;

	/**
	 * The hibernate class name of the class which defines the action object.
	 */
	private String actionClassName;

	/**
	 * Flag which indicates whether a list of users who accessed the object
	 * should be calculated.
	 */
	private boolean calcUserList;

	/**
	 * Creates a new CalcGeneralObjectAccessData object. The userlist in the result
	 * is set to an empty list in this case.
	 * 
	 * @param actionClassName
	 *            the hibernate class name of the action
	 * @param objectData
	 *            the monitor object data set in the configuration
	 * @param timespanData
	 *            the timespan data set in the configuration
	 */
	public CalcGeneralObjectAccessData(String actionClassName, MonitorSingleObjectData objectData,
			TimespanData timespanData) {
		// Without the flag the user list stays the empty list created by doReset.
		this(actionClassName, objectData, timespanData, false);
	}

	/**
	 * Creates a new CalcGeneralObjectAccessData object.
	 * 
	 * @param actionClassName
	 *            the hibernate class name of the action
	 * @param objectData
	 *            the monitor object data set in the configuration
	 * @param timespanData
	 *            the timespan data set in the configuration
	 * @param calcUserList
	 *            flag which indicates whether the user list should be calculated.
	 *            If this value is set to <code>true</code> the user list is filled
	 *            in the result, else it is an empty list.
	 */
	public CalcGeneralObjectAccessData(String actionClassName, MonitorSingleObjectData objectData,
			TimespanData timespanData, boolean calcUserList) {
		this.actionClassName = actionClassName;
		this.objectData = objectData;
		this.timespanData = timespanData;
		this.calcUserList = calcUserList;
	}

	/**
	 * Resets all fields
	 */
	protected void doReset() {
		this.numOfAccessingUsers = 0;
		this.numOfTotalAccesses = 0;
		this.userList = new ArrayList();
	}

	/**
	 * Performs the calculation of the values.
	 */
	protected void doRefresh(Session session) throws HibernateException {
		// actionClassName is inserted directly into the HQL, so it must name a mapped entity with
		// targetObjectId, userId and timestamp properties.
		StringBuffer queryBuff = new StringBuffer();
		queryBuff.append("SELECT count(distinct objectAcc.userId), count (*) FROM ")
				.append(this.actionClassName).append(" objectAcc ")
				.append("WHERE objectAcc.targetObjectId = :objectId ")
				.append("AND objectAcc.timestamp >= :startDate and objectAcc.timestamp <= :endDate ")
				.append("GROUP BY objectAcc.targetObjectId");

		Query query = session.createQuery(queryBuff.toString());

		query.setTimestamp("startDate", this.timespanData.getStartDate());
		query.setTimestamp("endDate", this.timespanData.getEndDate());
		query.setString("objectId", this.objectData.getMonitoredObject().getOid().toString());

		Iterator it = query.iterate();
		while (it.hasNext()) {
			Object[] objectAccess = (Object[]) it.next();

			// Example: three users accessing the object 5, 2 and 1 times give 3 accessing users
			// and 8 total accesses.
			this.numOfAccessingUsers = ((Integer) objectAccess[0]).intValue();
			this.numOfTotalAccesses = ((Integer) objectAccess[1]).intValue();
		}

		if (this.calcUserList) {
			// calculate list of all users which accessed this object
			queryBuff = new StringBuffer();
			// Same filter as the count query but without grouping; distinct returns each user id
			// once.
			queryBuff.append("SELECT distinct objectAcc.userId FROM ")
					.append(this.actionClassName).append(" objectAcc ")
					.append("WHERE objectAcc.targetObjectId = :objectId ")
					.append("AND objectAcc.timestamp >= :startDate and objectAcc.timestamp <= :endDate ");

			query = session.createQuery(queryBuff.toString());
			query.setTimestamp("startDate", this.timespanData.getStartDate());
			query.setTimestamp("endDate", this.timespanData.getEndDate());
			query.setString("objectId", this.objectData.getMonitoredObject().getOid().toString());

			// Any failure while loading users is logged and ends the loop; users loaded up to that
			// point stay in the list and are still sorted.
			try {
				it = query.iterate();
				while (it.hasNext()) {
					ObjectIdentifier userId = (ObjectIdentifier) it.next();
					this.userList.add(PersistenceManager.instance().load(userId));
				}
			} catch (Exception e) {
				CalcGeneralObjectAccessData.logger.error(e);
			}

			// Entries are cast to Person, so every userId must identify a Person. Names are
			// ordered with String.compareTo, which is case-sensitive.
			Collections.sort(this.userList, new Comparator() {
				public int compare(Object o1, Object o2) {
					Person user1 = (Person) o1;
					Person user2 = (Person) o2;

					return user1.getName().compareTo(user2.getName());
				}
			});
		}
	}

	/**
	 * @return the numOfAccessingUsers
	 */
	public int getNumOfAccessingUsers() {
		return this.numOfAccessingUsers;
	}

	/**
	 * @return the numOfTotalAccesses
	 */
	public int getNumOfTotalAccesses() {
		return this.numOfTotalAccesses;
	}

	/**
	 * @return the userList
	 */
	public List getUserList() {
		return this.userList;
	}

}
