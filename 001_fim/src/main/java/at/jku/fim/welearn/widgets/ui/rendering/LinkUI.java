/*
 * Renders a Link component as an icon and a caption that point at a window URL or a resource.
 * Unless inline, render adds a classed Div with the disabled flag and any description or errors.
 * renderContents always adds a "-body" span and builds the reference. It fills the span with icon
 * and caption links, or with plain disabled versions when the link is disabled.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Link;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

public class LinkUI implements ComponentUI {

  public LinkUI() {
    super();
  }
  public void render(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof Link)) {
      return;
    }
    Link link = (Link)component;
    link.painted();
    if (inline) {
      renderContents(oec,link);
    } else {
      Div div = new Div();
      String dv = component.getComponentType();
      if (component.getStyle() != null) {
        dv += "-"+component.getStyle();
      }
      div.setCssClass(dv);
      oec.addElement(div);
      if (!link.isEnabled()) {
        div.setDisabled(true);
      }
      renderContents(div,link);
      // Description and errors are added only when at least one of them is set.
      if (link.getDescription() != null || link.getErrorMessage() != null) {
        RenderingUtils.addDescriptionAndErrors(div,link);
      }
    }
  }
  private void renderContents(OutputElementContainer oec,Link link) {
    Span div = new Span();
    String clazz = link.getComponentType();
    div.setCssClass(clazz+"-body");
    oec.addElement(div);
    String ref = null;
    // The window's URL wins over the resource; with neither, the body span stays empty.
    if (link.getWindow() != null) {
      ref = link.getWindow().getURL().toString();
    } else if (link.getResource() != null) {
      ref = RenderingUtils.getReferenceForResource(link.getResource());
    } else {
      // nothing to link to
      return;
    }
    String targetName = link.getTargetName();
    if (targetName == null) {
      targetName = "";
    }
    // Negative sizes are normalised to -1, and border values other than 0 or 1 map to an empty
    // string.
    int targetWidth = link.getTargetWidth();
    if (targetWidth < 0) {
      targetWidth = -1;
    }
    int targetHeight = link.getTargetHeight();
    if (targetHeight < 0) {
      targetHeight = -1;
    }
    String targetBorder = "";
    switch (link.getTargetBorder()) {
    case 0:
      targetBorder = "none";
      break;
    case 1:
      targetBorder = "minimal";
      break;
    default:
    }
    String reference = null;
    String targetAttr = null;
    if (RenderKit.getUseDHTML()) {
      // Example: ref "a.html", no target name, width 300, height -5 and border 1 give
      // javascript:openWindow('a.html','',300,-1, 'minimal'); and no target attribute is set in
      // this mode.
      reference = "javascript:openWindow('"+ref+"','"+targetName+"',"+targetWidth+","+targetHeight+", '"+targetBorder+"');";
    } else {
      reference = ref;
      // Without DHTML a target is always set, with an empty name when none was given.
      targetAttr = targetName;
    }
    Image image = null;
    if (link.getIcon() != null) {
      image = RenderingUtils.getImageFromResource(link.getIcon());
      Object o = link.getStyle();
      // In the "image" style the caption text below is not rendered, so the caption becomes the
      // icon's alt text, and its tooltip too when DHTML is on.
      if ("image".equals(o)) {
        image.setAlternativeText(link.getCaption());
        if (RenderKit.getUseDHTML()) {
          image.setOnMouseOver("return escape('"+RenderingUtils.prepareForTooltip(link.getCaption())+"')");
        }
      }
      if (link.isEnabled()) {
        at.jku.fim.welearn.rendering.elements.basic.Link rLink = new at.jku.fim.welearn.rendering.elements.basic.Link(image,reference);
        if (targetAttr != null) {
          rLink.setTarget(new Target(targetAttr));
        }
        div.addElement(rLink);
      } else {
        Util.renderDisabled(image);
        div.addElement(image);
      }
    }
    // Every style except "image" adds the caption after any icon, as a link when enabled and as
    // plain text otherwise.
    if (!"image".equals(link.getStyle())) {
      if (link.isEnabled()) {
        at.jku.fim.welearn.rendering.elements.basic.Link rLink = new at.jku.fim.welearn.rendering.elements.basic.Link(new Text(link.getCaption()),reference);
        if (targetAttr != null) {
          rLink.setTarget(new Target(targetAttr));
        }
        div.addElement(rLink);
      } else {
        div.addElement(new Text(link.getCaption()));
      }
    }
  }
}
