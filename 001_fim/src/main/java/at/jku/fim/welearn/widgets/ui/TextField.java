package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.Property;

import java.util.Map;

/**
 * A field that edits a text: one line, several lines ({@link #setRows(int)}), or a hidden password
 * ({@link #setSecret(boolean)}). The text comes back in the parameter <code>wWdg_&lt;id&gt;</code>.
 */
public class TextField extends AbstractField {

	private int columns = 0;

	private int rows = 0;

	private boolean secret = false;

	private boolean wysiwygEditingEnabled = false;

	/**
	 * Whether an empty text sets the value to null.
	 */
	private boolean nullSettingAllowed = false;

	public TextField() {
		this(null, (String) null);
	}

	public TextField(String caption) {
		this(caption, (String) null);
	}

	public TextField(String caption, String value) {
		setCaption(caption);
		setValue(value);
	}

	public TextField(String caption, Property dataSource) {
		setCaption(caption);
		setPropertyDataSource(dataSource);
	}

	public String getComponentType() {
		return "textfield";
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
		requestRepaint();
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
		requestRepaint();
	}

	/**
	 * The length of the text is not limited.
	 */
	public int getMaxlength() {
		return -1;
	}

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
		requestRepaint();
	}

	/**
	 * Long lines wrap.
	 */
	public boolean isWordwrap() {
		return true;
	}

	public boolean isWysiwygEditingEnabled() {
		return wysiwygEditingEnabled;
	}

	public void setWysiwygEditingEnabled(boolean wysiwygEditingEnabled) {
		this.wysiwygEditingEnabled = wysiwygEditingEnabled;
		requestRepaint();
	}

	public void setNullSettingAllowed(boolean nullSettingAllowed) {
		this.nullSettingAllowed = nullSettingAllowed;
	}

	/**
	 * Without a data source the value is a text.
	 */
	public Class getType() {
		return getPropertyDataSource() == null ? String.class : super.getType();
	}

	/**
	 * Takes over the sent text; an empty text sets null when null setting is allowed.
	 */
	public void handleParameters(Map parameters) {
		String text = getParameter(parameters, "wWdg_" + getID().toStringForm());
		if (text == null || isReadOnly()) {
			return;
		}
		Object old = getValue();
		if (text.equals(old == null ? (nullSettingAllowed ? "" : null) : old.toString())) {
			return;
		}
		setValue(nullSettingAllowed && text.length() == 0 ? null : text);
	}

}
