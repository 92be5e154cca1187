package at.jku.fim.welearn.widgets.ui;

/**
 * A component that shows a value as text. The content mode tells how the value is shown: 0 as
 * text, 1 as preformatted HTML, 2 and 3 as HTML, 4 as text.
 */
public class Label extends AbstractComponent {

	private Object value;

	private int contentMode = 0;

	public Label() {
		this(null, null, 0);
	}

	public Label(String value) {
		this(null, value, 0);
	}

	public Label(String value, int contentMode) {
		this(null, value, contentMode);
	}

	public Label(String caption, String value) {
		this(caption, value, 0);
	}

	public Label(String caption, String value, int contentMode) {
		setCaption(caption);
		this.value = value;
		this.contentMode = contentMode;
	}

	public String getComponentType() {
		return "label";
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		requestRepaint();
	}

	public int getContentMode() {
		return contentMode;
	}

	public void setContentMode(int contentMode) {
		this.contentMode = contentMode;
		requestRepaint();
	}
}
