package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.AbstractField;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ContinuousLayout;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.SystemObjectPropertyPanel;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Listeners for this component must implement the <code>ApplyPropertiesListener</code> interface.
 */
public class PropertiesDialog extends Dialog
{

	private static final Logger LOGGER = Logger.getLogger( PropertiesDialog.class );

	private SystemObject systemObject;
	SystemObjectPropertyPanel propertiesPanel;
	private Button applyButton;
	private Button closeButton;
	private boolean initialized = false;
	private boolean continueToRights = false;
	private MessagePanel messagePanel;

	public PropertiesDialog()
	{
		super();
	}

	/**
	 * 
	 * @param caption
	 *           The caption of the dialog
	 */
	public PropertiesDialog( String caption )
	{
		super( caption );
	}

	/**
	 * 
	 * @param caption
	 *           The caption of the dialog
	 * @param systemObject
	 *           The object whose properties are to be displayed in the dialog
	 */
	public PropertiesDialog( String caption, SystemObject systemObject )
	{
		super( caption );
		setSystemObject( systemObject );
		// systemObject must be non-null here. open() uses the name "<oid>_properties" to find a
		// dialog that is already open for the same object.
		this.setName( systemObject.getOid().toString() + "_properties" );
	}

	/**
	 * 
	 * @param caption
	 *           The caption of the dialog
	 * @param systemObject
	 *           The object whose properties are to be displayed in the dialog
	 * @param continueToRights
	 *           If set to true, a &quot;Change rights&quot; button will be displayed. When the user pushes that button, the apply event is fired and then the dialog is closed using
	 *           &quot;true&quot; as return code.
	 */
	public PropertiesDialog( String caption, SystemObject systemObject, boolean continueToRights )
	{
		// Chains to the two-argument constructor so the window name is set as well.
		this( caption, systemObject );
		this.continueToRights = continueToRights;
	}

	public void setSystemObject( SystemObject systemObject )
	{
		this.systemObject = systemObject;
	}

	public void attach()
	{
		super.attach();
		// The interface is built on the first attach only, so reattaching does not add the
		// components twice. systemObject must be set before then.
		if( !initialized )
		{
			createInterface();
			initialized = true;
		}
	}

	private void createInterface()
	{
		this.setBorder( BORDER_NONE );
		this.setWidth( 600 );
		this.setHeight( 500 );
		this.setLayout( new ContinuousLayout( true ) );

		try
		{
			// The panel works on systemObject.mutableInstance(), not on systemObject itself.
			propertiesPanel = new SystemObjectPropertyPanel( systemObject.mutableInstance() );

			messagePanel = new MessagePanel();
			// Stays hidden until a save fails.
			messagePanel.setVisible( false );
			propertiesPanel.addComponent( messagePanel );

			Form basicProperties = propertiesPanel.addBasicComponentProperties( (Person)getApplication().getUser() );
			setFocusedComponent( basicProperties.getField( "Name" ) );

			addComponent( propertiesPanel );

			OrderedLayout orderedLayout = new OrderedLayout( OrderedLayout.ORIENTATION_HORIZONTAL );
			orderedLayout.setStyle( "form" );

			orderedLayout.addHorizontalGlue();

			if( continueToRights )
			{
				// Change rights and OK both apply the changes and fire the event. They differ only
				// in the close value: TRUE here, FALSE for OK, so the caller can tell which was
				// pressed.
				orderedLayout.addComponent( new Button( "Change rights", new Button.ClickListener()
				{
					public void buttonClick( Button.ClickEvent event )
					{
						try
						{
							propertiesPanel.apply();
							fireEvent( new ApplyPropertiesEvent( PropertiesDialog.this ) );
							close( Boolean.TRUE );
						}
						catch( Exception e )
						{
							// On failure no event is fired and the dialog stays open with the
							// error shown.
							messagePanel.showMessage( "<strong>Error while saving your changes:</strong> " + e.getMessage(), 0 );
						}
					}
				} ) );
			}

			applyButton = new Button( "   OK   ", new Button.ClickListener()
			{
				public void buttonClick( Button.ClickEvent event )
				{
					try
					{
						propertiesPanel.apply();
						fireEvent( new ApplyPropertiesEvent( PropertiesDialog.this ) );
						close( Boolean.FALSE );
					}
					catch( Exception e )
					{
						messagePanel.showMessage( "<strong>Error while saving your changes:</strong> " + e.getMessage(), 0 );
					}
				}
			} );
			orderedLayout.addComponent( applyButton );

			closeButton = new Button( "Cancel", new Button.ClickListener()
			{
				public void buttonClick( Button.ClickEvent event )
				{
					close();
				}
			} );
			orderedLayout.addComponent( closeButton );

			applyButton.dependsOn( basicProperties );

			// This must come after the buttons and propertiesPanel are created, because the object
			// adds its own tabs through addProperties, which uses both.
			systemObject.addObjectProperties( this );
			propertiesPanel.addComponentAtBottom( orderedLayout );
		}
		catch( Exception e )
		{
			LOGGER.error( e );
			throw new RuntimeException( e );
		}
	}

	/**
	 * Valid only after createInterface has run; before the first attach propertiesPanel and
	 * applyButton are null. A null form is ignored.
	 */
	public void addProperties( String tabCaption, Form propertyForm )
	{
		if( propertyForm != null )
		{
			propertiesPanel.addProperties( tabCaption, propertyForm );
			applyButton.dependsOn( propertyForm );
		}
	}

	public void addProperties( String tabCaption, Panel propertyPanel )
	{
		if( propertyPanel != null )
		{
			propertyPanel.setCaption( tabCaption );
			propertyPanel.setStyle( "light" );
			propertiesPanel.addComponent( propertyPanel );
			applyButton.dependsOn( propertyPanel );
		}
	}

	public Form createBeanPropertySet( String[] attributeNames )
	{
		return propertiesPanel.createBeanPropertySet( attributeNames );
	}

	public AbstractField getField( Object propertyId )
	{
		return propertiesPanel.getField( propertyId );
	}

	/**
	 * Adds the apply properties listener
	 * 
	 * @param listener
	 *           the ApplyPropertiesListener
	 */
	public void addListener( ApplyPropertiesListener listener )
	{
		super.addListener( PropertiesDialog.ApplyPropertiesEvent.class, listener, APPLY_PROPERTIES_METHOD );
	}

	/**
	 * Removes the apply properties listener
	 * 
	 * @param listener
	 *           the ApplyPropertiesListener to be removed.
	 */
	public void removeListener( ApplyPropertiesListener listener )
	{
		super.removeListener( PropertiesDialog.ApplyPropertiesEvent.class, listener );
	}

	// Provide convenient access to CommandManager
	public void open()
	{
		Application app = CommandManager.application();
		if( app != null )
		{
			if( this.getName() != null )
			{
				Window w = app.getWindow( getName() );
				if( w == null )
				{
					app.addWindow( this );
				}
				else
				{
					w.requestRepaint();
				}
			}
			else
				app.addWindow( this );
		}
		else
			throw new RuntimeException( "Unable to retrieve the current Application object." );
	}

	/**
	 * Interface implemented by listeners for this component.
	 */
	public static interface ApplyPropertiesListener
	{
		/**
		 * This method is invoked whenever the user applies the properties of the dialog.
		 * 
		 * @param event
		 *           the event carrying the dialog
		 */
		public void applyProperties( PropertiesDialog.ApplyPropertiesEvent event );
	}

	private static final java.lang.reflect.Method APPLY_PROPERTIES_METHOD;

	/**
	 * Resolved once when the class loads. If the method cannot be found, class initialization
	 * fails.
	 */
	static
	{
		try
		{
			APPLY_PROPERTIES_METHOD = PropertiesDialog.ApplyPropertiesListener.class.getDeclaredMethod( "applyProperties", new Class[] { PropertiesDialog.ApplyPropertiesEvent.class } );
		}
		catch( java.lang.NoSuchMethodException e )
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Fired only by the Change rights and OK buttons after a successful apply.
	 */
	public class ApplyPropertiesEvent extends Component.Event
	{

		public ApplyPropertiesEvent( PropertiesDialog component )
		{
			super( component );
		}

		public PropertiesDialog getDialog()
		{
			// The cast holds because the constructor accepts only a PropertiesDialog as source.
			return (PropertiesDialog)super.getSource();
		}
	}

}
