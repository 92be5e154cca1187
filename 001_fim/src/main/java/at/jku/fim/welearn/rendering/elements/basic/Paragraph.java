/*
 * Holds child output elements in an internal Container, together with a horizontal alignment and
 * an optional font. Adding and iterating both go through that container. Rendering uses double
 * dispatch: accept hands this object back to the renderer, so the renderer's Paragraph overload is
 * the one called.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class Paragraph extends AbstractOutputElementContainer {
    private Container container = new Container();
    /**
     * Starts at STANDARD, so a paragraph has an alignment even if setHorizontalAlign is never
     * called; font stays null until setFont.
     */
    private HorizontalAlign horizontalAlign = HorizontalAlign.STANDARD;
    private Font font;

    public Paragraph() {
        super();
    }

    /**
     * Seeds the paragraph with one child.
     */
    public Paragraph(OutputElement element) {
        container.addElement(element);
    }

    public HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(HorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * The static type of this is Paragraph, so overload resolution picks the renderer's Paragraph
     * method at compile time.
     */
    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }

    public void addElement(OutputElement element) {
        container.addElement(element);
    }

    public OutputElementIterator iterator() {
        return container.iterator();
    }
}
