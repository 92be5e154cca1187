package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.constraints.HorizontalAlignment;
import at.jku.fim.welearn.widgets.constraints.VerticalAlignment;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A layout that lets its components flow like text, separated by spaces or, when vertical, by
 * line breaks.
 */
public class FlowLayout extends AbstractComponentContainer implements Layout {

	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	private LinkedList components = new LinkedList();

	private int orientation;

	/**
	 * Creates a horizontal layout.
	 */
	public FlowLayout() {
		this(ORIENTATION_HORIZONTAL);
	}

	public FlowLayout(int orientation) {
		this.orientation = orientation;
	}

	public String getComponentType() {
		return "flowlayout";
	}

	public int getOrientation() {
		return orientation;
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

	/**
	 * The flow keeps the alignment of the page.
	 */
	public HorizontalAlignment getHorizontalAlignment() {
		return null;
	}

	public VerticalAlignment getVerticalAlignment() {
		return null;
	}
}
