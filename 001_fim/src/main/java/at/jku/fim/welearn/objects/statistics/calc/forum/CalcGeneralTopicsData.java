/*
 * Builds a per-topic table of readers, posters, messages read and messages written for one forum
 * in a timespan. It uses a single HQL query over forum message actions, grouped by topic and
 * action name. doReset creates the result list and doRefresh appends to it, so doReset has to run
 * first. Rows arrive sorted by topic, consecutive rows of one topic merge into one
 * GeneralTopicData, and the action name decides which pair of counters a row fills.
 */
package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

class CalcGeneralTopicsData extends HibernateStatisticsDataCalculation
{
	private TimespanData timespanData;
	private MonitorSingleObjectData forumData;
	private ArrayList topicsData;

	class GeneralTopicData
	{
		private ObjectIdentifier topicOID;
		private int numOfReadingUsers;// Lesende Nutzer
		private int numOfWritingUsers;// Schreibende Nutzer
		private int numOfReadMessages;// Anzahl gelesener Nachrichten
		private int numOfWrittenMessages;// Anzahl geschriebener Nachrichten

		public GeneralTopicData(ObjectIdentifier topicOID, int numOfReadingUsers, int numOfWritingUsers,
								int numOfReadMessages, int numOfWrittenMessages)
		{
			this.topicOID = topicOID;
			this.numOfReadingUsers = numOfReadingUsers;
			this.numOfWritingUsers = numOfWritingUsers;
			this.numOfReadMessages = numOfReadMessages;
			this.numOfWrittenMessages = numOfWrittenMessages;
		}

		/**
		 * All four counters start at 0, and doRefresh sets the read or write pair as rows for this
		 * topic arrive. A topic with only views therefore keeps 0 writers and 0 written messages.
		 */
		public GeneralTopicData(ObjectIdentifier topicOID)
		{
			this.topicOID = topicOID;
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

		public ObjectIdentifier getTopicOID()
		{
			return topicOID;
		}

		public void setNumOfReadingUsers(int numOfReadingUsers)
		{
			this.numOfReadingUsers = numOfReadingUsers;
		}

		public void setNumOfReadMessages(int numOfReadMessages)
		{
			this.numOfReadMessages = numOfReadMessages;
		}

		public void setNumOfWritingUsers(int numOfWritingUsers)
		{
			this.numOfWritingUsers = numOfWritingUsers;
		}

		public void setNumOfWrittenMessages(int numOfWrittenMessages)
		{
			this.numOfWrittenMessages = numOfWrittenMessages;
		}
	}

	public CalcGeneralTopicsData(MonitorSingleObjectData forumData, TimespanData timespanData)
	{
		this.forumData = forumData;
		this.timespanData = timespanData;
	}

	protected void doReset()
	{
		this.topicsData = new ArrayList();
	}

  protected void doRefresh(Session session) throws HibernateException {
		// count(messages.messageOID) counts every action row in the group rather than distinct
		// messages, so three views of one message count as 3.
		Query query =
			session.createQuery(
				"SELECT messages.topicOID, count(distinct messages.userId), "
					+ "count(messages.messageOID), messages.actionName "
					+ "FROM ForumMessageAction messages "
					+ "WHERE messages.targetObjectId = :forumId "
					+ "AND messages.timestamp >= :startDate and messages.timestamp <= :endDate "
					+ "GROUP BY messages.topicOID, messages.actionName "
					+ "ORDER BY messages.topicOID");

		query.setTimestamp("startDate", timespanData.getStartDate());
		query.setTimestamp("endDate", timespanData.getEndDate());
		query.setString("forumId", forumData.getMonitoredObject().getOid().toString());

		// This holds the current topic bucket. The ORDER BY on topicOID keeps a topic's rows
		// adjacent, which lets one reference suffice; a new bucket starts whenever the topic id
		// differs from the previous row's.
		GeneralTopicData topicData = null;
		for (Iterator iterator = query.iterate(); iterator.hasNext();)
		{
			Object[] result = (Object[]) iterator.next();
			ObjectIdentifier topicOID = (ObjectIdentifier) result[0];
			int numOfUsers = ((Integer) result[1]).intValue();
			int numOfMessages = ((Integer) result[2]).intValue();
			String actionName = (String) result[3];

			if ((topicData == null) || (!topicData.getTopicOID().equals(topicOID)))
			{
				topicData = new GeneralTopicData(topicOID);
				this.topicsData.add(topicData);
			}

			// Rows whose action name is null, or contains neither view nor creat, are skipped, but
			// they still open a bucket for their topic. Example: rows (T1, 3 users, 10, view
			// action), (T1, 2, 4, create action) and (T2, 1, 1, view action) yield T1 with 3
			// readers, 10 read, 2 writers and 4 written, and T2 with 1 reader, 1 read and zero
			// writes.
			if (actionName != null)
			{
				if (actionName.indexOf("view") >= 0)
				{
					topicData.setNumOfReadingUsers(numOfUsers);
					topicData.setNumOfReadMessages(numOfMessages);
				}
				else if (actionName.indexOf("creat") >= 0)
				{
					topicData.setNumOfWritingUsers(numOfUsers);
					topicData.setNumOfWrittenMessages(numOfMessages);
				}
			}
		}
	}

	public List getTopicsData()
	{
		return topicsData;
	}
}
