package at.jku.fim.welearn.config.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Modal dialog for choosing a directory. <code>open</code> returns 0 (the value of
 * <code>JOptionPane.OK_OPTION</code>) when the user approved a directory.
 */
public class SystemDirectorySelector {

    private Component parent;
    private JFileChooser chooser;

    /**
     * @param path the directory shown first; when it doesn't exist, its nearest existing parent
     */
    public SystemDirectorySelector(Component parent, String path, String title) {
        this.parent = parent;
        chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(title);
        if (path != null && path.length() > 0) {
            File start = new File(path);
            while (start != null && !start.isDirectory()) {
                start = start.getParentFile();
            }
            if (start != null) {
                chooser.setCurrentDirectory(start);
                chooser.setSelectedFile(new File(path));
            }
        }
    }

    /**
     * Shows the dialog and waits until it is closed.
     */
    public int open() {
        return chooser.showDialog(parent, null);
    }

    public File getSelectedDirectory() {
        return chooser.getSelectedFile();
    }
}
