/*
 * Lets arbitrary output elements be placed inside a dialog. It collects them in a Container, and
 * when it is visited, DialogHandler puts each one into its own full-width row.
 */
package at.jku.fim.welearn.system.object.dialog;

import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;
import at.jku.fim.welearn.rendering.elements.RequiredImportsList;

import java.io.PrintWriter;

public class DlgOutputElementContainer extends DialogElement implements OutputElementContainer
{
    private Container container = new Container();

    public DlgOutputElementContainer()
    {
    }
    
    public void addElement(OutputElement element)
    {
        container.addElement(element);
    }
    
    public OutputElementIterator iterator()
    {
        return container.iterator();
    }
    
    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }

    /**
     * Both rendering hooks have empty bodies, so the container emits nothing itself; its elements
     * reach the page through the dialog visitor.
     */
    public void accept(Renderer renderer, PrintWriter pw)
    {
    }
    
    public void requiredImports(RequiredImportsList list)
    {
    }
}
