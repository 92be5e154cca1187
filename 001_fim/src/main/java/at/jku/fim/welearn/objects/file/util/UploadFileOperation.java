/*
 * Stores a single uploaded file in a chosen directory, under its original name unless the user
 * picks another. receiveUpload records the file and runs moveToTargetDir. That method rejects
 * names that resolve outside the directory, asks through a message dialog before replacing an
 * existing file, and otherwise renames the upload into place. The overwriteResponse and
 * renameResponse callbacks drive the follow-up: replace, choose a new name and retry, or cancel
 * and delete the upload. Completion reports 1 file, while errors and cancels report 0.
 */
package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.Upload;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class UploadFileOperation extends Operation implements Upload.FileReceiver {
  File targetDir;
  String targetDirName;
  String originalName;
  String systemName;
  String MIMEType;
  /**
   * The already stored upload. It is moved rather than copied, and it is deleted when the user
   * cancels.
   */
  File file;
  /**
   * Name used inside targetDir. It starts as the original name and is replaced by the rename
   * dialog's result.
   */
  String targetName;
  
  public UploadFileOperation (Window invokingWindow, File targetDir, String targetDirName) {
    super (invokingWindow);
    // Rejected here, so every later step resolves names against an existing directory.
    if (!targetDir.exists () || !targetDir.isDirectory ()) {
      throw new IllegalArgumentException ("The target directory for the upload file '" +
                                          targetDirName + "' does not exist or is not a directory");
    }
    this.targetDir = targetDir;
    this.targetDirName = targetDirName;
  }
  
  public void receiveUpload (String originalName, String systemName, String MIMEType, File file)  throws IOException {
    this.originalName = originalName;
    this.systemName = systemName;
    this.MIMEType = MIMEType;
    this.file = file;
    this.targetName = originalName;
    start ();
  }
  
  public OutputStream receiveUpload (String name, String MIMEType) {
    return null;
  }
  
  public void start () {
    moveToTargetDir (false);
  }
  
  /**
   * The message dialog calls this through the name given in moveToTargetDir. YES retries with
   * overwrite allowed. NO opens a rename dialog whose answer arrives in renameResponse. CANCEL
   * deletes the upload.
   */
  public void overwriteResponse (Dialog.DialogEvent event) {
    Object ret = event.getReturnValue ();
    if (MessageDialog.YES.equals (ret)) {
      moveToTargetDir (true);
    } else if (MessageDialog.NO.equals (ret)) {
      FileRenameDialog rd = new FileRenameDialog (null, "Rename file", targetDir, targetName, 
                                                  this, "renameResponse");
      rd.open ();
    } else if (MessageDialog.CANCEL.equals (ret)) {
      file.delete ();
      fireCancelled ("Uploading cancelled by the user. The uploaded file '" + 
                     originalName + "' has been deleted.", new Integer (0));
    }
  }

  public void renameResponse (Dialog.DialogEvent event) {
    Object ret = event.getReturnValue ();
    if (MessageDialog.OK.equals (ret)) {
      // The new name goes back through moveToTargetDir without overwrite, so it is checked again
      // for containment and conflicts and may prompt once more.
      targetName = (String)event.getResult ();
      moveToTargetDir (false);
    } else if (MessageDialog.CANCEL.equals (ret)) {
      file.delete ();
      fireCancelled ("Uploading cancelled by the user. The uploaded file '" + 
                     originalName + "' has been deleted.", new Integer (0));
    }
  }
  
  private void moveToTargetDir (boolean overwrite) {
    File target = new File (targetDir, targetName);
    try {
      // Stops names such as ../x from landing outside targetDir.
      if (!isInsideTargetDir (target)) {
        fireError ("The file name '" + targetName + "' is not valid in '" +
                   targetDirName + "'.", new Integer (0));
        return;
      }
    } catch (IOException e) {
      fireError ("Failed to resolve the file name '" + targetName + "' in '" +
                 targetDirName + "'.", new Integer (0));
      return;
    }
    if (target.exists ()) {
      if (!overwrite) {
        MessageDialog md = new MessageDialog (
                  getInvokingWindow (), "Replace file?", "A file with the name '" +
                  targetName + "' already exists in the directory '" + targetDirName + 
                  "'. Do you want to replace it with the uploaded file " +
                  "(if you select not to replace the existing file, " +
                  "you will be asked to provide a new name for the " +
                  "uploaded file)?",
                  3, 22);
        md.open (this, "overwriteResponse");
        return;
      } else {
        if (!target.delete ()) {
          fireError ("Failed to replace file '" + targetName + "' in '" +
                     targetDirName + "'.", new Integer (0));
          return;
        }
      }
    }
    if (!file.renameTo (target)) {
      fireError ("Failed to replace file '" + targetName + "' in '" +
                 targetDirName + "'.", new Integer (0));
      return;
    }
    fireCompleted ("Saved the uploaded file '" + originalName + 
                    "' in the directory '" + targetDirName + "' as '" +
                    targetName + "'.", new Integer (1));
  }
  
  /**
   * Compares canonical paths, so .. segments are resolved first. The base gets a trailing
   * separator: with targetDir /d/x, /d/x/a passes, while /d/xy/a fails even though it shares the
   * prefix /d/x. A name that resolves to the directory itself, such as ".", also fails.
   */
  private boolean isInsideTargetDir (File target) throws IOException {
    String base = targetDir.getCanonicalPath ();
    if (!base.endsWith (File.separator)) base = base + File.separator;
    return target.getCanonicalPath ().startsWith (base);
  }
    
}
