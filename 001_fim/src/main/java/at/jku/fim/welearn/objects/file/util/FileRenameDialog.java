/*
 * Asks for a new file name in a given directory, using a text field prefilled with the old name
 * and checked by a FilesystemNameValidator for that directory.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;

import java.io.File;

public class FileRenameDialog extends MessageDialog implements Button.ClickListener {
    TextField nameField;
    
    public FileRenameDialog(Window window, String title, File dir, String oldName, Object listener, String method) {
        super(window, title, listener, method);
        
        OrderedLayout panel = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
        
        String caption = "Enter a new name for the file '" + oldName + "' in the directory '" + dir.getName() + "'.";
        Label message = new Label(caption);
        panel.addComponent(message);
        
        nameField = new TextField("New name", oldName);
        nameField.addValidator(new FilesystemNameValidator(dir));
        panel.addComponent(nameField);
        
        createInterface(panel, 3, 3, null);
    }
    
    /**
     * Cancel sets a null result; any other button sets the field's value as the result only when
     * the validator accepts it, otherwise no result is set and false is returned.
     */
    protected boolean handleButtonClick(Button.ClickEvent event) {
        Object value = getButtonValue(event.getButton());
        if (MessageDialog.CANCEL.equals(value)) {
            setResult(null);
            return true;
        }
        if (nameField.isValid()) {
            setResult(nameField.getValue());
            return true;
        }
        return false;
    }
}
