package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.widgets.ui.Window;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A task that the user starts from a window, such as copying files, and that may ask the user on its way through
 * dialogs opened for that window. It ends in one of three ways, each told to the listeners with a {@link Result}: it
 * has completed, the user has cancelled it, or it has failed.
 */
public abstract class Operation {

	private Window invokingWindow;

	private List listeners = new ArrayList();

	public Operation(Window invokingWindow) {
		this.invokingWindow = invokingWindow;
	}

	/**
	 * Returns the window the operation was started from.
	 */
	public Window getInvokingWindow() {
		return invokingWindow;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Starts the operation.
	 */
	public abstract void start();

	/**
	 * Tells the listeners that the operation has completed.
	 *
	 * @param value
	 *            what the operation has done, such as the number of files
	 */
	protected void fireCompleted(String message, Object value) {
		Result result = new Result(message, value);
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((Listener) i.next()).completed(result);
		}
	}

	/**
	 * Tells the listeners that the user has cancelled the operation.
	 */
	protected void fireCancelled(String message, Object value) {
		Result result = new Result(message, value);
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((Listener) i.next()).cancelled(result);
		}
	}

	/**
	 * Tells the listeners that the operation has failed.
	 */
	protected void fireError(String message, Object value) {
		Result result = new Result(message, value);
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((Listener) i.next()).error(result);
		}
	}

	/**
	 * Told how an operation ended.
	 */
	public interface Listener {

		public void completed(Result result);

		public void cancelled(Result result);

		public void error(Result result);
	}

	/**
	 * How an operation ended: a message for the user and what the operation had done.
	 */
	public static class Result {

		private String message;

		private Object value;

		public Result(String message, Object value) {
			this.message = message;
			this.value = value;
		}

		public String getMessage() {
			return message;
		}

		public Object getValue() {
			return value;
		}
	}

}
