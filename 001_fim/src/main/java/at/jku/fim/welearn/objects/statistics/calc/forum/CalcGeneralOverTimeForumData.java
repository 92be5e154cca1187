/*
 * Computes read and write totals for one monitored forum within a timespan, using two HQL
 * aggregate queries over the logged message-view and message-create actions. doReset sets the five
 * counters to zero, doRefresh fills them from the query rows, and the getters return whatever the
 * last refresh left. The forum is matched by the string form of its object id, and both ends of
 * the timespan are included.
 */
package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;

import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

public class CalcGeneralOverTimeForumData extends HibernateStatisticsDataCalculation
{
	private TimespanData timespanData;
	private MonitorSingleObjectData forumData;
	private int numOfReadingUsers;
	private int numOfWritingUsers;
	private int numOfReadMessages;
	private int numOfDistinctReadMessages;
	private int numOfWrittenMessages;

	public CalcGeneralOverTimeForumData(MonitorSingleObjectData forumData, TimespanData timespanData)
	{
		this.forumData = forumData;
		this.timespanData = timespanData;
	}

	protected void doReset()
	{
		this.numOfReadingUsers = 0;
		this.numOfWritingUsers = 0;
		this.numOfReadMessages = 0;
		this.numOfDistinctReadMessages = 0;
		this.numOfWrittenMessages = 0;

	}
  /**
   * Both queries filter to one forum and group by that forum's id, so each returns at most one
   * row. The loops therefore assign rather than add, and when a query finds no actions its
   * counters keep the values doReset gave them.
   */
  protected void doRefresh(Session session) throws HibernateException {
		// The row columns are distinct viewing users, distinct messages viewed and all view
		// actions, so one user opening one message three times gives 1, 1 and 3.
		Query query = session.createQuery(
        "SELECT count(distinct messageViews.userId), count(distinct messageViews.messageOID), " +
        "count (*) FROM ForumViewMessageAction messageViews " +
        "WHERE messageViews.targetObjectId = :forumId " +
        "and messageViews.timestamp >= :startDate and messageViews.timestamp <= :endDate " +
        "GROUP BY messageViews.targetObjectId");
		query.setTimestamp("startDate", timespanData.getStartDate());
		query.setTimestamp("endDate", timespanData.getEndDate());
    query.setString("forumId", forumData.getMonitoredObject().getOid().toString());
    for (Iterator iterator = query.iterate(); iterator.hasNext();) {
      Object[] row = (Object[]) iterator.next();
      this.numOfReadingUsers = ((Integer) row[0]).intValue();
      this.numOfDistinctReadMessages = ((Integer) row[1]).intValue();
      this.numOfReadMessages = ((Integer) row[2]).intValue();
    }
      // The second query counts distinct posting users and all create actions for the same forum
      // and span. Its parameters are bound again because each Query object holds its own bindings.
      Query query2 = session.createQuery(
            "SELECT count(distinct messageCreations.userId), count(*) " +
            "FROM ForumCreateMessageAction messageCreations " +
            "WHERE messageCreations.targetObjectId = :forumId AND messageCreations.timestamp >= :startDate and messageCreations.timestamp <= :endDate " +
            "GROUP BY messageCreations.targetObjectId");

    query2.setTimestamp("startDate", timespanData.getStartDate());
    query2.setTimestamp("endDate", timespanData.getEndDate());
    query2.setString("forumId", forumData.getMonitoredObject().getOid().toString());
    for (Iterator iterator = query2.iterate(); iterator.hasNext();) {
      Object[] row = (Object[]) iterator.next();
      this.numOfWritingUsers = ((Integer) row[0]).intValue();
      this.numOfWrittenMessages = ((Integer) row[1]).intValue();
    }
  }

	public int getNumOfReadingUsers()
	{
		return numOfReadingUsers;
	}
	
	public int getNumOfReadMessages()
	{
		return numOfReadMessages;
	}

	public int getNumOfWritingUsers()
	{
		return numOfWritingUsers;
	}

	public int getNumOfWrittenMessages()
	{
		return numOfWrittenMessages;
	}

	public int getNumOfDistinctReadMessages()
	{
		return numOfDistinctReadMessages;
	}
}
