/*
 * An inline container of output elements with an optional CSS class and a disabled flag. Children
 * are kept in a Container, and adding and iteration go through it. accept dispatches to the
 * renderer's Span overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class Span extends AbstractOutputElementContainer {

    private Container container = new Container();
    private String cssClass;
    /**
     * Defaults to false; the flag is only stored here and passed along with the span to the
     * renderer.
     */
    private boolean disabled = false;

    public Span() {
        super();
    }

    public Span(OutputElement element) {
        // Delegates to the two-argument constructor with a null CSS class.
        this(element, null);
    }

    /**
     * Adds the element first, then stores cssClass as given, which may be null.
     */
    public Span(OutputElement element, String cssClass) {
        container.addElement(element);
        setCssClass(cssClass);
    }

    public void addElement(OutputElement element) {
        container.addElement(element);
    }

    public OutputElementIterator iterator() {
        return container.iterator();
    }

    public String getCssClass() {
        return cssClass;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
