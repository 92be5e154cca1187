package at.jku.fim.welearn.rendering.elements;

/**
 * This interface is the superinterface of all containers for multiple
 * subobjects.
 */
public interface OutputElementContainer
    extends OutputElement
{
    /* methods */
    void addElement (OutputElement element);
    OutputElementIterator iterator ();
}
