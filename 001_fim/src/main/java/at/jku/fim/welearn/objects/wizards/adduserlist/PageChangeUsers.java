/*
 * Third wizard step: collects the home folder, whether users may modify it, the skeleton folder
 * and the group list into one UserCreationData object, which the wizard hands to the result page
 * on Finish. parseParams copies request values into that object, and validate checks both folders
 * through ImportHelper.isValidPath. getContent renders the form from the same object, so entered
 * values reappear after a failed validation. The group list is built by loading every child of the
 * groups folder and preselecting the names already chosen.
 */
package at.jku.fim.welearn.objects.wizards.adduserlist;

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

public class PageChangeUsers extends AbstractWizardPage {
    protected static final String PAGE_TITLE = "Step 3: Select user properties";

    protected static final String ITEM_LABEL_MODIFY_SETTINGS = "Select the properties of the users.";
    protected static final String ITEM_LABEL_MODIFY_SETTINGS2 = "Please keep in mind that each system user should be at least member of group Users or alternatively of Administrators!";

    protected static final String ITEM_LABEL_HOME_FOLDER = "Location of home folder: ";
    protected static final String ITEM_LABEL_MODIFY_HOME = "User may modify home folder: ";
    protected static final String ITEM_LABEL_YES = "Yes";
    protected static final String ITEM_LABEL_NO = "No";
    protected static final String ITEM_LABEL_SKELETON_FOLDER = "Location of skeleton folder: ";
    protected static final String ITEM_LABEL_GROUPS = "Groups for all specified users: ";

    protected static final String ITEM_NAME_HOME_FOLDER = "adduserHomeFolder";
    protected static final String ITEM_NAME_MODIFY_HOME = "adduserModifyHome";
    protected static final String ITEM_VALUE_YES = "yes";
    protected static final String ITEM_VALUE_NO = "no";
    protected static final String ITEM_NAME_SKELETON_FOLDER = "adduserSkeletonFolder";
    protected static final String ITEM_NAME_GROUPS = "adduserGroups";

    /**
     * Single holder for this page's settings; getUserCreationData returns this same object, so
     * later parseParams calls change what the caller holds.
     */
    protected UserCreationData data;

    public PageChangeUsers() {
        // Starting values: "/home" as home folder, no home modification, "/skel" as skeleton
        // folder and no groups.
        data = new UserCreationData("/home", false, "/skel", null);  // create new user data object with default values
    }

    public UserCreationData getUserCreationData() {
        return data;
    }

    public void parseParams(Operate operate) {
        // Each folder field passes its current value to getParam as the fallback argument.
        data.setHomeFolder(getParam(operate, ITEM_NAME_HOME_FOLDER, data.getHomeFolder()));
        // Modification is allowed unless the submitted value is exactly "no": "yes" gives true,
        // "no" gives false, and the "" fallback also gives true.
        data.setModifyHome(!getParam(operate, ITEM_NAME_MODIFY_HOME, "").equals(ITEM_VALUE_NO));
        data.setSkeletonFolder(getParam(operate, ITEM_NAME_SKELETON_FOLDER, data.getSkeletonFolder()));
        // Groups come straight from the multi-valued parameter and replace any earlier selection
        // on every parse.
        data.setGroups(operate.getParameters(ITEM_NAME_GROUPS));
    }

    /**
     * Both checks run even when the first fails, so every folder error is collected at once in the
     * base page's errors list.
     */
    public boolean validate(Operate operate) {
        boolean result = true;
        if (!ImportHelper.isValidPath(data.getHomeFolder())) {
            result = false;
            errors.addElement("Specified home folder is not a valid path.");
        }
        if (!ImportHelper.isValidPath(data.getSkeletonFolder())) {
            result = false;
            errors.addElement("Specified skeleton folder is not a valid path.");
        }
        return result;
    }

    public ButtonStates getButtonStates() {
        return new ButtonStates(true, false, true, true);
    }

    public OutputElement getContent(Operate operate) throws PersistenceException {
        Table ov = getDefaultTable(PAGE_TITLE);  // outputvalue

        Row ovr;
        Cell ovc;

        ovr = new Row();
        ovc = new Cell();
        ovc.addElement(new Div(new Text(ITEM_LABEL_MODIFY_SETTINGS), "label-highlight"));
        ovc.setHorizontalAlign(HorizontalAlign.LEFT);
        ovc.setVerticalAlign(VerticalAlign.TOP);
        ovc.setColspan(2);
        ovr.addCell(ovc);
        ov.addRow(ovr);

        ov.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_HOME_FOLDER, ITEM_NAME_HOME_FOLDER, data.getHomeFolder()));
        RadioButton rb;

        Box box = new Box();
        rb = new RadioButton();
        rb.setName(ITEM_NAME_MODIFY_HOME);
        rb.setValue(ITEM_VALUE_YES);
        rb.setLabel(ITEM_LABEL_YES);
        rb.setChecked(data.getModifyHome());
        box.addElement(rb);
        box.addElement(SpecialCharacter.NBSP);
        rb = new RadioButton();
        rb.setName(ITEM_NAME_MODIFY_HOME);
        rb.setValue(ITEM_VALUE_NO);
        rb.setLabel(ITEM_LABEL_NO);
        rb.setChecked(!data.getModifyHome());
        box.addElement(rb);
        ov.addRow(WLPageUtilities.getElementFormRow(ITEM_LABEL_MODIFY_HOME, box));

        ov.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_SKELETON_FOLDER, ITEM_NAME_SKELETON_FOLDER, data.getSkeletonFolder()));

        Select select = new Select(ITEM_NAME_GROUPS, 10, true);
        // add all groups
        SystemObjectIterator iter = PersistenceManager.instance().load(ObjectIdentifier.GROUPS_FOLDER, true).getChildren().iterator();
        // The array returned by getGroups is sorted in place below.
        String[] specifiedGroups = data.getGroups();
        if (specifiedGroups != null) {
            Arrays.sort(specifiedGroups);  // sort so we can binary-search
        }
        while (iter.hasNext()) {
            Group g = (Group) iter.next();
            String groupName = g.getName();
            Option opt = new Option(groupName);
            // binarySearch returns a non-negative index only when the name is present, so "> -1"
            // tests membership; searching "Users" in [Admins, Users] gives 1 and the option is
            // preselected.
            if ((specifiedGroups != null) && (Arrays.binarySearch(specifiedGroups, groupName) > -1)) {
                opt.setSelected(true);
            }
            select.addOption(opt);
        }
        ovr = new Row(); // second line w/ hint
        ovc = new Cell();
        ovc.addElement(new Div(new Text(ITEM_LABEL_MODIFY_SETTINGS2), "label-highlight"));
        ovc.setColspan(2);
        ovr.addCell(ovc);
        ov.addRow(ovr);

        ov.addRow(WLPageUtilities.getElementFormRow(ITEM_LABEL_GROUPS, select));


        return ov;
    }

    /**
     * This step has no commands of its own; the wizard's fallback branch calls this and then
     * validate.
     */
    public void processCommand(Operate operate) {
    }
}
