package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

import java.lang.reflect.Method;

/**
 * Passes the objects of a class whose text property matches a pattern, ignoring case: it equals the pattern (mode
 * 0), starts with it (1), contains it (2) or ends with it (3).
 */
public class MatchStringPropertyFilter implements SystemObjectFilter {

	public static final int MATCH_EQUALS = 0;
	public static final int MATCH_STARTS_WITH = 1;
	public static final int MATCH_CONTAINS = 2;
	public static final int MATCH_ENDS_WITH = 3;

	private Class objectClass;

	private String propertyName;

	private int matchMode;

	private String pattern;

	public MatchStringPropertyFilter(Class objectClass, String propertyName, int matchMode, String pattern) {
		this.objectClass = objectClass;
		this.propertyName = propertyName;
		this.matchMode = matchMode;
		this.pattern = pattern.toLowerCase();
	}

	/**
	 * Passes an object of the class whose property matches; other objects and a missing value do not pass.
	 */
	public boolean accept(SystemObject object) {
		if (!objectClass.isInstance(object)) {
			return false;
		}
		Object value = getProperty(object, propertyName);
		if (value == null) {
			return false;
		}
		String text = value.toString().toLowerCase();
		switch (matchMode) {
		case MATCH_EQUALS:
			return text.equals(pattern);
		case MATCH_STARTS_WITH:
			return text.startsWith(pattern);
		case MATCH_ENDS_WITH:
			return text.endsWith(pattern);
		default:
			return text.indexOf(pattern) >= 0;
		}
	}

	/**
	 * Returns the value of the bean property of the object, read by its get or is method.
	 *
	 * @throws IllegalArgumentException
	 *             if the object has no such property or it cannot be read
	 */
	static Object getProperty(Object object, String propertyName) {
		String name = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		try {
			Method getter;
			try {
				getter = object.getClass().getMethod("get" + name, new Class[0]);
			} catch (NoSuchMethodException e) {
				getter = object.getClass().getMethod("is" + name, new Class[0]);
			}
			return getter.invoke(object, new Object[0]);
		} catch (Exception e) {
			throw new IllegalArgumentException("The property " + propertyName + " of " + object + " cannot be read: " + e);
		}
	}

}
