/*
 * Model of a multi-line text field with optional validation. Constraints added through
 * addConstraint are run by check in insertion order against the current text. The first failing
 * constraint supplies the error message that DialogHandler shows in red beneath the field.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DlgEditField extends DialogElement
{
    private String          text         = null;
    private List            constraints  = new ArrayList();
    private String          errorMsg     = null;
    
    //--DlgEditField----------------------------------------------------------------------

    public DlgEditField()
    {
    }
    
    public DlgEditField(String name, String label)
    {
        setName(name);
        setLabel(label);
    }
    
    public DlgEditField(String name, String label, String text)
    {
        setName(name);
        setLabel(label);
        setText(text);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
    
    public void addConstraint(Constraint constraint)
    {
        constraints.add(constraint);
    }

    /**
     * Stops at the first failing constraint and returns true when there are no constraints. A
     * passing run leaves errorMsg unchanged, so getErrorMessage is meaningful only after a false
     * result.
     */
    public boolean check()
    {
        Iterator it = constraints.iterator();
        while(it.hasNext())
        {
            Constraint con = (Constraint)it.next();
            if(!con.check(text))
            {
                errorMsg = con.getErrorMessage();
                return false;
            }
        }
        return true;
    }
    
    public String getErrorMessage()
    {
        return errorMsg;
    }

    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }
}
