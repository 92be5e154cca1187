/*
 * Keeps child elements in a Container, and both adding and iteration go through it. accept passes
 * the block to the renderer's Preformated overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * A preformated block of text.
 */
public class Preformated extends AbstractOutputElementContainer {

    /**
     * This field is package-private, unlike the private containers in Paragraph and Span, so other
     * classes in this package can reach it directly.
     */
    Container container = new Container();

    public Preformated() {
    }

    /**
     * Seeds the block with a single child element.
     */
    public Preformated(OutputElement element) {
        container.addElement(element);
    }

    public void addElement(OutputElement element) {
        container.addElement(element);
    }

    public OutputElementIterator iterator() {
        return container.iterator();
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }
}
