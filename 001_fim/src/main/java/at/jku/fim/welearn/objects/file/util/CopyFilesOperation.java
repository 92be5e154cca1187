/*
 * Copies files and directory trees from a source directory into a target directory. It pauses
 * whenever an existing target would be replaced and resumes once the user answers. start loads the
 * entries onto a stack, and copyFiles pops them one at a time. A directory gets its target folder
 * and pushes its children back onto the same stack, so trees are walked depth first. When a
 * conflict opens a FileReplaceDialog, the loop stops with currentFile still set, and userResponse
 * later finishes or skips that entry and restarts the loop.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.Stack;

public class CopyFilesOperation extends Operation {
    Collection files;
    File srcDir;
    File targetDir;
    String targetDirName;
    
    /**
     * The entry being processed; it stays non-null after the loop only while a replace dialog
     * waits for an answer, which is how copyFiles tells a pause from the end of the work.
     */
    File currentFile;
    int numFilesCopied;
    /**
     * LIFO work list shared by start, copyDir and copyFiles; children pushed by copyDir are popped
     * before earlier entries.
     */
    Stack filesToCopy;
    
    /**
     * Set by the "to all" answers and kept for the rest of the run, so later conflicts are
     * overwritten or skipped without asking again.
     */
    boolean overwriteAll = false;
    boolean skipAll = false;
    
    /**
     * Creates a new copy operation for the specified files.
     */
    public CopyFilesOperation(Window window, Collection files, File srcDir, File targetDir, String targetDirName) {
        super(window);
        this.files = files;
        this.srcDir = srcDir;
        this.targetDir = targetDir;
        this.targetDirName = targetDirName;
    }

    /**
     * Starts the copy operation.
     */
    public void start() {
        filesToCopy = new Stack();
        filesToCopy.addAll(files);
        copyFiles();
    }
    
    /**
     * Performs the operation again, handling the user response in the specified event.
     * @param event the event containing the response of the invoking dialog
     */
    public void userResponse(Dialog.DialogEvent event) {
        // Each branch resolves the entry the dialog was opened for and then resumes the loop; a
        // value not matched below leaves the operation paused with no event fired.
        Object returnValue = event.getReturnValue();
        if (MessageDialog.YES.equals(returnValue)) {
            try {
                copyCurrentFile(true);
            } catch (IOException ex) {
                fireError(getErrorString(ex), new Integer(numFilesCopied));
                return;
            }
            copyFiles();
            
        } else if (MessageDialog.YES_TO_ALL.equals(returnValue)) {
            overwriteAll = true;
            try {
                copyCurrentFile(true);
            } catch (IOException ex) {
                fireError(getErrorString(ex), new Integer(numFilesCopied));
                return;
            }
            copyFiles();
            
        } else if (MessageDialog.NO.equals(returnValue)) {
            // Clearing currentFile skips the conflicting entry and lets copyFiles report
            // completion if the stack is now empty.
            currentFile = null;
            copyFiles();
            
        } else if (MessageDialog.NO_TO_ALL.equals(returnValue)) {
            skipAll = true;
            currentFile = null;
            copyFiles();
            
        } else if (MessageDialog.CANCEL.equals(returnValue)) {
            // The remaining stack is left untouched; the message and the event value report how
            // many files had been copied.
            fireCancelled("Copying cancelled by the user. Copied " + numFilesCopied + " file(s) to " + targetDirName + " before cancelling.", 
                    new Integer(numFilesCopied));
        }
    }
    
    private void copyFiles() {
        boolean done = false;
        while (!filesToCopy.isEmpty() && !done) {
            currentFile = (File) filesToCopy.pop();
            try {
                done = copyCurrentFile(false);
            } catch (IOException ex) {
                fireError(getErrorString(ex), new Integer(numFilesCopied));
                return;
            }
        }
        // currentFile is null here only if the last entry was not left waiting on a dialog, so
        // completion fires once, after the final entry.
        if (filesToCopy.isEmpty() && currentFile == null) {
            fireCompleted("Copied " + numFilesCopied + " file(s) to " + targetDirName + ".", new Integer(numFilesCopied));
        }
    }
    
    private boolean copyCurrentFile(boolean confirmed) throws IOException {
        // The target keeps the entry's position below srcDir; srcDir itself maps to "." and so to
        // targetDir.
        File target = new File(targetDir, getRelativePath(currentFile));
        boolean copied = copy(currentFile, target, confirmed);
        if (!copied) {
            currentFile = null;
        }
        return copied;
    }
    
    /**
     * Walks up from the canonical file, prepending each parent's name until srcDir or the root is
     * reached; for srcDir /data and a file whose canonical path is /data/x/y.txt the result is
     * x/y.txt with the platform separator.
     */
    private String getRelativePath(File aFile) throws IOException {
        if (aFile.equals(srcDir))
            return ".";
        StringBuffer path = new StringBuffer();
        aFile = aFile.getCanonicalFile();
        path.append(aFile.getName());
        
        File parent = aFile.getParentFile();
        while (parent != null && !parent.equals(srcDir)) {
            path.insert(0, File.separatorChar);
            path.insert(0, parent.getName());
            parent = parent.getParentFile();
        }
        return path.toString();
    }
    
    /**
     * Returns true only when a replace dialog has been opened and the operation must wait; false
     * means the file was copied, skipped or had nothing to copy.
     */
    private boolean copy(File source, File target, boolean confirmed) throws IOException {
        if (source == null || !source.exists()) {
            return false;
        }
        
        if (source.equals(target)) {
            return false;
        }
        
        if (source.isDirectory()) {
            return copyDir(source, target, confirmed);
        }
        
        if (target == null) {
            return false;
        }
        
        if (target.exists()) {
            // An explicit yes and overwriteAll both replace the target by deleting it first; a
            // failed delete ends the operation with an error event.
            if (confirmed || overwriteAll) {
                // Delete file
                if (!target.delete())
                    throw new IOException("Failed to replace file '" + target.toString() + "'.");
            } else {
                if (skipAll) {
                    return false;
                }
                new FileReplaceDialog(getInvokingWindow(), "Replace file?", source, target, targetDirName, this, "userResponse").open();
                return true;
            }
        }
        
        File targetPath = target.getParentFile();
        // Missing parent folders are created so that a file can be written even when its folder
        // does not exist yet.
        if (targetPath != null && !targetPath.exists()) {
            if (!targetPath.mkdirs())
                throw new IOException("Unable to create target path '" + targetPath.toString() + "'.");
        }
        
        doCopyFile(source, target);
        return false;
    }
    
    /**
     * Same return convention as copy: an existing target directory is merged into, while an
     * existing regular file at that path is replaced by a directory only after confirmation.
     */
    private boolean copyDir(File source, File target, boolean confirmed) throws IOException {
        if (source == null || !source.exists()) {
            return false;
        }
        
        if (source.equals(target)) {
            return false;
        }
        
        if (!source.isDirectory()) {
            return copy(source, target, confirmed);
        }
        
        if (target == null) {
            return false;
        }
        
        if (!target.exists()) {
            if (!target.mkdirs())
                throw new IOException("Unable to create target path '" + target.toString() + "'.");
            
        } else if (!target.isDirectory()) {
            if (confirmed || overwriteAll) {
                // Delete file and create a directory
                if (!target.delete() || !target.mkdirs())
                    throw new IOException("Failed to replace file '" + target.toString()  + "'.");
            } else {
                if (skipAll)
                    return false;
                
                new FileReplaceDialog(getInvokingWindow(), "Replace file?", source, target, targetDirName, this, "userResponse").open();
                return true;
            }
        }
        
        // Children are queued rather than copied here; when listFiles returns null, nothing is
        // queued.
        File[] toCopy = source.listFiles();
        if (toCopy != null) {
            for (int i = 0; i < toCopy.length; i++) {
                filesToCopy.push(toCopy[i]);
            }
        }
        return false;
    }
    
    private void doCopyFile(File source, File target) throws IOException {
        if (source.equals(target)) {
            numFilesCopied++;
            return;
        }
        
        // The exclusive lock on the output channel is held only for the transfer; on any failure
        // the catch block releases it and closes both streams.
        FileLock targetLock = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        try {
            fis = new FileInputStream(source);
            FileChannel in = fis.getChannel();
            fos = new FileOutputStream(target);
            FileChannel out  = fos.getChannel();
            
            targetLock = out.lock();
            out.transferFrom(in, 0, in.size());
            targetLock.release();
            
            targetLock = null;
            
            in.close();
            out.close();
            numFilesCopied++;
            
        } catch (Exception ex) {
            if (targetLock != null) {
                try {
                    targetLock.release();
                } catch (IOException ige) {
                    /* Ignore */
                }
            }
            
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ige) {
                    /* Ignore */
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ige) {
                    /* Ignore */
                }
            }
            
            String msg = "Error while copying from '" + source.toString() + "' to '" + target.toString() + "'.";
            // Any exception, not only I/O ones, is reported as an IOException whose message names
            // both paths.
            throw new IOException(msg);
        }
    }
    
    private String getErrorString(IOException aException) {
        return "Error while copying: " + aException.getMessage() + ". "
                + numFilesCopied + " files(s) were copied before the error occured.";
    }
}
