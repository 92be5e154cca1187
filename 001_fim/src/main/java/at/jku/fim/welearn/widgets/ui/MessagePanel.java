package at.jku.fim.welearn.widgets.ui;

/**
 * A panel that shows a message to the user: an error, a success, or a warning that something was cancelled. The
 * type selects the style of the panel, "error", "success" or "warning".
 */
public class MessagePanel extends Panel {

	private static final String[] STYLES = { "error", "success", "warning" };

	private Label message = new Label(null, 3);

	public MessagePanel() {
		this(null);
	}

	public MessagePanel(String caption) {
		super(caption);
		addComponent(message);
	}

	/**
	 * Shows the HTML message in the style of the type, and makes the panel visible.
	 */
	public void showMessage(String html, int type) {
		message.setValue(html);
		setStyle(type >= 0 && type < STYLES.length ? STYLES[type] : null);
		setVisible(true);
	}

}
