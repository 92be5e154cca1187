/*
 * Presents a form in which the logged-in user changes their own password, and applies the change.
 * Marking the object operable lets Operate commands reach it. On the first Operate for a session's
 * application the window is built once, and every Operate is then passed on to the command
 * manager. The form loads the user by the command's user id, warns LDAP-authenticated users when a
 * change here may not affect their login, and collects the old password plus the new one twice.
 * Clicking the button validates the three fields and calls changePassword, whose exceptions become
 * the message shown to the user.
 */
package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.PasswordChangeAction;
import at.jku.fim.welearn.objects.user.LdapAuthenticatedPerson;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.JCrypt;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import org.apache.log4j.Logger;

/**
 * An object which allows a user to change its password
 */
public class ChangePassword extends SystemObject {

    static final long serialVersionUID = 3302962984023789839L;

    private static final transient Logger logger = Logger.getLogger(ChangePassword.class);

    private static final String LABEL_NEW_PASS_2ND = "New password (2nd time)";
    private static final String LABEL_NEW_PASS_1ST = "New password (1st time)";
    private static final String LABEL_OLD_PASS = "Old password";

    /**
     * Marking the object operable is what makes the platform send it the Operate command handled
     * below.
     */
    public void doCommand(Capabilities command) {
        super.doCommand(command);
        command.setOperable(true);
    }

    public void doCommand(final Operate command) throws PersistenceException {

        CommandManager cmdManager = CommandManager.fromSession(command.getSession());
        Application app = cmdManager.getApplication(command, this);
        // The window and its fields are built only while the application has no main window, so
        // repeated Operate commands for the same application reuse the existing form instead of
        // stacking duplicate components.
        if (app.getMainWindow() == null) {
            final Window mainWindow = new Window();
            mainWindow.setCaption("Change user password");
            app.setMainWindow(mainWindow);
            createInterface(mainWindow, command.getUserId());
        }


        // Runs on every Operate, including the first, after the interface exists.
        cmdManager.handle(command, this);
    }

    private void createInterface(final Window mainWindow, ObjectIdentifier oid) throws PersistenceException {

        // A missing or unloadable pictogram only costs the window its icon: the persistence error
        // is logged and building continues.
        try {
            Pictogram pictogram = Util.fetchPictogram(this);
            if (pictogram != null) {
                mainWindow.setIcon(new ThemeResource("pictogram/" + pictogram.getSmallImage()));
            }
        } catch (PersistenceException e) {
            logger.error(e);
        }

        // The form always acts on the account whose id the Operate command carries, and the button
        // listener below captures this same loaded instance.
        final Person currentUser = (Person)PersistenceManager.instance().load(oid, true);
        Person changePassUser = currentUser;
        if (changePassUser instanceof LdapAuthenticatedPerson) {
            LdapAuthenticatedPerson ldapUser = (LdapAuthenticatedPerson) changePassUser;
            MessagePanel msgPanel = new MessagePanel("Note");
            // There are two notes. With additional local authentication, the local password still
            // serves as a fallback when the external server is down. Without any local
            // authentication, it has no effect on login. A user with plain local authentication
            // gets no note.
            if (ldapUser.getAdditionalLocalAuthentication()) {
                msgPanel.showMessage("<strong>Your user account is authenticated against an external server.</strong><br>" +
                    "Please note that changing the password in this place doesn't have an effect on your actual password you " +
                    "need to login into WeLearn. Your login password must be changed on the external server (e. g. Windows User " +
                    "Account Password or LDAP server password).<BR>Only in the case that the external server is not available " +
                    "this internal WeLearn password is used.", 1);

                mainWindow.addComponent(msgPanel);
            } else if (!ldapUser.getLocalAuthentication()) {
                msgPanel.showMessage("<strong>Your user account is authenticated against an external server.</strong><br>" +
                                    "Please note that changing the password in this place doesn't have an effect on your actual password you " +
                                    "need to login into WeLearn. Your login password must be changed on the external server (e. g. Windows User " +
                                    "Account Password or LDAP server password).", 1);

                mainWindow.addComponent(msgPanel);
            }

        }

        // Starts empty and later shows the listener's outcome: showMessage gets 1 with the success
        // text and 0 with an exception's message.
        final MessagePanel messagePanel = new MessagePanel();
        mainWindow.addComponent(messagePanel);

        //panel that holds all input components
        OrderedLayout cl = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
        cl.setStyle("form");
        final Panel inputPanel = new Panel(cl);
        mainWindow.addComponent(inputPanel);

        // All three fields are built the same way: backed by an empty String property, not read
        // through, masked as secret and guarded by the same StringValidator, whose verdict the
        // button listener checks with isValid.
        final TextField oldPass = new TextField("Old password", new ObjectProperty("", String.class));
        oldPass.setReadThrough(false);
        oldPass.addValidator(new StringValidator(1, -1, false, ""));
        oldPass.setSecret(true);
        inputPanel.addComponent(oldPass);

        final TextField newPass1 = new TextField("New password (1st time)", new ObjectProperty("", String.class));
        newPass1.setReadThrough(false);
        newPass1.addValidator(new StringValidator(1, -1, false, ""));
        newPass1.setSecret(true);
        inputPanel.addComponent(newPass1);

        final TextField newPass2 = new TextField("New password (2nd time)", new ObjectProperty("", String.class));
        newPass2.setReadThrough(false);
        newPass2.addValidator(new StringValidator(1, -1, false, ""));
        newPass2.setSecret(true);
        inputPanel.addComponent(newPass2);

        final Button okButton = new Button("Change password", new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                try {
                    // If any field fails validation, the click ends here and no message is shown;
                    // the success text is reached only when changePassword returns without
                    // throwing.
                    if (oldPass.isValid() && newPass1.isValid() && newPass2.isValid())
                        changePassword(currentUser, (String) oldPass.getValue(), (String) newPass1.getValue(),
                                (String) newPass2.getValue());
                    else
                        return;

                    messagePanel.showMessage("The user password has been changed.", 1);
                } catch (Exception e) {
                    // Any exception, including the IllegalArgumentException texts from
                    // changePassword, is reported through its message.
                    messagePanel.showMessage(e.getMessage(), 0);
                }
            }
        });
        okButton.dependsOn(oldPass);
        okButton.dependsOn(newPass1);
        okButton.dependsOn(newPass2);

        final OrderedLayout layout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        layout.addHorizontalGlue();
        layout.addComponent(okButton);
        mainWindow.addComponent(layout);

    }

    /**
     * Checks run in a fixed order: the two new entries must match before the stored hash is
     * touched, and the old password must be verified before the person is modified. Each failure
     * surfaces as an exception for the click handler to display.
     */
    private void changePassword(Person user, String oldPass, String newPass1, String newPass2)
            throws IllegalArgumentException, PersistenceException {
        if (!newPass2.equals(newPass1))
            throw new IllegalArgumentException("The new passwords do not match.");

        String existingEncrypted = user.getPassword();
        // The first two characters of the stored hash serve as the crypt salt; re-hashing the
        // entered old password with that salt reproduces the stored string only when the password
        // is right. A stored value shorter than two characters makes substring throw, and the
        // click handler shows that message too.
        String oldPassCandidate = JCrypt.crypt(existingEncrypted.substring(0, 2), oldPass);
        if (!oldPassCandidate.equals(existingEncrypted))
            throw new IllegalArgumentException("You have entered a wrong value for the old password.");

        // Changes go to the mutable instance, not the loaded one the listener still holds; the new
        // hash comes from JCrypt.encrypt rather than from crypt with the old salt.
        user = (Person) user.mutableInstance();
        try {
            user.setPassword(JCrypt.encrypt(newPass1));
            AuditorFactory.getAuditor().audit(new PasswordChangeAction(user));
        } catch (Exception e) {
            throw new IllegalArgumentException("Error while changing the password: " + e.getMessage());
        }
    }
}
