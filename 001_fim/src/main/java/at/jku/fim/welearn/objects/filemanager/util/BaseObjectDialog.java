/*
 * Lets a user browse system objects in a two-column table (icon and name) and a breadcrumb of
 * clickable folder names, kept inside a root object. createObjectsView loads the system root
 * folder and sets rootObject to it if none is set. It picks the start folder (objectToSelect, else
 * rootObject), builds a container and table over it, and registers the dialog as a listener on
 * both. Each item-set change of the container, such as navigating into a folder, rebuilds the
 * breadcrumb through updatePath. That method needs createPathPanel and createObjectsView to have
 * run first. The filter, selection-model and multi-select setters work before or after the view
 * exists, passing the value on to the table or container once there is one.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.menus.Menu;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.SystemError;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Base dialog for the SystemObjectManagerWindow
 */
public abstract class BaseObjectDialog
        extends Dialog
        implements Container.ItemSetChangeListener, Property.ValueChangeListener {

    private static final Logger LOGGER =
            Logger.getLogger(SystemObjectManagerWindow.class);
    /**
     * One shared icon for every root button that updatePath builds.
     */
    private static final Resource ROOT_ICON = 
            new ThemeResource("filemanager/root_active.gif");
    // container for all the system objects
    private SystemObjectContainer objectsContainer;
    // table holding all the objects
    private Table objectsTable;
    /**
     * Null until createPathPanel runs, and updatePath uses it without a check.
     */
    private Panel pathPanel;
    private boolean multiSelect = false;
    private int pageLength = 10;        // lines of the objects table
    /**
     * Stays null unless setFilter is called; createObjectsView hands it to the container as it is.
     */
    private SystemObjectFilter filter;
    /**
     * When null, the table keeps the rights-based model built in createObjectsView.
     */
    private Table.SelectionModel selectionModel;
    // selectable or not
    private boolean selectable = true;
    // The root object for this view. The user cannot go anywhere beyond this object,
    // unless he has access rights.
    // If rootObject is null, the user starts at the file system root
    private SystemObject rootObject = null;

    public BaseObjectDialog() {
        super();
    }

    public BaseObjectDialog(String caption) {
        super(caption);
    }

    /**
     * Fixes the root at construction, so a later setRootObject throws if this root is not null.
     */
    public BaseObjectDialog(SystemObject rootObject, String caption, Dialog.DialogListener listener) {
        super(caption, listener);
        this.rootObject = rootObject;
    }

    public BaseObjectDialog(SystemObject rootObject,
            String caption,
            Object initialContent,
            String iconPath) {
        super(caption, initialContent, iconPath);
        this.rootObject = rootObject;
    }

    public SystemObject getRootObject() {
        return rootObject;
    }

    /**
     * One-shot: createObjectsView also fills a null root with the system root folder, so this must
     * be called before the view is built.
     */
    public void setRootObject(SystemObject rootObject) {
        if (this.rootObject != null) {
            throw new IllegalStateException("Root already set!");
        }
        this.rootObject = rootObject;
    }

    /**
     * Creates the objects view
     * 
     * @param objectToSelect the object whose path becomes the current folder of the view
     */
    protected final void createObjectsView(SystemObject objectToSelect,
            Person loggedInUser) {
        // prepare objectsContainer and objectsTable
        SystemObject rootFolder = null;
        // The root folder is loaded on every call. A failure is rethrown unchecked, so the view
        // cannot be built without it.
        try {
            rootFolder = PersistenceManager.instance().load(
                    ObjectIdentifier.ROOT_FOLDER);
        } catch (PersistenceException e) {
            LOGGER.error(e);
            throw new RuntimeException("Unable to get the system root folder", e);
        }

        if (rootObject == null) {
            rootObject = rootFolder;
        }

        // Start folder: the requested object if given, otherwise the dialog's root.
        SystemObject startObject = objectToSelect;
        if (startObject == null) {
            startObject = rootObject;
        }
        if (startObject == null) {
            startObject = rootFolder;
        }
        // The container is always anchored at the system root folder. Within this class,
        // rootObject only decides which breadcrumb buttons are enabled.
        objectsContainer = new NameOnlySystemObjectContainer(rootFolder, loggedInUser);
        try {
            // This runs before addListener(this), so the initial navigation cannot reach
            // updatePath, which needs pathPanel.
            objectsContainer.setCurrentDirectory(
                    SystemObjectHelper.createPath(startObject).toString());
        } catch (PersistenceException e) {
            LOGGER.error(e);
            throw new RuntimeException("Unable to set the current folder to "
                    + startObject.getName(), e);
        }
        objectsContainer.setObjectExecutionAllowed(false);
        objectsContainer.setFilter(getFilter());
        objectsContainer.addListener(this);

        // The default selection model checks rights for the application's user, not for the
        // loggedInUser argument.
        objectsTable = new Table(
                null,
                objectsContainer,
                new DefaultSystemObjectSelectionModel(
                (Person) getApplication().getUser()));
        objectsTable.setColumnHeaderMode(2);
        objectsTable.setColumnAlignments(new String[]{
                    // icon
                    "c",
                    // name
                    "b"
                });

        // Read only here: a later setSelectable changes the field but not an existing table.
        objectsTable.setSelectable(selectable);

        objectsTable.setMultiSelect(isMultiSelect());
        // This replaces the rights-based model given to the constructor with the one from
        // setSelectionModel, if one was set.
        if (getSelectionModel() != null) {
            objectsTable.setSelectionModel(getSelectionModel());
        }
        objectsTable.setImmediate(true);
        // The page length is also read only here; setPageLength on a built view just requests a
        // repaint.
        objectsTable.setPageLength(getPageLength());

        // the source table receives valueChangeEvents when the logged in user
        // clicks on an object
        objectsTable.addListener((Property.ValueChangeListener) this);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Creates the path panel of the source view
     */
    protected final void createPathPanel() {
        // prepare pathPanel
        pathPanel = new Panel("Current folder",
                new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL));
        pathPanel.setStyle("light");
    }

    /**
     * Navigation changes the table's items, so both the buttons and the breadcrumb are refreshed.
     */
    public void containerItemSetChange(
            Container.ItemSetChangeEvent event) {
        updateButtons();
        updatePath();
    }

    /**
     * A selection change leaves the current folder as it is, so only the buttons are refreshed.
     */
    public void valueChange(Property.ValueChangeEvent event) {
        updateButtons();
    }

    protected final void updateButtons() {
    }

    /**
     * Updates the path in the path panel.
     */
    protected final void updatePath() {
        RightsManager rm = RightsManager.instance();
        // The breadcrumb is rebuilt from scratch each time rather than patched.
        pathPanel.removeAllComponents();
        OrderedLayout layout = (OrderedLayout) pathPanel.getLayout();
        SystemPath path = null;
        try {
            path = SystemObjectHelper.createPath(objectsContainer.getCurrentObject());
        } catch (PersistenceException e) {
            LOGGER.error(e);
            // On failure the panel stays empty and shows the error instead of a breadcrumb.
            pathPanel.setComponentError(new SystemError("Unable to update path", e));
            return;
        }

        SystemPath rootFolderPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        Person user = (Person) getApplication().getUser();
        // Already at the system root: only a disabled root icon is shown, since there is nowhere
        // to go.
        if (rootFolderPath.equals(path)) {
            ImageButton rootButton = new ImageButton(ROOT_ICON, "");
            rootButton.addListener(new PathChanger(objectsContainer, rootFolderPath.toString()));
            rootButton.setEnabled(false);
            layout.addComponent(rootButton);
        } else {
            String currentObjectPath = path.toString();
            // The current folder's name is a bold label, not a link. It is escaped because the
            // text is put inside markup.
            layout.addComponent(
                    new Label("<b>" + escapeHtml(SystemPath.extractObjectName(currentObjectPath)) + "</b>",
                    3));

            String startPath = null;
            try {
                // A failure here escapes updatePath as an IllegalStateException; the catch further
                // down does not cover it.
                startPath = SystemObjectHelper.createPath(rootObject).toString();
            } catch (PersistenceException e) {
                throw new IllegalStateException("Cannot convert start path");
            }

            try {
                // up one folder
                path.changeDirectory("..");
                // Walks upward from the parent until the root folder is reached, adding one link
                // per ancestor.
                while (!rootFolderPath.equals(path)) {
                    String currentObjectPathOneFolderUp = path.toString();
                    // Each step prepends a separator and then the button, so for a current folder
                    // c inside a inside b the layout becomes [b,/,c], then [a,/,b,/,c], then
                    // [root,a,/,b,/,c] once the root icon is added.
                    layout.addComponentAsFirst(separator());
                    Button button = new Button(SystemPath.extractObjectName(
                            currentObjectPathOneFolderUp), new PathChanger(objectsContainer,
                            currentObjectPathOneFolderUp));
                    button.setStyle("link-inline");
                    // An ancestor link is disabled if the user lacks visible or execute rights on
                    // it, or if its path string does not start with the start path, which covers
                    // the folders above rootObject.
                    if (!(rm.checkVisible(user, path.currentDirectory())
                            && rm.checkExecute(user, path.currentDirectory()))
                            || !path.toString().startsWith(startPath)) {
                        button.setEnabled(false);
                    }
                    layout.addComponentAsFirst(button);
                    path.changeDirectory("..");
                }
                ImageButton rootButton = new ImageButton(ROOT_ICON, "");
                rootButton.addListener(new PathChanger(objectsContainer,
                        rootFolderPath.toString()));
                // The root's path starts with startPath only when rootObject sits at the root
                // itself, so the root icon is enabled only in that case.
                if (!path.toString().startsWith(startPath)) {
                    rootButton.setEnabled(false);
                }
                layout.addComponentAsFirst(rootButton);
            } catch (Exception e) {
                LOGGER.error(e);
            }
        }
    }

    /**
     * Null gives "". For example, "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // The initial capacity is the input length; the builder grows when entities make the text
        // longer.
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

    private Component separator() {
        // Uses the same markup mode as the bold name label so the slash renders bold.
        Label separator = new Label("<b>/</b>", 3);
        separator.setStyle("plain");
        return separator;
    }

    /**
     * Returns the SystemObjectContainer wrapping the system objects of this view
     */
    protected SystemObjectContainer getObjectsContainer() {
        return objectsContainer;
    }

    protected Table getObjectsTable() {
        return objectsTable;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * The table is updated right away if it exists; a repaint is requested only when the value
     * changes and the dialog reports itself initialized.
     */
    public void setMultiSelect(boolean multiSelect) {
        if (this.multiSelect != multiSelect) {
            if (getObjectsTable() != null) {
                getObjectsTable().setMultiSelect(multiSelect);
            }
            if (isInitialized()) {
                requestRepaint();
            }
        }
        this.multiSelect = multiSelect;
    }

    public int getPageLength() {
        return pageLength;
    }

    public void setPageLength(int pageLength) {
        if (this.pageLength != pageLength && isInitialized()) {
            requestRepaint();
        }
        this.pageLength = pageLength;
    }

    /**
     * Subclasses say whether the dialog is built, which gates the repaint requests in the setters.
     */
    protected abstract boolean isInitialized();

    protected Panel getPathPanel() {
        return pathPanel;
    }

    /*
     * Filters for the objects of the objects table
     */
    public SystemObjectFilter getFilter() {
        return filter;
    }

    /**
     * Also reaches a container that already exists, so filtering can change while the dialog is
     * open.
     */
    public void setFilter(SystemObjectFilter newFilter) {
        this.filter = newFilter;
        if (getObjectsContainer() != null) {
            getObjectsContainer().setFilter(newFilter);
        }
    }

    public Table.SelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * Replaces the model on an existing table as well, including with null.
     */
    public void setSelectionModel(Table.SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
        if (getObjectsTable() != null) {
            getObjectsTable().setSelectionModel(selectionModel);
        }
    }

    /**
     * Changes the path if a path button is clicked
     */
    protected class PathChanger implements Button.ClickListener {

        private String path;
        private SystemObjectContainer container;

        public PathChanger(SystemObjectContainer container, String path) {
            this.container = container;
            this.path = path;
        }

        public void buttonClick(Button.ClickEvent buttonClickEvent) {
            // The dialog listens for this container's item-set changes, which is how a click ends
            // in a breadcrumb rebuild.
            container.setCurrentDirectory(path);
        }
    }

    protected static class NameOnlySystemObjectContainer
            extends SystemObjectContainer {

        /**
         * A static list shared by every instance and filled once below. The order icon then name
         * matches the two column alignments set in createObjectsView.
         */
        public static Collection NAME_OBJECT_PROPERTIES =
                new ArrayList();

        static {
            NAME_OBJECT_PROPERTIES.add(PROPERTY_ICON);
            NAME_OBJECT_PROPERTIES.add(PROPERTY_NAME);
        }

        public NameOnlySystemObjectContainer(SystemObject start, Person currentUser) {
            super(start, currentUser);
        }

        public NameOnlySystemObjectContainer(SystemObject start,
                Person currentUser,
                SystemObjectFilter filter) {
            super(start, currentUser, filter);
        }

        public Collection getContainerPropertyIds() {
            return NAME_OBJECT_PROPERTIES;
        }

        @Override
        protected Component getNameComponent(SystemObject object,
                Capabilities objectCapabilities,
                RightsManager rm) {
            Component nameComponent = null;
            try {
                // Folders and menus the user may execute become link buttons that call
                // actionChangeCurrentPath on this container by name. Everything else, and any
                // failed rights check (caught below), gets a plain name label.
                if (object instanceof Folder || object instanceof Menu) {
                    if (rm.checkExecute(getCurrentUser(), object)) {
                        nameComponent = new Button(object.getName(),
                                this, "actionChangeCurrentPath");
                        nameComponent.setStyle("link");
                    } else {
                        nameComponent = new Label(object.getName());
                    }
                } else {
                    nameComponent = new Label(object.getName());
                }
            } catch (Exception e) {
                nameComponent = new Label(object.getName());
            }
            return nameComponent;
        }
    }
}
