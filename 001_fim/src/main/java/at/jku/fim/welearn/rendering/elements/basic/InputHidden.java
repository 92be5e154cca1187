/*
 * Holds the name, value and id of a hidden form field for a Renderer to read after accept.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Hidden form field.
 */
public class InputHidden extends AbstractOutputElement {

	private String name;
	private String value;
	private String id;

	public InputHidden() {
		super();
	}

	/**
	 * Fills name and value in one step. The no-argument constructor leaves both null for the
	 * setters.
	 */
	public InputHidden(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the InputHidden overload of render.
		renderer.render(this, writer);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getId() {
		return id;
	}
}
