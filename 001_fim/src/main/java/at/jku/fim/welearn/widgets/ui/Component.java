package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.Resource;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;

/**
 * A part of the user interface of a widget window.
 * <p>
 * A component is rendered by the {@code ComponentUI} that {@code RenderKit} finds for its class. When a request comes
 * in, the {@code EventManager} asks each component whether the request parameters concern it
 * ({@link #relevantParameters(Map)}) and, in the order of their dependencies, hands the parameters to those that do
 * ({@link #handleParameters(Map)}).
 */
public interface Component {

	/**
	 * Returns the identifier the renderers use in parameter names.
	 */
	public ComponentID getID();

	public String getCaption();

	public void setCaption(String caption);

	public Resource getIcon();

	public void setIcon(Resource icon);

	/**
	 * Returns the style that selects a variant of the rendering, or null.
	 */
	public String getStyle();

	public void setStyle(String style);

	/**
	 * Returns the type name of the component, such as "textfield"; it is the CSS class of the rendered component and
	 * selects the images of its renderer.
	 */
	public String getComponentType();

	public boolean isVisible();

	public void setVisible(boolean visible);

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	public boolean isReadOnly();

	/**
	 * Whether a change of the component is sent to the server at once.
	 */
	public boolean isImmediate();

	/**
	 * Returns the window that contains this component, or null if it is in none.
	 */
	public Window getWindow();

	/**
	 * Returns the application of the window that contains this component, or null.
	 */
	public Application getApplication();

	/**
	 * Returns the container of this component, or null.
	 */
	public Component getParent();

	/**
	 * Sets the container of this component; called by the container.
	 */
	public void setParent(Component parent);

	/**
	 * Called when the component becomes part of an application.
	 */
	public void attach();

	/**
	 * Called when the component stops being part of an application.
	 */
	public void detach();

	/**
	 * Called by the renderer each time the component is rendered.
	 */
	public void painted();

	/**
	 * Tells that the component has changed and must be rendered again.
	 */
	public void requestRepaint();

	/**
	 * Whether the request parameters concern this component.
	 */
	public boolean relevantParameters(Map parameters);

	/**
	 * Takes over the changes the request parameters carry for this component.
	 */
	public void handleParameters(Map parameters);

	/**
	 * Returns the components whose parameters must be handled before those of this one.
	 */
	public Set getDirectDependencies();

	/**
	 * Makes the parameters of the given component be handled before those of this one.
	 */
	public void dependsOn(Component component);

	public void removeDirectDependency(Component component);

	public void removeAllDirectDependencies();

	/**
	 * Base class of the events that components send.
	 */
	public class Event extends EventObject {

		/**
		 * Creates an event sent by the given component.
		 */
		public Event(Component source) {
			super(source);
		}

	}

}
