package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.persistence.PersistenceException;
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
 * This class is responsible for calculating the topics with the highest amount
 * of views in a forum.
 */
public class CalcTopTopicsData extends HibernateStatisticsDataCalculation {
	/** Log4j logger */
	private static final Logger logger = Logger.getLogger(CalcTopTopicsData.class);

	/**
	 * The timespan data
	 */
	private TimespanData timespanData;

	/**
	 * The forum data
	 */
	private MonitorSingleObjectData forumData;

	/**
	 * The top data
	 */
	private TopData topData;

	/**
	 * Flag which indicates whether the list is sorted by the number of viewing
	 * users instead of the number of views.
	 */
	private boolean sortByUniqueUsers;

	/**
	 * The list of the top topics
	 */
	private List topTopicsData;

	/**
	 * Creates a new CalcTopTopicsData object
	 * 
	 * @param forumData
	 *            the forum data set in the configuration
	 * @param timespanData
	 *            the timespan data set in the configuration
	 * @param topData
	 *            the top data set in the configuration
	 * @param sortByUniqueUsers
	 *            flag which indicates whether the list should be sortet by the
	 *            number of viewing users. If not set, the number of topic views
	 *            is taken for the sorting.
	 */
	public CalcTopTopicsData(MonitorSingleObjectData forumData, TimespanData timespanData, TopData topData,
			boolean sortByUniqueUsers) {
		this.timespanData = timespanData;
		this.forumData = forumData;
		this.topData = topData;
		this.sortByUniqueUsers = sortByUniqueUsers;
	}

	/**
	 * Resets this calculation data
	 */
	protected void doReset() {
		this.topTopicsData = new ArrayList();
	}

	/**
	 * Performs the calculation of the topics with the highest number of views.
	 */
	protected void doRefresh(Session session) throws HibernateException {
		// Returns one row per topic of the forum as [topic oid, distinct viewing users, total
		// views]; both timestamp bounds are inclusive. Topics with no view in the timespan produce
		// no row and never appear in the list.
		Query query = session
				.createQuery("SELECT topicViews.topicOID, count(distinct topicViews.userId), "
						+ "count (topicViews.topicOID) FROM ForumViewTopicAction topicViews "
						+ "WHERE topicViews.targetObjectId = :forumId AND topicViews.timestamp >= :startDate and topicViews.timestamp <= :endDate "
						+ "GROUP BY topicViews.topicOID ");

		query.setTimestamp("startDate", this.timespanData.getStartDate());
		query.setTimestamp("endDate", this.timespanData.getEndDate());
		// targetObjectId is matched against the string form of the monitored forum's oid.
		query.setString("forumId", this.forumData.getMonitoredObject().getOid().toString());

		Iterator it = query.iterate();
		while (it.hasNext()) {
			Object[] topicViews = (Object[]) it.next();

			ObjectIdentifier topicOID = (ObjectIdentifier) topicViews[0];
			int numOfViewingUsers = ((Integer) topicViews[1]).intValue();
			int numOfViews = ((Integer) topicViews[2]).intValue();

			// Each entry loads its topic through the PersistenceManager, so a refresh performs one
			// load per returned row.
			CalcTopTopicsData.TopTopicData topListEntry = new CalcTopTopicsData.TopTopicData(topicOID,
					numOfViewingUsers, numOfViews);
			this.topTopicsData.add(topListEntry);
		}

		// sort list
		Collections.sort(this.topTopicsData, new Comparator() {
			public int compare(Object o1, Object o2) {
				CalcTopTopicsData.TopTopicData topic1 = (CalcTopTopicsData.TopTopicData) o1;
				CalcTopTopicsData.TopTopicData topic2 = (CalcTopTopicsData.TopTopicData) o2;

				int val1;
				int val2;

				// Only the chosen count decides the order; the other count is carried along
				// unsorted.
				if (CalcTopTopicsData.this.sortByUniqueUsers) {
					val1 = topic1.getNumOfViewingUsers();
					val2 = topic2.getNumOfViewingUsers();
				} else {
					val1 = topic1.getNumOfViews();
					val2 = topic2.getNumOfViews();
				}

				// isBest sorts descending and isWorst ascending. Equal values compare as 0, and
				// because Collections.sort is stable, ties keep the order the query returned them
				// in.
				if ((CalcTopTopicsData.this.topData.isBest() && val1 > val2)
						|| (CalcTopTopicsData.this.topData.isWorst() && val1 < val2)) {
					return -1;
				} else if (val1 == val2
						|| !(CalcTopTopicsData.this.topData.isBest() || CalcTopTopicsData.this.topData.isWorst())) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		// Keeps only the first getValue() entries. Example: 12 entries with a value of 10 removes
		// indices 11 and 10; with 7 entries nothing is removed. Removing from the end means no
		// remaining index shifts while the loop runs.
		if (!this.topData.isNone()) {
			// remove other entries
			for (int i = this.topTopicsData.size() - 1; i >= this.topData.getValue(); i--) {
				this.topTopicsData.remove(i);
			}
		}

	}

	/**
	 * Returns the list of the top topics. Each list entry is a
	 * <code>TopTopicData</code> object.
	 * 
	 * @return the list of the top topics
	 */
	public List getTopTopicsData() {
		return this.topTopicsData;
	}

	/**
	 * This class is needed to store the top forum topics (i.e. a topic and
	 * number of viewing user) in a list
	 */
	public class TopTopicData {
		/**
		 * The topic object
		 */
		private DiscussionTopic topic;

		/**
		 * The number of users who viewed the topic
		 */
		private int numOfViewingUsers;

		/**
		 * The number of times the topic was viewed
		 */
		private int numOfViews;

		/**
		 * Creates a new TopTopicData object
		 * 
		 * @param topicId
		 *            the id of the topic
		 * @param numOfViewingUsers
		 *            the number of users who have visited the topic
		 * @param numOfViews
		 *            the number of times the topic has been visisted (by all
		 *            users)
		 */
		public TopTopicData(ObjectIdentifier topicId, int numOfViewingUsers, int numOfViews) {
			this.numOfViewingUsers = numOfViewingUsers;
			this.numOfViews = numOfViews;

			PersistenceManager pm = PersistenceManager.instance();
			try {
				// If the load fails the error is only logged and topic stays null.
				this.topic = (DiscussionTopic) pm.load(topicId);
			} catch (PersistenceException e) {
				CalcTopTopicsData.logger.error(e);
			}
		}

		/**
		 * @return the numOfViewingUsers
		 */
		public int getNumOfViewingUsers() {
			return this.numOfViewingUsers;
		}

		/**
		 * @return the numOfViews
		 */
		public int getNumOfViews() {
			return this.numOfViews;
		}

		/**
		 * @return the topic
		 */
		public DiscussionTopic getTopic() {
			return this.topic;
		}

		/**
		 * @return the title, shortened to a max. of 25 characters.
		 */
		public String getShortenedTopicTitle() {
			String title = this.topic.getTitle();

			// A null title becomes an empty string. Titles longer than 25 characters keep their
			// first 22 characters plus "...", so a 40-character title comes back with 25
			// characters.
			if (title == null) {
				title = "";
			} else if (title.length() > 25) {
				title = title.substring(0, 22);
				title = title + "...";
			}

			return title;
		}
	}
}
