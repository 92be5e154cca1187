/*
 * Holds the state shared by every menu type: a title, a target, an optional toolbar, the current
 * item and an ordered list of top-level MenuItem trees. Lookups walk those trees depth first by
 * delegating to MenuItem.findParent and MenuItem.findMenuItem, and stop at the first hit.
 * Subclasses add only how the menu is rendered.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.basic.Target;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class of menus holding a list of menu items.
 * 
 */
public abstract class AbstractMenu extends AbstractOutputElement {

	private String title;

	private Target target;

	private Toolbar toolbar;

	/**
	 * Top-level items in insertion order. The collection is raw, so only the cast in
	 * MenuItemIterator makes sure it holds MenuItem objects.
	 */
	private Collection menuItems = new ArrayList();

	/**
	 * Never checked against menuItems; setting it does not add the item to the menu.
	 */
	private MenuItem currentItem;

	public AbstractMenu() {

	}

	public AbstractMenu(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public MenuItem getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(MenuItem currentItem) {
		this.currentItem = currentItem;
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	public void addItem(MenuItem item) {
		/* TODO was ist, wenn menu nur selektiert ist, aber kein currentItem */
		menuItems.add(item);
	}

	public MenuItemIterator iterator() {
		return new MenuItemIterator(menuItems.iterator());
	}

	/**
	 * Returns the MenuItem that directly holds item, searching each top-level tree in order. A
	 * top-level item has no parent MenuItem, so it yields null, and the search then goes on
	 * through the later items.
	 */
	public MenuItem findParent(MenuItem item) {
		MenuItemIterator myIterator = iterator();
		MenuItem found = null;
		while (found == null && myIterator.hasNext()) {
			MenuItem sub = myIterator.next();
			if (sub == item) {
				// the menuItem is directly inside the menu
				found = null;
			} else {
				found = sub.findParent(item);
			}
		}
		return found;
	}

	/**
	 * Returns the first item, in depth-first order over all trees, whose name equals name, or null
	 * if none matches.
	 */
	public MenuItem findMenuItem(String name) {
		MenuItemIterator myIterator = iterator();
		MenuItem found = null;
		while (found == null && myIterator.hasNext()) {
			found = myIterator.next().findMenuItem(name);
		}
		return found;
	}
}
