/*
 * Exercises the data containers: IndexedContainer sorting, filtering and reordering by position,
 * BeanItem and MethodProperty reading and converting bean values, and an anonymous
 * UnmodifiableSortableContainer whose doSort the base class calls. The listeners of both container
 * kinds increment the one field that counts item-set change events, so each test checks how many
 * changes a sequence of calls fires.
 */
package at.jku.fim.welearn.widgets.data.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Containers sort, filter and reorder their items; method properties read and write beans.
 */
public class ContainerTest {

	/**
	 * JUnit builds a new instance for each test method, so the count starts at zero in each test.
	 */
	private int changes;

	/**
	 * Item ids are the Integers 0 to n-1 in array order; the listener is attached after the items
	 * are added, so only later sorts and filters are counted.
	 */
	private IndexedContainer names(String[] names) {
		IndexedContainer c = new IndexedContainer();
		c.addContainerProperty("name", String.class, "");
		for (int i = 0; i < names.length; i++) {
			c.addItem(new Integer(i)).getItemProperty("name").setValue(names[i]);
		}
		c.addListener(new Container.ItemSetChangeListener() {
			public void containerItemSetChange(Container.ItemSetChangeEvent event) {
				changes++;
			}
		});
		return c;
	}

	private static List names(Container c) {
		List result = new ArrayList();
		for (Object id : c.getItemIds()) {
			result.add(c.getContainerProperty(id, "name").getValue());
		}
		return result;
	}

	@Test
	public void indexedContainerSortsAndFilters() {
		IndexedContainer c = names(new String[] { "Nina", "anton", "Bert", "Hannah" });
		// Adding an id that already exists returns null instead of a new item.
		assertNull(c.addItem(new Integer(0)));

		// Descending order ignores case here: "anton" lands last, after "Bert".
		c.sortByProperty("name", SortingOrder.DESCENDING);
		assertEquals(Arrays.asList(new String[] { "Nina", "Hannah", "Bert", "anton" }), names(c));
		// The filter keeps names containing "an" in any case, so Hannah and anton pass, while
		// Nina, id 0, is hidden from both size and containsId.
		c.addContainerFilter("name", "AN");
		assertEquals(Arrays.asList(new String[] { "Hannah", "anton" }), names(c));
		assertEquals(2, c.size());
		assertFalse(c.containsId(new Integer(0)));
		c.removeAllContainerFilters();
		assertEquals(4, c.size());
		// Three changes: the sort, adding the filter and removing it.
		assertEquals(3, changes);
	}

	@Test
	public void indexedContainerMovesAnItemAsTheMenuDoes() {
		IndexedContainer c = names(new String[] { "A", "B", "C" });
		Object id = new Integer(2);
		// Id 2 is at position 2; after removing it the ids are [0, 1], and inserting at 1 gives
		// [0, 2, 1].
		int pos = c.indexOfId(id);
		c.removeItem(id);
		c.addItemAt(pos - 1, id);
		assertEquals(Arrays.asList(new Object[] { new Integer(0), new Integer(2), new Integer(1) }), c.getItemIds());
		assertTrue(c.isFirstId(new Integer(0)));
		assertTrue(c.isLastId(new Integer(1)));
		assertFalse(c.removeItem(new Integer(7)));
	}

	public static class Person {
		private String name = "Ann";
		private boolean active;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
	}

	@Test
	public void methodPropertyReadsAndWritesTheBean() throws Exception {
		Person bean = new Person();
		Property name = new BeanItem(bean).getItemProperty("name");
		assertEquals("Ann", name.getValue());
		name.setValue("Bob");
		assertEquals("Bob", bean.getName());

		Property active = new MethodProperty(bean, "active");
		assertEquals(Boolean.class, active.getType());
		// The String "true" is converted to the Boolean type that the property reports.
		active.setValue("true");
		assertTrue(bean.isActive());
		try {
			// Null cannot be converted for the boolean setter, and the bean keeps its earlier
			// value.
			active.setValue(null);
			fail();
		} catch (Property.ConversionException e) {
			assertTrue(bean.isActive());
		}
		assertNull(new BeanItem(bean).getItemProperty("unknown"));

		// Passing null as the setter makes the property read-only; a write then throws before it
		// touches the bean.
		Property readOnly = new MethodProperty(String.class, bean, Person.class.getMethod("getName", new Class[0]), null);
		assertTrue(readOnly.isReadOnly());
		try {
			readOnly.setValue("Eve");
			fail();
		} catch (Property.ReadOnlyException e) {
			assertEquals("Bob", bean.getName());
		}
	}

	@Test
	public void sortableContainerSortsThroughItsSubclass() {
		UnmodifiableSortableContainer c = new UnmodifiableSortableContainer() {
			{
				contents.addAll(Arrays.asList(new String[] { "b", "c", "a" }));
			}

			public boolean canSortByProperty(Object propertyId) {
				return "name".equals(propertyId);
			}

			protected void doSort() {
				Collections.sort(contents);
				if (SortingOrder.DESCENDING.equals(getSortOrder())) {
					Collections.reverse(contents);
				}
			}

			public Item getItem(Object itemId) {
				return new ObjectItem(itemId);
			}

			public Collection getContainerPropertyIds() {
				return Collections.singleton("name");
			}

			public Property getContainerProperty(Object itemId, Object propertyId) {
				return new ObjectProperty(itemId, String.class, true);
			}

			public Class getType(Object propertyId) {
				return String.class;
			}

			public boolean containsId(Object itemId) {
				return contents.contains(itemId);
			}
		};
		c.addListener(new Container.ItemSetChangeListener() {
			public void containerItemSetChange(Container.ItemSetChangeEvent event) {
				changes++;
			}
		});

		// canSortByProperty refuses "size", so this call changes nothing and fires no event; the
		// name sort fires the single counted change.
		c.sortByProperty("size", SortingOrder.ASCENDING);
		c.sortByProperty("name", SortingOrder.DESCENDING);

		assertEquals(Arrays.asList(new String[] { "c", "b", "a" }), c.getItemIds());
		assertEquals("name", c.getSortProperty());
		assertEquals(1, changes);
		// ObjectItem wraps the id itself, so its name property yields "a".
		assertEquals("a", c.getItem("a").getItemProperty("name").getValue());
	}

}
