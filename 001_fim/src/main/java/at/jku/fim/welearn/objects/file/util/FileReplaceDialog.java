/*
 * Builds the confirmation shown when a copy would overwrite an existing file or directory,
 * describing both entries and the target directory in label markup.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.Window;

import java.io.File;
import java.util.Date;

public class FileReplaceDialog extends MessageDialog implements Button.ClickListener {
    public FileReplaceDialog(Window window, String title, File source, File target, String targetDirName, Object listener, String method) {
        super(window, title, listener, method);
        
        StringBuffer text = new StringBuffer();
        // Every name passes through escapeMarkup before being wrapped in strong tags, so a
        // character such as < in a file name shows as text.
        text.append("Do you want to replace the ").append(getFileDescription(target)).append("\n");
        text.append("with the ").append(getFileDescription(source)).append("\n");
        text.append("in the directory ").append("\n\t<strong>").append(escapeMarkup(targetDirName)).append("</strong>?");
        
        createInterface(text.toString(), 3, 0, null);
    }
    
    /**
     * The buttons argument is ignored; the fixed five answers match the values handled by
     * CopyFilesOperation.userResponse.
     */
    protected void addButtons(int buttons) {
        addButton(new Button((String) BUTTON_CAPTIONS.get(YES)), YES);
        addButton(new Button((String) BUTTON_CAPTIONS.get(YES_TO_ALL)), YES_TO_ALL);
        addSeparator();
        addButton(new Button((String) BUTTON_CAPTIONS.get(NO)), NO);
        addButton(new Button((String) BUTTON_CAPTIONS.get(NO_TO_ALL)), NO_TO_ALL);
        addSeparator();
        addButton(new Button((String) BUTTON_CAPTIONS.get(CANCEL)), CANCEL);
    }
    
    private String getFileDescription(File file) {
        StringBuffer buf = new StringBuffer();
        buf.append(file.isDirectory() ? "directory" : "file").append("\n");
        buf.append("\t<strong>").append(escapeMarkup(file.getName())).append("</strong>");
        // The date comes from lastModified, formatted with Formats.DATE_AND_TIME; lastModified
        // gives 0 for a file that does not exist.
        buf.append(", last modified on ").append(Formats.DATE_AND_TIME.format(new Date(file.lastModified()))).append("\n");
        return buf.toString();
    }
    
    /** Escapes a name for the markup of a label; also used by ZipContentsComponent. */
    static String escapeMarkup(String s) {
        // Null passes through unchanged; otherwise each of the five markup characters becomes an
        // entity, so a<b&c becomes a&lt;b&amp;c.
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
