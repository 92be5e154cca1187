/*
 * First wizard step: turns CSV text, typed into a textarea or uploaded as files, into the list of
 * users that the wizard passes to the selection page. parseParams remembers the chosen source and
 * the textarea text, gathers the raw text, and hands it to ImportHelper to parse, sort by last
 * name and check user names, recording each problem in the page's errors list. validate only
 * reports whether that list is empty, so it relies on parseParams having run first, as the
 * wizard's Next handling does. getContent renders the format hint, two source radio buttons and
 * the input fields from the stored state.
 */
package at.jku.fim.welearn.objects.wizards.adduserlist;

import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.command.Operate;

import at.jku.fim.welearn.util.MultipartWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Vector;

public class PageData extends AbstractWizardPage {
    protected static final String PAGE_TITLE = "Step 1: Import user data";
    protected static final String PAGE_SUBTITLE = "<strong>Enter CSV data into box, or specify CSV file directly.</strong>";

    protected static final String ITEM_TEXT_FORMAT_1 = "<strong>Structure:</strong> <code>login;password;lastname;firstname;group1;group2;...;</code>";
    protected static final String ITEM_TEXT_FORMAT_1_5 = "<strong>Special modifiers:</strong>";
    protected static final String ITEM_TEXT_FORMAT_2 = "&nbsp;&nbsp;&nbsp; password = <strong>?</strong> : system should create password";
    protected static final String ITEM_TEXT_FORMAT_3 = "&nbsp;&nbsp;&nbsp; group&lt;X&gt; = <strong>-</strong> : remove user from all groups and add user to the specified groups";
    protected static final String ITEM_TEXT_FORMAT_4 = "&nbsp;&nbsp;&nbsp; group&lt;X&gt; = <strong>+</strong> : add user to the specified groups (existing group memberships remain)";

    protected static final String ITEM_TEXT_TEXTAREA = "Enter CSV data into textarea";
    protected static final String ITEM_LABEL_TEXTAREA = "Import user data from textarea";
    protected static final String ITEM_TEXT_FILE = "Specify the file containing the CSV user data";
    protected static final String ITEM_LABEL_FILE = "Import user data from file";

    protected static final String ITEM_NAME_TEXTAREA = "addusersTextarea";
    protected static final String ITEM_NAME_FILE = "addusersFile";
    protected static final String ITEM_NAME_DATA_SOURCE = "addusersDataSource";
    protected static final String ITEM_VALUE_DATA_SOURCE_TEXTAREA = "fromTextArea";
    protected static final String ITEM_VALUE_DATA_SOURCE_FILE = "fromFile";

    /**
     * Parsed users, refilled in place on each parse; the wizard passes this same Vector to the
     * selection page, so the clear in parseParams also empties the list that page holds until it
     * is refilled.
     */
    protected Vector users = new Vector();
    protected String textareaText = "";
    /**
     * Chosen data source, the textarea by default; kept across requests so the radio buttons show
     * the last choice.
     */
    protected String option = ITEM_VALUE_DATA_SOURCE_TEXTAREA;

    public PageData() {
    }

    public void setUsers(final Vector v) {
        users = v;
    }

    public Vector getUsers() {
        return users;
    }

    public ButtonStates getButtonStates() {
        return new ButtonStates(false, true, false, true);
    }

    /**
     * Performs no checks itself and only reads the error list that parseParams filled.
     */
    public boolean validate(final Operate operate) {
        return (errors.size() == 0);
    }

    public void parseParams(Operate operate) {
        // Both values pass their stored value to getParam as fallback, so the last textarea text
        // and source choice are carried between requests.
        textareaText = getParam(operate, ITEM_NAME_TEXTAREA, textareaText);
        option = getParam(operate, ITEM_NAME_DATA_SOURCE, option);

        String listText = "";
        // clear list of users...
        users.clear();

        // Any source value other than the textarea one is treated as the file option.
        if (option.equalsIgnoreCase(ITEM_VALUE_DATA_SOURCE_TEXTAREA)) {
            // option to get data from textarea is selected. Take the textarea's content.
            listText = textareaText;
        } else {
            // A request that is not a MultipartWrapper carries no files, so the file option then
            // only records an error.
            if (operate.getRequest() instanceof MultipartWrapper) {
                // uploading enabled, option is file: get file (list of users) and store into listText
                MultipartWrapper request = (MultipartWrapper) operate.getRequest();
                // Every uploaded file is read and appended, so several files form one list; each
                // line gets a trailing newline, e.g. lines "a;x" and "b;y" become "a;x\nb;y\n".
                for (Enumeration e = request.getFileNames(); e.hasMoreElements();) {
                    String curFile = (String) e.nextElement();
                    try {
                        FileWrapper fw = new FileWrapper(request.getFile(curFile), request.getContentType(curFile));
                        fw.setName(request.getOriginalFileName(curFile));
                        File f = request.getFile(curFile);
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        try {
                            String line = br.readLine();
                            while (line != null) {
                                listText += line + "\n";
                                line = br.readLine();
                            }
                        } finally {
                            // Closing in finally releases the reader even when readLine throws.
                            br.close();
                        }
                    } catch (Exception ex) {
                        errors.addElement("Error while reading uploaded file: " + ex.getMessage());
                    }
                }
            } else {
                errors.addElement("Error while processing request. Unknown option.");
            }
        }

        // now we have listText.

        ImportHelper.interpretData(listText, users);
        ImportHelper.sortByLastname(users);

        // check whether usernames are ok
        try {
            // A failed user name check adds its exception message as one more error instead of
            // aborting the parse.
            ImportHelper.checkUsernameOK(users);
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
    }

    public OutputElement getContent(Operate operate) throws PersistenceException {
        Table ov = getDefaultTable(PAGE_TITLE);  // outputvalue

        Row ovr;
        Cell ovc;
        Div div = new Div();
        div.setCssClass("label-highlight");
        div.addElement(new HtmlText(PAGE_SUBTITLE));
        div.addElement(new Break());
        div.addElement(new Break());
        div.addElement(new HtmlText(ITEM_TEXT_FORMAT_1));
        div.addElement(new Break());
        div.addElement(new Break());
        div.addElement(new HtmlText(ITEM_TEXT_FORMAT_1_5));
        div.addElement(new Break());
        Font font = new Font(Color.BLACK, FontWeight.NORMAL);
        div.addElement(new HtmlText(ITEM_TEXT_FORMAT_2, font));
        div.addElement(new Break());
        div.addElement(new HtmlText(ITEM_TEXT_FORMAT_3, font));
        div.addElement(new Break());
        div.addElement(new HtmlText(ITEM_TEXT_FORMAT_4, font));
        div.addElement(new Break());

        ovr = new Row();
        ovc = new Cell();
        ovc.addElement(div);
        ovc.setHorizontalAlign(HorizontalAlign.LEFT);
        ovc.setVerticalAlign(VerticalAlign.TOP);
        ovc.setColspan(2);
        ovr.addCell(ovc);
        ov.addRow(ovr);

        ovr = new Row();
        ovc = new Cell();
        ovc.setVerticalAlign(VerticalAlign.TOP);
        RadioButton rb = new RadioButton();
        rb.setName(ITEM_NAME_DATA_SOURCE);
        // The textarea radio is checked only when the stored source equals the textarea value; the
        // file radio below uses the negation, so exactly one of the two is checked.
        rb.setChecked(option.equals(ITEM_VALUE_DATA_SOURCE_TEXTAREA));
        rb.setLabel(ITEM_LABEL_TEXTAREA);
        rb.setValue(ITEM_VALUE_DATA_SOURCE_TEXTAREA);
        ovc.addElement(new Span(rb, "caption"));
        ovr.addCell(ovc);

        ovc = new Cell();
        Box box = new Box();
        box.setTitle(ITEM_TEXT_TEXTAREA);
        TextArea ta = new TextArea(ITEM_NAME_TEXTAREA);
        ta.setValue(textareaText);
        // The script picks the source radio by position: index 0 is the textarea radio because its
        // row is added first, so reordering these rows would make the script tick the wrong
        // option.
        ta.setOnChange("document.forms[0].addusersDataSource[0].checked = true;");
        box.addElement(ta);
        ovc.addElement(box);
        ovr.addCell(ovc);
        ov.addRow(ovr);

        ovr = new Row();
        ovc = new Cell();
        ovc.setVerticalAlign(VerticalAlign.TOP);
        rb = new RadioButton();
        rb.setName(ITEM_NAME_DATA_SOURCE);
        rb.setChecked(!option.equals(ITEM_VALUE_DATA_SOURCE_TEXTAREA));
        rb.setLabel(ITEM_LABEL_FILE);
        rb.setValue(ITEM_VALUE_DATA_SOURCE_FILE);
        ovc.addElement(new Span(rb, "caption"));
        ovr.addCell(ovc);

        ovc = new Cell();
        box = new Box();
        box.setTitle(ITEM_TEXT_FILE);
        InputFile fie = new InputFile();
        fie.setName(ITEM_NAME_FILE);
        // The file field is refilled from the request parameter, with an empty fallback.
        fie.setValue(getParam(operate, ITEM_NAME_FILE, ""));
        fie.setSize(40);
        // Index 1 is the file radio, the second one rendered with this name in the page's first
        // form.
        fie.setOnFocus("document.forms[0].addusersDataSource[1].checked = true;");
        box.addElement(fie);
        ovc.addElement(box);
        ovr.addCell(ovc);
        ov.addRow(ovr);

        return ov;
    }
}
