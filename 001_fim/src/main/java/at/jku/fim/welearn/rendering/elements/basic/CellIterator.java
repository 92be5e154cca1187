/*
 * Typed iteration contract that yields Cell objects directly, sparing callers a cast.
 */
package at.jku.fim.welearn.rendering.elements.basic;

public interface CellIterator {

    public boolean hasNext();

    public Cell next();

    public void remove();
}
