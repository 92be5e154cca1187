/*
 * An InfoBox variant that keeps all of InfoBox's state and overrides accept so that the renderer's
 * EmbeddedInfoBox overload draws it.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class EmbeddedInfoBox extends InfoBox {
	public EmbeddedInfoBox() {
		super();
	}

	public EmbeddedInfoBox(String title) {
		super(title);
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}
}
