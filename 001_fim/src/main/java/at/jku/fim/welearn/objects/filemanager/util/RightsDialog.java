/*
 * Shows the users and groups that hold rights on one system object in a dialog, and lets an
 * authorized user change those rights. attach builds the widgets once through createInterface,
 * then updateControls switches between the shortcut, inherited-ACL and own-ACL views. The table
 * selection and toolbar buttons call public methods of this class by name. The edit panel is
 * rebuilt for each selected holder, with one Select per offered right. Inheritance toggles, added
 * holders and edited rights are sent as ChangeRight commands built by prepareExecuteCommand, and
 * the table's RightsContainer is refreshed afterwards.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.MessageBoard;
import at.jku.fim.welearn.objects.calendar.EventCalendar;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.util.ExcludeSpecialPersonsFilter;
import at.jku.fim.welearn.objects.user.util.SelectGroupDialog;
import at.jku.fim.welearn.objects.user.util.SelectPersonDialog;
import at.jku.fim.welearn.objects.utilities.ChangeRight;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.PermissionException;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.filters.ExcludeObjectsFilter;
import at.jku.fim.welearn.widgets.terminal.SystemError;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.DialogLayout;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class RightsDialog extends Dialog {
	private static final Logger LOGGER = Logger.getLogger(RightsDialog.class);
	
	/**
	 * Counterparts of <code>Permission</code> constants.
	 * Here used as indices for the <code>CMD_PARAMS</code>
	 * array.
	 */
	private static final int VISIBLE = 0;
	private static final int READ = 1;
	private static final int WRITE = 2;
	private static final int EXECUTE = 3;
		
	/**
	 * Further permissions; EDIT and ATTACH are only offered
	 * for some kinds of objects.
	 */
	private static final int CHANGE_RIGHTS = 4;
	private static final int EDIT = 5;
	private static final int ATTACH = 6;
	
	/**
	 * Values defined above can be used as indices
	 * in <code>CMD_PARAMS</code> and <code>PERMISSIONS</code>
	 * array.
	 */
	private static final int BASIC_RIGHTS = 5;
	/**
	 * ALL_RIGHTS is 7 and sizes the arrays for indices 0–6. BASIC_RIGHTS (5) bounds loops over
	 * indices 0–4, which includes CHANGE_RIGHTS, so those loops skip it explicitly.
	 */
	private static final int ALL_RIGHTS = BASIC_RIGHTS + 2;
	
	/**
	 * Tokens written after -grant, -deny or -reset in ChangeRight parameters. The one-letter
	 * tokens can be concatenated, so VISIBLE+READ+EXECUTE gives "vrx".
	 */
	private static final String[] CMD_PARAMS = new String[ALL_RIGHTS];
	static {
		CMD_PARAMS[VISIBLE] = "v";
		CMD_PARAMS[READ] = "r";
		CMD_PARAMS[WRITE] = "w";
		CMD_PARAMS[EXECUTE] = "x";
		CMD_PARAMS[CHANGE_RIGHTS] = "chgrights";
		CMD_PARAMS[EDIT] = "edit";
		CMD_PARAMS[ATTACH] = "attach";
	}
	
	private static final String[] EDITOR_CAPTIONS = new String[ALL_RIGHTS];
	static {
		EDITOR_CAPTIONS[VISIBLE] = "Visible";
		EDITOR_CAPTIONS[READ] = "Read";
		EDITOR_CAPTIONS[WRITE] = "Write";
		EDITOR_CAPTIONS[EXECUTE] = "Execute";
		EDITOR_CAPTIONS[CHANGE_RIGHTS] = "Change rights";
		EDITOR_CAPTIONS[EDIT] = "Edit";
		EDITOR_CAPTIONS[ATTACH] = "Attach";
	}
	
	private static final Permission[] PERMISSIONS = new Permission[ALL_RIGHTS];
	static {
		PERMISSIONS[VISIBLE] = Permission.VISIBLE;
		PERMISSIONS[READ] = Permission.READ;
		PERMISSIONS[WRITE] = Permission.WRITE;
		PERMISSIONS[EXECUTE] = Permission.EXECUTE;
		PERMISSIONS[CHANGE_RIGHTS] = Permission.CHANGE_RIGHTS;
		PERMISSIONS[EDIT] = Permission.EDIT;
		PERMISSIONS[ATTACH] = Permission.ATTACH;
	}
	
	/**
	 * The three states each right Select offers; they are also compared with the int returned by
	 * RightsManager.checkPermissionFull.
	 */
	private static final int RIGHT_DENY = -1;
	private static final int RIGHT_NOT_SET = 0;
	private static final int RIGHT_GRANT = 1;
	
	/**
	 * Parallel to RIGHTS_VALUES: index 0 pairs "Deny" with -1, index 1 pairs "Not set" with 0, and
	 * index 2 pairs "Grant" with 1.
	 */
	private static String[] RIGHTS_CAPTIONS = new String[] { "Deny", "Not set", "Grant" };
	
	private static Integer[] RIGHTS_VALUES = new Integer[] { new Integer(RIGHT_DENY), new Integer(RIGHT_NOT_SET), new Integer(RIGHT_GRANT) };
	
	/**
	 * Object whose ACL is edited; for a HardLink this is the link's target, and the link itself is
	 * kept in shortcut.
	 */
	private SystemObject systemObject;
	/**
	 * Person or group selected in the table; the editor, applyChangedRights and handleRight all
	 * act on it.
	 */
	private SystemObject currentHolder;
	/**
	 * Indexed by the right constants; entries for rights not offered for this object's kind stay
	 * null, and handleRight turns a null entry into a reset.
	 */
	private Select[] currentHolderRights;
	private HardLink shortcut;
	/**
	 * When true, the dialog only displays rights: the toolbar is hidden and every modifying
	 * handler returns early.
	 */
	private boolean showingShortcut = false;
	
	private Label inheritanceLabel;
	private Button toggleInheritanceButton;
	private OrderedLayout buttonBar;
	private RightsContainer rightsContainer;
	private Table rightsTable;
	private Panel rightsEditor;
	
	/**
	 * Guards createInterface so attaching the dialog again does not rebuild its widgets.
	 */
	private boolean initialized = false;
	/**
	 * Created in updateRightsEditor, so doModifyHolderRights depends on the editor having been
	 * built first.
	 */
	private Button cancelButton;
	
	public RightsDialog() {
		super();
	}

	public RightsDialog(final String caption) {
		super(caption);
	}
	
	public RightsDialog(final String caption, final SystemObject systemObject) {
		super(caption);
		this.setSystemObject(systemObject);
		// open() uses this name to find an already open window for the same object instead of
		// adding a second one.
		this.setName(systemObject.getOid().toString() + "_rights");
	}
	
	public void setSystemObject(final SystemObject systemObject) {
		this.systemObject = systemObject;
		// A shortcut shows its target's rights: the link is remembered and systemObject is
		// replaced by the object it points to.
		if (this.systemObject instanceof HardLink) {
			try {
				this.shortcut = (HardLink) this.systemObject;
				this.systemObject = shortcut.getObject();
				this.showingShortcut = true;
			} catch (final PersistenceException exception) {
				LOGGER.error("Unable to retrieve object pointed to by " + 
						systemObject.getName(), exception);
				// If the target cannot be loaded, systemObject is null and showingShortcut stays
				// false.
				this.systemObject = null;
			}
		}
	}
	
	public void attach() {
		super.attach();
		if (!this.initialized) {
			this.createInterface();
			this.initialized = true;
		}
		// Runs on every attach so the labels and visibility match the object's current ACL state.
		this.updateControls();
	}
	
	private void createInterface() {
		this.setBorder(BORDER_NONE);
		this.setWidth(600);
		this.setHeight(500);
		
		// Computed once when the widgets are built, so the button enablement is not recomputed
		// later; each handler checks the rights again.
		final boolean canModify = this.isCurrentUserAuthorizedForModifications() && !this.showingShortcut;
		
		// configure table
		this.rightsContainer = new RightsContainer(this.systemObject, 
				new ExcludeSpecialPersonsFilter(true));
		this.rightsTable = new Table("Users and groups", this.rightsContainer);
		this.rightsTable.setColumnHeaderMode(0);
		this.rightsTable.setMultiSelect(false);
		this.rightsTable.setImmediate(true);
		this.rightsTable.setPageLength(15);
		// The listener is bound by method name, so changeCurrentHolder must stay public and keep
		// this name; the same applies to the button callbacks below.
		this.rightsTable.addListener(Property.ValueChangeEvent.class, this, "changeCurrentHolder");
		
		// table settings
		final int noOfColumns = this.rightsContainer.getContainerPropertyIds().size();
		final String[] columnAlignments = new String[noOfColumns];
		
		// The first three container columns are aligned "b" and the rest are centered, which
		// assumes the container has at least three properties.
		columnAlignments[0] = "b";
		columnAlignments[1] = "b";
		columnAlignments[2] = "b";
		
		for (int cnt = 3; cnt < noOfColumns; cnt++) {
			columnAlignments[cnt] = "c";
		}
		this.rightsTable.setColumnAlignments(columnAlignments);
		
		final DialogLayout layout = new DialogLayout();
		this.setLayout(layout);
		
		// caption
		final Label caption = new Label("Change rights for '" + this.systemObject.getName() + "'");
		caption.setStyle("caption");
		layout.addComponent(caption, DialogLayout.TITLE_AREA);
		
		// inheritance label and button
		final OrderedLayout inheritanceRow = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		this.inheritanceLabel = new Label();
		this.inheritanceLabel.setStyle("highlight");
		inheritanceRow.addComponent(this.inheritanceLabel);
		if (!this.showingShortcut) {
			// This button exists only for non-shortcut objects; updateControls touches it only in
			// its non-shortcut branches, where it is never null.
			this.toggleInheritanceButton = new Button("", this, "toggleInheritance");
			this.toggleInheritanceButton.dependsOn(this.rightsTable);
			this.toggleInheritanceButton.setEnabled(canModify);
			inheritanceRow.addComponent(this.toggleInheritanceButton);
		}
		layout.addComponent(inheritanceRow);
		
		// button bar (modify, remove, add user, add group)
		this.buttonBar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		this.buttonBar.setStyle("toolbar");
		final ImageButton modifyButton = new ImageButton(new ThemeResource("filemanager/rights_modify.gif"),
				"Modify", this, "modifyHolderRights");
		modifyButton.setDescription("Change the rights for the selected user / group");
		modifyButton.dependsOn(this.rightsTable);
		modifyButton.setEnabled(canModify);
		final ImageButton removeButton = new ImageButton(new ThemeResource("filemanager/rights_remove.gif"),
				"Remove", this, "removeHolder");
		removeButton.setDescription("Remove the rights for the selected user / group");
		removeButton.dependsOn(this.rightsTable);
		removeButton.setEnabled(canModify);
		final ImageButton addUsersButton = new ImageButton(new ThemeResource("filemanager/rights_add_user.gif"),
				"Add user(s)", this, "addUsers");
		addUsersButton.setDescription("Select one or more users and assign them rights for this object");
		addUsersButton.setEnabled(canModify);
		final ImageButton addGroupsButton = new ImageButton(new ThemeResource("filemanager/rights_add_group.gif"),
				"Add group(s)", this, "addGroups");
		addGroupsButton.setDescription("Select one or more groups and assign them rights for this object");
		addGroupsButton.setEnabled(canModify);
		this.buttonBar.addComponent(modifyButton);
		this.buttonBar.addComponent(removeButton);
		this.buttonBar.addComponent(addUsersButton);
		this.buttonBar.addComponent(addGroupsButton);
		this.buttonBar.addHorizontalGlue();
		layout.addComponent(this.buttonBar);
			
		// rights editor
		this.rightsEditor = new Panel("Edit rights", 
				new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL));
		// Hidden until modifyHolderRights fills it for a selected holder.
		this.rightsEditor.setVisible(false);
		layout.addComponent(this.rightsEditor);
		
		// add table
		layout.addComponent(this.rightsTable);
		
		// close button
		final OrderedLayout closeRow = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		layout.addComponent(closeRow, DialogLayout.BOTTOM_AREA);
		closeRow.setStyle("form");
		closeRow.addHorizontalGlue();
		closeRow.addComponent(new Button("Close", new Button.ClickListener() {
			public void buttonClick(final Button.ClickEvent event) {
				RightsDialog.this.close();
			}}));
	}
	
	public void toggleInheritance() {
		// Checked again here because the button may have been enabled when rights or ACL state
		// differed.
		if (this.isCurrentUserAuthorizedForModifications() && !this.showingShortcut) {
			try {
				final Execute command = prepareExecuteCommand();
				final ArrayList parameters = new ArrayList();
				parameters.add("void");
				parameters.add("-what");
				parameters.add(this.systemObject.getName());
				// Flips the current state: an object with its own ACL gets "-inheritacl", and an
				// inheriting one gets "-ownacl".
				if (this.systemObject.hasOwnAcl()) {
					parameters.add("-inheritacl");
				} else {
					parameters.add("-ownacl");
				}
				command.setParameters(parameters);
				new ChangeRight().doCommand(command);
				if (!command.isSuccessful()) {
					LOGGER.error((String) command.getResult());
					this.toggleInheritanceButton.setComponentError(new SystemError(
							(String) command.getResult()));
				} else {
					this.toggleInheritanceButton.setComponentError(null);
				}
				
			} catch (final Exception exception) {
				LOGGER.error("Failed to toggle ACL inheritance", exception);
				this.toggleInheritanceButton.setComponentError(new SystemError(
						exception.getMessage()));
			}
			
			// The object is reloaded so that hasOwnAcl reflects the change before the container
			// and controls are refreshed; a reload failure is only logged.
			try {
				// refresh the system object
				PersistenceManager.instance().refresh(this.systemObject);
			} catch (Exception exception) {
				LOGGER.warn(exception);
			}
			this.rightsContainer.refresh();
			this.updateControls();
		}
	}
	
	public void changeCurrentHolder() {
		// Selecting another row while the editor is open rebuilds it for the new holder, so the
		// Selects never show a stale holder.
		this.currentHolder = (SystemObject) this.rightsTable.getValue();
		if (this.rightsEditor.isVisible()) {
			updateRightsEditor();
		}
	}
	
	public void modifyHolderRights() {
		if (this.cannotModifyObject()) {
			return;
		}
		// Does nothing without a selection; otherwise it sets currentHolder before building the
		// editor, which getRightsMenu reads.
		if (this.rightsTable.getValue() != null) {
			this.currentHolder = (SystemObject) this.rightsTable.getValue();
			this.updateRightsEditor();
			this.rightsEditor.setVisible(true);
		}
	}
	
	public void doModifyHolderRights() {
		if (this.cannotModifyObject()) {
			return;
		}
		// Sends the edited rights, then hides the editor; a failure is shown as a component error
		// on the editor panel.
		this.applyChangedRights();
		this.rightsEditor.setVisible(false);
		// cancelButton was created by updateRightsEditor, which modifyHolderRights ran before the
		// editor became visible.
		this.cancelButton.setCaption("Close");
	}
	
	public void removeHolder() {
		if (this.cannotModifyObject()) {
			return;
		}
		boolean errorOccurred = false;
		// Without a selection nothing happens; otherwise the editor is hidden so it cannot show a
		// holder that is being removed.
		if (this.rightsTable.getValue() != null) {
			this.rightsEditor.setVisible(false);
			final SystemObject toRemove = (SystemObject) this.rightsTable.getValue();
			try {
				final Acl acl = this.systemObject.getAcl();
				if (acl.isImmutable()) {
					final Acl mutableAcl = (Acl) acl.mutableInstance();
					mutableAcl.removeAce(toRemove.getOid());
				}
				// The container is re-read so the table shows the ACL as it stands after this
				// step.
				this.rightsContainer.refresh();
			} catch (final Exception exception) {
				LOGGER.error(exception);
				this.rightsTable.setComponentError(new SystemError("Unable to remove rights for '"
						+ toRemove.getName() + "'."));
				errorOccurred = true;
			}
			// The table's error marker is cleared only when no exception occurred, so an earlier
			// message stays until a successful removal.
			if (!errorOccurred) {
				this.rightsTable.setComponentError(null);
			}
		}
	}
	
	public void addUsers() {
		if (this.cannotModifyObject()) {
			return;
		}
		this.rightsEditor.setVisible(false);
		
		final SelectPersonDialog dialog = new SelectPersonDialog("Select user(s) to add", this, "doAddHolders");
		// Holders already listed in the container are excluded from the choice, so the same entry
		// is not added twice.
		dialog.setPersonsFilter(new ExcludeObjectsFilter(this.rightsContainer.getItemIds()));
		this.getApplication().addWindow(dialog);
	}
	
	public void addGroups() {
		if (!this.systemObject.hasOwnAcl() || !this.isCurrentUserAuthorizedForModifications()) {
			return;
		}
		
		this.rightsEditor.setVisible(false);
		
		final SelectGroupDialog dialog = new SelectGroupDialog("Select group(s) to add", this, "doAddHolders");
		dialog.setGroupsFilter(new ExcludeObjectsFilter(this.rightsContainer.getItemIds()));
		// The selection dialog calls doAddHolders on this dialog by name when it closes.
		this.getApplication().addWindow(dialog);
	}
	
	/**
	 * Handles the result of the SelectPersonDialog or SelectGroupDialog.
	 * 
	 * @param event
	 *            DialogEvent
	 */
	public void doAddHolders(final Dialog.DialogEvent event) {
		// The check is repeated because the selection dialog calls back later, when the ACL state
		// or the user's rights may have changed.
		if (!this.systemObject.hasOwnAcl() || !this.isCurrentUserAuthorizedForModifications()) {
			return;
		}
		
		// Only an OK result with a non-empty set adds anything; a cancelled or empty selection
		// leaves the ACL unchanged.
		if (MessageDialog.OK.equals(event.getReturnValue())) {
			final Set result = (Set) event.getResult();
			if (result != null && !result.isEmpty()) {
				boolean errorOccurred = false;
				// Each selected holder is tried on its own, so one failure does not stop the rest;
				// if several fail, the table shows the last error message.
				for (final Iterator iter = result.iterator(); iter.hasNext(); ) {
					final SystemObject current = (SystemObject) iter.next();
					try {
						doAddHolder(current);
					} catch (final PersistenceException exception) {
						LOGGER.error(exception);
						this.rightsTable.setComponentError(new SystemError(exception.getMessage()));
						errorOccurred = true;
					}
				}
				if (!errorOccurred) {
					this.rightsTable.setComponentError(null);
				}
				// The refresh happens after the loop, even when some additions failed, so the
				// table lists every holder that was added.
				this.rightsContainer.refresh();
			}
		}
	}
	
	/**
	 * Adds rights for the given authorization holder. This method assumes that the
	 * system object managed by this dialog has its own ACL.
	 */
	private void doAddHolder(final SystemObject entry) throws PersistenceException {
		try {
			final Execute command = this.prepareExecuteCommand();
			final ArrayList parameters = new ArrayList();
			parameters.add("void");
			parameters.add("-what");
			parameters.add(this.systemObject.getName());
			// Persons are addressed by login; any other holder is treated as a group under the
			// "/groups/" path.
			if (entry instanceof Person) {
				parameters.add("-person");
				parameters.add(((Person) entry).getLogin());
			} else {
				parameters.add("-group");
				parameters.add("/groups/" + entry.getName());
			}
			parameters.add("-grant");
			// New holders start with visible, read and execute, i.e. the token "vrx".
			parameters.add(CMD_PARAMS[VISIBLE] + CMD_PARAMS[READ] + CMD_PARAMS[EXECUTE]);
			command.setParameters(parameters);
			new ChangeRight().doCommand(command);
			if (!command.isSuccessful()) {
				LOGGER.error((String) command.getResult());
				throw new PersistenceException("Unable to add rights for '"
						+ entry.getName() + "'.");
			}			
		} catch (final Exception exception) {
			throw new PersistenceException("Unable to add rights for '" 
					+ entry.getName() + "'.");
		}
	}
	
	/**
	 * Updates the rights editor for the currently selected
	 * authorization holder.
	 */
	private void updateRightsEditor() {
		// Without its own ACL, or without change rights for the current user, the editor is
		// cleared and hidden instead of filled.
		if (!this.systemObject.hasOwnAcl() || !this.isCurrentUserAuthorizedForModifications()) {
			// nothing to do
			this.rightsEditor.removeAllComponents();
			this.rightsEditor.setCaption("");
			this.rightsEditor.setVisible(false);
		} else {
			// update rights details
			this.rightsEditor.setCaption("Edit rights for '" + this.currentHolder.getName() + "'");
			this.rightsEditor.removeAllComponents();
			// A fresh array on each rebuild means that rights not offered for this object stay
			// null.
			this.currentHolderRights = new Select[ALL_RIGHTS];
			
			final Button applyButton = new Button("Apply changes", this, "doModifyHolderRights");
			
			final OrderedLayout rightsLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
			this.rightsEditor.addComponent(rightsLayout);

			// The ATTACH bound is always true here, so the loop covers indices 0–4: visible, read,
			// write, execute and change rights.
			for (int cnt = VISIBLE; cnt <= ATTACH && cnt < BASIC_RIGHTS; cnt++) {
				this.currentHolderRights[cnt] = this.getRightsMenu(cnt);
				applyButton.dependsOn(this.currentHolderRights[cnt]);
				rightsLayout.addComponent(this.currentHolderRights[cnt]);
			}

			// Discussion forums additionally offer Edit and Attach.
			if (this.systemObject instanceof DiscussionForum) {
				this.currentHolderRights[EDIT] = this.getRightsMenu(EDIT);
				rightsLayout.addComponent(this.currentHolderRights[EDIT]);
				applyButton.dependsOn(this.currentHolderRights[EDIT]);
				this.currentHolderRights[ATTACH] = this.getRightsMenu(ATTACH);
				rightsLayout.addComponent(this.currentHolderRights[ATTACH]);
				applyButton.dependsOn(this.currentHolderRights[ATTACH]);
			}

			// Message boards and event calendars offer Edit but not Attach, so
			// currentHolderRights[ATTACH] stays null and is later reset.
			if (this.systemObject instanceof MessageBoard || this.systemObject instanceof EventCalendar) {
				this.currentHolderRights[EDIT] = this.getRightsMenu(EDIT);
				rightsLayout.addComponent(this.currentHolderRights[EDIT]);
				applyButton.dependsOn(this.currentHolderRights[EDIT]);
			}

			final OrderedLayout buttonLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
			this.rightsEditor.addComponent(buttonLayout);
			buttonLayout.setStyle("form");
			buttonLayout.addHorizontalGlue();
			buttonLayout.addComponent(applyButton);
			// Cancel only hides the panel; the Selects' values are discarded when the editor is
			// rebuilt.
			this.cancelButton = new Button("Cancel", new Button.ClickListener() {
				public void buttonClick(final Button.ClickEvent event) {
					RightsDialog.this.rightsEditor.setVisible(false);
				}});
			buttonLayout.addComponent(this.cancelButton);
		}
	}
	
	/**
	 * Returns a <code>Select</code> which allows to set the specified right
	 * for the specified authorization holder.
	 * 
	 * @param index Identifies the right (has to be one of READ, WRITE, etc.)
	 * 
	 * @return Select which allows to set / view / reset this right
	 */
	private Select getRightsMenu(final int index) {
		final Select result = new Select();
		result.setCaption(EDITOR_CAPTIONS[index]);
		
		result.addContainerProperty("desc", String.class, "");
		result.setItemCaptionPropertyId("desc");
		
		Item option = null;
		// Item ids are the Integer values -1, 0 and 1, captioned "Deny", "Not set" and "Grant"
		// through the "desc" property.
		for (int cnt = 0; cnt < RIGHTS_VALUES.length; cnt++) {
			option = result.addItem(RIGHTS_VALUES[cnt]);
			if (option != null) {
				option.getItemProperty("desc").setValue(RIGHTS_CAPTIONS[cnt]);
			}
		}
		result.setMultiSelect(false);
		try {
			// The holder's current state for this right becomes the selected item; for example, a
			// returned 1 selects the option captioned "Grant".
			result.setValue(new Integer(RightsManager.instance().checkPermissionFull(
					this.currentHolder, this.systemObject, PERMISSIONS[index])));
			
		} catch (final PersistenceException exception) {
			final String message = "Unable to retrieve the rights of '"
				+ this.currentHolder.getName() + "' for the object '"
				+ this.systemObject.getName() + "'.";
			LOGGER.error(message, exception);
			// A lookup failure aborts building the whole editor instead of showing a menu with no
			// value.
			throw new RuntimeException(message, exception);
		}
		
		return result;
	}
	
	private void updateControls() {
		// In shortcut mode the label explains that rights must be changed on the target, and every
		// editing control is hidden or disabled.
		if (this.showingShortcut) {
			this.inheritanceLabel.setValue("'" + this.shortcut.getName()
					+ "' is a shortcut to the object '" 
					+ this.systemObject.getName() + "'. Shortcuts automatically inherit "
					+ " the rights of the objects they are pointing to. If you "
					+ "would like to change these rights you have to do so on "
					+ "the actual object.");
			this.buttonBar.setVisible(false);
			this.rightsEditor.setVisible(false);
			this.rightsTable.setValue(null);
			this.rightsTable.setSelectable(false);
		} else if (!this.systemObject.hasOwnAcl()) {
			// An inheriting ACL cannot be edited here, so the selection is cleared and the table
			// made unselectable until own rights are set.
			this.inheritanceLabel.setValue("This object currently inherits its rights from its parent.");
			this.toggleInheritanceButton.setCaption("Set own rights");
			this.buttonBar.setVisible(false);
			this.rightsEditor.setVisible(false);
			this.rightsTable.setValue(null);
			this.rightsTable.setSelectable(false);
		} else {
			this.inheritanceLabel.setValue("This object currently has its own set of rights.");
			this.toggleInheritanceButton.setCaption("Inherit rights from parent");
			this.buttonBar.setVisible(true);
			// Rows are selectable only for users who may change rights, because selecting a row is
			// what enables Modify and Remove.
			this.rightsTable.setSelectable(this.isCurrentUserAuthorizedForModifications());
		}
	}
	
	/**
	 * Modifies the rights of the current user / group as selected
	 * by this dialog's rights editor. 
	 * This is achieved by executing a ChangeRight command.
	 */
	private void applyChangedRights() {
		try {
			// prepare command
			final Execute command = this.prepareExecuteCommand();
			final ArrayList parameters = new ArrayList();
			// The common prefix holds five entries: "void", "-what", the object name, then
			// "-person" or "-group" with the holder's identifier.
			parameters.add("void");
			parameters.add("-what");
			parameters.add(this.systemObject.getName());
			if (this.currentHolder instanceof Person) {
				parameters.add("-person");
				parameters.add(((Person) this.currentHolder).getLogin());
			} else {
				parameters.add("-group");
				parameters.add("/groups/" + this.currentHolder.getName());
			}
			// A first command resets r, v, x and w for the holder, so the following
			// grant/deny/reset lists start from a clean state; its success is not checked.
			parameters.add("-reset");
			parameters.add("rvxw");
			command.setParameters(parameters);
			
			// execute command
			final ChangeRight changeRight = new ChangeRight();
			changeRight.doCommand(command);
			
			// reset command parameters
			parameters.remove(parameters.size() - 1);
			parameters.remove(parameters.size() - 1);
			
			// prepare command parameters
			final StringBuffer grant = new StringBuffer();
			final StringBuffer deny = new StringBuffer();
			final StringBuffer reset = new StringBuffer();
			
			// Sorts indices 0–3 by Select value. For example, Visible=Grant, Read=Grant,
			// Write=Deny and Execute=Not set give "-grant vr -deny w -reset x".
			for (int cnt = 0; cnt < BASIC_RIGHTS; cnt++) {
				// CHANGE_RIGHTS is excluded here, because the
				// handling is different for this right
				if (cnt != CHANGE_RIGHTS) {
					switch (((Integer) this.currentHolderRights[cnt].getValue()).intValue()) {
					case RIGHT_GRANT:
						grant.append(CMD_PARAMS[cnt]);
						break;
					case RIGHT_DENY:
						deny.append(CMD_PARAMS[cnt]);
						break;
					case RIGHT_NOT_SET:
						reset.append(CMD_PARAMS[cnt]);
						break;
					}
				}
			}
			
			// A flag is added only when its token string is non-empty, so no option appears
			// without a value.
			if (grant.length() > 0) {
				parameters.add("-grant");
				parameters.add(grant.toString());
			}
			
			if (deny.length() > 0) {
				parameters.add("-deny");
				parameters.add(deny.toString());
			}
			
			if (reset.length() > 0) {
				parameters.add("-reset");
				parameters.add(reset.toString());
			}
			
			// handle CHANGE_RIGHTS, EDIT and ATTACH
			// they are all set with the gathered 
			// command parameters
			handleRight(parameters, CHANGE_RIGHTS);
			handleRight(parameters, EDIT);
			handleRight(parameters, ATTACH);
			
			command.setParameters(parameters);
			
			// execute command
			changeRight.doCommand(command);
			// Only the second command's outcome is reported on the editor panel.
			if (!command.isSuccessful()) {
				LOGGER.error((String) command.getResult());
				this.rightsEditor.setComponentError(new SystemError(
						"Unable to change the rights for '"
						+ this.currentHolder.getName() + "'."));
			} else {
				this.rightsEditor.setComponentError(null);
			}
			
		} catch (final Exception exception) {
			// Any exception, including one from handleRight, is shown on the editor together with
			// its message.
			LOGGER.error(exception);
			this.rightsEditor.setComponentError(new SystemError(
					"Unable to change the rights for '"
					+ this.currentHolder.getName() + "'. "
					+ exception.getMessage()));
		}
	}
	
	/**
	 * Creates an <code>Execute</code> command object and 
	 * sets various required properties.
	 * 
	 * @return An Execute command object
	 * 
	 * @throws PersistenceException
	 */
	private Execute prepareExecuteCommand() throws PersistenceException {
		// Takes the environment and session from the current command context, so these commands
		// run with that session.
		final Operate operate = CommandManager.command();
		final Execute command = new Execute();
		command.setEnvironment(operate.getEnvironment());
		command.setSession(operate.getSession());
		// The current path is the object's parent, while callers pass only the object's name after
		// "-what".
		command.setCurrentPath(SystemObjectHelper.createPath(this.systemObject.getParent()));
		// Starts as successful, so callers see a failure only if ChangeRight marks the command
		// unsuccessful.
		command.setSuccessful(true);
		return command;
	}
	
	private void handleRight(final ArrayList parameters, final int index) 
		throws PersistenceException, AccessViolationException {
		
		boolean shouldRemovePermission = false;
		Permission permissionToRemove = null;
		final Select rightsMenu = this.currentHolderRights[index];
		// A right not offered for this object kind is always reset for the holder.
		if (rightsMenu == null) {
			parameters.add("-reset");
			parameters.add(CMD_PARAMS[index]);
		} else {
			switch (((Integer) rightsMenu.getValue()).intValue()) {
			case RIGHT_GRANT:
				parameters.add("-grant");
				parameters.add(CMD_PARAMS[index]);
				// For Grant the stored positive permission is removed before the command grants it
				// again; shouldRemovePermission stays false.
				permissionToRemove = PERMISSIONS[index];
				break;
			case RIGHT_DENY:
				parameters.add("-deny");
				parameters.add(CMD_PARAMS[index]);
				permissionToRemove = PERMISSIONS[index];
				// For Deny the negative permission is removed, because shouldRemovePermission
				// becomes true.
				shouldRemovePermission = true;
				break;
			case RIGHT_NOT_SET:
				parameters.add("-reset");
				parameters.add(CMD_PARAMS[index]);
				break;
			}
		}
		
		// Runs before applyChangedRights executes the second command; with Not set or a null menu
		// the permission is null and nothing is removed.
		this.removeOnePermission(this.currentHolder, this.systemObject, 
				permissionToRemove, shouldRemovePermission);
	}
	
	/**
	 * Removes one permission given to a specific authorization holder
	 * for a specific system object.
	 * 
	 * @param holder Holder whose permission is to be removed.
	 * @param permission The permission to be removed.
	 * @param negative If true, removes a negative permission.
	 * 
	 * @throws AccessViolationException
	 * @throws PersistenceException
	 */
	private void removeOnePermission(final SystemObject holder, final SystemObject systemObject, 
			final Permission permission, final boolean negative) 
		throws PersistenceException, AccessViolationException {
		// A null permission means there is nothing to remove.
		if (permission != null) {
			final RightsManager rightsManager = RightsManager.instance();
			try {
				rightsManager.removePermission(holder, systemObject, permission, negative);
			} catch (final PermissionException exception) {
				// Wrapped so that callers only handle PersistenceException and
				// AccessViolationException.
				throw new PersistenceException(exception);
			}
		}
	}
	
	private boolean isCurrentUserAuthorizedForModifications() {
		boolean result = false;
		// A missing user or a failed rights lookup both yield false, which disables all
		// modifications.
		final Person currentUser = (Person) this.getApplication().getUser();
		if (currentUser != null) {
			try {
				result = RightsManager.instance().checkChangeRights(currentUser, this.systemObject);
			} catch (final PersistenceException exception) {
				LOGGER.error(exception);
			}
		}
		return result;
	}
	
	private boolean cannotModifyObject() {
		// Combined guard for the modifying handlers: the object needs its own ACL, the user needs
		// change rights, and shortcuts are never editable.
		return !this.systemObject.hasOwnAcl() || 
			!this.isCurrentUserAuthorizedForModifications() ||
			this.showingShortcut;
	}
	
	/**
	 * Tries to retrieve a handle to the current Application instance and 
	 * opens a new Window to display this dialog.
	 */
	public void open() {
		final Application application = CommandManager.application();
		if (application != null) {
			// A named dialog whose window is already open is only repainted, so the same object
			// gets one rights window.
			if (this.getName() != null) {
				final Window existingWindow = application.getWindow(this.getName());
				if (existingWindow == null) {
					application.addWindow(this);
				} else {
					existingWindow.requestRepaint();
				}
			} else {
				application.addWindow(this);
			}
		} else {
			// Opening requires a current Application; without one the dialog cannot be shown, so
			// an unchecked exception is thrown.
			throw new RuntimeException("Unable to retrieve the current Application object.");
		}
	}
}
