package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.Application;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A dialog that shows a message and a row of buttons, and closes with the value of the clicked button as return
 * value. The buttons are given as a mask of the values {@link #OK} (1), {@link #CANCEL} (2), {@link #YES} (4),
 * {@link #YES_TO_ALL} (8), {@link #NO} (16) and {@link #NO_TO_ALL} (32).
 * <p>
 * Subclasses can put their own buttons up ({@link #addButtons(int)}) and keep the dialog open after a click
 * ({@link #handleButtonClick(Button.ClickEvent)}), for example while an input is not valid.
 */
public class MessageDialog extends Dialog implements Button.ClickListener {

	public static final Integer OK = new Integer(1);
	public static final Integer CANCEL = new Integer(2);
	public static final Integer YES = new Integer(4);
	public static final Integer YES_TO_ALL = new Integer(8);
	public static final Integer NO = new Integer(16);
	public static final Integer NO_TO_ALL = new Integer(32);

	/**
	 * The caption of the button of each value.
	 */
	public static final Map BUTTON_CAPTIONS = new HashMap();

	/**
	 * The buttons in the order they are shown.
	 */
	private static final Integer[] BUTTONS = { OK, YES, YES_TO_ALL, NO, NO_TO_ALL, CANCEL };

	static {
		BUTTON_CAPTIONS.put(OK, "OK");
		BUTTON_CAPTIONS.put(CANCEL, "Cancel");
		BUTTON_CAPTIONS.put(YES, "Yes");
		BUTTON_CAPTIONS.put(YES_TO_ALL, "Yes to all");
		BUTTON_CAPTIONS.put(NO, "No");
		BUTTON_CAPTIONS.put(NO_TO_ALL, "No to all");
	}

	/**
	 * The window the dialog was opened for, or null.
	 */
	private Window parent;

	/**
	 * The row of buttons.
	 */
	private OrderedLayout buttonLayout;

	/**
	 * Button to value.
	 */
	private Map buttonValues = new HashMap();

	private Object result;

	/**
	 * Creates a dialog that calls the method of the given name of the listener when it is closed; the subclass puts
	 * its contents up with {@link #createInterface(Object, int, int, Object)}.
	 */
	public MessageDialog(Window parent, String caption, Object listener, String methodName) {
		super(caption);
		this.parent = parent;
		if (listener != null) {
			addListener(listener, methodName);
		}
	}

	/**
	 * Creates a dialog with the message (an HTML text or a component) and the buttons of the mask.
	 */
	public MessageDialog(Window parent, String caption, Object message, int messageType, int buttonMask) {
		super(caption);
		this.parent = parent;
		createInterface(message, messageType, buttonMask, null);
	}

	/**
	 * Makes the method of the given name of the target receive the answer, and opens the dialog.
	 */
	public void open(Object target, String methodName) {
		addListener(target, methodName);
		open();
	}

	/**
	 * Adds the dialog to the application of its parent window, else to that of the current request.
	 */
	public void open() {
		Application application = parent == null ? null : parent.getApplication();
		if (application == null) {
			super.open();
		} else {
			application.addWindow(this);
		}
	}

	/**
	 * Puts up the caption, the message (an HTML text whose line breaks and tabs are kept, or a component) and the
	 * buttons of the mask.
	 */
	protected void createInterface(Object message, int messageType, int buttonMask, Object extra) {
		setBorder(BORDER_MINIMAL);
		setWidth(450);
		setHeight(250);
		DialogLayout layout = new DialogLayout();
		setLayout(layout);
		layout.addComponent(new Label(getCaption()), DialogLayout.TITLE_AREA);
		if (message instanceof Component) {
			layout.addComponent((Component) message);
		} else if (message != null) {
			layout.addComponent(new Label(message.toString().replaceAll("\n", "<br />").replaceAll("\t",
					"&nbsp;&nbsp;&nbsp;&nbsp;"), 3));
		}
		buttonLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		buttonLayout.addHorizontalGlue();
		layout.addComponent(buttonLayout, DialogLayout.BOTTOM_AREA);
		addButtons(buttonMask);
		// the buttons answer with what the fields of the message hold, so they are handled after them
		for (Iterator i = buttonValues.keySet().iterator(); message instanceof Component && i.hasNext();) {
			((Button) i.next()).dependsOn((Component) message);
		}
	}

	/**
	 * Adds a button for each value of the mask.
	 */
	protected void addButtons(int buttonMask) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if ((buttonMask & BUTTONS[i].intValue()) != 0) {
				addButton(new Button((String) BUTTON_CAPTIONS.get(BUTTONS[i])), BUTTONS[i]);
			}
		}
	}

	/**
	 * Adds a button that closes the dialog with the value.
	 */
	protected void addButton(Button button, Object value) {
		buttonValues.put(button, value);
		button.addListener(this);
		buttonLayout.addComponent(button);
	}

	/**
	 * Adds a line between the buttons.
	 */
	protected void addSeparator() {
		buttonLayout.addComponent(new Box.VerticalSeparator());
	}

	protected Object getButtonValue(Button button) {
		return buttonValues.get(button);
	}

	/**
	 * Sets the result the dialog closes with.
	 */
	protected void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Closes the dialog with the value of the clicked button, unless {@link #handleButtonClick(Button.ClickEvent)}
	 * keeps it open.
	 */
	public void buttonClick(Button.ClickEvent event) {
		if (handleButtonClick(event)) {
			close(getButtonValue(event.getButton()), result);
		}
	}

	/**
	 * Decides whether a click closes the dialog; every click does.
	 */
	protected boolean handleButtonClick(Button.ClickEvent event) {
		return true;
	}

}
