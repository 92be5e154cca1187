/*
 * Model of one radio button: besides name and label it holds a group name, a value and a checked
 * state. DialogHandler uses the group name, not the name, as the rendered control's name. So
 * buttons sharing a group name form one exclusive choice, and the value of the checked one is
 * submitted.
 */
package at.jku.fim.welearn.system.object.dialog;

public class DlgRadioButton extends DialogElement
{
    private String   groupname           = null;
    private String   value               = null;
    private boolean  checked             = false;
    
    //--DlgRadioButton-----------------------------------------------------------------------

    public DlgRadioButton()
    {
    }
    
    /**
     * This constructor and the parameterless one leave groupname null, and that null is what
     * DialogHandler passes as the control name.
     */
    public DlgRadioButton(String name,  String label)
    {
        setName(name);
        setLabel(label);
    }
    
    public DlgRadioButton(String name,  String label, String groupname)
    {
        setName(name);
        setLabel(label);
        setGroupname(groupname);
    }
    
    public DlgRadioButton(String name,  String label, String groupname, String value)
    {
        setName(name);
        setLabel(label);
        setGroupname(groupname);
        setValue(value);
    }
    
    public DlgRadioButton(String name,  String label, String groupname, String value, boolean checked)
    {
        setName(name);
        setLabel(label);
        setValue(value);
        setGroupname(groupname);
        setChecked(checked);
    }
    
    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }

    public String getGroupname()
    {
        return groupname;
    }

    public void setGroupname(String groupname)
    {
        this.groupname = groupname;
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
