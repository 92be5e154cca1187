/*
 * Leaf script element that gathers code fragments, in order, in an ArrayList. After accept
 * dispatches to the renderer's overload, the renderer reads them back through a typed
 * StringIterator. Version and source are optional strings.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class JavaScript extends AbstractOutputElement {

	private List sourceCode = new ArrayList();

	private String version;
	private String source;

	public void addSourceCode(String code) {
		// Fragments are stored exactly as passed, with no joining or separator and no filtering of
		// nulls or duplicates.
		sourceCode.add(code);
	}

	public StringIterator iterator() {
		// The list is created with the object, so this never returns null, and an element with no
		// code gives an empty iteration.
		return new Iterator(sourceCode.iterator());
	}

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		renderer.render(this, writer);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	// ---- Iterator implementation ----

	private class Iterator implements StringIterator {

		private java.util.Iterator myIterator;

		private Iterator(java.util.Iterator myIterator) {
			this.myIterator = myIterator;
		}

		public boolean hasNext() {
			return myIterator.hasNext();
		}

		public String next() {
			return (String) myIterator.next();
		}

		public void remove() {
			// Deletes the fragment from this element's own list.
			myIterator.remove();
		}
	}
}
