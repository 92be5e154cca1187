package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.util.IndexedContainer;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.terminal.Resource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A field whose value is chosen among the items of a {@link Container}: the id of the selected item, or with
 * multi-select a <code>Set</code> of the ids of the selected items. Without a container of its own a select holds
 * its items in an {@link IndexedContainer}.
 * <p>
 * The renderer names each item by a key of its own (see {@link #getKeyForId(Object)}) and sends the keys of the
 * chosen items back in <code>wWdg_&lt;id&gt;_value</code>. When new items are allowed, the key "NEW" with the
 * text in <code>wWdg_&lt;id&gt;_value_newitem</code> adds that text as a new item and selects it.
 */
public class Select extends AbstractField implements Container.ItemSetChangeListener {

	/**
	 * The items.
	 */
	private Container items;

	/**
	 * Item captions set explicitly, by item id.
	 */
	private Map itemCaptions = new HashMap();

	/**
	 * Item icons, by item id.
	 */
	private Map itemIcons = new HashMap();

	/**
	 * The property whose value is the caption of an item, or null.
	 */
	private Object itemCaptionPropertyId;

	/**
	 * Item id to key and key to item id.
	 */
	private Map keys = new HashMap();
	private Map ids = new HashMap();
	private int keyCount = 0;

	private boolean multiSelect = false;

	private boolean newItemsAllowed = false;

	/**
	 * The item that stands for "nothing selected", or null.
	 */
	private Object nullSelectionItemId;

	public Select() {
		this(null);
	}

	public Select(String caption) {
		setCaption(caption);
		setContainerDataSource(new IndexedContainer());
	}

	/**
	 * Creates a select that offers the given objects as items.
	 */
	public Select(String caption, Collection options) {
		this(caption);
		if (options != null) {
			for (Iterator i = options.iterator(); i.hasNext();) {
				addItem(i.next());
			}
		}
	}

	public String getComponentType() {
		return "select";
	}

	public Container getContainerDataSource() {
		return items;
	}

	/**
	 * Takes the items from another container; the selection is cleared.
	 */
	public void setContainerDataSource(Container container) {
		if (items instanceof UnmodifiableSortableContainer) {
			((UnmodifiableSortableContainer) items).removeListener(this);
		}
		items = container == null ? new IndexedContainer() : container;
		if (items instanceof UnmodifiableSortableContainer) {
			((UnmodifiableSortableContainer) items).addListener(this);
		}
		keys.clear();
		ids.clear();
		super.setValue(null);
		requestRepaint();
	}

	/**
	 * After the items of the container have changed (another folder, a refresh), the selection keeps only the items
	 * that the container still holds.
	 */
	public void containerItemSetChange(Container.ItemSetChangeEvent event) {
		Set kept = new HashSet();
		for (Iterator i = getItemIds().iterator(); i.hasNext();) {
			Object itemId = i.next();
			if (isSelected(itemId)) {
				kept.add(itemId);
			}
		}
		setValue(multiSelect ? kept : kept.isEmpty() ? null : kept.iterator().next());
		requestRepaint();
	}

	/**
	 * Adds a property to the items; only a container of the select's own can take one.
	 */
	public boolean addContainerProperty(Object propertyId, Class type, Object defaultValue) {
		return items instanceof IndexedContainer
				&& ((IndexedContainer) items).addContainerProperty(propertyId, type, defaultValue);
	}

	public Property getContainerProperty(Object itemId, Object propertyId) {
		return items.getContainerProperty(itemId, propertyId);
	}

	/**
	 * Adds an item to a container of the select's own.
	 *
	 * @return the new item, or null if it exists already
	 */
	public Item addItem(Object itemId) {
		Item item = items instanceof IndexedContainer ? ((IndexedContainer) items).addItem(itemId) : null;
		requestRepaint();
		return item;
	}

	/**
	 * Removes an item and unselects it.
	 */
	public boolean removeItem(Object itemId) {
		unselect(itemId);
		boolean removed = items instanceof IndexedContainer && ((IndexedContainer) items).removeItem(itemId);
		requestRepaint();
		return removed;
	}

	/**
	 * Removes all items and clears the selection.
	 */
	public boolean removeAllItems() {
		super.setValue(null);
		keys.clear();
		ids.clear();
		requestRepaint();
		return items instanceof IndexedContainer && ((IndexedContainer) items).removeAllItems();
	}

	public Item getItem(Object itemId) {
		return items.getItem(itemId);
	}

	public Collection getItemIds() {
		return items.getItemIds();
	}

	public boolean containsId(Object itemId) {
		return items.containsId(itemId);
	}

	public int size() {
		return items.size();
	}

	/**
	 * Returns the caption set for the item, else the value of the caption property, else the item id as text.
	 */
	public String getItemCaption(Object itemId) {
		if (itemId == null) {
			return null;
		}
		String caption = (String) itemCaptions.get(itemId);
		if (caption == null && itemCaptionPropertyId != null) {
			Property p = items.getContainerProperty(itemId, itemCaptionPropertyId);
			if (p != null && p.getValue() != null) {
				caption = p.getValue().toString();
			}
		}
		return caption == null ? itemId.toString() : caption;
	}

	public void setItemCaption(Object itemId, String caption) {
		itemCaptions.put(itemId, caption);
		requestRepaint();
	}

	public void setItemCaptionPropertyId(Object propertyId) {
		itemCaptionPropertyId = propertyId;
		requestRepaint();
	}

	public Resource getItemIcon(Object itemId) {
		return (Resource) itemIcons.get(itemId);
	}

	public void setItemIcon(Object itemId, Resource icon) {
		itemIcons.put(itemId, icon);
		requestRepaint();
	}

	/**
	 * Returns the key that stands for the item in the rendered page; it stays the same for the item.
	 */
	public String getKeyForId(Object itemId) {
		String key = (String) keys.get(itemId);
		if (key == null) {
			key = String.valueOf(++keyCount);
			keys.put(itemId, key);
		}
		// the key stands for the item as the container holds it now (a reloaded object is equal to the one
		// loaded before, but only the new one knows where it is now)
		ids.put(key, itemId);
		return key;
	}

	/**
	 * Returns the item that the key stands for, or null.
	 */
	protected Object getIdForKey(String key) {
		return key == null ? null : ids.get(key);
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	/**
	 * Switches multi-select on or off; the selection is kept as far as it fits.
	 */
	public void setMultiSelect(boolean multiSelect) {
		if (this.multiSelect == multiSelect) {
			return;
		}
		Object value = super.getValue();
		this.multiSelect = multiSelect;
		if (multiSelect) {
			super.setValue(value == null ? null : Collections.singleton(value));
		} else {
			Set selected = (Set) value;
			super.setValue(selected == null || selected.isEmpty() ? null : selected.iterator().next());
		}
		requestRepaint();
	}

	public boolean isNewItemsAllowed() {
		return newItemsAllowed;
	}

	public void setNewItemsAllowed(boolean newItemsAllowed) {
		this.newItemsAllowed = newItemsAllowed;
		requestRepaint();
	}

	/**
	 * Sets the item that stands for "nothing selected": selecting it sets the value to null.
	 */
	public void setNullSelectionItemId(Object itemId) {
		nullSelectionItemId = itemId;
	}

	/**
	 * Returns the selected item id, or with multi-select the set of the selected ids (never null).
	 */
	public Object getValue() {
		Object value = super.getValue();
		if (multiSelect) {
			return value == null ? Collections.EMPTY_SET : Collections.unmodifiableSet((Set) value);
		}
		return value;
	}

	/**
	 * Selects the item, or with multi-select the items of a collection; the null selection item and null clear the
	 * selection.
	 */
	public void setValue(Object newValue) throws Property.ReadOnlyException, Property.ConversionException {
		if (newValue != null && newValue.equals(nullSelectionItemId)) {
			newValue = null;
		}
		if (multiSelect) {
			Set selected = new HashSet();
			if (newValue instanceof Collection) {
				selected.addAll((Collection) newValue);
			} else if (newValue != null) {
				selected.add(newValue);
			}
			selected.remove(nullSelectionItemId);
			newValue = selected;
		}
		super.setValue(newValue);
	}

	public boolean isSelected(Object itemId) {
		if (itemId == null) {
			return false;
		}
		return multiSelect ? ((Set) getValue()).contains(itemId) : itemId.equals(getValue());
	}

	/**
	 * Selects the item; with multi-select the others stay selected.
	 */
	public void select(Object itemId) {
		if (multiSelect) {
			Set selected = new HashSet((Set) getValue());
			selected.add(itemId);
			setValue(selected);
		} else {
			setValue(itemId);
		}
	}

	/**
	 * Unselects the item.
	 */
	public void unselect(Object itemId) {
		if (!isSelected(itemId)) {
			return;
		}
		if (multiSelect) {
			Set selected = new HashSet((Set) getValue());
			selected.remove(itemId);
			setValue(selected);
		} else {
			setValue(null);
		}
	}

	/**
	 * Takes over the keys sent in <code>wWdg_&lt;id&gt;_value</code>: they replace the selection among the items
	 * {@link #getShownItemIds()} gives. Nothing is changed unless the presence token or the values were sent.
	 */
	public void handleParameters(Map parameters) {
		String name = "wWdg_" + getID().toStringForm();
		if (isReadOnly() || (!parameters.containsKey(name) && !parameters.containsKey(name + "_value"))) {
			return;
		}
		Object sent = parameters.get(name + "_value");
		String[] sentKeys = sent instanceof String[] ? (String[]) sent : sent instanceof String ? new String[] { (String) sent } : new String[0];
		Set chosen = new HashSet();
		for (int i = 0; i < sentKeys.length; i++) {
			Object itemId = getIdForKey(sentKeys[i]);
			if ("NEW".equals(sentKeys[i]) && newItemsAllowed) {
				String text = getParameter(parameters, name + "_value_newitem");
				if (text != null && text.trim().length() > 0) {
					itemId = text.trim();
					if (!containsId(itemId)) {
						addItem(itemId);
					}
				}
			}
			// a key of an item that is gone (deleted while its box was still ticked) selects nothing
			if (itemId != null && containsId(itemId)) {
				chosen.add(itemId);
			}
		}
		if (multiSelect) {
			Set selected = new HashSet((Set) getValue());
			selected.removeAll(getShownItemIds());
			selected.addAll(chosen);
			setValue(selected);
		} else if (!chosen.isEmpty()) {
			setValue(chosen.iterator().next());
		} else if (getShownItemIds().contains(getValue())) {
			setValue(null);
		}
	}

	/**
	 * Returns the items the rendered page offers for selection: all of them.
	 */
	protected Collection getShownItemIds() {
		return getItemIds();
	}

}
