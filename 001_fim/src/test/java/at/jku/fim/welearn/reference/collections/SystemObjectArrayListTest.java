/*
 * The tests build objects of the small Doc class and check a parent's child list both in memory
 * and as the persistence manager loads it back. They also check that the views of a
 * SystemObjectHashMap follow a restored memento and a clone. openStore runs once before the tests
 * and sets the shared manager pm, which storedChildren uses.
 */
package at.jku.fim.welearn.reference.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.persistence.disk.DiskManager;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The child list of stored objects, through the disk persistence manager.
 */
public class SystemObjectArrayListTest {

	/** A plain stored object. */
	public static class Doc extends SystemObject {
		static final long serialVersionUID = 1L;
	}

	private static PersistenceManager pm;

	@BeforeClass
	public static void openStore() throws Exception {
		// Initializes the store over a temporary directory only if nothing has done so yet.
		if (!PersistenceManager.isInitialized()) {
			PersistenceManager.setBasicIo(new DiskManager(Files.createTempDirectory("store").toFile()));
		}
		pm = PersistenceManager.instance();
	}

	private static List oids(SystemObjectCollection list) throws Exception {
		List result = new ArrayList();
		SystemObjectIterator it = list.iterator();
		while (it.hasNext()) {
			result.add(it.next().getOid().toString());
		}
		return result;
	}

	private static List oids(SystemObject[] objects) {
		List result = new ArrayList();
		for (int i = 0; i < objects.length; i++) {
			result.add(objects[i].getOid().toString());
		}
		return result;
	}

	/**
	 * Loads the parent again from the store and lists its children's oids, to compare them with
	 * the list held in memory.
	 */
	private static List storedChildren(SystemObject parent) throws Exception {
		return oids(pm.load(parent.getOid(), true).getChildren());
	}

	@Test
	public void childrenAreStoredSortedRemovedAndRestored() throws Exception {
		Doc parent = new Doc();
		pm.beginTransaction();
		// The parent is persisted in its own committed transaction before any child is added.
		pm.ensurePersisted(parent);
		pm.endTransaction(true);

		Doc a = new Doc(), b = new Doc(), c = new Doc();
		parent.addChild(b);
		parent.addChild(c);
		parent.addChild(a);
		SystemObjectList children = (SystemObjectList) parent.getChildren();
		assertEquals(oids(new SystemObject[] {b, c, a}), oids(children));
		assertEquals(oids(children), storedChildren(parent));
		// The memento holds the insertion order b, c, a, to be restored after the sort and the
		// removal below.
		Memento added = children.getMemento();

		SystemObjectCollections.sort(children);
		List sorted = oids(new SystemObject[] {a, b, c});
		// The expected sorted order is that of the oid strings.
		java.util.Collections.sort(sorted);
		assertEquals(sorted, oids(children));
		assertEquals(sorted, storedChildren(parent));

		parent.removeChild(c);
		assertEquals(2, children.size());
		assertFalse(children.contains(c));
		sorted.remove(c.getOid().toString());
		assertEquals(sorted, storedChildren(parent));

		// Restoring the memento puts the list in memory back to b, c, a; the store is not compared
		// here.
		children.setMemento(added);
		assertEquals(oids(new SystemObject[] {b, c, a}), oids(children));

		// A change locks the parent, which first refreshes the list from the store.
		Doc d = new Doc();
		// The refresh drops the restored order, so the list becomes the stored one, a and b
		// sorted, with d appended at the end.
		parent.addChild(d);
		sorted.add(d.getOid().toString());
		assertEquals(sorted, oids(children));
		assertEquals(sorted, storedChildren(parent));
		assertEquals(Arrays.asList(new Object[] {sorted.get(0)}), oids(children.subList(0, 1)));
	}

	@Test
	public void mapViewsFollowARestoredMemento() throws Exception {
		SystemObjectHashMap map = new SystemObjectHashMap(null);
		Doc a = new Doc(), b = new Doc();
		map.put("a", a);
		Memento onlyA = map.getMemento();
		// Asking for the views before the change makes them exist when the memento is restored, so
		// the assertions show whether existing views follow it.
		map.values();
		map.keySet();
		map.put("b", b);
		map.setMemento(onlyA);
		assertEquals(oids(new SystemObject[] {a}), oids(map.values()));
		assertEquals(Arrays.asList(new Object[] {"a"}), new ArrayList(map.keySet()));
	}

	@Test
	public void aClonedMapHasItsOwnViews() throws Exception {
		SystemObjectHashMap map = new SystemObjectHashMap(null);
		Doc a = new Doc(), b = new Doc();
		map.put("a", a);
		map.values();
		map.keySet();
		// The views are created before the clone; the copy's views must show the entry that was
		// put only into the copy.
		SystemObjectHashMap copy = (SystemObjectHashMap) map.clone();
		copy.put("b", b);
		assertEquals(2, oids(copy.values()).size());
		assertEquals(2, new ArrayList(copy.keySet()).size());
	}
}
