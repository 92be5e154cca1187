package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.filters.CompositeSystemObjectFilter;
import at.jku.fim.welearn.widgets.filters.ExcludeObjectsFilter;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.MatchStringPropertyFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Window listing a group's members, with adding, removing, moving and copying of members, and
 * filtering of the list by one person attribute. Write access to the group gates every change, and
 * each person also needs write access to be affected.
 */
public class GroupManagerWindow extends Window implements Property.ValueChangeListener
	{
		private static final Logger LOGGER = Logger.getLogger(GroupManagerWindow.class);
		/**
		 * These are indexes into ICONS and buttons. ALL_BUTTONS is the array length and must stay
		 * one more than the largest index.
		 */
		private static final int REFRESH = 0;
		private static final int ADD_FILTER = 1;
		private static final int REMOVE_FILTER = 2;
		private static final int ADD_USER = 3;
		private static final int REMOVE_USER = 4;
		private static final int COPY_TO_GROUP = 5;
		private static final int MOVE_TO_GROUP = 6;
		private static final int ALL_BUTTONS = 7;
		private static ThemeResource[] ICONS = new ThemeResource[ALL_BUTTONS];
		static
			{
				ICONS[REFRESH] = new ThemeResource("filemanager/reload_32x32.gif");
				ICONS[ADD_FILTER] = new ThemeResource("filemanager/add_filter_32x32.gif");
				ICONS[REMOVE_FILTER] = new ThemeResource("filemanager/remove_filter_32x32.gif");
				ICONS[ADD_USER] = new ThemeResource("filemanager/user_add_32x32.gif");
				ICONS[REMOVE_USER] = new ThemeResource("filemanager/user_delete_32x32.gif");
				ICONS[COPY_TO_GROUP] = new ThemeResource("filemanager/user_copy_32x32.gif");
				ICONS[MOVE_TO_GROUP] = new ThemeResource("filemanager/user_move_32x32.gif");
			}
		/**
		 * PROPERTIES and PROPERTY_CAPTIONS are parallel arrays: entry i of one pairs with entry i
		 * of the other. Both maps and the filter Select rely on that pairing.
		 */
		private static final String[] PROPERTIES = { "firstName", "lastName", "login" };
		private static final String[] PROPERTY_CAPTIONS = { "first name", "last name", "login name" };
		private static final Map captionsToProperties;
		private static final Map propertiesToCaptions;
		static
			{
				captionsToProperties = new HashMap(PROPERTIES.length);
				propertiesToCaptions = new HashMap(PROPERTIES.length);
				for (int i = 0; i < PROPERTIES.length; ++i)
					{
						captionsToProperties.put(PROPERTY_CAPTIONS[i], PROPERTIES[i]);
						propertiesToCaptions.put(PROPERTIES[i], PROPERTY_CAPTIONS[i]);
					}
			}

		private Group group;
		private GroupMembersContainer membersContainer;
		private Table membersTable;
		private MessagePanel messagePanel;
		private ImageButton[] buttons;
		private Panel filtersPanel;
		private Label filtersDescriptionLabel;
		private boolean filtersEnabled = false;
		private String filterProperty;
		private String filterString;
		private SystemObjectFilter personsFilter;

		public GroupManagerWindow(final Group _group)
			{
				super("Group: " + _group.getName());
				group = _group;
			}

		@Override
		public void attach()
			{
				super.attach();
				// createInterface reads the current user through getApplication(), so it runs
				// after super.attach().
				createInterface();
			}

		public void valueChange(final Property.ValueChangeEvent event)
			{
				// This is registered on the table only when the user may write the group. It keeps
				// button state in step with the selection.
				updateButtons();
			}

		public void actionRefresh()
			{
				membersContainer.refresh();
				// Clearing the selection after the reload leaves the selection-dependent buttons
				// disabled.
				membersTable.setValue(null);
				updateButtons();
			}

		public void actionNewMember()
			{
				final Person user = (Person) getApplication().getUser();
				try
					{
						// This is checked here to refuse early, and again in doAddMembers, because
						// the dialog answer comes back later through a separate call.
						if (!RightsManager.instance().checkWrite(user, group))
							{
								messagePanel.showMessage(
										"<strong>Cannot add members.</strong> You do not have permission to change the members of this group",
										0);
								return;
							}
						// doAddMembers is called by name when the dialog closes, so that method
						// must keep its name.
						final SelectPersonDialog dialog = new SelectPersonDialog("Select user(s) to add to group: " + group.getName(), this, "doAddMembers");
						// We do not offer system users, nor users that
						// are already in the group.
						final CompositeSystemObjectFilter compositeFilter = new CompositeSystemObjectFilter();
						// Special persons and current members are excluded, so the dialog offers
						// only people who can still be added.
						compositeFilter.addFilter(new ExcludeSpecialPersonsFilter(false));
						compositeFilter.addFilter(new PersonsInGroupFilter(group, false));
						dialog.setPersonsFilter(compositeFilter);
						dialog.open();
					} 
				catch (final Exception e)
					{
						LOGGER.error(e);
					}
			}

		/**
		 * Adds a list of Persons (that were returned by a SelectPersonDialog) to the
		 * current group.
		 * 
		 * The list of persons is expected to be a Set of Persons; if the result
		 * of the dialog box is null or empty, we do nothing.
		 */
		public void doAddMembers(final Dialog.DialogEvent event)
			{
				if (!MessageDialog.OK.equals(event.getReturnValue()))
					return;

				final Set selectionSet = (Set) event.getResult();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				final Person user = (Person) getApplication().getUser();
				try
					{
						final RightsManager rights = RightsManager.instance();
						if (!rights.checkWrite(user, group))
							{
								messagePanel.showMessage(
										"<strong>Cannot add members.</strong> You do not have permission to change the members of this group",
										0);
								return;
							}
						final Iterator it = selectionSet.iterator();
						while (it.hasNext())
							{
								final Person person = (Person) it.next();
								// Persons the user cannot write are skipped silently. The rest are
								// still added.
								if (!rights.checkWrite(user, person))
									continue;
								((Group) group.mutableInstance()).addMember((Person) person.mutableInstance());
							}
					} 
				catch (final Exception e)
					{
						LOGGER.error(e);
					}
				actionRefresh();
			}

		public void actionRemoveMember()
			{
				final Set selectionSet = (Set) membersTable.getValue();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				final Person user = (Person) getApplication().getUser();
				final RightsManager rights = RightsManager.instance();
				try
					{
						if (!rights.checkWrite(user, group))
							{
								messagePanel.showMessage(
										"<strong>Cannot remove members.</strong> You do not have permission to change the members of this group",
										0);
								return;
							}

						// Every name or string taken from stored data or user input goes into HTML
						// message text, so it passes through escapeHtml.
						String message = "<p>You are about to remove the " + selectionSet.size() + " member(s) selected.</p>";

						// Now, if some of the selected users are not part of any other
						// group than "Users", we might need to delete them. However,
						// we need to give the user a choice, so, we warn him.
						boolean hasDeletionCandidates = false;
						// The dialog text is built from these candidates, but removeMembers
						// computes them again when the answer arrives.
						final Collection deletionCandidates = getDeletionCandidates(selectionSet);
						if (deletionCandidates != null && !deletionCandidates.isEmpty())
							{
								hasDeletionCandidates = true;
								String groups = "'Users'";
								// When this group is itself "Users", it is named only once in the
								// message.
								if (!"Users".equals(group.getName()))
									{
										groups = groups + " and '" + escapeHtml(group.getName()) + "'";
									}
								message = message + "<p>The following users are candidates for deletion" + " because they are not members of any"
										+ " other group except " + groups + ": " + "<br>";
								for (final Iterator i = deletionCandidates.iterator(); i.hasNext();)
									{
										final Person person = (Person) i.next();
										message = message + "<strong>" + escapeHtml(person.getLastName()) + " " + escapeHtml(person.getFirstName()) + " ("
												+ escapeHtml(person.getLogin()) + ")</strong>" + "<br>";
									}
								message = message + "<p>You have the following options:" + "<ul>" + "<li>only remove the selected members"
										+ " from this group;</li>" + "<li>remove the selected members and"
										+ " also delete the users in the above list from the system; or,</li>"
										+ "<li>cancel this operation.</li></ul></p>";
							}
						final MessageDialog dialog = new RemoveMembersDialog(this, "Remove group members?", message, hasDeletionCandidates);
						dialog.addListener(this, "doRemoveMembers");
						dialog.open();
					} 
				catch (final PersistenceException e)
					{
						LOGGER.error(e);
					}
			}

		public void doRemoveMembers(final Dialog.DialogEvent event)
			{
				// RemoveMembersDialog maps its remove-only and plain OK buttons to NO and its
				// delete button to YES. Any answer other than CANCEL therefore removes members,
				// and only YES also deletes users.
				if (MessageDialog.CANCEL.equals(event.getReturnValue()))
					return;
				else
					removeMembers(MessageDialog.YES.equals(event.getReturnValue()));
			}

		public void removeMembers(final boolean deleteUsers)
			{
				// The selectionSet is the set of Person objects selected in the
				// members table. If it is null or empty, we do nothing.
				Collection deletionCandidates = null;
				final Set selectionSet = (Set) membersTable.getValue();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				if (deleteUsers)
					{
						// Candidates are computed before any member is removed. Removal changes
						// each person's group list, so a person in only "Users" and this group
						// would no longer pass the two-group test afterwards.
						deletionCandidates = getDeletionCandidates(selectionSet);
					}

				final Person user = (Person) getApplication().getUser();
				final SystemPath pathToUsersFolder = new SystemPath(ObjectIdentifier.USERS_FOLDER);
				try
					{
						final RightsManager rights = RightsManager.instance();
						// Without write access to the group the loop is skipped with no message,
						// and the view is only refreshed.
						if (rights.checkWrite(user, group))
							{
								final Iterator it = selectionSet.iterator();
								while (it.hasNext())
									{
										final Person person = (Person) it.next();
										if (!rights.checkWrite(user, person))
											continue;
										((Group) group.mutableInstance()).removeMember((Person) person.mutableInstance());
										// A person is deleted only after removal from this group,
										// and only if found as a candidate before the loop. People
										// skipped by the write check are neither removed nor
										// deleted.
										if (deleteUsers && deletionCandidates != null && deletionCandidates.contains(person))
											{
												// The user is no longer in any other group, so it is
												// deleted from the system.
												SystemObjectHelper.deleteSystemObject((Person) person.mutableInstance(), pathToUsersFolder, user);
											}
									}
							}
					} 
				catch (final PersistenceException e)
					{
						LOGGER.error(e);
					} 
				catch (final AccessViolationException e)
					{
						LOGGER.error(e);
					}
				// This runs even after a logged exception. Members handled before the failure stay
				// changed.
				actionRefresh();
			}

		/**
		 * Filters out the Person objects that are candidates for deletion.
		 * 
		 * A Person instance is a candidate for deletion if said Person is not a
		 * member of any other group apart from the "Users" group and the
		 * currently managed group.
		 * 
		 * @param personsSet
		 *            a Collection of Person objects who are all member of the current
		 *            group.
		 * @return Collection A Collection of the Person objects from the
		 *         personsSet that are candidates for deletion. If the input
		 *         collection was empty or null, or if no user was found in it
		 *         that was not also member of any other group than "Users" and
		 *         the currently managed group, then a null value is returned.
		 */
		private Collection getDeletionCandidates(final Collection personsSet)
			{
				final Collection deletionCandidates = new LinkedList();
				if (personsSet == null || personsSet.isEmpty())
					{
						return null;
					}

				Group usersGroup = null;
				final SystemPath rootFolder = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
				try
					{
						rootFolder.changeDirectory("/groups/Users");
						usersGroup = (Group) rootFolder.currentDirectory();
					} 
				catch (final Exception e)
					{
						// If "Users" cannot be loaded, no one becomes a candidate, and the remove
						// dialog offers only plain removal.
						LOGGER.error("Unable to load '/groups/Users'", e);
						return null;
					}
				final Iterator it = personsSet.iterator();
				while (it.hasNext())
					{
						final Person person = (Person) it.next();
						final SystemObjectList groups = person.getGroups();
						if (groups != null)
							{
								// An empty group list also marks the person as a candidate. A null
								// list never does.
								if (groups.isEmpty())
									{
										deletionCandidates.add(person);
									} 
								else if (groups.size() <= 2)
									{
										// Make sure the only groups he is a member of
										// are the current group and the "Users" group.
										if (groups.contains(usersGroup) && groups.contains(group))
											{
												deletionCandidates.add(person);
											}
									}
							}
					}
				// Callers test for null, not emptiness, so "no candidates" is returned as null.
				return deletionCandidates.isEmpty() ? null : deletionCandidates;
			}

		public void actionMoveMember()
			{
				final Set selectionSet = (Set) membersTable.getValue();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				final Person user = (Person) getApplication().getUser();
				final RightsManager rights = RightsManager.instance();
				try
					{
						if (!rights.checkWrite(user, group))
							{
								messagePanel.showMessage(
										"<strong>Cannot move members.</strong> You do not have permission to change the members of this group",
										0);
								return;
							}

						// Selecting the group to move the users to.
						// We expect only one group.
						// The current group is excluded from the group selection.
						final SelectGroupDialog dialog = new SelectGroupDialog("Select group to move members to");
						dialog.setGroupsFilter(new ExcludeObjectsFilter(group));
						// Only one group may be chosen, so doMoveMembers receives a single Group
						// as the result.
						dialog.setMultipleSelectionEnabled(false);
						dialog.addListener(this, "doMoveMembers");
						dialog.open();
					} 
				catch (final PersistenceException e)
					{
						LOGGER.error(e);
					}
			}

		/**
		 * Moves the Persons selected in the member-list from the current group
		 * to the Group that was selected in the modal dialog. If no Group was
		 * selected or the selection is null or empty, we do nothing.
		 * 
		 * Rights checks are performed for the current and the destination group
		 * before any attempt to move the Persons in the list is executed.
		 */
		public void doMoveMembers(final Dialog.DialogEvent event)
			{
				if (!MessageDialog.OK.equals(event.getReturnValue()))
					return;

				Group destinationGroup = (Group) event.getResult();
				if (destinationGroup == null)
					return;

				final Set selectionSet = (Set) membersTable.getValue();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				final Person user = (Person) getApplication().getUser();
				try
					{
						final RightsManager rights = RightsManager.instance();
						if (!rights.checkWrite(user, group))
							{
								messagePanel.showMessage(
										"<strong>Cannot move members.</strong> You do not have permission to change the members of this group",
										0);
								return;
							}
						// Both groups are checked before any person is moved, so a refusal leaves
						// all memberships unchanged.
						if (!rights.checkWrite(user, destinationGroup))
							{
								messagePanel.showMessage("<strong>Cannot move members." + "</strong> You do not have permission to change "
										+ "the members of group:" + escapeHtml(destinationGroup.getName()), 0);
								return;
							}

						// The mutable instance is taken once, before the loop, so every person is
						// added to that same instance.
						if (destinationGroup.isImmutable())
							{
								destinationGroup = (Group) destinationGroup.mutableInstance();
							}

						final Iterator i = selectionSet.iterator();
						while (i.hasNext())
							{
								final Person oldPerson = (Person) i.next();
								final Person newPerson = (Person) oldPerson.mutableInstance();
								if (!rights.checkWrite(user, newPerson))
									continue;
								// Each person is removed from this group first and then added to
								// the destination. A person failing the write check stays where
								// they are.
								((Group) group.mutableInstance()).removeMember(newPerson);
								destinationGroup.addMember(newPerson);
							}
					} 
				catch (final Exception e)
					{
						LOGGER.error(e);
					}
				actionRefresh();
			}

		public void actionCopyMember()
			{
				final Set selectionSet = (Set) membersTable.getValue();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				// No rights check here. doCopyMembers checks the destination group when the answer
				// arrives.
				final SelectGroupDialog dialog = new SelectGroupDialog("Select group to copy members to");
				dialog.setGroupsFilter(new ExcludeObjectsFilter(group));
				dialog.setMultipleSelectionEnabled(false);
				dialog.addListener(this, "doCopyMembers");
				dialog.open();
			}

		/**
		 * Adds the Persons selected in the member-list to the Group that was
		 * selected in the modal dialog. If no Group was selected or the
		 * selection is null or empty, we do nothing.
		 * 
		 * A rights check is performed for the destination group, before any
		 * attempt to copy the Persons in the list is executed.
		 */
		public void doCopyMembers(final Dialog.DialogEvent event)
			{
				if (!MessageDialog.OK.equals(event.getReturnValue()))
					return;

				Group destinationGroup = (Group) event.getResult();
				if (destinationGroup == null)
					return;

				final Set selectionSet = (Set) membersTable.getValue();
				if (selectionSet == null || selectionSet.isEmpty())
					return;

				// Checking to see if the user can change the membership of
				// the destination group
				final Person user = (Person) getApplication().getUser();
				try
					{
						final RightsManager rights = RightsManager.instance();
						// Only the destination needs write access here, since copying leaves this
						// group unchanged.
						if (!rights.checkWrite(user, destinationGroup))
							{
								messagePanel.showMessage("<strong>Cannot copy members." + "</strong> You do not have permission to change "
										+ "the members of group:" + escapeHtml(destinationGroup.getName()), 0);
								return;
							}

						// Work on a mutable instance of the destination group.
						if (destinationGroup.isImmutable())
							{
								destinationGroup = (Group) destinationGroup.mutableInstance();
							}

						// Now we add the persons in the selection set one at a time
						// to the destination group, checking each person for the
						// "Write" permission before adding.
						final Iterator i = selectionSet.iterator();
						while (i.hasNext())
							{
								final Person oldPerson = (Person) i.next();
								final Person newPerson = (Person) oldPerson.mutableInstance();
								if (!rights.checkWrite(user, newPerson))
									continue;
								destinationGroup.addMember(newPerson);
							}
					} 
				catch (final Exception e)
					{
						LOGGER.error(e);
					}
				actionRefresh();
			}

		/**
		 * Enables or disables the filter GUI, show the full or partial member
		 * lists
		 */
		public void toggleFilters()
			{

				filtersEnabled = !filtersEnabled;

				// toggling the filter GUI
				if (filtersEnabled)
					{
						filtersPanel.setVisible(true);
					} 
				else
					{
						filtersPanel.setVisible(false);
					}
				// refiltering with the new parameters
				refilter();
				updateButtons();
			}

		/**
		 * Applies the filters and refilters the list
		 */
		public void refilter()
			{
				MatchStringPropertyFilter filter = null;
				final StringBuffer buffer = new StringBuffer();

				// A filter is built only when filtering is on, an attribute is chosen and the
				// string is not blank. Otherwise null goes to the container and the label reports
				// all members.
				if (filtersEnabled && filterProperty != null && filterString != null && filterString.trim().length() > 0)
					{
						// The filter matches the trimmed string, while the label below shows the
						// string as typed.
						filter = new MatchStringPropertyFilter(Person.class, filterProperty, 2, filterString.trim());
						// Example label: Currently showing only members whose <strong>last
						// name</strong> contains the string <strong>ab</strong>. The caption comes
						// from the fixed table and is not escaped.
						buffer.append(" whose <strong>").append(propertiesToCaptions.get(filterProperty)).append("</strong>" + " contains the string <strong>")
								.append(escapeHtml(filterString)).append("</strong> ");
					}
				if (buffer.length() > 0)
					{
						buffer.insert(0, "Currently showing only members ");
					} 
				else
					{
						buffer.append("Currently showing all members");
					}
				filtersDescriptionLabel.setValue(buffer.toString());

				membersContainer.setFilter(filter);
			}

		/**
		 * Creates the GUI components
		 */
		private void createInterface()
			{
				final OrderedLayout toolBar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
				toolBar.setStyle("toolbar");
				// The array is indexed by the button constants. Every index below ALL_BUTTONS must
				// be filled by createButton before the dependsOn loop below, or that loop fails on
				// a null entry.
				buttons = new ImageButton[ALL_BUTTONS];

				createButton(REFRESH, "Refresh", "Update the display to show recent changes.", "actionRefresh", toolBar);
				createButton(ADD_FILTER, "Filtering", "Apply filters to limit the number of members shown.", "toggleFilters", toolBar);
				// REMOVE_FILTER starts hidden. updateButtons shows exactly one of the two filter
				// buttons, depending on filtersEnabled.
				createButton(REMOVE_FILTER, "Filtering", "Disable filters to view all members in the current group.", "toggleFilters", toolBar).setVisible(false);
				toolBar.addComponent(new Box.VerticalSeparator());
				createButton(ADD_USER, "Add member", "Add a new member to this group.", "actionNewMember", toolBar);
				createButton(REMOVE_USER, "Remove member", "Remove the selected member(s) from this group.", "actionRemoveMember", toolBar);
				toolBar.addComponent(new Box.VerticalSeparator());
				// Toolbar order follows these calls, not the index constants, so Move appears
				// before Copy.
				createButton(MOVE_TO_GROUP, "Move to group", "Move the selected member(s) to another group.", "actionMoveMember", toolBar);
				createButton(COPY_TO_GROUP, "Copy to group", "Copy the selected member(s) to another group.", "actionCopyMember", toolBar);
				toolBar.addHorizontalGlue();
				addComponent(toolBar);

				messagePanel = new MessagePanel();
				addComponent(messagePanel);

				// Creating the filtering panel
				createFiltersPanel();
				addComponent(filtersPanel);
				filtersPanel.setVisible(false);

				// Creating the list of users
				membersContainer = new GroupMembersContainer(group);
				membersTable = new Table("Members", membersContainer);
				membersTable.setColumnHeaderMode(0);
				membersTable.setPageLength(15);
				addComponent(membersTable);

				try
					{
						final Person user = (Person) getApplication().getUser();
						// Only users who may change the group get a selectable table. For everyone
						// else the selection stays empty, so the selection-dependent buttons stay
						// disabled.
						if (RightsManager.instance().checkWrite(user, group))
							{
								membersTable.setSelectable(true);
								membersTable.setMultiSelect(true);
								membersTable.setImmediate(true);
								membersTable.addListener(this);
							}
					} 
				catch (final PersistenceException e)
					{
						LOGGER.error(e);
					}

				for (int i = 0; i < buttons.length; ++i)
					{
						// All buttons except REFRESH depend on the members table.
						if (i != REFRESH)
							{
								buttons[i].dependsOn(membersTable);
							}
					}
				// Buttons are created disabled. This first call sets their real state and reads
				// membersTable, so it must come after the table is built.
				updateButtons();
			}

		/**
		 * clickMethod is registered by name as the click handler, so the action methods must keep
		 * these names. The button is returned so the caller can chain calls on it.
		 */
		private ImageButton createButton(final int buttonIndex, final String caption, final String description, final String clickMethod,
				final OrderedLayout buttonPanel)
			{
				final ImageButton result = new ImageButton(ICONS[buttonIndex], caption);
				if (clickMethod != null)
					{
						result.addListener(Button.ClickEvent.class, this, clickMethod);
					}
				result.setDescription(description);
				result.setEnabled(false);
				buttonPanel.addComponent(result);
				buttons[buttonIndex] = result;
				return result;
			}

		private void updateButtons()
			{
				final RightsManager rights = RightsManager.instance();
				final Person user = (Person) getApplication().getUser();
				try
					{
						// If the rights lookup fails, the buttons keep their previous state.
						final boolean canEditGroup = rights.checkWrite(user, group);
						final Set selectionSet = (Set) membersTable.getValue();
						final boolean hasSelection = selectionSet != null && !selectionSet.isEmpty();
						// The refresh button is always hidden. Refreshing happens through
						// updateState and after each action.
						buttons[REFRESH].setVisible(false);
						buttons[ADD_FILTER].setVisible(!filtersEnabled);
						buttons[ADD_FILTER].setEnabled(!filtersEnabled);
						buttons[REMOVE_FILTER].setVisible(filtersEnabled);
						buttons[REMOVE_FILTER].setEnabled(filtersEnabled);
						buttons[ADD_USER].setEnabled(canEditGroup);
						buttons[REMOVE_USER].setEnabled(canEditGroup && hasSelection);
						buttons[MOVE_TO_GROUP].setEnabled(canEditGroup && hasSelection);
						buttons[COPY_TO_GROUP].setEnabled(canEditGroup && hasSelection);
					} 
				catch (final PersistenceException e)
					{
						LOGGER.error(e);
					}
			}

		@Override
		public void updateState()
			{
				super.updateState();
				// Every state update reloads the members and clears the table selection.
				actionRefresh();
			}

		private void createFiltersPanel() throws UnsupportedOperationException, Property.ReadOnlyException, Property.ConversionException
			{
				filtersPanel = new Panel("Filter users");
				filtersPanel.setVisible(false);

				final OrderedLayout filters = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
				filters.setStyle("form");
				final Select attributeSelect = new Select("Show members whose");
				attributeSelect.addContainerProperty("desc", String.class, "");
				attributeSelect.setItemCaptionPropertyId("desc");
				for (int i = 0; i < PROPERTIES.length; ++i)
					{
						final Item item = attributeSelect.addItem(PROPERTIES[i]);
						// If addItem yields no item, its caption is not set.
						if (item != null)
							{
								item.getItemProperty("desc").setValue(PROPERTY_CAPTIONS[i]);
							}
					}
				attributeSelect.setMultiSelect(false);
				// MethodProperty reaches getFilterProperty and setFilterProperty by name. The
				// Select stores the item id, which is a name from PROPERTIES, not its caption.
				attributeSelect.setPropertyDataSource(new MethodProperty(this, "filterProperty"));
				filters.addComponent(attributeSelect);
				final TextField filterStringField = new TextField("contains", new MethodProperty(this, "filterString"));
				filters.addComponent(filterStringField);
				filtersPanel.addComponent(filters);

				filtersDescriptionLabel = new Label("", 3);
				filtersDescriptionLabel.setStyle("highlight");
				filtersPanel.addComponent(filtersDescriptionLabel);

				final OrderedLayout buttonsPanel = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
				buttonsPanel.setStyle("form");
				buttonsPanel.addHorizontalGlue();

				// The widgets only store their values. The list changes only when refilter runs
				// from this button or from toggleFilters.
				final Button applyButton = new Button("Apply filters", this, "refilter");
				applyButton.dependsOn(attributeSelect);
				applyButton.dependsOn(filterStringField);
				buttonsPanel.addComponent(applyButton);

				buttonsPanel.addComponent(new Button("Do no filter members", this, "toggleFilters"));
				filtersPanel.addComponent(buttonsPanel);
			}

		private static String escapeHtml(final String text)
			{
				// String.valueOf turns null into the text "null", so a missing name shows as that
				// word instead of throwing. Example: O'Neil & <b> becomes O&#39;Neil &amp;
				// &lt;b&gt;.
				final String value = String.valueOf(text);
				final StringBuffer result = new StringBuffer(value.length());
				for (int i = 0; i < value.length(); ++i)
					{
						final char c = value.charAt(i);
						switch (c)
							{
								case '&': result.append("&amp;"); break;
								case '<': result.append("&lt;"); break;
								case '>': result.append("&gt;"); break;
								case '"': result.append("&quot;"); break;
								case '\'': result.append("&#39;"); break;
								default: result.append(c);
							}
					}
				return result.toString();
			}

		public String getFilterProperty()
			{
				return filterProperty;
			}

		/**
		 * The filter Select calls this through MethodProperty by name, so the name and signature
		 * must stay.
		 */
		public void setFilterProperty(final String string)
			{
				filterProperty = string;
			}

		public String getFilterString()
			{
				return filterString;
			}

		/**
		 * The filter text field calls this through MethodProperty by name, so the name and
		 * signature must stay.
		 */
		public void setFilterString(final String string)
			{
				filterString = string;
			}

		/**
		 * Removal confirmation whose buttons depend on whether deletion candidates exist.
		 */
		private static class RemoveMembersDialog extends MessageDialog
			{
				private static int REMOVE_ONLY = 0;
				private static int REMOVE_AND_DELETE = 1;

				/**
				 * powerUser is true exactly when the caller found deletion candidates.
				 */
				public RemoveMembersDialog(final Window parent, final String caption, final Object message, final boolean powerUser)
					{
						super(parent, caption, message, 3, (powerUser ? REMOVE_AND_DELETE : REMOVE_ONLY));
					}

				@Override
				protected void addButtons(final int buttonType)
					{
						if (REMOVE_AND_DELETE == buttonType)
							{
								addButton(new Button("Only remove group members"), NO);
								addButton(new Button("Remove members and delete users"), YES);
							} 
						else
							{
								// OK returns NO, so doRemoveMembers treats it as remove-only, the
								// same as the first button of the other set.
								addButton(new Button((String) BUTTON_CAPTIONS.get(OK)), NO);
							}
						addButton(new Button((String) BUTTON_CAPTIONS.get(CANCEL)), CANCEL);
					}
			}
	}
