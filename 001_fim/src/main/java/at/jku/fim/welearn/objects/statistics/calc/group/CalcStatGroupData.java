/*
 * Gathers group and user statistics by inspecting the current groups folder and users folder
 * rather than audit records. doReset creates fresh, empty results, and doRefresh then fills them
 * in two passes. The first pass collects the groups and gives each group name a zero count. The
 * second pass walks the users, adds one to each of their groups' counts, and sorts users by
 * whether they belong to "Users", "Administrators", both or neither. doRefresh only appends to the
 * fields and assumes they are non-null, so doReset must run before each refresh.
 */
package at.jku.fim.welearn.objects.statistics.calc.group;

import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Tries to extract the data necessary for calculating the group statistics
 * without using auditing data (i.e. by inspecting the current group objects).
 * 
 */
public class CalcStatGroupData extends StatisticsDataCalculation {

	protected Collection groups;

	protected Collection users;

	/**
	 * Maps group name to an Integer count of users holding a membership in a group of that name;
	 * only names seeded from the groups folder are counted.
	 */
	protected HashMap userGroupCount;

	protected int numUsersNotInUsersAdmins;

	/**
	 * Users in neither "Users" nor "Administrators", leaving out the accounts named "system",
	 * "everybody" and "owner"; the matching count field grows in step with it.
	 */
	protected Collection usersNotInUsersAdmins;

	protected int numUsersBothInUsersAdmins;

	/**
	 * Users in both "Users" and "Administrators", paired with numUsersBothInUsersAdmins.
	 */
	protected Collection usersBothInUsersAdmins;

	protected void doReset() {
		groups = new Vector();
		users = new Vector();
		userGroupCount = new HashMap();
		numUsersNotInUsersAdmins = 0;
		numUsersBothInUsersAdmins = 0;
		usersNotInUsersAdmins = new Vector();
		usersBothInUsersAdmins = new Vector();
	}

	protected void doRefresh() throws Exception {
		// Get Groups
		SystemObject groupsFolder = PersistenceManager.instance().load(
				ObjectIdentifier.GROUPS_FOLDER, false);
		SystemObjectIterator groupIter = groupsFolder.getChildren().iterator();
		while (groupIter.hasNext()) {
			SystemObject nextObj = groupIter.next();
			if (!(nextObj instanceof Group)) {
				continue;
			}
			Group nextGroup = (Group) nextObj;
			groups.add(nextGroup);
			// Seeding with zero lists memberless groups with a count of 0, and two groups with the
			// same name share one entry.
			userGroupCount.put(nextGroup.getName(), new Integer(0));
		}

		// Get Users
		SystemObject usersFolder = PersistenceManager.instance().load(
				ObjectIdentifier.USERS_FOLDER, false);
		SystemObjectIterator userIter = usersFolder.getChildren().iterator();
		while (userIter.hasNext()) {
			SystemObject nextObj = userIter.next();
			if (!(nextObj instanceof Person)) {
				continue;
			}
			// Get nextUser
			Person nextUser = (Person) nextObj;
			users.add(nextUser);

			boolean usersMembership = false;
			boolean adminsMembership = false;

			SystemObjectIterator userGroupIter = nextUser.getGroups().iterator();
			while (userGroupIter.hasNext()) {
				Group nextUserGroup = (Group) userGroupIter.next();
				
				if (nextUserGroup.getName().equals("Users")) {
					usersMembership = true;
				}
				if (nextUserGroup.getName().equals("Administrators")) {
					adminsMembership = true;
				}
				// A null lookup means the group name was not seeded, so it is not counted; e.g. a
				// user in "Users" and "Tutors" moves both counts from 0 to 1 when both were
				// seeded.
				Object val = userGroupCount.get(nextUserGroup.getName());
				if (val!=null) {
					int groupCount = ((Integer) val).intValue();
					groupCount++;
					userGroupCount.put(nextUserGroup.getName(), new Integer(
							groupCount++));
				}
			}
			// Users in neither group are filtered once more by name before they are recorded.
			if (!usersMembership && !adminsMembership) {				
				if (!nextUser.getName().equals("system") && 
					!nextUser.getName().equals("everybody") &&
					!nextUser.getName().equals("owner")) {
					numUsersNotInUsersAdmins++;
					usersNotInUsersAdmins.add(nextUser);
				}				
			}
			// This check is independent of the one above and cannot match the same user, since it
			// needs both flags set.
			if ((usersMembership && adminsMembership)) {
				numUsersBothInUsersAdmins++;
				usersBothInUsersAdmins.add(nextUser);
			}
		}
	}

	/**
	 * The getters return the live collections; a later doReset assigns new objects, so references
	 * taken earlier keep the old data.
	 */
	public Collection getGroups() {
		return groups;
	}

	public int getNumOfGroups() {
		return groups.size();
	}

	/**
	 * @return Returns the numUsersBothInUsersAdmins.
	 */
	public int getNumUsersBothInUsersAdmins() {
		return numUsersBothInUsersAdmins;
	}

	/**
	 * @return Returns the numUsersNotInUsersAdmins.
	 */
	public int getNumUsersNotInUsersAdmins() {
		return numUsersNotInUsersAdmins;
	}

	/**
	 * @return Returns the userGroupCount.
	 */
	public HashMap getUserGroupCount() {
		return userGroupCount;
	}

	/**
	 * @return Returns the users.
	 */
	public Collection getUsers() {
		return users;
	}

	/**
	 * @return Returns the usersBothInUsersAdmins.
	 */
	public Collection getUsersBothInUsersAdmins() {
		return usersBothInUsersAdmins;
	}
	/**
	 * @return Returns the usersNotInUsersAdmins.
	 */
	public Collection getUsersNotInUsersAdmins() {
		return usersNotInUsersAdmins;
	}
}
