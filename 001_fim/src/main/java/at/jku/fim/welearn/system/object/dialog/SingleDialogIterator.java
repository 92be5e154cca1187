/*
 * Typed view over an untyped iterator: next casts each item to SingleDialog, and remove deletes
 * from whatever collection the wrapped iterator walks.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.Iterator;

public class SingleDialogIterator {

	private Iterator iterator;

	SingleDialogIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public SingleDialog next() {
		return (SingleDialog) iterator.next();
	}

	public void remove() {
		iterator.remove();
	}
}
