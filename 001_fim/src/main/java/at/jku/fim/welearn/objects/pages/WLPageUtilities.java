package at.jku.fim.welearn.objects.pages;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.InputCalendar;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalRule;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.rendering.engine.html.StandardDesign;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;

/**
 * The utility class responsible for creating small Welearn specific page
 * elements.
 */
public final class WLPageUtilities {

    /**
     * The commandMoniker that the system uses to determine which command to
     * execute. The only reserved monniker by the system
     */
    public static String DEFAULT_COMMAND_MONIKER = "wlcmd";

    /**
     * The default font for the page title
     */
    public final static Font DEFAULT_PAGE_TITLE_FONT = new Font(new Color(0x33, 0, 0),
                                                                FontWeight.BOLD, FontSize.X_LARGE);

    /**
     * The default color for backgrounds with error messages.
     */
    public final static Color DEFAULT_ERROR_BACKGROUND_COLOR = new Color(0xFF, 0xFF, 0xCC);

    /**
     * The default font for error messages
     */
    public final static Font DEFAULT_ERROR_TEXT_FONT = new Font(new Color(0xFF, 0, 0),
                                                                FontWeight.BOLD);

    /**
     * The default color for backgrounds of lines with form titles.
     */
    public final static Color DEFAULT_FORM_TITLE_BACKGROUND_COLOR = new Color(0, 0, 102);

    /**
     * The default font for form titles.
     */
    public final static Font DEFAULT_FORM_TITLE_TEXT_FONT = new Font(new Color(0xFF,
                                                                               0xFF,
                                                                               0xFF),
                                                                     FontWeight.BOLD,
                                                                     FontSize.LARGER);

    /**
     * The default font for form element labels.
     */
    public final static Font DEFAULT_FORM_LABEL_TEXT_FONT = new Font(new Color(0, 0, 102),
                                                                     FontWeight.BOLD);

    /**
     * The default font for form elements.
     */
    public final static Font DEFAULT_FORM_ELEMENT_TEXT_FONT = new Font(new Color(0, 0, 0));

    /**
     * The default number of characters for input fields in forms.
     */
    public final static int DEFAULT_FORM_EDIT_FIELD_CHARS = 80;

    /**
     * The default number of characters for text fields in forms.
     */
    public final static int DEFAULT_FORM_TEXT_AREA_CHARS = 80;

    /**
     * The default number of rows for text fields in forms.
     */
    public final static int DEFAULT_FORM_TEXT_AREA_ROWS = 10;

    /**
     * Disable constructor used for utility classes
     */
    private WLPageUtilities() {}

    /**
     * Creates a page title as a paragrpah.
     * 
     * @param title The page title.
     * @return the paragraph.
     */
    public static OutputElement getPageTitle(String title) {
        Text text = new Text(title);
        text.setFont(DEFAULT_PAGE_TITLE_FONT);
        Paragraph paragraph = new Paragraph(text);
        paragraph.setHorizontalAlign(HorizontalAlign.CENTER);
        return paragraph;
    }

    /**
     * Creates a horizontal rule for the Welearn style
     * 
     * @return the horizontal rule.
     */
    public static OutputElement getSeparator() {
        HorizontalRule rule = new HorizontalRule();
        // The rule spans 95% of the width, centered, one pixel high and without shading.
        rule.setWidth("95%");
        rule.setAlign(HorizontalAlign.CENTER);
        rule.setSize(1);
        rule.setNoshade(true);
        return rule;
    }

    /**
     * Creates a paragraph with a label given in bold characters and the text.
     * 
     * @param label The label.
     * @param text The text.
     * @return the paragraph
     */
    public static Paragraph getLabeledParagraph(String label, String text) {
        // The colon and space are appended here, so callers pass the bare label. "Name" becomes
        // "Name: " in bold, followed by the plain text.
        Text lText = new Text(label + ": ");
        lText.setFont(new Font(FontWeight.BOLD));

        Paragraph paragraph = new Paragraph(lText);
        paragraph.addElement(new Text(text));
        return paragraph;
    }

    /**
     * Creates a command link for a system with an image as a frame.
     * 
     * @param currentObject The current object used to fetch the reference
     *            factory.
     * @param command The command.
     * @param image The image.
     * @return The command link.
     */
    public static Link getCommandLink(Operate currentObject, String command,
                                      Image image) {
        // The reference comes from the factory of currentObject, so the link targets the object
        // that factory refers to by default.
        ObjectInetReference reference = currentObject.getReferenceFactory()
                .newObjectReference();
        // The command goes under the reserved moniker, before any extra parameters are added.
        reference.addParameter(DEFAULT_COMMAND_MONIKER, command);
        return new Link(image, reference.toString());
    }

    /**
     * Creates a command link for a system with an image as a frame.
     * 
     * @param currentObject The current object used to fetch the reference
     *            factory.
     * @param command The command.
     * @param image The image.
     * @param parameters Parameters provided for various purpose. Every String
     *            in the array is either a name or a value, they always occur in
     *            pairs ([name, value],...)
     * @return The command link.
     */
    public static Link getCommandLink(Operate currentObject, String command,
                                      Image image, String parameters[]) {
        // Builds the reference exactly like the image variant above, then adds the extra pairs.
        ObjectInetReference reference = currentObject.getReferenceFactory()
                .newObjectReference();
        reference.addParameter(DEFAULT_COMMAND_MONIKER, command);
        // The array is read as name/value pairs, so {"id", "7", "mode", "edit"} adds id=7 and
        // mode=edit after the command parameter. An odd length throws
        // ArrayIndexOutOfBoundsException at parameters[i + 1] once the last name has no value, and
        // a null array throws NullPointerException; pass an empty array for no extra parameters.
        for (int i = 0; i < parameters.length; i += 2) {
            reference.addParameter(parameters[i], parameters[i + 1]);
        }
        return new Link(image, reference.toString());
    }

    /**
     * Creates a command link for a system with a simple solid text frame.
     * 
     * @param currentObject The current object used to fetch the reference
     *            factory.
     * @param command The command.
     * @param text The text for the frame.
     * @return The command link.
     */
    public static Link getCommandLink(Operate currentObject, String command,
                                      String text) {
        // The link text is plain Text with no font, so it takes the surrounding style.
        ObjectInetReference reference = currentObject.getReferenceFactory()
                .newObjectReference();
        reference.addParameter(DEFAULT_COMMAND_MONIKER, command);
        return new Link(new Text(text), reference.toString());
    }

    /**
     * Creates a command link for a system with a simple solid text frame.
     * 
     * @param currentObject The current object used to fetch the reference
     *            factory.
     * @param command The command.
     * @param text The text for the frame.
     * @param parameters Parameters provided for various purpose. Every String
     *            in the array is either a name or a value, they always occur in
     *            pairs ([name, value],...)
     * @return The command link.
     */
    public static Link getCommandLink(Operate currentObject, String command,
                                      String text, String parameters[]) {
        ObjectInetReference reference = currentObject.getReferenceFactory()
                .newObjectReference();
        reference.addParameter(DEFAULT_COMMAND_MONIKER, command);
        // Same pair rule as the image variant: an odd-length array fails on the last name, and a
        // null array fails before any link is built.
        for (int i = 0; i < parameters.length; i += 2) {
            reference.addParameter(parameters[i], parameters[i + 1]);
        }
        return new Link(new Text(text), reference.toString());
    }

    /**
     * Creates a command link for a system with a simple solid text frame.
     * 
     * @param currentObject The current object used to fetch the reference
     *            factory.
     * @param command The command.
     * @param text The text for the frame.
     * @param font The font.
     * @return The command link.
     */
    public static Link getCommandLink(Operate currentObject, String command,
                                      String text, Font font) {
        ObjectInetReference reference = currentObject.getReferenceFactory()
                .newObjectReference();
        reference.addParameter(DEFAULT_COMMAND_MONIKER, command);

        // The given font is applied only to the link text.
        Text linkText = new Text(text);
        linkText.setFont(font);
        return new Link(linkText, reference.toString());
    }

    /**
     * Creates a command link for a system with a simple solid text frame.
     * 
     * @param currentObject The current object used to fetch the reference
     *            factory.
     * @param command The command.
     * @param text The text for the frame.
     * @param parameters Parameters provided for various purpose. Every String
     *            in the array is either a name or a value, they always occur in
     *            pairs ([name, value],...)
     * @param font The font.
     * @return The command link.
     */
    public static Link getCommandLink(Operate currentObject, String command,
                                      String text, String parameters[],
                                      Font font) {
        ObjectInetReference reference = currentObject.getReferenceFactory()
                .newObjectReference();
        reference.addParameter(DEFAULT_COMMAND_MONIKER, command);
        // Same pair rule: an odd-length array fails on the last name, and a null array fails; the
        // font is applied only after all parameters are added.
        for (int i = 0; i < parameters.length; i += 2) {
            reference.addParameter(parameters[i], parameters[i + 1]);
        }
        Text linkText = new Text(text);
        linkText.setFont(font);
        return new Link(linkText, reference.toString());
    }

    /**
     * Creates a simple messae paragraph for Welearn.
     * 
     * @param message The message.
     * @return The paragraph.
     */
    public static OutputElement getMessage(String message) {
        return new Paragraph(new Text(message));
    }

    /**
     * Creates an error message paragraph for Welearn
     * 
     * @param errorText The error text.
     * @return The error.
     */
    public static OutputElement getErrorMessage(String errorText) {
        Text eText = new Text(errorText);
        eText.setFont(DEFAULT_ERROR_TEXT_FONT);
        return new Paragraph(eText);
    }

    /**
     * Creates a form and turns on the default method POST.
     * 
     * @param currentObject The object used to fetch the reference factory, also
     *            the object to refer to.
     * @param name The name.
     * @param action The form method; "get" selects GET, anything else POST.
     * @return The form.
     */
    public static Form getForm(Operate currentObject, String name,
                               String action) {
        // Passing null makes the form target the object the factory refers to by default.
        return getForm(currentObject, name, action, null);
    }

    /**
     * Creates a form and turns on the default method POST.
     * 
     * @param currentObject The object used to fetch the reference factory.
     * @param name The name.
     * @param action The form method; "get" selects GET, anything else POST.
     * @param referencedObject The object referred to.
     * @return The form.
     */
    public static Form getForm(Operate currentObject, String name,
                               String action, SystemObject referencedObject) {
        Form form = new Form();
        form.setName(name);
        // The "action" argument selects the HTTP method, not the target URL: "get" in any letter
        // case gives GET, and any other value gives POST. A null action throws
        // NullPointerException here. The form's action URL is built separately below.
        form.setUseMethodGet(action.equalsIgnoreCase("get"));

        ObjectInetReference reference;
        // With a referenced object, the form posts to that object's oid; without one, it posts to
        // the object the factory of currentObject refers to by default.
        if (referencedObject != null) {
            reference = currentObject.getReferenceFactory()
                    .newObjectReference(referencedObject.getOid());
        } else {
            reference = currentObject.getReferenceFactory()
                    .newObjectReference();
        }
        form.setAction(reference.toString());
        return form;
    }

    /**
     * Creates a form table for Welearn
     * 
     * @param title The title.
     * @return The table.
     */
    public static Table getFormTable(String title) {
        Table table = new Table();
        // Zero cell spacing lets the colored title cell and the rows fill the table without gaps.
        table.setCellspacing(0);
        table.setCellpadding(3);
        table.setWidth("100%");

        // A null title yields a table with no rows, ready for form rows to be appended.
        if (title != null) {
            Text tText = new Text(title);
            tText.setFont(DEFAULT_FORM_TITLE_TEXT_FONT);

            Cell titleCell = new Cell();
            // Spans both columns of the two-column form layout (label cell and value cell) used by
            // the row builders below.
            titleCell.setColspan(2);
            titleCell.setBackgroundColor(DEFAULT_FORM_TITLE_BACKGROUND_COLOR);
            titleCell.setHorizontalAlign(HorizontalAlign.CENTER);
            titleCell.addElement(tText);
            Row row = new Row();
            row.addCell(titleCell);
            table.addRow(row);
        }
        return table;
    }

    /**
     * Creates a error row for a Welearn form
     * 
     * @param errorText The error message.
     * @return The row.
     */
    public static Row getErrorFormRow(String errorText) {
        Text eText = new Text(errorText);
        eText.setFont(DEFAULT_ERROR_TEXT_FONT);

        Cell errorCell = new Cell();
        // Colspan 2 keeps the error message across both the label column and the input column of
        // the form table.
        errorCell.setColspan(2);
        errorCell.setBackgroundColor(DEFAULT_ERROR_BACKGROUND_COLOR);
        errorCell.addElement(eText);

        Row row = new Row();
        row.addCell(errorCell);
        return row;
    }

    /**
     * Creates a message row for a Welearn form
     * 
     * @param message The message message.
     * @return The row.
     */
    public static Row getMessageFormRow(String message) {
        // The message is wrapped in HtmlText, unlike the error row, which uses Text.
        HtmlText mText = new HtmlText(message);
        mText.setFont(DEFAULT_FORM_ELEMENT_TEXT_FONT);

        Cell messageCell = new Cell();
        messageCell.setColspan(2);
        // This is a literal color, separate from DEFAULT_ERROR_BACKGROUND_COLOR, so changing that
        // constant does not affect message rows.
        messageCell.setBackgroundColor(new Color(0xFF, 0xFF, 0xDD));
        messageCell.addElement(mText);

        Row row = new Row();
        row.addCell(messageCell);
        return row;
    }

    /**
     * Creates a text input row for Welearn
     * 
     * @param label The label.
     * @param name The input name.
     * @param value The initial value.
     * @return The row.
     */
    public static Row getTextInputFormRow(String label, String name,
                                          String value) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        // A 5% width together with nowrap makes the label column shrink to its longest label
        // without wrapping, so the input column gets the rest. The same label cell setup is
        // repeated in every labeled row builder below.
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        // The "caption" class styles the label span, as in the other labeled rows.
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        InputText input = new InputText();
        input.setSize(WLPageUtilities.DEFAULT_FORM_EDIT_FIELD_CHARS);
        input.setName(name);
        // A null value leaves the field empty instead of setting a value.
        if (value != null) {
            input.setValue(value);
        }

        Cell vCell = new Cell();
        vCell.addElement(input);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a password input row for Welearn
     * 
     * @param label The label.
     * @param name The input name.
     * @param value The initial value.
     * @return The row.
     */
    public static Row getPasswordInputFormRow(String label, String name,
                                              String value) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        InputText input = new InputText();
        // This is identical to the text input row except that the field is marked as a password.
        input.setPassword(true);
        input.setSize(WLPageUtilities.DEFAULT_FORM_EDIT_FIELD_CHARS);
        input.setName(name);
        if (value != null) {
            input.setValue(value);
        }

        Cell vCell = new Cell();
        vCell.addElement(input);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a text input row for Welearn with a maximum size of characters
     * allowed.
     * 
     * @param label The label.
     * @param name The input name.
     * @param size The size in characters.
     * @param value The initial value.
     * @return The row.
     */
    public static Row getTextInputFormMaxSizeRow(String label, String name,
                                                 int size, String value) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        InputText input = new InputText();
        // The same number sets both the visible width and the maximum input length. A size of 20,
        // for example, shows 20 characters and accepts at most 20.
        input.setMaxlength(size);
        input.setSize(size);
        input.setName(name);
        if (value != null) {
            input.setValue(value);
        }

        Cell vCell = new Cell();
        vCell.addElement(input);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a calendar input row.
     * 
     * @param label The label.
     * @param name The input name.
     * @param language The language.
     * @param value The initial value.
     * @param isTimeShown If the time is to be displayed in a field.
     * @return The row.
     */
    public static Row getCalendarFormRow(String label, String name,
                                         String language, String value,
                                         boolean isTimeShown) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        InputCalendar calendar = new InputCalendar(name, language, false,
                                                   isTimeShown);
        // A null value leaves the calendar without an initial value.
        if (value != null) {
            calendar.setValue(value);
        }

        Cell vCell = new Cell();
        vCell.addElement(calendar);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a file input row.
     * 
     * @param label The label.
     * @param name The input name.
     * @param value The initial value.
     * @return The row.
     */
    public static Row getFileInputFormRow(String label, String name,
                                          String value) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        InputFile input = new InputFile();
        // The file field width is a fixed literal and does not follow
        // DEFAULT_FORM_EDIT_FIELD_CHARS.
        input.setSize(65);
        input.setName(name);
        if (value != null) {
            input.setValue(value);
        }

        Cell vCell = new Cell();
        vCell.addElement(input);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a text area row.
     * 
     * @param label The label.
     * @param name The input name.
     * @param value The initial value.
     * @return The row.
     */
    public static Row getTextAreaFormRow(String label, String name, String value) {
        // Delegates with the editor disabled and no factory.
        return getTextAreaFormRow(label, name, value, false, null);
    }

    /**
     * Creates a text area row.
     * 
     * @param label The label.
     * @param name The input name.
     * @param value The initial value.
     * @param wysiwyg If the field is to the wysiwygified.
     * @param factory The reference factory, used in case id wysiwygify is true.
     * @return The row.
     */
    public static Row getTextAreaFormRow(String label, String name,
                                         String value, boolean wysiwyg,
                                         InetReferenceFactory factory) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        TextArea area = new TextArea();
        // The editor is attached only when both the flag is set and a factory is given. With
        // wysiwyg true and a null factory, a plain text area results without any error. Columns,
        // rows, name and value are set after this call.
        if (wysiwyg && factory != null) {
            Util.makeWYSIWYG(area, factory);
        }

        area.setCols(WLPageUtilities.DEFAULT_FORM_TEXT_AREA_CHARS);
        area.setRows(WLPageUtilities.DEFAULT_FORM_TEXT_AREA_ROWS);
        area.setName(name);
        // A null value leaves the text area empty.
        if (value != null) {
            area.setValue(value);
        }

        Cell vCell = new Cell();
        vCell.addElement(area);
        row.addCell(vCell);

        return row;
    }

    /**
     * Creates a row with an element for input.
     * 
     * @param label The label.
     * @param element The element.
     * @return The row.
     */
    public static Row getElementFormRow(String label, OutputElement element) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        Cell vCell = new Cell();
        vCell.addElement(element);
        row.addCell(vCell);

        return row;
    }

    /**
     * Creates a text row.
     * 
     * @param label The label.
     * @param text The text.
     * @return The row.
     */
    public static Row getSimpleTextFormRow(String label, String text) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        Text vText = new Text(text);
        vText.setFont(DEFAULT_FORM_ELEMENT_TEXT_FONT);

        Cell vCell = new Cell();
        vCell.addElement(vText);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a html text row.
     * 
     * @param label The label.
     * @param htmlText The htmlText.
     * @return The row.
     */
    public static Row getHtmlTextFormRow(String label, String htmlText) {
        Text lText = new Text(label);

        Cell lCell = new Cell();
        lCell.setVerticalAlign(VerticalAlign.TOP);
        lCell.setHorizontalAlign(HorizontalAlign.RIGHT);
        lCell.setWidth("5%");
        lCell.setNowrap(true);
        lCell.addElement(new Span(lText, "caption"));

        Row row = new Row();
        row.addCell(lCell);

        HtmlText vText = new HtmlText(htmlText);

        Cell vCell = new Cell();
        vCell.addElement(vText);
        row.addCell(vCell);
        return row;
    }

    /**
     * Creates a row with a button to submit a form.
     * 
     * @param button1 The button.
     * @return The row.
     */
    public static Row getButtonFormRow(Submit button1) {
        Row row = new Row();
        Cell cell = new Cell();
        cell.setColspan(2);
        // The buttons are right-aligned across both form columns, in the order given.
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        cell.addElement(button1);
        row.addCell(cell);
        return row;
    }

    /**
     * Creates a row with a button to submit a form.
     * 
     * @param button1 The button1.
     * @param button2 The button2.
     * @return The row.
     */
    public static Row getButtonFormRow(Submit button1, Submit button2) {
        Row row = new Row();
        Cell cell = new Cell();
        cell.setColspan(2);
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        cell.addElement(button1);
        cell.addElement(button2);
        row.addCell(cell);
        return row;
    }

    /**
     * Creates a row with a button to submit a form.
     * 
     * @param button1 the button1.
     * @param button2 the button2.
     * @param button3 the button3.
     * @return the row.
     */
    public static Row getButtonFormRow(Submit button1, Submit button2,
                                       Submit button3) {
        Row row = new Row();
        Cell cell = new Cell();
        cell.setColspan(2);
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        cell.addElement(button1);
        cell.addElement(button2);
        cell.addElement(button3);
        row.addCell(cell);
        return row;

    }

    /**
     * Creates a submit button for the Welearn command monniker.
     * 
     * @param value The value of the internal form button.
     * @return The submit button.
     * @see WLPageUtilities#DEFAULT_COMMAND_MONIKER
     */
    public static Submit getSubmitFormButton(String value) {
        Submit button = new Submit();
        // The button uses the same parameter name as the command links, so its value reaches the
        // server as the command to execute. Renaming it would make submitted forms carry no
        // command.
        button.setName(WLPageUtilities.DEFAULT_COMMAND_MONIKER);
        button.setValue(value);
        return button;
    }

    /**
     * Creates a header for a Welearn page.
     * 
     * @param source The image source, usually a system icon.
     * @param title The title, also used as the alternative text for the image.
     * @param subTitle The subtitle.
     * @param trailing The trailing elements.
     * @return The header.
     */
    public static OutputElement getHeader(String source, String title,
                                          String subTitle,
                                          OutputElement trailing) {
        Text tText = new Text(title);
        tText.setFont(new Font(FontSize.LARGE));
        // The plain title string is used twice: as the image's alternative text and as the large
        // displayed title. The subtitle is always wrapped in a Text, so the null check in the
        // delegate never skips it here, even for a null subTitle.
        return getHeader(source, title, tText, new Text(subTitle),
                         trailing);
    }

    /**
     * Creates a header for a Welearn page.
     * 
     * @param source The image source, usually a system icon.
     * @param alternativeTitle The alternative title for the image.
     * @param title The title.
     * @param subTitle The subtitle.
     * @param trailing The trailing elements.
     * @return The header.
     */
    public static OutputElement getHeader(String source,
                                          String alternativeTitle,
                                          OutputElement title,
                                          OutputElement subTitle,
                                          OutputElement trailing) {

        // Layout: one outer row with the icon cell (5%) and a fill cell (95%). The fill cell holds
        // a nested table with the title row, then an optional subtitle row, then an optional
        // right-aligned trailing row, in that order.
        Table mainTable = new Table();
        mainTable.setWidth("100%");
        mainTable.setCssClass("header");
        mainTable.setCellpadding(5);

        Table fillTable = new Table();

        Row mainRow = new Row();

        Image frameImage = new Image();
        frameImage.setSource(source);
        frameImage.setAlternativeText(alternativeTitle);
        Cell frameCell = new Cell();
        frameCell.setWidth("5%");
        frameCell.setVerticalAlign(VerticalAlign.TOP);
        frameCell.addElement(frameImage);
        mainRow.addCell(frameCell);

        // The row is added before the fill cell exists. This works because the table keeps the row
        // object, and the fill cell is appended to the same row further down.
        mainTable.addRow(mainRow);

        // Subtables
        Cell fillCell = new Cell();
        fillCell.setWidth("95%");
        fillCell.setVerticalAlign(VerticalAlign.TOP);
        fillCell.addElement(fillTable);

        fillTable.setWidth("100%");

        mainRow.addCell(fillCell);

        Row row = new Row();
        fillTable.addRow(row);

        Cell titleCell = new Cell();
        titleCell.addElement(title);
        row.addCell(titleCell);

        // A null subtitle or trailing element adds no row, so the nested table can have one to
        // three rows.
        if (subTitle != null) {
            Row row1 = new Row();
            fillTable.addRow(row1);

            Cell subTitleCell = new Cell();
            subTitleCell.addElement(subTitle);
            row1.addCell(subTitleCell);
        }

        if (trailing != null) {
            Row row1 = new Row();
            fillTable.addRow(row1);

            Cell trailingCell = new Cell();
            trailingCell.setHorizontalAlign(HorizontalAlign.RIGHT);
            trailingCell.addElement(trailing);
            row1.addCell(trailingCell);
        }
        return mainTable;
    }

    /**
     * Creates an elements which aligns its content to the right. It is a table
     * containing only one cell aligning the content.
     * 
     * @param inner The inner element.
     * @return The outer element.
     */
    public static OutputElement getRightAligned(OutputElement inner) {
        Table table = new Table();
        table.setWidth("100%");

        Row row = new Row();
        table.addRow(row);

        Cell cell = new Cell();
        row.addCell(cell);
        // A single full-width cell lets the right alignment take effect across the whole page
        // width.
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        cell.addElement(inner);

        return table;
    }

    /**
     * Creates an elements which aligns its content to the right. It is a table
     * containing only one cell aligning the content.
     * 
     * @param inner The inner element.
     * @param sep The element placed after the inner element, separated by a
     *            non-breaking space.
     * @return The outer element.
     */
    public static OutputElement getRightAligned(OutputElement inner,
                                                OutputElement sep) {
        Table table = new Table();
        table.setWidth("100%");

        Row row = new Row();
        table.addRow(row);

        Cell cell = new Cell();
        row.addCell(cell);
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        cell.addElement(inner);
        // A non-breaking space separates the two elements, so "inner" and "sep" stay on one line
        // with a gap between them.
        cell.addElement(SpecialCharacter.NBSP);
        cell.addElement(sep);
        return table;
    }

    /**
     * Creates an elements which aligns its content to the center. It is a table
     * containing only one cell aligning the content.
     * 
     * @param inner The inner element.
     * @return The outer element.
     */
    public static OutputElement getCenterAligned(OutputElement inner) {
        Table table = new Table();
        table.setWidth("100%");

        Row row = new Row();
        table.addRow(row);

        Cell cell = new Cell();
        row.addCell(cell);
        // A single full-width cell lets the centering take effect across the whole page width.
        cell.setHorizontalAlign(HorizontalAlign.CENTER);
        cell.addElement(inner);

        return table;
    }

    /**
     * Creates a top bar text.
     * 
     * @param text The text.
     * @return The top bar text.
     * @see WLPageUtilities#getTopBar(OutputElement, Image, OutputElement)
     */
    public static OutputElement getTopBarText(String text) {
        // The "boxtitle" class gives the text the styling expected inside getTopBar titles.
        return new Span(new Text(text), "boxtitle");
    }

    /**
     * Creates a top bar. A top bar consists of a title, an image and content.
     * In the top bar the title has a colored background and the content
     * follows. To prevent copies if the same title in several elements or
     * pages, the element acts as a container with an internal table
     * encapsulating all necessary formatting.
     * 
     * @param title The button bar title.
     * @param image The button bar image.
     * @param content The button bar trailing content.
     * @return The element.
     */
    public static OutputElement getTopBar(OutputElement title, Image image,
                                          OutputElement content) {
        Container container = new Container();
        Table table = new Table();
        table.setWidth("100%");
        table.setBorder(0);
        table.setCellspacing(0);
        table.setCellpadding(3);

        Cell titleCell = new Cell();
        titleCell.setWidth("100%");
        titleCell.setNowrap(true);
        // The title always starts with a non-breaking space. The image, when present, is followed
        // by another one, so the title stays separated from it.
        titleCell.addElement(SpecialCharacter.NBSP);
        // A null image adds neither the image nor its trailing space.
        if (image != null) {
            titleCell.addElement(image);
            titleCell.addElement(SpecialCharacter.NBSP);
        }
        titleCell.addElement(title);

        Row titleRow = new Row();
        titleRow.addCell(titleCell);
        // The main color is set on the row, not the cell, so it covers the whole title line.
        titleRow.setBackgroundColor(StandardDesign.STANDARD_MAINCOLOR);
        table.addRow(titleRow);

        Row contentRow = new Row();
        Cell contentCell = new Cell();
        contentRow.addCell(contentCell);

        contentCell.addElement(content);
        table.addRow(contentRow);
        // The table is wrapped in a container, so callers receive one element holding all the top
        // bar formatting.
        container.addElement(table);
        return container;
    }

    /**
     * Creates a top with a solid text as a title
     * 
     * @see WLPageUtilities#getTopBar(OutputElement, Image, OutputElement)
     * @param title The title.
     * @param image The image.
     * @param content The button bar trailing content.
     * @return The element.
     */
    public static OutputElement getTopBar(String title, Image image,
                                          OutputElement content) {
        // Wraps the string in the "boxtitle" span from getTopBarText before delegating.
        return getTopBar(getTopBarText(title), image, content);
    }

    /**
     * Creates a top a ssolid text as a title and an image referencing a system
     * object.
     * 
     * @see WLPageUtilities#getTopBar(OutputElement, Image, OutputElement)
     * @param title The title.
     * @param systemObject The referenced object.
     * @param content The button bar trailing content.
     * @return The element.
     */
    public static OutputElement getTopBar(String title,
                                          SystemObject systemObject,
                                          OutputElement content) {
        // Wraps the string in the "boxtitle" span, then resolves the icon from the system object.
        return getTopBar(getTopBarText(title), systemObject, content);
    }

    /**
     * Creates a top a title and an image referencing a system object.
     * 
     * @see WLPageUtilities#getTopBar(OutputElement, Image, OutputElement)
     * @param title The title.
     * @param systemObject The referenced object.
     * @param content The button bar trailing content.
     * @return The element.
     */
    public static OutputElement getTopBar(OutputElement title,
                                          SystemObject systemObject,
                                          OutputElement content) {
        // Stays null when no system object is given, which makes the delegate omit the image and
        // its trailing space.
        Image image = null;

        if (systemObject != null) {
            // A PersistenceException while loading the icon is swallowed on purpose. The top bar
            // is then rendered without an image, just like the null-object case, instead of
            // failing the page.
            try {
                image = Util.fetchImage("resources/", systemObject);
            } catch (PersistenceException e) {}
        }
        return getTopBar(title, image, content);
    }

}
