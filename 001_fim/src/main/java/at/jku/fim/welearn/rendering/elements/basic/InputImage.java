/*
 * Holds the attributes of an image submit button for a Renderer, which reads them through the
 * getters after accept.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Image that submits its form when clicked.
 */
public class InputImage extends AbstractOutputElement {

	private String name;
	private String source;
	private String value;
	/**
	 * Width and height are strings, as in Image, so they carry whatever text a renderer should
	 * write.
	 */
	private String width;
	private String height;
	private String alternativeText;
	private String onMouseOver;

	/**
	 * All fields start null. Only setName and setSource change them in this class.
	 */
	public InputImage() {
		super();
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the InputImage overload of render.
		renderer.render(this, writer);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getValue() {
		return value;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getAlternativeText() {
		return alternativeText;
	}

	public String getOnMouseOver() {
		return onMouseOver;
	}
}
