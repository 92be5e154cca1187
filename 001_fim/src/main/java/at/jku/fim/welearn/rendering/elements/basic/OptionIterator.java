/*
 * Typed iteration contract that yields Option objects directly, without casts.
 */
package at.jku.fim.welearn.rendering.elements.basic;

public interface OptionIterator {

    public boolean hasNext();

    public Option next();

    public void remove();

}
