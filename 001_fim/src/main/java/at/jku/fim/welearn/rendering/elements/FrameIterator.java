package at.jku.fim.welearn.rendering.elements;

/**
 * This interface can be used to specify the behaviour of
 * <code>Frame</code>Iterators.
 */
public interface FrameIterator
{
    /* methods */
    boolean hasNext ();
    /**
     * Returns the next frame. remove deletes the frame last returned by next from the frameset
     * being iterated.
     */
    Frame next ();
    void remove ();
}
