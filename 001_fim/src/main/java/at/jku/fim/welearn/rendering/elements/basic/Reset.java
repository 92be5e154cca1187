package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Button that resets its form.
 */
public class Reset extends AbstractOutputElement {

	private String value;

	public Reset() {
		super();
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Reset overload of render.
		renderer.render(this, writer);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
