/*
 * Lists users of the selected groups who are currently online in a paged two-column table. reset
 * builds the calculator from groupsData, and doRefresh refreshes it. getStatisticsReports builds
 * the table from the calculator's current user list only when the calculator exists and reports
 * valid data; otherwise it returns no report.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcStaticWhosOnlineData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.Iterator;

public class UserWhoIsOnlineStatistics extends StatisticsCategory implements
		SelectGroupsInjectable {

	/**
	 * Null until reset.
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
		Table onlineT = new Table("List of online Users");
		contentP.addComponent(onlineT);
		// Shows 20 rows per page.
		onlineT.setPageLength(20);
		onlineT.addContainerProperty("Username", String.class, "", "Username",
				null, null);
		onlineT.addContainerProperty("Full name", String.class, "",
				"Full name", null, null);
		// column header mode 2
		onlineT.setColumnHeaderMode(2);
		// Row ids are consecutive Integers from 0, so each user gets a distinct item id even when
		// names repeat.
		int idx = 0;
		Iterator iter = onlineCalc.getOnlineUsers().iterator();
		while (iter.hasNext()) {
			CalcStaticWhosOnlineData.OnlineUser currentUser = (CalcStaticWhosOnlineData.OnlineUser) iter
					.next();
			// Full name is the last name, a space, then the first name.
			String fullName = currentUser.getUser().getLastName() + " "
					+ currentUser.getUser().getFirstName();
			onlineT.addItem(new Object[] { currentUser.getUser().getName(),
					fullName }, new Integer(idx++));
		}
		// description
		String desc = "List of users of selected groups who are currently logged in.";
		desc += "<ul>";
		desc += "<li><i>Automatical logouts (by timeout) are taken into account with a delay.";
		desc += "</li></ul>";
		SingleStatistics result = new SingleStatistics("Who is currently online?",
				contentP, StatisticsAlternative.StatisticsTypeEnum.TABLE, desc);
		return result;
	}

	public SingleStatistics[] getStatisticsReports() {
		// The null check covers calls made before reset; an empty array means no report at all
		// rather than an empty table.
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
