/*
 * Turns a visible FrameWindow into a MultiOutput, and returns null for anything else.
 * generateOutput marks the window painted, sets the title and id on the top-level output, then
 * walks the frameset's frames. addFrame and addFrameset call each other, so nested framesets
 * become nested MultiOutput parts, in the same order as the frame lists.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.FrameWindow.Frame;
import at.jku.fim.welearn.widgets.ui.FrameWindow.Frameset;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class FrameWindowGenerator implements OutputGenerator {
  public FrameWindowGenerator() {
    super();
  }
  public SystemObjectOutput generateOutput(Window w) {
    if (w == null || !w.isVisible() || !(w instanceof FrameWindow)) {
      return null;
    }
    FrameWindow window = (FrameWindow)w;
    // mark painted
    window.painted();
    MultiOutput output = new MultiOutput(CommandManager.systemObject());
    output.setTitle(window.getCaption());
    output.setId("frameset");
    Frameset frameSet = window.getFrameset();
    // The top level takes the negation of the frameset's vertical flag, whereas addFrameset copies
    // a nested frameset's flag unchanged.
    output.setVertical(!frameSet.isVertical());
    output.setBordered(frameSet.isBordered());
    output.setResizable(frameSet.isResizable());
    List frames = frameSet.getFrames();
    // A null frame list gives an output with no parts.
    if (frames != null) {
      for (Iterator it = frames.iterator(); it.hasNext(); ) {
        addFrame(output,(Frame)it.next());
      }
    }
    return output;
  }
  private void addFrame(MultiOutput mo,Frame frame) {
    // A frame that is itself a Frameset becomes a nested MultiOutput instead of a leaf part.
    if (frame instanceof Frameset) {
      addFrameset(mo,(Frameset)frame);
      return;
    }
    MultiOutputPart mop = new MultiOutputPart();
    mop.setSize(frame.getWidth());
    // A resource takes precedence over the URL. Its reference string is parsed as a URI, and a
    // syntax error is rethrown as an unchecked exception, while URI.create on the URL throws
    // IllegalArgumentException instead.
    if (frame.getResource() != null) {
      try {
        mop.setInetReference(CommandManager.referenceFactory().newExternalReference(new URI(RenderingUtils.getReferenceForResource(frame.getResource()))));
      }
      catch(URISyntaxException e) {
        throw new RuntimeException(e);
      }
    } else {
      mop.setInetReference(CommandManager.referenceFactory().newExternalReference(URI.create(frame.getURL().toExternalForm())));
    }
    mop.setName(RenderingUtils.getWindowTargetName(frame.getName()));
    mop.setResizable(frame.isResizable());
    mo.addPart(mop);
  }
  private void addFrameset(MultiOutput mo,Frameset frameset) {
    MultiOutput nest = new MultiOutput(CommandManager.systemObject());
    nest.setVertical(frameset.isVertical());
    nest.setSize(frameset.getWidth());
    nest.setBordered(frameset.isBordered());
    nest.setResizable(frameset.isResizable());
    List frames = frameset.getFrames();
    if (frames != null) {
      for (Iterator it = frames.iterator(); it.hasNext(); ) {
        addFrame(nest,(Frame)it.next());
      }
    }
    mo.addPart(nest);
  }
}
