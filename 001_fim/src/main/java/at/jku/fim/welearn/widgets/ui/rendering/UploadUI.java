/*
 * Renders a visible Upload component as a 40-column file input whose name carries the widget id.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Upload;

/**
 * <p>
 * <code>UploadUI</code> is a <code>UI</code> delegate for use with
 * <code>Upload</code>s.
 */
public class UploadUI extends AbstractComponentUI {

  /**
   * @see UI#renderRoot(OutputElementContainer, Component, boolean)
   */
  protected void renderContents(OutputElementContainer workspace, Component arg, boolean thisIsRoot) {

    if (arg == null || !arg.isVisible() || !(arg instanceof Upload)) {
      // defensive programming
      return;
    }
    Upload argUpload = (Upload)arg;
    
    InputFile inputTag = new InputFile();
      // The "wWdg_" prefix plus the id string names the submitted field for this widget.
      inputTag.setName("wWdg_" + argUpload.getID().toStringForm());
      inputTag.setSize(40);
      // The input is read-only when the upload is disabled or marked read-only.
      inputTag.setReadonly(!argUpload.isEnabled() || argUpload.isReadOnly());

    workspace.addElement(inputTag);
    
  }

}
