package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.widgets.data.Container;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.event.ExtendedAction;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.CustomComponent;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.Upload;
import at.jku.fim.welearn.widgets.util.Clipboard;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.Decorators;
import at.jku.fim.welearn.widgets.util.Operation;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *  <p>
 *
 *  This class adds the component of the file system manager for one single
 *  directory of the actual file system.
 */
public class FilesystemManagerComponent
    extends CustomComponent
    implements Container.ItemSetChangeListener, Clipboard.ContentsChangedListener, Property.ValueChangeListener
{
    /**
     *  Logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger( FilesystemManagerComponent.class );


    /**
     *  Indice of the field used for refreshing the display of files.
     */
    private final static int REFRESH = 0;


    /**
     *  Indice of the field used for cutting files into the clipboard for
     *  later pasting.
     */
    private final static int CUT = 1;


    /**
     *  Indice of the field used for copying files into the copy buffer
     *  for later pasting.
     */
    private final static int COPY = 2;


    /**
     *  Indice of the field used for pasting files from the copy buffer to
     *  the current folder.
     */
    private final static int PASTE = 3;


    /**
     *  Indice of the field used for deleting selected files from the file
     *  system.
     */
    private final static int DELETE = 4;


    /**
     *  Indice of the field used for opening the upload panel for uploading
     *  files to the current folder.
     */
    private final static int UPLOAD = 5;


    /**
     *  Indice of the field used for containing a reference to all buttons in one
     *  array. This is important to avoid errors in both the creating and the updating
     *  of the button fields.
     */
    private final static int ALL_BUTTONS = 6;


    /**
     *  The icons of the buttons in the button bar.
     */
    private static ThemeResource[] ICONS = new ThemeResource[ALL_BUTTONS];

    /**
     * The array is filled by the index constants, so ALL_BUTTONS must stay one more than the
     * highest index, or stores here and in createButtonBar run out of bounds.
     */
    static
    {
        ICONS[REFRESH] = new ThemeResource( "filemanager/reload_32x32.gif" );
        ICONS[CUT] = new ThemeResource( "filemanager/cut_32x32.gif" );
        ICONS[COPY] = new ThemeResource( "filemanager/copy_32x32.gif" );
        ICONS[PASTE] = new ThemeResource( "filemanager/paste_32x32.gif" );
        ICONS[DELETE] = new ThemeResource( "filemanager/delete_32x32.gif" );
        ICONS[UPLOAD] = new ThemeResource( "filemanager/upload_32x32.gif" );
    }


    /**
     *  Key for an ExtendedAction which remembers the directory that was current
     *  at the time the contents were stored in the clipboard.
     */
    private final static String PROPERTY_SOURCE_DIR = "SOURCE_DIR";


    /**
     *  The root directory is the topmost directory which a user is allowed
     *  to see. By navigating <code>..</code> in this component it should be
     *  not possible to see any files outside of this root directory.
     */
    private File rootDirectory;


    /**
     *  The system object that is associated with this file system manager.
     *  The file system manager is not allowed to modify anything if the user
     *  trying to access it has no write rights with the system object.
     */
    private SystemObject systemObject;


    /**
     *  The main panel in which all the controls are placed.
     */
    private Panel mainPanel;


    /**
     *  A panel containing all the buttons in a horizontal order.
     */
    private OrderedLayout buttonBar;


    /**
     *  The buttons of the button bar. The array is used for editing the enabled
     *  status of the buttons if the user makes changes to his selection of files.
     *  To prevent errors by using invalid indices please only access using the
     *  index fields defined above.
     */
    private ImageButton buttons[] = new ImageButton[ALL_BUTTONS];


    /**
     *  A panel for uploading files into the currently browsed directory.
     */
    private Panel uploadPanel;


    /**
     *  The message panel on which several different sorts of messages
     *  can be shown in dependence to the different changes that
     *  can be made inside the file system manager.
     */
    private MessagePanel messagePanel;


    /**
     *  The path panel displaying the current path by links to the files
     *  that where browsed to. The path starts with the last item in the
     *  panel and traveres backward up the tree to the currently viewed
     *  folder.
     */
    private Panel pathPanel;


    /**
     *  The container for the files of the current directory.
     */
    private FilesystemContainer filesContainer;


    /**
     *  The table of files of the current directory for selecting files.
     */
    private Table filesTable;


    /**
     *  A shared clipboard between the copy and paste operations.
     */
    private Clipboard clipboard;


    /**
     *  The paste action which will paste the files from the copy buffer
     *  to the current directory.
     */
    private ExtendedAction copyPasteAction;


    /**
     *  The paste action which will move the contents on the clipboard
     *  to the current directory.
     */
    private ExtendedAction cutPasteAction;


    /**
     *  Indicator for the initialisation of the component before
     *  attach is called for the first time.
     */
    private boolean initialized = false;


    /**
     * Creates a new file system manager for the specified root directory.
     *
     * @param rootDirectory folder which is used to calculate the root of the browsing tree
     * @param object        the system object to which the file system manager belongs
     */
    public FilesystemManagerComponent( File rootDirectory, SystemObject object )
    {
        super();

        // The null check comes before exists() and isDirectory(), which would otherwise fail on a
        // null root with no message.
        if ( rootDirectory == null )
        {
            throw new NullPointerException( "The root directory cannot be null." );
        }
        if ( !rootDirectory.exists() )
        {
            throw new IllegalArgumentException( "The root directory does not exist." );
        }
        if ( !rootDirectory.isDirectory() )
        {
            throw new IllegalArgumentException( "The root path is not a directory." );
        }
        if ( object == null )
        {
            throw new NullPointerException( "The system object associated with the root directory cannot be null." );
        }

        this.rootDirectory = rootDirectory;
        this.systemObject = object;

        // The clipboard and both paste actions exist from construction on, before any child view
        // is built in attach.
        prepareClipboard();

        // Only the main panel is created here, so that getCaption and setCaption work before the
        // first attach. Everything else waits for attach, where the rights check can use the
        // attached application's user.
        mainPanel = new Panel();
        setCompositionRoot( mainPanel );
    }



    /**
     *  Gets the caption to be shown in the panel.
     */
    public String getCaption()
    {
        return mainPanel.getCaption();
    }


    /**
     *  Sets the caption of the displayed panel.
     *
     * @param caption caption of the panel
     */
    public void setCaption( String caption )
    {
        mainPanel.setCaption( caption );
    }


    /**
     * Implements the attach phase for this component.
     *
     * The attach phase is called by the framework on installation of the component.
     */
    public void attach()
    {
        super.attach();

        // The guard keeps a detach followed by a reattach from adding every child a second time.
        if ( !initialized )
        {
            mainPanel.setStyle( "light" );

            // The files view must be built before the button bar, because the cut and copy buttons
            // call dependsOn( filesTable ).
            createFilesView();

            createButtonBar();
            // The order of the addComponent calls sets the vertical order: button bar, upload
            // panel, messages, clipboard contents, path and finally the table.
            mainPanel.addComponent( buttonBar );

            OrderedLayout layout = new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL );
            layout.setStyle( "form" );
            uploadPanel = new Panel( "Upload file", layout );
            uploadPanel.setStyle( "strong" );
            uploadPanel.setVisible( false );
            mainPanel.addComponent( uploadPanel );

            messagePanel = new MessagePanel();
            mainPanel.addComponent( messagePanel );

            // Each clipboard entry is shown by name, with a trailing slash for directories, e.g.
            // "docs/" for a folder and "a.txt" for a file.
            mainPanel.addComponent( clipboard.getContentsPanel( true,
                new Clipboard.ContentsDecorator()
                {
                    public Component render( Object item )
                    {
                        File file = (File) item;
                        return new Label( file.getName() + ( file.isDirectory() ? "/" : "" ) );
                    }
                } ) );

            pathPanel = new Panel( "Current directory:", new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL ) );
            pathPanel.setStyle( "light" );
            mainPanel.addComponent( pathPanel );

            mainPanel.addComponent( filesTable );

            initialized = true;
        }

        // always update the enabled status of the buttons in the button bar
        updateButtons();
        // The path is rebuilt on every attach as well, since the current directory may have
        // changed while the component was detached.
        updatePath();
    }


    /**
     *  Sets the current directory of the file system manager.
     *
     * @param file the directory to be shown in the file system manager
     */
    public void setCurrentDirectory( File file )
    {
        // Only valid after the first attach, because filesContainer is created in attach.
        filesContainer.setCurrentDirectory( file );
    }


    /**
     * Adds a file open listener to the file system manager.
     *
     * @param listener file open listener to receive the corresponding events
     */
    public void addListener( FilesystemContainer.FileOpenListener listener )
    {
        filesContainer.addListener( listener );
    }


    /**
     * Removes a file open listener to the file system manager.
     *
     * @param listener file open listener to remove
     */
    public void removeListener( FilesystemContainer.FileOpenListener listener )
    {
        filesContainer.removeListener( listener );
    }


    /**
     * Refreshes the view.
     * The directory is not exchanged, that is what <code>setCurrentDirectory</code>
     * is for.
     *
     * A refresh can be needed if the content of the current folder changed on the file system.
     */
    public void refresh()
    {
        // Each toolbar action hides the upload panel, which lets the next updateButtons enable the
        // Upload button again.
        uploadPanel.setVisible( false );
        filesContainer.refresh();
    }


    /**
     * Cuts the selected files into the clipboard.
     */
    public void cut()
    {
        uploadPanel.setVisible( false );
        // The source directory is stored on the action before store(), so it travels with the
        // clipboard contents. doMove reads it back at paste time, even after the user has
        // navigated elsewhere.
        cutPasteAction.putValue( PROPERTY_SOURCE_DIR, filesContainer.getCurrentDirectory() );
        // The cast holds because the table is multi-select for every user who can see the button
        // bar.
        clipboard.store( (Set) filesTable.getValue(), cutPasteAction );
        // Clearing the selection fires valueChange, which disables Cut, Copy and Delete again.
        filesTable.setValue( null );
    }


    /**
     * Moves files from the clipboard to the current folder.
     *
     * This operation occurs when the user performs a <code>PASTE</code> after the files were cut
     * into the clipboard.
     */
    public void doMove()
    {
        // Only called through cutPasteAction, which clears the clipboard right after this returns.
        // Every paste therefore leaves the clipboard empty, including one rejected below.
        List contents = clipboard.getContents();
        if ( contents == null || contents.isEmpty() )
        {
            // this case might occur if the status of the clipboard changed externally
            // or the paste was really put together right now when the clipboard was
            // not yet completely initialised. The problem might be fixed by clearing
            // the clipboard.
            clipboard.clear();
            return;
        }

        File targetFolder = filesContainer.getCurrentDirectory();
        String path = getCurrentPath();

        // A missing or non-directory target ends the paste silently, without a message.
        if ( targetFolder == null || !targetFolder.isDirectory() )
        {
            return;
        }

        // before actually starting the move operation it has to be assured that there is not a directory
        // being moved into a subtree of itself. It would be inappropriate to only partially move its
        // contents before discovering the error and to rollback the operation after that.
        try
        {
            if ( cyclesExist( contents, targetFolder ) )
            {
                messagePanel.showMessage(
                    "<strong>Cannot move here.</strong> One of the items you have placed in the clipboad is a " +
                    "directory of which '" + targetFolder.getName() + "' is a subdirectory. ",
                    2 );
                return;
            }
        }
        catch ( IOException e )
        {
            // A failure to resolve canonical paths ends the paste with only a log entry.
            LOGGER.error( e );

            // we suppress this exception since it is non-fatal to the control flow of the application
            return;
        }

        // The source directory comes from the action, not from the current view, so it is the
        // folder the files were cut from.
        MoveFilesOperation operation = new MoveFilesOperation( getWindow(), contents,
            (File) cutPasteAction.getValue( PROPERTY_SOURCE_DIR ), targetFolder, path );
        operation.addListener( new LocalOperationListener( "Moving" ) );
        operation.start();
    }


    /**
     * Copies the selected files into the clipboard.
     */
    public void copy()
    {
        uploadPanel.setVisible( false );
        // Same rule as in cut: the source directory is stored with the action before the contents.
        copyPasteAction.putValue( PROPERTY_SOURCE_DIR, filesContainer.getCurrentDirectory() );
        clipboard.store( (Set) filesTable.getValue(), copyPasteAction );
        filesTable.setValue( null );
    }


    /**
     * Paste files from the clipboard to the current folder.
     *
     * This operation occurs when the user performs an <code>PASTE</code> if the copy/paste operation was selected
     * and the copy action should be finished.
     */
    public void doCopy()
    {
        // Only called through copyPasteAction, which clears the clipboard after this returns, as
        // in doMove.
        List contents = clipboard.getContents();
        if ( contents == null || contents.isEmpty() )
        {
            // this case might occur if the status of the clipboard changed externally
            // or the paste was really put together right now when the clipboard was
            // not yet completely initialised. The problem might be fixed by clearing
            // the clipboard.
            clipboard.clear();
            return;
        }

        File targetFolder = filesContainer.getCurrentDirectory();
        String path = getCurrentPath();

        if ( targetFolder == null || !targetFolder.isDirectory() )
        {
            return;
        }

        // before actually starting the copy operation it has to be assured that there is not a directory
        // being copied into a subtree of itself. It would be inappropriate to only partially copy its
        // contents before discovering the error and to rollback the operation after that.
        try
        {
            if ( cyclesExist( contents, targetFolder ) )
            {
                messagePanel.showMessage(
                    "<strong>Cannot copy here.</strong> One of the items you have placed in the clipboad is a " +
                    "directory of which '" + targetFolder.getName() + "' is a subdirectory. ",
                    2 );
                return;
            }
        }
        catch ( IOException e )
        {
            LOGGER.error( e );

            // we suppress this exception since it is non-fatal to the control flow of the application
            return;
        }

        // The copy action's own source directory is used, independent of the folder now shown.
        CopyFilesOperation operation = new CopyFilesOperation( getWindow(), contents,
            (File) copyPasteAction.getValue( PROPERTY_SOURCE_DIR ), targetFolder, path );
        operation.addListener( new LocalOperationListener( "Copying" ) );
        operation.start();
    }


    /**
     *  An operation is not allowed to cycle a directory into itself.
     */
    private boolean cyclesExist( List contents, File targetFolder )
        throws IOException
    {
        // Canonical paths resolve ".", ".." and symbolic links, so a target reached by another
        // route still counts.
        String targetPath = targetFolder.getCanonicalPath();

        for ( Iterator iter = contents.iterator(); iter.hasNext(); )
        {
            File file = (File) iter.next();

            String filePath = file.getCanonicalPath();
            // Equal paths mean pasting a folder into itself. The appended separator keeps siblings
            // with a shared prefix apart: target /d/ab is not inside /d/a, but /d/a/x is.
            if ( targetPath.equals( filePath ) || targetPath.startsWith( filePath + File.separator ) )
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Deletes the selected files.
     *
     * The selected files are not deleted right away, the user is asked for confirmation first. If the user
     * confirms the deletion the <code>doDelete</code> method is called to execute it.
     */
    public void delete()
    {
        Set selectedFiles = (Set) filesTable.getValue();
        if ( selectedFiles == null || selectedFiles.isEmpty() )
        {
            return;
        }

        uploadPanel.setVisible( false );

        // "doDelete" is looked up by name, so that method must keep its name, stay public and
        // accept a Dialog.DialogEvent. The count shown is the selection at this moment.
        new MessageDialog( getWindow(), "Delete files?", "Are you sure you want to delete the " +
            selectedFiles.size() + " file(s) / folder(s) selected?", 3, 20 ).open( this, "doDelete" );
    }


    /**
     * Performs the deletion of the selected files.
     *
     * The files are only deleted if the user has confirmed this action.
     *
     * @param event the event of the confirmation dialog
     */
    public void doDelete( Dialog.DialogEvent event )
    {
        if ( MessageDialog.YES.equals( event.getReturnValue() ) )
        {
            // The selection is read again when Yes is pressed. What gets deleted is that
            // selection, not necessarily the one counted in the question.
            Set selectedFiles = (Set) filesTable.getValue();
            if ( selectedFiles == null || selectedFiles.isEmpty() )
            {
                // the selection might have been cleared in the meantime
                return;
            }

            DeleteFilesOperation operation = new DeleteFilesOperation( getWindow(), selectedFiles, filesContainer
                .getCurrentDirectory(), getCurrentPath() );
            operation.addListener( new LocalOperationListener( "Deletion" ) );
            operation.start();
        }
    }


    /**
     * Uploads a file to the current directory.
     */
    public void upload()
    {
        // Clearing first keeps repeated clicks from stacking upload fields in the panel.
        uploadPanel.removeAllComponents();

        // The target folder and path are fixed when the panel opens.
        UploadFileOperation operation = new UploadFileOperation( getWindow(), filesContainer.getCurrentDirectory(),
            getCurrentPath() );
        operation.addListener( new LocalOperationListener( "Upload" ) );

        final Upload upload = new Upload( "Select file to upload", operation );
        upload.addListener( new Upload.FinishedListener()
            {
                public void uploadFinished( Upload.FinishedEvent event )
                {
                    // hide the upload panel after the uploading of the file has been finished.

                    uploadPanel.setVisible( false );
                    // Hiding the panel lets updateButtons enable Upload again.
                    updateButtons();
                }
            } );

        uploadPanel.addComponent( upload );
        uploadPanel.addComponent( new Button( "Start uploading" ) );
        uploadPanel.setVisible( true );
        updateButtons();
    }


    /**
     * Handles changes in the content of the files container.
     *
     * If the content is changed the containing folder of the file system changed and the buttons should no longer
     * hold the previous state.
     *
     * @param itemSetChangeEvent event describing the change to the container
     */
    public void containerItemSetChange( Container.ItemSetChangeEvent itemSetChangeEvent )
    {
        updateButtons();
        updatePath();
    }


    /**
     * Handles changes in the clipboard contents.
     *
     * If the clipboard has been changed (i.e. a copy/paste operation has been initiated) the button for pasting
     * must be enabled in order to allow a copy/paste.
     *
     * @param contentsChangedEvent event describing the change to the clipboard
     */
    public void contentsChanged( Clipboard.ContentsChangedEvent contentsChangedEvent )
    {
        updateButtons();
    }


    /**
     * Handles changes in the selection of the files in the file table.
     *
     * @param valueChangeEvent event describing the change of the selection
     */
    public void valueChange( Property.ValueChangeEvent valueChangeEvent )
    {
        // Any change of selection closes the upload panel.
        uploadPanel.setVisible( false );
        updateButtons();
    }


    /**
     * Creates the clipboard to be used with this components copy and paste operations.
     */
    private void prepareClipboard()
    {
        clipboard = new Clipboard();
        clipboard.addListener( this );

        copyPasteAction = new ExtendedAction( "Paste" )
            {
                public void actionPerformed()
                {
                    doCopy();
                    // The clipboard is cleared even when doCopy returned early, so a rejected
                    // paste also discards the contents.
                    clipboard.clear();
                }
            };

        cutPasteAction = new ExtendedAction( "Paste" )
            {
                public void actionPerformed()
                {
                    doMove();
                    clipboard.clear();
                }
            };
    }


    /**
     * Creates the view of the available files.
     *
     * This is the main view to which resources can be added or selected.
     */
    private void createFilesView()
    {
        filesContainer = new FilesystemContainer( rootDirectory );
        filesContainer.addListener( this );

        filesTable = new Table( "Files", filesContainer );
        filesTable.setColumnDecorators( new Table.ColumnDecorator[] {
            null, null, Decorators.SIMPLE_FILE_SIZE, null, Decorators.SIMPLE_DATE
        } );
        filesTable.setColumnAlignments( new String[]
        {
            "c", "b", "e", "c", "e"
        } );
        filesTable.setColumnHeaderMode( 2 );
        filesTable.setPageLength( 15 );

        if ( isCurrentUserAuthorizedForModifications() )
        {
            filesTable.setSelectable( true );
            filesTable.setMultiSelect( true );
            filesTable.setImmediate( true );
            filesTable.addListener( (Property.ValueChangeListener) this );
        }
    }


    /**
     * Creates the button bar for the file system manager.
     *
     * The button bar is hidden for users who are not allowed to modify the files.
     */
    private void createButtonBar()
    {
        buttonBar = new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL );
        buttonBar.setStyle( "toolbar" );
        if ( !isCurrentUserAuthorizedForModifications() )
        {
            buttonBar.setVisible( false );
            return;
        }

        // "refresh", and below "cut", "copy", "delete" and "upload", name the public methods the
        // buttons call by name, so renaming those methods breaks the buttons.
        ImageButton button = new ImageButton( ICONS[REFRESH], "Refresh", this, "refresh" );
        button.setDescription( "Refresh the display to show recent changes." );
        buttonBar.addComponent( button );
        // Only this method fills the buttons array. For unauthorized users it returns early and
        // every entry stays null.
        buttons[REFRESH] = button;

        buttonBar.addComponent( new Box.VerticalSeparator() );

        button = new ImageButton( ICONS[CUT], "Cut", this, "cut" );
        button.setDescription( "Cut the currently selected files into the clipboard." );
        // Every button but Refresh starts disabled, and updateButtons enables each one once
        // selection, clipboard or upload state allows it.
        button.setEnabled( false );
        button.dependsOn( filesTable );
        buttonBar.addComponent( button );
        buttons[CUT] = button;
        button = new ImageButton( ICONS[COPY], "Copy", this, "copy" );
        button.setDescription( "Copy the currently selected files into the clipboard." );
        button.setEnabled( false );
        button.dependsOn( filesTable );
        buttonBar.addComponent( button );
        buttons[COPY] = button;
        // Paste runs whichever action was stored with the contents, so one button serves both move
        // and copy.
        button = new ImageButton( ICONS[PASTE], "Paste", new Button.ClickListener()
            {
                public void buttonClick( Button.ClickEvent clickEvent )
                {
                    if ( clipboard != null && clipboard.getPasteAction() != null )
                    {
                        clipboard.getPasteAction().actionPerformed();
                    }
                }
            } );
        button.setDescription( "Paste the contents of the clipboard into the current folder." );
        button.setEnabled( false );
        buttonBar.addComponent( button );
        buttons[PASTE] = button;

        buttonBar.addComponent( new Box.VerticalSeparator() );

        button = new ImageButton( ICONS[DELETE], "Delete", this, "delete" );
        button.setDescription( "Delete the selected files." );
        button.setEnabled( false );
        buttonBar.addComponent( button );
        buttons[DELETE] = button;

        buttonBar.addComponent( new Box.VerticalSeparator() );

        button = new ImageButton( ICONS[UPLOAD], "Upload", this, "upload" );
        button.setDescription( "Upload a new file." );
        button.setEnabled( false );
        buttonBar.addComponent( button );
        buttons[UPLOAD] = button;

        buttonBar.addHorizontalGlue();
    }


    /**
     * Updates the enabled status of the buttons according to the state of the file system manager.
     */
    private void updateButtons()
    {
        boolean authorized = isCurrentUserAuthorizedForModifications();
        // Cut, Delete, Paste and Upload change the current folder and need it writable. Copy only
        // reads the selection, so write access does not matter to it.
        boolean destinationAccessible = authorized && filesContainer.getCurrentDirectory().canWrite();
        Set selectedFiles = (Set) filesTable.getValue();
        boolean selectionEmpty = selectedFiles == null || selectedFiles.isEmpty();

        // Without rights the array entries are null, so nothing may be touched here.
        if ( authorized )
        {
            buttons[CUT].setEnabled( destinationAccessible && !selectionEmpty );
            buttons[COPY].setEnabled( !selectionEmpty );
            buttons[PASTE].setEnabled( destinationAccessible && clipboard.getPasteAction() != null );
            buttons[DELETE].setEnabled( destinationAccessible && !selectionEmpty );
            // Upload stays disabled while its panel is open, because upload() would clear and
            // rebuild the panel.
            buttons[UPLOAD].setEnabled( destinationAccessible && !uploadPanel.isVisible() );
        }
    }


    /**
     *  Updates the path panel with the complete path with everything on top topmost folder included.
     */
    private void updatePath()
    {
        pathPanel.removeAllComponents();
        OrderedLayout pathLayout = (OrderedLayout) pathPanel.getLayout();

        // create the upward traversing path from the right to the left
        String topName = systemObject.getName();
        File currentDirectory = filesContainer.getCurrentDirectory();

        // File.equals compares path strings, not canonical paths, so the walk stops at
        // rootDirectory only if the container returns directories built on that same path. The
        // root is shown under the system object's name, not under its directory name.
        if ( rootDirectory.equals( currentDirectory ) )
        {
            pathPanel.addComponent( new Label( "<b>" +  topName + "</b>", 3 ) );
        }
        else
        {
            pathPanel.addComponent( new Label( "<b>" +  currentDirectory.getName() + "</b>", 3 ) );

            // Parents are inserted at the front, so the current folder stays rightmost. E.g. root
            // /r with current /r/a/b gives "Name / a / b", where Name and a are links and b is
            // bold.
            for ( File parent = currentDirectory.getParentFile(); parent != null
                && !rootDirectory.equals( parent ); parent = parent.getParentFile() )
            {
                pathLayout.addComponentAsFirst ( separator() );

                // Each link carries its own directory, so a click navigates there directly.
                Button button = new Button( parent.getName(), new PathChanger( filesContainer, parent ) );
                button.setStyle( "link-inline" );
                pathLayout.addComponentAsFirst ( button );
            }
                    // complete the path at the last level of the root directory
            pathLayout.addComponentAsFirst( separator() );

            Button button = new Button( systemObject.getName(), new PathChanger( filesContainer, rootDirectory ) );
            button.setStyle( "link-inline" );
            pathLayout.addComponentAsFirst( button );
        }
    }


    /**
     *  Returns the path of the current directory starting from the name of
     *  the topmost directory in the system.
     */
    private String getCurrentPath()
    {
        String topName = systemObject.getName();
        File currentDirectory = filesContainer.getCurrentDirectory();

        if ( rootDirectory.equals( currentDirectory ) )
        {
            return topName;
        }
        else
        {
            // This is the same walk as in updatePath, joined with '/' whatever File.separator is.
            // E.g. /r/a/b below root /r gives "Name/a/b".
            StringBuffer path = new StringBuffer();
            path.append( currentDirectory.getName() );

            for ( File parent = currentDirectory.getParentFile(); parent != null
                && !rootDirectory.equals( parent ); parent = parent.getParentFile() )
            {
                path.insert( 0, '/' );
                path.insert( 0, parent.getName() );
            }
                    // complete path from the last level to the root directory
            path.insert( 0, '/' );
            path.insert( 0, topName );

            return path.toString();
        }
    }


    /**
     *  Returns a separator for use in the path of the components.
     */
    private Component separator()
    {
        Label component = new Label( "<b>/</b>", 3 );
        component.setStyle( "plain" );
        return component;
    }


    /**
     * Returns whether the user logged into the application is authorized for the file system manager.
     *
     * @return boolean stating whether the user is authorized for the file system manager
     */
    private boolean isCurrentUserAuthorizedForModifications()
    {
        // Evaluated anew on every call, so each updateButtons may load the user and query the
        // rights again.
        Person currentUser = null;
        Object o = null;

        if ( getApplication() != null )
        {
            currentUser = (Person) getApplication().getUser();
        }
        else
        {
            // Without an attached application, the user is loaded by the user id of the current
            // command.
            try
            {
                currentUser = (Person) PersistenceManager.instance().load( CommandManager.command().getUserId() );
            }
            catch ( PersistenceException e )
            {
                // exception is reflected in the user being set to null
                // and does not need to be thrown from the method call.
                LOGGER.error( e );
            }
        }

        // Any failure to find the user or to check the rights counts as no write permission.
        if ( currentUser != null )
        {
            try
            {
                return RightsManager.instance().checkWrite( currentUser, systemObject );
            }
            catch ( PersistenceException e )
            {
                LOGGER.error( e );
                return false;
            }
        }

        return false;
    }



    /**
     *  This class sets the current directory in the filesContainer to a specified path.
     */
    private class PathChanger
        implements Button.ClickListener
    {
        /** Filesystem container to change the path in for this component. */
        private FilesystemContainer container;

        /** Path to set in the file system container of this component. */
        private File path;



        /**
         *  Creates a new path changer to change the path inside the specified container.
         *
         * @param container container to change instead of creating a reference inside this listener
         * @param path path to select in the container of the component
         */
        public PathChanger( FilesystemContainer container, File path )
        {
            this.container = container;
            this.path = path;
        }



        /**
         * Handles a click on the button to which this listener is attached.
         *
         * @param buttonClickEvent event describing the click
         */
        public void buttonClick( Button.ClickEvent buttonClickEvent )
        {
            container.setCurrentDirectory( path );
        }
    }



    /**
     *  A local adapter for operations on the file system manager to be displayed in the
     *  message panel.
     */
    private final class LocalOperationListener
        implements Operation.Listener
    {
        /** Name of the operation to be displayed as a prefix in the message panel. */
        private String operationName;



        /**
         *  Creates a new local operation listener.
         */
        public LocalOperationListener( String operationName )
        {
            this.operationName = operationName;
        }



        /**
         * Informs this listener of the completion of the operation.
         *
         * @param result result of the operation after it has been completed
         */
        public void completed( Operation.Result result )
        {
            messagePanel.showMessage( "<strong>" + operationName + " completed.</strong> " + result.getMessage(),
                1 );
            updateIfNecessary( result );

            // by setting the value of the table to null the selection is explicitly cleared
            filesTable.setValue( null );
        }


        /**
         * Informs this listener of the cancellation of the operation.
         *
         * @param result result of the operation after it has been cancelled
         */
        public void cancelled( Operation.Result result )
        {
            messagePanel.showMessage( "<strong>" + operationName + " cancelled.</strong> " + result.getMessage(),
                2 );
            updateIfNecessary( result );

            // Clearing the selection on every outcome re-runs updateButtons through valueChange.
            filesTable.setValue( null );
        }


        /**
         * Informs the listener of the termination of the operation due to an unexpected error.
         *
         * @param result result of the operation after the error occurred
         */
        public void error( Operation.Result result )
        {
            messagePanel.showMessage( "<strong>" + operationName + " aborted due to errors.</strong> " +
                result.getMessage(), 0 );
            updateIfNecessary( result );

            filesTable.setValue( null );
        }


        /**
         *  Updates the components if there were changes in the file system and clears the clipboard.
         *
         * @param result operation result to be read out for the number of changes
         */
        private void updateIfNecessary( Operation.Result result )
        {
            // The result value is read as an Integer count of changes. A null or zero count leaves
            // both the clipboard and the view untouched. Any positive count, even from a deletion,
            // clears the clipboard and refreshes.
            if ( result.getValue() != null && ((Integer) result.getValue()).intValue() > 0 )
            {
                clipboard.clear();
                refresh();
            }
        }
    }
}
