package at.jku.fim.welearn.widgets.event;

import java.lang.reflect.Method;

/**
 * A special type of event source.
 * <p>
 * This specialized event source is able to manage event listeners. This event source will fire events by calling a
 * method that is implemented by a listener for a special purpose.
 */
public interface MethodEventSource {

	/**
	 * Add a method and the related event listener to the list.
	 *
	 * @param eventType
	 *            A {@code Class} reference holding the event type.
	 * @param object
	 *            An {@code Object} reference holding an event listener object.
	 * @param method
	 *            A {@code Method} reference holding the method that will be invoked when an event of the specified type
	 *            shall be fired.
	 */
	public void addListener(Class eventType, Object object, Method method);

	/**
	 * Add a method name and the related event listener object to the list.
	 *
	 * @param eventType
	 *            A {@code Class} reference holding the event type.
	 * @param object
	 *            An {@code Object} reference holding an event listener object.
	 * @param methodName
	 *            A {@code String} reference holding the name of the method that will be invoked when an event of the
	 *            specified type shall be fired.
	 */
	public void addListener(Class eventType, Object object, String methodName);

	/**
	 * Remove each method from the listener list that matches the event type and listener target object.
	 *
	 * @param eventType
	 *            A {@code Class} reference holding the type of the event the listener has been registered for.
	 * @param target
	 *            An {@code Object} reference holding the object the listener has been created for.
	 */
	public void removeListener(Class eventType, Object target);

	/**
	 * Remove each method from the event router list that matches the specified event type object, and method.
	 *
	 * @param eventType
	 *            A {@code Class} reference holding the type of the event the listener has been registered for.
	 * @param target
	 *            An {@code Object} reference holding the object the listener has been created for.
	 * @param method
	 *            The {@code Method} that has been called when an event has been sent.
	 */
	public void removeListener(Class eventType, Object target, Method method);

	/**
	 * Remove each method from the event router list that matches the specified event type object and method name.
	 *
	 * @param eventType
	 *            A {@code Class} reference holding the type of the event the listener has been registered for.
	 * @param target
	 *            An {@code Object} reference holding the object the listener has been created for.
	 * @param methodName
	 *            The name of the method that has been called when an event has been sent.
	 */
	public void removeListener(Class eventType, Object target, String methodName);

}
