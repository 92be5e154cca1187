package at.jku.fim.welearn.widgets.ui;

import java.util.Iterator;

/**
 * A component that holds other components.
 */
public interface ComponentContainer extends Component {

	/**
	 * Adds a component; it becomes a child of this container.
	 */
	public void addComponent(Component c);

	/**
	 * Removes a child component.
	 */
	public void removeComponent(Component c);

	/**
	 * Removes all child components.
	 */
	public void removeAllComponents();

	/**
	 * Puts a new component in the place of a child component.
	 */
	public void replaceComponent(Component oldComponent, Component newComponent);

	/**
	 * Returns an iterator over the child components.
	 */
	public Iterator getComponentIterator();

}
