package at.jku.fim.welearn.widgets.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The layout of a dialog: a title area on top, the main area, and a bottom area for the buttons. A component added
 * without an area goes to the main area.
 */
public class DialogLayout extends AbstractComponentContainer implements Layout {

	public static final int TITLE_AREA = 0;
	public static final int MAIN_AREA = 1;
	public static final int BOTTOM_AREA = 2;

	/**
	 * The components of each area, in order.
	 */
	private List[] areas = { new ArrayList(), new ArrayList(), new ArrayList() };

	public DialogLayout() {
	}

	public String getComponentType() {
		return "dialoglayout";
	}

	public void addComponent(Component c) {
		addComponent(c, MAIN_AREA);
	}

	public void addComponent(Component c, int area) {
		areas[area].add(c);
		super.addComponent(c);
	}

	public void removeComponent(Component c) {
		for (int i = 0; i < areas.length; i++) {
			areas[i].remove(c);
		}
		super.removeComponent(c);
	}

	/**
	 * Iterates over the components of one area.
	 */
	public Iterator getComponentIterator(int area) {
		return Collections.unmodifiableList(areas[area]).iterator();
	}

	/**
	 * Iterates over the components of all areas, from the title to the bottom.
	 */
	public Iterator getComponentIterator() {
		List all = new ArrayList();
		for (int i = 0; i < areas.length; i++) {
			all.addAll(areas[i]);
		}
		return all.iterator();
	}

}
