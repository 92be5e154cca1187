/*
 * Renders the parts every component shares and leaves the rest to a subclass. In editable mode
 * render builds a div whose CSS class comes from the component type and style. It fills the div
 * with an optional caption span holding icon and text, plus description and errors for
 * AbstractComponent instances. It then calls renderContents inside that div and may append an
 * immediate-submit button. In readonly mode the wrapper is skipped and renderContents writes
 * straight into the caller's container.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.widgets.ui.AbstractComponent;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

/**
 * Abstract base class for {@link ComponentUI ComponentUI} implementations.
 * This class deals with the rendering mechanic of all common component properties (e.g. caption, icon, description, error message et. al.)
 * while leaving the rendering of subclass-specific properties to the implementing UI class.
 *
 */
public abstract class AbstractComponentUI implements ComponentUI
{
    /**
     * Renders a component.
     * @see at.jku.fim.welearn.widgets.ui.rendering.ComponentUI#render(at.jku.fim.welearn.rendering.elements.OutputElementContainer,
     *      at.jku.fim.welearn.widgets.ui.Component, boolean)
     */
    public void render(OutputElementContainer out, Component component, boolean readonly)
    {
        // The component is marked painted before the visibility check, so hidden components are
        // still recorded as painted.
        component.painted();

        if (!component.isVisible())
            return;

        // Readonly output gets no wrapper, caption, description or immediate button, only the
        // subclass contents.
        if (readonly)
            renderContents(out, component, readonly);
        else
        {
            Div div = new Div();

            // For example, type "textfield" with style "small" gives the class "textfield-small";
            // a null style leaves just "textfield".
            String cssClass = component.getComponentType();
            if (component.getStyle() != null)
                cssClass += "-" + component.getStyle();
            div.setCssClass(cssClass);

            out.addElement(div);
            if (!component.isEnabled())
                div.setDisabled(true);

            // render caption only if either caption or icon are specified
            boolean showCaption = component.getCaption() != null;
            boolean showIcon = component.getIcon() != null;

            // render description errors only if provided
            boolean showDescriptionErrors = false;
            // Description and error message exist only on AbstractComponent, so other Component
            // implementations never show them.
            if (AbstractComponent.class.isAssignableFrom(component.getClass()))
            {
                AbstractComponent abstractComponent = (AbstractComponent) component;
                showDescriptionErrors = (abstractComponent.getDescription() != null)
                        || (abstractComponent.getErrorMessage() != null);
            }

            if (showCaption || showIcon || showDescriptionErrors)
            {
                if (showCaption || showIcon)
                {
                    Span captionSpan = new Span();
                    captionSpan.setCssClass("caption");
                    div.addElement(captionSpan);

                    if (component.getIcon() != null)
                        captionSpan.addElement(RenderingUtils.getImageFromResource(component.getIcon()));

                    if (component.getCaption() != null)
                        captionSpan.addElement(new Text(component.getCaption()));
                }

                if (showDescriptionErrors)
                    RenderingUtils.addDescriptionAndErrors(div, component);
                // The break only follows a caption or description block, which puts the contents
                // on the next line.
                div.addElement(new Break());
            }

            renderContents(div, component, readonly);

            final String componentType = component.getComponentType();
            // Only textfield, datefield, upload and select get the button. An immediate upload
            // always gets it; the other three get it only when DHTML is off. Example: an immediate
            // select with DHTML on yields false, while an immediate upload with DHTML on yields
            // true.
            boolean renderImmediateButton = ((component.isImmediate()) && ((!RenderKit.getUseDHTML() || "upload"
                    .equals(componentType)) && ("textfield".equals(componentType) || "datefield"
                    .equals(componentType) || "upload".equals(componentType) || "select".equals(componentType))));
            if (renderImmediateButton)
                RenderingUtils.addImmediateButton(div);
        }
    }

    /**
     * Implementations render the component's own contents; out is the wrapper div in editable mode
     * and the caller's container in readonly mode.
     */
    protected abstract void renderContents(OutputElementContainer out, Component component, boolean readonly);
}
