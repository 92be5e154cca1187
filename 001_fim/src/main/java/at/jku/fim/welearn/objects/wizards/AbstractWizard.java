/*
 * Base wizard that turns whatever a subclass's processCommand returns into a full wizard page.
 * handle calls processCommand, and when the result asks for WITH_OUTPUT it wraps the content in a
 * Form, adds a Previous/Next/Finish/Cancel toolbar through createWizardPane and returns a new
 * result marked WITH_FULL_OUTPUT. The title, button flags, cancel label and file-upload flag are
 * per-instance state that subclasses set before the page is built; the upload flag is cleared
 * after each page that uses it. extractParameter reads oid and inst out of the form action for
 * that upload case.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * An abstract implementation of the {@link Wizard} interface.
 *
 */
public abstract class AbstractWizard implements Wizard {

    /**
     * Set only by init and read through getContextObject; handle gets its own context object as a
     * parameter and neither reads nor updates this field.
     */
    private SystemObject contextObject;
    private String title;
    /**
     * All three default to false, so every navigation button is rendered disabled until a subclass
     * enables it.
     */
    private boolean previousButtonEnabled, nextButtonEnabled, finishButtonEnabled;
    /**
     * Defaults to false, so the Cancel button is left out of the toolbar unless a subclass turns
     * it on.
     */
    private boolean cancelButtonVisible;
    private String cancelButtonLabel = BUTTON_CANCEL_LABEL;
    /**
     * One-shot: handle clears it after building the form, so it must be set again before each page
     * that needs a multipart upload.
     */
    private boolean fileUploadingEnabled = false;

    protected static final String BUTTON_PREVIOUS_LABEL = " << Previous ";
    protected static final String BUTTON_NEXT_LABEL =     "    Next >>    ";
    protected static final String BUTTON_FINISH_LABEL =   "     Finish    ";
    protected static final String BUTTON_CANCEL_LABEL =   "     Cancel    ";
    protected static final String BUTTON_CLOSE_LABEL =    "     Close     ";
    /**
     * Submit names of the toolbar buttons, kept apart from the padded labels shown to the user; a
     * browser posts the name of the pressed submit button with the form.
     */
    protected static final String BUTTON_PREVIOUS =       "previous";
    protected static final String BUTTON_NEXT =           "next";
    protected static final String BUTTON_FINISH =         "finish";
    protected static final String BUTTON_CANCEL =         "cancel";

    public void init(SystemObject contextObject) {
        this.contextObject = contextObject;
    }

    public void destroy() {
    };

    /**
     * Final, so every subclass goes through the same wrapping. Results whose output code is
     * neither WITH_OUTPUT nor WITH_OUTPUT_FRAGMENT, WITH_FULL_OUTPUT included, are returned
     * untouched; output codes are compared by reference, not with equals.
     */
    public final WizardResult handle(Operate operate, SystemObject contextObject) throws PersistenceException,
            AccessViolationException {
        WizardResult wizardResult = processCommand(operate, contextObject);
        Object outputCode = wizardResult.getOutputCode();
        if (outputCode != WizardResult.WITH_FULL_OUTPUT) {
            if (outputCode == WizardResult.WITH_OUTPUT) {
                SingleOutput output = new SingleOutput(contextObject);
                Object wizardOutput = wizardResult.getResult();
                // A Form returned by the subclass is used as is and keeps its own action; anything
                // else goes into a new Form that posts back to the operate's object reference.
                Form form = null;
                if (wizardOutput instanceof Form) {
                    form = (Form) wizardOutput;
                } else {
                    form = new Form();
                    form.setAction(operate.newObjectReference().toString());
                    if (wizardOutput instanceof OutputElement) {
                        form.addElement((OutputElement) wizardOutput);
                    } else if (wizardOutput instanceof OutputElementContainer) {
                        OutputElementContainer container = (OutputElementContainer) wizardOutput;
                        OutputElementIterator iter = container.iterator();
                        while (iter.hasNext()) {
                            form.addElement(iter.next());
                        }
                    } else if (wizardOutput != null) {
                        form.addElement(new Text(wizardOutput.toString()));
                    }
                }
                // For uploads the form switches to multipart encoding and repeats oid and inst
                // from the action URL as hidden fields, so they are posted as form fields too; a
                // parameter missing from the action yields a null value.
                if (fileUploadingEnabled) {
                    form.setEnctype("multipart/form-data");
                    form.addElement(new InputHidden("oid", this.extractParameter("oid", form.getAction())));
                    form.addElement(new InputHidden("inst", this.extractParameter("inst", form.getAction())));
                    fileUploadingEnabled = false;
                }
                // The original result code is kept; only the output code changes, to
                // WITH_FULL_OUTPUT, with the SingleOutput as the result.
                output.addElement(createWizardPane(form));
                wizardResult = new WizardResult(wizardResult.getResultCode(), WizardResult.WITH_FULL_OUTPUT, output);
            } else if (outputCode == WizardResult.WITH_OUTPUT_FRAGMENT) {
                throw new Error("Not yet implemented");
            }
        }
        return wizardResult;
    }

    /**
     * Subclass hook that does the wizard's work for one request and chooses both the result code
     * and the output code that tells handle how to wrap the output.
     */
    protected abstract WizardResult processCommand(final Operate operate, final SystemObject contextObject)
            throws IllegalStateException, PersistenceException, AccessViolationException;

    protected SystemObject getContextObject() {
        return contextObject;
    }

    /**
     * The navigation table is added to the form after the page content, so the buttons sit below
     * it and submit with it. The title falls back to "Untitled", giving "Untitled Wizard". The
     * returned element is the top bar built by WLPageUtilities around the form, not the form
     * itself.
     */
    private OutputElement createWizardPane(Form form) {
        Image image = new Image("resources/filemanager/wizard.gif", "Wizard");
        OutputElement top = WLPageUtilities.getTopBar(
                (getTitle() != null ? getTitle() : "Untitled") + " Wizard", image, form);
        Table td = new Table();
        td.setWidth("100%");
        Div nav = new Div(td, "orderedlayout-toolbar");
        form.addElement(nav);
        Row row = new Row();
        Cell cell = new Cell();
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        row.addCell(cell);
        td.addRow(row);
        // Previous, Next and Finish are always present and only disabled when their flag is false;
        // Cancel is either absent or enabled, and uses the configurable label.
        Submit button = new Submit();
        button.setName(BUTTON_PREVIOUS);
        button.setValue(BUTTON_PREVIOUS_LABEL);
        if (!isPreviousButtonEnabled()) {
            button.setDisabled(true);
        }
        cell.addElement(button);
        button = new Submit();
        button.setName(BUTTON_NEXT);
        button.setValue(BUTTON_NEXT_LABEL);
        if (!isNextButtonEnabled()) {
            button.setDisabled(true);
        }
        cell.addElement(button);
        button = new Submit();
        button.setName(BUTTON_FINISH);
        button.setValue(BUTTON_FINISH_LABEL);
        if (!isFinishButtonEnabled()) {
            button.setDisabled(true);
        }
        cell.addElement(button);
        if (isCancelButtonVisible()) {
            button = new Submit();
            button.setName(BUTTON_CANCEL);
            button.setValue(getCancelButtonLabel());
            cell.addElement(button);
        }
        return top;
    }

    // Properties
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPreviousButtonEnabled() {
        return previousButtonEnabled;
    }

    public void setPreviousButtonEnabled(boolean previousButtonEnabled) {
        this.previousButtonEnabled = previousButtonEnabled;
    }

    public boolean isNextButtonEnabled() {
        return nextButtonEnabled;
    }

    public void setNextButtonEnabled(boolean nextButtonEnabled) {
        this.nextButtonEnabled = nextButtonEnabled;
    }

    public boolean isFinishButtonEnabled() {
        return finishButtonEnabled;
    }

    public void setFinishButtonEnabled(boolean finishButtonEnabled) {
        this.finishButtonEnabled = finishButtonEnabled;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }

    public void setCancelButtonVisible(boolean cancelButtonVisible) {
        this.cancelButtonVisible = cancelButtonVisible;
    }

    public String getCancelButtonLabel() {
        return cancelButtonLabel;
    }

    public void setCancelButtonLabel(String cancelButtonLabel) {
        this.cancelButtonLabel = cancelButtonLabel;
    }

    public boolean isFileUploadingEnabled() {
        return fileUploadingEnabled;
    }

    public void setFileUploadingEnabled(boolean fileUploadingEnabled) {
        this.fileUploadingEnabled = fileUploadingEnabled;
    }

    /**
     * Returns the value of the given query parameter in the location, or null if it is absent.
     */
    String extractParameter(String parameterName, String location) {
        // Both prefixes have the same length, so one prefixLength serves whichever matched, and
        // the '?' form is tried first. Example with "page?oid=7&inst=3": for "oid" the match at 4
        // ends at the '&' at 10, giving "7"; for "inst" only "&inst=" matches, at 10, with no
        // later '&', so the result is substring(16), "3".
        String urlPrefix = "?" + parameterName + "=";
        String altUrlPrefix = "&" + parameterName + "=";
        int prefixLength = urlPrefix.length();
        int tmp = location.indexOf(urlPrefix);
        if (tmp < 0) {
            tmp = location.indexOf(altUrlPrefix);
        }
        if (tmp < 0) {
            return null;
        }
        // The value ends at the next '&' after the prefix or at the end of the string; an empty
        // value such as "?oid=&x" gives "".
        int tmp2 = location.indexOf("&", tmp + prefixLength);
        if (tmp2 >= 0) {
            return location.substring(tmp + prefixLength, tmp2);
        }
        return location.substring(tmp + prefixLength);
    }

}
