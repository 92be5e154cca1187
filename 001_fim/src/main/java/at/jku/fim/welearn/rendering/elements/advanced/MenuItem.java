/*
 * A menu tree node. Each MenuItem carries display data (label, description, icon, reference,
 * target, click script), enabled and visible flags, and an ordered list of child items. Menus are
 * built by nesting items with addItem, and the search methods recurse depth first through the
 * children, stopping at the first match. findParent and containsMenuItem compare items by
 * identity, while findMenuItem compares by name.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Target;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A MenuItem is the only member of the composite pattern. All of the different
 * kind of menus can be built with that class.
 * 
 */
public class MenuItem {

	private Collection subItems = new ArrayList();

	private String name;

	private String label;

	private String description;

	private Icon icon;

	private String reference;

	private Target target;

	/**
	 * Items start out enabled and visible.
	 */
	private boolean enabled = true;

	private boolean visible = true;

	private JavaScript onClick;

	public MenuItem() {

	}

	public MenuItem(String label) {
		this.label = label;
	}

	public MenuItem(String label, String reference) {
		this.label = label;
		this.reference = reference;
	}

	public MenuItem(String label, String reference, Target target) {
		this.label = label;
		this.reference = reference;
		this.target = target;
	}

	/**
	 * Returns the node whose direct child is menuItem, or null if menuItem is not below this node.
	 * Example: A holds B and B holds C. A.findParent(C) sees that B is not C, then calls
	 * B.findParent(C), which returns B.
	 */
	public MenuItem findParent(MenuItem menuItem) {
		MenuItemIterator myIterator = iterator();
		MenuItem found = null;
		while (found == null && myIterator.hasNext()) {
			MenuItem sub = myIterator.next();
			if (sub == menuItem) {
				// parent found
				found = this;
			} else {
				found = sub.findParent(menuItem);
			}
		}
		return found;
	}

	/**
	 * A null name never matches anything, and an item whose own name is null fails the equals
	 * check and is skipped.
	 */
	public MenuItem findMenuItem(String name) {
		if (name == null) {
			return null;
		}

		if (name.equals(getName())) {
			return this;
		}

		MenuItemIterator myIterator = iterator();
		MenuItem found = null;
		while (found == null && myIterator.hasNext()) {
			found = myIterator.next().findMenuItem(name);
		}
		return found;
	}

	/**
	 * Returns true if the menuItem is not a parent.
	 */
	public boolean isLeaf() {
		return subItems.size() == 0;
	}

	/**
	 * True when menuItem is this node or any descendant, by identity. The loop stops at the first
	 * child subtree that contains it.
	 */
	public boolean containsMenuItem(MenuItem menuItem) {
		boolean result = false;

		if (menuItem == this) {
			result = true;
		} else {
			MenuItemIterator myIterator = iterator();
			while (result == false && myIterator.hasNext()) {
				result = myIterator.next().containsMenuItem(menuItem);
			}
		}
		return result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * There is no null or duplicate check, so the same item can be added twice or under several
	 * parents.
	 */
	public void addItem(MenuItem item) {
		subItems.add(item);
	}

	public MenuItemIterator iterator() {
		return new MenuItemIterator(subItems.iterator());
	}

	public JavaScript getOnClick() {
		return onClick;
	}

	public void setOnClick(JavaScript onClick) {
		this.onClick = onClick;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
