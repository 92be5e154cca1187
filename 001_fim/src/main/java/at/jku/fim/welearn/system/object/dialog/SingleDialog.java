/*
 * One dialog page holding its DialogElements in insertion order, plus a horizontal-layout flag
 * that starts false.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SingleDialog extends Dialog {
	
	private List elements = new ArrayList();
	private boolean horizontalLayout = false;

	public SingleDialog() {
	}

	public SingleDialog(String name, String label) {
		setName(name);
		setLabel(label);
	}

	
	public void addElement(DialogElement element) {
		elements.add(element);
	}

	public DialogElementIterator iterator() {
		return new DialogElementIterator(elements.iterator());
	}

	/**
	 * Asks each element in order to resolve the name through its own findDialogElement, so an
	 * element can match itself or something nested inside it; the first non-null answer wins, and
	 * a null name returns null at once.
	 */
	public DialogElement findDialogElement(String name) {
		if (name == null)
			return null;
		
		for (Iterator it = elements.iterator(); it.hasNext();) {
			DialogElement element = (DialogElement) it.next();
			
			DialogElement elem = element.findDialogElement(name);
			if (elem != null)
				return elem;
		}
		
		return null;
	}


	public boolean getHorizontalLayout() {
		return horizontalLayout;
	}

	public void setHorizontalLayout(boolean horizontalLayout) {
		this.horizontalLayout = horizontalLayout;
	}
}
