package at.jku.fim.welearn.objects.statistics.calc.group;

import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the data which is necessary for generating the group membership
 * statistics.
 * 
 */
public class CalcStatMembershipData extends StatisticsDataCalculation {

	protected SelectGroupsData groupsData;

	/**
	 * Maps each included Person to a list of its groups, sorted by name.
	 */
	protected Map membershipData;

	public CalcStatMembershipData(SelectGroupsData groupsData) {
		this.groupsData = groupsData;
	}

	protected void doReset() {
		membershipData = new HashMap();
	}

	protected void doRefresh() throws Exception {
		// Get the folder with all the users inside
		SystemObject usersFolder = PersistenceManager.instance().load(
				ObjectIdentifier.USERS_FOLDER, false);

		// Without children the map stays empty, as left by the reset.
		if (usersFolder.getChildren() == null) {
			// No users present therefore the statistics can't be calculated.
			return;
		}
		// For each included user keep the complete group membership
		// information.
		SystemObjectIterator usrIter = usersFolder.getChildren().iterator();
		while (usrIter.hasNext()) {

			SystemObject currentObj = usrIter.next();

			if (!(currentObj instanceof Person)) {
				continue;
			}

			Person tmpPerson = (Person) currentObj;

			// Only users accepted by the group selection are recorded.
			if (!groupsData.isUserIncluded(tmpPerson)) {
				continue;
			}

			ArrayList memberships = new ArrayList();

			// A user without groups still gets an entry, mapped to an empty list.
			if (tmpPerson.getGroups() != null
					&& tmpPerson.getGroups().size() > 0) {
				SystemObjectIterator grpIter = tmpPerson.getGroups().iterator();
				while (grpIter.hasNext()) {
					memberships.add(grpIter.next());
				}

				// make sure the user's memberships are ordered alphabetically.
				Collections.sort(memberships, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						SystemObject so0 = (SystemObject) arg0;
						SystemObject so1 = (SystemObject) arg1;
						return so0.getName().compareTo(so1.getName());
					}

				});
			}
			membershipData.put(tmpPerson, memberships);
		}
	}

	/**
	 * @return Returns the membershipData.
	 */
	public Map getMembershipData() {
		return membershipData;
	}

}
