/*
 * Model of a single checkbox in a dialog: name and label come from the base element, plus the
 * submitted value and the initial checked state. DialogHandler copies all of these into a CheckBox
 * when it renders the element. The constructors only chain setters, so omitted arguments leave
 * value null and checked false.
 */
package at.jku.fim.welearn.system.object.dialog;

public class DlgCheckBox extends DialogElement
{
    private String   value   = null;
    private boolean  checked = false;

    
    //--DlgCheckBox-----------------------------------------------------------------------

    public DlgCheckBox()
    {
    }

    public DlgCheckBox(String name,  String label)
    {
        setName(name);
        setLabel(label);
    }
    
    public DlgCheckBox(String name,  String label, String value)
    {
        setName(name);
        setLabel(label);
        setValue(value);
    }
    
    public DlgCheckBox(String name,  String label, String value, boolean checked)
    {
        setName(name);
        setLabel(label);
        setValue(value);
        setChecked(checked);
    }
    
    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
