package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.ui.Select;

/**
 * 
 * System component utility.
 */
public class SystemObjectComponents {

	private SystemObjectComponents() {
	}

	/**
	 * Gets select with groups.
	 * <p>
	 * 
	 * @param name
	 *            the name of the component
	 * @param allowNull
	 *            whether an empty selection item is added
	 * @param nullCaption
	 *            the caption of the empty selection item
	 * @return component the resulting component
	 * @throws PersistenceException
	 * @throws Property.ReadOnlyException
	 * @throws Property.ConversionException
	 * @throws UnsupportedOperationException
	 */
	public static Select getGroupsSelect(String name, boolean allowNull,
			String nullCaption) throws UnsupportedOperationException,
			Property.ReadOnlyException, Property.ConversionException,
			PersistenceException {
		Select component = new Select(name);
		// Every item is captioned by its "desc" property, which defaults to "".
		component.addContainerProperty("desc", String.class, "");
		component.setItemCaptionPropertyId("desc");

		if (allowNull) {
			// A fresh Object is used as the null item id, so it never equals any group and is
			// distinct on each call.
			Object nullId = new Object();
			component.setNullSelectionItemId(nullId);
			Item item = component.addItem(nullId);
			// The caption is set only when addItem returned an item.
			if (item != null) {
				item.getItemProperty("desc").setValue(nullCaption);
			}
		}

		// Groups are loaded from the groups folder, and any persistence failure propagates.
		// Children that aren't Group instances are skipped.
		SystemObjectIterator it = PersistenceManager.instance()
				.load(ObjectIdentifier.GROUPS_FOLDER, true)
				.getChildren().iterator();
		while (it.hasNext()) {
			SystemObject group = it.next();
			if (group instanceof Group) {
				Item item = component.addItem(group);
				if (item != null) {
					item.getItemProperty("desc").setValue(
							((Group)group).getName());
				}
			}
		}

		return component;
	}

}
