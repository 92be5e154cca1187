/*
 * Shows a wizard step where a list of imported person records can be reviewed, pruned and edited
 * before the import goes on. The records live in the users Vector; processCommand reads the
 * request parameters and changes that list or the edit state (editMode, editPerson), and
 * getContent then renders the list, an optional edit form and a set of action buttons. Buttons and
 * links post fixed name/value pairs that processCommand matches case-insensitively. The first
 * matching branch wins. validate and processCommand both append messages to the inherited errors
 * list, which getButtonStates consults. authenticationMode decides whether the fourth column and
 * edit field hold a password or an associated LDAP unique value.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Vector;

public class PageImportedUserList extends AbstractWizardPage {

    protected static final String PAGE_TITLE = "Step 3: View and change user data";
    protected static final String ITEM_LABEL_VIEW_DATA = "View and change the imported user data";
    protected static final String ITEM_TITLE_DEL = "Mark";
    protected static final String ITEM_TITLE_USERNAME = "Login";
    protected static final String ITEM_TITLE_FIRSTNAME = "First name";
    protected static final String ITEM_TITLE_LASTNAME = "Last name";
    protected static final String ITEM_TITLE_PASSWORD = "Password";
    protected static final String ITEM_TITLE_LDAP_USERNAME = "Associated unique LDAP entry";
    protected static final String ITEM_TITLE_FUNCTIONS = "Functions";
    protected static final String ITEM_NAME_USER_ID = "ldapImportUserId";
    protected static final String ITEM_NAME_MARK_USER = "ldapImportDelUser";
    protected static final String ITEM_LABEL_EDIT_USER = "Edit user data";
    protected static final String ITEM_NAME_FIRSTNAME = "ldapChangeUserFirstname";
    protected static final String ITEM_NAME_LASTNAME = "ldapChangeUserLastname";
    protected static final String ITEM_NAME_USERNAME = "ldapChangeUserName";
    protected static final String ITEM_NAME_PASSWORD = "ldapChangeUserPassword";
    protected static final String ITEM_NAME_UNIQUE = "ldapChangeUserUnique";
    protected static final String ITEM_LABEL_FIRSTNAME = "First name: ";
    protected static final String ITEM_LABEL_LASTNAME = "Last name: ";
    protected static final String ITEM_LABEL_USERNAME = "Login: ";
    protected static final String ITEM_LABEL_PASSWORD = "Password: ";
    protected static final String ITEM_LABEL_UNIQUE = "Unique LDAP value: ";
    protected static final String BUTTON_NAME_APPLY_CHANGES = "ldapChangeUserApply";
    protected static final String BUTTON_NAME_CANCEL_CHANGES = "ldapChangeUserCancel";
    protected static final String BUTTON_VALUE_APPLY_CHANGES = "Apply changes";
    protected static final String BUTTON_VALUE_CANCEL_CHANGES = "Cancel editing";
    protected static final String BUTTON_LABEL_DEL_SELECTED_USERS = "Remove selected users from this list";
    protected static final String BUTTON_LABEL_UNIQUE_USERNAMES = "Make duplicate logins unique";
    protected static final String BUTTON_LABEL_REMOVE_DUPLICATES = "Remove users with duplicate names from this list";
    protected static final String BUTTON_LABEL_DEL_EXISTING = "Remove already imported users from this list";
    protected static final String BUTTON_LABEL_EDIT_SELECTED = "Edit data of (first) selected user";
    protected static final String COMMAND_EDIT = "ldapImportEditUser";
    protected static final String COMMAND_DEL_SINGLE_USER = "ldapImportDelSingleUser";
    protected static final String COMMAND_DEL_SELECTED = "ldapDelSelected";
    protected static final String COMMAND_RESET = "ldapImportResetUser";
    protected static final String COMMAND_UNIQUE_USERNAMES = "ldapUniqueUsernames";
    protected static final String COMMAND_REMOVE_DUPLICATES = "ldapRemoveDuplicates";
    protected static final String COMMAND_DEL_EXISTING = "ldapDelExisting";
    /**
     * Holds ImportedPersonData entries, which getContent casts each element to. setUsers stores
     * the caller's Vector itself, so ImportHelper calls here change the caller's list too.
     */
    protected Vector users = new Vector();
    /**
     * Reset to false at the start of every processCommand call and set true only by the two edit
     * branches, so the edit form survives exactly one round trip.
     */
    protected boolean editMode = false;
    /**
     * Record whose fields fill the edit form and receive the submitted values on apply; cleared to
     * null after cancel or apply.
     */
    protected ImportedPersonData editPerson;
    /**
     * True selects the LDAP unique-value column, field and extra uniqueness check; false selects
     * the password column and field instead.
     */
    protected boolean authenticationMode = true;

    public PageImportedUserList(boolean authenticationMode) {
        super();
        setAuthenticationMode(authenticationMode);
    }

    public boolean isAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(boolean authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    /**
     * Falls back to defaultValue only when the parameter is absent (null); an empty string is
     * returned unchanged.
     */
    protected String getParam(Operate operate, String name, String defaultValue) {
        String p = operate.getParameter(name);
        if (p == null) {
            return defaultValue;
        } else {
            return p;
        }
    }

    public void setUsers(Vector users) {
        this.users = users;
    }

    public Vector getUsers() {
        return users;
    }

    /**
     * Delegates to validate and drops its boolean result, so only the messages it appends to
     * errors remain.
     */
    public void parseParams(Operate operate) {
        validate(operate);
    }

    /**
     * Success is measured by whether this call added messages: with 2 errors before and one new
     * message, size 3 differs from 2 and the result is false. Messages left by earlier calls do
     * not cause failure.
     */
    public boolean validate(Operate operate) {
        int sizeBefore = errors.size();
        try {
            ImportHelper.checkUsernameValidity(users, errors);
            if (isAuthenticationMode()) {
                // The uniqueness check runs only in authentication mode, where records carry an
                // associated LDAP value instead of a password.
                ImportHelper.checkUniqueValidity(users, errors);
            }
        } catch (PersistenceException e) {
            errors.add("User data could not be checked!");
        }
        // An empty list is reported even when both checks passed, so validation can never succeed
        // with no users.
        if (users.size() == 0) {
            errors.add("No user found!");
        }

        return (errors.size() == sizeBefore);
    }

    public ButtonStates getButtonStates() {
        // The first flag is off while editing; the second additionally requires an empty errors
        // list; the last two are constant.
        return new ButtonStates(!editMode, !editMode && errors.size() == 0, false, true);
    }

    /**
     * Returns null outside edit mode; otherwise it reads editPerson's getters, so editMode must
     * only be true while editPerson holds a record.
     */
    protected Row getEditRow(Operate operate) {
        if (!editMode) {
            return null;
        }

        Row resultRow = new Row();

        Cell cell = new Cell();
        resultRow.addCell(cell);
        // Spans two columns like the label and list rows added in getContent, so the form uses the
        // full table width.
        cell.setColspan(2);
        InfoBox infoBox = new InfoBox();
        infoBox.setTitle(ITEM_LABEL_EDIT_USER);
        cell.addElement(infoBox);

        Table editTable = new Table();
        infoBox.addElement(editTable);

        editTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FIRSTNAME, ITEM_NAME_FIRSTNAME, editPerson.getFirstname()));
        editTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_LASTNAME, ITEM_NAME_LASTNAME, editPerson.getLastname()));
        editTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_USERNAME, ITEM_NAME_USERNAME, editPerson.getUsername()));

        // Which fourth field appears must match the parameter processCommand reads on apply: the
        // password field without authentication, the unique LDAP value with it.
        if (!isAuthenticationMode()) {
            editTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_PASSWORD, ITEM_NAME_PASSWORD, editPerson.getPassword()));
        } else {
            editTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_UNIQUE, ITEM_NAME_UNIQUE, editPerson.getAssocLdapName()));
        }

        // processCommand recognizes these buttons by comparing the submitted value under each name
        // with the value set here.
        Submit applyButton = new Submit();
        applyButton.setName(BUTTON_NAME_APPLY_CHANGES);
        applyButton.setValue(BUTTON_VALUE_APPLY_CHANGES);
        Submit cancelButton = new Submit();
        cancelButton.setName(BUTTON_NAME_CANCEL_CHANGES);
        cancelButton.setValue(BUTTON_VALUE_CANCEL_CHANGES);

        editTable.addRow(WLPageUtilities.getButtonFormRow(applyButton, cancelButton));

        return resultRow;
    }

    /**
     * Builds the default table, then the optional edit row, a label row, and a headed list with
     * one row per user. It then adds button rows chosen from two flags gathered while looping over
     * the users.
     */
    public OutputElement getContent(Operate operate) {
        // Cleared inside the loop: usernamesValid when any non-empty username is flagged as not
        // ok, noExistingUsers when any record is marked as existing.
        boolean usernamesValid = true;
        boolean noExistingUsers = true;

        // Each Image instance is built once and added to every cell that needs that marker, rather
        // than one per cell.
        Image warning = new Image();
        warning.setSource(operate.getResourcePath() + "ldap/attention.gif");
        warning.setAlternativeText("Field may not be empty!");

        Image doubleUsername = new Image();
        doubleUsername.setSource(operate.getResourcePath() + "ldap/attention.gif");
        doubleUsername.setAlternativeText("Duplicate login!");

        Image uniqueMissing = new Image();
        uniqueMissing.setSource(operate.getResourcePath() + "ldap/attention.gif");
        uniqueMissing.setAlternativeText("Unique identifier on LDAP server may not be empty!");

        Image edit = new Image();
        edit.setSource(operate.getResourcePath() + "ldap/edit.gif");
        edit.setAlternativeText("Edit user data");

        Image delete = new Image();
        delete.setSource(operate.getResourcePath() + "ldap/del.gif");
        delete.setAlternativeText("Delete user");

        Table resultTable = getDefaultTable(PAGE_TITLE);

        Row editRow = getEditRow(operate);
        if (editRow != null) {
            resultTable.addRow(editRow);
        }

        Row buttonRow = new Row();
        Cell buttonCell = new Cell();
        buttonCell.addElement(new Div(new Text(ITEM_LABEL_VIEW_DATA), "label-highlight"));
        buttonCell.setHorizontalAlign(HorizontalAlign.LEFT);
        buttonCell.setVerticalAlign(VerticalAlign.TOP);
        buttonCell.setColspan(2);
        buttonRow.addCell(buttonCell);

        resultTable.addRow(buttonRow);

        Cell resultCell = new Cell();
        resultTable.addRow(new Row(resultCell));
        resultCell.setColspan(2);

        ListTable resultList = new ListTable();
        resultList.setHeadlined(true);
        resultList.setWidth("100%");
        resultCell.addElement(resultList);

        Row titleRow = new Row();
        Cell titleCell1 = new Cell();
        titleCell1.addElement(new Text(ITEM_TITLE_DEL));
        titleRow.addCell(titleCell1);
        Cell titleCell5 = new Cell();
        titleCell5.addElement(new Text(ITEM_TITLE_LASTNAME));
        titleRow.addCell(titleCell5);
        Cell titleCell2 = new Cell();
        titleCell2.addElement(new Text(ITEM_TITLE_FIRSTNAME));
        titleRow.addCell(titleCell2);
        Cell titleCell3 = new Cell();
        titleCell3.addElement(new Text(ITEM_TITLE_USERNAME));
        titleRow.addCell(titleCell3);
        Cell titleCell4 = new Cell();
        if (!isAuthenticationMode()) {
            titleCell4.addElement(new Text(ITEM_TITLE_PASSWORD));
        } else {
            titleCell4.addElement(new Text(ITEM_TITLE_LDAP_USERNAME));
        }
        titleRow.addCell(titleCell4);
        Cell titleCell6 = new Cell();
        titleCell6.addElement(new Text(ITEM_TITLE_FUNCTIONS));
        titleRow.addCell(titleCell6);

        resultList.addRow(titleRow);

        // Columns follow the header order: mark, last name, first name, login, password or LDAP
        // entry, functions.
        for (int i = 0; i < users.size(); i++) {
            Row valueRow = new Row();
            resultList.addRow(valueRow);
            ImportedPersonData dat = (ImportedPersonData) users.get(i);
            Cell valueCell1 = new Cell();
            CheckBox selected = new CheckBox();
            selected.setChecked(false);
            selected.setName(ITEM_NAME_MARK_USER);
            // All checkboxes share one name and carry the record id, so processCommand receives
            // the marked ids as an array from getParameters.
            selected.setValue(dat.getId());
            valueCell1.addElement(selected);

            // A record counts as existing only when it has an equivalent person and a non-empty
            // associated LDAP name; that also enables the button that removes existing users.
            if (dat.getEquivalentPerson() != null && dat.getAssocLdapName() != null && dat.getAssocLdapName().length() > 0) {
                noExistingUsers = false;
                Text text = new Text(" (EXISTS)");
                valueCell1.addElement(text);
            }

            valueRow.addCell(valueCell1);

            Cell valueCell5 = new Cell();
            // The null test comes first so length() is never called on null; an empty value gets
            // the warning icon before its text.
            if (dat.getLastname() == null || dat.getLastname().length() == 0) {
                valueCell5.addElement(warning);
            }
            Text text = new Text(dat.getLastname());
            valueCell5.addElement(text);
            valueRow.addCell(valueCell5);


            Cell valueCell2 = new Cell();
            if (dat.getFirstname() == null || dat.getFirstname().length() == 0) {
                valueCell2.addElement(warning);
            }
            text = new Text(dat.getFirstname());
            valueCell2.addElement(text);
            valueRow.addCell(valueCell2);

            Cell valueCell3 = new Cell();

            // An empty login shows the empty-field warning and skips the duplicate test, so it
            // never clears usernamesValid on its own.
            if (dat.getUsername() == null  || dat.getUsername().length() == 0) {
                valueCell3.addElement(warning);
            } else if(!dat.isUsernameOk()) {
                valueCell3.addElement(doubleUsername);
                usernamesValid = false;
            }
            text = new Text(dat.getUsername());
            valueCell3.addElement(text);
            valueRow.addCell(valueCell3);

            Cell valueCell4 = new Cell();
            if (!isAuthenticationMode()) {
                if (dat.getPassword() == null || dat.getPassword().length() == 0) {
                   valueCell4.addElement(warning);
                }
                text = new Text(dat.getPassword());
                valueCell4.addElement(text);
            } else {
                // In authentication mode the missing-unique icon depends only on the record's
                // isUniqueOk flag, not on the text shown.
                if (!dat.isUniqueOk()) {
                    valueCell4.addElement(uniqueMissing);
                }
                text = new Text(dat.getAssocLdapName());
                valueCell4.addElement(text);
            }
            valueRow.addCell(valueCell4);

            Cell valueCell6 = new Cell();
            // The id name/value pair is attached to both the delete and the edit link;
            // processCommand reads it back under ITEM_NAME_USER_ID when the wlcmd parameter
            // matches.
            String[] linkParams = new String[] {ITEM_NAME_USER_ID, dat.getId()};
            valueCell6.addElement(WLPageUtilities.getCommandLink(operate, COMMAND_DEL_SINGLE_USER, delete, linkParams));

            valueCell6.addElement(SpecialCharacter.NBSP);
            valueCell6.addElement(SpecialCharacter.NBSP);

            valueCell6.addElement(WLPageUtilities.getCommandLink(operate, COMMAND_EDIT, edit, linkParams));
            valueRow.addCell(valueCell6);
        }

        // Each button's name is a COMMAND_ constant and its value the label, which is what
        // processCommand compares against.
        Submit editSelectedButton = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_EDIT_SELECTED);
        editSelectedButton.setName(COMMAND_EDIT);
        editSelectedButton.setValue(BUTTON_LABEL_EDIT_SELECTED);

        Submit delExisting = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_DEL_EXISTING);
        delExisting.setName(COMMAND_DEL_EXISTING);
        delExisting.setValue(BUTTON_LABEL_DEL_EXISTING);

        Submit delButton = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_DEL_SELECTED_USERS);
        delButton.setName(COMMAND_DEL_SELECTED);
        delButton.setValue(BUTTON_LABEL_DEL_SELECTED_USERS);

        Submit makeUsernamesUnique = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_UNIQUE_USERNAMES);
        makeUsernamesUnique.setName(COMMAND_UNIQUE_USERNAMES);
        makeUsernamesUnique.setValue(BUTTON_LABEL_UNIQUE_USERNAMES);

        Submit removeDuplicates = WLPageUtilities.getSubmitFormButton(BUTTON_LABEL_REMOVE_DUPLICATES);
        removeDuplicates.setName(COMMAND_REMOVE_DUPLICATES);
        removeDuplicates.setValue(BUTTON_LABEL_REMOVE_DUPLICATES);


        // For example, duplicate logins plus an existing user give a row with three buttons
        // followed by the edit/delete row. With neither, only the edit/delete row is shown.
        if(!usernamesValid) {
            if(!noExistingUsers) {
                resultTable.addRow(WLPageUtilities.getButtonFormRow(delExisting, makeUsernamesUnique, removeDuplicates));
            }
            else {
                resultTable.addRow(WLPageUtilities.getButtonFormRow(makeUsernamesUnique, removeDuplicates));
            }
            resultTable.addRow(WLPageUtilities.getButtonFormRow(editSelectedButton, delButton));
        } else {
            if (!noExistingUsers) {
                resultTable.addRow(WLPageUtilities.getButtonFormRow(delExisting));
                resultTable.addRow(WLPageUtilities.getButtonFormRow(editSelectedButton, delButton));
            } else {
                resultTable.addRow(WLPageUtilities.getButtonFormRow(editSelectedButton, delButton));
            }
        }

        return resultTable;
    }

    /**
     * Clears edit mode first, so any command other than the two edit branches leaves the form
     * closed. Branches are tested in order and only the first match runs. Every call, matched or
     * not, ends by re-checking usernames.
     */
    public void processCommand(Operate operate) throws PersistenceException {
        editMode = false;
        // The constant is the receiver of equalsIgnoreCase, so a missing parameter (null) simply
        // fails the match.
        if (BUTTON_LABEL_DEL_SELECTED_USERS.equalsIgnoreCase(operate.getParameter(COMMAND_DEL_SELECTED))) {
            String selectedUserIds[] = operate.getParameters(ITEM_NAME_MARK_USER);
            if (selectedUserIds != null && selectedUserIds.length > 0) {
                ImportHelper.removeSelectedUsers(users, selectedUserIds);
            }
        } else if(BUTTON_LABEL_EDIT_SELECTED.equalsIgnoreCase(operate.getParameter(COMMAND_EDIT))) {
            String selectedUserIds[] = operate.getParameters(ITEM_NAME_MARK_USER);
            // Only the first marked id is edited, as the button label states; with nothing marked,
            // edit mode stays off.
            if (selectedUserIds != null && selectedUserIds.length > 0) {
               editMode = true;
               editPerson = ImportHelper.getUser(users, selectedUserIds[0]);
            }
        } else if (BUTTON_LABEL_DEL_EXISTING.equalsIgnoreCase(operate.getParameter(COMMAND_DEL_EXISTING))) {
            ImportHelper.delExistingUsers(users);
        } else if (COMMAND_DEL_SINGLE_USER.equalsIgnoreCase(operate.getParameter("wlcmd"))) {
            String uid = operate.getParameter(ITEM_NAME_USER_ID);
            if (uid != null && uid.length() > 0) {
                ImportHelper.removeUser(users, uid);
            }
        } else if(BUTTON_LABEL_UNIQUE_USERNAMES.equalsIgnoreCase(operate.getParameter(COMMAND_UNIQUE_USERNAMES))) {
            ImportHelper.correctDoubleUsername(users);
        } else if (BUTTON_LABEL_REMOVE_DUPLICATES.equalsIgnoreCase(operate.getParameter(COMMAND_REMOVE_DUPLICATES))) {
            ImportHelper.removeUsersWithDuplicateUsername(users);
        } else if(COMMAND_EDIT.equalsIgnoreCase(operate.getParameter("wlcmd"))) {
            String uid = operate.getParameter(ITEM_NAME_USER_ID);
            if (uid != null && uid.length() > 0) {
               editMode = true;
               editPerson = ImportHelper.getUser(users, uid);
            }
        } else if (BUTTON_VALUE_CANCEL_CHANGES.equalsIgnoreCase(operate.getParameter(BUTTON_NAME_CANCEL_CHANGES))) {
            editMode = false;
            editPerson = null;
        } else if(BUTTON_VALUE_APPLY_CHANGES.equalsIgnoreCase(operate.getParameter(BUTTON_NAME_APPLY_CHANGES))) {
            // Without a record in editPerson, apply just leaves edit mode and re-sorts; otherwise
            // every form field is written back, including the one for the current mode.
            if (editPerson != null) {
                editPerson.setUsername(operate.getParameter(ITEM_NAME_USERNAME));
                if (!isAuthenticationMode()) {
                    editPerson.setPassword(operate.getParameter(ITEM_NAME_PASSWORD));
                } else {
                    editPerson.setAssocLdapName(operate.getParameter(ITEM_NAME_UNIQUE));
                }
                editPerson.setFirstname(operate.getParameter(ITEM_NAME_FIRSTNAME));
                editPerson.setLastname(operate.getParameter(ITEM_NAME_LASTNAME));
            }
            editMode = false;
            editPerson = null;
            // The list is re-sorted after editing because the last name may have changed.
            ImportHelper.sortByLastname(users);
        }
        // Appends to errors without clearing them, and unlike validate lets a PersistenceException
        // propagate to the caller.
        ImportHelper.checkUsernameValidity(users, errors);
    }
}
