/*
 * Carries the attributes of a file upload field for a Renderer, which reads them through the
 * getters after accept is called.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * File upload field; a size or maxlength of -1 leaves the attribute out.
 */
public class InputFile extends AbstractOutputElement {

	private String name;
	private String value;
	/**
	 * Both numbers start at -1 and stay there until setSize or setMaxlength stores another value.
	 * That includes any instance built with the no-argument constructor.
	 */
	private int size = -1;
	private int maxlength = -1;
	private String onFocus;
	/**
	 * A primitive flag, false by default, so a new field is not readonly.
	 */
	private boolean readonly;

	public InputFile() {
		super();
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the InputFile overload of render.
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

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
