/*
 * Renders a Button in one of three forms: a checkbox in switch mode, a link, or a form button. The
 * link form is used when DHTML is on and the style starts with "link" or an icon is set; otherwise
 * the form button is used. render picks the form and, outside readonly mode, adds wrappers plus
 * description or errors. The renderCore methods build the core element and share renderIcon, which
 * links the icon only when a client action exists. Clicks run either the button's own client
 * action or a command call on wWdg_ plus the ID.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.SimpleButton;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

/**
 * Renders a {@link Button Button} component.
 *
 */
public class ButtonUI implements ComponentUI
{
    /**
     * Renders a component.
     * @see at.jku.fim.welearn.widgets.ui.rendering.ComponentUI#render(at.jku.fim.welearn.rendering.elements.OutputElementContainer,
     *      at.jku.fim.welearn.widgets.ui.Component, boolean)
     */
    public void render(OutputElementContainer out, Component component, boolean readonly)
    {
        // Null or hidden buttons return before painted() is called, so they are not marked as
        // painted.
        if (component == null || !component.isVisible())
            return;

        if (component instanceof Button)
        {
            Button button = (Button) component;
            button.painted();

            if (button.isSwitchMode())
            {
                Span span = new Span();
                span.setCssClass(button.getComponentType());
                out.addElement(span);

                renderCoreCheckBox(span, button);
                // Readonly switch mode shows only the checkbox, without icon, caption or
                // description.
                if (!readonly)
                {
                    if (button.getIcon() != null)
                        renderIcon(span, button, null); // No action so icon is
					                                    // not a link

                    span.addElement(new Text(button.getCaption()));
                    // The extra submit button is only a fallback for when DHTML is off; with DHTML
                    // the checkbox's onclick submits instead.
                    if ((button.isEnabled()) && (!button.isReadOnly()) && (button.isImmediate())
                            && (!RenderKit.getUseDHTML()))
                        RenderingUtils.addImmediateButton(span);

                    // Description and errors go into out, after the span rather than inside it.
                    RenderingUtils.addDescriptionAndErrors(out, button);
                }
            }
            else
            {
                // With DHTML off every non-switch button is a form button, whatever its style or
                // icon.
                if ((RenderKit.getUseDHTML())
                        && ((button.getStyle() != null && button.getStyle().startsWith("link")) || (button
                                .getIcon() != null)))
                {
                    if (!readonly)
                    {
                        Div div = new Div();
                        div.setCssClass(button.getComponentType() + '-' + button.getStyle());

                        renderCoreLinkButton(div, button);
                        RenderingUtils.addDescriptionAndErrors(div, button);

                        out.addElement(div);
                    }
                    else
                        renderCoreLinkButton(out, button);
                }
                else
                {
                    // Readonly mode still renders the form button; only the description and errors
                    // are left out.
                    renderCoreFormButton(out, button);

                    if (!readonly)
                        RenderingUtils.addDescriptionAndErrors(out, button);
                }
            }
        }
    }

    private void renderCoreCheckBox(OutputElementContainer out, Button button)
    {

        boolean active = (button.isEnabled()) && (!button.isReadOnly());

        // The presence token is added only for an active checkbox, ahead of it in the same
        // container.
        if (active)
            RenderingUtils.addComponentPresenceToken(out, button);

        CheckBox cb = new CheckBox();
        // Only Boolean.TRUE checks the box; null or any other value leaves it unchecked.
        cb.setChecked(Boolean.TRUE.equals(button.getValue()));
        cb.setReadonly(!active);
        // The field is named wWdg_ plus the ID string form plus _value, and it submits the string
        // true when checked.
        cb.setName("wWdg_" + button.getID().toStringForm() + "_value");
        cb.setValue(Boolean.TRUE.toString());
        // A client action overrides the immediate submit; without one, onclick is set only for an
        // active immediate button under DHTML.
        if (button.getClientAction() == null)
        {
            if ((active) && (button.isImmediate()) && (RenderKit.getUseDHTML()))
                cb.setOnClick("javascript:doSubmit();");
        }
        else
            cb.setOnClick(button.getClientAction());
        out.addElement(cb);
    }

    private void renderCoreFormButton(OutputElementContainer out, Button button)
    {
        boolean active = (button.isEnabled()) && (!button.isReadOnly());
        String clientAction = null;
        // Inactive buttons keep a null client action, so renderIcon draws the icon unlinked.
        if (active)
        {
            if (button.getClientAction() == null)
                clientAction = "javascript:command('wWdg_" + button.getID().toStringForm()
                        + "');";
            else
                clientAction = button.getClientAction();
        }

        Span span = new Span();
        span.setCssClass(button.getComponentType());
        if (!active)
            span.setDisabled(true);
        out.addElement(span);

        if (button.getIcon() != null)
            renderIcon(span, button, clientAction);

        String caption = button.getCaption();
        // A null or empty caption yields no SimpleButton, which leaves only the icon, if there is
        // one.
        if (caption != null && caption.length() > 0)
        {
            SimpleButton elButton = new SimpleButton(button.getCaption());
            if (active)
                elButton.setOnClick(clientAction);
            else
                elButton.setDisabled(true);
            span.addElement(elButton);
        }
    }

    private void renderCoreLinkButton(OutputElementContainer out, Button button)
    {
        String clientAction = null;

        // Unlike the form button, the action is built even when inactive; renderIcon and the
        // enabled check below decide whether it is used.
        if (button.getClientAction() == null)
            clientAction = "javascript:command('wWdg_" + button.getID().toStringForm() + "');";
        else
            clientAction = button.getClientAction();

        // render icon
        renderIcon(out, button, clientAction);
        // A non-breaking space separates the icon from the caption.
        if (button.getIcon() != null)
            out.addElement(SpecialCharacter.NBSP);

        // Inactive buttons show the caption in a span with the same CSS class instead of a link.
        if ((button.isEnabled()) && (!button.isReadOnly()))
        {
            Link link = new Link();
            link.setCssClass(button.getComponentType() + '-' + button.getStyle());
            link.setReference(clientAction);
            link.setElement(new Text(button.getCaption()));

            out.addElement(link);
        }
        else
        {
            Span span = new Span();
            span.setCssClass(button.getComponentType() + '-' + button.getStyle());
            out.addElement(span);
            span.addElement(new Text(button.getCaption()));
        }
    }

    private void renderIcon(OutputElementContainer out, Button button, String clientAction)
    {
        // Does nothing without an icon. The icon becomes a link only when the button is enabled
        // and an action is given; otherwise it goes through Util.renderDisabled and is added
        // plainly.
        if (button.getIcon() != null)
        {
            Image image = RenderingUtils.getImageFromResource(button.getIcon());

            if ((button.isEnabled()) && (clientAction != null))
            {
                Link link = new Link();
                link.setReference(clientAction);
                link.setElement(image);
                out.addElement(link);
            }
            else
            {
                Util.renderDisabled(image);
                out.addElement(image);
            }
        }
    }
}
