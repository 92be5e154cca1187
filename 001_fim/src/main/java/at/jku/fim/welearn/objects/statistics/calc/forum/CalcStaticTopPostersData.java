/*
 * Ranks a forum's posters by walking the forum's object tree instead of querying the action log.
 * doRecursion counts each DiscussionMessage whose owner is set, whose creation time falls within
 * the timespan (both ends included) and whose owner passes the group filter, keeping one
 * TopPosterData per owner in a map. doRefresh then copies the map values into the inherited list,
 * sorts them by postings in descending order and cuts the list to the best N when that is
 * requested. doReset calls the parent's reset and creates a new map.
 */
package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.sf.hibernate.Session;

import org.apache.log4j.Logger;

public class CalcStaticTopPostersData extends CalcTopPostersData
{
	private static final Logger logger = Logger.getLogger(CalcStaticTopPostersData.class);
	private HashMap userMsgMapping;

	public CalcStaticTopPostersData(MonitorSingleObjectData forumData, TimespanData timespanData,
									TopData topData, SelectGroupsData groupsData)
	{
		super(forumData, timespanData, topData, groupsData);
	}

	protected void doReset()
	{
		super.doReset();
		this.userMsgMapping = new HashMap();
	}

	/**
	 * The walk is depth-first: an object is examined before its children. A persistence error
	 * while reading one object or fetching one child is logged, and the walk continues with the
	 * rest.
	 */
	private void doRecursion(SystemObject object)
	{
		if (object == null)
		{
			return;
		}

		try
		{
			// Creation time is compared with the millisecond values of the timespan dates.
			if ((object instanceof DiscussionMessage) && (object.getOwner() != null)
					&& (object.getCreated() >= this.timespanData.getStartDate().getTime())
					&& (object.getCreated() <= this.timespanData.getEndDate().getTime()))
			{
				Person user = (Person) object.getOwner();
				if (this.groupsData.isUserIncluded(user))
				{
					Object objMessages = this.userMsgMapping.get(user);
					if (objMessages == null)
					{
						// A user's first message creates an entry with count 1 and later ones
						// increment it, so three messages in range give 3.
						TopPosterData posterData = new TopPosterData(user.getOid(), 1);
						this.userMsgMapping.put(user, posterData);
					}
					else
					{
						((TopPosterData) objMessages).incNumOfPostings();
					}
				}
			}
		}
		catch (PersistenceException e)
		{
			logger.error(e);
		}

		if (object.getChildren() != null)
		{
			for (SystemObjectIterator iterator = object.getChildren().iterator(); iterator.hasNext();)
			{
				try
				{
					SystemObject child = iterator.next();

					this.doRecursion(child);
				}
				catch (PersistenceException e)
				{
					logger.error(e);
				}
			}
		}
	}

	protected void doRefresh(Session session)
	{
		this.doRecursion(this.forumData.getMonitoredObject());
		this.topPosters.addAll(this.userMsgMapping.values());

		// Sortieren
		Collections.sort(this.topPosters, new Comparator()
		{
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

		// Wenn "Beste" verlangt wurde, das Ergebnis einschränken
		if (this.topData.isBest())
		{
			// Indices from the end down to getValue() are removed, which leaves at most getValue()
			// entries; a list already that short is left unchanged.
			for (int i = this.topPosters.size() - 1; i >= this.topData.getValue(); i--)
			{
				this.topPosters.remove(i);
			}
		}
	}
}
