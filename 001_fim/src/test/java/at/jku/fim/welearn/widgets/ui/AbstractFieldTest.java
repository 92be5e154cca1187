/*
 * Checks AbstractField bound to a property data source. With write-through each changed value goes
 * straight to the source; with buffering it waits for commit or discard. Validators keep an
 * invalid value in the field, and a source that refuses a value leaves it pending. A listener
 * added by the helper records the property value of each value-change event.
 */
package at.jku.fim.welearn.widgets.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.jku.fim.welearn.widgets.data.Buffered;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.validators.CompositeValidator;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.URLValidator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A field bound to a property: write-through, value-change events, validation and buffering.
 */
public class AbstractFieldTest {

	/**
	 * A bean like the filter panels that bind their fields by property name.
	 */
	public static class Filter {
		/**
		 * Starting values that the tests read back to see whether a write reached the bean.
		 */
		private String name = "old";
		private Integer count = new Integer(1);

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}
	}

	private final List events = new ArrayList();

	/**
	 * Binds a plain text-field component to the source and records each event's value in events,
	 * so that tests can count notifications.
	 */
	private AbstractField field(Property source) {
		AbstractField field = new AbstractField() {
			public String getComponentType() {
				return "textfield";
			}
		};
		field.setPropertyDataSource(source);
		field.addListener(new Property.ValueChangeListener() {
			public void valueChange(Property.ValueChangeEvent event) {
				events.add(event.getProperty().getValue());
			}
		});
		return field;
	}

	@Test
	public void writesThroughToTheBeanAndTellsListenersOnce() {
		Filter bean = new Filter();
		AbstractField field = field(new MethodProperty(bean, "name"));
		assertEquals("old", field.getValue());

		field.setValue("new");
		// Setting the same value again fires no second event.
		field.setValue("new");

		assertEquals("new", bean.getName());
		assertFalse(field.isModified());
		assertEquals(1, events.size());
		assertEquals("new", events.get(0));
	}

	@Test
	public void invalidValueStaysInTheFieldWithTheValidatorsMessage() {
		ObjectProperty source = new ObjectProperty("http://www.jku.at", String.class);
		AbstractField field = field(source);
		CompositeValidator validator = new CompositeValidator();
		validator.addValidator(new StringValidator(1, -1, false, "The URL is required"));
		validator.addValidator(new URLValidator());
		field.addValidator(validator);

		// The empty string fails the length validator, so it stays in the field and is never
		// written to the source.
		field.setValue("");

		assertEquals("", field.getValue());
		assertEquals("http://www.jku.at", source.getValue());
		assertFalse(field.isValid());
		try {
			field.validate();
			fail();
		} catch (Validator.InvalidValueException e) {
			assertEquals("The URL is required", e.getMessage());
			// The error message shown is of the thrown exception's class.
			assertSame(e.getClass(), field.getErrorMessage().getClass());
		}
		// A valid value is written through and clears the error.
		field.setValue("www.fim.uni-linz.ac.at");
		assertEquals("www.fim.uni-linz.ac.at", source.getValue());
		assertEquals(null, field.getErrorMessage());
	}

	@Test
	public void bufferedValueIsCommittedOrDiscarded() {
		Filter bean = new Filter();
		AbstractField field = field(new MethodProperty(bean, "name"));
		field.setWriteThrough(false);

		field.setValue("pending");
		assertTrue(field.isModified());
		assertEquals("old", bean.getName());
		field.discard();
		assertEquals("old", field.getValue());
		// Two events: one for "pending" and one for discard restoring "old".
		assertEquals(2, events.size());

		field.setValue("kept");
		field.commit();
		assertEquals("kept", bean.getName());
		assertFalse(field.isModified());

		// This validator rejects the five-character "short", so commit throws and the bean keeps
		// "kept".
		field.addValidator(new StringValidator(10, -1, false, null));
		field.setValue("short");
		try {
			field.commit();
			fail();
		} catch (Validator.InvalidValueException e) {
			assertEquals("kept", bean.getName());
		}
	}

	@Test
	public void refusedWriteLeavesTheValuePending() {
		Filter bean = new Filter();
		AbstractField field = field(new MethodProperty(bean, "count"));
		// The String "12" is converted to the Integer that the bean setter takes.
		field.setValue("12");
		assertEquals(new Integer(12), bean.getCount());
		try {
			field.setValue("twelve");
			fail();
		} catch (Buffered.SourceException e) {
			// The conversion failure comes wrapped as the first cause of a SourceException.
			assertTrue(e.getCauses()[0] instanceof Property.ConversionException);
		}
		assertTrue(field.isModified());
		assertEquals("twelve", field.getValue());

		// The third constructor argument makes this property read-only.
		AbstractField readOnly = field(new ObjectProperty("fixed", String.class, true));
		try {
			readOnly.setValue("changed");
			fail();
		} catch (Property.ReadOnlyException e) {
			assertEquals("fixed", readOnly.getValue());
		}
	}

}
