/*
 * Double-dispatch interface: each element class here implements accept by calling the overload for
 * its own type, so an implementation such as DialogHandler handles every kind separately.
 */
package at.jku.fim.welearn.system.object.dialog;

public interface DialogVisiter
{
    public void visit(EditLine          line);
    public void visit(DlgEditField      elem);
    public void visit(DlgStaticLine     elem);
    public void visit(DlgCheckBox       elem);
    public void visit(DlgRadioButton    elem);
    public void visit(DialogElemGroup   grp);
    public void visit(DlgOutputElementContainer elem);
    public void visit(DlgSelectiveList  list);
    public void visit(DlgSelectiveListEntry elem);
    public void visit(DlgButton elem);
}
