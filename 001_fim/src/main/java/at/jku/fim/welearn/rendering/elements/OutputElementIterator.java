package at.jku.fim.welearn.rendering.elements;

/**
 * This interface can be used to specify the behaviour of
 * <code>OutputElementIterator</code>s.
 */
public interface OutputElementIterator
{
    /* methods */
    boolean hasNext ();
    OutputElement next ();
    void remove ();
}
