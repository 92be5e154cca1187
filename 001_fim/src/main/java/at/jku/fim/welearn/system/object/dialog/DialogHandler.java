/*
 * Drives a form-based dialog across requests. On the first call, doDialog renders the form from a
 * Dialog model. On each later call it reads the submitted button parameters from the Operate and
 * then cancels, picks a custom button, redisplays the form, or hands the input to DialogEvaluator
 * to apply or finish. Rendering works as a visitor: buildDialog walks the dialog's elements, and
 * each element calls back into the matching visit overload. Every visit appends rows to the shared
 * table field, which group and horizontal-layout handling temporarily swap for a nested table. The
 * built form is wrapped with the source object and set as the output of the Operate.
 */
package at.jku.fim.welearn.system.object.dialog;

import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogHandler implements DialogVisiter {

    /**
     * Display sizes: EDITLINE_SIZE is the width given to each single-line input, and the other two
     * are the column and row counts of each multi-line text area.
     */
    private static int EDITLINE_SIZE      = 65;
    private static int EDITFIELD_COLS     = 50;
    private static int EDITFIELD_ROWS     = 10;

    private Dialog dialog;
    /**
     * Table that the visit methods currently append rows to. buildDialog and the group visit
     * replace it with a nested table and restore it afterwards, so it only has meaning during a
     * build.
     */
    private Table  table                  = null;
    private int    state                  = 0; //0=start, 1=running
    /**
     * Once true, doDialog and refreshDialog do nothing, and no method here sets it back to false.
     */
    private boolean finished              = false;
    /**
     * True after input passed evaluation through apply or submit. It is cleared on cancel, on a
     * plain redisplay and at the start of a new round.
     */
    private boolean applied               = false;
    private String finishLabel            = "OK";
    private String applyLabel             = "Apply";
    private String cancelLabel            = "Cancel";
    private boolean showFinishButton      = true;
    private boolean showApplyButton       = true;
    private boolean showCancelButton      = true;
    private boolean readonly              = false;
    
    /**
     * Names of the custom buttons met while building. In the running state they are checked in
     * order against the request parameters to tell which one was pressed.
     */
    private List    customButtons         = new ArrayList();
    /**
     * Name of the custom button pressed in the last running round; the next doDialog call starts
     * over and clears it.
     */
    private String  selectedCustomButton  = null;
    
    
    //--DialogHandler------------------------------------------------------------------------
    
    private SystemObject source = null;
    
    public DialogHandler(Dialog dlg)
    {
        dialog = dlg;
    }

    public Dialog getDialog()
    {
        return dialog;
    }
    
    public void setDialog(Dialog dialog)
    {
        this.dialog = dialog;
    }
    
    public boolean isFinished()
    {
        return finished;
    }
    
    public boolean isApplied()
    {
        return applied;
    }
    
    public String getFinishLabel()
    {
        return finishLabel;
    }
    
    public void setFinishLabel(String finishLabel)
    {
        this.finishLabel = finishLabel;
    }
    
    public String getApplyLabel()
    {
        return applyLabel;
    }
    
    public void setApplyLabel(String applyLabel)
    {
        this.applyLabel = applyLabel;
    }
    
    public String getCancelLabel()
    {
        return cancelLabel;
    }
    
    public void setCancelLabel(String cancelLabel)
    {
        this.cancelLabel = cancelLabel;
    }
    
    
    /**
     * The first call (state 0) only renders the form and switches to running. In the running state
     * the parameters are checked in a fixed priority: cancel, then custom buttons, then submit or
     * apply. So a request that carries both cancel and submit is treated as a cancel.
     */
    public void doDialog(Operate op)
    {
        if(finished) return;
        switch (state)
        {
            case 0:
                applied = false;
                selectedCustomButton = null;
                buildDialog(op);
                state = 1;
            break;
            
            case 1:
				//check "cancel"
				if (op.getParameter("cancel") != null)
				{
					applied = false;
					// Cancel ends the dialog without rendering anything, so no output is set on op
					// for this request.
					finished = true;
					state = 0;
					return;
				}
				
				//check custom buttons
				{
				    String buttonName;
				    Iterator iterator = customButtons.iterator();
					while (iterator.hasNext()) {
					    buttonName = (String)iterator.next();
						if (op.getParameter(buttonName)!=null) {
						    // A custom button also produces no output. State goes back to 0, so
						    // the caller can read getSelectedCustomButton now, and the next
						    // doDialog call clears it and renders the form afresh.
						    selectedCustomButton = buttonName;
							state = 0;
							return;
						}
					}
				}
				
                //check "submit" or "apply"
                String submitValue  = op.getParameter("submit");
                String applyValue   = op.getParameter("apply");
                // Neither submit nor apply is present, so the current values are simply shown
                // again with applied reset.
                if(submitValue==null && applyValue==null) {
                	buildDialog(op);
                	applied = false;
                }
                else
                {
                	// On a false result the form is rebuilt. The rebuild calls check on each edit
                	// line and edit field, which adds a red error row for any failed constraint.
                	if(!new DialogEvaluator(dialog).evaluateDialog(op))
                	{
                		buildDialog(op);
                	}
                	else
                	{
                		applied = true;
                		// Worked case: if the parameters hold apply but not submit and evaluation
                		// succeeds, applied becomes true, finished stays false and the form is
                		// rendered again for further edits. With submit present, finished becomes
                		// true and no new output is built.
                		finished = submitValue!=null;
                		if(!finished) buildDialog(op);
                	}
                }
            break;

            default:
                applied = false;
                buildDialog(op);
                state = 1;
            break;
        }
    }
    
    
    /**
     * Re-renders the current state of the dialog model without reading any button parameters.
     */
    public void refreshDialog(Operate op)
    {
       if (finished == false)
           buildDialog(op);
    }
    

    //--DialogVisiter------------------------------------------------------------------------

    public void visit(EditLine line)
    {
        // Each edit line becomes a label cell and an input cell. The readonly flag applies to the
        // input, and the password flag switches it to masked entry.
        Row        row = new Row();
        row.addCell(new Cell(new Text(line.getLabel())));
        InputText ity = new InputText(line.getName(), EDITLINE_SIZE, 500, readonly);
        ity.setValue(line.getText());
        ity.setPassword(line.isPassword());
        row.addCell(new Cell(ity));
        table.addRow(row);

        // check runs during rendering, so each build re-validates the current text. A failed
        // constraint adds a second row whose blank first cell keeps the red message under the
        // input column.
        if(!line.check())
        {
            Font font = new Font();
            font.setColor(Color.RED);
            row = new Row();
            row.addCell(new Cell(SpecialCharacter.NBSP));
            row.addCell(new Cell(new Text(line.getErrorMessage(),font)));
            table.addRow(row);
        }
    }

    public void visit(DlgEditField field)
    {
        Row row = new Row();
        Cell cell = new Cell(new Text(field.getLabel()));
        // Top alignment keeps the label level with the first line of the multi-row text area.
        cell.setVerticalAlign(VerticalAlign.TOP);
        row.addCell(cell);
        TextArea ity = new TextArea(field.getName(), EDITFIELD_COLS, EDITFIELD_ROWS, readonly);
        ity.setValue(field.getText());
        row.addCell(new Cell(ity));
        table.addRow(row);

        if(!field.check())
        {
            Font font = new Font();
            font.setColor(Color.RED);
            row = new Row();
            row.addCell(new Cell(SpecialCharacter.NBSP));
            row.addCell(new Cell(new Text(field.getErrorMessage(),font)));
            table.addRow(row);
        }
    }

    public void visit(DlgStaticLine line)
    {
        Row        row = new Row();
        row.addCell(new Cell(new Text(line.getLabel())));
        row.addCell(new Cell(new Text(line.getText())));
        table.addRow(row);
    }
    
    public void visit(DlgCheckBox elem)
    {
        // The checkbox carries its own label, so the whole control sits in a single cell instead
        // of a label-and-control pair.
        Row row = new Row();
        CheckBox cb = new CheckBox();
        cb.setName(elem.getName());
        cb.setLabel(elem.getLabel());
        cb.setValue(elem.getValue());    
        cb.setChecked(elem.isChecked());
        cb.setReadonly(readonly);
        row.addCell(new Cell(cb));
        table.addRow(row);
    }

    public void visit(DlgRadioButton elem)
    {
        Row row = new Row();
        RadioButton rb = new RadioButton();
        // The rendered control is named after the group name, not the element name, so radio
        // buttons sharing a group name submit as one choice.
        rb.setName(elem.getGroupname());
        rb.setLabel(elem.getLabel());
        rb.setValue(elem.getValue());    
        rb.setChecked(elem.isChecked());
        rb.setReadonly(readonly);
        row.addCell(new Cell(rb));
        table.addRow(row);
    }
    
    public void visit(DialogElemGroup grp)
    {
        Row row         = new Row();
        Cell lableCell  = new Cell();
        lableCell.setVerticalAlign(VerticalAlign.TOP);
        String label = grp.getLabel();
        if(label!=null && label.length()!=0) lableCell.addElement(new Text(label));
        row.addCell(lableCell);

        // Children are rendered into a fresh table while the enclosing table is held in a local
        // variable. This lets nested groups each restore their own parent. The restore must come
        // only after the children have been visited.
        Table tableBack = table;
        table = new Table();

        DialogElementIterator iterator = grp.iterator();
        while(iterator.hasNext())
            iterator.next().accept(this);
    
        // Vertical layout puts a break and then the content, boxed or not, inside the label cell,
        // giving a one-cell row. Otherwise the content goes into a second cell beside the label.
        // For example, a bordered horizontal group yields the label cell plus a cell holding a Box
        // around the child table.
        if(grp.hasBorder())
        {
            Box box = new Box();
            box.addElement(table);
            if(grp.getVerticalLayout())
            {
                lableCell.setNowrap(true);
                lableCell.addElement(new Break());
                lableCell.addElement(box);
            }
            else
            {
                row.addCell(new Cell(box));
            }
        }
        else
        {
            if(grp.getVerticalLayout())
            {
                lableCell.setNowrap(true);
                lableCell.addElement(new Break());
                lableCell.addElement(table);
            }
            else
            {
                row.addCell(new Cell(table));
            }
        }
        tableBack.addRow(row);

        table = tableBack;
    }
    
    public void visit(DlgSelectiveList list)
    {
        Row     row      = new Row();
        Cell    cell     = new Cell();
        cell.setVerticalAlign(VerticalAlign.TOP);
        String  label    = list.getLabel();
        // A null or empty label leaves the cell empty but still present, so the select stays in
        // the second column.
        if(label!=null && label.length()!=0) cell.addElement(new Text(label));
        row.addCell(cell);

        Select select = new Select();
        select.setName(list.getName());
        select.setSize(list.getSize());
        select.setMultiple(list.isMultiple());
        select.setReadonly(readonly);

        // Entries become options here, which is why the visit for a single entry below has an
        // empty body.
        DlgSelectiveListEntryIterator iterator = list.iterator();
        while(iterator.hasNext())
        {
            DlgSelectiveListEntry entry = iterator.next();
            Option opt = new Option();
            opt.setLabel(entry.getLabel());
            opt.setSelected(entry.isSelected());
            opt.setValue(entry.getValue());
            select.addOption(opt);
        }

        row.addCell(new Cell(select));
        table.addRow(row);
    }

    public void visit(DlgSelectiveListEntry entry)
    {
    }

    public void visit(DlgOutputElementContainer elem)
    {
        OutputElementIterator iterator = elem.iterator();
        while(iterator.hasNext())
        {
            OutputElement oe = iterator.next();
            Cell cell = new Cell(oe);
            // Spanning two columns lets each free output element use the width of both the label
            // column and the control column, one row per element.
            cell.setColspan(2);
            table.addRow(new Row(cell));
        }
    }

    public void visit(DlgButton elem)
    {
        // Recording the name is what lets doDialog later recognise that this button was pressed.
        customButtons.add(elem.getName());
        table.addRow(new Row(new Cell(new Submit(elem.getLabel(), elem.getName(), elem.isDisabled()))));
    }

    /**
     * Builds the full form for the current request and sets it as op's output. dialog must be a
     * MultiDialog or a SingleDialog, since anything else fails the cast below with a
     * ClassCastException.
     */
    private void buildDialog(Operate op)
    {
        ObjectInetReference retStep = op.newObjectReference();
		Form form = new Form(dialog.getName(), retStep.toString());
        Table table2 = new Table();

        // A multi dialog gets one labeled box per single dialog, stacked as rows of the outer
        // table. A single dialog gets one box labeled with the dialog label.
        if(dialog instanceof MultiDialog)
        {
            SingleDialogIterator iterator = ((MultiDialog)dialog).iterator();
            while(iterator.hasNext())
            {
                SingleDialog dlg = iterator.next();
                this.table = new Table();
                table2.addRow(new Row(new Cell(new Box(dlg.getLabel(),this.table))));
                Row row = new Row();
                Table tableBack = this.table;
                
                // Horizontal layout adds one row to the box's table up front and, before each
                // element, appends a new cell with its own table to that row. For example, three
                // elements give one row of three cells. Without this layout, every element appends
                // rows to the box's table and the elements stack vertically.
                if(dlg.getHorizontalLayout()) tableBack.addRow(row);
                DialogElementIterator iterator2 = dlg.iterator();
                while(iterator2.hasNext())
                {
                    if(dlg.getHorizontalLayout())
                    {
                        this.table = new Table();
                        Cell cell = new Cell();
                        row.addCell(cell);
                        cell.addElement(this.table);
                    }
                    iterator2.next().accept(this);
                }
                this.table = tableBack;
            }
        }
        else
        {
            SingleDialog dlg = (SingleDialog)dialog;
            this.table = new Table();
            table2.addRow(new Row(new Cell(new Box(dialog.getLabel(), this.table))));
            Row row = new Row();
            Table tableBack = this.table;
                
            if(dlg.getHorizontalLayout()) tableBack.addRow(row);
            DialogElementIterator iterator = dlg.iterator();
            while(iterator.hasNext())
            {
                if(dlg.getHorizontalLayout())
                {
                    this.table = new Table();
                    Cell cell = new Cell();
                    row.addCell(cell);
                    cell.addElement(this.table);
                }
                iterator.next().accept(this);
            }
            this.table = tableBack;
        }

        Cell cell = new Cell();
        // The buttons are right-aligned in one cell in the order cancel, apply, finish. Their
        // names cancel, apply and submit are the parameters doDialog tests, so the two places must
        // stay in step.
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        if(showCancelButton)
        	cell.addElement(new Submit(cancelLabel, "cancel"));
        	
        if(showApplyButton)
        	cell.addElement(new Submit(applyLabel, "apply"));
        	
        if(showFinishButton)
        	cell.addElement(new Submit(finishLabel, "submit"));
        	
        table2.addRow(new Row(cell));
        
        form.addElement(table2);
        
        // The output carries the object given to setSource, or null if none was set.
        SingleOutput output = new SingleOutput(source);
        output.addElement(form);
        op.setOutput(output);
    }
	
	/**
	 * The show flags, like the labels, are read only by buildDialog, so changes take effect at the
	 * next render.
	 */
	public boolean showFinishButton()
	{
		return showFinishButton;
	}
	
	public void setShowFinishButton(boolean showFinishButton)
	{
		this.showFinishButton = showFinishButton;
	}
	
	public boolean showApplyButton()
	{
		return showApplyButton;
	}
	
	public void setShowApplyButton(boolean showApplyButton)
	{
		this.showApplyButton = showApplyButton;
	}
	
	public boolean showCancelButton()
	{
		return showCancelButton;
	}
	
	public void setShowCancelButton(boolean showCancelButton)
	{
		this.showCancelButton = showCancelButton;
	}
	
    public boolean isReadonly()
    {
        return readonly;
    }

    /**
     * The readonly flag is passed to every input, text area, checkbox, radio button and select
     * built afterwards.
     */
    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
    }
    
    public String getSelectedCustomButton()
    {
        return selectedCustomButton;
    }
    
    public SystemObject getSource()
    {
        return source;
    }
    
    public void setSource(SystemObject source)
    {
        this.source = source;
    }
    
}
