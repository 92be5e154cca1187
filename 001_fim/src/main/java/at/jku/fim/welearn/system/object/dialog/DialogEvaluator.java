/*
 * Copies submitted request values from an Operate command into the elements of a dialog and
 * validates text fields. evaluateDialog walks every element, each element's accept calls back the
 * matching visit method, and groups recurse into their children.
 */
package at.jku.fim.welearn.system.object.dialog;

import at.jku.fim.welearn.system.object.command.Operate;

public class DialogEvaluator implements DialogVisiter
{
	private Dialog dialog;
	private Operate operate;
	/**
	 * Only ever set to false and never reset, so a reused evaluator keeps reporting failure after
	 * one failed check.
	 */
	private boolean success = true;

	public DialogEvaluator(Dialog dialog)
	{
		this.dialog = dialog;
	}

	public boolean evaluateDialog(Operate operate)
	{
		this.operate = operate;
		// Anything that is not a MultiDialog is cast to SingleDialog, so any other Dialog type
		// would throw ClassCastException.
		if (dialog instanceof MultiDialog)
		{
			SingleDialogIterator it = ((MultiDialog)dialog).iterator();
			while (it.hasNext())
			{
				SingleDialog singleDialog = it.next();
				DialogElementIterator it2 = singleDialog.iterator();
				while (it2.hasNext())
				{
					DialogElement element = it2.next();
					element.accept(this);
				}
			}
		}
		else
		{
			DialogElementIterator it = ((SingleDialog)dialog).iterator();
			while (it.hasNext())
			{
				DialogElement element = it.next();
				element.accept(this);
			}
		}
		return success;
	}

	public void visit(DlgOutputElementContainer output)
	{
	}

	public void visit(DlgButton button)
	{
	}

	public void visit(DlgRadioButton button)
	{
		String value = operate.getParameter(button.getGroupname());
		if (value != null)
		{
			button.setChecked(value.equals(button.getValue()));
		}
	}

	/**
	 * Browsers omit unchecked boxes from a submission, so an absent parameter means unchecked; a
	 * present but different value leaves the box as it was.
	 */
	public void visit(DlgCheckBox button)
	{
		String value = operate.getParameter(button.getName());
		if (value == null)
		{
			button.setChecked(false);
		}
		else
		{			
			if (value.equals(button.getValue()))
			{
				button.setChecked(true);
			}
		}
	}

	public void visit(EditLine line)
	{
		String value = operate.getParameter(line.getName());
		if (value != null)
		{
			if (value.length() == 0)
			{
				line.setText(null);
			}
			else if (!value.equals(line.getText()))
			{
				line.setText(value);
			}
		}
		// Validation runs even when no value was submitted, and a failure does not stop the walk,
		// so every remaining field is still updated.
		if (!line.check())
		{
			success = false;
		}
	}

	public void visit(DlgEditField field)
	{
		String value = operate.getParameter(field.getName());
		if (value != null)
		{
			if (value.length() == 0)
			{
				field.setText(null);
			}
			else if (!value.equals(field.getText()))
			{
				field.setText(value);
			}
		}
		if (!field.check())
		{
			success = false;
		}
	}

	public void visit(DlgStaticLine line)
	{
	}

	public void visit(DlgSelectiveList list)
	{
		// Reset all entries
		DlgSelectiveListEntryIterator it = list.iterator();
		while (it.hasNext())
		{
			it.next().setSelected(false);
		}

		// Select every entry whose label or value was submitted
		String[] values = this.operate.getParameters(list.getName());
		if (values == null || values.length == 0)
		{
			return;			
		}
		// Matches either label or value; for example submitted "b" selects an entry labeled "b" or
		// one whose value is "b", and several submitted values can select several entries.
		for (int i = 0; i < values.length; i++)
		{
			it = list.iterator();
			while (it.hasNext())
			{
				DlgSelectiveListEntry entry = it.next();
				if (values[i].equals(entry.getLabel()) || values[i].equals(entry.getValue()))
				{
					entry.setSelected(true);
				}
			}
		}
	}

	public void visit(DlgSelectiveListEntry entry)
	{
	}

	public void visit(DialogElemGroup group)
	{
		DialogElementIterator it = group.iterator();
		while (it.hasNext())
		{
			DialogElement element = it.next();
			element.accept(this);
		}
	}
}
