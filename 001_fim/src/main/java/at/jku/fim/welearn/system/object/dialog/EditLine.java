/*
 * Model of a single-line text input with optional password masking and validation. check runs the
 * constraints in insertion order against the current text. The first failure's message is kept for
 * DialogHandler to show in a red row beneath the input.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditLine extends DialogElement
{
    /**
     * This field has no initializer, so text is null until set, and check then passes null to each
     * constraint.
     */
    private String          text;
    private boolean         password     = false;
    private List            constraints  = new ArrayList();
    private String          errorMsg     = null;

    
    //--EditLine----------------------------------------------------------------------

    public EditLine()
    {
    }
    
    public EditLine(String name, String label)
    {
        setName(name);
        setLabel(label);
    }
    
    public EditLine(String name, String label, String text)
    {
        setName(name);
        setLabel(label);
        setText(text);
    }

    public void addConstraint(Constraint constraint)
    {
        constraints.add(constraint);
    }

    /**
     * Stops at the first failing constraint and returns true when there are no constraints; a
     * success leaves errorMsg as it was.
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

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public boolean isPassword()
    {
        return password;
    }

    public void setPassword(boolean password)
    {
        this.password = password;
    }

    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }

    
}
