package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.data.util.IndexedContainer;
import at.jku.fim.welearn.widgets.event.Action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A select that shows its items as a tree. Each item has a parent item, or none for the root items; an item whose
 * children are allowed can be expanded to show them and collapsed to hide them.
 * <p>
 * The renderer sends <code>expand-&lt;key&gt;</code>, <code>collapse-&lt;key&gt;</code>,
 * <code>select-&lt;key&gt;</code> and <code>unselect-&lt;key&gt;</code> in <code>wWdg_&lt;id&gt;_action</code>.
 */
public class Tree extends Select {

	/**
	 * Item id to parent id.
	 */
	private Map parents = new HashMap();

	/**
	 * Item id to the list of its children, in the order they were given their parent.
	 */
	private Map children = new HashMap();

	/**
	 * The items whose children are not allowed.
	 */
	private Set noChildren = new HashSet();

	private Set expanded = new HashSet();

	private boolean branchInteractionAllowed = true;

	public Tree() {
		this(null);
	}

	public Tree(String caption) {
		super(caption);
	}

	public String getComponentType() {
		return "tree";
	}

	/**
	 * Returns the items without a parent, in the order of the items.
	 */
	public Collection rootItemIds() {
		List roots = new ArrayList();
		for (Iterator i = getItemIds().iterator(); i.hasNext();) {
			Object itemId = i.next();
			if (parents.get(itemId) == null) {
				roots.add(itemId);
			}
		}
		return roots;
	}

	public Collection getChildren(Object itemId) {
		List list = (List) children.get(itemId);
		return list == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(list);
	}

	public boolean hasChildren(Object itemId) {
		return !getChildren(itemId).isEmpty();
	}

	public Object getParent(Object itemId) {
		return parents.get(itemId);
	}

	/**
	 * Makes the item a child of the parent, or a root item (null).
	 *
	 * @return false if the item or the parent is unknown, or the item would become its own ancestor
	 */
	public boolean setParent(Object itemId, Object parentId) {
		if (!containsId(itemId) || (parentId != null && !containsId(parentId))) {
			return false;
		}
		for (Object p = parentId; p != null; p = parents.get(p)) {
			if (p.equals(itemId)) {
				return false;
			}
		}
		Object old = parents.remove(itemId);
		if (old != null) {
			((List) children.get(old)).remove(itemId);
		}
		if (parentId != null) {
			parents.put(itemId, parentId);
			List list = (List) children.get(parentId);
			if (list == null) {
				list = new ArrayList();
				children.put(parentId, list);
			}
			list.add(itemId);
		}
		requestRepaint();
		return true;
	}

	public boolean areChildrenAllowed(Object itemId) {
		return !noChildren.contains(itemId);
	}

	public boolean setChildrenAllowed(Object itemId, boolean allowed) {
		if (allowed) {
			noChildren.remove(itemId);
		} else {
			noChildren.add(itemId);
		}
		requestRepaint();
		return true;
	}

	public boolean isExpanded(Object itemId) {
		return expanded.contains(itemId);
	}

	/**
	 * Shows the children of the item.
	 *
	 * @return false if the item is unknown or may have no children
	 */
	public boolean expandItem(Object itemId) {
		if (!containsId(itemId) || !areChildrenAllowed(itemId)) {
			return false;
		}
		expanded.add(itemId);
		requestRepaint();
		return true;
	}

	public boolean collapseItem(Object itemId) {
		requestRepaint();
		return expanded.remove(itemId);
	}

	/**
	 * Expands the item and all items below it.
	 */
	public boolean expandItemsRecursively(Object itemId) {
		boolean result = expandItem(itemId);
		for (Iterator i = getChildren(itemId).iterator(); i.hasNext();) {
			result &= expandItemsRecursively(i.next());
		}
		return result;
	}

	public boolean isBranchInteractionAllowed() {
		return branchInteractionAllowed;
	}

	public void setBranchInteractionAllowed(boolean branchInteractionAllowed) {
		this.branchInteractionAllowed = branchInteractionAllowed;
		requestRepaint();
	}

	/**
	 * Removes all items with their structure. The selection stays, so a tree that is built again with the selected
	 * item (such as a menu's path) reports no change.
	 */
	public boolean removeAllItems() {
		parents.clear();
		children.clear();
		noChildren.clear();
		expanded.clear();
		requestRepaint();
		return getContainerDataSource() instanceof IndexedContainer
				&& ((IndexedContainer) getContainerDataSource()).removeAllItems();
	}

	/**
	 * Returns the actions offered on the item; a plain tree offers none.
	 */
	public Action[] getItemActions(Object itemId) {
		return null;
	}

	/**
	 * The items of a tree can always be selected.
	 */
	public boolean isSelectable() {
		return true;
	}

	/**
	 * Takes over an expansion or selection sent in <code>wWdg_&lt;id&gt;_action</code>.
	 */
	public void handleParameters(Map parameters) {
		String action = getParameter(parameters, "wWdg_" + getID().toStringForm() + ComponentConstants.MONIKER_ACTION);
		int dash = action == null ? -1 : action.indexOf('-');
		if (dash < 0) {
			return;
		}
		String command = action.substring(0, dash);
		Object itemId = getIdForKey(action.substring(dash + 1));
		if (itemId == null) {
			return;
		}
		if ("expand".equals(command)) {
			expandItem(itemId);
		} else if ("collapse".equals(command)) {
			collapseItem(itemId);
		} else if ("select".equals(command)) {
			select(itemId);
		} else if ("unselect".equals(command)) {
			unselect(itemId);
		}
	}

}
