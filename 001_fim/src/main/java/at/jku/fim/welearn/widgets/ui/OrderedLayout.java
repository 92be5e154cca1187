package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.constraints.HorizontalAlignment;
import at.jku.fim.welearn.widgets.constraints.VerticalAlignment;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A layout that places its components one after the other, in a column or in a row. With the
 * style "form" each component is shown as caption, component and errors.
 */
public class OrderedLayout extends AbstractComponentContainer implements Layout {

	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * The components in their order.
	 */
	private LinkedList components = new LinkedList();

	private int orientation;

	/**
	 * Creates a vertical layout.
	 */
	public OrderedLayout() {
		this(ORIENTATION_VERTICAL);
	}

	public OrderedLayout(int orientation) {
		this.orientation = orientation;
	}

	public String getComponentType() {
		return "orderedlayout";
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Adds the component at the end.
	 */
	public void addComponent(Component c) {
		components.add(c);
		super.addComponent(c);
	}

	/**
	 * Adds the component at the beginning.
	 */
	public void addComponentAsFirst(Component c) {
		components.addFirst(c);
		super.addComponent(c);
	}

	/**
	 * Adds a glue that pushes the components after it to the far end of a row.
	 */
	public void addHorizontalGlue() {
		addComponent(new Box.HorizontalGlue());
	}

	public void removeComponent(Component c) {
		components.remove(c);
		super.removeComponent(c);
	}

	/**
	 * Puts the new component in the place of the old one, or at the end if the old one is not in
	 * this layout.
	 */
	public void replaceComponent(Component oldComponent, Component newComponent) {
		int index = components.indexOf(oldComponent);
		if (index < 0) {
			addComponent(newComponent);
		} else {
			removeComponent(oldComponent);
			components.add(index, newComponent);
			super.addComponent(newComponent);
		}
	}

	public Iterator getComponentIterator() {
		return Collections.unmodifiableList(components).iterator();
	}

	/**
	 * The layout takes the width of its contents.
	 */
	public boolean getExpandHorizontally() {
		return false;
	}

	/**
	 * The cells keep the alignment of the page.
	 */
	public HorizontalAlignment getHorizontalAlignment() {
		return null;
	}

	public VerticalAlignment getVerticalAlignment() {
		return null;
	}
}
