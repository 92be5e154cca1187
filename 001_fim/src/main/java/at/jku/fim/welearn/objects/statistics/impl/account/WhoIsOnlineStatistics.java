/*
 * Lists users of the selected groups who are currently online in a paged table. Beside username
 * and full name, it shows each user's formatted login time and how long they have been online as
 * hours and minutes. reset builds the calculator from groupsData, and doRefresh refreshes it.
 * getStatisticsReports builds the table only when the calculator exists and reports valid data;
 * otherwise it returns no report.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcStaticWhosOnlineData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.Calendar;
import java.util.Iterator;

public class WhoIsOnlineStatistics extends StatisticsCategory implements
		SelectGroupsInjectable {

	/**
	 * Null until reset; the guard in getStatisticsReports covers that case.
	 */
	private CalcStaticWhosOnlineData onlineCalc;

	private SelectGroupsData groupsData = new SelectGroupsData();

	protected void reset() {
		onlineCalc = new CalcStaticWhosOnlineData(groupsData);
	}

	protected void doRefresh() {
		onlineCalc.refresh();
	}

	public SingleStatistics getWhosOnlineStatistics() {
		Panel contentP = new Panel();
		Table onlineT = new Table("List of online users");
		contentP.addComponent(onlineT);
		onlineT.setPageLength(20);
		onlineT.addContainerProperty("Username", String.class, "", "Username",
				null, null);
		onlineT.addContainerProperty("Full name", String.class, "",
				"Full name", null, null);
		// These two columns default to null rather than the empty string, but every row fills all
		// four cells.
		onlineT.addContainerProperty("Login Time", String.class, null,
				"Login Time", null, null);
		onlineT.addContainerProperty("Online for ...", String.class,
				null, "Online for ...", null, null);
		// column header mode 2
		onlineT.setColumnHeaderMode(2);
		// Row ids are consecutive Integers from 0, so duplicate names still get distinct items.
		int idx = 0;
		Iterator iter = onlineCalc.getOnlineUsers().iterator();
		while (iter.hasNext()) {
			CalcStaticWhosOnlineData.OnlineUser currentUser = (CalcStaticWhosOnlineData.OnlineUser) iter
					.next();
			String fullName = currentUser.getUser().getLastName() + " "
					+ currentUser.getUser().getFirstName();
			// LoginTime
			String loginT = Formats.DATE_AND_TIME.format(currentUser
					.getLoginDate());
			// Online since
			int onlineMinutes = (int) ((Calendar.getInstance().getTime()
					.getTime() - currentUser.getLoginDate().getTime()) / (1000 * 60));
			// Elapsed milliseconds since login are divided by 60000 and truncated to whole
			// minutes, then split. Example: 125 minutes gives "2 hours, 5 minutes". 59 gives "59
			// minutes" because the hour part is left out when zero, and 60 gives "1 hour, 0
			// minutes".
			int hours = onlineMinutes / 60;
			int minutes = onlineMinutes % 60;
			String onlineS = "";
			if (hours > 0)
				onlineS += String.valueOf(hours) + " hour"
						+ (hours == 1 ? "" : "s") + ", ";
			onlineS += String.valueOf(minutes) + " minute"
					+ (minutes == 1 ? "" : "s");
			// fill
			onlineT.addItem(new Object[] { currentUser.getUser().getName(),
					fullName, loginT, onlineS }, new Integer(idx++));
		}
		// description
		String desc = "List of all users who are currently logged in.";
		desc += "<ul>";
		desc += "<li><i>Automatical logouts (by timeout) are taken into account with a delay.";
		desc += "</li></ul>";
		SingleStatistics result = new SingleStatistics("Who is online?",
				contentP, StatisticsAlternative.StatisticsTypeEnum.TABLE, desc);
		return result;
	}

	public SingleStatistics[] getStatisticsReports() {
		// The null check covers calls made before reset; an empty array means no report rather
		// than an empty table.
		if (onlineCalc != null && onlineCalc.containsValidData()) {
			return new SingleStatistics[] { getWhosOnlineStatistics() };
		}
		// nothing to display
		return new SingleStatistics[] {};
	}

	public SelectGroupsData getSelectedGroupsDefinition() {
		return groupsData;
	}
}
