package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.event.EventRouter;
import at.jku.fim.welearn.widgets.event.MethodEventSource;
import at.jku.fim.welearn.widgets.terminal.ErrorMessage;
import at.jku.fim.welearn.widgets.terminal.Resource;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base class of the components: caption, icon, style, description, error, state flags, parent, dependencies and
 * listeners.
 * <p>
 * Listeners are kept in an {@link EventRouter}: each is a method of a target object that is called with the events of
 * a given type that {@link #fireEvent(EventObject)} sends.
 */
public abstract class AbstractComponent implements Component, MethodEventSource {

	/**
	 * Prefix of the names of all request parameters of components.
	 */
	private static final String PARAMETER_PREFIX = "wWdg_";

	/**
	 * The identifier of this component.
	 */
	private final ComponentID id = new ComponentID();

	private String caption;

	private Resource icon;

	private String style;

	private String description;

	private boolean visible = true;

	private boolean enabled = true;

	private boolean readOnly = false;

	private boolean immediate = false;

	/**
	 * The error set on this component, or null.
	 */
	private ErrorMessage componentError;

	/**
	 * The locale of this component; null means that of the parent.
	 */
	private Locale locale;

	/**
	 * The container of this component, or null.
	 */
	private Component parent;

	/**
	 * The listeners, created with the first one.
	 */
	private EventRouter eventRouter;

	/**
	 * The components whose parameters are handled before those of this one.
	 */
	private Set dependencies = new HashSet();

	protected AbstractComponent() {
	}

	public ComponentID getID() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		requestRepaint();
	}

	public Resource getIcon() {
		return icon;
	}

	public void setIcon(Resource icon) {
		this.icon = icon;
		requestRepaint();
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
		requestRepaint();
	}

	/**
	 * Returns the description shown as help next to the component, or null.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		requestRepaint();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		requestRepaint();
	}

	/**
	 * Whether the component and all its containers are enabled.
	 */
	public boolean isEnabled() {
		return enabled && (parent == null || parent.isEnabled());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		requestRepaint();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		requestRepaint();
	}

	public boolean isImmediate() {
		return immediate;
	}

	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
		requestRepaint();
	}

	/**
	 * Sets the error shown next to the component; null clears it.
	 */
	public void setComponentError(ErrorMessage componentError) {
		this.componentError = componentError;
		requestRepaint();
	}

	/**
	 * Returns the error set with {@link #setComponentError(ErrorMessage)}, or null.
	 */
	public ErrorMessage getComponentError() {
		return componentError;
	}

	/**
	 * Returns the error the renderer shows next to the component, or null if there is none.
	 */
	public ErrorMessage getErrorMessage() {
		return componentError;
	}

	/**
	 * Returns the locale of the component, else that of its nearest container that has one, else null.
	 */
	public Locale getLocale() {
		if (locale != null) {
			return locale;
		}
		return parent instanceof AbstractComponent ? ((AbstractComponent) parent).getLocale() : null;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		requestRepaint();
	}

	public Window getWindow() {
		return parent == null ? null : parent.getWindow();
	}

	public Application getApplication() {
		return parent == null ? null : parent.getApplication();
	}

	public Component getParent() {
		return parent;
	}

	public void setParent(Component parent) {
		this.parent = parent;
	}

	/**
	 * Does nothing; subclasses that build their contents once they are part of an application override it.
	 */
	public void attach() {
	}

	/**
	 * Does nothing; subclasses override it to release what {@link #attach()} took.
	 */
	public void detach() {
	}

	/**
	 * Does nothing: the window is rendered as a whole at each request.
	 */
	public void painted() {
	}

	/**
	 * Does nothing: the window is rendered as a whole at each request, so each change shows in the next response.
	 */
	public void requestRepaint() {
	}

	/**
	 * A visible and enabled component is concerned by the parameters that {@link #relevantLocalParameters(Map)}
	 * accepts.
	 */
	public boolean relevantParameters(Map parameters) {
		return isVisible() && isEnabled() && relevantLocalParameters(parameters);
	}

	/**
	 * Whether there is a parameter named {@code "wWdg_" + id}, or that followed by a suffix that does not start with a
	 * digit (so that {@code c1} does not take the parameters of {@code c12}).
	 */
	protected boolean relevantLocalParameters(Map parameters) {
		String prefix = PARAMETER_PREFIX + id.toStringForm();
		for (Iterator i = parameters.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			if (key instanceof String && ((String) key).startsWith(prefix)) {
				String rest = ((String) key).substring(prefix.length());
				if (rest.length() == 0 || !Character.isDigit(rest.charAt(0))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing; components with input override it.
	 */
	public void handleParameters(Map parameters) {
	}

	/**
	 * Returns the first value of a request parameter, or null if it is missing; the parameters map each name to its
	 * {@code String[]} values.
	 */
	protected static String getParameter(Map parameters, String name) {
		Object value = parameters.get(name);
		if (value instanceof String[]) {
			return ((String[]) value).length == 0 ? null : ((String[]) value)[0];
		}
		return value instanceof String ? (String) value : null;
	}

	public Set getDirectDependencies() {
		return Collections.unmodifiableSet(dependencies);
	}

	public void dependsOn(Component component) {
		if (component != null && component != this) {
			dependencies.add(component);
		}
	}

	public void removeDirectDependency(Component component) {
		dependencies.remove(component);
	}

	public void removeAllDirectDependencies() {
		dependencies.clear();
	}

	/**
	 * Registers a method of the target that receives the events of the given type.
	 */
	public void addListener(Class eventType, Object target, Method method) {
		if (eventRouter == null) {
			eventRouter = new EventRouter();
		}
		eventRouter.addListener(eventType, target, method);
	}

	/**
	 * Registers the method with the given name of the target, which takes no parameter or the event, to receive the
	 * events of the given type.
	 */
	public void addListener(Class eventType, Object target, String methodName) {
		if (eventRouter == null) {
			eventRouter = new EventRouter();
		}
		eventRouter.addListener(eventType, target, methodName);
	}

	public void removeListener(Class eventType, Object target) {
		if (eventRouter != null) {
			eventRouter.removeListener(eventType, target);
		}
	}

	public void removeListener(Class eventType, Object target, Method method) {
		if (eventRouter != null) {
			eventRouter.removeListener(eventType, target, method);
		}
	}

	public void removeListener(Class eventType, Object target, String methodName) {
		if (eventRouter != null) {
			eventRouter.removeListener(eventType, target, methodName);
		}
	}

	/**
	 * Sends an event to the listeners registered for its type.
	 */
	protected void fireEvent(EventObject event) {
		if (eventRouter != null) {
			eventRouter.fireEvent(event);
		}
	}

}
