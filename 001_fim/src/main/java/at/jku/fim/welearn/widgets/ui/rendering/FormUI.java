/*
 * Renders a visible Form by passing its layout, non-inline, to the renderer RenderKit returns for
 * it, into the same container; this method adds no element of its own.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.Layout;

public class FormUI extends AbstractComponentUI {

  public FormUI() {
    super();
  }
  public void renderContents(OutputElementContainer oec,Component component,boolean inline) {
    if (component == null || !component.isVisible() || !(component instanceof Form)) {
      return;
    }
    Layout l = ((Form)component).getLayout();
    RenderKit.getRendererFor(l).render(oec,l,false);
  }
}
