/*
 * Read-only dialog line: DialogHandler renders the label and the text as two plain text cells,
 * with no input control and no validation, so the line takes no user input.
 */
package at.jku.fim.welearn.system.object.dialog;

public class DlgStaticLine extends DialogElement
{
    private String  text  = null;

    
    //--DlgStaticLine----------------------------------------------------------------------

    public DlgStaticLine()
    {
    }
    
    public DlgStaticLine(String name, String label)
    {
        setName(name);
        setLabel(label);
    }
    
    public DlgStaticLine(String name, String label, String text)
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

    public void accept(DialogVisiter visiter)
    {
        visiter.visit(this);
    }

    
}
