package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.util.CustomGroupContainer;
import at.jku.fim.welearn.objects.user.util.CustomPersonContainer;
import at.jku.fim.welearn.objects.user.util.ExcludeSpecialPersonsFilter;
import at.jku.fim.welearn.objects.user.util.SelectGroupDialog;
import at.jku.fim.welearn.objects.user.util.SelectPersonDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.filters.CompositeSystemObjectFilter;
import at.jku.fim.welearn.widgets.filters.ExcludeObjectsFilter;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.WizardWindow;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Base class for user wizards.
 */
public abstract class BaseUserWizardWindow extends WizardWindow {
	/**
	 * The tables and containers are set only by the create...SelectionPanel methods. Until a panel
	 * is built, getGroups and getPersons return null, and the button handlers below assume the
	 * matching fields are already set.
	 */
	private Table groupsTable;
	private CustomGroupContainer groupsContainer;
	private CustomPersonContainer usersContainer;
	private Table usersTable;

	public BaseUserWizardWindow(Window parent, String caption) {
		super(parent, caption);
	}

	/**
	 * Add a new user.
	 * 
	 * @param info
	 *            information about the new user
	 * @return the new user
	 * @throws PersistenceException
	 *             if the user cannot be added to the underlying object
	 *             container.
	 * @throws AccessViolationException
	 *             if the user has insufficient rights for creating a new user.
	 */
	protected Person addUser(UserInfo info) throws PersistenceException,
			AccessViolationException {
		// The logged-in user acts as the acting person for every helper call below. The cast
		// assumes the application user is a Person.
		Person current = (Person) getApplication().getUser();
		Person newUser;

		// The user is created first because the home rights and group memberships refer to it by
		// login. If a later step throws, the user already exists along with any memberships added
		// so far.
		newUser = SystemObjectHelper.createUser(info.getLogin(),
				info.getPass1(), info.getFirstName(), info.getLastName(), info
						.getHomeFolderLocation(), info
						.getSkeletonFolderLocation(), current);

		SystemObjectHelper.setDefaultHomeRights(newUser, info
				.getUserCanModifyHomeFolder(), current);

		// add user to selected groups
		Collection groups = info.getGroups();
		// A null or empty group collection skips membership entirely. Null elements and elements
		// that are not Groups are ignored.
		if (groups != null && !groups.isEmpty()) {
			Iterator it = groups.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o != null && o instanceof Group) {
					SystemObjectHelper.addUserToGroup(newUser.getLogin(),
							((Group) o).getName(), current);
				}
			}
		}
		return newUser;
	}

	/**
	 * Add a new group.
	 * 
	 * @param info
	 *            information about the new group
	 * @return the new group
	 * @throws PersistenceException
	 *             if the group cannot be added to the underlying object
	 *             container.
	 * @throws AccessViolationException
	 *             if the user has insufficient rights for creating a new group.
	 */
	protected Group addGroup(GroupInfo info) throws PersistenceException,
			AccessViolationException {
		// The logged-in user is passed as the acting person to both the creation call and the
		// membership calls.
		Person current = (Person) getApplication().getUser();
		Group newGroup;

		/* add the new group */
		newGroup = SystemObjectHelper.createGroup(info.getName(), current);

		// add users to newly created group
		Collection users = info.getUsers();
		// A null or empty user collection yields a group without members. Null elements and
		// elements that are not Persons are skipped.
		if (users != null && !users.isEmpty()) {
			Iterator it = users.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o != null && o instanceof Person) {
					SystemObjectHelper.addUserToGroup(((Person) o).getLogin(),
							newGroup.getName(), current);
				}
			}
		}
		return newGroup;
	}

	/**
	 * Create a new panel that allows the user to select the groups of which the
	 * user should be a member of.
	 * 
	 * @return a new panel
	 */
	protected Panel createGroupSelectionPanel() {
		Panel grpPanel = new Panel();
		Label infoText;
		Button addGrp, removeGrp;
		OrderedLayout tools;

		// Each call creates a fresh container, so any groups chosen before are discarded.
		groupsContainer = new CustomGroupContainer();

		groupsTable = new Table("Groups", groupsContainer);
		groupsTable.setSelectable(true);
		// Multi-select makes the table value a Set, which the cast in removeGroups depends on.
		groupsTable.setMultiSelect(true);
		groupsTable.setColumnHeaderMode(2);
		groupsTable.setPageLength(15);
		groupsTable.setImmediate(true);

		tools = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		tools.setStyle("toolbar");

		// The button invokes this window's method by the name "addGroups", so renaming that method
		// means changing this string too.
		addGrp = new ImageButton(new ThemeResource("adduser/add_to_group.gif"),
				"Add to group", this, "addGroups");
		addGrp.setDescription("Add to one or more groups");
		addGrp.dependsOn(groupsTable);
		tools.addComponent(addGrp);

		removeGrp = new ImageButton(new ThemeResource(
				"adduser/remove_from_group.gif"), "Remove from group", this,
				"removeGroups");
		removeGrp.setDescription("Remove from the selected group(s)");
		removeGrp.dependsOn(groupsTable);
		tools.addComponent(removeGrp);

		infoText = new Label("", 3);
		infoText.setStyle("highlight");
		infoText
				.setValue("Please keep in mind that each system user should be at <br/>"
						+
						" least member of group <strong>Users</strong> or alternatively of <strong>Administrators</strong>!");
		grpPanel.addComponent(tools);
		grpPanel.addComponent(infoText);
		grpPanel.addComponent(groupsTable);

		return grpPanel;
	}

	/**
	 * Returns a collection of those {@link Group}s that the user is planned to
	 * be a member of.
	 * 
	 * @return the groups or null if the group selection panel was not created yet
	 */
	protected Collection getGroups() {
		// Returns null until createGroupSelectionPanel has run.
		if (groupsContainer != null) {
			return groupsContainer.getGroups();
		}
		return null;
	}

	/**
	 * Shows a dialog for adding one ore more groups. Groups that are already
	 * in the list are excluded from the selection.
	 */
	public final void addGroups() {
		// The dialog reports back through the method named "doAddGroups" on this window.
		SelectGroupDialog d = new SelectGroupDialog(
				"Select groups to add", this, "doAddGroups");
		// Groups already listed are filtered out of the dialog so they cannot be added twice.
		d.setGroupsFilter(new ExcludeObjectsFilter(getGroups()));
		d.open();
	}
	
	/**
	 * Adds the selected group(s) to this collection.
	 * @param e
	 */
	public final void doAddGroups(Dialog.DialogEvent e) {
		// Any return value other than OK leaves the list unchanged. A null or empty result does
		// the same.
		if (MessageDialog.OK.equals(e.getReturnValue())) {
			Collection choosen = (Collection)e.getResult();
			if (choosen == null || choosen.isEmpty()) return;
			Iterator it = choosen.iterator();
			while(it.hasNext()) {
				Object o = it.next();
				if (o!=null && o instanceof Group) {
					groupsContainer.addGroup((Group)o);
				}
			}
		}
	}

	/**
	 * Removes the currently selected group(s) from the groups collection.
	 */
	public final void removeGroups() {
		// The Set cast holds because the table is multi-select. An empty selection is a no-op.
		Set selected = (Set) groupsTable.getValue();
		if (selected == null || selected.isEmpty()) {
			return;
		}
		Object o;
		Iterator i = selected.iterator();
		while (i.hasNext()) {
			o = i.next();
			if (o != null && o instanceof Group) {
				groupsContainer.removeGroup((Group) o);
			}
		}
	}

	/**
	 * Create a new panel that allows the user to select the users(s) that
	 * should be added into a group.
	 * 
	 * @return a new panel
	 */
	protected Panel createUserSelectionPanel() {
		Panel grpPanel = new Panel();
		Button addGrp, removeGrp;
		OrderedLayout tools;

		// Each call creates a fresh container, so previously chosen members are discarded.
		usersContainer = new CustomPersonContainer();

		usersTable = new Table("Members", usersContainer);
		usersTable.setSelectable(true);
		usersTable.setMultiSelect(true);
		usersTable.setColumnHeaderMode(2);
		usersTable.setPageLength(15);
		usersTable.setImmediate(true);

		tools = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		tools.setStyle("toolbar");

		// The buttons are bound by the method names "addUsers" and "removeUsers", so those strings
		// must follow any rename.
		addGrp = new ImageButton(new ThemeResource("adduser/user_add.gif"),
				"Add user", this, "addUsers");
		addGrp.setDescription("Add one or more users");
		addGrp.dependsOn(usersTable);
		tools.addComponent(addGrp);

		removeGrp = new ImageButton(new ThemeResource(
				"adduser/user_delete.gif"), "Remove user", this, "removeUsers");
		removeGrp.setDescription("Remove the selected user(s)");
		removeGrp.dependsOn(usersTable);
		tools.addComponent(removeGrp);

		grpPanel.addComponent(tools);
		grpPanel.addComponent(usersTable);

		return grpPanel;
	}

	/**
	 * Returns a collection of {@link Person}s that are planned to be a member
	 * of the group. The group itself is initially unknown.
	 * 
	 * @return the persons or null if the user selection panel was not created yet
	 */
	protected Collection getPersons() {
		if (usersContainer != null) {
			return usersContainer.getPersons();
		}
		return null;
	}

	/**
	 * Shows a dialog for adding one ore more persons. Special persons and
	 * persons that are already in the member list are excluded from the
	 * selection.
	 */
	public final void addUsers() {
		SelectPersonDialog d = new SelectPersonDialog(
				"Select users to add", this, "doAddUsers");
		// Both filters apply: special persons and persons already in the member list are hidden.
		CompositeSystemObjectFilter sof = new CompositeSystemObjectFilter();
		sof.addFilter(new ExcludeSpecialPersonsFilter(false));
		sof.addFilter(new ExcludeObjectsFilter(getPersons()));
		d.setPersonsFilter(sof);
		d.open();
	}
	
	/**
	 * Adds the selected persons to this collection.
	 * @param e
	 */
	public final void doAddUsers(Dialog.DialogEvent e) {
		// Only OK adds anything. Null elements and elements that are not Persons are ignored.
		if (MessageDialog.OK.equals(e.getReturnValue())) {
			Collection choosen = (Collection)e.getResult();
			if (choosen == null || choosen.isEmpty()) return;
			Iterator it = choosen.iterator();
			while(it.hasNext()) {
				Object o = it.next();
				if (o!=null && o instanceof Person) {
					usersContainer.addPerson((Person)o);
				}
			}
		}
	}

	/**
	 * Removes the currently selected user(s) from the member list of the group.
	 */
	public final void removeUsers() {
		// The Set cast relies on the table being multi-select. An empty selection does nothing.
		Set selected = (Set) usersTable.getValue();
		if (selected == null || selected.isEmpty()) {
			return;
		}
		Object o;
		Iterator i = selected.iterator();
		while (i.hasNext()) {
			o = i.next();
			if (o != null && o instanceof Person) {
				usersContainer.removePerson((Person) o);
			}
		}
	}

	/**
	 * Data holder filled by the wizard steps and read by addUser. By default the home location is
	 * "/home", the skeleton location is empty, and the user may modify the home folder.
	 */
	protected static class UserInfo {
		private String login;
		private String pass1;
		private String pass2;
		private String lastName;
		private String firstName;
		private String homeFolderLocation = "/home";
		private String skeletonFolderLocation = "";
		private Boolean userCanModifyHomeFolder = Boolean.TRUE;
		/**
		 * addUser skips elements that are not Groups.
		 */
		private Collection groups;

		public String getFirstName() {
			return firstName;
		}

		public Collection getGroups() {
			return groups;
		}

		public String getHomeFolderLocation() {
			return homeFolderLocation;
		}

		public String getLastName() {
			return lastName;
		}

		public String getLogin() {
			return login;
		}

		public String getPass1() {
			return pass1;
		}

		public String getPass2() {
			return pass2;
		}
		
		public String getSkeletonFolderLocation() {
			return skeletonFolderLocation;
		}
		
		public Boolean getUserCanModifyHomeFolder() {
			return userCanModifyHomeFolder;
		}
		
		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}
		
		public void setGroups(Collection groups) {
			this.groups = groups;
		}
		
		public void setHomeFolderLocation(String homeFolderLocation) {
			this.homeFolderLocation = homeFolderLocation;
		}
		
		public void setLastName(String lastName) {
			this.lastName = lastName;
		}
		
		public void setLogin(String login) {
			this.login = login;
		}
		
		public void setPass1(String pass1) {
			this.pass1 = pass1;
		}
		
		public void setPass2(String pass2) {
			this.pass2 = pass2;
		}
		
		public void setSkeletonFolderLocation(String skeletonFolderLocation) {
			this.skeletonFolderLocation = skeletonFolderLocation;
		}
		
		public void setUserCanModifyHomeFolder(Boolean userCanModifyHomeFolder) {
			this.userCanModifyHomeFolder = userCanModifyHomeFolder;
		}
	}

	/**
	 * Data holder read by addGroup. It skips elements of users that are not Persons.
	 */
	protected static class GroupInfo {
		private String name;
		private Collection users;

		public String getName() {
			return name;
		}

		public Collection getUsers() {
			return users;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUsers(Collection users) {
			this.users = users;
		}
	}
}
