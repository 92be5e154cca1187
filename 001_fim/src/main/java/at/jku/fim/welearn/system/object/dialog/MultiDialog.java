/*
 * Groups SingleDialog pages into one composite dialog, kept in insertion order, and looks them up
 * by name. Lookups scan the list front to back and return the first hit, so with duplicate names
 * the earliest added page wins.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiDialog extends Dialog {

	private List dialogs = new ArrayList();

	public MultiDialog() {
	}

	public MultiDialog(String name, String label) {
		setName(name);
		setLabel(label);
	}


	public void addDialog(SingleDialog dialog) {
		dialogs.add(dialog);
	}

	public void removeDialog(SingleDialog dialog) {
		dialogs.remove(dialog);
	}

	public SingleDialogIterator iterator() {
		return new SingleDialogIterator(dialogs.iterator());
	}


	public SingleDialog findDialog(String name) {
		if (name == null)
			return null;

		for (Iterator it = dialogs.iterator(); it.hasNext();) {
			SingleDialog dialog = (SingleDialog) it.next();

			if (dialog != null && name.equals(dialog.getName()))
				return dialog;
		}

		return null;
	}

	/**
	 * Searches each page in turn through its own findDialogElement and returns the first element
	 * any page finds, or null.
	 */
	public DialogElement findDialogElement(String name) {
		if (name == null)
			return null;

		for (Iterator it = dialogs.iterator(); it.hasNext();) {
			SingleDialog dialog = (SingleDialog) it.next();

			DialogElement elem = dialog.findDialogElement(name);
			if (elem != null)
				return elem;
		}
		return null;
	}
}
