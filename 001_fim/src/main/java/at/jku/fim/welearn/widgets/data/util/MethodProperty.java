package at.jku.fim.welearn.widgets.data.util;

import at.jku.fim.welearn.widgets.data.Property;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A property that reads and writes a bean property of an object through its getter and setter.
 * <p>
 * Values of other types are converted as in {@link ObjectProperty}; the type of a primitive bean property is its
 * wrapper class.
 */
public class MethodProperty implements Property {

	private Object instance;

	private Method getMethod;

	/**
	 * The setter, or null if the property is read-only by nature.
	 */
	private Method setMethod;

	private Class type;

	private boolean readOnly;

	/**
	 * Binds the bean property with the given name: {@code getName()} or {@code isName()}, and {@code setName(..)} if
	 * there is one.
	 *
	 * @throws IllegalArgumentException
	 *             if the object has no getter of that name
	 */
	public MethodProperty(Object instance, String beanPropertyName) {
		String suffix = Character.toUpperCase(beanPropertyName.charAt(0)) + beanPropertyName.substring(1);
		Method getter = findMethod(instance.getClass(), "get" + suffix, 0);
		if (getter == null) {
			getter = findMethod(instance.getClass(), "is" + suffix, 0);
		}
		if (getter == null) {
			throw new IllegalArgumentException("No bean property " + beanPropertyName + " in "
					+ instance.getClass().getName());
		}
		Method setter = findMethod(instance.getClass(), "set" + suffix, 1);
		if (setter != null && !setter.getParameterTypes()[0].equals(getter.getReturnType())) {
			setter = null;
		}
		init(getter.getReturnType(), instance, getter, setter);
	}

	/**
	 * Binds a getter and a setter; a null setter makes the property read-only.
	 */
	public MethodProperty(Class type, Object instance, Method getMethod, Method setMethod) {
		init(type, instance, getMethod, setMethod);
	}

	private void init(Class type, Object instance, Method getMethod, Method setMethod) {
		this.type = wrapperOf(type);
		this.instance = instance;
		this.getMethod = getMethod;
		this.setMethod = setMethod;
		this.readOnly = setMethod == null;
		try {
			// public methods of a class that is not public can only be called this way
			getMethod.setAccessible(true);
			if (setMethod != null) {
				setMethod.setAccessible(true);
			}
		} catch (RuntimeException e) {
			// an inaccessible method fails when it is called
		}
	}

	/**
	 * Finds a public method by name and number of parameters.
	 */
	private static Method findMethod(Class c, String name, int parameterCount) {
		Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == parameterCount) {
				return methods[i];
			}
		}
		return null;
	}

	/**
	 * Returns the wrapper class of a primitive type, else the type itself.
	 */
	private static Class wrapperOf(Class type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == Boolean.TYPE) {
			return Boolean.class;
		}
		if (type == Integer.TYPE) {
			return Integer.class;
		}
		if (type == Long.TYPE) {
			return Long.class;
		}
		if (type == Double.TYPE) {
			return Double.class;
		}
		if (type == Float.TYPE) {
			return Float.class;
		}
		if (type == Short.TYPE) {
			return Short.class;
		}
		if (type == Byte.TYPE) {
			return Byte.class;
		}
		return Character.class;
	}

	/**
	 * Returns what the getter returns.
	 */
	public Object getValue() {
		try {
			return getMethod.invoke(instance, new Object[0]);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passes the value, converted to the type, to the setter.
	 *
	 * @throws ConversionException
	 *             if the value cannot be converted, or is null for a primitive bean property
	 */
	public void setValue(Object newValue) throws ReadOnlyException, ConversionException {
		if (readOnly) {
			throw new ReadOnlyException();
		}
		Object converted = ObjectProperty.convert(newValue, type);
		if (converted == null && setMethod.getParameterTypes()[0].isPrimitive()) {
			throw new ConversionException("A value is required");
		}
		try {
			setMethod.invoke(instance, new Object[] { converted });
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public Class getType() {
		return type;
	}

	/**
	 * Whether the property was made read-only or has no setter.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Makes the property read-only or, if it has a setter, writable.
	 */
	public void setReadOnly(boolean newStatus) {
		readOnly = newStatus || setMethod == null;
	}

}
