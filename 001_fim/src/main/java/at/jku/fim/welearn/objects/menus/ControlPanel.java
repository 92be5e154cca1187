package at.jku.fim.welearn.objects.menus;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.Url;
import at.jku.fim.welearn.objects.filemanager.FileManager;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Tree;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import org.apache.log4j.Logger;

public class ControlPanel extends Menu
{
	// Do not change serialVersionUID!!!
	static final long serialVersionUID = -8229868940119855542L;
	
	private static final Logger logger = Logger.getLogger(ControlPanel.class);

	/**
	 * Every frame name and request parameter of this panel shares this prefix.
	 */
	private static final String PREFIX    = "cpl";
	private static final String OUTER_FRAME = PREFIX + "outerframe";
	private static final String FRAME1    = PREFIX + "frame1";
	private static final String FRAME2    = PREFIX + "frame2";
	private static final String MENU      = PREFIX + "menu";

	public static final String STARTOBJECT = PREFIX + "start";
	
	/**
	 * These fields are not serialized. After deserialization initialized is false and the windows
	 * are null.
	 */
	private transient FrameWindow frameWindow;
	private transient Window menuWindow;
	private transient boolean initialized = false;

	private transient Person currentUser;
	private transient ObjectIdentifier startObjectOid;
	
	private transient Tree menuTree;
	private transient Object oldSelection;
	private transient boolean foregoNextUpdate;

	
	public ControlPanel()
	{
	}


	public void doCommand(Operate op) throws at.jku.fim.welearn.system.object.AccessViolationException, at.jku.fim.welearn.persistence.PersistenceException
	{
		// The user is reloaded on every command; addChildrenToMenu checks visibility against this
		// user.
		currentUser = (Person)PersistenceManager.instance().load(op.getUserId());
		PersistenceManager.instance().refresh(this);
		
		// Extract parameters from operate command
		if (op.getParameter(STARTOBJECT) != null)
		{
			try
			{
				// An invalid oid keeps the previous start object. It is only read in
				// createMainWindow, which runs once per application, so later values have no
				// effect once the window exists.
				startObjectOid = new ObjectIdentifier(op.getParameter(STARTOBJECT));
			}
			catch (InvalidOidException e)
			{
				// Ignore; start page will not be updated
			}
		}

		
		// Handle command
		
		String mode = op.getParameter(MENU);
		// The outer page holds a single part that reloads this object with MENU=show. That request
		// reaches the widget branch below.
		if ((mode == null) && !Util.isWidgetRequest(op))
		{
			// Default operation: Build page using MultiOutput element

			MultiOutput output = new MultiOutput(this);
			output.setTitle("Settings - Control Panel");
			output.setVertical(true);
			output.setBordered(false);

			// Outer frameset
			MultiOutputPart part = new MultiOutputPart();
			part.setResizable(false);
			part.setSize("100%,0");
			part.setName(OUTER_FRAME);
			ObjectInetReference part1Ref = op.newObjectReference();
			part1Ref.addParameter(MENU, "show");
			part.setInetReference(part1Ref);
			output.addPart(part);
			
			op.setOutput(output);

			// update() and refresh() currently have empty bodies.
			if (initialized)
			{
				update();
				refresh();
			}
		}
		else if (mode != null && mode.equals("blank"))
		{
			// Show empty page
			op.setOutput(Util.getEmptyPage(this));
		}
		else
		{
			// Menu frame and widget requests are handled by the widget application
			CommandManager cmdMgr = CommandManager.fromSession(op.getSession());
			Application application = cmdMgr.getApplication(op, this);
			// synchronize build of the TreeMenu
			synchronized (this)
			{
				// Build main component of menu if not already done
				if (application.getMainWindow() == null)
				{
					createMainWindow(op);
					application.setMainWindow(frameWindow);
				}
			}
			// Redirect command to command manager
			cmdMgr.handle(op, this);
		}

	}
	
	
	private void update()
	{
		// Nothing at the moment
	}

	
	private void refresh()
	{
		// Nothing at the moment
	}

	
	private void createMainWindow(Operate op)
	{
		// Build menu

		menuWindow = new Window(getName());
		try
		{
			menuWindow.setIcon(new ExternalResource(Util.fetchImage("resources/", this).getSource()));
		}
		catch (PersistenceException e)
		{
			logger.error(e);
		}
		menuWindow.setName(FRAME1);
		menuWindow.setWindowWidthRestoreEnabled(true);
		
		// Add "Refresh" button for menu

		Button refreshBtn = new Button("Refresh", new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				// Refresh menus
				try
				{
					PersistenceManager.instance().refresh(ControlPanel.this);
				}
				catch (Exception e)
				{
					logger.error("Unable to refresh control panel", e);
				}
				
				// Delete old menus
				menuWindow.removeComponent(menuTree);

				// Build new menus from database
				createMenus();
				menuWindow.addComponent(menuTree);
			}
		});
		refreshBtn.setIcon(new ThemeResource("menus/refresh_12x12.gif"));
		refreshBtn.setStyle("link");
		
		OrderedLayout btnLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
		btnLayout.addHorizontalGlue();
		btnLayout.addComponent(refreshBtn);
		menuWindow.addComponent(btnLayout);

		// Build menus from menu items

		createMenus();
		menuWindow.addComponent(menuTree);

		// Build frame window

		frameWindow = new FrameWindow(getName());
		FrameWindow.Frameset frameset = frameWindow.getFrameset();

		// Frame order matters: index 0 is the menu and index 1 is the content frame, which
		// openExplorer and showObject replace.
		frameset.newFrame(menuWindow);

		// Check whether a start object was specified
		ObjectInetReference part2Ref = null;
		if (startObjectOid != null)
		{
			// Use specified start object
			part2Ref = op.newObjectReference(startObjectOid);
		}
		else
		{
			// Create blank page
			part2Ref = op.newObjectReference();
			part2Ref.addParameter(MENU, "blank");
		}
		frameset.newFrame(new ExternalResource(part2Ref.toString()), FRAME2);

		frameset.getFrame(0).setRelativeSize(25);
		frameset.getFrame(1).setRelativeSize(75);

		// Mark component as initialized
		initialized = true;
	}

	
	// Builds the menu tree from the child objects
	private void createMenus()
	{
		menuTree = new Tree();
		menuTree.setStyle("menu");
		menuTree.setCaption("Settings");
		menuTree.addContainerProperty("caption", String.class, "");
		menuTree.setItemCaptionPropertyId("caption");

		// Fill tree menu
		menuTree.addListener(new Property.ValueChangeListener()
		{
			public void valueChange(Property.ValueChangeEvent event)
			{
				String oid = (String)menuTree.getValue();
				showObject(oid);
			}
		});
		if (this.getChildren() != null)
		{
			try
			{
				addChildrenToMenu(this, null);
			}
			catch (Exception e)
			{
				// On failure the tree keeps whatever entries were added before the exception.
				e.printStackTrace();
			}
		}
		
		// Listen to click events
		menuTree.addListener(this);
	}

	
	private void addChildrenToMenu(SystemObject object, Object parentId) throws PersistenceException, AccessViolationException
	{
		SystemObjectIterator iter = object.getChildren().iterator();
		while (iter.hasNext())
		{
			SystemObject child = iter.next();
			if (includeObject(child, currentUser))
			{
				// Add menu entry for child object
				String itemId = SystemObjectHelper.createPath(child).toString();
				menuTree.addItem(itemId);
				menuTree.setParent(itemId, parentId);
				menuTree.getContainerProperty(itemId, "caption").setValue(child.getName());

				// Hard links are listed but not expanded.
				if (!(child instanceof HardLink) && child.getChildren() != null)
				{
					// Recursively add sub menu items
					addChildrenToMenu(child, itemId);
				}

				// Only Folder and Menu items allow children. valueChange uses this to decide
				// between toggling an item and opening an object.
				if (!(child instanceof Folder) && !(child instanceof Menu))
				{
					// Disallow adding children for objects that are not folders
					menuTree.setChildrenAllowed(itemId, false);
					
					// Add object icon
					Resource icon = null;
					try
					{
						icon = new ExternalResource(Util.fetchImageWithoutShortcutIndication("resources/", child).getSource());
					}
					catch (Exception e)
					{
						// If the image lookup fails, the item gets the default file icon.
						icon = FileTypeResolver.DEFAULT_ICON;
					}
					menuTree.setItemIcon(itemId, icon);
				}
			}
		}
	}

	
	private boolean includeObject(SystemObject object, Person user)
	{
		try
		{
			return RightsManager.instance().checkVisible(user, object);
		}
		catch (Exception e)
		{
			logger.error(e);
			return false;
		}
	}


	private void showObject(String oid)
	{
	}


	public void valueChange(Property.ValueChangeEvent event)
	{
		if (foregoNextUpdate)
		{
			foregoNextUpdate = false;
			return;
		}
		
		// Get item id
		boolean selectionCanceled = false;
		Object itemId = event.getProperty().getValue();
		if (itemId == null)
		{
			// A null value means the selection was cleared. The previous item is acted on again,
			// and the setValue call below puts it back.
			itemId = oldSelection;
			selectionCanceled = true;
		}
		else
		{
			oldSelection = itemId;
		}
		
		if (menuTree.areChildrenAllowed(itemId))
		{
			// Selected item is a folder (or menu or user folder): Open/close folders in menu and list
			if (menuTree.isExpanded(itemId))
			{
				// Close folder
				menuTree.collapseItem(itemId);
			}
			else
			{
				// Open folder
				menuTree.expandItem(itemId);
			}
		}
		else
		{
			// Selected item is an object (no folder): Show object page
			
			SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			SystemObject object = null;
			try
			{
				// A lookup failure is logged and the click does nothing.
				object = rootPath.findObject(itemId.toString());
			}
			catch (Exception e)
			{
				logger.error(e);
			}

			if (object != null)
			{
				// Resolve hard links to real object
				SystemObject realObject = object;
				if (object instanceof HardLink)
				{
					realObject = SystemObjectHelper.getRealObject((HardLink)object);
				}
				
				if (realObject instanceof Folder || realObject instanceof UsersFolder || realObject instanceof Menu)
				{
					// Do not open object for folder, user folder and menu
					// Instead select associated folder in file manager window

					openExplorer(realObject);
				}
				else
				{
					// Open real object
					showObject(realObject);
				}
			}
		}
		
		// The setValue below re-selects the item. This flag makes the next valueChange return
		// early so the action does not run twice.
		if (selectionCanceled)
			foregoNextUpdate = true;
		
		// Actually select item in tree component (in case the selection was canceled)
		menuTree.setValue(itemId);
	}


	private void openExplorer(SystemObject folder)
	{
		FileManager fileManager = SystemObjectHelper.getFileManagerInstance(CommandManager.command());
		// Without a file manager instance the click does nothing. If the path cannot be built, the
		// file manager opens without the mncd folder parameter.
		if (fileManager != null)
		{
			// Build URL for file manager
			ObjectInetReference ref = CommandManager.referenceFactory().newObjectReference(fileManager.getOid());
			String objPath = null;
			try
			{
				SystemPath folderPath = SystemObjectHelper.createPath(folder);
				if (folderPath != null)
					objPath = folderPath.toString();
			}
			catch (PersistenceException e)
			{
			}
			
			if (objPath != null)
				ref.addParameter("mncd", objPath);
			CommandManager.addWindowUpdating(ref);

			// Show file manager filtered by folder in right frame
			FrameWindow.Frameset frameset = frameWindow.getFrameset();
			frameset.removeFrame(frameset.getFrame(1));
			frameset.newFrame(new ExternalResource(ref.toString()), FRAME2);
		}
	}


	private void showObject(SystemObject object)
	{
		// Build URL for selected object
		ObjectInetReference ref = CommandManager.referenceFactory().newObjectReference(object.getOid());

		// Get real object in case object is a hard link
		SystemObject realObject = SystemObjectHelper.getRealObject(object);
		if (realObject instanceof Url && ((Url)realObject).getOpenInNewWindow())
		{
			// Always open URLs in a new window if this is requested by the user
			menuWindow.open(new ExternalResource(ref.toString()), object.getOid().toString());
		}
		else
		{
			// By default, URLs and all other objects are shown in the right frame 
			CommandManager.addWindowUpdating(ref);

			// Show selected object in right frame
			FrameWindow.Frameset frameset = frameWindow.getFrameset();
			frameset.removeFrame(frameset.getFrame(1));
			frameset.newFrame(new ExternalResource(ref.toString()), FRAME2);
		}
	}

}
