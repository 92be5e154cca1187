/*
 * Typed iteration contract yielding FontFamily objects, implemented by Font's inner iterator.
 */
package at.jku.fim.welearn.rendering.elements.basic;

public interface FontFamilyIterator {

	public boolean hasNext();

	public FontFamily next();

	public void remove();
}
