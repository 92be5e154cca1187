package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.constraints.Anchor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A layout that places its components in the cells of a grid. A component covers an area from
 * cell (x1, y1) to cell (x2, y2), both included, and sits in it at its anchor.
 */
public class GridLayout extends AbstractComponentContainer implements Layout {

	/**
	 * The areas, ordered by their top row, then their left column.
	 */
	private List areas = new ArrayList();

	private int width;
	private int height;

	/**
	 * Creates a grid of the given number of columns and rows.
	 */
	public GridLayout(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String getComponentType() {
		return "gridlayout";
	}

	/**
	 * Returns the number of columns.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the number of rows.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Places the component in the first cell that no area covers, row by row.
	 */
	public void addComponent(Component c) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (areaAt(x, y) == null) {
					addComponent(c, x, y, x, y, null);
					return;
				}
			}
		}
		throw new IllegalArgumentException("The grid has no free cell");
	}

	public void addComponent(Component c, int x, int y) {
		addComponent(c, x, y, x, y, null);
	}

	public void addComponent(Component c, int x, int y, Anchor anchor) {
		addComponent(c, x, y, x, y, anchor);
	}

	public void addComponent(Component c, int x1, int y1, int x2, int y2) {
		addComponent(c, x1, y1, x2, y2, null);
	}

	/**
	 * Places the component in the area from (x1, y1) to (x2, y2).
	 */
	public void addComponent(Component c, int x1, int y1, int x2, int y2, Anchor anchor) {
		areas.add(new Area(c, x1, y1, x2, y2, anchor));
		Collections.sort(areas, new Comparator() {
			public int compare(Object a, Object b) {
				Area first = (Area) a;
				Area second = (Area) b;
				return first.y1 != second.y1 ? first.y1 - second.y1 : first.x1 - second.x1;
			}
		});
		super.addComponent(c);
	}

	public void removeComponent(Component c) {
		for (Iterator i = areas.iterator(); i.hasNext();) {
			if (((Area) i.next()).component == c) {
				i.remove();
			}
		}
		super.removeComponent(c);
	}

	/**
	 * Puts the new component in the area of the old one.
	 */
	public void replaceComponent(Component oldComponent, Component newComponent) {
		for (Iterator i = areas.iterator(); i.hasNext();) {
			Area area = (Area) i.next();
			if (area.component == oldComponent) {
				super.removeComponent(oldComponent);
				area.component = newComponent;
				super.addComponent(newComponent);
				return;
			}
		}
		addComponent(newComponent);
	}

	public Iterator getComponentIterator() {
		List components = new ArrayList();
		for (Iterator i = areas.iterator(); i.hasNext();) {
			components.add(((Area) i.next()).component);
		}
		return components.iterator();
	}

	/**
	 * Iterates over the areas, ordered by their top row, then their left column.
	 */
	public Iterator areaIterator() {
		return Collections.unmodifiableList(areas).iterator();
	}

	private Area areaAt(int x, int y) {
		for (Iterator i = areas.iterator(); i.hasNext();) {
			Area area = (Area) i.next();
			if (area.x1 <= x && x <= area.x2 && area.y1 <= y && y <= area.y2) {
				return area;
			}
		}
		return null;
	}

	/**
	 * The cells a component covers.
	 */
	public static class Area {

		private Component component;
		private int x1, y1, x2, y2;
		private Anchor anchor;

		Area(Component component, int x1, int y1, int x2, int y2, Anchor anchor) {
			this.component = component;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.anchor = anchor;
		}

		public Component getComponent() {
			return component;
		}

		public int getX1() {
			return x1;
		}

		public int getY1() {
			return y1;
		}

		public int getX2() {
			return x2;
		}

		public int getY2() {
			return y2;
		}

		public Anchor getAnchor() {
			return anchor;
		}
	}
}
