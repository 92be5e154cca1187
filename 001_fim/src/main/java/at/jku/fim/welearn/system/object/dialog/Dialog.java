package at.jku.fim.welearn.system.object.dialog;

/**
 * The base of the classic property dialogs: a named, labelled set of dialog elements
 * that <code>DialogHandler</code> renders as a form and <code>DialogEvaluator</code> fills
 * from the request.
 */
public abstract class Dialog
{
    private String name;
    private String label;

    /**
     * Returns the first element of this dialog with the given name, or <code>null</code>.
     */
    public abstract DialogElement findDialogElement(String name);

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
