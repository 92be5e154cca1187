/*
 * Moves a collection of files from a source directory into a target directory and keeps each
 * file's path relative to the source. start fills a stack from the collection, and moveFiles pops
 * the entries one by one. When a destination already exists, it opens a replace dialog and stops.
 * userResponse then resumes the loop with the user's answer. The overwriteAll and skipAll flags
 * keep the "to all" choices for later conflicts, and numFilesMoved feeds every completion, cancel
 * and error report.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Stack;

public class MoveFilesOperation extends Operation {
  Collection files;
  File srcDir;
  File targetDir;
  String targetDirName;
  
  /**
   * The file being handled. It stays non-null while a replace dialog waits for an answer and is
   * cleared once the file is moved or skipped; moveFiles uses this to decide whether the operation
   * is finished.
   */
  File currentFile;
  int numFilesMoved;
  /**
   * Pending files, popped from the end, so files are processed in reverse of the collection's
   * iteration order.
   */
  Stack filesToMove;
  boolean overwriteAll = false;
  boolean skipAll = false;
  
  public MoveFilesOperation (Window invokingWindow, Collection files, 
                             File srcDir, File targetDir, String targetDirName) {
    super (invokingWindow);
    this.files = files;
    this.srcDir = srcDir;
    this.targetDir = targetDir;
    this.targetDirName = targetDirName;
  }
  
  public void start () {
    filesToMove = new Stack ();
    filesToMove.addAll (files);
    moveFiles ();
  }
  
  /**
   * FileReplaceDialog calls this through the method name passed in move, so renaming it breaks the
   * dialog. YES and YES_TO_ALL retry the pending file with replacement, and NO and NO_TO_ALL drop
   * it; each then resumes the loop. CANCEL ends the operation and leaves the remaining files where
   * they are.
   */
  public void userResponse (Dialog.DialogEvent event) {
    Object ret = event.getReturnValue ();
    if (MessageDialog.YES.equals (ret)) {
      try {
        moveCurrentFile (true);
      } catch (IOException e) {
        fireError (getErrorString (e), new Integer (numFilesMoved));
        return;
      }
      moveFiles ();
    } else if (MessageDialog.YES_TO_ALL.equals (ret)) {
      // Set before moving, so later conflicts in moveFiles replace without asking.
      overwriteAll = true;
      try {
        moveCurrentFile (true);
      } catch (IOException e) {
        fireError (getErrorString (e), new Integer (numFilesMoved));
        return;
      }
      moveFiles ();
    } else if (MessageDialog.NO.equals (ret)) {
      currentFile = null;
      moveFiles ();
    } else if (MessageDialog.NO_TO_ALL.equals (ret)) {
      // Later conflicts make move return false without a dialog, so those files are skipped.
      skipAll = true;
      currentFile = null;
      moveFiles ();
    } else if (MessageDialog.CANCEL.equals (ret)) {
      fireCancelled ("Moving cancelled by the user. Moved " + numFilesMoved + 
                     " file(s) to " + targetDirName + " before cancelling.",
                     new Integer (numFilesMoved));
    }
  }
  
  private void moveFiles () {
    // stops when a replace dialog has been opened and the user's answer is pending
    boolean done = false;
    while (!filesToMove.isEmpty () && !done) {
      currentFile = (File)filesToMove.pop ();
      try {
        done = moveCurrentFile (false);
      } catch (IOException e) {
        fireError (getErrorString (e), new Integer (numFilesMoved));
        return;
      }
    } 
    // currentFile is null only when the last file was moved or skipped. If the loop stopped for a
    // dialog, it is still set and completion waits for userResponse. With an empty collection,
    // currentFile keeps its initial null, so completion fires with 0 files.
    if (filesToMove.isEmpty () && currentFile==null) {
      fireCompleted ("Moved " + numFilesMoved + " file(s) to " + targetDirName + ".",
                     new Integer (numFilesMoved));
    }
  }
  
  /**
   * Returns true only when move opened a replace dialog; otherwise it clears currentFile to mark
   * the file as finished.
   */
  private boolean moveCurrentFile (boolean replace) throws IOException {
    File destination = new File (targetDir, getRelativePath (currentFile));
    boolean ret = move (currentFile, destination, replace);
    if (!ret) currentFile = null;
    return ret;
  }
    
  /**
   * Builds the path of file below srcDir by prepending canonical ancestor names until srcDir is
   * reached; for example, srcDir /a and file /a/b/c.txt give b/c.txt. Ancestors are compared with
   * srcDir by File.equals, so srcDir must be in canonical form to stop the walk. The source
   * directory itself maps to ".".
   */
  private String getRelativePath (File file) throws IOException  {
    if (file.equals (srcDir)) {
      return ".";
    } else {
      StringBuffer sb = new StringBuffer ();
      File canonicalFile = file.getCanonicalFile ();
      String name = canonicalFile.getName ();
      sb.append (name);
      File ancestor = canonicalFile.getParentFile ();
      while (ancestor!=null && !ancestor.equals (srcDir)) {
        sb.insert (0, File.separatorChar);
        sb.insert (0, ancestor.getName ());
        ancestor = ancestor.getParentFile ();
      }
      return sb.toString ();
    }
  }
  
  /**
   * Returns true when the move waits on a replace dialog and false in every other case: moved,
   * skipped through skipAll, or a missing source, identical paths or a null target, which are
   * passed over without being counted.
   */
  private boolean move (File src, File target, boolean replace) throws IOException {
    if (src==null || !src.exists ()) return false;
    if (src.equals (target)) return false;
    if (target==null) return false;
    if (target.exists ()) {
      if (!replace && !overwriteAll) {
        if (skipAll) return false; 
        else {
          FileReplaceDialog rmd = new FileReplaceDialog (getInvokingWindow (), "Replace file?", 
                                        src, target, targetDirName, this, "userResponse");
          rmd.open ();
          return true;
        }
      } else {
        // The old file is deleted first because renameTo is not guaranteed to overwrite an
        // existing target.
        if (!target.delete ())
          throw new IOException ("Failed to replace file '" + target.toString () + "'.");
      }
    }
    // Creates missing intermediate directories so nested relative paths can be recreated under
    // targetDir.
    File parent = target.getParentFile ();
    if (parent!=null && !parent.exists ())  {
      if (!parent.mkdirs ()) {
        throw new IOException ("Unable to create target path '" + parent.toString () + "'.");
      }
    }
    doMoveFile (src, target);
    return false;
  }
  
  /**
   * Counts only successful renames; a failed renameTo becomes an IOException that ends the
   * operation through fireError.
   */
  private void doMoveFile (File src, File target) throws IOException {
    if (src.equals (target)) numFilesMoved ++;
    else if (src.renameTo (target)) {
      numFilesMoved ++;
    } else {
      String message = "Error while moving from '" + src.toString () + "' to '" +
                target.toString () + "'.";
      throw new IOException (message);
    }
  }
  
  private String getErrorString (IOException e) {
    return "Error while moving: " + e.getMessage () + ". " + numFilesMoved +
           " files(s) were moved before the error occured.";
  }
}
