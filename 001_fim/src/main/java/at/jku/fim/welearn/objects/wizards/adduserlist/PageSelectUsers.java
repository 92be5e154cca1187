/*
 * Renders and handles the wizard step where a list of imported people is reviewed, edited and
 * pruned. The page keeps the person list, an edit flag with the person being edited, and a cache
 * of existing group names loaded in the constructor and reloaded after a group is added.
 * processCommand reads one submitted command per request and changes the list or the edit state,
 * clearing edit mode unless that command selects a person. getContent then draws the table from
 * that state, with warning icons for empty fields, duplicate logins and unknown groups. validate
 * and getButtonStates use the inherited error list and the person count to decide whether the
 * wizard may move on.
 */
package at.jku.fim.welearn.objects.wizards.adduserlist;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontStyle;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

public class PageSelectUsers extends AbstractWizardPage {

    protected static final String PAGE_TITLE = "Step 2: View and change user data";
    protected static final String ITEM_LABEL_VIEW_DATA = "View and change the imported user data";
    protected static final String ITEM_TITLE_MARK = "Mark";
    protected static final String ITEM_TITLE_USERNAME = "Login";
    protected static final String ITEM_TITLE_ANNOT = "Annotation";
    protected static final String ITEM_TITLE_FIRSTNAME = "First name";
    protected static final String ITEM_TITLE_LASTNAME = "Last name";
    protected static final String ITEM_TITLE_PASSWORD = "Password";
    protected static final String ITEM_TITLE_GROUPS = "Groups";
    protected static final String ITEM_TITLE_FUNCTIONS = "Functions";
    protected static final String ITEM_NAME_USER_ID = "adduserImportUserId";
    protected static final String ITEM_NAME_MARK_USER = "adduserImportDelUser";
    protected static final String ITEM_LABEL_EDIT_USER = "Edit user data";
    protected static final String ITEM_NAME_FIRSTNAME = "adduserChangeUserFirstname";
    protected static final String ITEM_NAME_LASTNAME = "adduserChangeUserLastname";
    protected static final String ITEM_NAME_USERNAME = "adduserChangeUserName";
    protected static final String ITEM_NAME_PASSWORD = "adduserChangeUserPassword";
    protected static final String ITEM_NAME_ADD_GROUP = "adduserAddGroup";
    protected static final String ITEM_LABEL_FIRSTNAME = "First name: ";
    protected static final String ITEM_LABEL_LASTNAME = "Last name: ";
    protected static final String ITEM_LABEL_USERNAME = "Login: ";
    protected static final String ITEM_LABEL_PASSWORD = "Password: ";
    protected static final String ITEM_LABEL_GROUPS = "Individual Groups: ";
    protected static final String ITEM_LABEL_ADD_GROUP = "[add group]";
    protected static final String BUTTON_NAME_APPLY_CHANGES = "adduserChangeUserApply";
    protected static final String BUTTON_NAME_CANCEL_CHANGES = "adduserChangeUserCancel";
    protected static final String BUTTON_VALUE_APPLY_CHANGES = "Apply changes";
    protected static final String BUTTON_VALUE_CANCEL_CHANGES = "Cancel editing";
    protected static final String BUTTON_LABEL_DEL_SELECTED_USERS = "Remove selected users from list";
    protected static final String BUTTON_LABEL_UNIQUE_USERNAMES = "Make duplicate logins unique";
    protected static final String BUTTON_LABEL_DEL_EXISTING = "Remove already imported users from list";
    protected static final String BUTTON_LABEL_EDIT_SELECTED = "Edit (first) selected user";
    protected static final String COMMAND_EDIT = "adduserImportEditUser";
    protected static final String COMMAND_DEL_SINGLE_USER = "adduserImportDelSingleUser";
    protected static final String COMMAND_DEL_SELECTED = "adduserDelSelected";
    protected static final String COMMAND_UNIQUE_USERNAMES = "adduserUniqueUsernames";
    protected static final String COMMAND_DEL_EXISTING = "adduserDelExisting";
    protected static final String COMMAND_ADD_GROUP = "adduserAddGroupCommand";
    /**
     * Holds ImportedPersonData objects, as the casts below require; setUsers replaces the whole
     * Vector and getUsers returns this same instance, so removals and edits made by processCommand
     * are visible to whoever passed the list in.
     */
    protected Vector users = new Vector();
    /**
     * True only from a request that selects a person until the next processCommand call; while it
     * is set, getContent adds the edit form and getButtonStates turns its first two flags false.
     */
    protected boolean editMode = false;
    /**
     * Person returned by ImportHelper.getUser for the chosen id; Apply copies the four form fields
     * onto this object, and it is kept across requests until Cancel or Apply clears it.
     */
    protected ImportedPersonData editPerson;
    protected boolean authenticationMode = true;
    /**
     * Known group names from ImportHelper.getExistingGroups; both getContent and
     * checkExistingGroups test membership with contains, so a listed group must match a name here
     * exactly.
     */
    protected Vector existingGroups = new Vector();
    /**
     * getContent sets this false whenever a listed group is not in existingGroups.
     */
    protected boolean groupsOk = true;


    /**
     * Any exception while loading groups is ignored, so the page can start with no known groups;
     * every listed group then shows as missing and validate reports the group error until the
     * cache is reloaded by an add-group command.
     */
    public PageSelectUsers() {
        try {
            ImportHelper.getExistingGroups(existingGroups);
        } catch (Exception e) {
        }
    }

    public void setUsers(Vector users) {
        this.users = users;
    }

    public Vector getUsers() {
        return this.users;
    }

    /**
     * Runs validate only for its side effect: the boolean is dropped, and any messages stay in the
     * inherited error list for rendering and button states.
     */
    public void parseParams(Operate op) {
        validate(op);
    }

    /**
     * Adds at most one message: it returns at the first group name not found in groups. For
     * example, people with groups [a, b] and [c] against known [a, c] stop at b with one error.
     * The cast to Vector<String> makes a non-String element fail with a ClassCastException.
     */
    private void checkExistingGroups(Vector users, Vector groups, Vector errors) {
        for (int i = 0; i < users.size(); i++) {
            Vector grps = ((ImportedPersonData) users.elementAt(i)).getGroups();
            for (String group : (Vector<String>) grps) {
                if (!groups.contains(group)) {
                    errors.addElement("Not all specified groups exist.");
                    return;
                }
            }
        }
    }

    /**
     * Returns true only if this call added no errors; errors already in the list are not counted.
     * A persistence failure while checking users is reported as an error, and the empty-list and
     * group checks still run.
     */
    public boolean validate(Operate operate) {
        // Snapshot of the error count so the result reflects only this call; for example, 2 errors
        // before and 2 after gives true even though the list is not empty.
        int prevErrors = errors.size();
        try {
            ImportHelper.checkUserValidity(users, errors);
        } catch (PersistenceException p) {
            errors.add("User data could not be checked!");
        }
        // An empty list is reported here; the user check above is still run on it.
        if (users.size() == 0) {
            errors.add("No user found!");
        }
        checkExistingGroups(users, existingGroups, errors);
        return errors.size() == prevErrors;
    }

    public ButtonStates getButtonStates() {
        // The second flag is stricter than validate: it needs no errors at all in the list,
        // including ones from earlier calls, at least one person, and no open edit form. For
        // example, 3 people, no errors and no editing give (true, true, false, true).
        return new ButtonStates(!editMode, !editMode && errors.size() == 0 && users.size() > 0, false, true);
    }

    /**
     * Returns null when not editing, so getContent adds no row. Otherwise it builds one row
     * spanning both columns with text fields prefilled from editPerson and Apply and Cancel
     * buttons whose names and values processCommand matches; editPerson must be non-null whenever
     * editMode is true.
     */
    protected Row getEditRow(Operate operate) {
        if (!editMode) {
            return null;
        }
        Row result = new Row();
        Cell cell = new Cell();
        result.addCell(cell);
        cell.setColspan(2);
        InfoBox info = new InfoBox();
        info.setTitle(ITEM_LABEL_EDIT_USER);
        cell.addElement(info);
        Table tab = new Table();
        info.addElement(tab);
        tab.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FIRSTNAME, ITEM_NAME_FIRSTNAME, editPerson
                .getFirstname()));
        tab.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_LASTNAME, ITEM_NAME_LASTNAME, editPerson
                .getLastname()));
        tab.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_USERNAME, ITEM_NAME_USERNAME, editPerson
                .getUsername()));
        tab.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_PASSWORD, ITEM_NAME_PASSWORD, editPerson
                .getPassword()));
        Submit applyButton = new Submit();
        applyButton.setName(BUTTON_NAME_APPLY_CHANGES);
        applyButton.setValue(BUTTON_VALUE_APPLY_CHANGES);
        Submit cancelButton = new Submit();
        cancelButton.setName(BUTTON_NAME_CANCEL_CHANGES);
        cancelButton.setValue(BUTTON_VALUE_CANCEL_CHANGES);
        tab.addRow(WLPageUtilities.getButtonFormRow(applyButton, cancelButton));
        return result;
    }

    public OutputElement getContent(Operate operate) {
        boolean noDuplicates = true;
        boolean mayImport = true;
        // Icons
        Image missingIcon = new Image();
        missingIcon.setSource(operate.getResourcePath() + "adduser/attention.gif");
        missingIcon.setAlternativeText("Field may not be empty!");
        Image notExistingIcon = new Image();
        notExistingIcon.setSource(operate.getResourcePath() + "adduser/attention.gif");
        notExistingIcon.setAlternativeText("Specified group does not exist!");
        Image duplicateIcon = new Image();
        duplicateIcon.setSource(operate.getResourcePath() + "adduser/attention.gif");
        duplicateIcon.setAlternativeText("Duplicate login!");
        Image editIcon = new Image();
        editIcon.setSource(operate.getResourcePath() + "adduser/edit.gif");
        editIcon.setAlternativeText("Edit user data");
        Image delIcon = new Image();
        delIcon.setSource(operate.getResourcePath() + "adduser/del.gif");
        delIcon.setAlternativeText("Delete user");
        Table table = getDefaultTable(PAGE_TITLE);
        // The edit form, when present, goes above the list so it is the first thing after the page
        // title.
        Row editRow = getEditRow(operate);
        if (editRow != null) {
            table.addRow(editRow);
        }
        Row descRow = new Row();
        Cell descCell = new Cell();
        descCell.addElement(new Div(new Text(ITEM_LABEL_VIEW_DATA), "label-highlight"));
        descCell.setHorizontalAlign(HorizontalAlign.LEFT);
        descCell.setVerticalAlign(VerticalAlign.TOP);
        descCell.setColspan(2);
        descRow.addCell(descCell);
        table.addRow(descRow);
        Cell cell = new Cell();
        table.addRow(new Row(cell));
        cell.setColspan(2);
        // This local ListTable shadows the field of the same name, so the person list is reached
        // through this.users in the loop below.
        ListTable users = new ListTable();
        users.setHeadlined(true);
        users.setWidth("100%");
        cell.addElement(users);
        Row titles = new Row();
        Cell titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_MARK));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_ANNOT));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_LASTNAME));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_FIRSTNAME));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_USERNAME));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_PASSWORD));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_GROUPS));
        titles.addCell(titleCell);
        titleCell = new Cell();
        titleCell.addElement(new Text(ITEM_TITLE_FUNCTIONS));
        titles.addCell(titleCell);
        users.addRow(titles);
        // One row per person, with eight cells in the same order as the header cells above.
        for (int i = 0; i < this.users.size(); i++) {
            Row row = new Row();
            users.addRow(row);
            ImportedPersonData person = ((ImportedPersonData) this.users.get(i));
            Cell curCell = new Cell();
            // Every checkbox shares ITEM_NAME_MARK_USER and carries the person id as its value, so
            // a submit yields an array of the checked ids, which processCommand reads for removing
            // or editing.
            CheckBox checkBox = new CheckBox();
            checkBox.setChecked(false);
            checkBox.setName(ITEM_NAME_MARK_USER);
            checkBox.setValue(person.getId());
            curCell.addElement(checkBox);
            row.addCell(curCell);
            //Annotation
            curCell = new Cell();
            Font annotFont = new Font(Color.BLACK, FontWeight.LIGHTER, FontSize.SMALLER);
            // The annotation is shown only for mode 2 or 3 when getUsernameNotExists is false;
            // otherwise a non-breaking space keeps the cell from being empty.
            if (person.getMode() == 2
                    && !person.getUsernameNotExists()) {
                curCell.addElement(new Text("Group data is updated", annotFont));
            } else if (person.getMode() == 3
                    && !person.getUsernameNotExists()) {
                curCell.addElement(new Text("Groups are added", annotFont));
            } else {
                curCell.addElement(SpecialCharacter.NBSP);
            }
            row.addCell(curCell);
            Font unchanged = new Font(Color.BLACK, FontWeight.LIGHTER, FontSize.SMALLER);
            unchanged.setStyle(FontStyle.ITALIC);
            // A single unchanged-text element is reused in up to three cells of the row when the
            // person only changes groups.
            Text unchangedText = new Text("<unchanged>", unchanged);
            curCell = new Cell();
            if (person.onlyChangeGroups()) {
                curCell.addElement(unchangedText);
            } else {
                // An empty or null last name gets the missing icon in front; the name text is
                // still added after it.
                if (person.getLastname() == null || person.getLastname().length() == 0) {
                    curCell.addElement(missingIcon);
                }
                curCell.addElement(new Text(person.getLastname()));
            }
            row.addCell(curCell);
            curCell = new Cell();
            if (person.onlyChangeGroups()) {
                curCell.addElement(unchangedText);
            } else {
                if (person.getFirstname() == null || person.getFirstname().length() == 0) {
                    curCell.addElement(missingIcon);
                }
                curCell.addElement(new Text(person.getFirstname()));
            }
            row.addCell(curCell);
            curCell = new Cell();
            // The login is shown even for group-only rows. The duplicate icon appears when the
            // login is non-empty, getUsernameNotExists is false and the mode is neither 2 nor 3,
            // and only that case clears noDuplicates.
            if (person.getUsername() == null || person.getUsername().length() == 0) {
                curCell.addElement(missingIcon);
            } else if (!person.getUsernameNotExists() && person.getMode() != 3
                    && person.getMode() != 2) {
                curCell.addElement(duplicateIcon);
                noDuplicates = false;
            }
            curCell.addElement(new Text(person.getUsername()));
            row.addCell(curCell);
            curCell = new Cell();
            if (person.onlyChangeGroups()) {
                curCell.addElement(unchangedText);
            } else {
                if (person.getPassword() == null || person.getPassword().length() == 0) {
                    curCell.addElement(missingIcon);
                }
                curCell.addElement(new Text(person.getPassword()));
            }
            row.addCell(curCell);
            curCell = new Cell();
            Vector grps = person.getGroups();
            // Groups are separated by line breaks before every entry but the first. A null entry
            // is skipped, but its break is still added. An unknown group gets the warning icon,
            // its name and an add-group link carrying the name under ITEM_NAME_ADD_GROUP, which
            // processCommand URL-decodes.
            for (int grp = 0; grp < grps.size(); grp++) {
                if (grp > 0) {
                    curCell.addElement(new Break());
                }
                String group = (String) grps.elementAt(grp);
                if (group != null) {
                    if (!this.existingGroups.contains(group)) {
                        curCell.addElement(notExistingIcon);
                        curCell.addElement(new Text(group));
                        curCell.addElement(WLPageUtilities.getCommandLink(operate, COMMAND_ADD_GROUP,
                                ITEM_LABEL_ADD_GROUP, new String[]{ITEM_NAME_ADD_GROUP, group}));
                        this.groupsOk = false;
                    } else {
                        curCell.addElement(new Text(group));
                    }
                }
            }
            row.addCell(curCell);
            curCell = new Cell();
            // The delete link is always present and sends the person id with
            // COMMAND_DEL_SINGLE_USER.
            curCell.addElement(WLPageUtilities.getCommandLink(operate, COMMAND_DEL_SINGLE_USER, delIcon,
                    new String[]{ITEM_NAME_USER_ID, person.getId()}));

            curCell.addElement(SpecialCharacter.NBSP);
            curCell.addElement(SpecialCharacter.NBSP);
            // This condition is the exact negation of the annotation test above, so the edit link
            // appears on every row that has no annotation.
            if (person.getUsernameNotExists()
                    || (person.getMode() != 3
                    && person.getMode() != 2)) {
                curCell.addElement(WLPageUtilities.getCommandLink(operate, COMMAND_EDIT, editIcon,
                        new String[]{ITEM_NAME_USER_ID, person.getId()}));
            }
            row.addCell(curCell);
        }
        Submit submit5 = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_EDIT_SELECTED);
        submit5.setName(COMMAND_EDIT);
        submit5.setValue(BUTTON_LABEL_EDIT_SELECTED);
        Submit submit = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_DEL_SELECTED_USERS);
        submit.setName(COMMAND_DEL_SELECTED);
        submit.setValue(BUTTON_LABEL_DEL_SELECTED_USERS);
        Submit submit2 = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_UNIQUE_USERNAMES);
        submit2.setName(COMMAND_UNIQUE_USERNAMES);
        submit2.setValue(BUTTON_LABEL_UNIQUE_USERNAMES);
        // The make-unique button is offered only when at least one row got the duplicate icon in
        // the loop.
        if (!noDuplicates) {
            table.addRow(WLPageUtilities.getButtonFormRow(submit2, submit5, submit));
        } else {
            table.addRow(WLPageUtilities.getButtonFormRow(submit5, submit));
        }
        return table;
    }

    /**
     * Edit mode is reset first, so the edit form only survives a request that selects a person
     * again. editPerson is not cleared here, so Apply can still reach the person chosen in an
     * earlier request. The branches are tested in a fixed order and only the first match runs.
     * Submit buttons are matched by their label in their own parameter, and links are matched by
     * the "wlcmd" parameter.
     */
    public void processCommand(Operate operate) throws PersistenceException {
        editMode = false;
        if (BUTTON_LABEL_DEL_SELECTED_USERS
                .equalsIgnoreCase(operate.getParameter(COMMAND_DEL_SELECTED))) {
            // Ids come from the checked mark boxes; with none checked, nothing is removed.
            String[] list = operate.getParameters(ITEM_NAME_MARK_USER);
            if (list != null && list.length > 0) {
                ImportHelper.removeSelectedUsers(this.users, list);
            }

        } else if (BUTTON_LABEL_EDIT_SELECTED
                .equalsIgnoreCase(operate.getParameter(COMMAND_EDIT))) {
            // Only the first checked id is opened for editing; any other checked ids are ignored.
            String[] list = operate.getParameters(ITEM_NAME_MARK_USER);
            if (list != null && list.length > 0) {
                editMode = true;
                editPerson = ImportHelper.getUser(this.users, list[0]);
            }
        } else if (COMMAND_DEL_SINGLE_USER.equalsIgnoreCase(operate
                .getParameter("wlcmd"))) {
            String userId = operate.getParameter(ITEM_NAME_USER_ID);
            if (userId != null && userId.length() > 0) {
                ImportHelper.removeUser(this.users, userId);
            }
        } else if (COMMAND_ADD_GROUP.equalsIgnoreCase(operate.getParameter("wlcmd"))) {
            String newgroup = operate.getParameter(ITEM_NAME_ADD_GROUP);
            try {
                // The link parameter is URL-decoded as UTF-8; every Java platform supports that
                // charset, so the catch keeps the raw value only in theory.
                newgroup = URLDecoder.decode(newgroup, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (newgroup != null && newgroup.length() > 0) {
                try {
                    // Persistence and access failures from adding the group are ignored, and
                    // messages may still land in errors. The group cache is then reloaded in every
                    // case, so the rendered icons reflect what now exists.
                    ImportHelper.addGroup(newgroup, errors);
                } catch (PersistenceException p) {
                } catch (AccessViolationException e) {
                }
                this.existingGroups.clear();
                ImportHelper.getExistingGroups(existingGroups);
            }
        } else if (BUTTON_LABEL_UNIQUE_USERNAMES
                .equalsIgnoreCase(operate
                        .getParameter(COMMAND_UNIQUE_USERNAMES))) {
            ImportHelper.correctDoubleUsername(this.users);
        } else if (COMMAND_EDIT.equalsIgnoreCase(operate
                .getParameter("wlcmd"))) {
            String userId = operate.getParameter(ITEM_NAME_USER_ID);
            if (userId != null && userId.length() > 0) {
                editMode = true;
                editPerson = ImportHelper.getUser(this.users, userId);
            }
        } else if (BUTTON_VALUE_CANCEL_CHANGES.equalsIgnoreCase(operate
                .getParameter(BUTTON_NAME_CANCEL_CHANGES))) {
            // Cancel drops the selected person without copying any form values.
            editMode = false;
            editPerson = null;
        } else if (BUTTON_VALUE_APPLY_CHANGES.equalsIgnoreCase(operate
                .getParameter(BUTTON_NAME_APPLY_CHANGES))) {
            // Apply writes the four submitted fields onto the selected person. The list is then
            // re-sorted by last name, so an edited name moves the row to its new place.
            if (editPerson != null) {
                editPerson.setUsername(operate.getParameter(ITEM_NAME_USERNAME));
                editPerson.setPassword(operate.getParameter(ITEM_NAME_PASSWORD));
                editPerson.setFirstname(operate.getParameter(ITEM_NAME_FIRSTNAME));
                editPerson.setLastname(operate.getParameter(ITEM_NAME_LASTNAME));
            }
            editMode = false;
            editPerson = null;
            ImportHelper.sortByLastname(this.users);
        }

    }
}
