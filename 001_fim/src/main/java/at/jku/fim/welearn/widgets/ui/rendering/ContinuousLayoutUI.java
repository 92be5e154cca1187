/*
 * Renders a ContinuousLayout by rendering each child in order with the renderer RenderKit returns
 * for it. All children go into the same container, with no wrapper from the layout itself.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ContinuousLayout;

import java.util.Iterator;

public class ContinuousLayoutUI implements ComponentUI
{

    /**
     * @see at.jku.fim.welearn.widgets.ui.rendering.ComponentUI#render(at.jku.fim.welearn.rendering.elements.OutputElementContainer,
     *      at.jku.fim.welearn.widgets.ui.Component, boolean)
     */
    public void render(OutputElementContainer container, Component component, boolean readonly)
    {
        // The layout is marked painted even when hidden; a hidden layout renders none of its
        // children.
        component.painted();

        if (!component.isVisible())
            return;

        if (component instanceof ContinuousLayout)
        {
            ContinuousLayout layout = (ContinuousLayout) component;
            for (Iterator iter = layout.getComponentIterator(); iter.hasNext();)
            {
                Component child = (Component) iter.next();
                ComponentUI ui = RenderKit.getRendererFor(child);
                // A core-only layout renders its children as readonly, just as a readonly caller
                // does.
                ui.render(container, child, readonly || layout.getCoreOnly());
            }

        }
    }
}
