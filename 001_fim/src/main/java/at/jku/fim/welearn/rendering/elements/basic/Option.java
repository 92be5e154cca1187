package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * One entry of a Select: its label is shown, its value is sent.
 */
public class Option extends AbstractOutputElement {

	private String label;
	private String value;
	private boolean selected;

	public Option() {
		super();
	}

	public Option(String label) {
		this.label = label;
	}

	public Option(String label, String value) {
		this(label);
		this.value = value;
	}

	public Option(String label, String value, boolean selected) {
		this(label, value);
		this.selected = selected;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Option overload of render.
		renderer.render(this, writer);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
