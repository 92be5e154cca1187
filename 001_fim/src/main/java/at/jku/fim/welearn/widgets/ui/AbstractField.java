package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.Buffered;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.terminal.CompositeErrorMessage;
import at.jku.fim.welearn.widgets.terminal.ErrorMessage;
import at.jku.fim.welearn.widgets.terminal.SystemError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class of the components that edit a value.
 * <p>
 * A field is itself a {@link Property}. Its value can be bound to another property, the data source: with
 * read-through the value is read from the source, with write-through each change is written to it at once; otherwise
 * the change is kept until {@link #commit()} or dropped by {@link #discard()}. A value that fails a validator is kept
 * in the field but not written through; the field then reports the failure as its error. Each change of the value is
 * sent to the value-change listeners.
 */
public abstract class AbstractField extends AbstractComponent implements Property, Property.ValueChangeNotifier,
		Buffered {

	/**
	 * The method through which value-change listeners are called.
	 */
	private static final Method VALUE_CHANGE_METHOD;

	static {
		try {
			VALUE_CHANGE_METHOD = Property.ValueChangeListener.class.getDeclaredMethod("valueChange",
					new Class[] { Property.ValueChangeEvent.class });
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The value held by the field itself.
	 */
	private Object value;

	/**
	 * The property the value is bound to, or null.
	 */
	private Property dataSource;

	/**
	 * The validators, in the order they were added.
	 */
	private List validators = new ArrayList();

	private boolean readThrough = true;

	private boolean writeThrough = true;

	/**
	 * Whether the value of the field differs from that of the data source because it was not written yet.
	 */
	private boolean modified = false;

	protected AbstractField() {
	}

	/**
	 * Returns the value: that of the data source when reading through and nothing is pending, else that of the field.
	 */
	public Object getValue() {
		if (dataSource == null || !readThrough || modified) {
			return value;
		}
		return dataSource.getValue();
	}

	/**
	 * Sets the value. A valid value is written to the data source at once when writing through; an invalid one is
	 * kept in the field only. Listeners are told when the value changes.
	 *
	 * @throws Property.ReadOnlyException
	 *             if the field is read-only
	 * @throws Buffered.SourceException
	 *             if the data source refuses the value; the value stays pending in the field
	 */
	public void setValue(Object newValue) throws Property.ReadOnlyException, Property.ConversionException {
		if (equals(newValue, getValue())) {
			return;
		}
		if (isReadOnly()) {
			throw new Property.ReadOnlyException();
		}
		value = newValue;
		modified = dataSource != null;
		if (modified && writeThrough && isValid()) {
			try {
				dataSource.setValue(newValue);
			} catch (Throwable e) {
				throw new Buffered.SourceException(this, e);
			}
			modified = false;
		}
		// an error left by an earlier failed input no longer applies
		if (getComponentError() instanceof SystemError) {
			setComponentError(null);
		}
		fireValueChange();
		requestRepaint();
	}

	/**
	 * Returns the type of the data source, or {@code Object} without one; subclasses with a value type of their own
	 * override it.
	 */
	public Class getType() {
		return dataSource == null ? Object.class : dataSource.getType();
	}

	/**
	 * A field is read-only if it was made so or if its data source is read-only.
	 */
	public boolean isReadOnly() {
		return super.isReadOnly() || (dataSource != null && dataSource.isReadOnly());
	}

	/**
	 * Returns the property the value is bound to, or null.
	 */
	public Property getPropertyDataSource() {
		return dataSource;
	}

	/**
	 * Binds the value to a property, or unbinds it (null); the field takes over the property's value and drops what
	 * was pending.
	 */
	public void setPropertyDataSource(Property newDataSource) {
		if (newDataSource == null) {
			value = getValue();
		} else {
			value = newDataSource.getValue();
		}
		dataSource = newDataSource;
		modified = false;
		requestRepaint();
	}

	/**
	 * Adds a validator that the value must pass.
	 */
	public void addValidator(Validator validator) {
		validators.add(validator);
		requestRepaint();
	}

	/**
	 * Checks the value against all validators.
	 *
	 * @throws Validator.InvalidValueException
	 *             the failure of the only failing validator, or one that sums up several
	 */
	public void validate() throws Validator.InvalidValueException {
		Object current = getValue();
		List failures = new ArrayList();
		for (Iterator i = validators.iterator(); i.hasNext();) {
			try {
				((Validator) i.next()).validate(current);
			} catch (Validator.InvalidValueException e) {
				failures.add(e);
			}
		}
		if (failures.size() == 1) {
			throw (Validator.InvalidValueException) failures.get(0);
		}
		if (failures.size() > 1) {
			Validator.InvalidValueException[] causes = (Validator.InvalidValueException[]) failures
					.toArray(new Validator.InvalidValueException[failures.size()]);
			throw new Validator.InvalidValueException(causes[0].getMessage(), causes);
		}
	}

	/**
	 * Whether the value passes all validators.
	 */
	public boolean isValid() {
		try {
			validate();
			return true;
		} catch (Validator.InvalidValueException e) {
			return false;
		}
	}

	/**
	 * Returns the error set on the field together with the failure of the validators, or null if there is neither.
	 */
	public ErrorMessage getErrorMessage() {
		ErrorMessage validationError = null;
		try {
			validate();
		} catch (Validator.InvalidValueException e) {
			validationError = e;
		}
		ErrorMessage componentError = getComponentError();
		if (validationError == null) {
			return componentError;
		}
		if (componentError == null) {
			return validationError;
		}
		List errors = new ArrayList();
		errors.add(componentError);
		errors.add(validationError);
		return new CompositeErrorMessage(errors);
	}

	/**
	 * Writes a pending value to the data source.
	 *
	 * @throws Validator.InvalidValueException
	 *             if the value is not valid; nothing is written
	 * @throws Buffered.SourceException
	 *             if the data source refuses the value
	 */
	public void commit() throws Buffered.SourceException {
		if (dataSource == null || !modified) {
			return;
		}
		validate();
		try {
			dataSource.setValue(value);
		} catch (Throwable e) {
			throw new Buffered.SourceException(this, e);
		}
		modified = false;
		requestRepaint();
	}

	/**
	 * Drops a pending value and takes the value of the data source again.
	 */
	public void discard() throws Buffered.SourceException {
		if (dataSource == null) {
			return;
		}
		Object old = getValue();
		try {
			value = dataSource.getValue();
		} catch (Throwable e) {
			throw new Buffered.SourceException(this, e);
		}
		modified = false;
		if (!equals(old, value)) {
			fireValueChange();
		}
		requestRepaint();
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isReadThrough() {
		return readThrough;
	}

	public boolean isWriteThrough() {
		return writeThrough;
	}

	public void setReadThrough(boolean readThrough) {
		this.readThrough = readThrough;
	}

	/**
	 * Turns write-through on or off; turning it on writes a pending value.
	 */
	public void setWriteThrough(boolean writeThrough) {
		this.writeThrough = writeThrough;
		if (writeThrough && modified) {
			commit();
		}
	}

	/**
	 * Registers a listener for changes of the value.
	 */
	public void addListener(Property.ValueChangeListener listener) {
		addListener(Property.ValueChangeEvent.class, listener, VALUE_CHANGE_METHOD);
	}

	public void removeListener(Property.ValueChangeListener listener) {
		removeListener(Property.ValueChangeEvent.class, listener, VALUE_CHANGE_METHOD);
	}

	/**
	 * Tells the value-change listeners that the value of this field has changed.
	 */
	protected void fireValueChange() {
		fireEvent(new ValueChangeEvent(this));
	}

	/**
	 * Whether two values are equal, null included.
	 */
	private static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The event sent when the value of a field changes.
	 */
	private static class ValueChangeEvent extends Component.Event implements Property.ValueChangeEvent {

		ValueChangeEvent(AbstractField source) {
			super(source);
		}

		public Property getProperty() {
			return (Property) getSource();
		}

	}

}
