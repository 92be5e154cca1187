package at.jku.fim.welearn.widgets.ui;

import java.lang.reflect.Method;

/**
 * A window that asks the user something and answers its caller when it is closed: {@link #close(Object, Object)}
 * sends a {@link DialogEvent} with the return value (which button, for example) and the result (what was chosen) to
 * the dialog's listeners, then removes the dialog from its application. A listener is a {@link DialogListener} or a
 * method of a target object that takes the event.
 * <p>
 * {@link #open()} adds the dialog to the application of the current request, which shows it in a window of its own.
 */
public class Dialog extends Window {

	private static final Method DIALOG_CLOSED_METHOD;

	static {
		try {
			DIALOG_CLOSED_METHOD = DialogListener.class.getDeclaredMethod("dialogClosed",
					new Class[] { DialogEvent.class });
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public Dialog() {
		this(null);
	}

	/**
	 * Creates a dialog in the style "expanded": its layout fills the browser window.
	 */
	public Dialog(String caption) {
		super(caption);
		setStyle("expanded");
	}

	public Dialog(String caption, DialogListener listener) {
		this(caption);
		addListener(listener);
	}

	/**
	 * Creates a dialog that calls the method of the given name of the target, which takes the dialog event, when it
	 * is closed.
	 */
	public Dialog(String caption, Object target, String methodName) {
		this(caption);
		addListener(target, methodName);
	}

	public void addListener(DialogListener listener) {
		addListener(DialogEvent.class, listener, DIALOG_CLOSED_METHOD);
	}

	/**
	 * Makes the method of the given name of the target, which takes the dialog event, receive it.
	 */
	public void addListener(Object target, String methodName) {
		addListener(DialogEvent.class, target, methodName);
	}

	/**
	 * Closes the dialog without a return value.
	 */
	public void close() {
		close(null, null);
	}

	public void close(Object returnValue) {
		close(returnValue, null);
	}

	/**
	 * Tells the listeners the return value and result, then removes the dialog from its application.
	 */
	public void close(Object returnValue, Object result) {
		fireEvent(new DialogEvent(this, returnValue, result));
		super.close();
	}

	/**
	 * The event a dialog sends when it is closed.
	 */
	public static class DialogEvent extends Component.Event {

		private Object returnValue;

		private Object result;

		public DialogEvent(Component source, Object returnValue, Object result) {
			super(source);
			this.returnValue = returnValue;
			this.result = result;
		}

		/**
		 * Returns how the dialog was closed, such as <code>MessageDialog.OK</code>.
		 */
		public Object getReturnValue() {
			return returnValue;
		}

		/**
		 * Returns what the user chose or entered in the dialog.
		 */
		public Object getResult() {
			return result;
		}
	}

	/**
	 * Told when a dialog is closed.
	 */
	public interface DialogListener {

		public void dialogClosed(DialogEvent event);
	}

}
