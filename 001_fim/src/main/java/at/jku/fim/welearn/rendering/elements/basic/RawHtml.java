/*
 * A leaf element that carries a string of HTML text, which the renderer receives through its
 * RawHtml overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class RawHtml extends AbstractOutputElement {

    /**
     * Null until set by setText or by the one-argument constructor.
     */
    private String text;

    public RawHtml() {
    }

    public RawHtml(String text) {
        setText(text);
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
