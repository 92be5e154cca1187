package at.jku.fim.welearn.widgets.data;

/**
 * A single typed value that can be read and, unless it is read-only, written.
 * <p>
 * Fields show a property's value and write edits back to it.
 */
public interface Property {

	/**
	 * Returns the current value, or null.
	 */
	public Object getValue();

	/**
	 * Sets the value.
	 *
	 * @throws ReadOnlyException
	 *             if the property is read-only
	 * @throws ConversionException
	 *             if the value cannot be turned into the type of the property
	 */
	public void setValue(Object newValue) throws ReadOnlyException, ConversionException;

	/**
	 * Returns the type of the values of this property.
	 */
	public Class getType();

	/**
	 * Whether {@link #setValue(Object)} refuses every value.
	 */
	public boolean isReadOnly();

	/**
	 * Makes the property read-only or writable.
	 */
	public void setReadOnly(boolean newStatus);

	/**
	 * Event that tells that the value of a property has changed.
	 */
	public interface ValueChangeEvent {

		/**
		 * Returns the property whose value has changed.
		 */
		public Property getProperty();

	}

	/**
	 * Listener for value changes of a property.
	 */
	public interface ValueChangeListener {

		/**
		 * Called after the value of a property has changed.
		 */
		public void valueChange(Property.ValueChangeEvent event);

	}

	/**
	 * A property that tells listeners about changes of its value.
	 */
	public interface ValueChangeNotifier {

		public void addListener(Property.ValueChangeListener listener);

		public void removeListener(Property.ValueChangeListener listener);

	}

	/**
	 * Thrown when a value cannot be converted to the type of a property.
	 */
	public class ConversionException extends RuntimeException {

		public ConversionException(String message) {
			super(message);
		}

	}

	/**
	 * Thrown when a read-only property is written.
	 */
	public class ReadOnlyException extends RuntimeException {

		public ReadOnlyException() {
			super();
		}

		public ReadOnlyException(String message) {
			super(message);
		}

	}

}
