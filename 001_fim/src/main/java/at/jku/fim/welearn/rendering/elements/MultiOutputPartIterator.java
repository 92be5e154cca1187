package at.jku.fim.welearn.rendering.elements;

/**
 * This interface can be used to specify the behaviour of
 * <code>MultiOutputPart</code>Iterators.
 */
public interface MultiOutputPartIterator
{
    /* methods */
    boolean hasNext ();
    MultiOutputPart next ();
    void remove ();
}
