package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.forum.CreateForumAction;
import at.jku.fim.welearn.auditing.actions.general.UploadObjectAction;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.InfoBoard;
import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.Url;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.data.Container.ItemSetChangeEvent;
import at.jku.fim.welearn.widgets.data.Container.ItemSetChangeListener;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.Property.ValueChangeEvent;
import at.jku.fim.welearn.widgets.data.Property.ValueChangeListener;
import at.jku.fim.welearn.widgets.event.ExtendedAction;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.StreamResource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Button.ClickEvent;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Dialog.DialogEvent;
import at.jku.fim.welearn.widgets.ui.Dialog.DialogListener;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.Table.ColumnDecorator;
import at.jku.fim.welearn.widgets.ui.Upload;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Clipboard;
import at.jku.fim.welearn.widgets.util.Clipboard.ContentsChangedListener;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.Decorators;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * A window that can be used to manage the object hierarchy: navigation and
 * manipulation of objects and adjusting their properties.
 * 
 * The window is self-contained: it is a Window and can be put anywhere in the
 * application interface. The system objects are reached via the root object
 * given at construction.
 */
public class SystemObjectManagerWindow extends Window implements
		ContentsChangedListener, ValueChangeListener, ItemSetChangeListener {

	/** Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(SystemObjectManagerWindow.class);

	/* ---------------- icon constants ---------------------- */
	/** FOLDER_UP icon constant. */
	private static final int FOLDER_UP = 0;
	/** REFRESH icon constant. */
	private static final int REFRESH = 1;
	/** ADD_FILTER icon constant. */
	private static final int ADD_FILTER = 2;
	/** REMOVE_FILTER icon constant. */
	private static final int REMOVE_FILTER = 3;
	/** HOME icon constant. */
	private static final int HOME = 4;

	/* ---------------- clipboard icon constants ---------------------- */
	/** CUT icon constant. */
	private static final int CUT = 5;
	/** COPY icon constant. */
	private static final int COPY = 6;
	/** PASTE icon constant. */
	private static final int PASTE = 7;
	/** PASTE_SHORTCUT icon constant. */
	private static final int PASTE_SHORTCUT = 8;
	/** DELETE icon constant. */
	private static final int DELETE = 9;

	/* ---------------- import/export icon constants ---------------------- */
	/** UPLOAD icon constant. */
	private static final int UPLOAD = 10;
	/** DOWNLOAD icon constant. */
	private static final int DOWNLOAD = 11;
	/** NEW_FOLDER icon constant. */
	private static final int NEW_FOLDER = 12;
	/** NEW_OBJECT icon constant. */
	private static final int NEW_OBJECT = 13;

	/* ---------------- management icon constants ---------------------- */
	/** CHANGE_RIGHTS icon constant. */
	private static final int CHANGE_RIGHTS = 14;
	/** CHANGE_PROPERTIES icon constant. */
	private static final int CHANGE_PROPERTIES = 15;

	/** total number of icons. */
	private static final int ALL_BUTTONS = 16;

	/** button icons. */
	private static ThemeResource[] ICONS = new ThemeResource[ALL_BUTTONS];
	static {
		// Each slot index is one of the button constants above, and ALL_BUTTONS must stay one more
		// than the highest of them.
		ICONS[FOLDER_UP] = new ThemeResource("filemanager/up_32x32.gif");

		ICONS[REFRESH] = new ThemeResource("filemanager/reload_32x32.gif");

		ICONS[ADD_FILTER] = new ThemeResource(
				"filemanager/add_filter_32x32.gif");

		ICONS[REMOVE_FILTER] = new ThemeResource(
				"filemanager/remove_filter_32x32.gif");

		ICONS[HOME] = new ThemeResource("filemanager/home_32x32.gif");

		ICONS[CUT] = new ThemeResource("filemanager/cut_32x32.gif");

		ICONS[COPY] = new ThemeResource("filemanager/copy_32x32.gif");

		ICONS[PASTE] = new ThemeResource("filemanager/paste_32x32.gif");

		ICONS[PASTE_SHORTCUT] = new ThemeResource(
				"filemanager/link_32x32.gif");

		ICONS[DELETE] = new ThemeResource("filemanager/delete_32x32.gif");

		ICONS[UPLOAD] = new ThemeResource("filemanager/upload_32x32.gif");

		ICONS[DOWNLOAD] = new ThemeResource("filemanager/export_32x32.gif");

		ICONS[NEW_FOLDER] = new ThemeResource(
				"filemanager/newfolder_32x32.gif");

		ICONS[NEW_OBJECT] = new ThemeResource("filemanager/star_32x32.gif");

		ICONS[CHANGE_RIGHTS] = new ThemeResource(
				"filemanager/rights_32x32.gif");

		ICONS[CHANGE_PROPERTIES] = new ThemeResource(
				"filemanager/properties_32x32.gif");
	}

	/** ThemeResource used to represent the root folder. */
	private static final Resource ROOT_ICON = new ThemeResource(
			"filemanager/root_active.gif");

	/** key used to store the data item for the source folder inside an action. */
	private static final String PROPERTY_SOURCE_FOLDER = "SOURCE_FOLDER";

	/** WeLearn path to the templates for new objects. */
	private static final String TEMPLATE_PATH = "/system/templates";

	/* ------------------- major components ----------------------- */
	/** A layout containing all the control buttons. */
	private OrderedLayout buttonBar;

	/** All command buttons. */
	private ImageButton[] buttons;

	/** Miscelaneous controls (open, upload, etc). */
	private Panel controlsPanel;

	/** A panel with the results of recent operations. */
	private MessagePanel messagePanel;

	/** A panel with links for all the parent directories. */
	private Panel pathPanel;

	/** A panel with controls to the filters defined by the user. */
	private SystemObjectFilterPanel filtersPanel;

	/** The container holding all objects in the current directory. */
	private FileManagerObjectContainer objectsContainer;

	/** A table with the entire contents of the current directory. */
	private Table objectsTable;

	/** Clipboard for copy/cut/paste operations. */
	private Clipboard clipboard;

	/* ------------------- support for cut/copy execution ----------------------- */
	/** Action used for scheduling copy/paste operations. */
	private ExtendedAction copyPasteAction;

	/** Action used for scheduling cut/paste operations. */
	private ExtendedAction cutPasteAction;

	/** Whether this component has already been initialized. */
	private boolean initialized = false;

	/* ------------------- support for uploads --------------------------- */
	/** Whether the next upload should be allowed. */
	private boolean acceptNextUpload = false;

	/** whether filters should be enabled. */
	private boolean filtersEnabled = false;

	/** the filter currently selected. */
	private SystemObjectFilter currentFilter;

	/** The root folder - virtual or real. */
	private SystemObject root;

	/** The currently active object. */
	private SystemObject activeObject;

	/** clipboard panel */
	private Component clipboardPanel;

	/* ------------------- constructor ----------------------- */

	/**
	 * Creates a new manager for the hierarchy below the given root.
	 * 
	 * @param name
	 *            the name of the window
	 * @param root
	 *            a virtual or real root folder
	 */
	public SystemObjectManagerWindow(String name, SystemObject root) {
		super(name);

		this.root = root;
	}

	public void attach() {
		super.attach();

		// when the code is actually attached to the window, create the
		// interface (mainly to enable permission checking based on the user)
		if (!initialized) {
			// create the clipboard, which enables the component to be aware of
			// adding/removing objects from the clipboard
			prepareClipboard();

			// create all the sub-components
			createInterface();

			// The guard keeps a second attach from building the interface twice. Only the control
			// state is refreshed on every attach.
			initialized = true;
		}

		// update the state of the controls
		updateControlState();
	}

	/**
	 * Listen for changes to the clipboard contents.
	 */
	public void contentsChanged(Clipboard.ContentsChangedEvent event) {
		updateControlState();
	}

	/**
	 * Listen for changes to the values of the controlling component.
	 */
	public void valueChange(ValueChangeEvent event) {
		updateControlState();
	}

	public void containerItemSetChange(ItemSetChangeEvent event) {
		// hiding the control panel is desirable every time the items/item set
		// of the container changes (as the current directory is always changing
		// from within the control panel)
		controlsPanel.setVisible(false);

		updateControlState();

		updatePath();
	}

	/* ------------------- listeners and actions ----------------------- */

	/**
	 * Move up one folder in the hierarchy.
	 */
	public void actionFolderUp() {
		objectsContainer.setCurrentDirectory(SystemPath
				.extractPath(objectsContainer.getCurrentPath().toString()));
		controlsPanel.setVisible(false);
	}

	/**
	 * Refresh the display.
	 */
	public void actionRefresh() {
		objectsContainer.refresh();

		// reset the value of the table in order to avoid having an invalid
		// object reference (see FileManagerObjectContainer)
		objectsTable.setValue(null);
	}

	/**
	 * Move to the home directory of the current user.
	 */
	public void actionHome() {
		String homePath = ((Person) getApplication().getUser())
				.getHomeDirectoryPath();
		// Without a home directory path, the current folder stays unchanged.
		if (homePath != null) {
			objectsContainer.setCurrentDirectory(homePath);
		}
	}

	/**
	 * Cut the current selection into the clipboard.
	 */
	public void actionCut() {
		// hide the control panel which is pointless if objects are selected
		controlsPanel.setVisible(false);

		// store the current directory - this is necessary because the operator
		// can (and most likely will) change the current directory after storing
		// this action (i.e. a MOVE operation always involves changing the
		// directory)
		cutPasteAction.putValue(PROPERTY_SOURCE_FOLDER, objectsContainer
				.getCurrentPath().clone());

		// store the current selection into the clipboard, together with a cut
		// action which will be used as the paste action
		clipboard.store(((Set<SystemObject>) objectsTable.getValue()),
				cutPasteAction);

		// this prevents holding multiple selections on the retained objects
		// (e.g. if we "cut" in one directory the selection will be set and if
		// we change the directory, we will *still* see the selection
		objectsTable.setValue(null);
	}

	/**
	 * Copy the current selection into the clipboard.
	 */
	public void actionCopy() {
		// hide the control panel which is pointless if objects are selected
		controlsPanel.setVisible(false);

		// store the current directory - this is necessary because the operator
		// can (and most likely will) change the current directory after storing
		// this action
		copyPasteAction.putValue(PROPERTY_SOURCE_FOLDER, objectsContainer
				.getCurrentPath().clone());

		// store the current selection into the clipboard, together with a copy
		// action which will be used as the paste action
		clipboard.store(((Set<SystemObject>) objectsTable.getValue()),
				copyPasteAction);

		// this prevents holding multiple selections on the retained objects
		// (e.g. if we "copy" in one directory the selection will be set and if
		// we change the directory, we will *still* see the selection
		objectsTable.setValue(null);
	}

	/**
	 * Create links to the current selection into the current folder.
	 */
	public void actionPasteShortcut() {
		// system folders and shortcuts
		ObjectIdentifier target = objectsContainer.getCurrentObject().getOid();
		Person user = (Person) getApplication().getUser();
		if (this.isSpecialFolder(target)
				|| SystemObjectHelper.isProtectedFolder(
						objectsContainer.getCurrentObject(), user)) {
			messagePanel
					.showMessage(
							"<strong>Cannot create normal objects here.</strong> This is a special system folder and shortcuts cannot be created here.",
							0);
			return;
		}

		// cannot create shortcuts in InfoBoards
		if (objectsContainer.getCurrentObject() instanceof InfoBoard) {
			messagePanel
					.showMessage(
							"<strong>Cannot create this type of object here.</strong> Only InfoText objects can be created within InfoBoards.",
							0);
			return;
		}

		// check whether we have a clipboard - if not just clear the widget
		List objects = clipboard.getContents();
		// An empty clipboard is cleared here, which also resets the clipboard widget.
		if (objects == null || objects.isEmpty()) {
			clipboard.clear();
			return;
		}

		SystemObject folder = objectsContainer.getCurrentObject();
		String path = objectsContainer.getCurrentPath().toString();

		// check for creation by the user first

		RightsManager rm = RightsManager.instance();

		try {
			if (!rm.checkWrite(user, folder)) {
				messagePanel
						.showMessage(
								"<strong>Cannot paste shortcuts here.</strong> You do not have permission to add objects in this folder",
								0);
				return;
			}
		} catch (Exception e) {
			LOGGER.error(e);
			return;
		}

		// start the actual operation
		CreateObjectShortcutsOperation operation = new CreateObjectShortcutsOperation(
				this, objects, ((SystemPath) copyPasteAction
						.getValue(PROPERTY_SOURCE_FOLDER)), folder, path, user);
		operation.addListener(new LocalOperationListener("Creating shortcuts",
				false));
		operation.start();
	}

	/**
	 * Paste the current clipboard content into the current folder.
	 */
	public void actionPaste() {
		// check if we have anything to paste in the current folder
		if (clipboard == null || clipboard.getPasteAction() == null) {
			return;
		}

		// can't paste everything everywhere (e.g. users have very special
		// contents but are not children of the users' folder)
		if (!canPasteInCurrentFolder(true)) {
			return;
		}

		// hide the control panel which is pointless if objects are selected
		controlsPanel.setVisible(false);

		// the stored action performs either the copy or the move
		clipboard.getPasteAction().actionPerformed();
	}

	/**
	 * Do the paste operation following a copy() request.
	 */
	public void doCopy() {
		// check whether we have a clipboard - if not just clear the widget
		List objects = clipboard.getContents();
		if (objects == null || objects.isEmpty()) {
			clipboard.clear();
			return;
		}

		// the target is the folder that is current when pasting
		SystemObject folder = objectsContainer.getCurrentObject();
		String path = objectsContainer.getCurrentPath().toString();

		// the currently logged in user
		Person user = (Person) getApplication().getUser();

		// check for creation by the user first

		RightsManager rm = RightsManager.instance();

		try {
			// check that we have write access
			if (!rm.checkWrite(user, folder)) {
				messagePanel.showMessage(
						"<strong>Cannot paste here.</strong> You do not"
								+ " have permission to add objects in this folder",
						0);
				return;
			}

			// check for cycles
			if (cyclesExist(objects, folder)) {
				messagePanel
						.showMessage(
								"<strong>Cannot paste here.</strong> You cannot paste the contents of the clipboard here. One of the"
										+ " objects you have placed in the clipboad is an ancestor of '"
										+ escapeHtml(objectsContainer.getCurrentPath()
												.toString()) + "'. ",
								2);
				return;
			}
		} catch (Exception e) {
			LOGGER.error(e);
			return;
		}

		// start the actual operation
		CopyObjectsOperation operation = new CopyObjectsOperation(this, objects,
				((SystemPath) copyPasteAction
						.getValue(PROPERTY_SOURCE_FOLDER)), folder, path, user);
		operation.addListener(new LocalOperationListener("Copying", false));
		operation.start();
	}

	/**
	 * Do the paste operation following a move() request.
	 */
	public void doMove() {
		// check whether we have a clipboard - if not just clear the widget
		List objects = clipboard.getContents();
		if (objects == null || objects.isEmpty()) {
			clipboard.clear();
			return;
		}

		SystemObject folder = objectsContainer.getCurrentObject();
		String path = objectsContainer.getCurrentPath().toString();

		// the currently logged in user
		Person user = (Person) getApplication().getUser();

		// check for creation by the user first
		RightsManager rm = RightsManager.instance();
		try {
			// check that we have write access
			if (!rm.checkWrite(user, folder)) {
				messagePanel.showMessage(
						"<strong>Cannot paste here.</strong> You do not"
								+ " have permission to add objects in this folder",
						0);
				return;
			}

			// check for cycles
			if (cyclesExist(objects, folder)) {
				messagePanel
						.showMessage(
								"<strong>Cannot paste here.</strong> You cannot paste the contents of the clipboard here. One of the"
										+ " objects you have placed in the clipboad is an ancestor of '"
										+ escapeHtml(objectsContainer.getCurrentPath()
												.toString()) + "'. ",
								2);
				return;
			}
		} catch (Exception e) {
			LOGGER.error(e);
			return;
		}

		// start the actual operation
		MoveObjectsOperation operation = new MoveObjectsOperation(this,
				new ArrayList(objects), ((SystemPath) cutPasteAction
						.getValue(PROPERTY_SOURCE_FOLDER)), folder, path, user);
		operation.addListener(new LocalOperationListener("Moving", true));
		operation.start();

		// The clipboard is emptied right after the move is started. Its objects then
		// cannot be pasted a second time from their old location.
		clipboard.clear();
	}

	private boolean cyclesExist(List objects, SystemObject currentFolder)
			throws PersistenceException {
		for (Iterator it = objects.iterator(); it.hasNext();) {
			SystemObject object = (SystemObject) it.next();
			// Pasting is refused when any clipboard object is an ancestor of the target folder,
			// because that would place an object inside itself.
			if (object.isAncestor(currentFolder)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Delete the objects currently selected.
	 */
	public void actionDelete() {
		Set selection = (Set) objectsTable.getValue();
		if (selection == null || selection.isEmpty()) {
			return;
		}

		// close the control panel if it is still open
		controlsPanel.setVisible(false);

		// check the delete permissions based on the current position in the
		// object hierarchy
		RightsManager rm = RightsManager.instance();
		try {
			if (!rm.checkWrite((Person) getApplication().getUser(),
					objectsContainer.getCurrentObject())) {
				messagePanel
						.showMessage(
								"<strong>Cannot delete.</strong> You do not"
										+ " have permission to delete objects in this folder",
								0);
				return;
			}
		} catch (PersistenceException e) {
			LOGGER.error(e);
		}

		// ask the user if the set of objects selected should be deleted
		MessageDialog dialog = new MessageDialog(this, "Delete objects?",
				"Are you sure you want to delete the " + selection.size()
						+ " object(s) selected?", 3, 20);
		dialog.open(this, "doDelete");
	}

	/**
	 * Delete the objects currently selected (once confirmation was received).
	 * 
	 * @param event
	 *            the confirmation event
	 */
	public void doDelete(DialogEvent event) {
		// check the event
		if (!MessageDialog.YES.equals(event.getReturnValue())) {
			return;
		}

		// The selection is read again at confirmation time, so the deletion acts on whatever is
		// selected when "yes" is returned.
		Set selection = (Set) objectsTable.getValue();
		if (selection == null || selection.isEmpty()) {
			return;
		}

		// we will need the current path for reporting
		SystemPath path = objectsContainer.getCurrentPath();

		// create the actual operation
		DeleteObjectsOperation operation = new DeleteObjectsOperation(this,
				selection, path, (Person) getApplication().getUser());
		operation.addListener(new LocalOperationListener("Deletion", true));
		operation.start();
	}

	/**
	 * Export the objects currently selected.
	 */
	public void actionExport() {
		Set selection = (Set) objectsTable.getValue();
		if (selection == null || selection.size() <= 0) {
			return;
		}

		// create a name for the exported object that indicates the current date
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, and the
		// name ends in "-.zip" after the day.
		String name = "Exported from WeLearn " + now.get(Calendar.YEAR) + "-"
				+ (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.DAY_OF_MONTH) + "-" + ".zip";

		StreamResource resource = new StreamResource(new ExportSource(
				selection, (Person) getApplication().getUser()), name,
				getApplication());

		open(resource);
	}

	/**
	 * Stream source writing the export of the selected objects as a zip.
	 */
	private class ExportSource implements StreamResource.StreamSource {

		private Set selections;

		private Person user;

		public ExportSource(Set selections, Person user) {
			// The selection is copied here, so later changes to the table selection do not alter
			// what the export thread iterates over.
			this.selections = new HashSet(selections);
			this.user = user;
		}

		public InputStream getStream() {
			try {
				// The pipe is filled by a separate thread while the caller reads from pis. Writing
				// and reading a piped stream pair on one thread can block once the pipe buffer
				// fills.
				final PipedInputStream pis = new PipedInputStream();
				final PipedOutputStream pos = new PipedOutputStream(pis);

				(new Thread() {
					public void run() {
						boolean completed = false;
						try {
							ZipOutputStream zos = new ZipOutputStream(pos);

							for (Iterator i = selections.iterator(); i
									.hasNext();) {
								SystemObject obj = (SystemObject) i.next();
								obj.export(zos, user, "");
							}

							// Closing the zip stream before the pipe lets the zip trailer reach
							// the reader. The reader then sees end of stream once pos is closed.
							zos.close();
							pos.close();
							completed = true;
						} catch (PersistenceException e) {
							e.printStackTrace();
						} catch (AccessViolationException e) {
							e.printStackTrace();
						} catch (ExportException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (!completed) {
								try {
									pis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();

				return pis;
			} catch (IOException e) {
				e.printStackTrace();

				return null;
			}
		}
	}

	/**
	 * Open a new upload dialog in order to allow the user to upload a new file
	 * into the current folder.
	 */
	public void actionUpload() {
		// check the upload permissions based on the current position in the
		// object hierarchy
		RightsManager rm = RightsManager.instance();
		Person user = (Person) getApplication().getUser();
		SystemObject currentObject = objectsContainer.getCurrentObject();

		try {
			// creation by the user
			if (!rm.checkWrite(user, currentObject)) {
				messagePanel
						.showMessage(
								"<strong>Cannot upload.</strong> You do not"
										+ " have permission to upload objects in this folder",
								0);
				return;
			}

			// reset the panel to a clean state
			controlsPanel.removeAllComponents();
			controlsPanel.setCaption("Upload file");
			controlsPanel.setVisible(true);

			// create the uploading component, preparing it to behave as if it
			// were disabled
			Upload upload = new Upload("Select file to upload:",
					new Upload.FileReceiver() {
						public void receiveUpload(String filename,
								String encoding, String mimeType, File file)
								throws IOException {
							// verify the the file is still supposed to be
							// uploaded
							if (!acceptNextUpload) {
								// if it was already saved into a file, try to
								// delete it
								if (file != null && file.exists()) {
									SystemObjectHelper.deleteFile(file);
								}
								return;
							}

							// reset the upload setting in order not to allow
							// multiple uploads (because this will cause
							// overwriting of the uploaded files)
							acceptNextUpload = false;

							try {
								SystemObject uploadFolder = objectsContainer
										.getCurrentObject().mutableInstance();

								FileWrapper fwo = new FileWrapper(file, mimeType);
								fwo.setSize(file.length());

								// set the default ACL/owner and add the object
								// to the database
								fwo
										.setOwner((Person) getApplication()
												.getUser());
								fwo.setAcl(uploadFolder);
								// The returned name can differ from the uploaded filename when
								// that name is already taken in the folder. That is why the
								// message reports both names.
								String newName = SystemObjectHelper
										.addWithUniqueName(uploadFolder, fwo,
												filename);

								// give a message to the user
								messagePanel
										.showMessage(
												"<strong>Upload complete.</strong> Uploaded the file '"
														+ escapeHtml(filename)
														+ "' and saved it as '"
														+ escapeHtml(newName)
														+ "' under '"
														+ escapeHtml(objectsContainer
																.getCurrentPath()
																.toString())
														+ "'.",
												1);

								// audit
								try {
									AuditorFactory
											.getAuditor()
											.audit(new UploadObjectAction(
													((Person) getApplication()
															.getUser()).getOid(),
													uploadFolder, fwo));
								} catch (Throwable t) {
									SystemObjectManagerWindow.LOGGER
											.error("Could not audit object upload: "
													+ t);
								}

								// refresh the state
								actionRefresh();

								// ensure the object uploaded is visible
								objectsTable.ensureVisible(fwo);

								// select the uploaded object
								HashSet selection = new HashSet(1);
								selection.add(fwo);
								objectsTable.setValue(selection);
							} catch (Exception e) {
								LOGGER.error(e);
								messagePanel
										.showMessage(
												"<strong>Error while uploading.</strong> An error occured while while"
														+ " uploading: "
														+ e.getMessage(),
												0);
							}

							// close the control panel
							controlsPanel.setVisible(false);

							// update the state of all components
							updateControlState();
						}

						public OutputStream receiveUpload(String filename,
								String mimeType) {
							return null;
						}
					});

			// make the components appear as if they are disabled
			upload.dependsOn(objectsTable);
			controlsPanel.addComponent(upload);

			// activate the button - will allow one upload
			Button button = new Button("Start uploading",
					new Button.ClickListener() {
						public void buttonClick(ClickEvent event) {
							acceptNextUpload = true;
						}
					});
			button.dependsOn(objectsTable);
			upload.dependsOn(button);
			controlsPanel.addComponent(button);

			// panel reset button
			controlsPanel.addComponent(new Button("Cancel",
					new Button.ClickListener() {
						public void buttonClick(ClickEvent event) {
							controlsPanel.setVisible(false);
							updateControlState();
						}
					}));

			updateControlState();
		} catch (PersistenceException e) {
			LOGGER.error(e);
			messagePanel
					.showMessage(
							"<strong>Error while preparing to upload.</strong> An error occured while preparing to"
									+ " upload: " + e.getMessage(),
							0);
		}
	}

	/**
	 * Create a new folder in the current directory.
	 */
	public void actionNewFolder() {
		// check the create permissions based on the current position in the
		// object hierarchy
		RightsManager rm = RightsManager.instance();
		Person user = (Person) getApplication().getUser();
		SystemObject currentObject = objectsContainer.getCurrentObject();

		try {
			// creation by the user
			if (!rm.checkWrite(user, currentObject)) {
				messagePanel
						.showMessage(
								"<strong>Cannot create folder.</strong> You do not"
										+ " have permission to create objects in this folder",
								0);
				return;
			}

			// create a new folder
			Folder newFolder = new Folder();

			// set the default ACL/owner and a unique name
			newFolder.setAcl(currentObject);
			newFolder.setOwner(user);
			SystemObjectHelper.addWithUniqueName(currentObject, newFolder,
					"Folder");

			// refresh the state
			actionRefresh();

			// ensure the folder created is visible
			objectsTable.ensureVisible(newFolder);

			// select the new folder
			HashSet selection = new HashSet(1);
			selection.add(newFolder);
			objectsTable.setValue(selection);
		} catch (Exception e) {
			LOGGER.error(e);
			messagePanel
					.showMessage(
							"<strong>Error while creating folder.</strong> Error occured while creating the new"
									+ " folder: " + e.getMessage(),
							0);
		}
	}

	/**
	 * Create a new object in the current folder. The user is asked to select
	 * the template based on which the new object will be created.
	 */
	public void actionNewObject() {
		// reset the panel to a clean state
		controlsPanel.removeAllComponents();
		controlsPanel.setCaption("Create new object");
		controlsPanel.setVisible(true);

		// prepare a map linking user-friendly names to the paths of the
		// available templates
		RightsManager.instance();
		PersistenceManager.instance();
		Person user = (Person) getApplication().getUser();
		// The TreeMap keeps the menu sorted by template name. Two templates with the same name
		// leave only the one put last.
		TreeMap templateToName = new TreeMap();

		// offer all contents of the special templates folder
		if (this.isSpecialFolder(objectsContainer.getCurrentObject().getOid())
				|| SystemObjectHelper.isProtectedFolder(objectsContainer
						.getCurrentObject(), user)) {
			// no templates for special folders
		} else if (objectsContainer.getCurrentObject() instanceof InfoBoard) {
			// only texts in InfoBoards
		} else {
			SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			try {
				SystemObject parent = rootPath
						.findObject(SystemObjectManagerWindow.TEMPLATE_PATH);
				for (SystemObjectIterator it = parent.getChildren().iterator(); it
						.hasNext();) {
					SystemObject template = it.next();
					templateToName.put(template.getName(), SystemObjectHelper
							.createPath(template).toString());
				}
			} catch (Exception e) {
				String message = "Unable to access the templates' folder: "
						+ SystemObjectManagerWindow.TEMPLATE_PATH;
				LOGGER.fatal(message, e);
				// this is a total failure, as there should always be templates
				// in WeLearn, so throw an error
				throw new Error(message, e);
			}
		}

		// the special case of InfoBoards, which can only hold InfoTexts
		if (objectsContainer.getCurrentObject() instanceof InfoBoard) {
			SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			try {
				SystemObject parent = rootPath
						.findObject(SystemObjectManagerWindow.TEMPLATE_PATH);
				for (SystemObjectIterator it = parent.getChildren().iterator(); it
						.hasNext();) {
					SystemObject template = it.next();
					if (template instanceof InfoText) {
						templateToName.put(template.getName(),
								SystemObjectHelper.createPath(template)
										.toString());
					}
				}
			} catch (Exception e) {
				String message = "Unable to access the templates' folder: "
						+ SystemObjectManagerWindow.TEMPLATE_PATH;
				LOGGER.fatal(message, e);
				// this is a total failure, as there should always be templates
				// in WeLearn, so throw an error
				throw new Error(message, e);
			}
		}

		// create a panel that will show the paths and allow the user to select
		// a template for the new object
		Select objectsMenu = new Select("Select object to create:");
		Iterator it = templateToName.keySet().iterator();
		while (it.hasNext()) {
			Object name = it.next();
			Object path = templateToName.get(name);
			objectsMenu.addItem(path);
			objectsMenu.setItemCaption(path, (String) name);
		}
		objectsMenu.dependsOn(objectsTable);
		controlsPanel.addComponent(objectsMenu);

		// add a button to actually perform the selection
		Button create = new Button("Create", new Button.ClickListener() {
			public void buttonClick(ClickEvent event) {
				doNewObject(objectsMenu.getValue());
			}
		});
		create.dependsOn(objectsMenu);
		controlsPanel.addComponent(create);

		// panel reset button
		controlsPanel.addComponent(new Button("Cancel",
				new Button.ClickListener() {
					public void buttonClick(ClickEvent event) {
						controlsPanel.setVisible(false);
						updateControlState();
					}
				}));

		updateControlState();
	}

	/**
	 * Close the panel and perform the copy operation from the selected template
	 * to the current folder.
	 * 
	 * @param template
	 *            the real path to the template to copy (if null, no operation
	 *            is performed)
	 */
	private void doNewObject(final Object template) {
		// A null template comes from pressing "Create" with nothing chosen in the menu, and does
		// nothing.
		if (template == null) {
			return;
		}

		// create a copy of the template, to create a new object *in the current
		// folder*
		String templatePath = template.toString();

		// check whether normal objects can be created here
		ObjectIdentifier target = objectsContainer.getCurrentObject().getOid();
		Person user = (Person) getApplication().getUser();
		if (isSpecialFolder(target)
				|| SystemObjectHelper.isProtectedFolder(objectsContainer
						.getCurrentObject(), user)) {
			messagePanel
					.showMessage(
							"<strong>Cannot create normal objects here.</strong> This is a special system folder and normal"
									+ " objects cannot be created here.",
							0);
		} else {
			SystemPath targetFolder = objectsContainer.getCurrentPath();
			try {
				SystemObject newObject = SystemObjectHelper.copySystemObject(
						templatePath, targetFolder.toString(), null, false,
						targetFolder, user);

				// refresh the state
				actionRefresh();

				// ensure the object created is visible
				objectsTable.ensureVisible(newObject);

				// select the new object
				HashSet selection = new HashSet(1);
				selection.add(newObject);
				objectsTable.setValue(selection);

				// audit the creation of a new forum
				if (newObject instanceof DiscussionForum) {
					AuditorFactory.getAuditor().audit(
							new CreateForumAction(user.getOid(),
									(DiscussionForum) newObject));
				}

				// ask the user to change properties for the new object
				try {
					String currentPath = objectsContainer.getCurrentPath()
							.toString();
					// A slash is added only when the folder path lacks one: "/courses" with
					// "Forum" gives "/courses/Forum", while "/" gives "/Forum".
					currentPath = currentPath
							+ (currentPath.endsWith("/") ? "" : "/");
					currentPath = currentPath + newObject.getName();
					PropertiesDialog dialog = new PropertiesDialog(
							"Change properties for: " + currentPath, newObject
									.mutableInstance(), true);
					dialog.addListener(new DialogListener() {
						public void dialogClosed(DialogEvent event) {
							// TRUE from the properties dialog opens the rights dialog. That dialog
							// acts on the current selection, which at this point holds only the
							// new object.
							if (Boolean.TRUE.equals(event.getReturnValue())) {
								// user wants to change rights: open the rights
								// dialog
								actionChangeRights();
							} else {
								// user wants to leave the newly created object
								// as it is: unselect the object
								objectsTable.unselect(newObject);
								actionRefresh();
							}
						}
					});
					dialog.open();
				} catch (PersistenceException e1) {
					LOGGER.error(e1);
				}
			} catch (Exception e) {
				LOGGER.warn(e);
				messagePanel
						.showMessage(
								"<strong>Error while creating new object.</strong> Error occured while creating the new object: "
										+ e.getMessage(), 0);
			}
		}

		// clean up the panel (close it basically)
		controlsPanel.setVisible(false);
		updateControlState();
	}

	/**
	 * Open a new rights dialog in order to change the rights of the current
	 * selection.
	 */
	public void actionChangeRights() {
		Set selection = (Set) objectsTable.getValue();
		if (selection == null || selection.isEmpty()) {
			return;
		}

		// get the first selected object, on which the modifications can be
		// performed
		SystemObject firstSelected = getFirstSelectedFrom(selection);
		try {
			String currentPath = objectsContainer.getCurrentPath().toString();
			currentPath = currentPath
					+ (currentPath.endsWith("/") ? "" : "/");
			currentPath = currentPath + firstSelected.getName();
			RightsDialog dialog = new RightsDialog("Change rights for: "
					+ currentPath, firstSelected.mutableInstance());
			dialog.addListener(new DialogListener() {
				public void dialogClosed(DialogEvent event) {
					// refresh the state
					actionRefresh();
				}
			});
			dialog.open();

			// The selection is removed once the dialog is open, so the next rights or properties
			// action needs a fresh selection.
			objectsTable.unselect(firstSelected);
		} catch (PersistenceException e) {
			LOGGER.error(e);
		}
	}

	/**
	 * Open a new properties dialog in order to change the properties of the
	 * current selection.
	 */
	public void actionChangeProperties() {
		Set selection = (Set) objectsTable.getValue();
		if (selection == null || selection.isEmpty()) {
			return;
		}

		// get the first selected object, on which the modifications can be
		// performed
		SystemObject firstSelected = getFirstSelectedFrom(selection);

		try {
			String currentPath = objectsContainer.getCurrentPath().toString();
			currentPath = currentPath
					+ (currentPath.endsWith("/") ? "" : "/");
			currentPath = currentPath + firstSelected.getName();
			PropertiesDialog dialog = new PropertiesDialog(
					"Change properties for: " + currentPath, firstSelected
							.mutableInstance());
			dialog.addListener(new DialogListener() {
				public void dialogClosed(DialogEvent event) {
					// refresh the state
					actionRefresh();
				}
			});
			dialog.open();

			objectsTable.unselect(firstSelected);
		} catch (PersistenceException e) {
			LOGGER.error(e);
		}
	}

	/**
	 * Get the first object from the multi-selection, based on the order in the
	 * table.
	 * 
	 * @param selection
	 *            the multi-selection of objects in the table.
	 * @return the object from the given selection having the lowest index in
	 *         the table.
	 */
	private SystemObject getFirstSelectedFrom(Set selection) {
		SystemObject firstSelected = null;
		int minSelectionIndex = -1;
		for (Iterator it = selection.iterator(); it.hasNext();) {
			SystemObject nextObject = (SystemObject) it.next();
			int nextIndex = objectsContainer.indexOfId(nextObject);
			// A negative minimum means nothing has been picked yet, so the first object always
			// wins the first round. After that the lowest container index wins; for selected rows
			// at indices 7, 3 and 9 the object at index 3 is returned. An empty set returns null,
			// so callers check for emptiness first.
			if (minSelectionIndex < 0 || nextIndex < minSelectionIndex) {
				minSelectionIndex = nextIndex;
				firstSelected = nextObject;
			}
		}

		return firstSelected;
	}

	/**
	 * Detect whether an object is tagged to be cut.
	 * 
	 * @param object
	 *            an object
	 * @return <code>true</code> if the object is in the clipboard and it has
	 *         been CUT
	 */
	public boolean isCut(SystemObject object) {
		if (object != null
				&& clipboard.getContents().contains(object)
				&& cutPasteAction == clipboard.getPasteAction()) {
			return true;
		}

		return false;
	}

	/**
	 * Detect whether an object is tagged to be copied.
	 * 
	 * @param object
	 *            an object
	 * @return <code>true</code> if the object is in the clipboard and it has
	 *         been COPIED
	 */
	public boolean isCopied(SystemObject object) {
		if (object != null
				&& clipboard.getContents().contains(object)
				&& copyPasteAction == clipboard.getPasteAction()) {
			return true;
		}

		return false;
	}

	/* ------------------- helper operations ----------------------- */

	/**
	 * Create the interface: the buttons, the control, message, clipboard,
	 * filter and path panels and the table with the objects of the current
	 * folder.
	 */
	private void createInterface() {
		// create the table
		Person user = (Person) getApplication().getUser();
		// The table must exist before the button bar is built, because most buttons are made
		// dependent on it.
		createObjectsView(root, user);

		// create a horizontal layout for the path
		pathPanel = new Panel("Current folder", new OrderedLayout(
				OrderedLayout.ORIENTATION_HORIZONTAL));
		pathPanel.setStyle("light");

		// create a horizontal layout for the control panel
		OrderedLayout controlsLayout = new OrderedLayout(
				OrderedLayout.ORIENTATION_HORIZONTAL);
		controlsLayout.setStyle("form");
		controlsPanel = new Panel(controlsLayout);
		controlsPanel.setStyle("strong");
		controlsPanel.setVisible(false);

		// create the filter panel, which is initially invisible
		filtersPanel = new SystemObjectFilterPanel();
		filtersPanel.addListener(new ValueChangeListener() {
			public void valueChange(ValueChangeEvent event) {
				// Only values that are SystemObjectFilter instances change the current filter;
				// anything else is ignored.
				if (event.getProperty() == null)
					return;
				Object filter = event.getProperty().getValue();
				if (filter == null || !(filter instanceof SystemObjectFilter))
					return;
				currentFilter = (SystemObjectFilter) filter;
				refilter();
			}
		});
		filtersPanel.setVisible(false);

		// clipboard panel
		clipboardPanel = clipboard.getContentsPanel(true,
				new Clipboard.ContentsDecorator() {
					public Component render(final Object object) {
						// object type
						final SystemObject obj = (SystemObject) object;
						Capabilities caps = new Capabilities();
						obj.doCommand(caps);

						// the name and whether its a folder or not (a composite
						// object)
						Label title = new Label(obj.getName()
								+ (caps.isBrowsable() ? "/" : ""), "");

						// object icon
						try {
							title.setIcon(new ExternalResource(Util
									.fetchImage("resources/", obj).getSource()));
						} catch (Exception e) {
							title.setIcon(FileTypeResolver.DEFAULT_ICON);
						}

						return title;
					}
				});

		// fill in the core container
		addComponent(createButtonBar());
		addComponent(controlsPanel);
		messagePanel = new MessagePanel();
		addComponent(messagePanel);
		addComponent(clipboardPanel);
		addComponent(filtersPanel);
		addComponent(pathPanel);
		addComponent(objectsTable);

		// immediately traverse to the user's home directory, if one is set;
		// in this way the window will show the home directory by default,
		// without the user having to initially move there
		String homePath = user.getHomeDirectoryPath();
		if (homePath != null && homePath.length() > 0) {
			try {
				objectsContainer.setCurrentDirectory(homePath);
			} catch (Exception e) {
				LOGGER.error("Failed to change to the home directory of user '"
						+ user.getLogin() + "'. The path to the home directory"
						+ " was '" + homePath + "'.");
			}
		}

		updatePath();
		updateControlState();
	}

	/**
	 * Prepare the components for clipboard support.
	 */
	private void prepareClipboard() {
		clipboard = new Clipboard();
		// This action is installed as the clipboard's paste action by actionCopy; actionPaste
		// invokes it through the clipboard.
		clipboard.addListener(this);
		copyPasteAction = new ExtendedAction("Paste") {
			public void actionPerformed() {
				doCopy();
			}
		};
		cutPasteAction = new ExtendedAction("Paste") {
			public void actionPerformed() {
				// The clipboard is emptied by doMove once the move is started.
				doMove();
			}
		};
	}

	/**
	 * Create the container and the table showing the contents of the base
	 * folder.
	 * 
	 * @param baseDir
	 *            the base directory for the table
	 * @param currentUser
	 *            the user using the window
	 */
	private void createObjectsView(SystemObject baseDir, Person currentUser) {
		// create more input data
		objectsContainer = new FileManagerObjectContainer(this, baseDir,
				currentUser);
		objectsContainer.setObjectExecutionAllowed(true);

		// listen for changes for the table (e.g. executions)
		objectsContainer.addListener(this);

		objectsTable = new Table(null, objectsContainer,
				new DefaultSystemObjectSelectionModel(((Person) getApplication()
						.getUser())));
		objectsTable.setColumnHeaderMode(2);
		objectsTable.setColumnAlignments(new String[] { "c", "b", "c", "e",
				"b", "e" });
		objectsTable.setColumnDecorators(new ColumnDecorator[] { null, null,
				null, Decorators.SIMPLE_FILE_SIZE, null, Decorators.SIMPLE_DATE });
		objectsTable.setSelectable(true);
		objectsTable.setMultiSelect(true);
		objectsTable.setImmediate(true);
		objectsTable.setPageLength(15);
		objectsTable.addListener((ValueChangeListener) this);
	}

	/**
	 * Create the main button bar of the window.
	 * 
	 * @return a component composed of all the buttons grouped in a single
	 *         horizontal layout
	 */
	private ComponentContainer createButtonBar() {
		buttonBar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		buttonBar.setStyle("toolbar");

		buttons = new ImageButton[ALL_BUTTONS];

		// --------------------- basic operations ----------------------
		// moving up the hierarchy
		createButton(FOLDER_UP, "Up", "Move one folder up.", "actionFolderUp",
				buttonBar);
		createButton(HOME, "Home", "Go to home folder.", "actionHome",
				buttonBar);
		buttonBar.addComponent(new Box.VerticalSeparator());

		// refreshing the view
		createButton(REFRESH, "Refresh",
				"Refresh the display to show recent changes.", "actionRefresh",
				buttonBar);

		// filters
		createButton(ADD_FILTER, "Filtering",
				"Apply filters to limit the number" + " of items shown.",
				"toggleFilters", buttonBar);
		// this control initially hidden
		createButton(REMOVE_FILTER, "Filtering",
				"Disable filters to view all items"
						+ " in the current folder.", "toggleFilters", buttonBar)
				.setVisible(false);

		// --------------------- clipboard operations ----------------------
		buttonBar.addComponent(new Box.VerticalSeparator());
		// CUT operation
		createButton(CUT, "Cut",
				"Cut the currently selected objects into the clipboard.",
				"actionCut", buttonBar).dependsOn(objectsTable);

		// COPY operation
		createButton(COPY, "Copy",
				"Copy the currently selected objects into the clipboard.",
				"actionCopy", buttonBar).dependsOn(objectsTable);

		// PASTE operation
		createButton(PASTE, "Paste",
				"Paste the contents of the clipboard into the current folder.",
				"actionPaste", buttonBar).dependsOn(objectsTable);

		// PASTE SHORTCUT operation
		createButton(PASTE_SHORTCUT, "Shortcut",
				"Create shortcuts to the objects in the clipboard.",
				"actionPasteShortcut", buttonBar).dependsOn(objectsTable);

		// --------------------- deleting ---------------------------------
		buttonBar.addComponent(new Box.VerticalSeparator());
		// DELETE operation
		createButton(DELETE, "Delete", "Delete the selected objects.",
				"actionDelete", buttonBar).dependsOn(objectsTable);

		// --------------------- import/export operations ---------------------
		buttonBar.addComponent(new Box.VerticalSeparator());
		// upload operation
		createButton(UPLOAD, "Upload", "Upload a new file.", "actionUpload",
				buttonBar).dependsOn(objectsTable);

		// download operation
		createButton(DOWNLOAD, "Export",
				"Export selected object(s) to view off-line.",
				"actionExport", buttonBar).dependsOn(objectsTable);

		// create a new folder
		createButton(NEW_FOLDER, "New Folder", "Create a new folder.",
				"actionNewFolder", buttonBar).dependsOn(objectsTable);

		// create a new object
		createButton(NEW_OBJECT, "New Object", "Create a new object.",
				"actionNewObject", buttonBar).dependsOn(objectsTable);
		// --------------------- advanced operations ----------------------
		buttonBar.addComponent(new Box.VerticalSeparator());
		// CHANGE RIGHTS operation
		createButton(CHANGE_RIGHTS, "Rights",
				"Change the rights of the first selected object.",
				"actionChangeRights", buttonBar).dependsOn(objectsTable);

		// CHANGE PROPERTIES operation
		createButton(CHANGE_PROPERTIES, "Properties",
				"Change the properties of the first selected object.",
				"actionChangeProperties", buttonBar).dependsOn(objectsTable);
		// --------------------- spacer --- ----------------------
		buttonBar.addHorizontalGlue();

		// return the complete bar
		return this.buttonBar;
	}

	/**
	 * Convenience method for creating a button and optionally associating a
	 * method to the onClick action. The callback method is looked up by name,
	 * so it must be public in this class.
	 * 
	 * @param index
	 *            the index of the button to be created (corresponding to one of
	 *            the constants defined as <code>int</code> in this class)
	 * @param caption
	 *            the caption of the button
	 * @param tooltip
	 *            the tool tip associated with the button
	 * @param methodName
	 *            the name of the callback method; this must be present and
	 *            exported in this very class
	 * @param layout
	 *            the layout where the button should be added
	 * @return the newly created button
	 */
	private ImageButton createButton(int index, String caption,
			String tooltip, String methodName, OrderedLayout layout) {
		// create a new button
		ImageButton button = new ImageButton(ICONS[index], caption);

		// install the listener
		if (methodName != null) {
			// The callback is looked up by name on this object, so renaming any public action
			// method breaks the matching button.
			button.addListener(ClickEvent.class, this, methodName);
		}

		// install the tool-tip
		button.setDescription(tooltip);

		// initially disabled until window "attached"
		button.setEnabled(false);

		// add the new button to the button bar
		layout.addComponent(button);

		// remember the button for later state updates
		this.buttons[index] = button;

		return button;
	}

	/**
	 * Update the state of all controls, based on the permissions (creating,
	 * editing and deleting) of the user on the current folder and files. This
	 * is called each time the contents of the clipboard are changed, or the
	 * user decides to enter/exit a folder etc.
	 */
	private void updateControlState() {
		// detect if the controls panel is visible and if it is, "disable" all
		// rest
		if (controlsPanel.isVisible()) {
			buttonBar.setEnabled(false);
			objectsTable.setEnabled(false);
			pathPanel.setEnabled(false);
			clipboardPanel.setEnabled(false);
			return;
		} else {
			buttonBar.setEnabled(true);
			objectsTable.setEnabled(true);
			pathPanel.setEnabled(true);
			clipboardPanel.setEnabled(true);
		}

		// prepare some cache data
		RightsManager rm = RightsManager.instance();
		Person user = (Person) getApplication().getUser();
		SystemObject currentObject = objectsContainer.getCurrentObject();

		try {
			// creation and read access rights by the user
			boolean canCreate = rm.checkWrite(user, currentObject);

			// checks the existence of a home directory
			String homePath = user.getHomeDirectoryPath();
			boolean hasHomePath = (homePath != null && homePath.length() > 0);

			// the current selection
			Set selection = (Set) objectsTable.getValue();
			boolean hasSelection = false;
			SystemObject firstSelected = null;
			if (selection != null && !selection.isEmpty()) {
				hasSelection = true;
				// Only the selection's own iteration order decides this object; it is the one
				// checked for the rights and properties buttons.
				firstSelected = (SystemObject) selection.iterator().next();
			}

			// check whether the upper directory is root
			SystemPath currentPath = objectsContainer.getCurrentPath();
			SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			boolean isAtRoot = currentPath.equals(rootPath);
			boolean pathIsRoot = false;
			if (!isAtRoot) {
				try {
					currentPath.changeDirectory("..");
					pathIsRoot = rootPath.equals(currentPath);
				} catch (InvalidPathException e) {
					LOGGER.error(e);
				}
			}

			// update all the buttons; going up requires visibility and execute
			// rights on the parent of the current folder, unless the parent is
			// the root
			buttons[FOLDER_UP].setEnabled(pathIsRoot
					|| !isAtRoot
					&& rm.checkVisible(user, objectsContainer.getCurrentObject()
							.getParent())
					&& rm.checkExecute(user, objectsContainer
							.getCurrentObject().getParent()));
			buttons[REFRESH].setEnabled(true); // trivial
			buttons[REMOVE_FILTER].setVisible(filtersEnabled);
			buttons[REMOVE_FILTER].setEnabled(filtersEnabled);
			buttons[ADD_FILTER].setVisible(!filtersEnabled);
			buttons[ADD_FILTER].setEnabled(!filtersEnabled);
			buttons[HOME].setEnabled(hasHomePath);
			buttons[COPY].setEnabled(hasSelection);
			buttons[CUT].setEnabled(hasSelection && canCreate);
			buttons[PASTE_SHORTCUT]
					.setEnabled(!clipboard.isEmpty()
							&& canCreate
							&& !this.isSpecialFolder(objectsContainer
									.getCurrentObject().getOid())
							&& !SystemObjectHelper.isProtectedFolder(
									objectsContainer.getCurrentObject(), user)
							&& !(objectsContainer.getCurrentObject() instanceof InfoBoard));
			buttons[PASTE].setEnabled(!clipboard.isEmpty() && canCreate
					&& canPasteInCurrentFolder(false));
			buttons[DELETE].setEnabled(hasSelection && canCreate);
			buttons[UPLOAD]
					.setEnabled(canCreate
							&& !(objectsContainer.getCurrentObject() instanceof InfoBoard)
							&& canCreateOrUpload());
			buttons[DOWNLOAD].setEnabled(hasSelection);
			buttons[NEW_FOLDER].setEnabled(canCreate
					&& !(objectsContainer.getCurrentObject() instanceof InfoBoard));
			buttons[NEW_FOLDER].setVisible(false);
			buttons[NEW_OBJECT].setEnabled(canCreate && canCreateOrUpload());
			buttons[CHANGE_RIGHTS].setEnabled(hasSelection
					&& rm.checkChangeRights(user, firstSelected));
			buttons[CHANGE_PROPERTIES].setEnabled(hasSelection
					&& rm.checkWrite(user, firstSelected));
		} catch (PersistenceException e) {
			LOGGER.error(e);
		}
	}

	/**
	 * Convenience method for changing the current component of the
	 * <code>pathPanel</code>.
	 */
	private void updatePath() {
		pathPanel.removeAllComponents();
		addPathComponents((OrderedLayout) pathPanel.getLayout(), false, true);
	}

	/**
	 * Add all the components associated with the current path to the given
	 * layout.
	 * 
	 * @param layout
	 *            the layout where the components are added
	 * @param disabled
	 *            whether the active object should be appended to the path
	 * @param addLink
	 *            whether the path entries should be treated as links
	 */
	private void addPathComponents(OrderedLayout layout, boolean disabled,
			boolean addLink) {
		RightsManager rm = RightsManager.instance();

		// create the local path items
		SystemPath currentPath = objectsContainer.getCurrentPath();
		SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		Person user = (Person) getApplication().getUser();
		if (rootPath.equals(currentPath)) {
			if (disabled && activeObject != null) {
				layout.addComponent(separator());
				Label component = new Label(activeObject.getName(), 0);
				layout.addComponent(component);
			}
		} else {
			if (disabled && activeObject != null) {
				layout.addComponent(separator());
				Label component = new Label(activeObject.getName(), 0);
				layout.addComponent(component);
			}

			// create the first component
			String path = currentPath.toString();
			String name = escapeHtml(SystemPath.extractObjectName(path));
			if (!disabled && addLink) {
				name = "<b>" + name + "</b>";
			}
			Label component = new Label(name, 3);
			// Items are prepended while walking up with "..", so the finished layout reads from
			// the root on the left to the current folder on the right.
			layout.addComponentAsFirst(component);

			// add the rest of the path, while the current path is not the root
			// directory - this is where we may get an exception
			try {
				currentPath.changeDirectory("..");
				while (!rootPath.equals(currentPath)) {
					path = currentPath.toString();
					layout.addComponentAsFirst(separator());
					Button link = new Button(SystemPath
							.extractObjectName(path), new PathChanger(
							objectsContainer, path));
					if (!addLink) {
						link.setEnabled(false);
					}
					link.setStyle("link-inline");
					// the folder must be visible and executable to be entered
					if (!rm.checkVisible(user, currentPath.currentDirectory())
							|| !rm.checkExecute(user,
									currentPath.currentDirectory())) {
						link.setEnabled(false);
					}
					layout.addComponentAsFirst(link);
					currentPath.changeDirectory("..");
				}
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}

		// create the component related to the root directory
		ImageButton rootButton = new ImageButton(
				SystemObjectManagerWindow.ROOT_ICON, null);
		rootButton.addListener(new PathChanger(objectsContainer, rootPath
				.toString()));

		// the root icon should not be active when already at root
		if (rootPath.equals(objectsContainer.getCurrentPath()) || !addLink) {
			rootButton.setEnabled(false);
		}
		layout.addComponentAsFirst(rootButton);
	}

	/**
	 * Add the path of the object being visualized to the given container, each
	 * entry closing the frame window and returning to that folder.
	 */
	private void addPathLabel(ComponentContainer container, FrameWindow window) {
		// create the local path items and a stack of all elements
		SystemPath currentPath = objectsContainer.getCurrentPath();
		SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		Stack components = new Stack();
		Component component = null;
		if (rootPath.equals(currentPath)) {
			if (activeObject != null) {
				component = new Label("<strong>"
						+ escapeHtml(activeObject.getName()) + "</strong>", 3);
				components.push(component);
				// add a separator
				components.push(separator());
			}
		} else {
			if (activeObject != null) {
				component = new Label("<strong>"
						+ escapeHtml(activeObject.getName()) + "</strong>", 3);
				components.push(component);
				// add a separator
				components.push(separator());
			}

			// create the first component
			String path = currentPath.toString();
			component = new Button(SystemPath.extractObjectName(path));
			((Button) component).setStyle("link");
			((Button) component).addListener(new CloseObjectListener(window,
					path));
			components.push(component);
			// add a separator
			components.push(separator());

			// add the rest of the path, while the current path is not the root
			// directory - this is where we may get an exception
			try {
				currentPath.changeDirectory("..");
				while (!rootPath.equals(currentPath)) {
					path = currentPath.toString();
					component = new Button(SystemPath.extractObjectName(path));
					((Button) component).setStyle("link");
					((Button) component).addListener(new CloseObjectListener(
							window, path));
					components.push(component);
					// add a separator
					components.push(separator());

					currentPath.changeDirectory("..");
				}
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}

		// create the component related to the root directory
		component = new ImageButton(SystemObjectManagerWindow.ROOT_ICON, "");
		((ImageButton) component).addListener(new CloseObjectListener(window,
				"/"));
		container.addComponent(component);

		// drop the last separator
		components.pop();

		// empty the stack onto the container
		while (!components.isEmpty()) {
			// Items were pushed from the leaf towards the root, so popping them reverses the
			// order. The container then reads root, top folder, "/", ..., current folder, "/",
			// active object.
			component = (Component) components.pop();
			container.addComponent(component);
		}
	}

	/**
	 * Create a not-linkable separator, to be used when linking path entries.
	 */
	private Component separator() {
		Label component = new Label("<b>/</b>", 3);
		component.setStyle("plain");
		return component;
	}

	/**
	 * Encode plain text so that it can be embedded in HTML content.
	 */
	private static String escapeHtml(String text) {
		// Null is returned unchanged. For example "a<b" becomes "a&lt;b", and a single quote
		// becomes "&#39;".
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/* ------------------- specialized IDE functions ----------------------- */

	/**
	 * Handles parameters given in the URI of the application.
	 * 
	 * @param parameters
	 *            a map with all parameters
	 */
	public void handleParameters(Map parameters) {
		super.handleParameters(parameters);
	}

	/**
	 * Check whether the given parameters are relevant to this component.
	 * 
	 * @param parameters
	 *            a map with all parameters
	 * @return <code>true</code> if all relevant parameters were found and
	 *         correct
	 */
	protected boolean relevantLocalParameters(Map parameters) {
		return super.relevantLocalParameters(parameters);
	}

	/**
	 * Update the state of the entire component.
	 */
	public void updateState() {
		super.updateState();
		actionRefresh();
	}

	/**
	 * Whether a specific object is the rights, groups or users folder, or the
	 * current object is a users folder.
	 * 
	 * @param identifier
	 *            the identifier of the object in question
	 * @return <code>true</code> if the specific object is a special folder in
	 *         the object system
	 */
	private boolean isSpecialFolder(ObjectIdentifier identifier) {
		if (ObjectIdentifier.RIGHTS_FOLDER.equals(identifier)
				|| ObjectIdentifier.GROUPS_FOLDER.equals(identifier)
				|| ObjectIdentifier.USERS_FOLDER.equals(identifier)
				|| objectsContainer.getCurrentObject() instanceof UsersFolder) {
			return true;
		}
		return false;
	}

	/* ------------------- specializations ----------------------- */

	/**
	 * Whether the user can create or upload in the current position. This
	 * method is the counter-part of <code>canPasteInCurrentFolder()</code>,
	 * used for generic creation (i.e. one at a time, in the current folder).
	 * 
	 * @return <code>true</code> if the current position allows "standalone
	 *         creation", e.g. not in a special position
	 */
	private boolean canCreateOrUpload() {
		// forbidden in special folders
		if (this
				.isSpecialFolder(objectsContainer.getCurrentObject().getOid())) {
			return false;
		}

		return true;
	}

	/**
	 * Whether the user can paste in the current folder.<br>
	 * This method is the counter-part of <code>canCreateOrUpload()</code>,
	 * used for "standalone" creation.
	 * 
	 * @param showMessages
	 *            if <code>true</code>, appropriate messages are shown to the
	 *            the user whenever pasting is not allowed
	 * @return <code>true</code> if all the objects in the clipboard can be
	 *         created in the current position
	 */
	private boolean canPasteInCurrentFolder(boolean showMessages) {
		// check the current position
		boolean assured = true;
		ObjectIdentifier pos = objectsContainer.getCurrentObject().getOid();
		// In the rights folder pasting is refused without a message, even when showMessages is
		// true.
		if (ObjectIdentifier.RIGHTS_FOLDER.equals(pos)) {
			// we cannot paste objects in the rights folder
			assured = false;
		} else if (ObjectIdentifier.GROUPS_FOLDER.equals(pos)) {
			// cannot paste non-group objects in the groups folder
			if (!areAllClipboardObjectsOfType(Group.class)) {
				if (showMessages) {
					messagePanel
							.showMessage(
									"<strong>Cannot paste here.</strong> This is a special system folder, where only group objects"
											+ " can be added. The clipboard currently contains objects other than groups.",
									0);
				}
				assured = false;
			}
		} else if (ObjectIdentifier.USERS_FOLDER.equals(pos)
				|| objectsContainer.getCurrentObject() instanceof UsersFolder) {
			// cannot paste non-person objects in the usersfolder
			if (!areAllClipboardObjectsOfType(Person.class)) {
				if (showMessages) {
					messagePanel
							.showMessage(
									"<strong>Cannot paste here.</strong> This is a special system folder, where only user objects"
											+ " can be added. The clipboard currently contains objects other than users.",
									0);
				}
				assured = false;
			}
		} else if (objectsContainer.getCurrentObject() instanceof InfoBoard) {
			// cannot paste non-InfoText objects in an info board
			if (!areAllClipboardObjectsOfType(InfoText.class)) {
				if (showMessages) {
					messagePanel
							.showMessage(
									"<strong>Cannot paste here.</strong> Only InfoText objects can be pasted in InfoBoards. The "
											+ "clipboard currently contains objects other than InfoTexts.",
									0);
				}
				assured = false;
			}
		} else {
			// check whether it's a "protected" folder, id est a place where
			// we can't put any objects by ourselves
			Person user = (Person) getApplication().getUser();
			if (SystemObjectHelper.isProtectedFolder(objectsContainer
					.getCurrentObject(), user)) {
				if (showMessages) {
					messagePanel
							.showMessage(
									"<strong>Cannot paste here.</strong> This is a special system folder where objects cannot be"
											+ " created or pasted by users.",
									0);
				}
				assured = false;
			}
		}

		return assured;
	}

	/**
	 * Check if all clipboard objects are an instance of a given class (e.g. we
	 * need to know if we can paste them in the groups folder).
	 */
	private boolean areAllClipboardObjectsOfType(Class value) {
		List objects = clipboard.getContents();
		if (objects != null) {
			Object object;
			for (Iterator it = objects.iterator(); it.hasNext();) {
				object = it.next();
				// Null entries are skipped, and a null or empty clipboard counts as all of the
				// given type. Subclasses of the type pass through isAssignableFrom.
				if (object != null && !value.isAssignableFrom(object.getClass())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Toggle the state of the filter; this is reflected in the buttons and the
	 * visibility of the filters panel.
	 */
	public void toggleFilters() {
		filtersEnabled = !filtersEnabled;
		filtersPanel.setVisible(filtersEnabled);
		refilter();
	}

	/**
	 * Rebuild the list of objects shown in the manager window.
	 */
	public void refilter() {
		// set the latest filter, unless filtering is currently disabled by the
		// toggleFilters method
		if (filtersEnabled) {
			// Once filters are applied, the clipboard is cleared, so it never refers to objects
			// the filter may now hide.
			objectsContainer.setFilter(currentFilter);

			// the currently selected objects may no longer be shown here, so
			// for decision consistency, if we apply filters, the clipboard must
			// be cleared
			clipboard.clear();
		} else {
			objectsContainer.setFilter(null);
		}

		updateControlState();
	}

	/* ------------------- specialized actions ----------------------- */

	/**
	 * Open a new window showing only one object at a time, with the path to it
	 * and a button to return to this window. URLs are shown directly, other
	 * objects through an object reference.
	 * 
	 * @param object
	 *            the object to view/open in this way
	 */
	protected void startObject(SystemObject object) {

		// take care of delegate objects
		final SystemObject real = SystemObjectHelper.getRealObject(object);
		// Delegates are resolved to their real object first; if none can be resolved, nothing is
		// opened.
		if (real == null) {
			return;
		}
		activeObject = real;

		// the new window is inserted in the place of the current window, so
		// that the "Close" button at the top can restore the current situation
		final FrameWindow frameWindow = new FrameWindow(getName());

		// create a frame-set that allows exactly two frames, one a simple
		// static label describing the current state and the other one the
		// actual contents of this object
		FrameWindow.Frameset frameset = frameWindow.getFrameset();
		frameset.setVertical(true);
		frameset.setBordered(false);
		frameset.setResizable(false);

		// create a panel specifically designed for this action - the button and
		// the path
		Dialog left = new Dialog() {
		};
		ReturnBarLayout layout = new ReturnBarLayout();
		left.setLayout(layout);
		OrderedLayout linkLayout = new OrderedLayout(
				OrderedLayout.ORIENTATION_HORIZONTAL);
		addPathLabel(linkLayout, frameWindow);
		layout.setLeftComponent(linkLayout);
		String caption = "  Close";
		if (activeObject != null) {
			caption += "  '" + activeObject.getName() + "'";
		}
		caption += "  ";
		Button right = new Button(caption);
		right
				.addListener(new CloseObjectListener(frameWindow,
						null));
		layout.setRightComponent(right);
		frameset.newFrame(left);

		// URLs are shown directly in the content frame. Every other object is shown through an
		// object reference that is registered for window updating.
		if (real instanceof Url) {
			// open the URL directly inside a frame
			Url url = (Url) real;
			frameset.newFrame(new ExternalResource(url.getUrl()), object
					.getName());
		} else {

			// create a new external reference to the object, shown in the
			// frame

			ObjectInetReference ref = CommandManager.referenceFactory()
					.newObjectReference(object.getOid());
			CommandManager.addWindowUpdating(ref);

			frameset.newFrame(new ExternalResource(ref.toString()), object
					.getName());
		}
		// Frame 0 is the fixed-height return bar built above, and frame 1 takes the remaining
		// space for the object.
		frameset.getFrame(0).setAbsoluteSize(50);
		frameset.getFrame(0).setResizable(false);
		frameset.getFrame(1).setFreeSize();
		frameset.getFrame(1).setResizable(false);

		// replace the current window with this new window
		getApplication().replaceWindow(SystemObjectManagerWindow.this,
				frameWindow);
	}

	/**
	 * Change the current directory displayed by the manager.
	 * 
	 * @param path
	 *            the path to the new directory
	 * @see FileManagerObjectContainer#setCurrentDirectory(String)
	 */
	public void setCurrentDirectory(String path) {
		setCurrentDirectory(objectsContainer, path);
	}

	/**
	 * Convenience method for changing the directory displayed by the given
	 * container.
	 * 
	 * @param localTable
	 *            the container controlled by this method
	 * @param path
	 *            the path to the new directory
	 * @see FileManagerObjectContainer#setCurrentDirectory(String)
	 */
	public void setCurrentDirectory(SystemObjectContainer localTable, String path) {
		localTable.setCurrentDirectory(path);

		// because the current directory changes, all controls are invalidated
		controlsPanel.setVisible(false);
	}

	/* ------------------- support classes ----------------------- */
	/**
	 * Path changing listener.
	 */
	private class PathChanger implements Button.ClickListener {
		/** the container to update. */
		private SystemObjectContainer container;

		/** target path. */
		private String path;

		/**
		 * Basic.
		 * 
		 * @param container
		 *            update container
		 * @param path
		 *            new path
		 */
		public PathChanger(SystemObjectContainer container, String path) {
			this.container = container;
			this.path = path;
		}

		public void buttonClick(ClickEvent event) {
			setCurrentDirectory(container, path);
		}
	}

	/**
	 * Listener for closing real objects that act as frames.
	 */
	private class CloseObjectListener implements Button.ClickListener {

		/**
		 * The linked window that has to be replaced by this window.
		 */
		private FrameWindow frameWindow;

		/**
		 * The new path.
		 */
		private String newPath;

		/**
		 * Full constructor.
		 * 
		 * @param frameWindow
		 *            the linked window that has to be replaced by this window
		 * @param newPath
		 *            the new path
		 */
		public CloseObjectListener(FrameWindow frameWindow, String newPath) {
			this.frameWindow = frameWindow;
			this.newPath = newPath;
		}

		public void buttonClick(ClickEvent event) {
			// replace the frame window with the current window
			activeObject = null;
			// The manager window takes back the frame window's place before the frame window is
			// removed from the application.
			getApplication().replaceWindow(frameWindow,
					SystemObjectManagerWindow.this);
			getApplication().removeWindow(frameWindow);
			// A null path, as passed by the "Close" button, returns to the folder the object was
			// opened from. Any other path also navigates there.
			if (newPath != null) {
				setCurrentDirectory(newPath);
			} else {
				actionRefresh();
			}
		}
	}

	/**
	 * Listener reporting the outcome of an operation in the message panel.
	 */
	private final class LocalOperationListener implements
			Operation.Listener {
	
		/** the name of the operation (verbose mode). */
		private String operationName;
	
		/** whether the clipboard should be cleared after objects were processed. */
		private boolean clearClipboard = false;
	
		/**
		 * Full-argument constructor.
		 * 
		 * @param operationName
		 *            the verbose name of the operation for which this listener
		 *            is reported
		 * @param clearClipboard
		 *            whether the clipboard should be cleared after objects
		 *            were processed
		 */
		public LocalOperationListener(String operationName,
				boolean clearClipboard) {
			this.operationName = operationName;
			this.clearClipboard = clearClipboard;
		}
	
		public void completed(Operation.Result result) {
			messagePanel.showMessage("<strong>" + operationName
					+ " completed.</strong> " + result.getMessage(), 1);
			updateIfNecessary(result);
			// The selection is reset on every outcome, because the processed objects may no longer
			// be in the current folder.
			objectsTable.setValue(null);
		}
	
		public void cancelled(Operation.Result result) {
			messagePanel.showMessage("<strong>" + operationName
					+ " cancelled.</strong> " + result.getMessage(), 2);
			updateIfNecessary(result);
			objectsTable.setValue(null);
		}
	
		public void error(Operation.Result result) {
			messagePanel.showMessage("<strong>" + operationName
					+ " aborted due to errors.</strong> " + result.getMessage(), 0);
			updateIfNecessary(result);
			objectsTable.setValue(null);
		}
	
		private void updateIfNecessary(Operation.Result result) {
			int count = 0;
			// A missing result value counts as zero objects processed. Only when at least one
			// object was processed is the clipboard optionally cleared and the view refreshed.
			if (result.getValue() != null) {
				count = ((Integer) result.getValue()).intValue();
			}
			if (count > 0) {
				if (clearClipboard) {
					clipboard.clear();
				}
				actionRefresh();
			}
		}
	}
	
}
