/*
 * Ranks a forum's posters in a timespan by the number of message-create actions logged for them,
 * using an HQL count grouped by user. doRefresh appends one TopPosterData per user to the
 * inherited list and drops users that the group selection excludes. It then sorts by postings in
 * descending order and, when a best-N limit is set, cuts the list to N entries.
 */
package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

public class CalcHibernateTopPostersData extends CalcTopPostersData
{
	public CalcHibernateTopPostersData(MonitorSingleObjectData forumData, TimespanData timespanData,
									   TopData topData, SelectGroupsData groupsData)
	{
		super(forumData, timespanData, topData, groupsData);
	}

  protected void doRefresh(Session session) throws HibernateException {
		Query query = session.createQuery(
              "SELECT createdMessages.userId, count(*) FROM ForumCreateMessageAction createdMessages " +
              "WHERE createdMessages.targetObjectId = :forumId " +
              "AND createdMessages.timestamp >= :startDate and createdMessages.timestamp <= :endDate " +
              "GROUP BY createdMessages.userId ");

		query.setTimestamp("startDate", timespanData.getStartDate());
		query.setTimestamp("endDate", timespanData.getEndDate());
		query.setString("forumId", forumData.getMonitoredObject().getOid().toString());

		for (Iterator iterator = query.iterate(); iterator.hasNext();)
		{
			Object[] result = (Object[]) iterator.next();
			ObjectIdentifier userId = (ObjectIdentifier) result[0];
			int numOfPostings = ((Integer) result[1]).intValue();

			TopPosterData posterData = new TopPosterData(userId, numOfPostings);
			this.topPosters.add(posterData);
		}

		// Ergebnis einschränken auf dargestellte Gruppen
		for (int i = this.topPosters.size() - 1; i >= 0; i--)
		{
			// Walking the list from the end means remove(i) shifts only entries that were already
			// checked, so no index is skipped.
			TopPosterData posterData = (TopPosterData) this.topPosters.get(i);
			if (!groupsData.isUserIncluded(posterData.getUser()))
			{
				this.topPosters.remove(i);
			}
		}

		// Sortieren
		Collections.sort(this.topPosters, new Comparator()
		{
			// Larger posting counts come first. Equal counts compare as 0, and Collections.sort is
			// stable, so tied users keep their query order.
			public int compare(Object o1, Object o2)
			{
				TopPosterData data1 = (TopPosterData) o1;
				TopPosterData data2 = (TopPosterData) o2;

				if (data1.getNumOfPostings() > data2.getNumOfPostings())
				{
					return -1;
				}
				else if (data1.getNumOfPostings() == data2.getNumOfPostings())
				{
					return 0;
				}

				return 1;
			}
		});

		// Wenn "Beste" verlangt wurde, dann Ergebnis einschränken
		if (topData.isBest())
		{
			// This removes every index from the last one down to getValue(). With 7 posters and a
			// value of 5, indices 6 and 5 are removed and 5 entries remain; a value of 7 or more
			// removes nothing.
			for (int i = this.topPosters.size() - 1; i >= topData.getValue(); i--)
			{
				this.topPosters.remove(i);
			}
		}
	}
}
