/*
 * Deletes files and directory trees, asking the user before removing each directory taken from the
 * stack. start fills a stack with the entries and deleteFiles pops them. A directory that needs
 * confirmation opens a MessageDialog and stops the loop; userResponse then deletes or skips it and
 * resumes. Regular files are removed without asking, and a confirmed directory is removed with all
 * its contents in one recursive pass.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Stack;

public class DeleteFilesOperation extends Operation {
    Collection files;
    File sourceDir;
    String sourceDirName;
    
    File currentFile;
    /**
     * Counts every entry removed, directories included: a directory holding two files adds 3.
     */
    int numFilesDeleted;
    Stack filesToDelete;
    
    /**
     * Set by the "to all" answers and kept for the rest of the run.
     */
    boolean deleteAllDirs = false;
    boolean skipAllDirs = false;
    
    /**
     * Creates a new delete operation for the specified files.
     */
    public DeleteFilesOperation(Window window, Collection files, File sourceDir, String sourceDirName) {
        super(window);
        this.files = files;
        this.sourceDir = sourceDir;
        this.sourceDirName = sourceDirName;
    }

    /**
     * Starts the delete operation.
     */
    public void start() {
        filesToDelete = new Stack();
        filesToDelete.addAll(files);
        deleteFiles();
    }
    
    /**
     * Performs the operation again, handling the user response in the specified event.
     * @param event the event containing the response of the invoking dialog
     */
    public void userResponse(Dialog.DialogEvent event) {
        // NO and NO_TO_ALL need not clear currentFile, because deleteFiles clears it before
        // looping; a value not matched below leaves the operation paused.
        Object returnValue = event.getReturnValue();
        if (MessageDialog.YES.equals(returnValue)) {
            try {
                deleteCurrentFile(true);
            } catch (IOException ex) {
                fireError(getErrorString(ex), new Integer(numFilesDeleted));
                return;
            }
            deleteFiles();
            
        } else if (MessageDialog.YES_TO_ALL.equals(returnValue)) {
            deleteAllDirs = true;
            try {
                deleteCurrentFile(true);
            } catch (IOException ex) {
                fireError(getErrorString(ex), new Integer(numFilesDeleted));
                return;
            }
            deleteFiles();
            
        } else if (MessageDialog.NO.equals(returnValue)) {
            deleteFiles();
            
        } else if (MessageDialog.NO_TO_ALL.equals(returnValue)) {
            skipAllDirs = true;
            deleteFiles();
        
        } else if (MessageDialog.CANCEL.equals(returnValue)) {
            fireCancelled("Deletion cancelled by the user. Deleted " + numFilesDeleted + " file(s) before cancelling.", 
                    new Integer(numFilesDeleted));
        }
    }
    
    private void deleteFiles() {
        // Reset so that a NO answer, which leaves the skipped directory in currentFile, does not
        // block the completion event.
        currentFile = null;
        boolean done = false;
        while (!filesToDelete.isEmpty() && !done) {
            currentFile = (File) filesToDelete.pop();
            try {
                done = deleteCurrentFile(false);
            } catch (IOException ex) {
                fireError(getErrorString(ex), new Integer(numFilesDeleted));
                return;
            }
        }
        // currentFile stays set only while a dialog is waiting, so completion fires once, after
        // the last entry.
        if (filesToDelete.isEmpty() && currentFile == null) {
            fireCompleted("Deleted " + numFilesDeleted + " file(s) from " + sourceDirName + ".", new Integer(numFilesDeleted));
        }
    }
    
    private boolean deleteCurrentFile(boolean confirmed) throws IOException {
        boolean deleted = delete(currentFile, confirmed);
        if (!deleted) {
            currentFile = null;
        }
        return deleted;
    }
    
    /**
     * The same upward walk as in the copy operation, relative to sourceDir; used only for dialog
     * text and error messages.
     */
    private String getRelativePath(File aFile) throws IOException {
        if (aFile.equals(sourceDir))
            return ".";
        StringBuffer path = new StringBuffer();
        aFile = aFile.getCanonicalFile();
        path.append(aFile.getName());
        
        File parent = aFile.getParentFile();
        while (parent != null && !parent.equals(sourceDir)) {
            path.insert(0, File.separatorChar);
            path.insert(0, parent.getName());
            parent = parent.getParentFile();
        }
        return path.toString();
    }
    
    /**
     * Returns true only when a dialog has been opened and the operation must wait for
     * userResponse; skipped, missing and deleted entries return false.
     */
    private boolean delete(File file, boolean confirmed) throws IOException {
        if (file == null || !file.exists()) {
            return false;
        }
        
        if (file.isDirectory()) {
            if (!confirmed && !deleteAllDirs) {
                if (skipAllDirs) {
                    return false;
                }
                
                String path = getRelativePath(file);
                MessageDialog dialog = new MessageDialog(getInvokingWindow(), "Delete directory?", 
                        "Do you want to remove the directory '" + path + "' and all its contents?", 3, 62);
                
                dialog.open(this, "userResponse");
                return true;
            }
        }
        
        doDeleteFile(file);
        return false;
    }
    
    private void doDeleteFile(File file) throws IOException {
        // Symbolic links to directories are not followed; only the link itself is deleted below.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] contents = file.listFiles();
            // listFiles returns null when the directory cannot be read, and deletion stops with an
            // error here.
            if (contents == null) {
                throw new IOException("Error while listing the directory '" + getRelativePath(file) + "'.");
            }
            for (int i = 0; i < contents.length; i++) {
                // Contents go first because File.delete cannot remove a non-empty directory; a
                // failure partway leaves the entries already removed gone and counted.
                doDeleteFile(contents[i]);
            }
        }
        
        if (!file.delete()) {
            String path = getRelativePath(file);
            String msg = "Error while deleting the file '" + path + "'.";
            throw new IOException(msg);
        }
        
        numFilesDeleted++;
    }
    
    private String getErrorString(IOException aException) {
        return "Error while deleting: " + aException.getMessage() + ". "
                + numFilesDeleted + " files(s) were deleted before the error occured.";
    }
}
