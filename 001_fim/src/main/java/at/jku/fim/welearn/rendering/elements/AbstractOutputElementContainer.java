package at.jku.fim.welearn.rendering.elements;

/**
 * This class is the superclass of all containers for multiple subobjects; it provides
 * a default implementation for the <code>requiredImports</code> method.
 * It iterates through all its subobjects and adds their imports to the given list.
 */
public abstract class AbstractOutputElementContainer
    extends AbstractOutputElement
    implements OutputElementContainer
{
    /**
     * Adds the imports required by this <code>OutputElement</code>.
     * @param list  the list to which the required imports are added
     */
    public void requiredImports (RequiredImportsList list)
    {
        // The container's own imports go in before those of its children. Children that are
        // containers recurse through this same method.
        super.requiredImports(list);
        OutputElementIterator it = iterator();
        while (it.hasNext())
        {
            OutputElement element = it.next();
            // Each child adds into the same list, so duplicates across the whole tree are dropped
            // there.
            element.requiredImports(list);
        }
    }
}
