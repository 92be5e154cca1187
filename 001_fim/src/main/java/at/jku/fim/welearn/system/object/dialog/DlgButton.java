package at.jku.fim.welearn.system.object.dialog;

/**
 * An extra submit button of a dialog. <code>DialogHandler</code> records its name, so
 * that it can tell when this button ends the dialog.
 */
public class DlgButton extends DialogElement
{
    private boolean disabled = false;

    public DlgButton()
    {
    }

    public DlgButton(String name, String label)
    {
        setName(name);
        setLabel(label);
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }
}
