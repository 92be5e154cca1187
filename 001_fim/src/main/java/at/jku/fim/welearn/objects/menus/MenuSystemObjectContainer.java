/*
 * Serves a menu's contents as a table of child objects while also acting as a single-valued
 * property whose value is the object the user picked. Only the download, icon and name columns are
 * offered; name cells become link buttons when rights and capabilities allow, and a click flows
 * through ObjectSelectionListener to selectObject and setValue. setValue stores the selection and,
 * once any listener has been added, fires a value-change event through a lazily created
 * EventRouter. Download cells get a kilobyte size caption, and path-based navigation always
 * throws.
 */
package at.jku.fim.welearn.objects.menus;

import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.filemanager.util.SystemObjectContainer;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.event.EventRouter;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Locale;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class MenuSystemObjectContainer
extends SystemObjectContainer
implements Property, Property.ValueChangeNotifier
{

    private static final Logger LOGGER =
        Logger.getLogger(SystemObjectContainer.class);

    /**
     * Column ids for this container; the static block fills the list and then swaps it for an
     * unmodifiable view, so any later add on it throws UnsupportedOperationException.
     */
    public static Collection MENU_OBJECT_PROPERTIES = new ArrayList();
    /**
     * Listener method looked up once by reflection and handed to EventRouter, which uses it to
     * know what to invoke on every registered ValueChangeListener.
     */
    private static final Method VALUE_CHANGE_METHOD;

    static
    {
        MENU_OBJECT_PROPERTIES.add( PROPERTY_DOWNLOAD );
        MENU_OBJECT_PROPERTIES.add( PROPERTY_ICON );
        MENU_OBJECT_PROPERTIES.add( PROPERTY_NAME );
        MENU_OBJECT_PROPERTIES =
            Collections.unmodifiableCollection( MENU_OBJECT_PROPERTIES );

        try
        {
            // If the lookup fails, the RuntimeException aborts class initialisation, so the class
            // cannot be used at all.
            VALUE_CHANGE_METHOD =
                Property.ValueChangeListener.class.getDeclaredMethod(
                    "valueChange", new Class[]{Property.ValueChangeEvent.class});
        }
        catch( NoSuchMethodException e )
        {
            // This really shouldn't happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * German symbols make '.' the grouping separator and ',' the decimal mark, so 1234567 formats
     * as "1.234.567". DecimalFormat is not thread-safe, which is why this shared instance is only
     * used inside a synchronized block.
     */
    private static NumberFormat SIZE_FORMAT = new DecimalFormat(
        "###,###,###,###,###,##0.###", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * Current property value; null until setValue is called, and null again whenever
     * setValue(null) clears it.
     */
    private SystemObject selected;
    /**
     * Stays null until the first addListener; a null router means setValue fires no event and
     * removeListener does nothing.
     */
    private EventRouter eventRouter = null;

    public MenuSystemObjectContainer( SystemObject systemObject, Person user )
    {
        super( systemObject, user );
    }

    public MenuSystemObjectContainer( SystemObject systemObject, Person user,
        SystemObjectFilter filter )
    {
        super( systemObject, user, filter );
    }

    /**
     * Always throws, so callers must not route path-change buttons to a menu container.
     */
    public void actionChangeCurrentPath( Button.ClickEvent event )
    {
        throw new NotImplementedException( getClass()
            + " does not support the method changeCurrentPath()" );
    }

    public Collection getContainerPropertyIds()
    {
        return MENU_OBJECT_PROPERTIES;
    }

    /**
     * Always throws; menus are positioned with setCurrentObject instead of a path string.
     */
    public void setCurrentDirectory( String stringPath )
    {
        throw new NotImplementedException( getClass()
            + " does not support the method setCurrentDirectory()" );
    }

    public void setCurrentObject( SystemObject systemObject )
    {
        // The current object is stored first so that refresh rebuilds the rows from the new
        // object.
        internalSetCurrentObject( systemObject );
        refresh();
    }

    protected Component getDownloadComponent( SystemObject systemObject,
        Capabilities capabilities, RightsManager rights )
    {

        Component result = super.getDownloadComponent( systemObject,
            capabilities, rights );

        // Labels keep the caption the superclass gave them; any other component gets the size
        // text, which is empty when the object's size is not positive.
        if( !(result instanceof Label) )
        {
            result.setCaption( getObjectSizeString(systemObject) );
        }

        return result;
    }

    protected Component getNameComponent( SystemObject systemObject,
        Capabilities capabilities, RightsManager rights )
    {

        Component result = null;

        // Three outcomes: an operable, non-Menu object with execute rights (plus read rights for
        // files) is a link only when isObjectExecutionAllowed agrees; otherwise a browsable object
        // with execute rights is always a link; everything else is a plain label.
        try
        {
            // Menu does not get the button.
            // The executing user needs execute rights.
            // If the element is a file (==FileWrapper), then the user also needs
            // read rights.
            if( capabilities.isOperable() &&
                !(systemObject instanceof Menu) &&
                (!(systemObject instanceof FileWrapper) ||
                    rights.checkRead(getCurrentUser(), systemObject) ) &&
                    rights.checkExecute(getCurrentUser(), systemObject) )
            {

                // CALL THE METHOD isObjectExecutionAllowed() !!
                if( isObjectExecutionAllowed() )
                {
                    // Make the object name a clickable button
                    result = new Button(systemObject.getName(),
                        new ObjectSelectionListener(systemObject));
                    ((Button)result).setStyle("link");
                }
                else
                {
                    // Make the object name just a label
                    result = new Label( systemObject.getName() );
                }
            }
            else if( capabilities.isBrowsable() &&
                rights.checkExecute(getCurrentUser(), systemObject) )
            {
                // Make the object name a clickable button
                result = new Button(systemObject.getName(),
                    new ObjectSelectionListener(systemObject));
                ((Button)result).setStyle("link");

            }
            else
            {
                // Make the object name just a label
                result = new Label( systemObject.getName() );
            }
        }
        catch( Exception ex )
        {
            // Any exception from the rights checks or component creation degrades the cell to a
            // plain name label instead of breaking the table.
            LOGGER.error(ex);
            result = new Label( systemObject.getName() );
        }

        return result;
    }

    public void addListener(ValueChangeListener listener)
    {
        if( eventRouter == null )
        {
            eventRouter = new EventRouter();
        }

        // Each listener is registered for the value-change event type together with
        // VALUE_CHANGE_METHOD, so fireEvent calls valueChange on it.
        eventRouter.addListener(Property.ValueChangeEvent.class, listener,
            VALUE_CHANGE_METHOD);
    }

    public Class getType()
    {
        return SystemObject.class;
    }

    public Object getValue()
    {
        return selected;
    }

    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * Removing a listener before any was added is a no-op.
     */
    public void removeListener( ValueChangeListener listener )
    {
        if( eventRouter == null )
        {
            return;
        }

        eventRouter.removeListener( Property.ValueChangeEvent.class, listener,
            VALUE_CHANGE_METHOD );
    }

    /**
     * The read-only flag is not stored, so isReadOnly stays false whatever is passed here.
     */
    public void setReadOnly( boolean readOnly )
    {
        // Ignore this.
    }

    public void setValue( Object value )
        throws ReadOnlyException, ConversionException
    {

        // Null is accepted and clears the selection; any non-SystemObject value is rejected before
        // selected is touched.
        if( value != null && !(value instanceof SystemObject) )
        {
            throw new ConversionException("Expected SystemObject, instead got: "
                + value);
        }

        selected = (SystemObject)value;
        // No listener has been registered yet
        if( eventRouter != null )
        {
            // The event fires on every accepted call, even when the new value equals the old one.
            eventRouter.fireEvent( new ValueChangeEvent() );
        }
    }

    protected void selectObject( SystemObject selection )
    {
        // Clicks on name buttons land here, so a selection always goes through setValue and its
        // event.
        setValue( selection );
    }

    private String getObjectSizeString( SystemObject systemObject )
    {

        String displayString = "";
        // Sizes are rounded up to whole kilobytes: 1500 bytes gives 1500/1024 = 1.46, ceil 2, so
        // "2 KB"; 1048576 bytes gives 1024 and "1.024 KB". A size of zero or below yields the
        // empty string.
        long bytes = systemObject.getSize();

        // Only show the size, if it has been set.
        if( bytes > 0 )
        {
            // Round up to the next integer KiloByte
            bytes = (long)Math.ceil( bytes / 1024.0 );

            synchronized( SIZE_FORMAT )
            {
                displayString = SIZE_FORMAT.format( bytes ) + " KB";
            }
        }

        return displayString;
    }

    /**
     * One instance per name button, bound to that row's object so the click selects exactly it.
     */
    private class ObjectSelectionListener
        implements Button.ClickListener
    {
        private SystemObject targetObject;

        ObjectSelectionListener( SystemObject targetObject )
        {
            this.targetObject = targetObject;
        }

        public void buttonClick( Button.ClickEvent event )
        {
            selectObject( targetObject );
        }
    }

    /**
     * Both the event source and getProperty() are the enclosing container, so listeners read the
     * new selection through getProperty().getValue().
     */
    private class ValueChangeEvent
        extends EventObject
        implements Property.ValueChangeEvent
    {

        ValueChangeEvent()
        {
            super( MenuSystemObjectContainer.this );
        }

        public Property getProperty()
        {
            return MenuSystemObjectContainer.this;
        }
    }
}
