package at.jku.fim.welearn.widgets.ui;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A button that sends a {@link ClickEvent} to its listeners when it is clicked. In switch mode it
 * is a check box whose value is a <code>Boolean</code>; toggling it also counts as a click.
 */
public class Button extends AbstractField {

	/**
	 * The method through which click listeners are called.
	 */
	private static final Method BUTTON_CLICK_METHOD;

	static {
		try {
			BUTTON_CLICK_METHOD = ClickListener.class.getDeclaredMethod("buttonClick", new Class[] { ClickEvent.class });
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean switchMode = false;

	/**
	 * The script run in the browser instead of sending the click, or <code>null</code>.
	 */
	private String clientAction;

	public Button(String caption) {
		setCaption(caption);
	}

	public Button(String caption, ClickListener listener) {
		this(caption);
		addListener(listener);
	}

	/**
	 * Creates a button that calls the method of the given name of the target when clicked; the
	 * method takes no parameter or the click event.
	 */
	public Button(String caption, Object target, String methodName) {
		this(caption);
		addListener(ClickEvent.class, target, methodName);
	}

	/**
	 * Creates a button in switch mode with the given state.
	 */
	public Button(String caption, boolean initialState) {
		this(caption);
		switchMode = true;
		setValue(Boolean.valueOf(initialState));
	}

	public String getComponentType() {
		return "button";
	}

	public boolean isSwitchMode() {
		return switchMode;
	}

	public void setSwitchMode(boolean switchMode) {
		this.switchMode = switchMode;
		requestRepaint();
	}

	public String getClientAction() {
		return clientAction;
	}

	public void setClientAction(String clientAction) {
		this.clientAction = clientAction;
		requestRepaint();
	}

	public void addListener(ClickListener listener) {
		addListener(ClickEvent.class, listener, BUTTON_CLICK_METHOD);
	}

	/**
	 * A click sends the parameter <code>wWdg_&lt;id&gt;</code>. A switch sends it as presence
	 * token, and <code>wWdg_&lt;id&gt;_value</code> when it is checked.
	 */
	public void handleParameters(Map parameters) {
		String name = "wWdg_" + getID().toStringForm();
		if (!parameters.containsKey(name)) {
			return;
		}
		if (switchMode) {
			boolean checked = parameters.containsKey(name + "_value");
			if (checked == Boolean.TRUE.equals(getValue())) {
				return;
			}
			setValue(Boolean.valueOf(checked));
		}
		fireEvent(new ClickEvent(this));
	}

	/**
	 * The event a click sends.
	 */
	public static class ClickEvent extends Component.Event {

		public ClickEvent(Component source) {
			super(source);
		}

		public Button getButton() {
			return (Button) getSource();
		}
	}

	/**
	 * Receives the clicks of a button.
	 */
	public interface ClickListener {

		public void buttonClick(ClickEvent event);
	}
}
