package at.jku.fim.welearn.system.object.dialog;

/**
 * The base of all dialog elements. Each element has a name, under which its value is
 * sent and found again, and a label that is shown beside it.
 */
public abstract class DialogElement
{
    private String name;
    private String label;

    /**
     * Lets the visiter handle this element through the visit overload of its type.
     */
    public abstract void accept(DialogVisiter visiter);

    /**
     * Returns this element if it has the given name, <code>null</code> otherwise.
     * Elements that hold other elements search them too.
     */
    public DialogElement findDialogElement(String name)
    {
        if (name != null && name.equals(getName()))
            return this;
        return null;
    }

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
