/*
 * Builds two reports about group membership from a CalcStatGroupData calculator that maps group
 * names to member counts. The first report is a horizontal 3D bar chart of members per group, with
 * a table alternative. The second is a text table that covers the total group count, the 'Users'
 * and 'Administrators' groups, users in neither or both of those groups, and the remaining groups
 * sorted by name. reset creates a fresh calculator and doRefresh asks it to recompute.
 * getStatisticsReports calls the builders only while a calculator exists and reports valid data;
 * otherwise it returns an empty array.
 */
package at.jku.fim.welearn.objects.statistics.impl.group;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.group.CalcStatGroupData;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.objects.statistics.util.TextStatItem;
import at.jku.fim.welearn.objects.statistics.util.TextStatSection;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.util.SortOrder;

public class GroupStatistics extends StatisticsCategory {

	/**
	 * Replaced by each reset and stays null until the first one, so getStatisticsReports checks it
	 * for null before use.
	 */
	private CalcStatGroupData groupCalc;

	protected void reset() {
		groupCalc = new CalcStatGroupData();
	}

	protected void doRefresh() {		
		groupCalc.refresh();
	}

	public SingleStatistics getTextualGroupMemberStatistics() {
		// Maps each group name to an Integer member count; the casts below rely on that value
		// type.
		Map users = groupCalc.getUserGroupCount();

		// Copies both calculator collections into lists, so the loops below work on their own
		// snapshots.
		List member_both = new ArrayList(groupCalc.getUsersBothInUsersAdmins());
		List member_none = new ArrayList(groupCalc.getUsersNotInUsersAdmins());

		StringBuffer sb_both = new StringBuffer();
		StringBuffer sb_none = new StringBuffer();

		// Builds the extra text listing affected accounts. Two people named a and b give "Affected
		// account(s): a, b". An empty list leaves the buffer empty, so the item gets "" as its
		// extra text.
		Iterator i = member_both.iterator();	
		while(i.hasNext()) {
			// The prefix is added only before the first name, because the buffer is empty only at
			// that point.
			if(sb_both.length()==0)
				sb_both.append("Affected account(s): ");
			Person p = (Person)i.next();
			sb_both.append(p.getName());
			// Adds a separator only when another name follows, so the text has no trailing comma.
			if(i.hasNext())
				sb_both.append(", ");
		}

		i = member_none.iterator();
		while(i.hasNext()) {
			if(sb_none.length()==0)
				sb_none.append("Affected account(s): ");
			Person p = (Person)i.next();
			sb_none.append(p.getName());
			if(i.hasNext())
				sb_none.append(", ");
		}

		List lines = new ArrayList();
		lines.add(new TextStatSection("Overview"));
		lines.add(new TextStatItem("# groups", String.valueOf(groupCalc.getNumOfGroups()), "Overall number of groups in WeLearn system"));
		// A group missing from the map counts as 0 instead of failing on the Integer cast and
		// unboxing.
		int users_count = users.get("Users") != null  ? ((Integer)users.get("Users")).intValue() : 0;
		int admins_count = users.get("Administrators") != null  ? ((Integer)users.get("Administrators")).intValue() : 0;
		lines.add(new TextStatSection("Special groups"));
		lines.add(new TextStatItem("# users in 'Users'", String.valueOf(users_count), "Number of WeLearn users who are member of 'Users' group."));
		lines.add(new TextStatItem("# users in 'Administrators'", String.valueOf(admins_count), "Number of WeLearn users who are member of 'Administrators' group."));
		lines.add(new TextStatItem("# users in no such group", String.valueOf(groupCalc.getNumUsersNotInUsersAdmins()), "Number of WeLearn users (system users 'system', 'owner' and 'everybody' not included) who are neither member of 'Users' nor 'Administrators' group. Each WeLearn user should be member of exactly one of these two groups.", sb_none.toString()));
		lines.add(new TextStatItem("# users in both groups", String.valueOf(groupCalc.getNumUsersBothInUsersAdmins()), "Number of WeLearn users who are members of 'Users' AND 'Administrators' group. Each WeLearn user should be member of exactly one of these two groups.", sb_both.toString()));

		// Copies the key set into a list so it can be sorted. The sort uses natural String order,
		// which is case-sensitive and puts uppercase names before lowercase ones.
		List all_names = new ArrayList(groupCalc.getUserGroupCount().keySet());
		Collections.sort(all_names);
		lines.add(new TextStatSection("Other Groups - Sorted by group name"));
		for(Iterator name = all_names.iterator(); name.hasNext(); ) {
			String group_name = (String)name.next();
			// Skips the two special groups, because the "Special groups" section already reports
			// them.
			if(!group_name.equals("Users") && !group_name.equals("Administrators")) {
				lines.add(new TextStatItem(group_name, String.valueOf(users.get(group_name)), 
					"Number of WeLearn users who are member of the '" + group_name + "' group."));
			}
		}

		Component c = StatisticRenderingHelper.createTextualStatistics(lines);
		return new SingleStatistics("Textual groups' overview", c, StatisticsAlternative.StatisticsTypeEnum.TABLE, 
			"This statistic shows an overview of all existing WeLearn groups. <ul><li><i>Please note that <b>ALL</b> user accounts (also the disabled ones) are taken into account!</i></li></ul>");	
	}


	public SingleStatistics getGroupMemberStatistics() {

        Map users = groupCalc.getUserGroupCount();
        DefaultKeyedValues key_vals = new DefaultKeyedValues();
        Collection groups = groupCalc.getGroups();
        
        // Takes group names from getGroups and looks up each count in the map by name.
        for(Iterator i = groups.iterator(); i.hasNext(); ) {
        	Group g = (Group)i.next();
        	String group_name = g.getName();
        	key_vals.addValue(group_name, (Integer)users.get(group_name));
        }
        // Sorts in descending order, so the largest group comes first in both the chart and the
        // table built from key_vals.
        key_vals.sortByValues(SortOrder.DESCENDING);

        JFreeChart chart = ChartFactory.createBarChart3D("WeLearn group membership", "Groups", "# members",
			DatasetUtilities.createCategoryDataset("Groups", key_vals),	PlotOrientation.HORIZONTAL,
			false, true, false);		
		StatisticRenderingHelper.harmonizeCategoryBarChart(chart);
		// Set after the harmonize call, so this is the final label position for the group axis.
		chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.STANDARD);

		Chart welearnChart = new Chart("", chart);					
		SingleStatistics statChart = new SingleStatistics("Group membership statistic", welearnChart, StatisticsAlternative.StatisticsTypeEnum.BARCHART, 
			"This statistic lists all existing WeLearn groups and for each group the number of members.");	

		// Built from the same sorted key_vals as the chart, so the table rows follow the chart's
		// order.
		StatisticsAlternative alternative = new StatisticsAlternative(
			StatisticRenderingHelper.createTextualStatFromKeyedValues(key_vals, "Group", "# members", false), 
			StatisticsAlternative.StatisticsTypeEnum.TABLE);			
		statChart.addStatisticsAlternative(alternative);

		return statChart;
	}

	public SingleStatistics[] getStatisticsReports() {
		// Both reports are produced only when the calculator exists and has valid data.
		if(groupCalc != null && groupCalc.containsValidData())
			return new SingleStatistics[] {getGroupMemberStatistics(), getTextualGroupMemberStatistics()};
		return new SingleStatistics[0];
	}
}
