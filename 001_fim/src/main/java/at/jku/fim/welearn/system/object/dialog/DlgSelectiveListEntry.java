/*
 * One option of a DlgSelectiveList: a label, a submitted value and an initial selected state,
 * which DialogHandler copies into an Option when it renders the owning list. accept still
 * dispatches to the visitor, but DialogHandler's overload for entries does nothing, because the
 * list renders its entries itself.
 */
package at.jku.fim.welearn.system.object.dialog;

public class DlgSelectiveListEntry extends DialogElement
{
    private String   value    = null;
    private boolean  selected = false;

    
    //--DlgSelectiveListEntry-----------------------------------------------------------------------

    public DlgSelectiveListEntry()
    {
    }
    
    public DlgSelectiveListEntry(String name, String label)
    {
        setName(name);
        setLabel(label);
    }
    
    /**
     * Constructors that omit value leave it null, and those that omit selected leave it false.
     */
    public DlgSelectiveListEntry(String name, String label, String value)
    {
        setName(name);
        setLabel(label);
        this.value = value;
    }
    
    public DlgSelectiveListEntry(String name, String label, boolean selected)
    {
        setName(name);
        setLabel(label);
        this.selected = selected;
    }
    
    public DlgSelectiveListEntry(String name, String label, String value, boolean selected)
    {
        setName(name);
        setLabel(label);
        this.value = value;
        this.selected = selected;
    }
    
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }

    
}
