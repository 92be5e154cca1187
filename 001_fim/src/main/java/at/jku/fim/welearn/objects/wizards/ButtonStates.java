package at.jku.fim.welearn.objects.wizards;

/**
 * Simple class to maintain/transfer the current button enabled/disable state of a wizard.
 */
public class ButtonStates {
	/**
	 * Plain holder for the four button flags. It has no behaviour of its own.
	 */
	private boolean prev, next, finish, cancel;

	/**
	 * All four arguments are booleans, so swapping their order still compiles. Callers must pass
	 * them as prev, next, finish, cancel.
	 */
	public ButtonStates(boolean prev, boolean next, boolean finish,
			boolean cancel) {
		setPrev(prev);
		setNext(next);
		setFinish(finish);
		setCancel(cancel);
	}

	/**
	 * @param prev
	 *            the prev to set
	 */
	public void setPrev(boolean prev) {
		this.prev = prev;
	}

	/**
	 * @param next
	 *            the next to set
	 */
	public void setNext(boolean next) {
		this.next = next;
	}

	/**
	 * @param finish
	 *            the finish to set
	 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	/**
	 * @param cancel
	 *            the cancel to set
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * @return the prev
	 */
	public boolean getPrev() {
		return prev;
	}

	/**
	 * @return the next
	 */
	public boolean getNext() {
		return next;
	}

	/**
	 * @return the finish
	 */
	public boolean getFinish() {
		return finish;
	}

	/**
	 * @return the cancel
	 */
	public boolean getCancel() {
		return cancel;
	}
}
