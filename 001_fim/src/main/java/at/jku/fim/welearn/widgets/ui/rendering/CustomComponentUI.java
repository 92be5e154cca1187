/*
 * Renders a CustomComponent by optionally wrapping it in a styled span. It then delegates its
 * composition root to the renderer RenderKit picks for that root.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.CustomComponent;

/**
 * Renders a {@link CustomComponent CustomComponent}.
 *
 */
public class CustomComponentUI implements ComponentUI
{
    /**
     * Renders a CustomComponent. Actual rendering will be delegated to the <code>CustomComponent</code>'s composition root,
     * if it exists (that is, it doesn't equal <code>null</code>).
     * @see at.jku.fim.welearn.widgets.ui.rendering.ComponentUI#render(at.jku.fim.welearn.rendering.elements.OutputElementContainer,
     *      at.jku.fim.welearn.widgets.ui.Component, boolean)
     */
    public void render(OutputElementContainer out, Component component, boolean readonly)
    {
        // Null or hidden components return before painted() is called.
        if (component == null || !component.isVisible())
            return;

        if (component instanceof CustomComponent)
        {
            CustomComponent customComp = (CustomComponent) component;
            customComp.painted();
            OutputElementContainer target = out;
            final String componentType = customComp.getComponentType();
            // A null or empty type means no span, so the root renders straight into out. Example:
            // type "panel" with style "box" gives the class "panel-box", and a null style gives
            // just "panel".
            if ((componentType != null) && (componentType.length() > 0))
            {
                Span span = new Span();
                span.setCssClass(componentType + (customComp.getStyle() != null ? "-" + customComp.getStyle() : ""));
                out.addElement(span);
                target = span;
            }
            Component compositionRoot = customComp.getCompositionRoot();
            // Without a composition root only the span, if any, is emitted, and it stays empty.
            if (compositionRoot != null)
            {
                ComponentUI ui = RenderKit.getRendererFor(compositionRoot);
                ui.render(target, compositionRoot, readonly);
            }
        }
    }
}
