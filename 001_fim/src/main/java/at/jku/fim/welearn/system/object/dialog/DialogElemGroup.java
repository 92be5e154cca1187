/*
 * A dialog element holding an ordered list of child elements plus border and layout flags,
 * offering search by name and a visitor hook.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogElemGroup extends DialogElement
{
	private List elements = new ArrayList();
	private boolean border = false;
	private boolean verticalLayout = false;

	public DialogElemGroup()
	{
	}

	public DialogElemGroup(boolean border)
	{
		setBorder(border);
	}

	public DialogElemGroup(String name, String label)
	{
		setName(name);
		setLabel(label);
	}

	public DialogElemGroup(String name, String label, boolean border)
	{
		setName(name);
		setLabel(label);
		setBorder(border);
	}

	public void addElement(DialogElement element)
	{
		elements.add(element);
	}

	public DialogElementIterator iterator()
	{
		return new DialogElementIterator(elements.iterator());
	}

	/**
	 * Depth-first search in insertion order: each child's own findDialogElement is asked and the
	 * first non-null hit wins; a null name returns null without searching.
	 */
	public DialogElement findDialogElement(String name)
	{
		if (name == null)
		{
			return null;
		}

		Iterator it = elements.iterator();
		while (it.hasNext())
		{
			DialogElement element = ((DialogElement)it.next()).findDialogElement(name);
			if (element != null)
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * Only dispatches to the group overload; the visitor decides whether to descend, as
	 * DialogEvaluator does by visiting each child.
	 */
	@Override
	public void accept(DialogVisiter visiter)
    {
	    visiter.visit(this);
    }

	public boolean hasBorder()
	{
		return border;
	}

	public void setBorder(boolean border)
	{
		this.border = border;
	}

	public boolean getVerticalLayout()
	{
		return verticalLayout;
	}

	public void setVerticalLayout(boolean verticalLayout)
	{
		this.verticalLayout = verticalLayout;
	}
}
