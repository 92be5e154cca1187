package at.jku.fim.welearn.widgets.data.util;

import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;

/**
 * An item whose properties are the bean properties of an object.
 */
public class BeanItem implements Item {

	private Object bean;

	public BeanItem(Object bean) {
		this.bean = bean;
	}

	/**
	 * Returns a {@link MethodProperty} for the bean property with the given name, or null if the bean has none.
	 */
	public Property getItemProperty(Object id) {
		if (!(id instanceof String) || ((String) id).length() == 0) {
			return null;
		}
		try {
			return new MethodProperty(bean, (String) id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
