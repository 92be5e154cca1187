/*
 * Shows a dialog for choosing an object. The first attach builds the interface from the
 * BaseObjectDialog path panel and objects table plus OK and Cancel buttons; later attaches reuse
 * it. When a current object is given, the view is built from its parent and the table preselects
 * that object. OK closes with TRUE and the table's value, Cancel closes with FALSE.
 */
package at.jku.fim.welearn.objects.filemanager;

import at.jku.fim.welearn.objects.filemanager.util.BaseObjectDialog;
import at.jku.fim.welearn.objects.filemanager.util.OpenObjectSelectionModel;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.DialogLayout;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class OpenObjectDialog extends BaseObjectDialog {

    private static final Logger LOGGER = Logger.getLogger(OpenObjectDialog.class);

    /**
     * Guards attach so that re-attaching the dialog does not add a second copy of every component.
     */
    private boolean initialized = false;
    /**
     * Stays null with the first and third constructors, so those open without a preselected entry.
     */
    private SystemObject current;

    public OpenObjectDialog(SystemObject objects, String title, Dialog.DialogListener dialogListener) {
        this(objects, null, title, dialogListener);
    }
    public OpenObjectDialog(SystemObject objects, SystemObject current, String title, Dialog.DialogListener dialogListener) {
        super(objects, title, dialogListener);
        this.current = current;
    }

    /**
     * Also leaves current null; the data and event name go to the base dialog unchanged.
     */
    public OpenObjectDialog(SystemObject objects, String title, Object data, String eventName) {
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

        createPathPanel();
        dialogLayout.addComponent( getPathPanel() );

        Person user = (Person)getApplication().getUser();

        // Without a current object, or when its parent cannot be loaded, null is passed to
        // createObjectsView.
        SystemObject objects = null;
        if( current != null ) {
            try {
                objects = current.getParent();
            } catch( PersistenceException e ) {
                LOGGER.error( "Could not get parent object!", e );
            }
        }

        createObjectsView( objects, user );

        // A selection model already set on the dialog is kept; only when none exists is one
        // created for the user.
        if( getSelectionModel() == null ) {
            setSelectionModel( new OpenObjectSelectionModel( user ) );
        }

        if( current != null ) {
            Table table = getObjectsTable();

            // A multi-select table takes a Set as its value, and a single-select table takes the
            // object itself, so current is wrapped in a one-element set only in the first case.
            if( table.isMultiSelect() ) {
                Set values = new HashSet( 1 );
                values.add( current );

                table.setValue( values );
            } else {
                table.setValue( current );
            }
        }

        dialogLayout.addComponent( getObjectsTable() );

        OrderedLayout buttonLayout = new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL );
        buttonLayout.addHorizontalGlue();

        Button okButton = new Button("  OK  ");
        okButton.dependsOn( getObjectsTable() );
        okButton.addListener( new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                // The result is whatever the table holds: a Set for a multi-select table,
                // otherwise a single object or nothing.
                close( Boolean.TRUE, getObjectsTable().getValue() );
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
        // Runs last so the path panel reflects the objects view built above.
        updatePath();
    }

    protected boolean isInitialized() {
        return initialized;
    }
}
