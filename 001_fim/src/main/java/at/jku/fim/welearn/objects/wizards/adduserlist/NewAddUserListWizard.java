/*
 * Drives a four-step wizard for creating users from CSV data: an import page, a user selection
 * page, a properties page and a result page. Each request goes through processCommand, which reads
 * the pressed button from request parameters, lets the current page parse and validate its inputs,
 * and moves currentState only when validation passes. Data moves forward by hand-off: on Next the
 * imported user list goes to the selection page, and on Finish the selection and the chosen
 * properties go to the result page, which creates the users. The state picks the page object
 * through getPageObject, and the buttons are refreshed from that page before each render.
 */
package at.jku.fim.welearn.objects.wizards.adduserlist;

import at.jku.fim.welearn.objects.wizards.AbstractWizard;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.objects.wizards.WizardResult;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class NewAddUserListWizard extends AbstractWizard {
    private static final Logger logger = Logger.getLogger(NewAddUserListWizard.class);

    protected static final String WIZARD_TITLE = "Create users from list";
    /**
     * These state numbers are also the cases that getPageObject switches on, so a new or
     * renumbered state needs a matching case there.
     */
    protected static final int STATE_DATA = 0; // get list of users from CSV
    protected static final int STATE_SELECT_USERS = 1; // compare list of users to existing ones and select users
    protected static final int STATE_CHANGE_USERS = 2; // specify modification
    protected static final int STATE_RESULT = 3;
    protected static final int STATE_STARTING = STATE_DATA;

    protected static final String BUTTON_LABEL_EXPORT_CSV = "Export this list into CSV file";

    protected static final String COMMAND_EXPORT_CSV = "ldapExportCSV";

    /**
     * Index of the active step; every parse, validate and render call reaches its page through
     * getCurrentPageObject, which reads this value.
     */
    protected int currentState;

    /**
     * The page objects are created once per wizard and kept, so each page still holds its entered
     * values when the user moves back and forth.
     */
    protected PageData PAGE_DATA;  // 1st page
    protected PageSelectUsers PAGE_SELECT_USERS; // 2nd page
    protected PageChangeUsers PAGE_CHANGE_USERS; // 3rd page
    protected PageResult PAGE_RESULT; // last page

    public NewAddUserListWizard() {
        PAGE_DATA = new PageData();
        PAGE_SELECT_USERS = new PageSelectUsers();
        PAGE_CHANGE_USERS = new PageChangeUsers();
        PAGE_RESULT = new PageResult();

        setTitle(WIZARD_TITLE);

        setState(STATE_STARTING);
    }

    protected WizardResult processCommand(final Operate operate, final SystemObject contextObject) throws PersistenceException, AccessViolationException {
        setFileUploadingEnabled(true); // needed for this wizard for uploading a file with users to create (CSV)

        // Buttons are recognised by their padded label text, compared ignoring case but not
        // spacing, so these literals must equal the submitted values character for character apart
        // from case.
        if ("     Cancel    ".equalsIgnoreCase(operate.getParameter("cancel"))) {
            return new WizardResult(WizardResult.CANCELLED, WizardResult.WITHOUT_OUTPUT, null);
        } else if ("     Close     ".equalsIgnoreCase(operate.getParameter("cancel"))) {
            return new WizardResult(WizardResult.FINISHED, WizardResult.WITHOUT_OUTPUT, null);
        } else if ("     Finish    ".equalsIgnoreCase(operate.getParameter("finish"))) {
            // Finish is pressed on the properties page, so parsing and validating here fills and
            // checks the UserCreationData first; if validation fails the state stays put and the
            // same page is rendered again.
            getCurrentPageObject().parseParams(operate);
            if (getCurrentPageObject().validate(operate)) {
                setCancelButtonLabel("     Close     "); // wizard is now finished and acts as close button
                // create users.... store result in result page, then display result page.
                PAGE_RESULT.setUserCreationData(PAGE_CHANGE_USERS.getUserCreationData());
                PAGE_RESULT.setUsers(PAGE_SELECT_USERS.getUsers());
                PAGE_RESULT.doCreateUsers(operate);
                setState(STATE_RESULT);
            }
        } else if ("    Next >>    ".equalsIgnoreCase(operate.getParameter("next"))) {
            // Next stores this page's inputs first; a failed validation leaves currentState
            // unchanged, so the same page is shown again.
            getCurrentPageObject().parseParams(operate);
            if (getCurrentPageObject().validate(operate)) {
                if (currentState == STATE_DATA) {
                    PAGE_SELECT_USERS.setUsers(PAGE_DATA.getUsers()); // set list of users from previous page (imported data)
                    setState(STATE_SELECT_USERS);
                } else if (currentState == STATE_SELECT_USERS) {
                    setState(STATE_CHANGE_USERS);
                }
                getCurrentPageObject().parseParams(operate); // parse params for the new page
            }
        } else if (" << Previous ".equalsIgnoreCase(operate.getParameter("previous"))) {
            // a previous button was pressed.
            if (currentState == STATE_SELECT_USERS) {
                // Previous neither parses nor validates, so values typed on the current page since
                // the last request are not stored.
                setState(STATE_DATA);
            } else if (currentState == STATE_CHANGE_USERS) {
                setState(STATE_SELECT_USERS);
            }
        } else {
            if (currentState == STATE_RESULT) {
                // The export button is honoured only on the result page; in every other state the
                // request goes to the page's own processCommand instead.
                if (BUTTON_LABEL_EXPORT_CSV.equalsIgnoreCase(operate.getParameter(COMMAND_EXPORT_CSV))) {
                    // replace output with content of outputresult, force download
                    RawOutput ro = new RawOutput(getContextObject());
                    ro.setForcedDownload(true);

                    Calendar c = Calendar.getInstance();
                    // The name is built from Calendar fields, and MONTH is zero-based, so the
                    // fifth day of March gives "wl_imported_users_5_2_" followed by the year.
                    ro.setLocation("wl_imported_users_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.MONTH) + "_" + c.get(Calendar.YEAR) + ".csv");
                    // getBytes uses the platform default charset to turn the result text into the
                    // download body.
                    ro.setStream(new ByteArrayInputStream(PAGE_RESULT.getResultData().getBytes()));

                    // Returning here skips the button refresh and the page render, because the
                    // full output is the file itself.
                    return new WizardResult(WizardResult.CONTINUING, WizardResult.WITH_FULL_OUTPUT, ro);
                }
            } else {
                // process commands and actualize button states
                getCurrentPageObject().processCommand(operate);
                getCurrentPageObject().validate(operate);
            }
        }
        actualizeWizardButtons(); // to have up-to-date wizard buttons

        // render the current state
        return new WizardResult(WizardResult.CONTINUING, WizardResult.WITH_OUTPUT, getCurrentPageObject().getContent(operate));
    }

    /**
     * Copies the current page's ButtonStates onto the wizard's Previous, Next and Finish controls;
     * the Cancel flag toggles visibility rather than enablement.
     */
    private void actualizeWizardButtons() {
        ButtonStates bs = getCurrentPageObject().getButtonStates();

        setPreviousButtonEnabled(bs.getPrev());
        setNextButtonEnabled(bs.getNext());
        setFinishButtonEnabled(bs.getFinish());
        setCancelButtonVisible(bs.getCancel());
    }

    private void setState(int state) {
        currentState = state;
    }

    private AbstractWizardPage getCurrentPageObject() {
        return getPageObject(currentState);
    }

    /**
     * Any state value without a case falls back to the import page instead of failing.
     */
    private AbstractWizardPage getPageObject(int state) {
        switch (state) {
            case STATE_DATA:
                return PAGE_DATA;
            case STATE_SELECT_USERS:
                return PAGE_SELECT_USERS;
            case STATE_CHANGE_USERS:
                return PAGE_CHANGE_USERS;
            case STATE_RESULT:
                return PAGE_RESULT;
            default:
                return PAGE_DATA;
        }
    }
}
