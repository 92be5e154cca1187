/*
 * Holds the attributes of a single line text field, including its password and readonly flags. A
 * Renderer reads them through the getters after accept; the element writes no markup itself.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Single line text input. A size or maxlength of -1 leaves the attribute out; a password field
 * hides its input; a readonly field is rendered disabled.
 */
public class InputText extends AbstractOutputElement {

	private String name;
	private String value;
	private String id;
	private String cssClass;
	private String onChange;
	/**
	 * Both start at -1, which the no-argument constructor keeps. The other constructors overwrite
	 * them with the caller's numbers, so passing -1 there also counts as unset.
	 */
	private int size = -1;
	private int maxlength = -1;
	private boolean password;
	private boolean readonly;

	public InputText() {
		super();
	}

	/**
	 * Delegates with readonly false, so new InputText("q", 20, 100) gives an editable field of
	 * size 20 and maxlength 100.
	 */
	public InputText(String name, int size, int maxlength) {
		this(name, size, maxlength, false);
	}

	/**
	 * Value, id and password are not touched here. Password stays false until setPassword(true).
	 */
	public InputText(String name, int size, int maxlength, boolean readonly) {
		this.name = name;
		this.size = size;
		this.maxlength = maxlength;
		this.readonly = readonly;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the InputText overload of render.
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

	public void setId(String id) {
		this.id = id;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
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

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
