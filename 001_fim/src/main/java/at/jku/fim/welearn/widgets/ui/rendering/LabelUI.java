/*
 * Renders a Label's trimmed value as a content element chosen by its content mode. The element is
 * wrapped in a Span classed with the component type and style when a style is set. A null or blank
 * value adds nothing.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Preformated;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;

public class LabelUI extends AbstractComponentUI {

  public LabelUI() {
    super();
  }
  public void renderContents(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof Label)) {
      return;
    }
    Label label = (Label)component;
    String val = label.getValue()==null?"":label.getValue().toString().trim();
    if (val.length() != 0) {
      if (label.getStyle() != null) {
        Span span = new Span();
        String clazz = label.getComponentType();
        span.setCssClass(clazz+"-"+label.getStyle());
        oec.addElement(span);
        // Reassigning oec makes the content below go into the span instead of the caller's
        // container.
        oec = span;
      }
      int mode = label.getContentMode();
      // Modes 2 and 3 both give HtmlText, mode 1 wraps HtmlText in a Preformated block, and modes
      // 0, 4 and any other value give plain Text.
      if (mode == 0) {
        oec.addElement(new Text(val));
      } else if (mode == 2) {
        oec.addElement(new HtmlText(val));
      } else if (mode == 3) {
        oec.addElement(new HtmlText(val));
      } else if (mode == 1) {
        oec.addElement(new Preformated(new HtmlText(val)));
      } else if (mode == 4) {
        oec.addElement(new Text(val));
      } else {
        oec.addElement(new Text(val));
      }
    }
  }
}
