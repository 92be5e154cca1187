package at.jku.fim.welearn.widgets.data.util;

import at.jku.fim.welearn.widgets.data.Property;

import java.lang.reflect.Constructor;

/**
 * A property that holds its value itself.
 * <p>
 * A value of another type is converted through the type's constructor that takes a {@code String}, so a text field
 * can edit a number.
 */
public class ObjectProperty implements Property {

	private Object value;

	private Class type;

	private boolean readOnly;

	/**
	 * Creates a writable property whose type is the class of the value ({@code Object} for null).
	 */
	public ObjectProperty(Object value) {
		this(value, value == null ? Object.class : value.getClass());
	}

	/**
	 * Creates a writable property of the given type.
	 */
	public ObjectProperty(Object value, Class type) {
		this(value, type, false);
	}

	public ObjectProperty(Object value, Class type, boolean readOnly) {
		this.value = value;
		this.type = type;
		this.readOnly = readOnly;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object newValue) throws ReadOnlyException, ConversionException {
		if (readOnly) {
			throw new ReadOnlyException();
		}
		value = convert(newValue, type);
	}

	public Class getType() {
		return type;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean newStatus) {
		readOnly = newStatus;
	}

	/**
	 * Returns the value as the given type: unchanged if it is of that type or null, else built from its string form
	 * by the type's {@code String} constructor.
	 *
	 * @throws ConversionException
	 *             if the type has no such constructor or refuses the string
	 */
	static Object convert(Object value, Class type) throws ConversionException {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		try {
			Constructor constructor = type.getConstructor(new Class[] { String.class });
			return constructor.newInstance(new Object[] { value.toString().trim() });
		} catch (Exception e) {
			throw new ConversionException("'" + value + "' is not a valid " + type.getName());
		}
	}

}
