/*
 * Adapts a raw iterator to Task and casts each element in next. The protected constructor limits
 * creation to this package and subclasses.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import java.util.Iterator;

public class TaskIterator {

	private Iterator myIterator;

	protected TaskIterator(Iterator myIterator) {
		super();
		this.myIterator = myIterator;
	}

	public boolean hasNext() {
		return myIterator.hasNext();
	}

	public Task next() {
		return (Task) myIterator.next();
	}

	public void remove() {
		myIterator.remove();
	}
}
