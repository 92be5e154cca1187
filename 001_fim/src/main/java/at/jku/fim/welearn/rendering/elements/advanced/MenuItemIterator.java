/*
 * Wraps a raw iterator over MenuItem objects and casts each element in next. remove deletes the
 * item from the collection being iterated.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import java.util.Iterator;

public class MenuItemIterator {

	private Iterator myIterator;

	protected MenuItemIterator(Iterator iterator) {
		myIterator = iterator;
	}

	public boolean hasNext() {
		return myIterator.hasNext();
	}

	public MenuItem next() {
		return (MenuItem) myIterator.next();
	}

	public void remove() {
		myIterator.remove();
	}
}
