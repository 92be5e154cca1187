/*
 * Produces a time series of activity for one forum in a timespan, with one MessagesPerTime bucket
 * per day, week or month as chosen by GroupByPeriodData. doRefresh picks one of three HQL queries
 * grouped by period and action name. It then folds consecutive rows of the same period into one
 * bucket, sending view actions to the read counters and every other action to the write counters.
 * doReset creates the bucket list that doRefresh appends to, so it must run first, and buckets
 * come out in ascending period order because the queries sort that way.
 */
package at.jku.fim.welearn.objects.statistics.calc.forum;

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

public class CalcMessagesPerTimeData extends HibernateStatisticsDataCalculation
{
	private MonitorSingleObjectData forumData;
	private TimespanData timespanData;
	private GroupByPeriodData aggregationData;
	private List messagesPerTime;

	/**
	 * Holds one period's counters. For day grouping, unit is the day and month and year locate it.
	 * For week and month grouping, the period number is kept in month and unit stays 0.
	 */
	public class MessagesPerTime
	{
		private int unit;// Tag im Monat (nur bei Gruppierung nach Tag)
		private int month;// in welchem Monat (bzw Woche)
		private int year;// in welchen Jahr

		private int numOfReadingUsers;// Lesende Nutzer
		private int numOfWritingUsers;// Schreibende Nutzer
		private int numOfReadMessages;// Anzahl gelesener Nachrichten
		private int numOfWrittenMessages;// Anzahl geschriebener Nachrichten

		private MessagesPerTime(int unit, int month, int year)
		{
			super();

			this.unit = unit;
			this.month = month;
			this.year = year;
		}

		/**
		 * Used for week and month buckets; the first argument is stored as month whatever period
		 * it stands for.
		 */
		private MessagesPerTime(int month, int year)
		{
			super();

			this.month = month;
			this.year = year;
		}

		public int getMonth()
		{
			return this.month;
		}

		public int getNumOfReadingUsers()
		{
			return this.numOfReadingUsers;
		}

		public int getNumOfReadMessages()
		{
			return this.numOfReadMessages;
		}

		public int getNumOfWritingUsers()
		{
			return this.numOfWritingUsers;
		}

		public int getNumOfWrittenMessages()
		{
			return this.numOfWrittenMessages;
		}

		public int getUnit()
		{
			return this.unit;
		}

		public int getYear()
		{
			return this.year;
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

		public void setMonth(int month)
		{
			this.month = month;
		}

		public void setUnit(int unit)
		{
			this.unit = unit;
		}

		public void setYear(int year)
		{
			this.year = year;
		}
	}

	public CalcMessagesPerTimeData(MonitorSingleObjectData forumData, TimespanData timespanData, GroupByPeriodData aggregationData)
	{
		this.forumData = forumData;
		this.timespanData = timespanData;
		this.aggregationData = aggregationData;
	}

	protected void doReset()
	{
		this.messagesPerTime = new ArrayList();
	}

  protected void doRefresh(Session session) throws HibernateException {
		Query query = null;

		// Day is tested before week, and month is the fallback when neither flag is set. The
		// row-parsing branches below keep the same order, so each row's columns are read at the
		// positions its query produced.
		if (this.aggregationData.groupByDay())
		{
			query = session.createQuery(
              "select day(messages.timestamp), month(messages.timestamp), year(messages.timestamp) " +
              ", count(messages), count(distinct messages.userId), messages.actionName from ForumMessageAction messages " +
              "where messages.targetObjectId = :forumId and messages.timestamp >= :startDate and messages.timestamp <= :endDate " +
              "group by year(messages.timestamp), month(messages.timestamp), day(messages.timestamp), messages.actionName " +
              "order by year(messages.timestamp) asc, month(messages.timestamp) asc, day(messages.timestamp) asc");
		}
		else if (this.aggregationData.groupByWeek())
		{
			query = session.createQuery(
              "select week(messages.timestamp), year(messages.timestamp) " +
              ", count(messages), count(distinct messages.userId), messages.actionName from ForumMessageAction messages " +
              "where messages.targetObjectId = :forumId and messages.timestamp >= :startDate and messages.timestamp <= :endDate " +
              "group by year(messages.timestamp), week(messages.timestamp), messages.actionName " +
              "order by year(messages.timestamp) asc, week(messages.timestamp) asc");
		}
		else
		{
			query = session.createQuery(
              "select month(messages.timestamp), year(messages.timestamp) " +
              ", count(messages), count(distinct messages.userId), messages.actionName from ForumMessageAction messages " +
              "where messages.targetObjectId = :forumId and messages.timestamp >= :startDate and messages.timestamp <= :endDate " +
              "group by year(messages.timestamp), month(messages.timestamp), messages.actionName " +
              "order by year(messages.timestamp) asc, month(messages.timestamp) asc");
		}

		query.setTimestamp("startDate", timespanData.getStartDate());
		query.setTimestamp("endDate", timespanData.getEndDate());
		query.setString("forumId", forumData.getMonitoredObject().getOid().toString());

		// This is the current bucket. Because rows are ordered by period, a period's view row and
		// create row are adjacent and land in the same bucket; the bucket changes only when the
		// period key differs from the previous row's.
		MessagesPerTime mpt = null;
		for (Iterator iterator = query.iterate(); iterator.hasNext();)
		{
			Object[] result = (Object[]) iterator.next();

			int unit = 0;
			int month = 0;
			int year = 0;
			// These locals hold the count and distinct-user figures of whichever action the row
			// belongs to. The block at the end decides whether they become read or write figures.
			int numOfWrittenMessages = 0;
			int numOfWritingUsers = 0;
			String actionName = "";

			if (this.aggregationData.groupByDay())
			{
				unit = ((Integer) result[0]).intValue();
				month = ((Integer) result[1]).intValue();
				year = ((Integer) result[2]).intValue();

				numOfWrittenMessages = ((Integer) result[3]).intValue();
				numOfWritingUsers = ((Integer) result[4]).intValue();
				actionName = (String) result[5];

				// The day key is the full day, month and year triple, because comparing the day
				// alone would merge equal day numbers in adjacent months.
				if ((mpt == null) || (mpt.getUnit() != unit) || (mpt.getMonth() != month) || (mpt.getYear() != year))
				{
					mpt = new MessagesPerTime(unit, month, year);
					this.messagesPerTime.add(mpt);
				}
			}
			else if (this.aggregationData.groupByWeek())
			{
				unit = ((Integer) result[0]).intValue();
				year = ((Integer) result[1]).intValue();

				numOfWrittenMessages = ((Integer) result[2]).intValue();
				numOfWritingUsers = ((Integer) result[3]).intValue();
				actionName = (String) result[4];

				// the two-argument constructor stores the week in month
				if ((mpt == null) || (mpt.getMonth() != unit) || (mpt.getYear() != year))
				{
					mpt = new MessagesPerTime(unit, year);
					this.messagesPerTime.add(mpt);
				}
			}
			else
			{
				unit = ((Integer) result[0]).intValue();
				year = ((Integer) result[1]).intValue();

				numOfWrittenMessages = ((Integer) result[2]).intValue();
				numOfWritingUsers = ((Integer) result[3]).intValue();
				actionName = (String) result[4];

				// The month key is month plus year, so the same month number in two different
				// years gives two buckets.
				if ((mpt == null) || (mpt.getMonth() != unit) || (mpt.getYear() != year))
				{
					mpt = new MessagesPerTime(unit, year);
					mpt.setMonth(unit);
					this.messagesPerTime.add(mpt);
				}
			}

			// Any action name without view counts as writing. Each setter replaces the earlier
			// value, so if a period has two different non-view action names, the later row's
			// figures remain. Example: for one day, a view row with count 12 and 4 users plus a
			// create row with count 3 and 2 users give 4 readers, 12 read, 2 writers and 3
			// written.
			if (actionName.indexOf("view") >= 0)
			{
				mpt.setNumOfReadingUsers(numOfWritingUsers);
				mpt.setNumOfReadMessages(numOfWrittenMessages);
			}
			else
			{
				mpt.setNumOfWritingUsers(numOfWritingUsers);
				mpt.setNumOfWrittenMessages(numOfWrittenMessages);
			}
		}
	}

	public List getMessagesPerTime()
	{
		return messagesPerTime;
	}
}
