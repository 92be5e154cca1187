/*
 * Two-step wizard window that creates one user: the first panel collects login, the password
 * twice, names and home and skeleton folder settings, the second picks group memberships. validate
 * checks the first panel, canFinish allows Finish only on the group panel, and finish creates the
 * user from userInfo plus the chosen groups. getResultPanel reloads the new user and lists login,
 * names, home folder and groups, with each text value escaped before it is put into markup.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.util.CustomGroupContainer;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.widgets.data.validators.NewLoginValidator;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.SystemPathValidator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class AddSingleUserWizardWindow extends BaseUserWizardWindow {

    private static final Logger LOGGER = Logger.getLogger(AddSingleUserWizardWindow.class);

    /**
     * Bean bound to userInfoForm; finish adds the selected groups to it before the user is
     * created.
     */
    private UserInfo userInfo;
    private Panel userInfoPanel;
    private Form userInfoForm;
    private Panel groupInfoPanel;

    /**
     * Null until finish succeeds, which makes getResultPanel return null.
     */
    private Person createdUser;

    public AddSingleUserWizardWindow(Window parentWindow) {
        super(parentWindow, "Add User Wizard");
    }

    public AddSingleUserWizardWindow() {
        this(null);
    }

    protected void initialize() {
        userInfo = new UserInfo();
        createUserInfoPanel();
        addPanel("Enter user information", userInfoPanel);
        groupInfoPanel = createGroupSelectionPanel();
        addPanel("Establish group membership", groupInfoPanel);
    }

    private void createUserInfoPanel() {
        // The array fixes which bean properties become fields, and the fields are then looked up
        // by these same names, so every name passed to getField below must also appear here.
        userInfoForm = createBeanPropertySet(userInfo, new String[] {"login", "pass1", "pass2",
                "lastName", "firstName", "homeFolderLocation", "userCanModifyHomeFolder",
                "skeletonFolderLocation"});
        userInfoForm.getField("login").addValidator(new NewLoginValidator());
        // Both password fields are cast to TextField so they can be masked with setSecret; they
        // use the same StringValidator settings as the last and first name fields.
        TextField tf = (TextField) userInfoForm.getField("pass1");
        tf.setCaption("Password (1st time)");
        tf.addValidator(new StringValidator(1, -1, false, ""));
        tf.setSecret(true);
        tf = (TextField) userInfoForm.getField("pass2");
        tf.setCaption("Password (2nd time)");
        tf.addValidator(new StringValidator(1, -1, false, ""));
        tf.setSecret(true);
        userInfoForm.getField("lastName").setCaption("Last name");
        userInfoForm.getField("lastName").addValidator(new StringValidator(1, -1, false, ""));
        userInfoForm.getField("firstName").setCaption("First name");
        userInfoForm.getField("firstName").addValidator(new StringValidator(1, -1, false, ""));
        userInfoForm.getField("homeFolderLocation").setCaption("Home folder location");
        // Home and skeleton folder paths go through SystemPathValidator, and their descriptions
        // tell the user that a blank value means no home folder or no skeleton folder.
        userInfoForm.getField("homeFolderLocation").addValidator(new SystemPathValidator());
        userInfoForm.getField("homeFolderLocation").setDescription("Leave this field blank if you "
                + "don't want the new user to have a home folder.");
        userInfoForm.getField("userCanModifyHomeFolder").setCaption("User can modify the home folder");
        userInfoForm.getField("skeletonFolderLocation").setCaption("Skeleton folder location");
        userInfoForm.getField("skeletonFolderLocation").addValidator(new SystemPathValidator());
        userInfoForm.getField("skeletonFolderLocation").setDescription("Leave this field blank if you "
                + "don't want to use a skeleton folder for the new user's home folder.");
        // Unlike the group wizard, this panel uses the default Panel constructor with no explicit
        // layout or style.
        userInfoPanel = new Panel();
        userInfoPanel.addComponent(userInfoForm);
        userInfoPanel.dependsOn(userInfoForm);
    }

    /**
     * The password match runs before isValid, so a mismatch reports its own message even when
     * other fields are invalid too; it is skipped when either value is null, leaving empty fields
     * to the validators. Example: "abc" and "abd" throw "The two passwords don't match".
     */
    protected void validate(Component forPanel) throws WizardException {
        if (forPanel == userInfoPanel) {
            Object pass1 = userInfoForm.getField("pass1").getValue();
            Object pass2 = userInfoForm.getField("pass2").getValue();
            if (pass1 != null && pass2 != null && !pass1.equals(pass2)) {
                throw new WizardException("The two passwords don't match");
            }
            if (!userInfoForm.isValid()) {
                throw new WizardException();
            }
        }
    }

    protected boolean canFinish() {
        if (currentPanel() == groupInfoPanel) {
            return true;
        }
        return false;
    }

    /**
     * Groups are read from the selection panel at finish time; any exception from addUser becomes
     * a WizardException with the original message.
     */
    protected void finish() throws WizardException {
        userInfo.setGroups(getGroups());
        try {
            createdUser = addUser(userInfo);
        } catch (Exception ex) {
            throw new WizardException("Error while creating the new user: " + ex.getMessage());
        }
    }

    /**
     * Returns null when no user was created. An immutable user is swapped for a mutable instance
     * before refresh; a refresh failure is logged and the panel still shows the values as loaded.
     */
    protected Component getResultPanel() {
        if (createdUser == null) {
            return null;
        }
        try {
            if (createdUser.isImmutable()) {
                createdUser = (Person) createdUser.mutableInstance();
            }
            PersistenceManager.instance().refresh(createdUser);
        } catch (Exception ex) {
            LOGGER.error(ex);
        }
        Panel resultPanel = new Panel(new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL));
        resultPanel.getLayout().setStyle("form");
        resultPanel.addComponent(new Label("Login", formatLabel(createdUser.getLogin()),
                3));
		resultPanel.addComponent(new Label("Last name", formatLabel(createdUser.getLastName()),
                3));
		resultPanel.addComponent(new Label("First name", formatLabel(createdUser.getFirstName()),
                3));
        // A null home folder path is shown as an explanatory sentence instead of an empty label.
        String homeDirPath = createdUser.getHomeDirectoryPath();
        resultPanel.addComponent(new Label("Home folder",
                formatLabel(homeDirPath == null ? "The user does not have a home folder" : homeDirPath),
                3));
        Table groupsTable = new Table("Groups");
        // The groups are copied into a list for CustomGroupContainer; if reading them fails, the
        // error is logged and the table is added without a data source.
        try {
            groupsTable.setContainerDataSource(new CustomGroupContainer(
                    Arrays.asList(createdUser.getGroups().toArray())));
        } catch (PersistenceException ex) {
            LOGGER.error(ex);
        }
        groupsTable.setColumnHeaderMode(2);
        groupsTable.setPageLength(15);
		resultPanel.addComponent(groupsTable);
        return resultPanel;
    }

    /**
     * Every value shown in the result labels passes through escapeMarkup before it goes into the
     * readonly div.
     */
    private String formatLabel(String s) {
        return new StringBuffer("<div class=\"readonly\"/>")
            .append(escapeMarkup(s)).append("</div>").toString();
    }

    /**
     * Same escaping as for group names: & < > " and ' become entities, e.g. "a'b<c" becomes
     * "a&#39;b&lt;c". Null in gives null out.
     */
    private static String escapeMarkup(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
