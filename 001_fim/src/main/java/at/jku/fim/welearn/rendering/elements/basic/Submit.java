/*
 * A submit button that reuses every SimpleButton constructor unchanged. Its only override is
 * accept, so the renderer receives it through its Submit overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class Submit extends SimpleButton {

    public Submit() {
        super();
    }

    public Submit(String value) {
        super(value);
    }

    public Submit(String value, String name) {
        super(value, name);
    }

    public Submit(String value, String name, boolean disabled) {
        super(value, name, disabled);
    }

    public void accept(Renderer renderer, PrintWriter out) {
        renderer.render(this, out);
    }
}
