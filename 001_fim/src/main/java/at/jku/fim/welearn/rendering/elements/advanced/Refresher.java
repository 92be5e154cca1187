package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Script that reloads a frame, found by name through the parent frames, or points it at a
 * reference. The target "_top" replaces the whole window with the reference.
 */
public class Refresher extends AbstractOutputElement {

	private String target;
	private String reference;

	/**
	 * Reloads the named frame.
	 */
	public Refresher(String target) {
		this(target, null);
	}

	public Refresher(String target, String reference) {
		this.target = target;
		this.reference = reference;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Refresher overload of render.
		renderer.render(this, writer);
	}

	public String getTarget() {
		return target;
	}

	public String getReference() {
		return reference;
	}
}
