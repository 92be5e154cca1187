package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Push button that runs its onClick script; a disabled button has no script. Submit extends it.
 */
public class SimpleButton extends AbstractOutputElement {

	private String value;
	private String name;
	private String onClick;
	private boolean disabled;

	public SimpleButton() {
		super();
	}

	public SimpleButton(String value) {
		this.value = value;
	}

	public SimpleButton(String value, String name) {
		this(value);
		this.name = name;
	}

	public SimpleButton(String value, String name, boolean disabled) {
		this(value, name);
		this.disabled = disabled;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the SimpleButton overload of render.
		renderer.render(this, writer);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
