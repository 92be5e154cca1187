/*
 * Builds one table-style statistic for a message board: overview counts of writing, reading and
 * reading-only users, then a numbered list of posters with their posting counts and a numbered
 * list of readers who never posted. reset creates a board-data calculator and an object-access
 * calculator that both receive the same monitored object and timespan instances exposed by the
 * getters. doRefresh refreshes both calculators, and getStatisticsReports renders from their
 * results. Both calculators are only assigned in reset, so reset must run before doRefresh or
 * rendering.
 */
package at.jku.fim.welearn.objects.statistics.impl.board;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.board.CalcStaticBoardData;
import at.jku.fim.welearn.objects.statistics.calc.general.CalcGeneralObjectAccessData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.objects.statistics.util.TextStatItem;
import at.jku.fim.welearn.objects.statistics.util.TextStatSection;
import at.jku.fim.welearn.objects.user.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistic generating participants overview and a list of all participants
 * 
 */
public class ParticipantsStatistics extends StatisticsCategory implements
		TimespanInjectable, MonitorSingleObjectInjectable,
		HibernateDependencyMarker {

	private CalcStaticBoardData boardCalc;
	/**
	 * Built for the action name RefreshBoardAction; its user list supplies the readers that are
	 * compared against the posters.
	 */
	private CalcGeneralObjectAccessData accCalc;

	private TimespanData timespanData = new TimespanData();
	private TopData topData = new TopData();
	private MonitorSingleObjectData objectData = new MonitorSingleObjectData();
	private SelectGroupsData groupsData = new SelectGroupsData();

	/**
	 * Replaces topData and groupsData with fresh instances in modes NONE and NOTSET, so earlier
	 * settings on these two are dropped. objectData and timespanData keep their identity and stay
	 * shared with both new calculators.
	 */
	protected void reset() {
		topData = new TopData();
		topData.setState(TopData.TopMode.NONE);

		groupsData = new SelectGroupsData();
		groupsData.setSelectionMode(SelectGroupsData.GroupSelectionMode.NOTSET);

		boardCalc = new CalcStaticBoardData(objectData, timespanData,
				groupsData, topData);
		accCalc = new CalcGeneralObjectAccessData("RefreshBoardAction",
				objectData, timespanData, true);
	}

	protected void doRefresh() {
		boardCalc.refresh();
		accCalc.refresh();
	}

	protected SingleStatistics getTopPosterStatistics() {
		List items = new ArrayList();
		List postingUsers = new ArrayList();

		// The three counts come first, so they appear above both user lists in the rendered table.
		items.add(new TextStatSection("Overview"));
		items.add(new TextStatItem("# writing users", String.valueOf(boardCalc
				.getParticipatedUsers().size()), ""));

		items.add(new TextStatItem("# reading users", String.valueOf(accCalc
				.getNumOfAccessingUsers()), ""));

		// Readers who did not post, counted the same way as the reading-only list below.
		items.add(new TextStatItem("# only reading users", String
				.valueOf(countOnlyReadingUsers()), ""));

		items.add(new TextStatSection("Posting users"));
		// With no posters, the section heading is still emitted but stays empty.
		if (boardCalc.getParticipatedUsers().size() > 0) {
			int i = 1;
			for (CalcStaticBoardData.UserParticipation userpart : (List<CalcStaticBoardData.UserParticipation>) boardCalc
					.getParticipatedUsers()) {
				items
						.add(new TextStatItem(
								String.valueOf(i++),
								userpart.getUser().getLogin() + " ( " + userpart.getUser().getFirstName()
										+ " " + userpart.getUser().getLastName()
										+ ")",
								"",
								"Number of postings: "
										+ userpart.getNumOfMessages()));
				// Collected here so the reading-only section below can skip posters, which means
				// this loop must run before that one.
				postingUsers.add(userpart.getUser());
			}
		}

		items.add(new TextStatSection("Reading-Only users"));
		if (accCalc.getUserList().size() > 0) {
			int i = 1;
			for (Person user : (List<Person>) accCalc.getUserList()) {
				// The check uses List.contains and therefore Person equality. Numbering advances
				// only for listed readers, so with readers A, B and C where B posted, A is 1 and C
				// is 2.
				if (!postingUsers.contains(user))
					items.add(new TextStatItem(String.valueOf(i++),
							user.getLogin() + " ( " + user.getFirstName() + " " + user.getLastName() + ")", ""));
			}
		}
		SingleStatistics s = new SingleStatistics(
				"MessageBoard participants overview",
				StatisticRenderingHelper.createTextualStatistics(items),
				StatisticsAlternative.StatisticsTypeEnum.TABLE, "");
		return s;
	}

	/**
	 * Rebuilds the poster list on its own because the count is emitted before the posting section
	 * fills postingUsers. With 5 readers of whom 2 posted, it returns 3.
	 */
	private int countOnlyReadingUsers() {
		List posters = new ArrayList();
		for (CalcStaticBoardData.UserParticipation userpart : (List<CalcStaticBoardData.UserParticipation>) boardCalc
				.getParticipatedUsers())
			posters.add(userpart.getUser());
		int count = 0;
		for (Person user : (List<Person>) accCalc.getUserList())
			if (!posters.contains(user))
				count++;
		return count;
	}

	public SingleStatistics[] getStatisticsReports() {
		return new SingleStatistics[] { this.getTopPosterStatistics(), };
	}

	public TimespanData getTimespanDefinition() {
		return timespanData;
	}

	public MonitorSingleObjectData getMonitoredObject() {
		return objectData;
	}

	public SelectGroupsData getSelectedGroupsDefinition() {
		return groupsData;
	}

}
