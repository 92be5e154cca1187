/*
 * Renders a text widget as a single form element named "wWdg_" plus its ID. A non-secret field
 * with more than one row becomes a text area, a secret field becomes a password input, and any
 * other field becomes a single-line input. The password path reuses createTextField and then sets
 * the password flag.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.util.CommandManager;

/**
 * Renders a TextField as a text input, password input or text area.
 */
public class TextFieldUI extends AbstractComponentUI
{
    /**
     * The secret flag takes precedence over the row count, so a secret field with 5 rows is still
     * rendered as a one-line password input.
     */
    public void renderContents(OutputElementContainer holder,
                                      Component component,
                                      boolean readOnly) {
        if (component == null || !component.isVisible()
                              || !(component instanceof TextField))
            return;

        TextField field = (TextField) component;

        if (field.getRows() > 1 && !field.isSecret())
            holder.addElement(createTextArea(field));
        else if (field.isSecret())
            holder.addElement(createPasswordField(field));
        else
            holder.addElement(createTextField(field));
    }

    /**
     * A read-only or disabled field both give a read-only area, and an immediate field submits on
     * change. Max length and word wrap are checked but have no effect on text areas. WYSIWYG
     * editing is set up through Util with the command manager's reference factory.
     */
    private TextArea createTextArea(TextField field) {
        TextArea textArea = new TextArea();
        // Name
        textArea.setName("wWdg_" +
                         field.getID().toStringForm());
        // Read-only
        if (field.isReadOnly())
            textArea.setReadonly(true);
        // Submit on change
        if (field.isImmediate())
            textArea.setOnChange("javascript:doSubmit();");
        // Text
        if (field.getValue() != null)
            textArea.setValue(field.getValue().toString());
        // Columns (width)
        if (field.getColumns() > 0)
            textArea.setCols(field.getColumns());
        // Rows (height)
        if (field.getRows() > 0)
            textArea.setRows(field.getRows());
        // Disablement
        if (!field.isEnabled())
            textArea.setReadonly(true);
        // Max length
        if (field.getMaxlength() > 0) {
            // Max length is not applied to text areas
        }
        // Wordwrap
        if (field.isWordwrap()) {
            // Word wrap is not applied to text areas
        }
        // Wysiwyg
        if (field.isWysiwygEditingEnabled()) {
            Util.makeWYSIWYG(textArea, CommandManager
                             .referenceFactory());
        }
        return textArea;
    }

    private InputText createPasswordField(TextField field) {
        InputText textField = createTextField(field);
        textField.setPassword(true);
        return textField;
    }

    /**
     * The column count becomes the input's size, and max length is applied only when positive.
     * Read-only and disabled fields both become read-only inputs.
     */
    private InputText createTextField(TextField field) {
        InputText textField = new InputText();
        // Name
        textField.setName("wWdg_" +
                          field.getID().toStringForm());
        // Read-only
        if (field.isReadOnly())
            textField.setReadonly(true);
        // Submit on change
        if (field.isImmediate())
            textField.setOnChange("javascript:doSubmit();");
        // Text
        if (field.getValue() != null)
            textField.setValue(field.getValue().toString());
        // Columns (width)
        if (field.getColumns() > 0)
            textField.setSize(field.getColumns());
        // Max length
        if (field.getMaxlength() > 0)
            textField.setMaxlength(field.getMaxlength());
        // Disablement
        if (!field.isEnabled())
            textField.setReadonly(true);
        return textField;
    }
}
