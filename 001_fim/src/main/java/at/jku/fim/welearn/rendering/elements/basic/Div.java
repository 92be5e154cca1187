/*
 * Block container element whose children, added through a constructor or addElement, live in a
 * private Container. Its iterator returns that Container's iterator, so the renderer can walk the
 * children after accept dispatches to the Div overload. The CSS class, inline style and disabled
 * flag are plain attributes, null or false until set.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class Div extends AbstractOutputElementContainer {

    private Container container = new Container();

    private String cssClass;
    private boolean disabled = false;
    private String style;

    public Div() {
    }

    public Div(OutputElement element) {
        // Passes a null CSS class, so a Div built this way has no class until setCssClass is
        // called.
        this(element, null);
    }

    public Div(OutputElement element, String cssClass) {
        // The element is added before the class is set, but the two steps are independent.
        container.addElement(element);
        setCssClass(cssClass);
    }

    @Override
	public void accept(Renderer renderer, PrintWriter writer) {
        renderer.render(this, writer);
    }

    @Override
	public void addElement(OutputElement element) {
        container.addElement(element);
    }

    public String getCssClass() {
        return cssClass;
    }

    public String getStyle() {
        return style;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
	public OutputElementIterator iterator() {
        return container.iterator();
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
