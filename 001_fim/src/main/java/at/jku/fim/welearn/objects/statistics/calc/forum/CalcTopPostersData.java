package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.Session;

import org.apache.log4j.Logger;

/**
 * Abstract superclass for the calculation of the top posters of a forum.
 */
public abstract class CalcTopPostersData extends HibernateStatisticsDataCalculation {
	/**
	 * Shared with the inner TopPosterData, which logs failed person loads through it.
	 */
	private static final Logger logger = Logger.getLogger(CalcTopPostersData.class);

	/**
	 * The timespan data
	 */
	protected TimespanData timespanData;

	/**
	 * The forum data
	 */
	protected MonitorSingleObjectData forumData;

	/**
	 * The top data
	 */
	protected TopData topData;

	/**
	 * All selected groups from which posters should be selected. If the list is
	 * empty, each poster is considered
	 */
	protected SelectGroupsData groupsData;

	/**
	 * The List of top posters.
	 */
	protected List topPosters;

	/**
	 * Creates a new CalcTopPostersData object
	 * 
	 * @param timespanData
	 *            the timespan data set in the configuration
	 * @param forumData
	 *            the forum data set in the configuration
	 * @param topData
	 *            the top data set in the configuration
	 * @param groupsData
	 *            all selected groups from which posters should be considered. If
	 *            the list is empty, each poster is taken into account
	 */
	public CalcTopPostersData(MonitorSingleObjectData forumData, TimespanData timespanData, TopData topData,
			SelectGroupsData groupsData) {
		this.forumData = forumData;
		this.timespanData = timespanData;
		this.topData = topData;
		this.groupsData = groupsData;
	}

	/**
	 * Resets this calculation
	 */
	protected void doReset() {
		// Each reset replaces the list, so entries from an earlier refresh never carry over;
		// subclasses add TopPosterData entries to this list in doRefresh.
		topPosters = new ArrayList();
	}

	/**
	 * Performs the calculation.
	 */
	protected abstract void doRefresh(Session session) throws Exception;

	/**
	 * Return the top posters, i.e. the List which contains the top users of the
	 * forum with their number of postings
	 * 
	 * @return the List of top posters.
	 */
	public final List getTopPosters() {
		// Returns the list itself, not a copy, so it reflects the latest reset and refresh.
		return topPosters;
	}

	/**
	 * This class is used to store the top posters (a person and his number of
	 * postings) in a list
	 */
	public final class TopPosterData {
		/**
		 * The user data.
		 */
		private Person user;

		/**
		 * The number of postings the user has made.
		 */
		private int numOfPostings;

		/**
		 * Creates a new TopPosterData object
		 * 
		 * @param oid
		 *            the Oid of the Person object
		 * @param numOfWrittenPosts
		 *            the number of postings made by that person
		 */
		public TopPosterData(ObjectIdentifier oid, int numOfWrittenPosts) {
			// Set before the load so the count is kept even when loading the person fails.
			this.numOfPostings = numOfWrittenPosts;

			PersistenceManager pm = PersistenceManager.instance();
			// On a PersistenceException the error is only logged and user stays null, so callers
			// of getUser must expect null.
			try {
				this.user = (Person) pm.load(oid);
			} catch (PersistenceException e) {
				CalcTopPostersData.logger.error(e);
			}
		}

		/**
		 * @return number of postings
		 */
		public int getNumOfPostings() {
			return this.numOfPostings;
		}

		/**
		 * Increases the number of postings by one.
		 */
		public void incNumOfPostings() {
			// Lets a subclass count postings one at a time on an existing entry instead of passing
			// the final total to the constructor.
			this.numOfPostings++;
		}

		/**
		 * @return the user
		 */
		public at.jku.fim.welearn.objects.user.Person getUser() {
			return this.user;
		}

	}
}
