package at.jku.fim.welearn.objects.menus;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.ReorderableChildren;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.constraints.Anchor;
import at.jku.fim.welearn.widgets.data.util.IndexedContainer;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.GridLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Provides standard implementations of certain methods for menu-like objects such as Menu and TopMenu.
 */
abstract class AbstractMenu extends SystemObject implements ReorderableChildren
{
	// Do not change serialVersionUID!!!
	static final long serialVersionUID = -6838192192672812962L;
	
	/**
	 * Log output from this class and from every subclass goes to the TopMenu logger category.
	 */
	protected static final Logger logger = Logger.getLogger(TopMenu.class);

	
	/**
	 * Returns a dialog allowing the user to rearrange the visual order of
	 * this menu object's children (if there are any).
	 */
	public void addObjectProperties(PropertiesDialog dialog) throws PersistenceException, AccessViolationException
	{
		super.addObjectProperties(dialog);

		// A null or empty child collection gets only an information label, with no list and no
		// apply listener.
		final SystemObjectCollection children = getChildren();
		if (children != null && children.size() > 0)
		{
			// Menu with contents
			// >> Add two buttons and a list
			GridLayout layout = new GridLayout(2, 2);
			Panel panel = new Panel(layout);
			
			RightsManager rightsManager = RightsManager.instance();
			Person user = (Person)CommandManager.application().getUser();

			// Only children the current user can see are listed, so the list may hold fewer items
			// than getChildren(); saveNewOrder deals with the unlisted ones.
			final Select childList = new Select("Menu items");
			childList.setMultiSelect(true);
			SystemObjectIterator iter = children.iterator();
			while (iter.hasNext())
			{
				SystemObject value = iter.next();
				if (rightsManager.checkVisible(user, value))
				{
					// The oid string is the item id; saveNewOrder matches children back to list
					// items by this same string.
					childList.addItem(value.getOid().toString());	// Use object identifier as item id
					childList.setItemCaption(value.getOid().toString(), value.getName());
				}
			}
			layout.addComponent(childList, 0, 0, 0, 1);

			Button upBtn = new Button("", new Button.ClickListener()
			{
				public void buttonClick(Button.ClickEvent event)
				{
					moveUp(childList);
				}
			});
			upBtn.setIcon(new ExternalResource(RenderKit.getResourcePath() + "widgets/dialog/up.gif"));
			upBtn.setStyle("link");
			upBtn.dependsOn(childList);
			layout.addComponent(upBtn, 1, 0, Anchor.SOUTH);

			Button downBtn = new Button("", new Button.ClickListener()
			{
				public void buttonClick(Button.ClickEvent event)
				{
					moveDown(childList);
				}
			});
			downBtn.setIcon(new ExternalResource(RenderKit.getResourcePath() + "widgets/dialog/down.gif"));
			downBtn.setStyle("link");
			downBtn.dependsOn(childList);
			layout.addComponent(downBtn, 1, 1, Anchor.NORTH);

			// This counts all children, including ones hidden from the user, so the buttons can
			// stay enabled while the list shows one item.
			if (children.size() < 2)
			{
				// Disable buttons if there are not at least two menu items
				upBtn.setEnabled(false);
				downBtn.setEnabled(false);
			}

			dialog.addProperties("Menu Properties", panel);
			// Up and down clicks only reorder the list; the menu's children change only when the
			// dialog is applied.
			dialog.addListener(new PropertiesDialog.ApplyPropertiesListener()
			{
				public void applyProperties(PropertiesDialog.ApplyPropertiesEvent event)
				{
					saveNewOrder(childList);
				}
			});
		}
		else
		{
			// Menu without contents
			Panel panel = new Panel();
			panel.addComponent(new Label("This menu does not contain any items"));
			dialog.addProperties("Menu Properties", panel);
		}
	}


	/**
	 * Helper method which generates sorted list of items from a multiselect select component.
	 */
	protected final Object[] getSortedList(Select list)
	{
		// Get selected values
		Set selection = (Set)list.getValue();
		// Check whether no values are selected
		if (selection == null || selection.isEmpty())
		{
			// Do nothing
			return null;
		}
		// Sort selection
		IndexedContainer cont = (IndexedContainer)list.getContainerDataSource();
		// Insertion sort by container position: with container order A,B,C,D and selection {D,B},
		// the result is [B,D]. Returns null when nothing is selected.
		Vector tempList = new Vector();
		Iterator iter = selection.iterator();
		while (iter.hasNext())
		{
			Object id = iter.next();
			Object toInsert = id;
			Object listItem = null;
			if (tempList.size() > 0)
				listItem = tempList.elementAt(0);
			int insertPos = 0;
			while (listItem != null && cont.indexOfId(listItem) < cont.indexOfId(toInsert))
			{
				insertPos++;
				if (insertPos < tempList.size())
					listItem = tempList.elementAt(insertPos);
				else
					listItem = null;
			}
			tempList.add(insertPos, toInsert);
		}
		
		return tempList.toArray();
	}
	

	protected final void moveUp(Select list)
	{
		Object[] sortedList = getSortedList(list);
		if (sortedList == null || sortedList.length == 0)
			return;
				
		IndexedContainer cont = (IndexedContainer)list.getContainerDataSource();
		// If the topmost selected item is already first, the whole selection stays put, so gaps
		// between selected items are kept.
		if (!cont.isFirstId(sortedList[0]))
		{
			// Move items up
			for (int i=0; i<sortedList.length; i++)
			{
				int pos = cont.indexOfId(sortedList[i]);
				cont.removeItem(sortedList[i]);
				// Items are handled top to bottom, so each one moves into a slot no other selected
				// item will claim. With A,B,C,D and B,D selected, the result is B,A,D,C.
				cont.addItemAt(pos-1, sortedList[i]);
				// Re-select the moved item so it stays in the selection for the next click.
				list.select(sortedList[i]);
			}
		}
	}


	protected final void moveDown(Select list)
	{
		Object[] sortedList = getSortedList(list);
		if (sortedList == null || sortedList.length == 0)
			return;
				
		IndexedContainer cont = (IndexedContainer)list.getContainerDataSource();
		// Mirror of moveUp: nothing moves if the lowest selected item is already last.
		if (!cont.isLastId(sortedList[sortedList.length-1]))
		{
			// Move items down
			for (int i=sortedList.length-1; i>=0; i--)
			{
				int pos = cont.indexOfId(sortedList[i]);
				cont.removeItem(sortedList[i]);
				cont.addItemAt(pos+1, sortedList[i]);
				list.select(sortedList[i]);
			}
		}
	}


	protected final void saveNewOrder(Select list)
	{
		// The order of items in the list is the new order of the items
		List listItems = new ArrayList(list.getItemIds());
		// An empty list leaves the children unchanged.
		if (listItems.isEmpty())
			return;
		
		// Re-arrange child objects so that their order is the same as the order of the list items

		SystemObjectCollection children = getChildren();
		// We only know the order of the child objects that are also listed in the select component!
		int size = Math.max(children.size(), listItems.size());
		// Example: 5 children with 3 of them listed gives size 5; listed children take slots 0-2
		// and unlisted ones fill slot 4, then slot 3, in reverse iteration order.
		int unknownPos = size-1;
		// Note: Unknown items are inserted from the end of the list to the beginning!!!
		
		List newOrder = new ArrayList(size);
		// Pre-fill new order list since we will use direct position assignment later on
		for (int i=0; i<size; i++)
		{
			newOrder.add(null);
		}
			
		try
		{
			SystemObjectIterator iter = children.iterator();
			while (iter.hasNext())
			{
				SystemObject value = iter.next();
				int pos = listItems.indexOf(value.getOid().toString());
				if (pos >= 0)
				{
					// The slot is the child's index in the list, which is the order shown in the
					// dialog.
					newOrder.set(pos, value);
				}
				else
				{
					// Note: Remaining positions are filled from the end to the beginning!
					newOrder.set(unknownPos--, value);
				}
			}
			
			// Changes go through the mutable instance, not through this object.
			SystemObject object = mutableInstance();
			for (int i=0; i<newOrder.size(); i++)
			{
				SystemObject newChild = (SystemObject)newOrder.get(i);
				// Slots stay null when the list holds ids that match no current child, and those
				// slots are skipped.
				if (newChild != null)
				{
					// First remove the child and then add it again
					SystemObject tempChild = newChild.mutableInstance();
					object.removeChild(tempChild);
					object.addChild(tempChild);
				}
			}
			// Re-read menu object
			PersistenceManager.instance().refresh(this);
		}
		catch (Exception e)
		{
			// Errors are only logged. A failure inside the loop can leave only some children
			// re-added, and the refresh is skipped.
			logger.error(e);
		}
	}

	
	/**
	 * Implements the ReorderableChildren interface.
	 */
	public void setPosOfObject(String name, int pos)
	{
		// The new order of the objects is the order of the list
		SystemObjectCollection children = getChildren();
		List newOrder = new ArrayList();
		
		try
		{
			SystemObjectIterator iter = children.iterator();
			while (iter.hasNext())
			{
				SystemObject value = iter.next();
				newOrder.add(value);
			}
			
			SystemObject child = null;
			Iterator listIter = newOrder.iterator();
			while (listIter.hasNext() && child == null)
			{
				SystemObject item = (SystemObject)listIter.next();
				// Children are matched by name, and the first match wins.
				if (item.getName().equals(name))
					child = item;
			}
			
			if (child == null)
				return; // Child not found
			
			newOrder.remove(child);
			// Example: 4 children; after the removal 3 remain, so pos -1 or pos 3 and above
			// appends the child at the end.
			if (pos < 0 || pos >= newOrder.size())
				newOrder.add(newOrder.size(), child);
			else
				newOrder.add(pos, child);
			
			SystemObject object = mutableInstance();
			for (int i=0; i<newOrder.size(); i++)
			{
				SystemObject newChild = (SystemObject)newOrder.get(i);
				if (newChild != null)
				{
					// First remove the child and then add it again
					SystemObject tempChild = newChild.mutableInstance();
					object.removeChild(tempChild);
					object.addChild(tempChild);
				}
			}
		}
		catch (Exception e)
		{
			// A failure is logged and passed on, so the caller is told.
			logger.error(e);
			throw new RuntimeException("Could not move object " + name, e);
		}
	}

	
	/**
	 * Exports recursively all sub objects of this object to a zip file.
	 * The menu object itself is not exported.
	 *
	 * @param out The ZipOutputStream to write to
	 * @param user The user performing the export
	 * @param exportPath The path of this object within the zip file
	 * 
	 * @exception at.jku.fim.welearn.persistence.PersistenceException error accessing persistence component
	 * @exception at.jku.fim.welearn.system.object.AccessViolationException user has insufficient rights
	 */
	public void export(ZipOutputStream out, Person user, String exportPath) throws PersistenceException, AccessViolationException, ExportException
	{
		RightsManager rightsManager = RightsManager.instance();

		// Check rights
		if (rightsManager.checkRead(user, this))
		{
			// Export sub objects
			PersistenceManager.instance().refresh(this);	// Make sure menu children are up to date
			SystemObjectHelper.exportChildren(this, user, out, exportPath);
		}
	}
}
