/*
 * Typed wrapper over a raw iterator that casts each element to DialogElement; only package code or
 * subclasses can construct it.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.Iterator;

public class DialogElementIterator
{
	private Iterator iterator;

	protected DialogElementIterator(Iterator iterator)
	{
		this.iterator = iterator;
	}

	public boolean hasNext()
	{
		return iterator.hasNext();
	}

	public DialogElement next()
	{
		return (DialogElement)iterator.next();
	}
}
