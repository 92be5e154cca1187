/*
 * Renders an Icon as a bare image when inline. Otherwise it goes inside a Div whose CSS class is
 * the component type, plus "-" and the style when a style is set. A "caption" span is placed
 * before the image when the caption is non-empty.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Icon;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

public class IconUI implements ComponentUI {

  public IconUI() {
    super();
  }
  public void render(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof Icon)) {
      return;
    }
    Icon icon = (Icon)component;
    if (!inline) {
      Div div = new Div();
      String dv = component.getComponentType();
      if (component.getStyle() != null) {
        dv += "-"+component.getStyle();
      }
      div.setCssClass(dv);
      oec.addElement(div);
      String caption = icon.getCaption();
      if (caption != null && caption.length() > 0) {
        Span span = new Span();
        span.setCssClass("caption");
        span.addElement(new Text(caption));
        div.addElement(span);
      }
      renderContents(div,icon,inline);
    } else {
      renderContents(oec,icon,inline);
    }
  }
  /**
   * Falls back to a non-breaking space when the icon resource yields no image, so the container
   * still receives content. The inline flag is not used in this method.
   */
  private void renderContents(OutputElementContainer oec,Icon icon,boolean inline) {
    Image image = RenderingUtils.getImageFromResource(icon.getIcon());
    if (image != null) {
      image.setAlternativeText(icon.getDescription());
      oec.addElement(image);
    } else {
      oec.addElement(SpecialCharacter.NBSP);
    }
  }
}
