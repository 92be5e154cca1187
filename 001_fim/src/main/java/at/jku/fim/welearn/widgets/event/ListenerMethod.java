package at.jku.fim.welearn.widgets.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * One registered listener: a method of a target object that is called for each event of a given type.
 * <p>
 * The method takes either no parameter or one parameter to which the event can be passed.
 */
public class ListenerMethod {

	/**
	 * The type of the events the method receives; subtypes are received too.
	 */
	private Class eventType;

	/**
	 * The object whose method is called.
	 */
	private Object target;

	/**
	 * The method that is called.
	 */
	private Method method;

	/**
	 * Whether the event is passed as the only argument.
	 */
	private boolean passEvent;

	/**
	 * Registers a method of the target for events of the given type.
	 *
	 * @throws IllegalArgumentException
	 *             if the method takes more than one parameter, or one the event cannot be passed to
	 */
	public ListenerMethod(Class eventType, Object target, Method method) {
		Class[] params = method.getParameterTypes();
		if (params.length > 1 || (params.length == 1 && !params[0].isAssignableFrom(eventType))) {
			throw new IllegalArgumentException("Method " + method.getName() + " cannot receive " + eventType.getName());
		}
		this.eventType = eventType;
		this.target = target;
		this.method = method;
		this.passEvent = params.length == 1;
		try {
			method.setAccessible(true);
		} catch (RuntimeException e) {
			// an inaccessible method fails when it is called
		}
	}

	/**
	 * Registers the method with the given name of the target for events of the given type. A method that takes the
	 * event is preferred to one that takes no parameter; methods of the superclasses count too.
	 *
	 * @throws IllegalArgumentException
	 *             if the target has no such method
	 */
	public ListenerMethod(Class eventType, Object target, String methodName) {
		this(eventType, target, findMethod(eventType, target, methodName));
	}

	/**
	 * Finds the method with the given name that can receive the event type.
	 */
	private static Method findMethod(Class eventType, Object target, String methodName) {
		Method found = null;
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (!methods[i].getName().equals(methodName)) {
					continue;
				}
				Class[] params = methods[i].getParameterTypes();
				if (params.length == 1 && params[0].isAssignableFrom(eventType)) {
					return methods[i];
				}
				if (params.length == 0 && found == null) {
					found = methods[i];
				}
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("No method " + methodName + " in " + target.getClass().getName()
					+ " that receives " + eventType.getName());
		}
		return found;
	}

	/**
	 * Whether this listener was registered for the event type and target.
	 */
	public boolean matches(Class eventType, Object target) {
		return this.eventType.equals(eventType) && this.target == target;
	}

	/**
	 * Whether this listener was registered for the event type, target and method.
	 */
	public boolean matches(Class eventType, Object target, Method method) {
		return matches(eventType, target) && this.method.equals(method);
	}

	/**
	 * Calls the method if the event is of the registered type; other events are ignored.
	 *
	 * @throws RuntimeException
	 *             the unchecked exception the method threw, or one that wraps its checked exception
	 */
	public void receiveEvent(EventObject event) {
		if (!eventType.isInstance(event)) {
			return;
		}
		try {
			method.invoke(target, passEvent ? new Object[] { event } : new Object[0]);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
