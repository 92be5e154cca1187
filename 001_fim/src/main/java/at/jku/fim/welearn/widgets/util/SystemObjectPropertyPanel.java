package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.util.BeanItem;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.data.validators.SystemObjectNameValidator;
import at.jku.fim.welearn.widgets.ui.AbstractField;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A panel that edits the properties of a system object: each group of properties is a form in a panel of its own,
 * and the components added at the bottom (such as the buttons) stay below all groups. The fields keep their values
 * until {@link #apply()} writes all of them to the object.
 */
public class SystemObjectPropertyPanel extends Panel {

	private SystemObject object;

	/**
	 * The groups, and the components below them.
	 */
	private OrderedLayout contents = new OrderedLayout();
	private OrderedLayout bottom = new OrderedLayout();

	/**
	 * The forms added, in order.
	 */
	private List forms = new ArrayList();

	public SystemObjectPropertyPanel(SystemObject object) {
		this.object = object;
		getLayout().addComponent(contents);
		getLayout().addComponent(bottom);
	}

	/**
	 * Adds the component above the bottom components.
	 */
	public void addComponent(Component c) {
		contents.addComponent(c);
	}

	/**
	 * Adds the component below all groups.
	 */
	public void addComponentAtBottom(Component c) {
		bottom.addComponent(c);
	}

	/**
	 * Adds the group of the properties every system object has, its name (field "Name"), and returns its form.
	 */
	public Form addBasicComponentProperties(SystemObject user) {
		Form form = newForm();
		TextField name = new TextField("Name");
		bind(name, new MethodProperty(object, "name"));
		name.addValidator(new SystemObjectNameValidator());
		name.setColumns(40);
		form.addField("Name", name);
		addProperties("General", form);
		return form;
	}

	/**
	 * Adds a group of properties under the caption.
	 */
	public void addProperties(String caption, Form form) {
		if (form == null) {
			return;
		}
		Panel group = new Panel(caption);
		group.addComponent(form);
		forms.add(form);
		addComponent(group);
	}

	/**
	 * Returns a form with a field for each of the bean properties of the object that it has.
	 */
	public Form createBeanPropertySet(String[] propertyIds) {
		BeanItem item = new BeanItem(object);
		Form form = newForm();
		for (int i = 0; i < propertyIds.length; i++) {
			Property property = item.getItemProperty(propertyIds[i]);
			if (property != null && form.addItemProperty(propertyIds[i], property)) {
				AbstractField field = form.getField(propertyIds[i]);
				bind(field, property);
			}
		}
		return form;
	}

	/**
	 * Returns the field of the property in any of the groups, or null.
	 */
	public AbstractField getField(Object propertyId) {
		for (Iterator i = forms.iterator(); i.hasNext();) {
			AbstractField field = ((Form) i.next()).getField(propertyId);
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Writes the fields of all groups to the object; nothing is written unless all are valid.
	 *
	 * @throws at.jku.fim.welearn.widgets.data.Validator.InvalidValueException
	 *             if a field is not valid
	 * @throws at.jku.fim.welearn.widgets.data.Buffered.SourceException
	 *             if the object refuses a value
	 */
	public void apply() {
		for (Iterator i = forms.iterator(); i.hasNext();) {
			Form form = (Form) i.next();
			if (!form.isValid()) {
				// throws the failure of the first invalid field, writing nothing
				form.commit();
			}
		}
		for (Iterator i = forms.iterator(); i.hasNext();) {
			((Form) i.next()).commit();
		}
	}

	private static Form newForm() {
		Form form = new Form(new OrderedLayout());
		form.getLayout().setStyle("form");
		return form;
	}

	/**
	 * Binds the field to the property so that it keeps its value until it is committed.
	 */
	private static void bind(AbstractField field, Property property) {
		field.setReadThrough(false);
		field.setWriteThrough(false);
		field.setPropertyDataSource(property);
	}

}
