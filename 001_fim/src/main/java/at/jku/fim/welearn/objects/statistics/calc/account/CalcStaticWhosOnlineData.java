package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.user.LoggedInUsers;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Who's online calculation.
 */
public class CalcStaticWhosOnlineData extends StatisticsDataCalculation {

	private static final Logger logger = Logger.getLogger(CalcStaticWhosOnlineData.class);
	
	private SelectGroupsData groupsData;
	private ArrayList onlineUsers;
	/**
	 * Matched by reference, not equals, so another instance for the same user is still included;
	 * null excludes no user.
	 */
	private Person doNotIncludeThisUser;

	/**
	 * Create a who's online calculation for the selected groups in <code>groupsData</code>.
	 * @param groupsData All the groups to include in the calculation.
	 */
	public CalcStaticWhosOnlineData(SelectGroupsData groupsData) {
		this(groupsData, null);
	}
	
	/**
	 * Create a who's online calculation for the selected groups in <code>groupsData</code>.
	 * @param groupsData All the groups to include in the calculation.
	 * @param doNotIncludeThisUser A user to exclude.
	 */
	public CalcStaticWhosOnlineData(SelectGroupsData groupsData, Person doNotIncludeThisUser) {
		this.groupsData = groupsData;
		this.doNotIncludeThisUser = doNotIncludeThisUser;
	}
	
	protected void doReset() {
		onlineUsers = new ArrayList();
	}

	protected void doRefresh() throws Exception {
		Map loggedInUsers = LoggedInUsers.getInstance().getLoggedInUsers();
		// Iterating inside the map's own lock keeps out any writer locking the same map; a change
		// during iteration would make the iterator fail.
		synchronized (loggedInUsers) {
			Iterator iter = loggedInUsers.keySet().iterator();
			while (iter.hasNext()) {
				Person u = (Person) iter.next();
				if (u == doNotIncludeThisUser) continue;
				if (groupsData.isUserIncluded(u)) {
					// The entry is built from the oid, so it holds the Person that
					// PersistenceManager loads, not the map key itself.
					onlineUsers.add(new OnlineUser(u.getOid(), (Date) loggedInUsers.get(u)));
				}
			}	
		}
	}
	
	public List getOnlineUsers() {
		return onlineUsers;
	}
	
	public class OnlineUser {
		
		private Person user;
		private Date loginDate;
		
		/**
		 * If loading fails the warning is logged and both fields stay null, yet the entry is still
		 * added to the list.
		 */
		private OnlineUser(ObjectIdentifier user, Date loginDate) {
			try {
				this.user = (Person)PersistenceManager.instance().load(user);
				this.loginDate = loginDate;
			} catch (Exception e) {
				logger.warn(e);
			}
		}

		public Date getLoginDate() {
			return loginDate;
		}
		public Person getUser() {
			return user;
		}
	}
}
