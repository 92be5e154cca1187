/*
 * Holds the state of one check box for a renderer. The name and value identify what a form
 * submits, the label is the text after the box, and onClick holds script text.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Check box input; the label follows the box.
 */
public class CheckBox extends AbstractOutputElement {

	private String name;
	/**
	 * The submitted value is kept apart from the label, so what a form sends and what the user
	 * reads can differ.
	 */
	private String value;
	private String label;
	private String onClick;
	/**
	 * Both flags start false, so a new box is unchecked and editable until a setter changes it.
	 */
	private boolean checked;
	private boolean readonly;

	public CheckBox() {
		super();
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the CheckBox overload of render.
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
