/*
 * Renders an image button as its icon, wrapped in a command link when the button is enabled.
 * Unless inline, a Div also adds the caption under a break, followed by the button's errors. The
 * CSS class is the component type, with "-" and the style appended when set, and the caption uses
 * that class plus "-caption".
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

public class ImageButtonUI implements ComponentUI {

  public ImageButtonUI() {
    super();
  }
  public void render(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof Button)) {
      return;
    }
    ImageButton button = (ImageButton)component;
    button.painted();
    String style = button.getComponentType()+ ( button.getStyle() != null ? "-" + button.getStyle() : "" );
    String caption = button.getCaption();
    if (!inline) {
      Div div = new Div();
      div.setCssClass(style);
      renderCoreButton(div,button,style);
      if (caption != null && caption.length() > 0) {
        div.addElement(new Break());
        if (button.isEnabled()) {
          Link link = getButtonLink(button,style+"-caption");
          link.setElement(new Text(caption));
          div.addElement(link);
        } else {
          Span span = new Span(new Text(caption));
          span.setCssClass(style+"-caption");
          div.addElement(span);
        }
      }
      RenderingUtils.addErrors(div,button);
      oec.addElement(div);
    } else {
      renderCoreButton(oec,button,style);
    }
  }
  private void renderCoreButton(OutputElementContainer oec,ImageButton button,String style) {
    // Without an icon nothing is added here, so an inline button then renders nothing and a block
    // button shows only its caption and errors.
    if (button.getIcon() != null) {
      Image i = RenderingUtils.getImageFromResource(button.getIcon());
      if (button.isEnabled()) {
        if (button.getDescription() != null) {
          // The description becomes a mouse-over tooltip when DHTML is on and alt text otherwise.
          // A disabled image gets neither, is rendered disabled, and gets no link.
          if (RenderKit.getUseDHTML()) {
            i.setOnMouseOver("return escape('"+RenderingUtils.prepareForTooltip(button.getDescription())+"')");
          } else {
            i.setAlternativeText(button.getDescription());
          }
        }
      } else {
        Util.renderDisabled(i);
      }
      if (button.isEnabled()) {
        Link link = getButtonLink(button,style);
        link.setElement(i);
        oec.addElement(link);
      } else {
        oec.addElement(i);
      }
    }
  }
  private Link getButtonLink(ImageButton button,String style) {
    // The link runs a client-side command built from a fixed prefix and the button's ID string, so
    // the icon link and the caption link trigger the same command.
    String url = "javascript:command('wWdg_"+button.getID().toStringForm()+"');";
    Link result = new Link();
    result.setCssClass(style);
    result.setReference(url);
    return result;
  }
}
