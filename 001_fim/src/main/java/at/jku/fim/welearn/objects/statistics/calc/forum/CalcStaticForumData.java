/*
 * Counts one forum's topics and messages straight from the live forum object, without queries or a
 * timespan. doReset sets the totals to zero and creates the per-topic list. doRefresh walks the
 * forum's topics once, adding each topic's message count to the total and recording it with its
 * topic.
 */
package at.jku.fim.welearn.objects.statistics.calc.forum;

import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;

import java.util.ArrayList;
import java.util.List;

public class CalcStaticForumData extends StatisticsDataCalculation
{
	private MonitorSingleObjectData forumData;

	private int numOfTopics;
	private int numOfMessages;
	private List topicMessageCountList;

	/**
	 * Pairs a topic with the message count taken during refresh; the count is not updated
	 * afterwards.
	 */
	class TopicMessageCount
	{
		private DiscussionTopic topic;
		private int numOfMessages;

		public TopicMessageCount(DiscussionTopic topic, int numOfMessages)
		{
			this.topic = topic;
			this.numOfMessages = numOfMessages;
		}

		public int getNumOfMessages()
		{
			return numOfMessages;
		}

		public DiscussionTopic getTopic()
		{
			return topic;
		}
	}

	public CalcStaticForumData(MonitorSingleObjectData forumData)
	{
		this.forumData = forumData;
	}

	protected void doReset()
	{
		this.numOfMessages = 0;
		this.numOfTopics = 0;
		this.topicMessageCountList = new ArrayList();
	}

	protected void doRefresh() throws Exception
	{
		DiscussionForum forum = (DiscussionForum) this.forumData.getMonitoredObject();

		// The topic count comes from the collection size before the loop runs, so it is already
		// set even if iterating throws partway through.
		this.numOfTopics = forum.getTopics().size();

		for (SystemObjectIterator iterator = forum.getTopics().iterator(); iterator.hasNext();)
		{
			// Compute number of messages
			DiscussionTopic topic = (DiscussionTopic) iterator.next();
			// The same value feeds both the forum total and the topic's entry, so after a refresh
			// the total equals the sum of the list's counts.
			int messages = topic.getMessageCount(true);
			this.numOfMessages += messages;

			// Compute messages per topic list
			TopicMessageCount topicMC = new TopicMessageCount(topic, messages);
			this.topicMessageCountList.add(topicMC);
		}
	}

	public int getNumOfMessages()
	{
		return numOfMessages;
	}

	public int getNumOfTopics()
	{
		return numOfTopics;
	}

	public List getTopicMessageCountList()
	{
		return topicMessageCountList;
	}
}
