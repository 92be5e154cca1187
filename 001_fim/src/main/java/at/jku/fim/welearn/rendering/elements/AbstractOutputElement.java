package at.jku.fim.welearn.rendering.elements;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides a default implementation for the {@link OutputElement} interface.<br/>
 * This default implementation lets clients set and retrieve {@link RequiredImport}s via the
 * {@link #addRequiredImport} method.
 */
public abstract class AbstractOutputElement
    implements OutputElement
{
    /**
     * The optional required imports.<br/>
     * If <code>null</code> this element does not require any external source.
     */
    private List requiredImports;
    
    /**
     * Adds the imports required by this <code>OutputElement</code> to the given
     * <code>RequiredImportsList</code>.
     * Subclasses may override this method to modify the import behaviour.
     * @param list  the list to which the required imports are added
     */
    public void requiredImports (RequiredImportsList list)
    {
        // The list stays null until the first non-null import is added, so an element without
        // imports contributes nothing.
        if (requiredImports != null)
        {
            Iterator it = requiredImports.iterator();
            while (it.hasNext())
            {
                // RequiredImportsList.add skips imports equal to one already present, so the same
                // import from several elements is listed once.
                list.add((RequiredImport) it.next());
            }
        }
    }
    
    /**
     * Adds a <code>RequiredImport</code> to this <code>OutputElement</code>.<br/>
     * Calling this method creates the internal list of imports if necessary;
     * <code>null</code> is ignored.
     * @param ri  the required import
     */
    public void addRequiredImport (RequiredImport ri)
    {
        if (ri != null)
        {
            if (requiredImports == null)
            {
                // The list is created lazily on the first real import. A LinkedList keeps the
                // order of the calls.
                requiredImports = new LinkedList();
            }
            requiredImports.add(ri);
        }
    }
}
