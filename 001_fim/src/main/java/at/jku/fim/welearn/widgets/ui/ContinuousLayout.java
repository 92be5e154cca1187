package at.jku.fim.welearn.widgets.ui;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A layout that renders its components one after the other with no markup of its own. A
 * "core only" layout renders only the contents of its components, without their captions and
 * frames.
 */
public class ContinuousLayout extends AbstractComponentContainer implements Layout {

	private LinkedList components = new LinkedList();

	private boolean coreOnly;

	public ContinuousLayout(boolean coreOnly) {
		this.coreOnly = coreOnly;
	}

	public String getComponentType() {
		return "continuouslayout";
	}

	public boolean getCoreOnly() {
		return coreOnly;
	}

	public void addComponent(Component c) {
		components.add(c);
		super.addComponent(c);
	}

	public void removeComponent(Component c) {
		components.remove(c);
		super.removeComponent(c);
	}

	public Iterator getComponentIterator() {
		return Collections.unmodifiableList(components).iterator();
	}
}
