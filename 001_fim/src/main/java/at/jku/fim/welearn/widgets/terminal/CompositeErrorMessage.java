package at.jku.fim.welearn.widgets.terminal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Several errors shown together; its level is the highest of theirs.
 */
public class CompositeErrorMessage implements ErrorMessage {

	/**
	 * The errors, in the order given.
	 */
	private List errors = new ArrayList();

	/**
	 * Creates a message of the errors of the collection; null entries are skipped.
	 */
	public CompositeErrorMessage(Collection errors) {
		for (Iterator i = errors.iterator(); i.hasNext();) {
			Object error = i.next();
			if (error != null) {
				this.errors.add(error);
			}
		}
	}

	/**
	 * Returns an iterator over the errors.
	 */
	public Iterator iterator() {
		return Collections.unmodifiableList(errors).iterator();
	}

	public int getErrorLevel() {
		int level = 0;
		for (Iterator i = errors.iterator(); i.hasNext();) {
			level = Math.max(level, ((ErrorMessage) i.next()).getErrorLevel());
		}
		return level;
	}

}
