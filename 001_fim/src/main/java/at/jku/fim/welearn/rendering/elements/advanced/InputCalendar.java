/*
 * A text input with its own renderer overload that also stores the name of its form and a flag for
 * whether the include script is inserted. Both values are only stored here, for the renderer to
 * read.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.Renderer;
import at.jku.fim.welearn.rendering.elements.basic.InputText;

import java.io.PrintWriter;

public class InputCalendar extends InputText {

	private String formName;

	private boolean insertIncludeScript;

	public InputCalendar() {
		this(null, null, false, true);
	}

	public InputCalendar(String name, String formName) {
		this(name, formName, false, true);
	}

	/**
	 * Passes the fixed values 16 and 12 to InputText along with name and required. The shorter
	 * constructors pass required false and insertIncludeScript true.
	 */
	public InputCalendar(String name, String formName, boolean required,
			boolean insertIncludeScript) {
		super(name, 16, 12, required);
		setFormName(formName);
		setInsertIncludeScript(insertIncludeScript);
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public void setInsertIncludeScript(boolean insertIncludeScript) {
		this.insertIncludeScript = insertIncludeScript;
	}

	public boolean getInsertIncludeScript() {
		return insertIncludeScript;
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}
}
