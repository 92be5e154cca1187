/*
 * Serves as a read-only, sortable table model for a file manager, listing the children of one
 * current system object. The constructor fixes the root and starts there, and refresh reloads the
 * current object, keeps only children that pass the filter, are visible to the user and are not
 * the top-level rights folder, then sorts them and fires a change. changeCurrentPath and
 * setCurrentDirectory work on a cloned path and, only when the directory really changes, call
 * setCurrentObject, which resolves hard links, audits the opening and refreshes.
 * getContainerProperty builds each cell from the object's Capabilities and the user's rights, and
 * SystemObjectComparator orders the contents list by the chosen column.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.OpenContainerAction;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.Url;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.AbstractComponent;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Link;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

public class SystemObjectContainer extends UnmodifiableSortableContainer {
	/** the log instance */
	private static final Logger LOGGER = Logger.getLogger(SystemObjectContainer.class);

	/** <code>FileSettings</code> for identifying file types */
	private static FileSettings FS = null;

	/** property identifier */
	public static String PROPERTY_ICON = " ";
	public static String PROPERTY_NAME = "Name";
	/**
	 * The icon and download ids are one and two spaces, so they differ from each other and from
	 * the named columns; canSortByProperty rejects both.
	 */
	public static String PROPERTY_DOWNLOAD = "  ";
	public static String PROPERTY_SIZE = "Size";
	public static String PROPERTY_TYPE = "Type";
	public static String PROPERTY_LASTMODIFIED = "Last modified";
	/**
	 * The order of the adds below is the column order returned by getContainerPropertyIds.
	 */
	public static Collection OBJECT_PROPERTIES = new ArrayList();

	static {
		//also add icon pseudo properties
		OBJECT_PROPERTIES.add(PROPERTY_ICON);
		OBJECT_PROPERTIES.add(PROPERTY_NAME);
		OBJECT_PROPERTIES.add(PROPERTY_DOWNLOAD);
		OBJECT_PROPERTIES.add(PROPERTY_SIZE);
		OBJECT_PROPERTIES.add(PROPERTY_TYPE);
		OBJECT_PROPERTIES.add(PROPERTY_LASTMODIFIED);

		// Wrapped after filling so callers of getContainerPropertyIds cannot add or remove
		// columns.
		OBJECT_PROPERTIES = Collections.unmodifiableCollection(OBJECT_PROPERTIES);

		//init FileSettings
		try {
			// If loading the settings fails the exception is ignored and FS stays null.
			FS = FileSettings.instance();
		} catch (PersistenceException e) {
		}
	}

	/** current user or null */
	private Person currentUser = null;

	/** the root object */
	private SystemObject rootObject = null;

	/** the current reference object */
	private SystemObject currentObject = null;

	/** the current path */
	private SystemPath currentPath = null;

	/** filters the objects */
	private SystemObjectFilter filter = null;

	/** is object execution allowed */
	private boolean objectExecutionAllowed = true;

	/**
	 * A null filter means every child the user may see is listed.
	 */
	public SystemObjectContainer(SystemObject rootObject, Person currentUser) {
		this(rootObject, currentUser, null);
	}

	/**
	 * currentObject must be set before refresh is called, because refresh dereferences it; the
	 * path starts as just the root's oid.
	 */
	public SystemObjectContainer(	SystemObject rootObject,
							Person currentUser,
							SystemObjectFilter _filter) {
		if (rootObject == null) {
			throw new IllegalArgumentException("The root object cannot be null");
		}
		this.rootObject = rootObject;
		currentObject = rootObject;
		currentPath = new SystemPath(rootObject.getOid());
		this.currentUser = currentUser;
		this.filter = _filter;
		refresh();
	}

	/**
	 * The button caption is the child's name set in getNameComponent, so a click moves into that
	 * child relative to the current path.
	 */
	public void actionChangeCurrentPath(Button.ClickEvent event) {
		changeCurrentPath(event.getButton().getCaption());
 	}

 	public void changeCurrentPath(String newDir) {
	 	try {
	 		// Only moves when the name resolves from the current path; any exception is logged and
	 		// the path stays as it was.
	 		if (currentPath.findObject(newDir) != null) {
	 			// Changing a clone keeps currentPath intact if changeDirectory throws part way.
	 			SystemPath newPath = (SystemPath)currentPath.clone();
	 			newPath.changeDirectory(newDir);
		 		// Staying in the same directory causes no audit entry and no reload.
		 		if (!currentPath.currentDirectory().equals(newPath.currentDirectory())) {
	 				currentPath = newPath;
		 			setCurrentObject(currentPath.currentDirectory());
		 		}
		 	}
	 	} catch (Exception e) {
	 		LOGGER.error(e);
	 	}
 	}

 	/**
 	 * Unlike changeCurrentPath there is no findObject check first, so the path string is handed
 	 * straight to changeDirectory; null or empty input does nothing.
 	 */
 	public void setCurrentDirectory(String path) {
		if (path == null || path.length() == 0) return;
	 	try {
	 		SystemPath newPath = (SystemPath)currentPath.clone();
	 		newPath.changeDirectory(path);
	 		if (!currentPath.currentDirectory().equals(newPath.currentDirectory())) {
	 			currentPath = newPath;
	 			setCurrentObject(currentPath.currentDirectory());
	 		}
	 	} catch (Exception e) {
	 		LOGGER.error(e);
	 	}
 	}

 	public boolean isObjectExecutionAllowed() {
		return objectExecutionAllowed;
	}

	public void setObjectExecutionAllowed(boolean _objectExecutionAllowed) {
		objectExecutionAllowed = _objectExecutionAllowed;
	}

	/**
	 * Returns the path of the current reference object.
	 */
	public SystemPath getCurrentPath() {
		// Callers get a clone, not the field, so changing it does not move the container.
		return (SystemPath)currentPath.clone();
	}

	/**
	 * Returns the current reference object.
	 */
	public SystemObject getCurrentObject() {
		return(currentObject);
	}

	/**
	 * For a hard link the target becomes current and the path is rebuilt from the target's own
	 * location; if loading the target fails the old object stays current, yet the audit and
	 * refresh below still run.
	 */
	private void setCurrentObject(SystemObject newCurrentObject) {
		if (newCurrentObject instanceof HardLink) {
			try {
				internalSetCurrentObject(((HardLink)newCurrentObject).getObject());
				currentPath = SystemObjectHelper.createPath(getCurrentObject());
			} catch (PersistenceException e) {
				LOGGER.error(e);
			}
		} else {
			internalSetCurrentObject(newCurrentObject);
		}
		// Anonymous use (null user) is not audited.
		if (currentUser != null) {
			AuditorFactory.getAuditor().audit(new OpenContainerAction(	currentUser.getOid(),
																		getCurrentObject(),
																		"From the filemanager"));
		}
		refresh();
	}

	/**
	 * Sets the field alone, without the audit and refresh that setCurrentObject adds.
	 */
	protected final void internalSetCurrentObject(SystemObject newCurrentObject) {
		currentObject = newCurrentObject;
	}

	public void doSort() {
		if (getSortProperty() != null) {
			// With no sort property the contents keep the order refresh loaded them in.
			Collections.sort(contents, new SystemObjectComparator(SystemObjectContainer.this.getSortProperty(), SystemObjectContainer.this.getSortOrder()));
		}
	}

	/**
	 * Refresh all subobjects from the database.
	 */
	public void refresh() {
		// Cleared first, so an error later leaves the list empty or partly filled rather than
		// stale.
		contents.clear();

		final RightsManager rm = RightsManager.instance();
		final PersistenceManager pm = PersistenceManager.instance();

		try {
			// A UsersFolder is replaced by a freshly loaded instance; other objects are swapped
			// for a mutable instance when immutable so pm.refresh can update them. On failure the
			// previous object is kept.
			if (currentObject instanceof UsersFolder) {
				currentObject = pm.load(currentObject.getOid(), true);
			} else {
				if (currentObject.isImmutable()) {
					currentObject = currentObject.mutableInstance();
				}
				pm.refresh(currentObject);
			}
		} catch(Exception e) {
			LOGGER.error(e);
		}

		// With null children nothing is sorted but the change event still fires, showing an empty
		// list.
		SystemObjectCollection children = currentObject.getChildren();
		if (children != null) {
			try {
				SystemObject obj = null;
				SystemObjectIterator soiter = children.iterator();
				while (soiter.hasNext()) {
					obj = soiter.next();
					// A child is listed only if it passes the filter (when set), is visible to the
					// user, and is not the rights folder.
					if (((filter == null) || filter.accept(obj))
							&& (rm.checkVisible(currentUser, obj))
							&& (!isRightsFolder(obj))) {
						// The list holds a freshly loaded instance rather than the iterator
						// element; a PersistenceException ends the loop, keeping the children
						// added so far.
						final SystemObject loaded = pm.load(obj.getOid(), true);
						contents.add(loaded);
					}
				}
			} catch (PersistenceException e) {
				LOGGER.error(e);
			}
			doSort();
		}

		fireContentsChange();
	}

	/**
	 * Returns whether the specified SystemObject is the internal /rights
	 * folder. Any internal special operation is not allowed to access this
	 * object.
	 */
	private boolean isRightsFolder(SystemObject so) {
		// Anything that is not a Folder never matches.
		if ((so == null) || !(so instanceof Folder)) {
			return false;
		}

		String path = SystemObjectHelper.getPathOfSystemObject(so);

		// Example: a folder named "rights" whose parent path is "/" gives "/rights" and matches;
		// under "/courses" it gives "/courses/rights" and does not, so only the top-level folder
		// is hidden.
		if (!path.endsWith("/")) {
			path += "/";
		}

		path += so.getName();

		return ("/rights".equals(path));
	}

	/**
	 * Returns the filter.
	 */
	public SystemObjectFilter getFilter() {
		return(filter);
	}

	/**
	 * Sets the filter.
	 */
	public void setFilter(SystemObjectFilter _filter) {
		SystemObjectFilter oldFilter = filter;
		filter = _filter;
		// A refresh happens when the filter is set for the first time, replaced by an unequal one,
		// or cleared; setting null over null or an equal filter does nothing.
		if (((oldFilter == null) && (_filter != null))
				|| ((oldFilter != null) && !oldFilter.equals(_filter))) {

			// Filter has been changed, so we need to refresh the container
			refresh();
		}
	}

    public boolean canSortByProperty(Object _propertyId) {
    	// Icon and download cells hold components, which have no useful order.
    	if (PROPERTY_ICON.equals(_propertyId) || PROPERTY_DOWNLOAD.equals(_propertyId)) {
    		return false;
    	}
    	return true;
   	}

	public Item getItem(Object id) {
		// Items exist only for objects currently listed, so an object hidden by the filter or
		// rights yields null.
		if ((id instanceof SystemObject) && contents.contains(id)) {
			return new ObjectItem(id);
		}
		return null;
	}

	public Collection getContainerPropertyIds() {
		return OBJECT_PROPERTIES;
	}

	public Property getContainerProperty(	Object itemId,
											Object propertyId) {
		//liefert für ein SystemObject und eine property auf eines seiner Felder
		//den Wert zurück
		if (!(itemId instanceof SystemObject)) {
			return(null);
		}
		SystemObject obj = (SystemObject)itemId;

		RightsManager rm = RightsManager.instance();
		// The Capabilities filled by doCommand decide which name and download components are
		// built.
		Capabilities cp = new Capabilities();
		obj.doCommand(cp);

		//handle property
		if (propertyId.equals(PROPERTY_ICON)) {
			Component c = null;
			Resource resource = getIcon(obj);
			Label img = new Label();
			img.setIcon(resource);
			return new ObjectProperty(img, getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_NAME)) {
			Component c = getNameComponent(obj,cp, rm);
			return new ObjectProperty(c, getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_DOWNLOAD)) {
			Component c = getDownloadComponent(obj,cp,rm);
			return new ObjectProperty(c, getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_SIZE)) {
			// Size is boxed as a Long to match getType.
			return new ObjectProperty(new Long(obj.getSize()), getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_TYPE)) {
			try {
				// If the settings cannot be loaded the error is logged and the method falls
				// through to return null.
				return new ObjectProperty(FileSettings.instance().getFriendlyType(obj), getType(propertyId), true);
			} catch (PersistenceException e) {
				LOGGER.error(e);
			}
		} else if (propertyId.equals(PROPERTY_LASTMODIFIED)) {
			// getModified is taken as milliseconds for the Date.
			return new ObjectProperty(new Date(obj.getModified()), getType(propertyId), true);
		}

		return(null);
	}

	/**
	 * Any failure while fetching the image, including a null result, falls back to the default
	 * icon.
	 */
	protected Resource getIcon(SystemObject obj) {
		Resource resource = null;
		try {
			resource = new ExternalResource(Util.fetchImage("resources/", obj).getSource());
		} catch (Exception e) {
			resource = FileTypeResolver.DEFAULT_ICON;
		}
		return resource;
	}

	/**
	 * Browsable objects with execute right get a button that calls actionChangeCurrentPath on this
	 * container. Operable objects with execute right, plus read right for file wrappers, get a
	 * link when execution is allowed. Everything else, or any exception, gets a plain label.
	 */
	protected Component getNameComponent(SystemObject obj, Capabilities cp, RightsManager rm ) {
		Component c = null;
		//create Button for object name
		try {
			if (cp.isBrowsable() && rm.checkExecute(currentUser, obj)) {
				//changeDirectory
				Button b = new Button( obj.getName(), this, "actionChangeCurrentPath");
				b.setStyle("link");
				c = b;
			} else if (cp.isOperable() && (!(obj instanceof FileWrapper) || rm.checkRead(currentUser, obj)) && rm.checkExecute(currentUser, obj)) {
				if (isObjectExecutionAllowed()) {
					SystemObject realObject = SystemObjectHelper.getRealObject(obj);
					// A Url opens its own address; when it asks for a new window, the window is
					// named after the object's oid and sized 800 by 600.
					if (realObject instanceof Url) {
						Url url = (Url)realObject;
						Link l = new Link(obj.getName(), new ExternalResource(url.getUrl()));
						if (url.getOpenInNewWindow()) {
							l.setTargetName(obj.getOid().toString());
							l.setTargetWidth(800);
							l.setTargetHeight(600);
						}
						c = l;
					} else {
						// Other objects link to an object reference, which is also registered with
						// addWindowUpdating.
						ObjectInetReference oir = CommandManager.referenceFactory().newObjectReference(obj.getOid());
						CommandManager.addWindowUpdating(oir);
						c = new Link(obj.getName(), new ExternalResource(oir.toString()));
					}
				} else {
					c = new Label(obj.getName());
				}
			} else {
				c = new Label(obj.getName());
			}
		} catch (Exception e) {
			c = new Label(obj.getName());
		}
		return c;
	}

	/**
	 * Only streamable objects, readable ones for file wrappers, get a download link; views, forums
	 * and hard links are excluded, and every other case gets a non-breaking-space label so the
	 * cell is never empty.
	 */
	protected Component getDownloadComponent(SystemObject obj, Capabilities cp, RightsManager rm) {
		AbstractComponent c = null;
		//create download link for the object
		try {
			if (cp.isStreamable() && (!(obj instanceof FileWrapper) || rm.checkRead(currentUser, obj))) {
				//views, forums and hard links get no download link
				if (!(obj instanceof CpsView2) && !(obj instanceof DiscussionForum) && !(obj instanceof HardLink)) {
						Link l = new Link();
						l.setIcon(new ThemeResource("filemanager/download_16x16.gif"));
						ObjectInetReference oir = CommandManager.referenceFactory().newDataReference(obj.getOid(), -1, obj.getName());
						// The forceDownload parameter is added to the data reference so the link
						// asks for a download.
						oir.addParameter("forceDownload", "true");
						l.setResource(new ExternalResource(oir.toString()));
						l.setCaption("download");
						l.setStyle("image");
						c = l;
				} else {
					c = new Label("&nbsp;", 3);
				}
			} else {
				c = new Label("&nbsp;", 3);
			}
		} catch (PersistenceException e) {
			LOGGER.error(e);
			c = new Label("&nbsp;", 3);
		}
		return c;
	}

	/**
	 * These classes match the values getContainerProperty puts into each column; unknown ids give
	 * null.
	 */
	public Class getType(Object propertyId) {
		if (propertyId.equals(PROPERTY_ICON)) {
			return Component.class;
		} else if (propertyId.equals(PROPERTY_NAME)) {
			return Component.class;
		}  else if (propertyId.equals(PROPERTY_DOWNLOAD)) {
			return Component.class;
		} else if (propertyId.equals(PROPERTY_SIZE)) {
			return Long.class;
		} else if (propertyId.equals(PROPERTY_TYPE)) {
			return String.class;
		} else if (propertyId.equals(PROPERTY_LASTMODIFIED)) {
			return Date.class;
		} else {
			return(null);
		}
	}

	public boolean containsId(Object itemId) {
		// Non-SystemObject ids are rejected before the list lookup.
		if (!(itemId instanceof SystemObject)) {
			return(false);
		}

		return(contents.contains(itemId));
	}

	/**
	 * Get the current user.
	 */
	protected Person getCurrentUser() {
		return(currentUser);
	}

	/**
	 * Unsortable ids are ignored, and nothing happens unless the property or order actually
	 * changes.
	 */
	public void sortByProperty(Object propertyId, SortingOrder sortingOrder) {
		if (!canSortByProperty(propertyId)) {
			return;
		}
		Object oldPropertyId = getSortProperty();
		SortingOrder oldSortingOrder = getSortOrder();
		if (((oldPropertyId == null) && (propertyId != null))
				|| ((oldPropertyId != null) && !oldPropertyId.equals(propertyId))
				|| ((oldSortingOrder == null) && (sortingOrder != null))
				|| ((oldSortingOrder != null) && !oldSortingOrder.equals(sortingOrder))) {
			// Example: going from ASCENDING to NONE sets doRefresh, so refresh reloads the
			// children in their database order. Going from NONE to DESCENDING just sorts the
			// current list.
			boolean doRefresh = SortingOrder.NONE.equals(sortingOrder) && !SortingOrder.NONE.equals(oldSortingOrder);

			internalSetSortPropertyId(propertyId);
			internalSetSortOrder(sortingOrder);

			// Switching to NONE from another order: reload to get the
			// elements back in their original order.
			if (doRefresh) {
				refresh();
			} else {
				doSort();
			}

			// After a refresh this is a second change event, since refresh fires one itself.
			fireContentsChange();
		}
	}

	/** Comparator for SystemObjects, defined for readability reasons */
	private class SystemObjectComparator implements Comparator {

		private Object propertyId = null;
		/**
		 * ASCENDING gives 1 and DESCENDING gives -1; any other order gives 0, which makes every
		 * pair compare equal and leaves the list unsorted.
		 */
		private int sign = 0;
		/**
		 * When true, browsable objects come before the others in ascending order and after them in
		 * descending order; doSort uses the two-argument constructor, which leaves it false.
		 */
		private boolean separateBrowsables = false;

		SystemObjectComparator(Object propertyId, SortingOrder sortingOrder) {
			super();
			this.propertyId = propertyId;
			if (SortingOrder.ASCENDING.equals(sortingOrder)) {
				sign = 1;
			} else if (SortingOrder.DESCENDING.equals(sortingOrder)) {
				sign = -1;
			} else {
				sign = 0;
			}
		}

		SystemObjectComparator(Object propertyId, SortingOrder sortingOrder, boolean separateBrowsables) {
			this(propertyId, sortingOrder);
			this.separateBrowsables = separateBrowsables;
		}

		/**
		 * Nulls sort first in ascending order and last in descending order; any exception during
		 * comparison treats the pair as equal.
		 */
		public int compare(Object o1, Object o2) {
			if (sign == 0) {
				return 0;
			}
			try {
				SystemObject a = (SystemObject)o1;
				SystemObject b = (SystemObject)o2;
				if (a == null) {
					return ((b == null) ? 0 : sign * -1);
				} else if (b == null){
					return(sign * 1);
				}
				if (this.separateBrowsables) {
					Capabilities ca = new Capabilities();
					Capabilities cb = new Capabilities();
					a.doCommand(ca);
					b.doCommand(cb);
					if (ca.isBrowsable()) {
						if (cb.isBrowsable()) {
							return compare(a, b);
						} else {
							return(sign * -1);
						}
					} else if (cb.isBrowsable()) {
						return(sign * 1);
					} else {
						return compare(a, b);
					}
				} else {
					return compare(a, b);
				}
			} catch (Exception _e) {
				return(0);
			}
		}

		/**
		 * Names are compared with the shared collator. Other columns compare their value and fall
		 * back to the name on a tie. Example: two files of size 10 in ascending order give diff 0
		 * and are ordered by name. An unknown property leaves diff at 0, so it sorts by name.
		 */
		private int compare(SystemObject a, SystemObject b) {
			if (PROPERTY_NAME.equals(propertyId)) {
				return(sign * Util.NAME_COLLATOR.compare(a.getName(), b.getName()));
			} else {
				int diff = 0;
				if (PROPERTY_SIZE.equals(propertyId)) {
					// Explicit comparisons yield -1, 0 or 1 with no subtraction of the long sizes,
					// so nothing can overflow.
					diff = sign * ((a.getSize() < b.getSize()) ? -1 : ((a.getSize() > b.getSize()) ? 1 : 0));
				} else if (PROPERTY_TYPE.equals(propertyId)) {
					// If the settings cannot be loaded, the type strings are empty where unset and
					// the comparison then falls back to the name.
					String ta = "";
					String tb = "";
					try {
						ta = FileSettings.instance().getFriendlyType(a);
						tb = FileSettings.instance().getFriendlyType(b);
					} catch (PersistenceException e) {
						LOGGER.error(e);
					}
					diff = sign * Util.NAME_COLLATOR.compare(ta, tb);
				} else if (PROPERTY_LASTMODIFIED.equals(propertyId)) {
					diff = sign * new Date(a.getModified()).compareTo(new Date(b.getModified()));
				}
				if (diff == 0) {
					return sign * Util.NAME_COLLATOR.compare(a.getName(), b.getName());
				} else {
					return(diff);
				}
			}
		}
	}
}
