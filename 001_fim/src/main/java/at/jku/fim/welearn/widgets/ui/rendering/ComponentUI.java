package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.widgets.ui.Component;

/**
 * Interface definition for a {@link Component Component}'s UI implementation.
 * The purpose of a <code>ComponentUI</code> implementation is to render a certain component to HTML syntax, using
 * the <code>rendering.elements</code> package as a common denominator in order to provide a render-independent
 * rendering mechanism.
 *
 */
public interface ComponentUI
{
    /**
     * Render a {@link Component Component} to the given {@link at.jku.fim.welearn.rendering.elements.OutputElementContainer OutputElementContainer}.
     * @param container
     *            the container where the HTML output is created
     * @param component
     *            the component to be rendered
     * @param readonly
     *            set this to <code>true</code> if only the output instead of the entire page (that is, all input fields etc) shall be rendered
     */
    public abstract void render(OutputElementContainer container, Component component, boolean readonly);
}
