/*
 * Shows a dialog for choosing a folder and a name to save an object under. It is built on the
 * first attach like the open dialog, and adds a hidden message panel and a name field bound to
 * objectName. Save checks the folder currently shown in the objects container. A special system
 * folder, a folder protected for this user, a missing write right or a failed rights check each
 * show a message and keep the dialog open. Otherwise the dialog closes with TRUE and a
 * ResultHolder holding that folder and the typed name; Cancel closes with FALSE.
 */
package at.jku.fim.welearn.objects.filemanager;

import at.jku.fim.welearn.objects.filemanager.util.BaseObjectDialog;
import at.jku.fim.welearn.objects.filemanager.util.SaveObjectSelectionModel;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.util.MethodProperty;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.DialogLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class SaveObjectDialog extends BaseObjectDialog {

    private static final Logger LOGGER = Logger.getLogger(SaveObjectDialog.class);

    private boolean initialized = false;
    private SystemObject current;

    /**
     * Starts empty so the bound name field has a value from the start; it is changed through
     * setObjectName and read when Save is pressed.
     */
    private String objectName = "";
    /**
     * Created in createInterface and hidden until one of the Save checks fails.
     */
    private MessagePanel messagePanel;

    public SaveObjectDialog(SystemObject objects, String title, Dialog.DialogListener dialogListener) {
        this(objects, null, title, dialogListener);
    }

    public SaveObjectDialog(SystemObject objects, SystemObject current, String title, Dialog.DialogListener dialogListener) {
        super(objects, title, dialogListener);
        this.current = current;
    }

    public SaveObjectDialog(SystemObject objects, String title, Object data, String eventName) {
            super(objects, title, data, eventName);
        }

    public void attach() {
        super.attach();

        if( !initialized ) {
            createInterface();
            initialized = true;
        }
    }

    /**
     * Create all needed components.
     */
    private void createInterface() {
        setBorder( BORDER_NONE );
        setWidth( 400 );
        setHeight( 500 );

        DialogLayout dialogLayout = new DialogLayout();
        setLayout( dialogLayout );

        dialogLayout.addComponent( new Label( this.getCaption() ),  DialogLayout.TITLE_AREA);

        messagePanel = new MessagePanel();
        messagePanel.setVisible(false);
        dialogLayout.addComponent( messagePanel );

        createPathPanel();
        dialogLayout.addComponent( getPathPanel() );

        Person user = (Person)getApplication().getUser();

        // If loading the parent fails, the error is logged and the view is built as if no current
        // object were given.
        SystemObject objects = null;
        if( current != null ) {
            try {
                objects = current.getParent();
            } catch( PersistenceException e ) {
                LOGGER.error( "Could not get parent object!", e );
            }
        }

        createObjectsView( objects, user );

        if( getSelectionModel() == null ) {
            setSelectionModel( new SaveObjectSelectionModel( user ) );
        }

        if( current != null ) {
            Table table = getObjectsTable();

            // The table value is a Set for multi-select and the bare object otherwise; current is
            // wrapped accordingly.
            if( table.isMultiSelect() ) {
                Set values = new HashSet( 1 );
                values.add( current );

                table.setValue( values );
            } else {
                table.setValue( current );
            }
        }

        dialogLayout.addComponent( getObjectsTable() );

        // The property name "objectName" matches getObjectName and setObjectName below, so
        // renaming those accessors breaks the binding.
        TextField nameField = new TextField( "Name:", new MethodProperty( this, "objectName" ) );
        dialogLayout.addComponent( nameField );

        OrderedLayout buttonLayout = new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL );
        buttonLayout.addHorizontalGlue();

        Button okButton = new Button(" Save ");
        okButton.dependsOn( getObjectsTable() );
        // Save depends on both the table and the name field, while Cancel depends only on the
        // table.
        okButton.dependsOn( nameField );
        okButton.addListener( new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                // The target is the folder the container currently shows, not the row selected in
                // the table.
                SystemObject saveObject = getObjectsContainer().getCurrentObject();
                ObjectIdentifier oid = saveObject.getOid();
                Person user = (Person) getApplication().getUser();
                // Cheap checks come first: the three fixed system folders, then protected folders
                // for the current user; the rights check runs only when both pass.
                if( isSpecialFolder( oid ) || SystemObjectHelper.isProtectedFolder( saveObject, user ) ) {
                    messagePanel.showMessage( "<strong>Cannot save objects here.</strong> This is a special system folder and objects cannot be saved here.", 0 );
                } else {
                    try {
                        // If the rights check throws, the error is logged and the dialog
                        // stays open with a message.
                        if( !RightsManager.instance().checkWrite( user, saveObject ) ) {
                            messagePanel.showMessage( "<strong>Cannot save objects here.</strong> You do not have permission to save objects here.", 0 );
                        } else {
                            // The dialog closes only on this path; every rejection above leaves it
                            // open with a message.
                            close( Boolean.TRUE, new ResultHolder( getObjectsContainer().getCurrentObject(), objectName ) );
                        }
                    } catch( PersistenceException e ) {
                        LOGGER.error( e );
                        messagePanel.showMessage( "<strong>Cannot save objects here.</strong> The permissions for this folder could not be checked.", 0 );
                    }
                }
            }
        });
        buttonLayout.addComponent( okButton );

        Button cancelButton = new Button( "Cancel" );
        cancelButton.dependsOn( getObjectsTable() );
        cancelButton.addListener( new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                close( Boolean.FALSE );
            }
        });
        buttonLayout.addComponent( cancelButton );

        dialogLayout.addComponent( buttonLayout, DialogLayout.BOTTOM_AREA );
        updatePath();
    }

    /**
     * @param objectName The objectName to set.
     */
    public void setObjectName( String objectName ) {
        this.objectName = objectName;
    }

    /**
     * @return Returns the objectName.
     */
    public String getObjectName() {
        return objectName;
    }

    protected boolean isInitialized() {
        return initialized;
    }

    /**
     * Tests, whether the object id given is a special folder, in which no objects can be
     * saved.
     * @return <code>true</code> if the object id is a special folder, false otherwise.
     */
    private boolean isSpecialFolder( ObjectIdentifier oid ) {
        // Only these three identifiers count as special; any other folder still has to pass the
        // protection and write checks.
        return ObjectIdentifier.RIGHTS_FOLDER.equals( oid ) || ObjectIdentifier.GROUPS_FOLDER.equals( oid ) || ObjectIdentifier.USERS_FOLDER.equals( oid );
    }

    /**
     * Result passed to close on Save: the folder to save into and the name typed by the user.
     */
    public static class ResultHolder {
        private String objectName;
        private SystemObject parentObject;

        public ResultHolder( SystemObject objects, String objectName ) {
            this.parentObject = objects;
            this.objectName = objectName;
        }

        public String getObjectName() {
            return objectName;
        }

        public SystemObject getParentObject() {
            return parentObject;
        }

        /**
         * Builds "folder: name"; with a folder named "Docs" and the name "notes" it gives "Docs:
         * notes", and with no folder it gives "<null>: notes".
         */
        public String toString() {
            String path = "";

            if( this.parentObject == null ) {
                path += "<null>: ";
            } else {
                path += this.parentObject.getName() + ": ";
            }

            path += this.objectName;

            return path;
        }
    }
}
