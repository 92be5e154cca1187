package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.constraints.Anchor;
import at.jku.fim.welearn.widgets.terminal.Sizeable;

import java.util.Collections;
import java.util.Iterator;

/**
 * A container with a caption that lays out its contents through a {@link Layout}: the components
 * added to a panel go to its layout. Without a layout of its own a panel uses a vertical
 * {@link OrderedLayout}.
 */
public class Panel extends AbstractComponentContainer implements Sizeable {

	/**
	 * The layout holding the contents.
	 */
	private Layout layout;

	/**
	 * The size; zero or less leaves it to the browser.
	 */
	private int width = -1;
	private int height = -1;

	public Panel() {
		this(null, null);
	}

	public Panel(String caption) {
		this(caption, null);
	}

	public Panel(Layout layout) {
		this(null, layout);
	}

	public Panel(String caption, Layout layout) {
		setCaption(caption);
		setLayout(layout);
	}

	public String getComponentType() {
		return "panel";
	}

	public Layout getLayout() {
		return layout;
	}

	/**
	 * Sets the layout holding the contents; <code>null</code> sets a new vertical
	 * <code>OrderedLayout</code>.
	 */
	public void setLayout(Layout newLayout) {
		if (newLayout == null) {
			newLayout = new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL);
		}
		if (layout != null) {
			super.removeComponent(layout);
		}
		layout = newLayout;
		super.addComponent(layout);
	}

	/**
	 * Adds the component to the layout.
	 */
	public void addComponent(Component c) {
		layout.addComponent(c);
	}

	public void removeComponent(Component c) {
		layout.removeComponent(c);
	}

	public void removeAllComponents() {
		layout.removeAllComponents();
	}

	public void replaceComponent(Component oldComponent, Component newComponent) {
		layout.replaceComponent(oldComponent, newComponent);
	}

	/**
	 * Whether the component is in the layout.
	 */
	public boolean containsComponent(Component c) {
		return layout instanceof AbstractComponentContainer && ((AbstractComponentContainer) layout).containsComponent(c);
	}

	/**
	 * Iterates over the layout, the only direct child of the panel.
	 */
	public Iterator getComponentIterator() {
		return Collections.singletonList(layout).iterator();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The size is given in pixels.
	 */
	public int getWidthUnits() {
		return UNITS_PIXELS;
	}

	public int getHeightUnits() {
		return UNITS_PIXELS;
	}

	/**
	 * A panel is placed by the layout that holds it, so it has no anchor of its own.
	 */
	public Anchor getAnchor() {
		return null;
	}
}
