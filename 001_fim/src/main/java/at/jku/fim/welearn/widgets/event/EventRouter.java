package at.jku.fim.welearn.widgets.event;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implementation of a list of listener methods.
 * <p>
 * Adding {@code ListenerMethod} objects to this list is simply done by supplying the parameters required for
 * generating a new one. Multiple calls of this method will result in multiple but distinct instances of listener
 * methods.
 */
public class EventRouter implements MethodEventSource {

	/**
	 * List that holds the list of listener methods.
	 */
	private LinkedList listenerList = null;

	public void addListener(Class eventType, Object object, Method method) {
		// The list is created on first add. Null means no listeners, as after removeAllListeners.
		if (listenerList == null) {
			listenerList = new LinkedList();
		}

		// There is no duplicate check. Adding the same event type, object and method twice makes
		// that method fire twice.
		listenerList.add(new ListenerMethod(eventType, object, method));
	}

	public void addListener(Class eventType, Object object, String methodName) {
		if (listenerList == null) {
			listenerList = new LinkedList();
		}

		listenerList.add(new ListenerMethod(eventType, object, methodName));
	}

	public void removeListener(Class eventType, Object target) {
		if (listenerList != null) {
			Iterator i = listenerList.iterator();

			while (i.hasNext()) {
				try {
					if (((ListenerMethod) i.next()).matches(eventType, target)) {
						i.remove();
					}
				} catch (ClassCastException e) {
					// ignore objects those are not of type ListenerMethod
				}
			}
		}
	}

	public void removeListener(Class eventType, Object target, Method method) {
		if (listenerList != null) {
			Iterator i = listenerList.iterator();

			while (i.hasNext()) {
				try {
					if (((ListenerMethod) i.next()).matches(eventType, target, method)) {
						i.remove();
					}
				} catch (ClassCastException e) {
					// ignore objects those are not of type ListenerMethod
				}
			}
		}
	}

	public void removeListener(Class eventType, Object target, String methodName) {
		Method method = null;
		// getMethods sees only public methods, inherited ones included. If overloads share the
		// name, the last one in the array is used, and the array order is not specified.
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				method = methods[i];
			}
		}
		// Thrown even when no listeners are registered. A null target throws NullPointerException
		// earlier.
		if (method == null) {
			throw new IllegalArgumentException();
		}

		if (listenerList != null) {
			Iterator i = listenerList.iterator();

			while (i.hasNext()) {
				try {
					if (((ListenerMethod) i.next()).matches(eventType, target, method)) {
						i.remove();
					}
				} catch (ClassCastException e) {
					// ignore objects those are not of type ListenerMethod
				}
			}
		}
	}

	public void removeAllListeners() {
		listenerList = null;
	}

	public void fireEvent(EventObject event) {
		if (listenerList != null) {
			// Dispatch runs over a copy, so listeners may add or remove listeners without a
			// ConcurrentModificationException. Such changes apply from the next event. An
			// exception from one listener skips the listeners after it.
			Iterator i = (new LinkedList(listenerList)).iterator();
			ListenerMethod lm = null;

			while (i.hasNext()) {
				lm = (ListenerMethod) i.next();
				lm.receiveEvent(event);
			}
		}
	}

}
