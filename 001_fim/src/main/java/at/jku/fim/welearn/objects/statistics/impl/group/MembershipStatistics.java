/*
 * Produces a single text table that lists each selected person with the names of the groups they
 * belong to. The selection criteria are held in a SelectGroupsData created once in the constructor
 * and handed out through getSelectedGroupsDefinition. reset builds a new CalcStatMembershipData
 * around that same object, so selection changes apply to every later calculator, and doRefresh
 * recomputes it. The report is returned only when a calculator exists and holds valid data.
 */
package at.jku.fim.welearn.objects.statistics.impl.group;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.group.CalcStatMembershipData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.objects.statistics.util.TextStatItem;
import at.jku.fim.welearn.objects.statistics.util.TextStatSection;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MembershipStatistics extends StatisticsCategory implements SelectGroupsInjectable {

	private CalcStatMembershipData groupCalc;
	/**
	 * Created once and kept across resets. This is the same instance that
	 * getSelectedGroupsDefinition exposes for editing.
	 */
	private SelectGroupsData groupsData;
	

	public MembershipStatistics() {
		groupsData = new SelectGroupsData();
	}

	protected void reset() {
		groupCalc = new CalcStatMembershipData(groupsData);
	}

	protected void doRefresh() {				
		groupCalc.refresh();
	}
	
	public SingleStatistics getTextualGroupMemberStatistics() {
		// Keys are Person objects and each value is a List of Group, as the casts in the loop
		// below require.
		Map membership = groupCalc.getMembershipData();
		List mem_keys = new ArrayList(membership.keySet());
		
		// # sort keys according to alphabet
		Collections.sort(mem_keys, new Comparator() {
				// Orders people by login name using case-sensitive String comparison.
				// Collections.sort is stable, so people with equal names keep their map order.
				public int compare(Object obj1, Object obj2) {
					SystemObject so1 = (SystemObject)obj1;
					SystemObject so2 = (SystemObject)obj2;
					return so1.getName().compareTo(so2.getName());
				}
			});

		List lines = new ArrayList();
		// An empty selection still yields one section header, which tells the viewer that no
		// account matched.
		if(mem_keys.size() > 0)
			lines.add(new TextStatSection("Membership overview of selected user accounts"));
		else
			lines.add(new TextStatSection("No user account available with selected criterias"));
		
		for(Iterator i = mem_keys.iterator(); i.hasNext(); ) {
			Person p = (Person)i.next();
			List groups = (List)membership.get(p);

			StringBuffer val_buf = new StringBuffer("");
			Iterator inner_i = groups.iterator();
			// Joins group names with ", ". A person with no groups gets an empty value.
			while(inner_i.hasNext()) {
				Group g = (Group)inner_i.next();
				val_buf.append(g.getName());
				if(inner_i.hasNext())
					val_buf.append(", ");
			}
			
			// The label has the form "name (last first)"; the description is left empty.
			lines.add(new TextStatItem(p.getName() + " (" + p.getLastName() + " " + p.getFirstName() + ")", val_buf.toString(), ""));
		}
		
		Component c = StatisticRenderingHelper.createTextualStatistics(lines);
		return new SingleStatistics("Group membership", c, StatisticsAlternative.StatisticsTypeEnum.TABLE, 
			"This statistics shows an overview of selected users and their groups memberships.");
	}	
	
	public SingleStatistics[] getStatisticsReports() {
		if(groupCalc != null && groupCalc.containsValidData())
			return new SingleStatistics[] {getTextualGroupMemberStatistics()};
		return new SingleStatistics[0];
	}	

	/**
	 * @see at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable#getSelectedGroupsDefinition()
	 */
	public SelectGroupsData getSelectedGroupsDefinition() {
		return groupsData;
	}
}
