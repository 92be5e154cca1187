/*
 * Collects the properties applied to newly created users: home and skeleton folder locations,
 * whether users may modify their home folder, group memberships and, when the page is built with
 * authenticated set, two local authentication flags. parseParams copies the request into the
 * shared UserCreationData. validate checks both folder paths and that the two authentication flags
 * are not both set. getContent renders the form prefilled from that data. The group list is loaded
 * from the persisted groups folder on every render, with previously chosen names preselected.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Arrays;

/**
 * Page to configure properties of the new users.
 */
public class PageNewUserProperties extends AbstractWizardPage {

    protected static final String PAGE_TITLE = "Step 4: Select user properties";
    protected static final String ITEM_LABEL_MODIFY_SETTINGS = "Select the properties of the new users";
    protected static final String ITEM_LABEL_MODIFY_SETTINGS2 = "Please keep in mind that each system user should be at least member of group Users or alternatively of Administrators!";
    protected static final String ITEM_LABEL_HOME_FOLDER = "Location of home folder: ";
    protected static final String ITEM_LABEL_MODIFY_HOME = "User may modify home folder: ";
    protected static final String ITEM_LABEL_LOCAL_AUTH = "Users are authenticated locally: ";
    protected static final String ITEM_LABEL_ADD_LOCAL_AUTH = "Local user authentication if LDAP server is down: ";
    protected static final String ITEM_LABEL_YES = "Yes";
    protected static final String ITEM_LABEL_NO = "No";
    protected static final String ITEM_LABEL_SKELETON_FOLDER = "Location of skeleton folder: ";
    protected static final String ITEM_LABEL_GROUPS = "Groups: ";
    protected static final String ITEM_NAME_HOME_FOLDER = "ldapHomeFolder";
    protected static final String ITEM_NAME_MODIFY_HOME = "ldapModifyHome";
    protected static final String ITEM_NAME_LOCAL_AUTH = "ldapLocalAuth";
    protected static final String ITEM_NAME_ADD_LOCAL_AUTH = "ldapAddLocalAuth";
    protected static final String ITEM_VALUE_YES = "yes";
    protected static final String ITEM_VALUE_NO = "no";
    protected static final String ITEM_NAME_SKELETON_FOLDER = "ldapSkeletonFolder";
    protected static final String ITEM_NAME_GROUPS = "ldapGroups";

    /**
     * Starting values handed to the UserCreationData constructor; groups start as null. When
     * getGroups returns null, getContent preselects no group.
     */
    protected UserCreationData data = new UserCreationData("/home", false, "/skel", null);
    /**
     * Decides whether getContent renders the two authentication radio pairs. Without them those
     * parameters are not submitted, so with the "" fallback both flags parse as false and the
     * exclusion check in validate cannot fail.
     */
    protected boolean authenticated = false;

    /**
     * Creates the page.
     * @param authenticated whether the authentication options are shown
     */
    public PageNewUserProperties(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * Returns currently set user creation parameters.
     * @return user parameters as {@link UserCreationData UserCreationData}
     */
    public UserCreationData getUserCreationData() {
        return data;
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.objects.wizards.AbstractWizardPage#parseParams(at.jku.fim.welearn.system.object.command.Operate)
     */
    @Override
    public void parseParams(Operate operate) {
        data.setHomeFolder(getParam(operate, ITEM_NAME_HOME_FOLDER, data.getHomeFolder()));
        // The test is inverted: modifyHome is true unless the value is exactly "no", so a missing
        // parameter that falls back to "" gives true. The two flags below are true only for an
        // exact "yes", so they default to false.
        data.setModifyHome(!getParam(operate, ITEM_NAME_MODIFY_HOME, "").equals(ITEM_VALUE_NO));
        data.setLocalAuth(getParam(operate, ITEM_NAME_LOCAL_AUTH, "").equals(ITEM_VALUE_YES));
        data.setAddLocalAuth(getParam(operate, ITEM_NAME_ADD_LOCAL_AUTH, "").equals(ITEM_VALUE_YES));
        data.setSkeletonFolder(getParam(operate, ITEM_NAME_SKELETON_FOLDER, data.getSkeletonFolder()));
        // Read as a multi-value parameter to match the group select. Unlike the fields above it
        // has no fallback, so each parse replaces the stored groups with whatever getParameters
        // returns.
        data.setGroups(operate.getParameters(ITEM_NAME_GROUPS));
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.objects.wizards.AbstractWizardPage#validate(at.jku.fim.welearn.system.object.command.Operate)
     */
    @Override
    public boolean validate(Operate operate) {
        // All three checks run and each failure appends its own message, so every problem is
        // reported at once; the result is false if any check failed. Groups are not checked, so an
        // empty selection passes.
        boolean returnValue = true;

        if(!ImportHelper.isValidPath(data.getHomeFolder())) {
            returnValue = false;
            errors.addElement("Specified home folder is not a valid path.");
        }

        if(!ImportHelper.isValidPath(data.getSkeletonFolder())) {
            returnValue = false;
            errors.addElement("Specified skeleton folder is not a valid path.");
        }

        // Local authentication and local authentication when LDAP is down exclude each other. For
        // example, both submitted as "yes" fails here, while yes/no or no/no passes.
        if(data.getLocalAuth() && data.getAddLocalAuth()) {
            returnValue = false;
            errors.addElement("Only one of the two options can be chosen (local authentication OR local authentication if LDAP is down).");
        }

        return returnValue;
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.objects.wizards.AbstractWizardPage#getButtonStates()
     */
    @Override
    public ButtonStates getButtonStates() {
        return new ButtonStates(true, false, true, true);
    }

    @Override
    public OutputElement getContent(Operate operate) throws PersistenceException {
        // Lays out a highlighted heading, then the home folder, modify-home radios, skeleton
        // folder, a reminder, the group list and, optionally, the authentication radios, each as a
        // label and value row.
        Table table = this.getDefaultTable(PAGE_TITLE);
        Row row = null;
        Row row2 = null;
        Cell cell = null;
        Text text = null;
        RadioButton radio = null;
        Box box = null;

        row = new Row();
        cell = new Cell();
        cell.addElement(new Div(new Text(ITEM_LABEL_MODIFY_SETTINGS), "label-highlight"));
        cell.setHorizontalAlign(HorizontalAlign.LEFT);
        cell.setVerticalAlign(VerticalAlign.TOP);
        cell.setColspan(2);
        row.addCell(cell);
        table.addRow(row);

        // Home folder location
        table.addRow(WLPageUtilities.getTextInputFormRow(
                ITEM_LABEL_HOME_FOLDER,
                ITEM_NAME_HOME_FOLDER,
                data.getHomeFolder()
        ));

        // User may modify home folder
        box = new Box();
        // The two radios share ITEM_NAME_MODIFY_HOME and take opposite checked states from
        // getModifyHome, so exactly one starts checked.
        radio = new RadioButton();
        radio.setName(ITEM_NAME_MODIFY_HOME);
        radio.setValue(ITEM_VALUE_YES);
        radio.setLabel(ITEM_LABEL_YES);
        radio.setChecked(data.getModifyHome());
        box.addElement(radio);
        box.addElement(SpecialCharacter.NBSP);
        radio = new RadioButton();
        radio.setName(ITEM_NAME_MODIFY_HOME);
        radio.setValue(ITEM_VALUE_NO);
        radio.setLabel(ITEM_LABEL_NO);
        radio.setChecked(!data.getModifyHome());
        box.addElement(radio);
        table.addRow(WLPageUtilities.getElementFormRow(
                ITEM_LABEL_MODIFY_HOME,
                box
        ));

        // Skeleton folder location
        table.addRow(WLPageUtilities.getTextInputFormRow(
                ITEM_LABEL_SKELETON_FOLDER,
                ITEM_NAME_SKELETON_FOLDER,
                data.getSkeletonFolder()
        ));

        // Groups
        Select select = new Select(ITEM_NAME_GROUPS, 10, true);
        // Each child of the groups folder is cast to Group below, so every child must be a Group
        // for the loop to complete.
        SystemObjectIterator i = PersistenceManager.instance().load(ObjectIdentifier.GROUPS_FOLDER, true).getChildren().iterator();
        Group currentGroup = null;
        String[] selectedGroups = data.getGroups();
        // sort selected groups
        if(selectedGroups != null) {
            // binarySearch below needs a sorted array, hence the sort; for example, {"Users",
            // "Admin"} becomes {"Admin", "Users"}.
            Arrays.sort(selectedGroups);
        }
        Option currentOption = null;
        while(i.hasNext()) {
            currentGroup = (Group)i.next();
            currentOption = new Option(currentGroup.getName());
            // binarySearch returns the index when the name is found and a negative value
            // otherwise, so > -1 means selected. For example, "Users" in {"Admin", "Users"} gives
            // 1 and is preselected, while "Guests" gives -2 (insertion point 1) and is not.
            if(selectedGroups != null && Arrays.binarySearch(selectedGroups, currentGroup.getName()) > -1) {
                currentOption.setSelected(true);
            }
            select.addOption(currentOption);
        }

        // The membership reminder sits on its own two-column row just above the group list. It is
        // only text; validate does not enforce membership.
        cell = new Cell();
        cell.addElement(new Div(new Text(ITEM_LABEL_MODIFY_SETTINGS2), "label-highlight"));
        row2 = new Row();
        cell.setColspan(2);
        row2.addCell(cell);
        table.addRow(row2);

        table.addRow(WLPageUtilities.getElementFormRow(
                ITEM_LABEL_GROUPS,
                select
        ));

        // authentication options
        if(authenticated) {
            // Built only when the page was constructed with authenticated true. Each radio pair
            // shares one name and takes complementary checked states, so one value per flag is
            // submitted. Both pairs can be set to yes here, and validate rejects that combination.
            box = new Box();
            radio = new RadioButton();
            radio.setName(ITEM_NAME_LOCAL_AUTH);
            radio.setValue(ITEM_VALUE_YES);
            radio.setLabel(ITEM_LABEL_YES);
            radio.setChecked(data.getLocalAuth());
            box.addElement(radio);
            box.addElement(SpecialCharacter.NBSP);
            radio = new RadioButton();
            radio.setName(ITEM_NAME_LOCAL_AUTH);
            radio.setValue(ITEM_VALUE_NO);
            radio.setLabel(ITEM_LABEL_NO);
            radio.setChecked(!data.getLocalAuth());
            box.addElement(radio);
            table.addRow(WLPageUtilities.getElementFormRow(
                    ITEM_LABEL_LOCAL_AUTH,
                    box
            ));

            box = new Box();
            radio = new RadioButton();
            radio.setName(ITEM_NAME_ADD_LOCAL_AUTH);
            radio.setValue(ITEM_VALUE_YES);
            radio.setLabel(ITEM_LABEL_YES);
            radio.setChecked(data.getAddLocalAuth());
            box.addElement(radio);
            box.addElement(SpecialCharacter.NBSP);
            radio = new RadioButton();
            radio.setName(ITEM_NAME_ADD_LOCAL_AUTH);
            radio.setValue(ITEM_VALUE_NO);
            radio.setLabel(ITEM_LABEL_NO);
            radio.setChecked(!data.getAddLocalAuth());
            box.addElement(radio);
            table.addRow(WLPageUtilities.getElementFormRow(
                    ITEM_LABEL_ADD_LOCAL_AUTH,
                    box
            ));
        }

        return table;
    }

    public void processCommand(Operate operate) {

    }
}
