package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.Buffered;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of fields, each found under a property id, shown in a layout. The fields of the properties added with
 * {@link #addItemProperty(Object, Property)} are bound to them: a switch button for a <code>Boolean</code>, a date
 * field for a <code>Date</code>, else a text field.
 * <p>
 * {@link #commit()} writes the values of all fields to their properties, but only if every field is valid;
 * {@link #discard()} drops what was not written.
 */
public class Form extends AbstractComponent {

	private Layout layout;

	/**
	 * Property id to field, and the property ids in the order the fields were added.
	 */
	private Map fields = new HashMap();
	private List propertyIds = new ArrayList();

	public Form(Layout layout) {
		this.layout = layout == null ? new OrderedLayout() : layout;
		this.layout.setParent(this);
	}

	public String getComponentType() {
		return "form";
	}

	public Layout getLayout() {
		return layout;
	}

	/**
	 * Adds the field under the property id, at the end of the layout; a field that was there before is replaced.
	 */
	public void addField(Object propertyId, AbstractField field) {
		AbstractField old = getField(propertyId);
		if (old != null) {
			layout.replaceComponent(old, field);
		} else {
			propertyIds.add(propertyId);
			layout.addComponent(field);
		}
		fields.put(propertyId, field);
	}

	public AbstractField getField(Object propertyId) {
		return (AbstractField) fields.get(propertyId);
	}

	/**
	 * Adds a field bound to the property, chosen by the property's type, with the property id as caption.
	 *
	 * @return false if there is a field for the property id already
	 */
	public boolean addItemProperty(Object id, Property property) {
		if (id == null || property == null || fields.containsKey(id)) {
			return false;
		}
		AbstractField field;
		Class type = property.getType();
		if (Boolean.class.equals(type) || Boolean.TYPE.equals(type)) {
			field = new Button(id.toString(), false);
		} else if (type != null && Date.class.isAssignableFrom(type)) {
			field = new DateField(id.toString());
		} else {
			field = new TextField(id.toString());
		}
		field.setPropertyDataSource(property);
		addField(id, field);
		return true;
	}

	/**
	 * Puts a select in the place of the field of the property: its items are the values, shown with the captions,
	 * and it is bound to the field's property as the field was.
	 *
	 * @return the select, or null if there is no field for the property id
	 */
	public Select replaceWithSelect(Object propertyId, Object[] values, Object[] captions) {
		AbstractField old = getField(propertyId);
		if (old == null) {
			return null;
		}
		Select select = new Select(old.getCaption());
		for (int i = 0; i < values.length; i++) {
			select.addItem(values[i]);
			if (captions != null && i < captions.length && captions[i] != null) {
				select.setItemCaption(values[i], captions[i].toString());
			}
		}
		select.setDescription(old.getDescription());
		select.setReadThrough(old.isReadThrough());
		select.setWriteThrough(old.isWriteThrough());
		if (old.getPropertyDataSource() != null) {
			select.setPropertyDataSource(old.getPropertyDataSource());
		} else {
			select.setValue(old.getValue());
		}
		addField(propertyId, select);
		return select;
	}

	/**
	 * Whether every field is valid.
	 */
	public boolean isValid() {
		for (Iterator i = fields.values().iterator(); i.hasNext();) {
			if (!((AbstractField) i.next()).isValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks all fields, then writes each to its property.
	 *
	 * @throws Validator.InvalidValueException
	 *             the failure of the first invalid field; nothing is written
	 * @throws Buffered.SourceException
	 *             if a property refuses its value
	 */
	public void commit() throws Buffered.SourceException {
		for (Iterator i = propertyIds.iterator(); i.hasNext();) {
			getField(i.next()).validate();
		}
		for (Iterator i = propertyIds.iterator(); i.hasNext();) {
			getField(i.next()).commit();
		}
	}

	/**
	 * Drops the values of all fields that were not written.
	 */
	public void discard() throws Buffered.SourceException {
		for (Iterator i = propertyIds.iterator(); i.hasNext();) {
			getField(i.next()).discard();
		}
	}

	/**
	 * A form depends on its layout too, so a component that depends on the form is handled after its fields.
	 */
	public Set getDirectDependencies() {
		Set dependencies = new HashSet(super.getDirectDependencies());
		dependencies.add(layout);
		return dependencies;
	}

	/**
	 * Attaches the layout with the form.
	 */
	public void attach() {
		super.attach();
		layout.attach();
	}

	public void detach() {
		layout.detach();
		super.detach();
	}

}
