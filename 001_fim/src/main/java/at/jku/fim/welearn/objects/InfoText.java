/*
 * InfoText keeps a headline and an HTML message, and shows them to users who may read it. Operate
 * refreshes the object from persistence, checks read rights and places the message in an InfoBox
 * inside two nested, centred tables. The headline and message can be edited in two ways: through
 * the bean property form in addObjectProperties, or through the ChangeProperties dialog, which is
 * built on init and read back on apply. Both setters wrap their write in a locked persistence
 * transaction. Export and the memento pair work from the same two fields.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.engine.html.HTMLUtilities;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.DlgEditField;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.HTMLConstraint;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.system.object.dialog.TextConstraint;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * InfoText is a class which represents an infotext. <br/>
 * The title of this text object can be changed through the properties dialog.
 */
public class InfoText extends SystemObject {
    static final long serialVersionUID = 2853687280427640732L;

    private static final Logger logger = Logger
            .getLogger(InfoText.class);

    /**
     * addDialog registers its dialog elements under these keys, and exchangeProperties finds them
     * again by the same keys, so the two must stay in step.
     */
    private static final String DLGMSG = "itmsg"; //$NON-NLS-1$

    private static final String DLGTIT = "ittit"; //$NON-NLS-1$

    /**
     * Runs after super so these three flags override whatever the superclass set: the object can
     * be operated and its properties changed, but it cannot be executed.
     */
    @Override
    public void doCommand( Capabilities caps ) {
        super.doCommand( caps );
        caps.setOperable( true );
        caps.setExecutable( false );
        caps.setChgProperties( true );
    }

    /**
     * Refreshes before the rights check, so the rendered values match the persisted state. If the
     * user may not read the object, the method returns without setting any output.
     */
    @Override
    public void doCommand( Operate operate ) throws AccessViolationException,
            PersistenceException {
        // get up to date information
        PersistenceManager.instance().refresh( this );
        if( !SystemObjectHelper.ensureUserCanRead( operate, this ) ) {
            return;
        }

        // outer table spanning the full width
        Table vtable = new Table();
        vtable.setHorizontalAlign( HorizontalAlign.CENTER );
        vtable.setWidth( "100%" ); //$NON-NLS-1$
        Row vrow = new Row();
        Cell vcell = new Cell();
        vrow.addCell( vcell );
        vtable.addRow( vrow );

        // horizontal alignment (in the middle of the window)
        Table table = new Table();
        vcell.addElement( table );
        table.setWidth( "85%" ); //$NON-NLS-1$
        table.setHorizontalAlign( HorizontalAlign.CENTER );
        Row row = new Row();
        Cell cell = new Cell();
        row.addCell( cell );
        table.addRow( row );

        // actual text
        InfoBox infobox = new InfoBox();
        infobox.setTitle( this.headline );
        // The message goes out as HtmlText, so whatever markup HTMLUtilities.validateTags left in
        // it in setMessage is rendered as HTML.
        infobox.addElement( new HtmlText( this.message ) );
        cell.addElement( infobox );

        // Wrap up
        Container overallCont = new Container();
        overallCont.addElement( new Break() );
        overallCont.addElement( vtable );

        SingleOutput output = new SingleOutput( this );
        output.addElement( overallCont );
        operate.setOutput( output );
    }

    /**
     * Adds dialogs for InfoText properties.
     * 
     * @param dialog The dialog to which the properties will be added.
     * @exception at.jku.fim.welearn.persistence.PersistenceException
     */
    public void addObjectProperties( PropertiesDialog dialog )
            throws PersistenceException, AccessViolationException {
        super.addObjectProperties( dialog );

        // The property names here must match the getField lookups below. The casts to TextField
        // assume the form created text fields for these properties.
        Form itProps = dialog.createBeanPropertySet( new String[] { "title", //$NON-NLS-1$
                "message" } ); //$NON-NLS-1$
        dialog.addProperties( "InfoText Properties", itProps ); //$NON-NLS-1$
        // The title must be 1 to 256 characters long, while the message has only a minimum length
        // of 1.
        itProps.getField( "title" ).addValidator( //$NON-NLS-1$
                new StringValidator( 1, 256, false, null ) );
        ( (TextField) itProps.getField( "title" ) ).setColumns( 40 ); //$NON-NLS-1$
        TextField msgField = (TextField) itProps.getField( "message" ); //$NON-NLS-1$
        msgField.addValidator( new StringValidator( 1, -1, false, null ) );
        msgField.setReadThrough( true );
        msgField.setColumns( 40 );
        msgField.setRows( 5 );
        msgField.setWysiwygEditingEnabled( true );
    }

    /**
     * On init the dialog is filled from the current field values; on apply its values are written
     * back. Any other state does nothing beyond what super does.
     */
    @Override
    public void doCommand( ChangeProperties changeprop )
            throws PersistenceException, AccessViolationException {

        super.doCommand( changeprop );
        if( changeprop.isInit() ) {
            addDialog( changeprop );
        } else if( changeprop.isApplied() ) {
            exchangeProperties( changeprop );
        }

    }

    // ------------------- private methods ------------------------

    private static final String DIALOG = "itdlg"; //$NON-NLS-1$

    /**
     * This caps the title in the dialog path at 50, whereas the bean form in addObjectProperties
     * allows up to 256.
     */
    private static final int DLGTIT_LEN = 50;

    private void addDialog( ChangeProperties changeprop ) {
        SingleDialog data = new SingleDialog( InfoText.DIALOG,
                "InfoText Properties" );

        EditLine line = new EditLine( InfoText.DLGTIT, "Title:", this.headline ); //$NON-NLS-1$
        line.addConstraint( new TextConstraint( DLGTIT_LEN ) );
        data.addElement( line );

        DlgEditField field = new DlgEditField( DLGMSG, "Text:", this.message );//$NON-NLS-1$
        // The pattern matches opening and closing b, u and i tags, for example <b> and </i>.
        field.addConstraint( new HTMLConstraint( "</?[bui]>" ) ); //$NON-NLS-1$
        data.addElement( field );

        changeprop.addDialog( data );
    }

    private void exchangeProperties( ChangeProperties changeprop )
            throws PersistenceException, AccessViolationException {

        // The casts below rely on addDialog having added an EditLine under DLGTIT and a
        // DlgEditField under DLGMSG to this dialog.
        SingleDialog dialog = changeprop.findDialog( DIALOG );

        EditLine line = (EditLine) dialog.findDialogElement( DLGTIT );
        String headline = line.getText();
        // Each setter opens and ends its own transaction. The title is therefore ended as
        // successful before the message is set, so a failure in setMessage leaves the new title in
        // place.
        this.setTitle( headline );

        DlgEditField field = (DlgEditField) dialog.findDialogElement( DLGMSG );
        String message = field.getText();
        this.setMessage( message );
    }

    // ------------------- private variables ------------------------

    private String message;

    /**
     * The headline is reached both as the title property and as the headline property.
     */
    private String headline;

    // ------------------- accessor methods ------------------------

    /**
     * Get the message property of the object.
     * 
     * @return The message property.
     */
    public String getMessage() {
        return this.message;
    }// getMessage()

    /**
     * Sets the message property of the object.
     * 
     * @param message The message property.
     * @exception at.jku.fim.welearn.persistence.PersistenceException
     */
    public void setMessage( String message ) throws PersistenceException,
            AccessViolationException {
        // success becomes true only after the lock and the assignment succeed. If either throws,
        // the finally block ends the transaction with false and the exception propagates.
        PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean success = false;
        try {
            pm.lock( this );
            // The message is stored as the result of validateTags, not as the raw argument.
            this.message = HTMLUtilities.validateTags( message );
            success = true;
        } finally {
            pm.endTransaction( success );
        }
    }// setMessage()

    /**
     * Get the title of the InfoText.
     * 
     * @return The title of this InfoText object.
     */
    public String getTitle() {
        return this.headline;
    }// getTitle()

    /**
     * Sets the title of this InfoText object.
     * 
     * @param headline The title of this InfoText object.
     * @exception at.jku.fim.welearn.persistence.PersistenceException
     */
    public void setTitle( String headline ) throws PersistenceException,
            AccessViolationException {
        PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean success = false;
        try {
            pm.lock( this );
            // Unlike setMessage, the headline is stored exactly as passed, with no tag validation.
            this.headline = headline;
            success = true;
        } finally {
            pm.endTransaction( success );
        }
    }// setTitle()

    /**
     * @see at.jku.fim.welearn.system.object.SystemObject#export
     */
    public void export( ZipOutputStream outs, Person base, String path )
            throws PersistenceException, AccessViolationException,
            ExportException {
        // Without read rights, export returns silently: nothing is written and no exception is
        // raised.
        if( RightsManager.instance().checkRead( base, this ) ) {
            PersistenceManager.instance().refresh( this );

            try {
                SystemObjectHelper.exportDefaultOutput( this, base, outs, path,
                        getName() );
            } catch( URISyntaxException e ) {
                logger.error( e );
                throw new ExportException( e );
            } catch( IOException e ) {
                logger.error( e );
                throw new ExportException( e );
            }

        }
    }

    /**
     * Alias for getTitle, so the headline and title accessors read the same field.
     */
    public String getHeadline() {
        return getTitle();
    }

    /**
     * Sets a new headline.
     * 
     * @param headline The new headline.
     */
    public void setHeadline( String headline ) throws PersistenceException,
            AccessViolationException {
        setTitle( headline );
    }

    /**
     * @see at.jku.fim.welearn.system.object.Memento
     */
    public void setMemento( Memento memento ) {

        // The cast requires a memento produced by InfoText.getMemento. The object's own fields are
        // restored first, then the wrapped superclass memento is handed to super.
        MyMemento state = (MyMemento) memento;

        state.restore( this );
        super.setMemento( state.memento );
    }

    /**
     * @see at.jku.fim.welearn.system.object.Memento
     */
    public Memento getMemento() {
        // Pairs a snapshot of this object's fields with the superclass's own memento, so that
        // setMemento can restore both levels.
        Memento superMemento = super.getMemento();
        return new MyMemento( this, superMemento );
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Appends both fields in quotes to the superclass representation; a null field appears as
        // null.
        String repr = super.toString();
        repr += " message=\"" + message + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        repr += " headline=\"" + headline + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        return repr;
    }

    /**
     * Holds references to the headline and message Strings together with the superclass memento.
     * Because the setters replace these references rather than changing the strings, later edits
     * leave the snapshot unchanged.
     */
    private static class MyMemento implements Memento {
        /**
         * Writes the saved message and headline back into the given InfoText.
         */
        private void restore( InfoText it ) {
            // Assigns the fields directly, bypassing setTitle and setMessage, so no transaction,
            // lock or tag validation takes place here.
            it.headline = this.headline;
            it.message = this.message;

        }

        private MyMemento( InfoText it, Memento memento ) {
            this.memento = memento;
            this.message = it.message;
            this.headline = it.headline;
        }

        private String message;

        private String headline;

        private Memento memento;
    }
}
