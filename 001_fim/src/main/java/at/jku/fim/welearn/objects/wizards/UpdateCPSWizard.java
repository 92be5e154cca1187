package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;

import at.jku.fim.welearn.util.MultipartWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A wizard for updating CPS packages.
 * The Update CPS wizard shall provide the following functions:
 * <ul>
 *   <li>Add a file to an existing CPS package.</li>
 *   <li>Delete a file from an existing CPS package.</li>
 *   <li>Replace a file in an existing CPS package.</li>
 * </ul>
 * This wizard can only be created in the context of a {@link at.jku.fim.welearn.objects.CpsView2}.
 * The CPS package to be updated is specified therein.
 *
 */
public class UpdateCPSWizard extends AbstractWizard {
    private static final Logger logger = Logger.getLogger(UpdateCPSWizard.class);

    // State and step numbers

    /** Initialize (select) update operation. */
    protected static final int WZ_STATE_START = 0;
    /** Start adding file (state). */
    protected static final int WZ_STATE_ADD = 1;
    /** Start removing file (state). */
    protected static final int WZ_STATE_REMOVE = 2;
    /** Start replacing file (state). */
    protected static final int WZ_STATE_REPLACE = 3;

    /** Initialize (select) update operation (start). */
    protected static final int WZ_STEP_START_INIT = 8;
    /** Read result of operation selection (start). */
    protected static final int WZ_STEP_START_DISPATCH = 16;

    /** Initialize (select directory) add file. */
    protected static final int WZ_STEP_ADD_INIT = 110;
    /** Select target directory (add). */
    protected static final int WZ_STEP_ADD_SELECT_DIRECTORY = 120;
    /** Upload file to be added (add). */
    protected static final int WZ_STEP_ADD_UPLOAD = 130;
    /** Confirm ADD operation about to be performed (add). */
    protected static final int WZ_STEP_ADD_CONFIRM = 140;
    /** Add operation has been completed (add). */
    protected static final int WZ_STEP_ADD_DONE = 150;

    /** Initialize (select source file) remove file. */
    protected static final int WZ_STEP_REMOVE_INIT = 210;
    /** Select file to be removed (remove). */
    protected static final int WZ_STEP_REMOVE_SELECT = 220;
    /** Confirm REMOVE operation about to be performed (remove). */
    protected static final int WZ_STEP_REMOVE_CONFIRM = 230;
    /** Remove operation has been completed (remove). */
    protected static final int WZ_STEP_REMOVE_DONE = 240;

    /** Initialize (select source file) replace file. */
    protected static final int WZ_STEP_REPLACE_INIT = 310;
    /** Select file to be replaced (replace). */
    protected static final int WZ_STEP_REPLACE_SELECT = 320;
    /** Upload replacement file (replace). */
    protected static final int WZ_STEP_REPLACE_UPLOAD = 330;
    /** Confirm REPLACE operation about to be performed (replace). */
    protected static final int WZ_STEP_REPLACE_CONFIRM = 340;
    /** Replace operation has been completed (replace). */
    protected static final int WZ_STEP_REPLACE_DONE = 350;

    /** Label to be used for the date-of-modification field. */
    protected static final String ITEM_LABEL_DATE = "Last modified:";
    /** Label to be used for the directory-path field in the info pane. */
    protected static final String ITEM_LABEL_LOCATION = "Location:";
    /** Label to be used for the file-name field in the info pane. */
    protected static final String ITEM_LABEL_NAME = "Name:";
    /** Label to be used for the file-size field in the info pane. */
    protected static final String ITEM_LABEL_SIZE = "Size:";

    // Start-pane elements

    /** Common prefix for all wizard item names. */
    protected static final String PREFIX = "wzcps_";
    /** Statement prompting user to select an operation (start). */
    protected static final String PROMPT_SELECT_OPERATION =
        "Select the update operation you want to perform:";
    /** Name of action to perform. */
    protected static final String ITEM_NAME_OPERATION = PREFIX+"operation";
    /** Label for ADD option (start). */
    protected static final String ITEM_LABEL_OPERATION_ADD =
        "Add a new file to the package";
    /** Name of ADD option (start). */
    protected static final String ITEM_NAME_OPERATION_ADD = PREFIX+"opAdd";
    /** Label for REMOVE option (start). */
    protected static final String ITEM_LABEL_OPERATION_REMOVE =
        "Remove a file from the package";
    /** Name of REMOVE option (start). */
    protected static final String ITEM_NAME_OPERATION_REMOVE = PREFIX+"opRemove";
    /** Label for REPLACE option (start). */
    protected static final String ITEM_LABEL_OPERATION_REPLACE =
        "Replace a file in the package";
    /** Name of REPLACE option (start). */
    protected static final String ITEM_NAME_OPERATION_REPLACE = PREFIX+"opReplace";

    // Selection (listing) pane elements

    /** Name of select-location (directory) item. */
    protected static final String ITEM_NAME_SELECT_LOCATION = PREFIX+"location";
    /** Name of select-file item. */
    protected static final String ITEM_NAME_SELECT_FILE = PREFIX+"file";
    /** Name of upload-file item. */
    protected static final String ITEM_NAME_UPLOAD_FILE = PREFIX+"upload";
    /** Name of show-page item. */
    protected static final String ITEM_NAME_SHOW_PAGE = PREFIX+"page";

    /** Generic statement regarding confirmed operations (add, remove, replace, etc.). */
    protected static final String PROMPT_OPERATION_PROCEED =
        "To complete this operation, select the 'Finish' button below. "
            + "To correct possible errors, you can return to the previous steps using the 'Previous' button. "
            + "You can abort this operation altogether by selecting the 'Cancel' button.";

    // ADD FILE - select target directory

    /** Prompt for 1st step of ADD operation. */
    protected static final String PROMPT_OPADD_STEP_SELECT_DIR =
        "Add new file - Step 1/3: Specify location";
    /** Prompt for selecting target directory. */
    protected static final String ITEM_LABEL_OPADD_SELECT_DIR =
        "Select the directory in which you want to add the file";

    // ADD FILE - upload file

    /** Prompt for 2nd step of ADD operation. */
    protected static final String PROMPT_OPADD_STEP_UPLOAD =
        "Add new file - Step 2/3: Upload";
    /** Prompt for selecting file to add to package. */
    protected static final String ITEM_LABEL_OPADD_SELECT_FILE =
        "Select the file you want to add to the package";

    // ADD FILE - confirm operation

    /** Prompt for 3rd step of ADD operation. */
    protected static final String PROMPT_OPADD_STEP_CONFIRM =
        "Add new file - Step 3/3: Confirm addition";
    /** Information about the file being added (ADD). */
    protected static final String PROMPT_OPADD_FILE_WILLBE =
        "You are about to add the following file to your package:";
    /** information about the target location of the file (ADD). */
    protected static final String PROMPT_OPADD_LOCATION_WILLBE =
        "This file will reside in the following directory within in your package:";

    // ADD FILE - done

    /** Prompt for 4th step of ADD operation. */
    protected static final String PROMPT_OPADD_STEP_DONE =
        "Add new file - Finished";
    /** Information about the file that has been added (ADD). */
    protected static final String PROMPT_OPADD_FILE_IS =
        "The following file was added to your package:";

    // REMOVE FILE - select source file

    /** Prompt for 1st step of REMOVE operation. */
    protected static final String PROMPT_OPREMOVE_STEP_SELECT_FILE =
        "Remove file - Step 1/2: Select file";
    /** Prompt for selecting the file to be removed. */
    protected static final String ITEM_LABEL_OPREMOVE_SELECT_FILE =
        "Select the file you want to remove from the package";

    // REMOVE FILE - confirm operation

    /** Prompt for 2nd step of REMOVE operation. */
    protected static final String PROMPT_OPREMOVE_STEP_CONFIRM =
        "Remove file - Step 2/2: Confirm deletion";
    /** Information about the file being removed (REMOVE). */
    protected static final String PROMPT_OPREMOVE_FILE_IS =
        "You are about to remove the following file from your package:";

    // REMOVE FILE - done

    /** Prompt for the final step of REMOVE operation. */
    protected static final String PROMPT_OPREMOVE_STEP_DONE =
        "Remove file - Finished";
    /** Information about the file that has been removed (REMOVE). */
    protected static final String PROMPT_OPREMOVE_FILE_WAS =
        "The following file was removed from your package:";

    // REPLACE FILE - select source file

    /** Prompt for 1st step of REPLACE operation. */
    protected static final String PROMPT_OPREPLACE_STEP_SELECT_FILE =
        "Replace file - Step 1/3: Select file";
    /** Prompt for selecting the file to be replaced. */
    protected static final String ITEM_LABEL_OPREPLACE_SELECT_FILE =
        "Select the file to be replaced";

    // REPLACE FILE - upload new file

    /** Prompt for 2nd step of REPLACE operation. */
    protected static final String PROMPT_OPREPLACE_STEP_UPLOAD =
        "Replace file - Step 2/3: Upload";
    /** Prompt for selecting replacement file to add to package. */
    protected static final String ITEM_LABEL_OPREPLACE_UPLOAD_FILE =
        "Select the replacement file to upload";

    // REPLACE FILE - confirm operation

    /** Prompt for 3rd step of REPLACE operation. */
    protected static final String PROMPT_OPREPLACE_STEP_CONFIRM =
        "Replace file - Step 3/3: Confirm replacement";
    /** Information about the file being replaced (REPLACE). */
    protected static final String PROMPT_OPREPLACE_OLDFILE_IS =
        "You are about to replace the following file in your package:";
    /** Information about the new file that will be replacing the existing one (REPLACE). */
    protected static final String PROMPT_OPREPLACE_NEWFILE_WILLBE =
        "The new (replacement) file is:";
    /** Warning to the user that the given file will be renamed. */
    protected static final String PROMPT_OPREPLACE_WILL_RENAME_IF_NECESSARY =
        "If necessary, the new file will be renamed to exactly match the name of the file being replaced.";

    // REPLACE FILE - done

    /** Prompt for 4th step of REPLACE operation. */
    protected static final String PROMPT_OPREPLACE_STEP_DONE =
        "Replace file - Finished";
    /** Information about the file that has been replaced (REPLACE). */
    protected static final String PROMPT_OPREPLACE_OLDFILE_WAS =
        "The following file was removed from your package:";
    /** Information about the file that has replaced it (REPLACE). */
    protected static final String PROMPT_OPREPLACE_NEWFILE_IS =
        "The following file was added to your package:";

    // Error messages

    /** Reported error if the user did not specify an operation (start). */
    protected static final String ERROR_NO_OPERATION_SELECTED =
        "You must select one of the available operations in order to proceed";
    /** Reported error if the user did not specify a directory (add). */
    protected static final String ERROR_NO_DIRECTORY_SELECTED =
        "You must select one of the available directories in order to proceed";
    /** Reported error if the user did not specify a file (remove, replace). */
    protected static final String ERROR_NO_FILE_SELECTED =
        "You must select one of the available files in order to proceed";
    /** Reported error if file uploading has failed (add, replace). */
    protected static final String ERROR_NO_FILE_UPLOADED =
        "An error was encountered while your file was being uploaded. "
            + "Make sure that you have selected a file before pressing 'Next' "
            + "(in case you manually typed the file name or path, please check for possible errors before continuing). "
            + "Also make sure that the file is not open from another application "
            + "(this may result in the file being 'locked' and, therefore, inaccessible to your browser). ";
    /** Reported error if the target directory already contains the file being added (add). */
    protected static final String ERROR_FILE_BEING_ADDED_EXISTS =
        "The file you are trying to add to your package already exists. If you wish to replace "
            + "this file with a different version, then you should perfom a 'replacement' operation. "
            + "To do so, you can  restart this wizard or use the 'Previous' button to return to the beginning "
            + "and choose the appropriate operation.";
    /** Reported error if the file specified for removal is not found in the package (remove). */
    protected static final String ERROR_FILE_BEING_REMOVED_MISSING =
        "The file you have selected for removal does not seem to be available in the package. "
            + "This may be due to the file's having been deleted in the meanwhile, or, "
            + "less likely, due to some internal system error. "
            + "Please try to repeat the process from the beginning and if the problem persists, "
            + "contact your system administrator.";
    /** Reported error if an internal exception is encountered. */
    protected static final String ERROR_INTERNAL =
        "An internal error occured while processing your input. "
            + "Please try to repeat the process from the beginning and if the problem persists, "
            + "contact your system administrator.";

    /** The current state of the wizard (i.e. the specific operation being performed). */
    protected int state = WZ_STATE_START;
    /** The current step of the wizard (i.e. the currently displayed or recently processed step). */
    protected int step = WZ_STEP_START_INIT;
    /**
     * The CPS file to be removed or replaced.
     * Set by {@link #processSelectFile} if the selected file exists.
     */
    protected File outFile;
    /** The (relative) path of the output file. */
    protected String outFileName;
    /** A formatted string representing the size of the output file. */
    protected String outFileSize;
    /** A formatted string representing the time of last modification of the output file. */
    protected String outFileDate;
    /** The uploaded file being added or replacing an existing one. */
    protected File inFile;
    /** The original name of the uploaded file. */
    protected String inOriginalName;
    /** The target directory to be used if the ADD operation is chosen (add) */
    protected File targetDir;
    /** The collection of messages (errors, warnings, etc.) to be reported to the user. */
    protected Vector messages;

    /**
     * Default constructor.
     * Instantiates a new {@link UpdateCPSWizard} object and initializes its
     * graphical interface.
     * @see AbstractWizard#AbstractWizard()
     */
    public UpdateCPSWizard() {
      super();
      // Reused for every request; processCommand clears it before each one, so messages never
      // outlive the response they belong to.
      messages = new Vector();

      // Global initialization
      setTitle("Update CPS package");
      // Previous starts disabled because the start pane is the first page.
      setPreviousButtonEnabled(false);
      setNextButtonEnabled(true);
      setFinishButtonEnabled(false);
      setCancelButtonVisible(true);
    }

    /**
     * Performs the actual processing of the user's manipulation of the wizard
     * interface.  This method is akin to a state-machine manager and is only
     * responsible for forwarding commands to the appropriate methods according
     * to the value of {@link #state} and/or {@link #step}.
     * @return The result of the command processing; a cancelled result
     * without output if the user pressed 'Cancel' or 'Close'.
     * @throws PersistenceException as forwarded by other methods
     * @throws AccessViolationException as forwarded by other methods
     */
    protected WizardResult processCommand(Operate operate, SystemObject contextObject)
            throws PersistenceException, AccessViolationException {

        // Clear possible error messages from previous processing
        messages.clear();

        // Check for cancellation first...
        if ("     Cancel    ".equalsIgnoreCase(operate.getParameter("cancel"))
                || "     Close     ".equalsIgnoreCase(operate.getParameter("cancel")) ) {
            // The button labels are matched including their padding spaces, so they must stay
            // identical to the labels set on the buttons; only case is ignored. 'Close' is the
            // label shown once an operation has finished, and it ends the wizard the same way.
            return new WizardResult(WizardResult.CANCELLED, WizardResult.WITHOUT_OUTPUT, null);
        }

        // Dispatch according to wizard state
        switch (state) {
        // Only processStartCommand sets a non-start state. START and any unknown value go to the
        // start handler. Steps use a separate hundreds range per operation (1xx add, 2xx remove,
        // 3xx replace), so a step value never belongs to two operations.
        case WZ_STATE_ADD:      return processAddCommand(operate, contextObject);
        case WZ_STATE_REMOVE:   return processRemoveCommand(operate, contextObject);
        case WZ_STATE_REPLACE:  return processReplaceCommand(operate, contextObject);
        default:                return processStartCommand(operate, contextObject);
        }
    }

    /**
     * Processes the input received while the wizard is in its
     * start state (i.e. when choosing one of the available operations).
     * @return The result of the input processing, which is always expected
     * to carry an {@link OutputElement}
     * @throws PersistenceException as forwarded by other methods
     * @throws AccessViolationException as forwarded by other methods
     */
    protected WizardResult processStartCommand(Operate operate,
                                        SystemObject contextObject)
            throws PersistenceException, AccessViolationException {

        // First try to proceed according to input ........................
        if (step == WZ_STEP_START_DISPATCH) {
            // The choice is read only when the start pane was shown on the previous request. Going
            // back via Previous resets step to START_INIT, so no choice is read from that request.
            String choice = operate.getParameter(ITEM_NAME_OPERATION);

            // An empty choice adds an error, while a non-empty value that matches no option adds
            // none. In both cases control falls through and the start pane is shown again.
            if ( isEmpty(choice) ) {
                messages.add(ERROR_NO_OPERATION_SELECTED);
            } else {

                // ADD command
                if (ITEM_NAME_OPERATION_ADD.equals(choice)) {
                    state = WZ_STATE_ADD;
                    // The add handler is called with this same request, which still carries
                    // 'Next'. With step ADD_INIT, its Next switch takes the default branch and
                    // moves to directory selection without validating any input.
                    step = WZ_STEP_ADD_INIT;
                    return processAddCommand(operate, contextObject);
                }

                // REMOVE command
                else if (ITEM_NAME_OPERATION_REMOVE.equals(choice)) {
                    state = WZ_STATE_REMOVE;
                    // Same hand-over as for ADD: the remove handler turns REMOVE_INIT into file
                    // selection without reading input.
                    step = WZ_STEP_REMOVE_INIT;
                    return processRemoveCommand(operate, contextObject);
                }

                // REPLACE command
                else if (ITEM_NAME_OPERATION_REPLACE.equals(choice)) {
                    state = WZ_STATE_REPLACE;
                    // Same hand-over as for ADD: the replace handler turns REPLACE_INIT into file
                    // selection without reading input.
                    step = WZ_STEP_REPLACE_INIT;
                    return processReplaceCommand(operate, contextObject);
                }
            }
        }

        // Default handling..............................................
        setPreviousButtonEnabled(false);
        setNextButtonEnabled(true);
        setFinishButtonEnabled(false);
        setCancelButtonVisible(true);
        // Set explicitly because the done steps change this label to 'Close'.
        setCancelButtonLabel("     Cancel    ");

        // The next request from this pane is then read as the operation choice.
        this.step = WZ_STEP_START_DISPATCH;
        return new WizardResult(WizardResult.CONTINUING, WizardResult.WITH_OUTPUT,
                getStartPane(operate,messages));
    }

    /**
     * Processes the input received while the wizard is performing
     * an ADD operation.
     * @return The result of the input processing, which is always expected
     * to carry an {@link OutputElement}
     * @throws PersistenceException as forwarded by other methods
     * @throws AccessViolationException as forwarded by other methods
     */
    protected WizardResult processAddCommand(Operate operate,
            SystemObject contextObject)
            throws PersistenceException, AccessViolationException {

        // Go back a step, repeat a step or proceed further ..............
        if (" << Previous ".equalsIgnoreCase(operate.getParameter("previous"))) {
            // Previous from the first step leaves the operation and returns to the start pane.
            // From later steps it goes back one step and keeps the values already gathered, such
            // as targetDir and inFile.
            switch (step) {
            case WZ_STEP_ADD_INIT:
            case WZ_STEP_ADD_SELECT_DIRECTORY:
                state = WZ_STATE_START;
                this.step = WZ_STEP_START_INIT;
                return processStartCommand(operate, contextObject);
            case WZ_STEP_ADD_UPLOAD:    step = WZ_STEP_ADD_SELECT_DIRECTORY;   break;
            case WZ_STEP_ADD_CONFIRM:   step = WZ_STEP_ADD_UPLOAD;             break;
            // Previous at the finished step is ignored, so the done pane is shown again.
            case WZ_STEP_ADD_DONE:      /* Finish button unavailable */        break;
            default:                    step = WZ_STEP_ADD_INIT;               break;
            }
        } else if ("    Next >>    ".equalsIgnoreCase(operate.getParameter("next"))
                || "     Finish    ".equalsIgnoreCase(operate.getParameter("finish"))) {
            // Next and Finish are handled alike; which of them is offered is decided by the button
            // flags set below.
            switch (step) {
            case WZ_STEP_ADD_SELECT_DIRECTORY:
                // On failure the step stays the same, so the same pane is shown again together
                // with the messages.
                if (processSelectDirectory(operate, messages)) {
                    step = WZ_STEP_ADD_UPLOAD;
                }
                break;
            case WZ_STEP_ADD_UPLOAD:
                if (processUploadFile(operate, messages)) {
                    step = WZ_STEP_ADD_CONFIRM;
                }
                break;
            case WZ_STEP_ADD_CONFIRM:
                // Only this step changes the package contents.
                if (performAddition(operate, messages)) {
                    step = WZ_STEP_ADD_DONE;
                }
                break;
            case WZ_STEP_ADD_DONE:      /* Finish button unavailable */        break;
            // Unknown steps go to directory selection without reading input; this includes
            // ADD_INIT on entry from the start pane.
            default:                    step = WZ_STEP_ADD_SELECT_DIRECTORY;   break;
            }
        }

        // Prepare wizard appearance.....................................

        OutputElement content = null;

        // The pane is chosen by the step as it stands after the transition above.
        switch (step) {

        case WZ_STEP_ADD_UPLOAD:
            // Step 2 - upload file to be added

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(true);
            setFinishButtonEnabled(false);

            // Permit file uploading on this one occasion...
            content = getUploadFilePane(operate, messages,
                    PROMPT_OPADD_STEP_UPLOAD, ITEM_LABEL_OPADD_SELECT_FILE);
            break;

        case WZ_STEP_ADD_CONFIRM:
            // Step 3 - confirm operation

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(false);
            setFinishButtonEnabled(true);

            content = getAddFileConfirmPane(operate, messages);
            break;

        case WZ_STEP_ADD_DONE:
            // Operation completed

            setPreviousButtonEnabled(false);
            setNextButtonEnabled(false);
            setFinishButtonEnabled(false);
            setCancelButtonVisible(true);
            // From here the only way out is this button, which processCommand treats as
            // cancellation.
            setCancelButtonLabel("     Close     ");

            content = getAddFileDonePane(operate, messages);
            break;

        case WZ_STEP_ADD_INIT:
        case WZ_STEP_ADD_SELECT_DIRECTORY:
        default:
            // Step 1 - select target directory

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(true);
            setFinishButtonEnabled(false);

            content = getSelectDirectoryPane(operate, messages,
                    PROMPT_OPADD_STEP_SELECT_DIR, ITEM_LABEL_OPADD_SELECT_DIR);
            // Forces SELECT_DIRECTORY so that the next 'Next' validates the chosen directory.
            this.step = WZ_STEP_ADD_SELECT_DIRECTORY;

            break;
        }

        return new WizardResult(WizardResult.CONTINUING, WizardResult.WITH_OUTPUT, content);
    }

    /**
     * Processes the input received while the wizard is performing
     * a REMOVE operation.
     * @return The result of the input processing, which is always expected
     * to carry an {@link OutputElement}
     * @throws PersistenceException as forwarded by other methods
     * @throws AccessViolationException as forwarded by other methods
     */
    protected WizardResult processRemoveCommand(Operate operate,
            SystemObject contextObject)
            throws PersistenceException, AccessViolationException {

        // Go back a step, repeat a step or proceed further ..............
        if (" << Previous ".equalsIgnoreCase(operate.getParameter("previous"))) {
            // As in ADD: Previous from the first step returns to the start pane, and the confirm
            // step goes back to file selection.
            switch (step) {
            case WZ_STEP_REMOVE_INIT:
            case WZ_STEP_REMOVE_SELECT:
                state = WZ_STATE_START;
                this.step = WZ_STEP_START_INIT;
                return processStartCommand(operate, contextObject);
            case WZ_STEP_REMOVE_CONFIRM:    step = WZ_STEP_REMOVE_SELECT; break;
            case WZ_STEP_REMOVE_DONE:       /* Finish button unavailable */ break;
            default:                        step = WZ_STEP_REMOVE_INIT;   break;
            }
        } else if ("    Next >>    ".equalsIgnoreCase(operate.getParameter("next"))
                || "     Finish    ".equalsIgnoreCase(operate.getParameter("finish"))) {
            switch (step) {
            case WZ_STEP_REMOVE_SELECT:
                // On failure the selection pane is shown again with the messages; on success
                // outFile is set.
                if (processSelectFile(operate, messages)) {
                    step = WZ_STEP_REMOVE_CONFIRM;
                }
                break;
            case WZ_STEP_REMOVE_CONFIRM:
                // Only this step deletes anything.
                if (performRemoval(operate, messages)) {
                    step = WZ_STEP_REMOVE_DONE;
                }
                break;
            case WZ_STEP_REMOVE_DONE:          /* Finish button unavailable */ break;
            // Unknown steps, including REMOVE_INIT on entry from the start pane, go to file
            // selection without reading input.
            default:                    step = WZ_STEP_REMOVE_SELECT;  break;
            }
        }

        // Prepare wizard appearance.....................................

        OutputElement content = null;

        switch (step) {

        case WZ_STEP_REMOVE_CONFIRM:
            // Step 2 - confirm operation

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(false);
            setFinishButtonEnabled(true);

            content = getRemoveFileConfirmPane(operate, messages);
            break;

        case WZ_STEP_REMOVE_DONE:
            // Operation completed

            setPreviousButtonEnabled(false);
            setNextButtonEnabled(false);
            setFinishButtonEnabled(false);
            setCancelButtonVisible(true);
            setCancelButtonLabel("     Close     ");

            content = getRemoveFileDonePane(operate, messages);
            break;

        case WZ_STEP_REMOVE_INIT:
        case WZ_STEP_REMOVE_SELECT:
        default:
            // Step 1 - select file to be removed

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(true);
            setFinishButtonEnabled(false);

            content = getSelectFilePane(operate, messages,
                    PROMPT_OPREMOVE_STEP_SELECT_FILE, ITEM_LABEL_OPREMOVE_SELECT_FILE);

            // Forces REMOVE_SELECT so that the next 'Next' validates the chosen file.
            this.step = WZ_STEP_REMOVE_SELECT;
            break;
        }

        return new WizardResult(WizardResult.CONTINUING, WizardResult.WITH_OUTPUT, content);
    }

    /**
     * Processes the input received while the wizard is performing
     * a REPLACE operation.
     * @return The result of the input processing, which is always expected
     * to carry an {@link OutputElement}
     * @throws PersistenceException as forwarded by other methods
     * @throws AccessViolationException as forwarded by other methods
     */
    protected WizardResult processReplaceCommand(Operate operate,
            SystemObject contextObject)
            throws PersistenceException, AccessViolationException {

        // Go back a step, repeat a step or proceed further ..............
        if (" << Previous ".equalsIgnoreCase(operate.getParameter("previous"))) {
            // Previous from the first step returns to the start pane. From upload or confirm it
            // goes back one step, keeping outFile and inFile.
            switch (step) {
            case WZ_STEP_REPLACE_INIT:
            case WZ_STEP_REPLACE_SELECT:
                state = WZ_STATE_START;
                this.step = WZ_STEP_START_INIT;
                return processStartCommand(operate, contextObject);
            case WZ_STEP_REPLACE_UPLOAD:    step = WZ_STEP_REPLACE_SELECT;      break;
            case WZ_STEP_REPLACE_CONFIRM:   step = WZ_STEP_REPLACE_UPLOAD;      break;
            case WZ_STEP_REPLACE_DONE:      /* Finish button unavailable */     break;
            default:                        step = WZ_STEP_REPLACE_INIT;        break;
            }
        } else if ("    Next >>    ".equalsIgnoreCase(operate.getParameter("next"))
                || "     Finish    ".equalsIgnoreCase(operate.getParameter("finish"))) {
            switch (step) {
            case WZ_STEP_REPLACE_SELECT:
                // Replacement picks the file to be replaced first and the upload second.
                if (processSelectFile(operate, messages)) {
                    step = WZ_STEP_REPLACE_UPLOAD;
                }
                break;
            case WZ_STEP_REPLACE_UPLOAD:
                if (processUploadFile(operate, messages)) {
                    step = WZ_STEP_REPLACE_CONFIRM;
                }
                break;
            case WZ_STEP_REPLACE_CONFIRM:
                // Only this step changes the package contents.
                if (performReplacement(operate, messages)) {
                    step = WZ_STEP_REPLACE_DONE;
                }
                break;
            case WZ_STEP_REPLACE_DONE:      /* Finish button unavailable */     break;
            default:                        step = WZ_STEP_REPLACE_SELECT;      break;
            }
        }

        // Prepare wizard appearance.....................................

        OutputElement content = null;

        switch (step) {

        case WZ_STEP_REPLACE_UPLOAD:
            // Step 2 - upload file to be used as replacement

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(true);
            setFinishButtonEnabled(false);

            // Permit file uploading on this one occasion...
            content = getUploadFilePane(operate, messages,
                    PROMPT_OPREPLACE_STEP_UPLOAD, ITEM_LABEL_OPREPLACE_UPLOAD_FILE);
            break;

        case WZ_STEP_REPLACE_CONFIRM:
            // Step 3 - confirm operation

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(false);
            setFinishButtonEnabled(true);

            content = getReplaceFileConfirmPane(operate, messages);
            break;

        case WZ_STEP_REPLACE_DONE:
            // Operation completed

            setPreviousButtonEnabled(false);
            setNextButtonEnabled(false);
            setFinishButtonEnabled(false);
            setCancelButtonVisible(true);
            setCancelButtonLabel("     Close     ");

            content = getReplaceFileDonePane(operate, messages);
            break;

        case WZ_STEP_REPLACE_INIT:
        case WZ_STEP_REPLACE_SELECT:
        default:
            // Step 1 - select file to be replaced

            setPreviousButtonEnabled(true);
            setNextButtonEnabled(true);
            setFinishButtonEnabled(false);

            content = getSelectFilePane(operate, messages,
                    PROMPT_OPREPLACE_STEP_SELECT_FILE, ITEM_LABEL_OPREPLACE_SELECT_FILE);

            // Forces REPLACE_SELECT so that the next 'Next' validates the chosen file.
            this.step = WZ_STEP_REPLACE_SELECT;
            break;
        }

        return new WizardResult(WizardResult.CONTINUING, WizardResult.WITH_OUTPUT, content);
    }

    /**
     * Reads and processes the parameters corresponding to the
     * user-selected target directory (available in user's input).
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector to add any error messages to
     * @return <code>true</code> if processing was successful (i.e. no errors
     * were encountered): {@link #targetDir} points to an existing (valid)
     * <code>File</code> object;<br />
     * <code>false</code> if some kind of error was encountered: Error message added to
     * <code>messages</code>.
     */
    protected boolean processSelectDirectory (Operate operate, Vector messages) {
        String location = operate.getParameter(ITEM_NAME_SELECT_LOCATION);

        if ( isEmpty(location) ) {
            messages.add(ERROR_NO_DIRECTORY_SELECTED);
            return false;
        }

        // The selected location is relative to the package's base path
        SystemObject contextObject = getContextObject();
        // The wizard needs a CpsView2 context for the base path; anything else is reported as an
        // internal error.
        if (contextObject == null || !(contextObject instanceof CpsView2)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }
        String basePath = ((CpsView2) contextObject).getPath();
        // The listing value is appended to the base path as it stands, with no separator inserted.
        // For example, base /srv/p1 and location /docs give /srv/p1/docs. A value such as
        // /../other resolves outside the package and is rejected just below.
        targetDir = new File(basePath + location);

        if (!isWithin(new File(basePath), targetDir)
                || !targetDir.exists() || !targetDir.isDirectory()) {
            // Cleared so that a rejected choice never stays usable by a later addition.
            targetDir = null;
            messages.add(ERROR_INTERNAL);
            return false;
        }

        return true;
    }

    /**
     * Reads and processes the parameters corresponding to the
     * user-selected file (available in user's input).
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector to add any error messages to
     * @return <code>true</code> if processing was successful (i.e. no errors
     * were encountered): {@link #outFile} points to an existing (valid)
     * <code>File</code> object;<br />
     * <code>false</code> if some kind of error was encountered: Error message added to
     * <code>messages</code>.
     */
    protected boolean processSelectFile (Operate operate, Vector messages) {
        String location = operate.getParameter(ITEM_NAME_SELECT_FILE);

        if ( isEmpty(location) ) {
            messages.add(ERROR_NO_FILE_SELECTED);
            return false;
        }

        // The selected location is relative to the package's base path
        SystemObject contextObject = getContextObject();
        if (contextObject == null || !(contextObject instanceof CpsView2)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }
        String basePath = ((CpsView2) contextObject).getPath();
        // Built the same way as the target directory: the base path directly followed by the
        // listing value.
        outFile = new File(basePath + location);

        // The path must exist, must not be a directory and must lie within the package.
        if (!isWithin(new File(basePath), outFile)
                || !outFile.exists() || outFile.isDirectory()) {
            // Cleared so that a rejected choice is never removed or replaced later.
            outFile = null;
            messages.add(ERROR_INTERNAL);
            return false;
        }

        return true;
    }

    /**
     * Processes the file data that have been sent over from the end-user's
     * browser and stores the uploaded file in a temporary location.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector to add any error messages to
     * @return <code>true</code> if processing was successful (i.e. no errors
     * were encountered): {@link #inFile} points to an existing (valid)
     * <code>File</code> object;<br />
     * <code>false</code> if some kind of error was encountered: Error message added to
     * <code>messages</code>.
     */
    protected boolean processUploadFile (Operate operate, Vector messages) {
        // Uploaded data is available only when the request was parsed as multipart; the upload
        // pane enables file uploading for this.
        if (!(operate.getRequest() instanceof MultipartWrapper)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }

        MultipartWrapper wrapper = (MultipartWrapper) operate.getRequest();

        // Get file mapping
        Enumeration e = wrapper.getFileNames();
        if (!e.hasMoreElements()) {
            messages.add(ERROR_NO_FILE_UPLOADED);
            return false;
        }

        // Get the file's name
        String paramName = (String) e.nextElement();
        // Only the first uploaded file is used; any further files in the same request are ignored.
        inFile = wrapper.getFile(paramName);
        if (inFile == null || !inFile.exists()) {
            messages.add(ERROR_NO_FILE_UPLOADED);
            return false;
        }

        // Store the file's original name as supplied by user
        inOriginalName = wrapper.getOriginalFileName(paramName);

        return true;
    }

    /**
     * Actual performance of the ADD operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector to add any error messages to
     * @return <code>true</code> if processing was successful (i.e. no errors
     * were encountered); <code>false</code> if some kind of error was encountered
     * (error message added to <code>messages</code>).
     */
    protected boolean performAddition (Operate operate, Vector messages) {
        // Check if file already exists in target file... Possible overwriting must be explicit!
        File target = new File(targetDir, inOriginalName);
        // The name comes from the browser. If it holds '..' or path parts, the target could land
        // outside the chosen directory, so the resolved target must stay below targetDir.
        if (!isWithin(targetDir, target)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }
        // Existing files are never overwritten here; the user is pointed to the replace operation
        // instead.
        if (target.exists()) {
            messages.add(ERROR_FILE_BEING_ADDED_EXISTS);
            return false;
        }
        // renameTo moves the temporary upload into the package. On failure it returns false rather
        // than throwing; on some platforms this happens when source and target lie on different
        // file systems.
        if (!inFile.renameTo(target)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }
        // From here on inFile names the file inside the package, and the done pane relies on this
        // to show its location.
        inFile = target;
        return true;
    }

    /**
     * Actual performance of the REMOVE operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector to add any error messages to
     * @return <code>true</code> if processing was successful (i.e. no errors
     * were encountered); <code>false</code> if some kind of error was encountered
     * (error message added to <code>messages</code>).
     */
    protected boolean performRemoval (Operate operate, Vector messages) {
        // Make sure that outFile refers to an existing file before attempting removal
        if (outFile == null || !outFile.exists()) {
            messages.add(ERROR_FILE_BEING_REMOVED_MISSING);
            return false;
        }

        // Record the removed file's data relative to the package's base path
        SystemObject contextObject = getContextObject();
        if (contextObject == null || !(contextObject instanceof CpsView2)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }
        String path = ((CpsView2) contextObject).getPath();
        // Name, size and date are recorded before deletion, because length() and lastModified()
        // return 0 once the file is gone. The done pane reads only these fields. The name is the
        // absolute path with '/' separators, minus as many leading characters as the base path
        // has. For example, base /srv/p1 and file /srv/p1/img/a.png give /img/a.png. This relies
        // on the absolute path starting with the base path string.
        outFileName = outFile.getAbsolutePath().replace('\\', '/')
                .substring(path.length());
        outFileSize = Util.getFileSizeString(outFile.length());
        outFileDate = new Date(outFile.lastModified()).toString();

        if (!outFile.delete()) {
            // Cleared so that nothing is reported as removed while the file still exists.
            outFileName = null;
            outFileSize = null;
            outFileDate = null;
            messages.add(ERROR_INTERNAL);
            return false;
        }

        // Nulled so that a repeated removal request reports the file as missing instead of acting
        // on it again.
        outFile = null;
        return true;
    }

    /**
     * Actual performance of the REPLACE operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector to add any error messages to
     * @return <code>true</code> if processing was successful (i.e. no errors
     * were encountered); <code>false</code> if some kind of error was encountered
     * (error message added to <code>messages</code>).
     */
    protected boolean performReplacement (Operate operate, Vector messages) {
        // Make sure the file to be replaced exists before attempting deletion
        if (outFile == null || !outFile.exists()) {
            messages.add(ERROR_FILE_BEING_REMOVED_MISSING);
            return false;
        }

        // Record the replaced file's data relative to the package's base path
        SystemObject contextObject = getContextObject();
        if (contextObject == null || !(contextObject instanceof CpsView2)) {
            messages.add(ERROR_INTERNAL);
            return false;
        }
        String path = ((CpsView2) contextObject).getPath();
        outFileName = outFile.getAbsolutePath().replace('\\', '/')
                .substring(path.length());
        outFileSize = Util.getFileSizeString(outFile.length());
        outFileDate = new Date(outFile.lastModified()).toString();

        // The old file is moved aside before the rename so that its path is free for the replacement.
        File backup;
        try {
            backup = File.createTempFile("cps", ".tmp", outFile.getParentFile());
        } catch (IOException e) {
            backup = null;
        }
        if (backup == null || !backup.delete() || !outFile.renameTo(backup)) {
            outFileName = null;
            outFileSize = null;
            outFileDate = null;
            messages.add(ERROR_INTERNAL);
            return false;
        }

        // Now add other (replacement) file under the name of the removed one
        File target = outFile;
        // After the old file was moved aside this holds only if another file has appeared at that
        // path in the meantime.
        if (target.exists()) {
            backup.delete();
            messages.add(ERROR_FILE_BEING_ADDED_EXISTS);
            return false;
        }
        // By this point the old file has been moved aside; if the rename fails it is moved back,
        // otherwise it is deleted. The recorded name, size and date describe the old file.
        if (!inFile.renameTo(target)) {
            backup.renameTo(target);
            messages.add(ERROR_INTERNAL);
            return false;
        }
        backup.delete();
        // Unlike in removal, outFile is kept here; it and inFile now name the same path.
        inFile = target;
        return true;
    }

    /**
     * Returns the graphical output corresponding to the starting
     * state of the wizard (i.e. Where the user is asked to select
     * an operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     * @throws PersistenceException if forwarded by callees
     */
    protected OutputElement getStartPane(Operate operate,
            Vector messages) throws PersistenceException {
        Container content = new Container();

        // Prompt ...................................
        if (messages.size() > 0) {
            content.addElement(getErrors(messages));
        }

        content.addElement( new Paragraph( new Text(PROMPT_SELECT_OPERATION) ) );

        // Add operation ............................

        Paragraph p = new Paragraph();
        RadioButton rb_add = new RadioButton();
        rb_add.setLabel(ITEM_LABEL_OPERATION_ADD);
        rb_add.setName(ITEM_NAME_OPERATION);
        rb_add.setValue(ITEM_NAME_OPERATION_ADD);
        p.addElement(rb_add);

        content.addElement(p);

        // Remove operation ............................

        p = new Paragraph();
        RadioButton rb_remove = new RadioButton();
        rb_remove.setLabel(ITEM_LABEL_OPERATION_REMOVE);
        rb_remove.setName(ITEM_NAME_OPERATION);
        rb_remove.setValue(ITEM_NAME_OPERATION_REMOVE);
        p.addElement(rb_remove);

        content.addElement(p);

        // Replace operation ............................

        p = new Paragraph();
        RadioButton rb_replace = new RadioButton();
        rb_replace.setLabel(ITEM_LABEL_OPERATION_REPLACE);
        rb_replace.setName(ITEM_NAME_OPERATION);
        rb_replace.setValue(ITEM_NAME_OPERATION_REPLACE);
        p.addElement(rb_replace);

        content.addElement(p);

        return content;
    }

    /**
     * Returns the graphical output corresponding to the selection of
     * the target path on the wizard's first step (ADD).
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @param prompt A short text that is displayed as title for visualization purposes
     * @param description The question or explanation that is to be
     *        put before the input field
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getSelectDirectoryPane(Operate operate,
            Vector messages, String prompt, String description) {

        Container output = new Container();

        // Prompt ......................................
        output.addElement(getPrompt(prompt));

        // Messages ....................................
        if (messages.size() > 0) {
            output.addElement(getErrors(messages));
        }

        // Description .................................
        output.addElement( new Paragraph( new Text(description) ) );

        // Listing of CPS contents (mode 0: directories) .....
        CPSListing listing = new CPSListing(getContextObject(), CPSListing.DIRECTORIES);
        output.addElement( listing.getOutput(operate) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the selection of
     * the source file on the wizard's first step (REMOVE, REPLACE).
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @param prompt A short text that is displayed as title for visualization purposes
     * @param description The question or explanation that is to be
     *        put before the input field
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getSelectFilePane(Operate operate,
            Vector messages, String prompt, String description) {

        Container output = new Container();

        // Prompt ......................................
        output.addElement(getPrompt(prompt));

        // Messages ....................................
        if (messages.size() > 0) {
            output.addElement(getErrors(messages));
        }

        // Description .................................
        output.addElement( new Paragraph( new Text(description) ) );

        // Listing of CPS contents (mode 1: files) ..........
        CPSListing listing = new CPSListing(getContextObject(), CPSListing.FILES);
        output.addElement( listing.getOutput(operate) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the upload of
     * the actual file on the wizard's 2nd step (ADD, REPLACE).
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @param prompt A short text that is displayed as title for visualization purposes
     * @param description The question or explanation that is to be
     *        put before the input field
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getUploadFilePane(Operate operate,
            Vector messages, String prompt, String description) {

        // Permit file uploading on this one occasion...
        setFileUploadingEnabled(true);

        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(prompt) );

        // Messages ....................................
        if (messages.size() > 0) {
            output.addElement(getErrors(messages));
        }

        // Description .................................
        output.addElement( new Paragraph( new Text(description) ) );

        // File upload field ...........................
        InputFile upload = new InputFile();
        // This field name is not read back; processUploadFile takes the first uploaded file
        // whatever its field name.
        upload.setName(ITEM_NAME_UPLOAD_FILE);
        upload.setSize(60);
        output.addElement( upload );

        // Margin .......................................
        output.addElement( new Paragraph( SpecialCharacter.NBSP ) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the 3rd
     * step of the "Add new file" wizard.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getAddFileConfirmPane(Operate operate, Vector messages) {
        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(PROMPT_OPADD_STEP_CONFIRM) );

        // Messages ....................................
        if (messages.size() > 0) {
            output.addElement(getErrors(messages));
        }

        // Description .................................

        // Fetch data
        String name = inOriginalName;
        // Size and date are read from the uploaded temporary file, while the name shown is the one
        // the browser supplied.
        String size = Util.getFileSizeString(inFile.length());
        String date = new Date( inFile.lastModified() ).toString();
        Paragraph p = null;

        // File data
        output.addElement( new Paragraph(new Text(PROMPT_OPADD_FILE_WILLBE)) );

        p = new Paragraph();
        p.addElement( new Text(name, new Font(FontWeight.BOLD)) );
        p.addElement( new Text(
                    ", "
                    + size + ", "
                    + date ) );
        output.addElement(p);

        // Path
        output.addElement(
                new Paragraph(
                    new Text(PROMPT_OPADD_LOCATION_WILLBE)));

        // -----------
        // The "Location" field is derived from the target directory
        // chosen in the first step, shown relative to the package's
        // base path.

        String basePath = ((CpsView2) getContextObject()).getPath().replace('\\', '/');
        // Both paths use '/' so that the comparison and the substring also work with Windows
        // separators. The cast above needs a CpsView2 context; processSelectDirectory has already
        // required one before this pane is reached.
        String targetPath = targetDir.getAbsolutePath().replace('\\', '/');
        String addFileLocation;

        // Choosing the package root gives equal paths; otherwise the base is stripped, e.g. base
        // /srv/p1 and target /srv/p1/docs give /docs.
        if (basePath.equals(targetPath)) {
            addFileLocation = "/ [Main directory of CPS package]";
        } else {
            addFileLocation = targetPath.substring(basePath.length());
        }
        output.addElement(new Paragraph(
                new Text(addFileLocation, new Font(FontWeight.BOLD) ) ) );

        // -----------

        // Instructions
        output.addElement( new Paragraph( new Text(PROMPT_OPERATION_PROCEED) ) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the actual
     * <i>performance</i> of the ADD operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getAddFileDonePane(Operate operate, Vector messages) {
        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(PROMPT_OPADD_STEP_DONE) );

        // Description .................................

        // Fetch data ---------------------------
        String path = inFile.getAbsolutePath().replace('\\', '/');
        // The length is turned into a string and parsed back, which leaves just the length. With
        // base /srv/p1 (7 characters) and file /srv/p1/docs/a.txt, the location shown is
        // /docs/a.txt. inFile must already point into the package, as performAddition leaves it.
        String baseLength = ((CpsView2) getContextObject()).getPath().replace('\\', '/').length()+"";
        String addFileLocation = path.substring(Integer.parseInt(baseLength));
        String size = Util.getFileSizeString(inFile.length());
        String date = new Date( inFile.lastModified() ).toString();
        // --------------------------------------

        Paragraph p = null;

        // New file data
        output.addElement( new Paragraph( new Text(PROMPT_OPADD_FILE_IS) ) );
        p = new Paragraph();
        p.addElement( new Text(addFileLocation, new Font(FontWeight.BOLD)));
        p.addElement( new Text( ", "
                        + size + ", "
                        + date ) );
        output.addElement(p);

        // Margin .......................................
        output.addElement( new Paragraph( SpecialCharacter.NBSP ) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the 2nd
     * step of the "Remove file" wizard.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getRemoveFileConfirmPane(Operate operate, Vector messages) {
        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(PROMPT_OPREMOVE_STEP_CONFIRM) );

        SystemObject contextObject = getContextObject();

        // Messages ....................................
        if (messages.size() > 0) {
            output.addElement(getErrors(messages));
        }

        // Description .................................

        // Fetch data
        String name;
        // Without a CpsView2 context only the bare file name is shown.
        if (contextObject != null && (contextObject instanceof CpsView2)) {
            String path = ((CpsView2) contextObject).getPath();
            name = outFile.getAbsolutePath().replace('\\', '/')
                    .substring(path.length());
        } else {
            name = outFile.getName();
        }
        // outFile must be set; this pane follows only a successful file selection.
        String size = Util.getFileSizeString(outFile.length());
        String date = new Date( outFile.lastModified() ).toString();
        Paragraph p = null;

        // Old file data
        output.addElement( new Paragraph( new Text(PROMPT_OPREMOVE_FILE_IS) ) );

        p = new Paragraph();
        p.addElement( new Text(name, new Font(FontWeight.BOLD)) );
        p.addElement( new Text(
                    ", "
                    + size + ", "
                    + date ) );
        output.addElement(p);

        // Instructions ................................

        output.addElement( new Paragraph( new Text(PROMPT_OPERATION_PROCEED) ) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the actual
     * <i>performance</i> of the REMOVE operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getRemoveFileDonePane(Operate operate, Vector messages) {
        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(PROMPT_OPREMOVE_STEP_DONE) );

        // Description .................................

        Paragraph p = null;

        // Old file data
        output.addElement( new Paragraph( new Text(PROMPT_OPREMOVE_FILE_WAS) ) );

        p = new Paragraph();
        // Uses the fields recorded before deletion, because outFile is null after a removal.
        p.addElement( new Text(outFileName, new Font(FontWeight.BOLD)) );
        p.addElement( new Text(
                ", "
                + outFileSize + ", "
                + outFileDate ) );
        output.addElement(p);

        // Margin .......................................
        output.addElement( new Paragraph( SpecialCharacter.NBSP ) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the 3rd
     * step of the "Replace file" wizard.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getReplaceFileConfirmPane(Operate operate, Vector messages) {
        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(PROMPT_OPREPLACE_STEP_CONFIRM) );

        // Messages ....................................
        if (messages.size() > 0) {
            output.addElement(getErrors(messages));
        }

        // Description .................................

        // Fetch data
        String name;
        SystemObject contextObject = getContextObject();
        if (contextObject != null && (contextObject instanceof CpsView2)) {
            String path = ((CpsView2) contextObject).getPath();
            name = outFile.getAbsolutePath().replace('\\', '/')
                    .substring(path.length());
        } else {
            name = outFile.getName();
        }
        String size = Util.getFileSizeString(outFile.length());
        String date = new Date( outFile.lastModified() ).toString();
        Paragraph p = null;

        // Old file data
        output.addElement( new Paragraph( new Text(PROMPT_OPREPLACE_OLDFILE_IS) ) );

        p = new Paragraph();
        p.addElement( new Text(name, new Font(FontWeight.BOLD)) );
        p.addElement( new Text(
                ", "
                + size + ", "
                + date ) );
        output.addElement(p);

        // Fetch data
        name = inOriginalName;
        // The name shown is the browser-supplied one, although performReplacement stores the file
        // under the old name.
        size = Util.getFileSizeString(inFile.length());
        date = new Date( inFile.lastModified() ).toString();

        // New (replacement) file data
        output.addElement( new Paragraph( new Text(PROMPT_OPREPLACE_NEWFILE_WILLBE) ) );

        p = new Paragraph();
        p.addElement( new Text(name, new Font(FontWeight.BOLD)) );
        p.addElement( new Text(
                    ", "
                    + size + ", "
                    + date ) );
        output.addElement(p);

        // Will rename if necessary
        output.addElement( new Text(PROMPT_OPREPLACE_WILL_RENAME_IF_NECESSARY) );

        // Instructions ................................

        output.addElement( new Paragraph( new Text(PROMPT_OPERATION_PROCEED) ) );

        return output;
    }

    /**
     * Returns the graphical output corresponding to the actual
     * <i>performance</i> of the REPLACE operation.
     * @param operate The <code>Operate</code> object containing
     * the user's input
     * @param messages Vector with any error messages
     * @return An <code>OutputElement</code> object to be displayed to the user
     */
    protected OutputElement getReplaceFileDonePane(Operate operate, Vector messages) {
        Container output = new Container();

        // Prompt ......................................
        output.addElement( getPrompt(PROMPT_OPREPLACE_STEP_DONE) );

        Paragraph p = null;

        // Description .................................
        output.addElement( new Paragraph( new Text(PROMPT_OPREPLACE_OLDFILE_WAS) ) );

        // Old file data
        p = new Paragraph();
        // Recorded before deletion; the old file no longer exists at this point.
        p.addElement( new Text(outFileName, new Font(FontWeight.BOLD)) );
        p.addElement( new Text(
                ", "
                + outFileSize + ", "
                + outFileDate ) );
        output.addElement(p);

        // New file data
        output.addElement( new Paragraph( new Text(PROMPT_OPREPLACE_NEWFILE_IS) ) );

        // Fetch data ---------------------------
        String path = inFile.getAbsolutePath().replace('\\', '/');
        // Same derivation as for ADD; inFile now has the replaced file's path, so the old name is
        // shown.
        String baseLength = ((CpsView2) getContextObject()).getPath().replace('\\', '/').length()+"";
        String newFileLocation = path.substring(Integer.parseInt(baseLength));

        String size = Util.getFileSizeString(inFile.length());
        String date = new Date( inFile.lastModified() ).toString();
        // --------------------------------------

        p = new Paragraph();
        p.addElement( new Text(newFileLocation, new Font(FontWeight.BOLD)));
        p.addElement( new Text( ", "
                        + size + ", "
                        + date ) );
        output.addElement(p);

        // Margin .......................................
        output.addElement( new Paragraph( SpecialCharacter.NBSP ) );

        return output;
    }

    /**
     * Creates an <code>OutputElement</code> that will be sent
     * back to the end-user and which will contain all relevant
     * error messages.
     * @param messages A <code>Vector</code> containing the messages
     *         that are to be displayed to the end-user
     * @return An <code>OutputElement</code> object or
     *         <code>null</code> if no messages were contained.
     */
    protected final OutputElement getErrors(Vector messages) {
        // Returns null when there is nothing to show; every caller checks the size first, so no
        // null element is added.
        if ( messages == null || messages.size() <= 0 ) return null;

        StringBuffer out = new StringBuffer();

        out.append("<p>The following errors were encountered while processing your input:</p>");
        out.append("<ul>");

        for (int i=0; i< messages.size(); i++) {
            // Messages are inserted verbatim into HTML; all messages added in this class are fixed
            // constants.
            out.append("<li><font color=\"#880000\">")
                .append(messages.get(i).toString())
                .append("</font></li>");
        }

        out.append("</ul><hr width=\"90%\" size=\"1\" noshade >");

        return new HtmlText(out.toString());
    }

    /**
     * @return An <code>OutputElement</code> object containing
     * a table with the specific title/prompt passed as parameter.
     * This is a graphical element used to visually separate
     * such prompt from the rest of the content.
     */
    protected final OutputElement getPrompt(String prompt) {
        Table t = new Table();
        Row  r = new Row();
        Cell c = new Cell();

        t.setWidth("100%");
        t.setCellpadding(10);
        t.setBorder(0);

        c.setBackgroundColor(new Color(255, 255, 204));
        c.setHorizontalAlign(HorizontalAlign.CENTER);
        c.addElement( new Text(prompt, new Font(FontWeight.BOLD)) );

        r.addCell(c);
        t.addRow(r);

        return t;
    }

    /**
     * Verifies whether the supplied string is an "empty" value
     * (i.e. either null or having a length of 0).
     */
    protected final boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Checks whether the given file resolves to the base directory itself
     * or to a location below it.
     */
    private static boolean isWithin(File base, File file) {
        // Both paths are made canonical first, so '..' segments and symbolic links are resolved
        // before the comparison. A separator is appended to the base so that a sibling directory
        // sharing the prefix does not match. With base /srv/p1, the file /srv/p1x/a fails while
        // /srv/p1/a passes. If either path cannot be resolved, the file is treated as outside.
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator;
            // The base itself counts as within, so choosing the package root as the target
            // directory is accepted.
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
