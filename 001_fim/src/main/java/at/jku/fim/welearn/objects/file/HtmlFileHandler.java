/*
 * Answers file commands for one wrapped file. Capabilities reports every operation as available,
 * Execute echoes the file name and its parameters, and Operate redirects to a data reference named
 * after the file. GetStream streams the file's bytes when the requested name matches the wrapper's
 * name; otherwise it looks the name up relative to the wrapper's parent and hands the command to
 * the matching object. The wrapper must be set through the second constructor or setFile before
 * any command runs, because the no-argument constructor leaves it null.
 */
package at.jku.fim.welearn.objects.file;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.RedirectOutput;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class HtmlFileHandler
  implements FileHandler
{
  private static final Logger logger = Logger.getLogger(HtmlFileHandler.class);
  protected FileWrapper fileWrapper;

  public HtmlFileHandler() {}

  public HtmlFileHandler(FileWrapper fileWrapper)
    throws PersistenceException, AccessViolationException
  {
    this.fileWrapper = fileWrapper;
  }

  public void doCommand(Capabilities command)
  {
    command.setOperable(true);
    command.setExecutable(true);
    command.setChgProperties(true);
    command.setStreamable(true);
  }

  public void doCommand(Execute command)
    throws PersistenceException, AccessViolationException
  {
    // The result is built line by line. For example, name "a.html" with parameters "x" and an
    // Integer gives "a.html\nparam(0): x\nparam(1): (not a String object)\n".
    String result = fileWrapper.getName() + "\n";

    Collection params = command.getParameters();

    if (params != null) {
      int count = 0;
      Iterator it = params.iterator();
      while (it.hasNext()) {
        result = result + "param(" + count + "): ";
        try {
          result = result +  (String) it.next();
        }
        catch (ClassCastException cce) {
          result = result + "(not a String object)";
        }

        result = result + "\n";
        count++;
      }
    }

    command.setResult(new String(result));
  }

  public void doCommand(ChangeProperties command)
    throws PersistenceException, AccessViolationException
  {
    ; // nothing to do
  }

  public void doCommand(Operate command)
    throws PersistenceException, AccessViolationException
  {
    RedirectOutput redirectOutput = new RedirectOutput(fileWrapper);

    // The redirect target is built from the wrapper's name, so the follow-up GetStream with that
    // name takes the raw-stream branch below.
    redirectOutput.setLocation(command.getReferenceFactory().newDataReference(fileWrapper.getName()).toString());

    command.setOutput(redirectOutput);
  }

  /**
   * Matches the first child whose name equals path[pos], then recurses one level deeper. A later
   * sibling with the same name is never tried. Returns null when no child matches at some level.
   */
  private SystemObject resolvePath(SystemObject startPoint, String[] path, int pos)
    throws PersistenceException, AccessViolationException
  {
    SystemObject result = null;
    SystemObjectIterator it = startPoint.getChildren().iterator();
    while (it.hasNext()) {
      SystemObject currentObj = it.next();
      if (path[pos].equals(currentObj.getName())) {
        if (pos < path.length-1) {
          return resolvePath(currentObj, path, ++pos);
        }
        else {
          return currentObj;
        }
      }
    }
    return result;
  }

  public void doCommand(GetStream command)
    throws PersistenceException, AccessViolationException
  {
    String fileName = command.getDataPath();
    try {
      // Decoding before the name comparisons lets an encoded request such as "my%20page.html"
      // match the name "my page.html".
      if (fileName != null) fileName = URLDecoder.decode(fileName, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      throw new RuntimeException(ex);
    }

    if (fileName != null) {
      if (fileName.equals(fileWrapper.getName())) {
        RawOutput rawOutput = new RawOutput(fileWrapper);
        rawOutput.setStream(fileWrapper.getRawInputStream());

        // Only a parameter equal to "true", ignoring case, forces a download; a missing or other
        // value does not.
        if ("true".equalsIgnoreCase(command.getParameter("forceDownload"))) {
          rawOutput.setForcedDownload(true);
        } else {
          rawOutput.setForcedDownload(false);
        }

        String mimeType = fileWrapper.getContentType();
        // A null or empty content type falls back to the generic binary type.
        if (mimeType != null && mimeType.length() > 0) {
          rawOutput.setContentType(mimeType);
        } else {
          rawOutput.setContentType("application/octet-stream");
        }

        rawOutput.setLocation(fileWrapper.getName());
        command.setOutput(rawOutput);

        return;
      } else { // search in this object's directory
        SystemObject parent = fileWrapper.getParent();
        SystemObject result = null;

        // For example, "img/logo.png" gives two segments and is resolved level by level. A single
        // name is searched only among the parent's direct children. A trailing slash, as in
        // "img/", leaves one segment because String.split drops trailing empty strings.
        String[] path = fileName.split("/");

        if (path.length > 1) {
          result = resolvePath(parent, path, 0);
          if (result != null) {
            // The found object handles the same command itself and may forward it again.
            result.doCommand(command);
            return;
          }
        } else {
          SystemObjectIterator it = parent.getChildren().iterator();
          while (it.hasNext()) {
            SystemObject currentObj = it.next();
            if (fileName.equals(currentObj.getName())) {
              currentObj.doCommand(command);
              return;
            }

          }
        }
      }
    }

    // Reached when the data path is null or when no matching object was found.
    String errMsg = "Could find requested file. Wrapped file: " + fileWrapper.getName() + ", Requested file: " + fileName;
    logger.error(errMsg);
    throw new PersistenceException(errMsg);
  }

  public void setFile(FileWrapper wrapper)
    throws PersistenceException, AccessViolationException
  {
    this.fileWrapper = wrapper;
  }

  public Pictogram getPictogram()
    throws PersistenceException, AccessViolationException
  {
    return FileSettings.instance().getPictogram(fileWrapper);
  }

  public void addObjectProperties(PropertiesDialog propertiesDialog)
    throws PersistenceException, AccessViolationException
  {
    ;// nothing to do
  }


}
