package at.jku.fim.welearn.widgets.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class of the containers. It links and unlinks the children; the subclasses keep them and give their iterator.
 * <p>
 * A child added to a container that is part of an application is attached at once; the children of a container
 * are attached and detached with it.
 */
public abstract class AbstractComponentContainer extends AbstractComponent implements ComponentContainer {

	protected AbstractComponentContainer() {
	}

	/**
	 * Makes the component a child of this container, taking it from its former container, and attaches it if this
	 * container is part of an application. Subclasses store the child and call this method.
	 */
	public void addComponent(Component c) {
		if (c == null) {
			return;
		}
		if (c.getParent() instanceof ComponentContainer && c.getParent() != this) {
			((ComponentContainer) c.getParent()).removeComponent(c);
		}
		c.setParent(this);
		if (getApplication() != null) {
			c.attach();
		}
		requestRepaint();
	}

	/**
	 * Detaches the child and unlinks it from this container. Subclasses drop the child from their store and call
	 * this method.
	 */
	public void removeComponent(Component c) {
		if (c == null || c.getParent() != this) {
			return;
		}
		if (getApplication() != null) {
			c.detach();
		}
		c.setParent(null);
		requestRepaint();
	}

	/**
	 * Removes each child through {@link #removeComponent(Component)}.
	 */
	public void removeAllComponents() {
		List children = new ArrayList();
		for (Iterator i = getComponentIterator(); i.hasNext();) {
			Object c = i.next();
			if (c != null) {
				children.add(c);
			}
		}
		for (Iterator i = children.iterator(); i.hasNext();) {
			removeComponent((Component) i.next());
		}
	}

	/**
	 * Removes the old component and adds the new one; layouts that keep positions put it in the old one's place.
	 */
	public void replaceComponent(Component oldComponent, Component newComponent) {
		removeComponent(oldComponent);
		addComponent(newComponent);
	}

	/**
	 * Whether the component is a child of this container.
	 */
	public boolean containsComponent(Component c) {
		for (Iterator i = getComponentIterator(); i.hasNext();) {
			if (i.next() == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A container depends on its children too, so a component that depends on a container is handled after all
	 * components in it.
	 */
	public Set getDirectDependencies() {
		Set dependencies = new HashSet(super.getDirectDependencies());
		for (Iterator i = getComponentIterator(); i.hasNext();) {
			Object c = i.next();
			if (c != null) {
				dependencies.add(c);
			}
		}
		return dependencies;
	}

	/**
	 * Attaches this container and then its children.
	 */
	public void attach() {
		super.attach();
		for (Iterator i = getComponentIterator(); i.hasNext();) {
			Component c = (Component) i.next();
			if (c != null) {
				c.attach();
			}
		}
	}

	/**
	 * Detaches the children and then this container.
	 */
	public void detach() {
		for (Iterator i = getComponentIterator(); i.hasNext();) {
			Component c = (Component) i.next();
			if (c != null) {
				c.detach();
			}
		}
		super.detach();
	}

}
