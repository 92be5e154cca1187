package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipFile;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A container which provides a list of zip-entries.
 *
 */
public class ZipFileContainer extends UnmodifiableSortableContainer {
	private static final Logger LOGGER = Logger.getLogger(ZipFileContainer.class);
	/**
	 * FS stays null if FileSettings cannot be loaded. The icon lookup then falls back to the
	 * default icon through its catch.
	 */
	private static FileSettings FS = null;
	static {
		try {
			FS = FileSettings.instance();
      }
      catch (PersistenceException e) {
      }
	}
	private static final String PROPERTY_ICON = " ";
	private static final String PROPERTY_NAME = "Name";
	private static final String PROPERTY_SIZE = "Size";
	private static final String PROPERTY_COMPRESSED = "Compressed";
	private static final String PROPERTY_TYPE = "Type";
	private static final String PROPERTY_MODIFIED = "Modified";
	/**
	 * CRC32 has a type but is not in PROPERTIES, so it is not offered as a column.
	 * canSortByProperty refuses it as well.
	 */
	private static final String PROPERTY_CRC32 = "CRC32";
	private static final List PROPERTIES = new ArrayList();
	private static final Map PROPERTY_TYPES = new HashMap();

	private static final ZipEntry ROOT = new ZipEntry("/");

	static {
		PROPERTIES.add(PROPERTY_ICON);
		PROPERTIES.add(PROPERTY_NAME);
		PROPERTIES.add(PROPERTY_SIZE);
		PROPERTIES.add(PROPERTY_COMPRESSED);
		PROPERTIES.add(PROPERTY_TYPE);
		PROPERTIES.add(PROPERTY_MODIFIED);
		PROPERTY_TYPES.put(PROPERTY_ICON, Component.class);
		PROPERTY_TYPES.put(PROPERTY_NAME, Component.class);
		PROPERTY_TYPES.put(PROPERTY_SIZE, Long.class);
		PROPERTY_TYPES.put(PROPERTY_COMPRESSED, Long.class);
		PROPERTY_TYPES.put(PROPERTY_TYPE, String.class);
		PROPERTY_TYPES.put(PROPERTY_MODIFIED, Date.class);
		PROPERTY_TYPES.put(PROPERTY_CRC32, Long.class);
	}

	/**
	 * Maps a directory key as built by getParentPath ("/", "/docs/") to the entries directly
	 * inside it.
	 */
	private Map children = new HashMap();
	private String currentDirectory = null;
   
   /**
	 * Create a new instance and build internal representation of zip-content.
    * 
    * @param file zip-file
    */
   public ZipFileContainer(ZipFile file) {
      storeStructure(file);
      setCurrentDirectory(ROOT.getName());
   }

   /**
    * Build the internal mapping of directory to file-listings.
    */
   private void storeStructure(ZipFile file) {
      // A null file leaves children empty, and the constructor then selects the root with no
      // contents.
      if ( file == null ) return;
      
      final Enumeration e = file.entries();
      if ( e == null )
		{
			LOGGER.error("Invalid zip file, or missing 'charsets.jar': " + file.getName());
			return;
		}
		ZipEntry entry;

		while (e.hasMoreElements()) {
			entry = (ZipEntry) e.nextElement();
			addUnder(getParentPath(entry), entry);
		}
	}

	private void addUnder(String parent, ZipEntry child) {
		if ( !ROOT.getName().equals(parent) ) {
         ensureParentPathExists(parent);
		}

      List l = (List)children.get(parent);

      if ( l == null ) {
         l = new ArrayList();
         children.put(parent, l);
      }

      addEntry(l, child);
   }

   /**
    * Adds an entry. If a previous entry with same path (except for
    * trailing '/') exists in (parent's) listing, the previous entry
    * will be removed.
    *
    * @param parent listing to which entry should be added
    * @param e entry being added
    * @return true, if entry was added (yes ;-)
    */
   private boolean addEntry(List parent, ZipEntry e) {
      for (Iterator it = parent.iterator(); it.hasNext();) {
         // Placeholder directories are named like "/docs/img/" while archive entries read
         // "docs/img/". Both normalize to "/docs/img/", so whichever of the two is added last
         // stays.
         if (normalizePath(((ZipEntry) it.next()).getName()).equals(normalizePath(e.getName()))) {
            it.remove();
         }
      }

      return parent.add(e);
   }

   private void ensureParentPathExists(String parent) {
		if ( !ROOT.getName().equals(parent) ) { // root always exists
         String previous = getParentPath(parent);

         if (!children.containsKey(parent)) {
		   	new ArrayList();
            // Adds a placeholder entry for the missing directory under its own parent. addUnder
            // recurses upward until the root, so the ancestors get listings too.
            addUnder(previous, new ZipEntry(parent));
         }
      }
   }

   /**
    * Change the current directory and fire contents-change.
    * 
    * @param event causing button-click
    */
	public void changeCurrentDirectory(Button.ClickEvent event) {
        Button sender = event.getButton();
        String name = sender.getCaption();
        
        if ("..".equals(name)) {
           setCurrentDirectory(getParentPath(this.currentDirectory));
        }
        else {
           // Directory captions end in "/", so appending keeps the key form used by children, e.g.
           // "/docs/" + "img/" gives "/docs/img/".
           setCurrentDirectory(this.currentDirectory + name);
        }
	}

   /**
    * getCurrentDirectory
    * 
    * @return folder
    */
   public String getCurrentDirectory() {
      return this.currentDirectory;
   }

   /**
    * setCurrentDirectory - if new folder differs from current-folder,
    * folder will be changed and contents-change event fired.
    * 
    * @param newDirectory folder
    */
   public void setCurrentDirectory(String newDirectory) {
      // Unknown directories are ignored. The root is accepted even without a listing, as happens
      // for an empty archive or a null file.
      if (newDirectory == null || !children.containsKey(newDirectory) && !ROOT.getName().equals(newDirectory)) {
         return;
      }

      // Selecting the current directory again fires no change event.
      if (this.currentDirectory != null && this.currentDirectory.equals(newDirectory)) {
         return;
      }

      this.currentDirectory = newDirectory;

      List l = (List)this.children.get(newDirectory);

      // Uses a fresh copy, so sorting never reorders the stored listing in children.
      this.contents = new ArrayList();

      if (l != null) {
         contents.addAll(l);
      }

      doSort();
      fireContentsChange();
   }
   
   private String getParentPath(ZipEntry e) {
      return getParentPath(e.getName());
   }
   
   /**
    * Returns the directory key of a path, always with a leading and a trailing "/".
    * "docs/img/a.png" gives "/docs/img/", "docs/img/" gives "/docs/", and "a.txt" or "" give "/".
    */
   private String getParentPath(String path) {
      StringBuffer parent = new StringBuffer();

      StringTokenizer st = new StringTokenizer(path,"/");
		int count = st.countTokens();

		for (int i = 0; i < count - 1; i++) {
         parent.append("/").append(st.nextToken());
      }
      parent.append("/");
      return parent.toString();
   }
   
   /**
    * Like getParentPath but keeps the last segment: "docs/img" and "/docs/img/" both give
    * "/docs/img/".
    */
   private String normalizePath(String path) {
      StringBuffer parent = new StringBuffer();

      StringTokenizer st = new StringTokenizer(path,"/");
		int count = st.countTokens();

		for (int i = 0; i < count; i++) {
         parent.append("/").append(st.nextToken());
      }
      parent.append("/");
      return parent.toString();
   }
   
   /**
    * Returns the last path segment, with "/" appended for directories, so "docs/img/" gives
    * "img/". The name needs at least one segment other than "/", otherwise nextToken throws.
    */
   private String getName(ZipEntry e) {
      StringTokenizer st = new StringTokenizer(e.getName(), "/");
		int count = st.countTokens();

		for (int i = 0; i < count - 1; i++) {
         String dummy = st.nextToken(); // ignore
      }

		String ret = st.nextToken();

		if ( e.isDirectory() ) ret += "/";

		return ret;
   }
	
	/**
	 * Cannot sort by virtual-icon-property and by crc32
	 * 
	 * @param id property-id
	 * @return true if sorting by given property is allowed
	 */
	public boolean canSortByProperty(Object id) {
	   return !PROPERTY_ICON.equals(id) && !PROPERTY_CRC32.equals(id);
	}
	
	/**
	 * Do the actual sort by calling collections.sort with appropriate comparator which implements the sort-criterion.
	 */
	protected void doSort() {
		Collections.sort(this.contents, new ZipEntryComparator(getSortProperty(), getSortOrder()));
	}

  /**
	 * Get the Item with the given Item ID.
	 * 
	 * @param itemId
	 *            the ID of the Item to retrieve
	 * @return Item the Item with the given ID or null.
	 */
	public Item getItem(Object itemId) {
		if ( !(itemId instanceof ZipEntry) ) return null;

		// Only entries of the current directory count as items.
		if ( contents.contains(itemId) ) return new ObjectItem(itemId);

		return null;
	}

	/**
	 * Get the list of the property-Ids.
	 * 
	 * @return Collection collection of property-Ids.
	 */
	public Collection getContainerPropertyIds() {
		return PROPERTIES;
	}

	/**
	 * Get the property corresponding to the given id.
	 * 
	 * @param containerId
	 *            the ID of Item to get property ID for
	 * @param propertyId
	 *            the ID of Property to get
	 * @return Property the Property specified by the IDs or null if not found.
	 */
	public Property getContainerProperty(Object containerId, Object propertyId) {
	   if ( !(containerId instanceof ZipEntry) ) return null;

	   ZipEntry entry = (ZipEntry)containerId;
		Object value = null;

		if (propertyId.equals(PROPERTY_ICON)) {
         Resource res = null;

         if ( entry.isDirectory() ) {
            res = FileTypeResolver.DEFAULT_FOLDER_ICON;
         }
         else {
   		   try {
   			   // Any failure along this lookup chain, including a null FS, gives the default icon.
   			   res = new ThemeResource("pictogram/" + FS.getPictogramForType(FS.getTypeForExtension(Util.getFileExtension(entry.getName()))).getSmallImage());
   		   }
   		   catch (Exception e) {
   			   res = FileTypeResolver.DEFAULT_ICON;
   		   }
         }
			value = new Label();
			((Label)value).setIcon(res);

			return new ObjectProperty(value, getType(propertyId), true);
		}
		else if (propertyId.equals(PROPERTY_NAME)) {
			if ( entry.isDirectory() ) {
            // The button calls changeCurrentDirectory by name when clicked, so that method must
            // keep its name and public signature. Directory captions end in "/", and
            // changeCurrentDirectory relies on that.
            Button button = new Button(getName(entry), this, "changeCurrentDirectory");
            button.setStyle("link");
            value = button;
         }
         else {
            value = new Label(getName(entry));
         }

         return new ObjectProperty(value, getType(propertyId), true);
		}
		else if (propertyId.equals(PROPERTY_SIZE)) {
		   long size = 0L;
         if ( !entry.isDirectory() ) size = entry.getSize();
		   value = new Long(size);
		}
		else if (propertyId.equals(PROPERTY_COMPRESSED)) {
		   long size = 0L;
         if ( !entry.isDirectory() ) size = entry.getCompressedSize();
		   value = new Long(size);
		}
		else if (propertyId.equals(PROPERTY_TYPE)) {
         String name = "";

         if ( entry.isDirectory() ) {
            name = "Folder";
         }
         else if ( FS != null ) {
   		   name = FS.getFriendlyNameForExtension(Util.getFileExtension(entry.getName()));
         }

         value = name;
		}
		else if (propertyId.equals(PROPERTY_MODIFIED)) {
		   value = new Date(entry.getTime());
		}
		else if (propertyId.equals(PROPERTY_CRC32)) {
		   value = new Long(entry.getCrc());
		}
		else {
		   return null;
		}

		// Get the value property
		return new ObjectProperty(value, getType(propertyId), true);
	}
	
	/**
	 * Gets the data type of the properties identified by the given id.
	 * 
	 * @param id
	 *            the ID of the Property to get the type of
	 * @return data type of the Property
	 */
	public Class getType(Object id) {
	   return (Class)PROPERTY_TYPES.get(id);
	}

	/**
	 * Tests if the list contains the specified Item.
	 * 
	 * @param itemId
	 *            the ID of the Item to be tested
	 * @return <code>true</code> if the List contains the specified Item;
	 *         otherwise, <code>false</code>
	 */
	public boolean containsId(Object itemId) {
		return contents.contains(itemId);
	}

	public void sortByProperty(Object sortPropertyId, SortingOrder sortOrder) {
		// Sorting by icon or CRC32 is ignored, and the current sort stays in place.
		if ( !canSortByProperty(sortPropertyId) ) return;

		Object oldPropId = getSortProperty();
		SortingOrder oldOrder = getSortOrder();
		boolean reloadContent = false;

		// Nothing happens unless the property or the order changes, so repeating the same sort
		// fires no event.
		if ( (
		         (oldPropId==null && sortPropertyId!=null) ||
		         (oldPropId!=null && !oldPropId.equals(sortPropertyId)) 
		     ) || (
		         (oldOrder==null && sortOrder!=null) ||
		         (oldOrder!=null && !oldOrder.equals(sortOrder))
		     ) ) {
			   // Switching to NONE refills contents from the stored listing, because earlier sorts
			   // have reordered contents.
			   if ( SortingOrder.NONE.equals(sortOrder) && !SortingOrder.NONE.equals(oldOrder) ) {
				   // reload contents....
				   reloadContent = true;
			   }
			   internalSetSortPropertyId(sortPropertyId);
			   internalSetSortOrder(sortOrder);

			   if ( reloadContent ) {
               // Fill the container in an arbitrary order
               List l = (List)this.children.get(getCurrentDirectory());
               this.contents = new ArrayList();

               if (l != null) {
                  contents.addAll(l);
               }
            }

			   doSort();
			   fireContentsChange();
		   }
	}
	
	/**
	 * Helper class to compare two ZipEntry-objects.
	 * 
	 */
	private class ZipEntryComparator implements Comparator {
		Object propertyId = null;
		int sign = 0;

		/**
		 * With NONE the sign is 0, so directories still come before files and every other pair
		 * ties. Collections.sort is stable, so the listing order is kept.
		 */
		ZipEntryComparator(Object sortProperty, SortingOrder sortOrder) {
			this.propertyId = sortProperty;

		   if ( SortingOrder.ASCENDING.equals(sortOrder) ) sign = 1;
		   else if ( SortingOrder.DESCENDING.equals(sortOrder) ) sign = -1;
		   else sign = 0;
		}

		public int compare(Object obj1, Object obj2) {
			// Any failure, such as a non-ZipEntry argument or a failed type lookup, makes the two
			// elements compare equal.
			try {
				ZipEntry o1 = (ZipEntry) obj1;
				ZipEntry o2 = (ZipEntry) obj2;

				// In ascending order a null sorts first, in descending order last, and with NONE
				// it ties.
				if ( o1 == null ) {return o2==null?0:sign*-1;}
				if ( o2 == null ) {return sign*1;}

				// Directories sort before files in ascending or unsorted order and after them in
				// descending order.
				if ( o1.isDirectory() ) {
                if ( o2.isDirectory() ) {
                    // Both arguments are statically ZipEntry here, so this calls the private
                    // compare(ZipEntry, ZipEntry) overload and does not recurse into
                    // compare(Object, Object). Widening them to Object would recurse without end.
                    return compare(o1, o2);
                }
                return sign == 0 ? -1 : sign * -1;
            }
				else if ( o2.isDirectory() ) {
					return sign == 0 ? 1 : sign * 1;
				}

				return compare(o1, o2);
			}
			catch (Exception e) {
				// nothing to worry
				return 0;
			}
		}

      private int compare(ZipEntry o1, ZipEntry o2) {
         if (PROPERTY_NAME.equals(this.propertyId)) {
				// Name sorting compares full entry paths, not the displayed last segment.
				return sign * Util.NAME_COLLATOR.compare(o1.getName(), o2.getName());
			}

			int ret = 0;

			if (PROPERTY_SIZE.equals(this.propertyId)) {
				// signum reduces the difference to -1, 0 or 1 before the sign of the order is
				// applied.
				ret = sign * Long.signum(o1.getSize() - o2.getSize());
			}
			else if (PROPERTY_COMPRESSED.equals(this.propertyId)) {
				ret = sign * Long.signum(o1.getCompressedSize() - o2.getCompressedSize());
			}
			else if (PROPERTY_CRC32.equals(this.propertyId)) {
				ret = sign * Long.signum(o1.getCrc() - o2.getCrc());
			}
			else if (PROPERTY_TYPE.equals(this.propertyId)) {
				String t1 = FS.getFriendlyNameForExtension(Util.getFileExtension(o1.getName()));
				String t2 = FS.getFriendlyNameForExtension(Util.getFileExtension(o2.getName()));
				ret = sign * (t1.compareTo(t2));
			}
			else if (PROPERTY_MODIFIED.equals(this.propertyId)) {
				ret = sign * Long.signum(o1.getTime() - o2.getTime());
			}

			if ( ret == 0 ) {
         // try to make identical property-values sort on name
				ret = sign * Util.NAME_COLLATOR.compare(o1.getName(), o2.getName());
			}

			return ret;
		}
	}
}
