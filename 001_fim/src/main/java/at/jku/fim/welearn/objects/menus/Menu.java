/*
 * Presents a container object as a two-frame browser. The left frame holds a toolbar, a path tree,
 * a message panel and a table of the current directory's entries. The right frame shows the
 * selected object, a blank page, a file manager or an upload form. doCommand(Operate) either
 * returns an outer frameset that points back at this object, serves a blank page, or hands the
 * request to the CommandManager, which gets the main window built once per application. All
 * actions share the transient currentUser and currentPath: each one changes them and then calls
 * update() to bring the buttons, tree and table back in line with currentPath. Uploading takes two
 * steps: actionUpload switches the right frame to the upload form, and a file is stored only after
 * "Start uploading" has armed acceptNextUpload.
 */
package at.jku.fim.welearn.objects.menus;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.OpenContainerAction;
import at.jku.fim.welearn.auditing.actions.general.ViewObjectAction;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.Url;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.filemanager.FileManager;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.Tree;
import at.jku.fim.welearn.widgets.ui.Upload;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Registered as listener on entriesContainer in createMainWindow, so valueChange runs whenever an
 * entry of the table is selected.
 */
public class Menu extends AbstractMenu implements Property.ValueChangeListener
{
    static final long serialVersionUID = -6326038709316522536L;

    private static final Logger logger = Logger.getLogger(Menu.class);



    /**
     * Frame names and request parameter names share this prefix, so MENU is the parameter "mnmenu"
     * and STARTOBJECT is "mnstart".
     */
    private static final String PREFIX = "mn";
    private static final String OUTER_FRAME = PREFIX + "outerframe";
    private static final String FRAME1 = PREFIX + "frame1";
    private static final String FRAME2 = PREFIX + "frame2";
    private static final String MENU = PREFIX + "menu";
    /**
     * Its value is parsed in doCommand as an object id; that object then fills the right frame
     * when the main window is first built.
     */
    public static final String STARTOBJECT = PREFIX + "start";

    /**
     * Widget fields are transient, so after deserialization they are null until createMainWindow
     * runs again; the action methods dereference them without checks and so rely on the main
     * window existing.
     */
    private transient FrameWindow frameWindow;
    private transient Window menuWindow;
    private transient Window uploadWindow;
    private transient OrderedLayout buttonBar;
    private transient ImageButton buttonRefresh;
    private transient ImageButton buttonUp;
    private transient ImageButton buttonUpload;
    private transient ImageButton buttonExplorer;
    private transient MessagePanel messagePanel;
    private transient Tree pathTree;
    private transient Table entries;
    private transient MenuSystemObjectContainer entriesContainer;

    /**
     * Set only at the end of createMainWindow; doCommand uses it to refresh existing widgets when
     * the outer frameset is served again.
     */
    private transient boolean initialized = false;
    /**
     * One-shot arming flag: "Start uploading" sets it, and the upload receiver clears it on the
     * first file it accepts; files that arrive while it is false are deleted.
     */
    private transient boolean acceptNextUpload = false;
    /**
     * While true, update() disables the toolbar buttons, the path tree and the table.
     */
    private transient boolean stateUploading = false;

    private transient Person currentUser;
    /**
     * Path relative to this menu, starting at its root "/"; readObject rebuilds it because it is
     * transient.
     */
    private transient SystemPath currentPath = new SystemPath(this);
    /**
     * Only assigned from a parsable STARTOBJECT parameter; an invalid id leaves the previous value
     * in place.
     */
    private transient ObjectIdentifier startObjectOid;



    /**
     * Both flags start false, so a new menu serves its frameset without touching widgets and
     * rejects uploads until it is armed.
     */
    public Menu() {
        this.initialized = false;
        this.acceptNextUpload = false;
    }


    @Override
    public void doCommand(Capabilities command) {
        super.doCommand(command);
        command.setOperable(true);
        command.setBrowsable(true);
    }


    @Override
    public void doCommand(Operate operate) throws AccessViolationException, PersistenceException {
        // The user is reloaded on every request, and refresh(this) reloads this object's
        // persistent state before any parameter is read.
        currentUser = (Person) PersistenceManager.instance()
                .load(operate.getUserId());
        PersistenceManager.instance().refresh(this);

        if (operate.getParameter(Menu.STARTOBJECT) != null) {
            try {
                startObjectOid = new ObjectIdentifier(
                        operate.getParameter(Menu.STARTOBJECT));
            }
            catch (InvalidOidException e) {
                // ok
            }
        }

        // Three routes: no MENU parameter on a non-widget request yields the outer frameset,
        // "blank" yields an empty page, and everything else, including "show", goes to the widget
        // application.
        String menu = operate.getParameter(Menu.MENU);

        if (menu == null && !Util.isWidgetRequest(operate)){
            MultiOutput outerFrameset = new MultiOutput(this);
            outerFrameset.setTitle("Menu - " + getName());
            outerFrameset.setVertical(true);
            outerFrameset.setBordered(false);

            MultiOutputPart part = new MultiOutputPart();
            part.setResizable(false);
            part.setSize("100%,0");
            part.setName(Menu.OUTER_FRAME);
            ObjectInetReference inetReference = operate.newObjectReference();
            // The single part loads this same object again with mnmenu=show, so the browser's
            // follow-up request takes the widget branch below.
            inetReference.addParameter(Menu.MENU, "show");
            part.setInetReference(inetReference);
            outerFrameset.addPart(part);

            operate.setOutput(outerFrameset);

            // When widgets already exist, for example on a page reload, they are resynced so the
            // frameset shows the current path and contents.
            if (initialized) {
                update();
                refresh();
            }
        }
        else if (menu != null && menu.equals("blank")) {
            operate.setOutput(Util.getEmptyPage(this));
        }
        else {
            CommandManager commandManager = CommandManager.fromSession(operate.getSession());
            Application application = commandManager.getApplication(operate, this);

            // Locking on this keeps two concurrent requests for the same application from each
            // building a main window.
            synchronized (this) {
                if (application.getMainWindow() == null) {
                    createMainWindow(operate);
                    application.setMainWindow(frameWindow);
                }
            }

            // execute command after initialization
            commandManager.handle(operate, this);
        }
    }


    /**
     * Invoked by name through the listener that createButton registers with "actionFolderUp"; for
     * example, "/a/b" becomes "/a".
     */
    public void actionFolderUp() {
        try {
            this.currentPath.changeDirectory("..");
            // The audit record is written only after the move succeeds; if either step throws, the
            // path falls back to the menu root.
            AuditorFactory.getAuditor().audit(new OpenContainerAction(this.currentUser.getOid(), this.currentPath.currentDirectory(), "From menu"));
        }
        catch (Exception e) {
            // something went wrong, so reset the path to the menu root
            this.currentPath = new SystemPath(this);
        }

        // The right frame is cleared because the previously shown object belonged to the old
        // directory.
        showEmptyPage();
        update();
    }


    public void actionRefresh() {
        // update() syncs the widgets to the path, and refresh() then reloads the container's
        // entries so recent changes appear.
        update();
        refresh();
    }


    public void actionUpload() {
        RightsManager accessManager = RightsManager.instance();

        try {
            // Upload needs two conditions, checked in order: the real object behind the directory
            // is a Folder or Menu, and the user has write rights on it; each failure gets its own
            // message.
            SystemObject currentDirectory = SystemObjectHelper.getRealObject(this.currentPath.currentDirectory());
            if (currentDirectory instanceof Folder || currentDirectory instanceof Menu) {

                if (accessManager.checkWrite(this.currentUser, currentDirectory)) {
                    // The upload window is built lazily on first use and reused afterwards.
                    if (this.uploadWindow == null) {
                        createUploadWindow();
                    }
                    // The state is set before update() runs so that update() disables navigation
                    // while the form is open.
                    setStateUploading(true);

                    FrameWindow.Frameset frameset = this.frameWindow.getFrameset();
                    // Frame 1 is the right-hand frame; it is replaced by the upload form.
                    frameset.removeFrame(frameset.getFrame(1));
                    frameset.newFrame(this.uploadWindow);

                    update();
                }
                else {
                    this.messagePanel.showMessage("<strong>Cannot upload.</strong> You do not have permission to upload objects here", 0);
                }
            }
            else {
                this.messagePanel.showMessage("<strong>Cannot upload.</strong> You can only upload objects to Folders and Menus from here", 0);
            }
        }
        catch (PersistenceException e) {
            logger.error(e);
            this.messagePanel.showMessage("<strong>Error while preparing to upload.</strong> An error occured while preparing to upload: " + escapeHtml(e.getMessage()), 0);
        }
    }


    public void actionExplorer() {
        // When no file manager instance is found, the button does nothing.
        FileManager explorer = SystemObjectHelper.getFileManagerInstance(CommandManager.command());

        if (explorer != null) {
            ObjectInetReference inetRef = CommandManager.referenceFactory().newObjectReference(explorer.getOid());

            // select the path in the explorer to the currently selected path
            String path = null;
            try {
                SystemPath currentMenuPath = SystemObjectHelper.createPath(this);
                if (currentMenuPath != null) {
                    // if selected path starts with "/" omit one of them
                    path = currentMenuPath.toString() + this.currentPath.toString();
                    path= path.replaceAll("\\/\\/", "\\/");
                }
            }
            catch (PersistenceException e) {
            }

            if (path != null) {
                inetRef.addParameter("mncd", path);
            }

            CommandManager.addWindowUpdating(inetRef);

            FrameWindow.Frameset frameset = this.frameWindow.getFrameset();
            frameset.removeFrame(frameset.getFrame(1));
            // The replacement keeps the name FRAME2, so later frame swaps treat it like any other
            // right-frame content.
            frameset.newFrame(new ExternalResource(inetRef.toString()), FRAME2);
        }
    }


    private void createUploadWindow() {
        // The form is named FRAME2 so it takes the right-frame slot when it is swapped in.
        this.uploadWindow = new Window("Menu - " + getName() + " - Upload file");
        try {
            this.uploadWindow.setIcon(new ExternalResource(Util.fetchImage("resources/", this).getSource()));
        }
        catch (PersistenceException e) {
            logger.error(e);
        }
        this.uploadWindow.setName(FRAME2);

        Upload upload = new Upload("Select file to upload:", new Upload.FileReceiver() {
            public void receiveUpload(String filename, String MIMEType, String description, File file) throws IOException {
                // Files that arrive without "Start uploading" having been clicked are discarded,
                // and their temporary file is deleted.
                if (!Menu.this.acceptNextUpload) {
                    if (file != null && file.exists()) {
                        SystemObjectHelper.deleteFile(file);
                    }
                    return;
                }
                // The flag is cleared before storing begins, so one click admits exactly one file
                // even if storing fails.
                Menu.this.acceptNextUpload = false;

                try {
                    // The target is whatever directory is current when the file arrives; the new
                    // object gets the current user as owner and its access list from that
                    // directory.
                    SystemObject currentDirectory = Menu.this.currentPath.currentDirectory().mutableInstance();
                    FileWrapper uploadedFile = new FileWrapper(file, description);
                    uploadedFile.setSize(file.length());
                    uploadedFile.setOwner(Menu.this.currentUser);
                    uploadedFile.setAcl(currentDirectory);
                    // The returned name is the one actually used, which can differ from the
                    // uploaded filename; the message reports both.
                    String name = SystemObjectHelper.addWithUniqueName(currentDirectory, uploadedFile, filename);

                    Menu.this.messagePanel.showMessage("<strong>Upload complete.</strong> Uploaded the file '" + escapeHtml(filename) + "' and saved it as '" + escapeHtml(name) + "' under '" + escapeHtml(Menu.this.currentPath.toString()) + "'.", 1);
                }
                catch (Exception e) {
                    logger.error(e);
                    Menu.this.messagePanel.showMessage("<strong>Error while uploading.</strong> An error occured while while uploading: " + escapeHtml(e.getMessage()), 0);
                }

                // Success or failure, the menu leaves the upload state, shows the table's
                // selection or a blank page again, and reloads entries so the new file appears.
                Menu.this.setStateUploading(false);
                Menu.this.showCurrentItem();

                Menu.this.actionRefresh();
            }

            public OutputStream receiveUpload(String filename, String MIMEType) {
                // This overload supplies no stream; the receiver stores uploads only through the
                // File overload above.
                return null;
            }
        });
        this.uploadWindow.addComponent(upload);


        OrderedLayout buttonBar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        buttonBar.addHorizontalGlue();

        Button startUploading = new Button("Start uploading", new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                // Only arms the receiver; the file itself is delivered to receiveUpload
                // afterwards.
                Menu.this.acceptNextUpload = true;
            }
        });
        upload.dependsOn(startUploading);
        buttonBar.addComponent(startUploading);

        Button cancel = new Button("Cancel", new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                // Cancelling restores the right frame and re-enables navigation through update().
                Menu.this.setStateUploading(false);
                Menu.this.showCurrentItem();
                Menu.this.update();
            }
        });
        buttonBar.addComponent(cancel);

        this.uploadWindow.addComponent(buttonBar);
    }


    public void addChild(SystemObject obj) throws PersistenceException, AccessViolationException {
        // The child is linked back to this menu only after the superclass has added it, so a
        // failed add leaves the child's container unchanged; removeChild undoes the link the same
        // way.
        super.addChild(obj);
        obj.setContainer(this);
    }


    private void changeDirectory(String path)  {
        try {
            // A copy of the path taken before the change lets the code detect whether anything
            // moved; the audit, frame clearing and update happen only for a real change, so
            // selecting the current path is a no-op.
            SystemPath oldPath = (SystemPath) this.currentPath.clone();
            this.currentPath.changeDirectory(path);
            if (!oldPath.equals((SystemPath) this.currentPath.clone())) {
                AuditorFactory.getAuditor().audit(new OpenContainerAction(this.currentUser.getOid(), this.currentPath.currentDirectory(), "From menu"));
                showEmptyPage();
                update();
            }
        }
        catch (Exception e) {
            logger.error("Error while trying to change the directory from '" + this.currentPath + "' using the path '" + path, e);
        }
    }


    /**
     * The action string names a public method on this that runs on click; null means no listener.
     * Every button starts disabled until updateButtons enables it.
     */
    private ImageButton createButton(Resource icon, String text, String description, String action, OrderedLayout buttonBar) {
        ImageButton button = new ImageButton(icon, text);
        if (action != null) {
            button.addListener(Button.ClickEvent.class, this, action);
        }
        button.setDescription(description);
        button.setEnabled(false);
        buttonBar.addComponent(button);
        return button;
    }

    private void createMainWindow(Operate operate) {
        this.menuWindow = new Window("Menu - " + getName());
        try {
            this.menuWindow.setIcon(new ExternalResource(Util.fetchImage("resources/", this).getSource()));
        }
        catch (PersistenceException e) {
            logger.error(e);
        }
        this.menuWindow.setName(FRAME1);

        // options
        this.buttonBar = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        this.buttonBar.setStyle("toolbar");
        this.buttonUp = createButton(new ThemeResource("menus/folder_up.gif"), "Up", "Move one folder up.", "actionFolderUp", this.buttonBar);
        this.buttonRefresh = createButton(new ThemeResource("menus/refresh.gif"), "Refresh", "Refresh the display to show recent changes.", "actionRefresh", this.buttonBar);
        this.buttonUpload = createButton(new ThemeResource("menus/upload.gif"), "Upload", "Upload a new file.", "actionUpload", this.buttonBar);
        this.buttonExplorer = createButton(new ThemeResource("menus/explorer.gif"), "Manage", "Manage contained objects.", "actionExplorer", this.buttonBar);
        this.menuWindow.addComponent(this.buttonBar);

        // prepare the display of the path
        String menuPath = SystemObjectHelper.getPathOfSystemObject(this).substring(1);
        this.pathTree = new Tree();
        this.pathTree.setIcon(new ThemeResource("menus/root_menu.gif"));
        this.pathTree.setCaption(" " + menuPath);
        this.pathTree.addContainerProperty("caption", String.class, "");
        this.pathTree.setItemCaptionPropertyId("caption");
        this.pathTree.addListener(new Property.ValueChangeListener() {
            public void valueChange(Property.ValueChangeEvent event) {
                // Tree item ids are the absolute in-menu paths that updatePath builds, so the
                // selected id can be passed straight to changeDirectory.
                String selectedPath = (String) Menu.this.pathTree.getValue();
                Menu.this.changeDirectory(selectedPath);
            }
        });
        this.pathTree.setBranchInteractionAllowed(false);
        this.menuWindow.addComponent(this.pathTree);

        this.messagePanel = new MessagePanel();
        this.menuWindow.addComponent(this.messagePanel);

        try {
            // If the directory cannot be loaded, the container stays null; refresh and updateMenu
            // skip null, and the table is built without a data source.
            this.entriesContainer = new MenuSystemObjectContainer(this.currentPath.currentDirectory(), this.currentUser);
            this.entriesContainer.setObjectExecutionAllowed(true);
            this.entriesContainer.addListener(this);
        }
        catch (PersistenceException e) {
            logger.error("Unable to retrieve the current directory: " + this.currentPath.toString(), e);
            this.entriesContainer = null;
        }

        this.entries = new Table(null, this.entriesContainer);
        this.menuWindow.addComponent(this.entries);

        // Called before frameWindow exists, which works because update() and its helpers never
        // touch the frameset.
        update();

        this.frameWindow = new FrameWindow("Menu - " + getName());
        FrameWindow.Frameset frameset = this.frameWindow.getFrameset();
        frameset.newFrame(this.menuWindow);
        ObjectInetReference defaultReference = null;

        // The right frame starts with the requested start object if one was given, and a blank
        // page otherwise.
        if (this.startObjectOid != null) {
            defaultReference = operate.newObjectReference(this.startObjectOid);
        }
        else {
            defaultReference = operate.newObjectReference();
            defaultReference.addParameter(Menu.MENU, "blank");
        }

        frameset.newFrame(new ExternalResource(defaultReference.toString()), Menu.FRAME2);
        // Frame 0 holds the menu window with a quarter of the width; frame 1 takes the rest.
        frameset.getFrame(0).setRelativeSize(25);
        frameset.getFrame(1).setRelativeSize(75);

        this.initialized = true;
    }


    private void ensureValidPath() {
    }


    /**
     * Deserialization restores only non-transient state: currentPath is rebuilt at the root, and
     * the other transient fields keep their defaults, including initialized = false.
     */
    private synchronized void readObject(ObjectInputStream ois) throws IOException , ClassNotFoundException  {
        ois.defaultReadObject();

        this.currentPath = new SystemPath(this);
    }


    private void refresh() {
        if (this.entriesContainer != null) {
            this.entriesContainer.refresh();
        }
    }


    public void removeChild(SystemObject obj) throws PersistenceException, AccessViolationException {
        super.removeChild(obj);
        obj.setContainer(null);
    }


    private void update() {
        // Buttons, path tree and table are refreshed in this order; all three read currentPath and
        // the upload state.
        ensureValidPath();

        updateButtons();
        updatePath();
        updateMenu();
    }


    private void updateButtons() {
        if (isStateUploading()) {
            this.buttonUp.setEnabled(false);
            this.buttonRefresh.setEnabled(false);
            this.buttonUpload.setEnabled(false);
            this.buttonExplorer.setEnabled(false);
        }
        else {
            // Up is disabled only at the menu root "/"; the upload button repeats the checks that
            // actionUpload makes.
            this.buttonUp.setEnabled(!"/".equals(this.currentPath.toString()));
            this.buttonRefresh.setEnabled(true);
            try {
                SystemObject currentDirectory = SystemObjectHelper.getRealObject(this.currentPath.currentDirectory());
                if ((currentDirectory instanceof Folder || currentDirectory instanceof Menu) && RightsManager.instance().checkWrite(this.currentUser, currentDirectory)) {
                    this.buttonUpload.setEnabled(true);
                }
                else {
                    this.buttonUpload.setEnabled(false);
                }
            }
            catch (PersistenceException e) {
                logger.error(e);
            }
            this.buttonExplorer.setEnabled(true);
        }
    }


    private void updateMenu() {
        if (this.entriesContainer != null) {
            try {
                this.entriesContainer.setCurrentObject(this.currentPath.currentDirectory());
            }
            catch (PersistenceException e) {
                // A persistence failure here surfaces as an unchecked exception to the caller of
                // update().
                throw new RuntimeException(e);
            }
        }
        // The table is disabled while an upload is in progress so that no other object can be
        // opened.
        this.entries.setEnabled(!isStateUploading());
    }


    private void updatePath() {
        String path = this.currentPath.toString();

        // The tree is rebuilt from scratch each time; the root item "/" is captioned with the
        // menu's name.
        this.pathTree.removeAllItems();

        String rootId = "/";
        this.pathTree.addItem(rootId);
        this.pathTree.setParent(rootId, null);
        this.pathTree.getContainerProperty(rootId, "caption").setValue(getName());

        if (!"/".equals(path)) {
            // Example: "/a/b" splits into "", "a", "b"; the leading empty part is skipped, "/a" is
            // added under "/", and "/a/b" is added under "/a".
            String[] pathItems = path.split("/");

            String parentItemId = "";
            String previousItemId = rootId;

            for (int i = 0; i < pathItems.length; i++) {
                String item = pathItems[i];
                if ("".equals(item) && i == 0) {
                    continue;
                }

                parentItemId += "/" + item;
                this.pathTree.addItem(parentItemId);
                this.pathTree.setParent(parentItemId, previousItemId);
                this.pathTree.getContainerProperty(parentItemId, "caption").setValue(item);

                previousItemId = parentItemId;
            }

            // The deepest item becomes a leaf and the selected item, and the tree is expanded so
            // the whole chain is visible.
            this.pathTree.setChildrenAllowed(parentItemId, false);
            this.pathTree.setValue(parentItemId);
            this.pathTree.expandItemsRecursively(rootId);
        }
        else {
            this.pathTree.setChildrenAllowed(rootId, false);
            this.pathTree.setValue(rootId);
        }
        this.pathTree.setEnabled(!isStateUploading());
    }


    public void valueChange(Property.ValueChangeEvent event) {
        // A null value, such as a cleared selection, is ignored.
        Object selectedObject = event.getProperty().getValue();
        if (selectedObject == null) {
            return;
        }
        else if (!(selectedObject instanceof SystemObject)) {
            logger.error("Expected SystemObject and got instead: " + selectedObject);
            return;
        }

        SystemObject object = (SystemObject) selectedObject;
        Capabilities command = new Capabilities();
        object.doCommand(command);
        RightsManager accessManager = RightsManager.instance();

        try {
            // The object is browsed instead of opened when it is not operable, is a Menu, is a
            // FileWrapper the user cannot read, or cannot be executed by the user.
            if (!command.isOperable() || object instanceof Menu ||
                    (object instanceof FileWrapper && !accessManager.checkRead(this.currentUser, object)) ||
                    !accessManager.checkExecute(this.currentUser, object)) {
                if (command.isBrowsable()) {
                    // The object's name is resolved relative to the current path, so entering a
                    // folder descends by one level.
                    changeDirectory(object.getName());
                    showEmptyPage();
                }
                else {
                    logger.warn("Not operable and not browsable object found: " + object);
                    this.messagePanel.showMessage("<strong>Cannot open object.</strong> This object cannot be executed and cannot be browsed.", 2);
                }
            }
            else {
                // The selection is kept in the table so that showCurrentItem can restore this
                // object after an upload.
                this.entries.setValue(object);
                showObject(object);
                AuditorFactory.getAuditor().audit(new ViewObjectAction(this.currentUser.getOid(), object, "From menu"));
            }
        }
        catch (Exception e) {
            logger.error("Object: " + object, e);
            // Errors from the rights checks, from showing the object or from auditing end up here
            // and are reported in the message panel.
            this.messagePanel.showMessage("<strong>Error opening object.</strong> Error occured while opening '" + escapeHtml(object.getName()) + "': " + escapeHtml(e.getMessage()), 0);
        }
    }


    /**
     * Null stays null. Otherwise the five HTML-special characters are replaced, e.g. "a<b" becomes
     * "a&lt;b". Every text from names, paths or exceptions goes through this before it reaches a
     * message.
     */
    private static String escapeHtml(String text) {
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


    private void showCurrentItem() {
        // After an upload or a cancel, the right frame returns to the table's selection, or to a
        // blank page when nothing is selected.
        Object selectedItem = this.entries.getValue();
        if (selectedItem == null || !(selectedItem instanceof SystemObject)) {
            showEmptyPage();
        }
        else {
            showObject((SystemObject) selectedItem);
        }
    }


    private void showEmptyPage() {
        // The blank page is served by doCommand's "blank" branch, under the same frame name as
        // other right-frame content.
        ObjectInetReference reference = CommandManager.referenceFactory().newObjectReference();
        reference.addParameter(Menu.MENU, "blank");

        FrameWindow.Frameset frameset = this.frameWindow.getFrameset();
        frameset.removeFrame(frameset.getFrame(1));
        frameset.newFrame(new ExternalResource(reference.toString()), Menu.FRAME2);
    }


    private void showObject(SystemObject object) {
        ObjectInetReference reference = CommandManager.referenceFactory().newObjectReference(object.getOid());

        SystemObject realObject = SystemObjectHelper.getRealObject(object);
        // A Url set to open in a new window opens a separate window named by its object id and
        // leaves the frames unchanged; every other object replaces the right frame.
        if (realObject instanceof Url && ((Url) realObject).getOpenInNewWindow()) {
            Menu.this.menuWindow.open(new ExternalResource(reference.toString()), object.getOid().toString());
        }
        else {
            CommandManager.addWindowUpdating(reference);

            FrameWindow.Frameset frameset = this.frameWindow.getFrameset();
            frameset.removeFrame(frameset.getFrame(1));
            frameset.newFrame(new ExternalResource(reference.toString()), Menu.FRAME2);
        }
    }


    public boolean isStateUploading() {
        return this.stateUploading;
    }


    /**
     * Only stores the flag; callers run update() afterwards so that the buttons, tree and table
     * reflect it.
     */
    public void setStateUploading(boolean stateUploading) {
        this.stateUploading = stateUploading;
    }

}
