package at.jku.fim.welearn.objects.file.util;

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

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;

/**
 * Very simple implementation of a filesystem Container
 * with sortable columns (self-made). This Container filters the file names
 * by the given filter, and aims to be usable for a Tree and a Table.
 * It also features listener registration for files to be opened as callback.
 */
public class FilesystemContainer extends UnmodifiableSortableContainer {

	private static FileSettings FS = null;
	static {
		try {
			// If the settings cannot be loaded, FS stays null and every lookup through it throws;
			// the icon column and the comparator catch that and fall back.
			FS = FileSettings.instance();
		} catch (PersistenceException pe) {
			// settings unavailable; FS stays null
		}
	}

	// Properties that the container is able to hold
	public static String PROPERTY_ICON         = " ";
	public static String PROPERTY_NAME         = "Name";
	public static String PROPERTY_SIZE         = "Size";
	public static String PROPERTY_TYPE         = "Type";
	public static String PROPERTY_LASTMODIFIED = "Last modified";
	public static Collection FILE_PROPERTIES = new ArrayList();
	static {
		FILE_PROPERTIES.add(PROPERTY_ICON);
		FILE_PROPERTIES.add(PROPERTY_NAME);
		FILE_PROPERTIES.add(PROPERTY_SIZE);
		FILE_PROPERTIES.add(PROPERTY_TYPE);
		FILE_PROPERTIES.add(PROPERTY_LASTMODIFIED);
		
		// Wrapped only after filling; the ArrayList keeps insertion order, which fixes the column
		// order reported by getContainerPropertyIds.
		FILE_PROPERTIES = Collections.unmodifiableCollection(FILE_PROPERTIES);
	}
	
	private File rootDir = null;
	private File currentDir = null;
	private FilenameFilter filter = null;
	
	/**
	 * Simple <code>FileFilter</code> implementation that accepts directories 
	 * and all files with the given final file extension.
	 */
	public class FileExtensionFilter implements FilenameFilter {

		private String extension = null;
		
		public FileExtensionFilter(String extension) {
			this.extension = extension;
			// A null extension becomes "", which every name ends with, so all files pass; "txt"
			// becomes ".txt".
			if (this.extension == null) {
				this.extension = "";
			} else if (!this.extension.startsWith(".")) {
				this.extension = "." + this.extension;
			}
		}

		public boolean accept(File dir, String name) {
			// endsWith is case-sensitive: "a.TXT" does not match ".txt".
			if (name.endsWith(extension)) {
				return true;
			}
			/* also return true for directories; otherwise
			   navigation is impossible */
			return new File(dir, name).isDirectory();
		}
	} // class FileExtensionFilter
	
	
	/**
	 * Constructor for unfiltered container.
	 * @param rootDir The root directory, typically System.getProperty("user.home").
	 */
	public FilesystemContainer(File rootDir) {
		if ((rootDir == null) || (rootDir.exists() == false) 
		    		|| (rootDir.isDirectory() == false)) {
			throw new RuntimeException(String.valueOf(rootDir) 
					+ " does not exist, or is not a directory");
		}
		this.rootDir = rootDir;
		// An empty child name resolves to rootDir itself; currentDir is still null here, so the
		// equality check passes and the first listing is loaded.
		setCurrentDirectory("");
	}
	
	/**
	 * Same as above, but with simple final-extension filter.
	 * @param rootDir   The root directory, typically System.getProperty("user.home").
	 * @param extension Final file extension, e.g. ".txt".
	 */
	public FilesystemContainer(File rootDir, String extension) {
		this(rootDir);
		setFilter(extension);
		refresh();
	}
	
	/**
	 * Same as above, but with more complex filter.
	 * @param rootDir  The root directory, typically System.getProperty("user.home").
	 * @param filefilter The FilenameFilter.
	 */
	public FilesystemContainer(File rootDir, FilenameFilter filefilter) {
		this(rootDir);
		setFilter(filefilter);
		refresh();
	}

	
	/**
	 * Listener interface for callback notification when a file shall
	 * be opened (when clicking the corresponding button in this container).
	 */
	public interface FileOpenListener {
		/**
		 * Event to open the file. This call appears when clicking
		 * the corresponding button on the component returned by
		 * {@link FilesystemContainer#getContainerProperty} for the column 
		 * usually headed with <code>PROPERTY_NAME</code>.
		 * @param event
		 */
		public void openFile(FileOpenEvent event);
	} // interface FileOpenListener
	
	/**
	 * Event to pass to the {@link FileOpenListener}.
	 */
	public class FileOpenEvent extends EventObject {
        File toOpen = null;
		
        public FileOpenEvent(Object source, File toOpen) {
            super(source);
            this.toOpen = toOpen;
        }
		
		public File getFile() {
			return toOpen;
		}
	} // class FileOpenEvent
	
	private FileOpenListener fileOpenListener = null;
	
	/**
	 * Register a file open listener. Only one such listener (the last one
	 * registered before) can be used.
	 * @param foe
	 */
	public void addListener(FileOpenListener foe) {
		// A null argument keeps the previously registered listener.
		if (foe != null) fileOpenListener = foe;
	}
	
	/**
	 * Remove a registered open listener. The passed parameter must
	 * be the last registered one in {@link #addListener}, otherwise 
	 * nothing is done and no exception is thrown.
	 * @param foe
	 */
	public void removeListener(FileOpenListener foe) {
		// Compared by identity, not equals.
		if ((foe != null) && (foe == fileOpenListener)) {
			fileOpenListener = null;
		}
	}
	
	/**
	 * Callback method used to open the file. <strong>Do not call directly.</strong>
	 * @param event
	 */
	public void openFile(Button.ClickEvent event) {
		Object o = event.getButton().getCaption();
		if (fileOpenListener != null) {
			fileOpenListener.openFile(new FileOpenEvent(this, new File(currentDir, (String)o)));
		}
	}
	
	/**
	 * Callback method used to change the current directory within
	 * this container. <strong>Do not call directly.</strong>
	 * @param event
	 */
	public void changeCurrentDirectory(Button.ClickEvent event) {
		Object o = event.getButton().getCaption();
		if ("..".equals(o)) {
			// At the root ".." does nothing; any parent above root would be rejected by
			// isInsideRoot anyway.
			if (!currentDir.equals(rootDir)) {
				setCurrentDirectory(currentDir.getParentFile());
			}
		} else {
			// The name is resolved against the current directory; setCurrentDirectory validates it
			// before switching.
			setCurrentDirectory(new File(currentDir, (String)o));
		}
	}
	
	/**
	 * Get the current directory.
	 * @return The current directory as <code>File</code>.   
	 */
	public File getCurrentDirectory() {
		return currentDir;
	}
	
	/**
	 * Change current directory, relative to the root directory.
	 * @param relativeDir The relative path to the given directory.
	 */
	private void setCurrentDirectory(String relativeDir) {
		setCurrentDirectory(new File(rootDir, relativeDir));
	}

	/**
	 * Set absolute current directory from which the view shall start.
	 * @param absdir Must be a subdirectory of rootDir, otherwise no action 
	 *                       is performed.
	 */
	public void setCurrentDirectory(File absdir) {
		try {
			// Asking for the directory that is already current does nothing; use refresh to reload
			// it.
			if (!absdir.equals(currentDir) 
						&& absdir.exists() 
						&& absdir.isDirectory() 
						&& isInsideRoot(absdir.getCanonicalPath(), rootDir.getCanonicalPath())) 
			{
					currentDir = absdir;
					contents.clear();
					File[] currentFiles = currentDir.listFiles(filter);
					// listFiles returns null on an I/O error, leaving contents empty, but
					// listeners are still notified.
					if (currentFiles != null) {
						contents.addAll(Arrays.asList(currentFiles));
						doSort();
					}
					fireContentsChange();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}
	
	/**
	 * Checks whether the given canonical path is the root path itself or
	 * lies below it (a mere name prefix such as a sibling directory does not count).
	 */
	private static boolean isInsideRoot(String path, String rootPath) {
		if (path.equals(rootPath)) {
			return true;
		}
		// A bare prefix test would let sibling names through: root "/home/a" must not accept
		// "/home/ab", so the prefix becomes "/home/a/"; a root of "/" already ends with the
		// separator and stays "/".
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Refresh the container; needed when external changes occurred to the
	 * files in the current directory. This does also call <code>doSort</code>,
	 * so everything should be correct again.
	 */
	public void refresh() {
		contents.clear();
		File[] currentFiles = currentDir.listFiles(filter);
		if (currentFiles != null) {
			contents.addAll(Arrays.asList(currentFiles));
			doSort();
		}
		fireContentsChange();
	}
	
	/**
	 * Get the <code>FilenameFilter</code> that is set for this container.
	 * Null means that all files are listed.
	 * @return The filter, otherwise <code>null</code>.
	 */
	public FilenameFilter getFilter() {
		return filter;
	}
	
	/**
	 * Set the filename filter to be used for the container. Contents are not
	 * refreshed automatically, so you have to call refresh() after calling
	 * this method. 
	 * @param filter The FilenameFilter to use.
	 */
	public void setFilter(FilenameFilter filter) {
		// Contents keep the old listing until refresh is called.
		this.filter = filter;
	}
	
	/**
	 * Convenience method that sets a {@link FileExtensionFilter}.
	 * @param extension The file extension to filter for, e.g. ".txt"
	 */
	public void setFilter(String extension) {
		this.filter = new FileExtensionFilter(extension);
	}
	
	/**
	 * Comparator class used to compare two given properties. 
	 */
	private class FileComparator implements Comparator {

		Object propertyId = null;
		int    sign       = 0;
		
		FileComparator(Object propertyId, SortingOrder order) {
			this.propertyId = propertyId;
			// Any order other than ASCENDING or DESCENDING gives sign 0, so all property
			// comparisons become ties and only the directory-first grouping remains.
			if (SortingOrder.ASCENDING.equals(order)) sign =  1;
			else if (SortingOrder.DESCENDING.equals(order)) sign = -1;
			else sign = 0;
		}
		
		public int compare(Object src, Object tgt) {
			try {
				File left  = (File)src;
				File right = (File)tgt;
				if (left == null) {
					// Null entries come first when ascending, last when descending, and tie with
					// each other.
					return (right == null)? 0 : sign*(-1);
				}
				if (right == null) {
					return sign*1;
				}
				if (left.isDirectory()) {
					if (right.isDirectory()) {
						// both are folders 
						return compare(left, right);
					} else {
						// Directories order before files when ascending or unsorted (sign 0 still
						// gives -1), and after files when descending: sign -1 gives -1 * -1 = 1.
						return (sign != 0)? (sign*(-1)) : -1;
					}
				} else {
					if (right.isDirectory()) {
						// right is folder and left is not
						return (sign != 0)? (sign*1) : 1; 
					} else {
						// both are not folders
						return compare(left, right);
					}
				}
			} catch (Exception e) {
				// at least one object is not a file, or comparing failed
			}
			// Any failure, such as a non-File item or a type lookup failing, counts as equal
			// instead of aborting the sort.
			return 0;
		}
		
		private int compare(File left, File right) {
			// Check for equality of this property
			if (FilesystemContainer.PROPERTY_NAME.equals(propertyId)) {
				// Names are compared with the collator directly and need no tie-break.
				return sign*Util.NAME_COLLATOR.compare(left.getName(), right.getName());
			}
			int compared = 0;
			if      (FilesystemContainer.PROPERTY_SIZE.equals(propertyId)) {
				// Long.compare cannot overflow the way subtracting two long lengths could.
				compared = sign*Long.compare(left.length(), right.length());
			}
			else if (FilesystemContainer.PROPERTY_TYPE.equals(propertyId)) {
				String type_left  = FS.getFriendlyNameForExtension(
										Util.getFileExtension(left.getName()));
				String type_right = FS.getFriendlyNameForExtension(
										Util.getFileExtension(right.getName()));
				// String.compareTo orders by character code and is case-sensitive, unlike the
				// collator used for names.
				compared = sign*(type_left.compareTo(type_right));
			}
			else if (FilesystemContainer.PROPERTY_LASTMODIFIED.equals(propertyId)) {
				compared = sign*Long.compare(left.lastModified(), right.lastModified());
			}
			
			// Ties fall back to the name with the same sign, so descending also reverses the name
			// order among equal values.
			if (compared == 0) {
				// Objects were equal, so use file name instead
				return sign*Util.NAME_COLLATOR.compare(left.getName(), right.getName());
			}
			// Return with "actual" result
			return compared; 
		}
	} // class FileComparator

	
	/*
	 * Methods implementing the Container interface 
	 */
	
	public boolean canSortByProperty(Object propId) {
		// The icon column holds only a label, so sortByProperty ignores requests for it.
		if (PROPERTY_ICON.equals(propId)) return false;
		return true;
	}
	
	public Item getItem(Object itemId) {
		// Only files in the current listing are items; File equality compares paths.
		if ((itemId instanceof File) && contents.contains(itemId)) {
			return new ObjectItem(itemId);
		}
		return null;
	}

	public Collection getContainerPropertyIds() {
		return FILE_PROPERTIES;
	}
	
	public Property getContainerProperty(Object itemId, Object propertyId) {
		if (!(itemId instanceof File)) {
			return null;
		}
		File file = (File)itemId;
		if (propertyId.equals(PROPERTY_ICON)) {
			Resource icon = null;
			if (file.isDirectory()) {
				icon = FileTypeResolver.DEFAULT_FOLDER_ICON;
			} else {
				try {
					String ext  = Util.getFileExtension(file.getName());
					// Any failure in the extension, type or pictogram lookup falls back to the
					// default icon.
					icon = new ThemeResource("pictogram/"
							+ FS.getPictogramForType(FS.getTypeForExtension(ext)).getSmallImage());
				} catch (Exception e) {
					icon = FileTypeResolver.DEFAULT_ICON;
				}
			}
			Label label = new Label();
			label.setIcon(icon);
			return new ObjectProperty(label, getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_NAME)) {
			Component display = null;
			if (file.isDirectory()) {
				// The method name is bound by its string, so renaming changeCurrentDirectory or
				// openFile breaks these buttons; the caption is the bare file name, which the
				// click handlers resolve against currentDir at click time.
				Button but = new Button(file.getName(), this, "changeCurrentDirectory");
				but.setStyle("link");
				display = but;
			} else {
				if (fileOpenListener != null) {
					Button but = new Button(file.getName(), this, "openFile");
					but.setStyle("link-light");
					display = but;
				} else {
					/* without listener do not display a button that does nothing */
					display = new Label(file.getName());
				}
			}
			return new ObjectProperty(display, getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_SIZE)) {
			// Directories report 0, since File.length gives no meaningful size for a directory.
			return new ObjectProperty(
					new Long((file.isDirectory())? 0:file.length()), 
					getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_TYPE)) {
			return new ObjectProperty(
					(file.isDirectory())? "Folder": (FS == null)? "":
						FS.getFriendlyNameForExtension(
							Util.getFileExtension(file.getName())),
					getType(propertyId), true);
		} else if (propertyId.equals(PROPERTY_LASTMODIFIED)) {
			return new ObjectProperty(
					new Date(file.lastModified()),
					getType(propertyId), true);
		}
		return null;
	}
	
	public Class getType(Object propertyId) {
		if (propertyId.equals(PROPERTY_ICON)) {
			return Component.class;
		} else if (propertyId.equals(PROPERTY_NAME)) {
			return Component.class;
		} else if (propertyId.equals(PROPERTY_SIZE)) {
			return Long.class;
		} else if (propertyId.equals(PROPERTY_TYPE)) {
			return String.class;
		} else if (propertyId.equals(PROPERTY_LASTMODIFIED)) {
			return Date.class;
		}
		return null;
	}

	public boolean containsId(Object itemId) {
		if (!(itemId instanceof File)) return false;
		return (contents.contains(itemId));
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer#sortByProperty(java.lang.Object, at.jku.fim.welearn.widgets.data.SortingOrder)
	 */
	public void sortByProperty(Object propertyId, SortingOrder order) {
		if (!canSortByProperty(propertyId)) return;

		// Do we need to sort?
		Object prevId = getSortProperty();
		SortingOrder prevOrder = getSortOrder();
		// Returns early when neither property nor order changed, comparing null-safely.
		if (!(prevId == null && propertyId != null
				|| prevId != null && !prevId.equals(propertyId)
				|| prevOrder == null && order != null
				|| prevOrder != null && !prevOrder.equals(order))) 
		{
			// No change in ordering requested.
			return;
		}
		
		// Switching to NONE lists the directory again from disk, because earlier sorts have
		// already reordered contents in place.
		boolean noNewSort = SortingOrder.NONE.equals(order) 
				&& !SortingOrder.NONE.equals(prevOrder);
		// Both must be set before refresh or doSort, which read them through getSortProperty and
		// getSortOrder.
		internalSetSortPropertyId(propertyId);
		internalSetSortOrder(order);
		// Edge case: when setting SortingOrder.NONE it is needed to perform a real refresh 
		if (noNewSort) {
			refresh();
		} else {
			doSort();
		}
		fireContentsChange();
	}
	
	public void doSort() {
		if (getSortProperty() != null) {
			// Collections.sort is stable, so with sign 0 entries keep their listing order within
			// the directory group and the file group.
			Collections.sort(contents, new FileComparator(
					getSortProperty(), getSortOrder()));
		}
	}
} // class FilesystemContainer
