/*
 * An Operate command that adds three progress flags and a MultiDialog; the single-dialog helpers
 * pass straight through to that MultiDialog.
 */
package at.jku.fim.welearn.system.object.command;

import at.jku.fim.welearn.system.object.dialog.MultiDialog;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;

public class ChangeProperties extends Operate
{
	/**
	 * Starts true while finished and applied start false, so a fresh command reads as initial,
	 * unfinished and not yet applied.
	 */
	private boolean init = true;
	private boolean finished;
	private boolean applied = false;
	private MultiDialog dialog;

	public ChangeProperties()
	{
		finished = false;
	}

	public boolean isInit()
	{
		return init;
	}
	public void setInit(boolean init)
	{
		this.init = init;
	}
	public boolean isFinished()
	{
		return finished;
	}
	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}
	public boolean isApplied()
	{
		return applied;
	}
	public void setApplied(boolean applied)
	{
		this.applied = applied;
	}
	public MultiDialog getDialog()
	{
		return dialog;
	}
	public void setDialog(MultiDialog dialog)
	{
		this.dialog = dialog;
	}
	/**
	 * This and findDialog require setDialog to have been called with a non-null MultiDialog first;
	 * otherwise they throw NullPointerException.
	 */
	public void addDialog(SingleDialog dialog)
	{
		this.dialog.addDialog(dialog);
	}
	public SingleDialog findDialog(String name)
	{
		return dialog.findDialog(name);
	}
}
