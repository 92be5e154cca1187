/*
 * Builds the icon and the clickable name shown for each child object in a file-manager listing,
 * both marked by the manager window's clipboard state, where copied takes precedence over cut.
 * getIcon and getNameComponent both ask the manager window whether a child is copied or cut, so
 * the window has to be set before either runs. getNameComponent checks capabilities and rights in
 * order to pick a path-changing button, a URL link, a start button or a plain label. Any exception
 * while building either part falls back to a default icon or a plain label.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.Url;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Link;

public class FileManagerObjectContainer extends SystemObjectContainer
{
	/**
	 * Supplies the clipboard state (isCopied/isCut) used for styling and startObject for
	 * launching; it can be replaced later through setManagerWindow.
	 */
	private SystemObjectManagerWindow managerWindow;

	public FileManagerObjectContainer( SystemObjectManagerWindow managerWindow, SystemObject objectToContain, Person user )
	{
		super( objectToContain, user );
		this.setManagerWindow( managerWindow );
	}

	public FileManagerObjectContainer( SystemObjectManagerWindow managerWindow, SystemObject objectToContain, Person user, SystemObjectFilter filter )
	{
		super( objectToContain, user, filter );
		this.setManagerWindow( managerWindow );
	}

	public SystemObjectManagerWindow getManagerWindow()
	{
		return managerWindow;
	}

	public void setManagerWindow( SystemObjectManagerWindow managerWindow )
	{
		this.managerWindow = managerWindow;
	}

	protected Resource getIcon( SystemObject child )
	{
		Resource icon = null;

		try
		{
			Image image = Util.fetchImage( "resources/", child );
			// The copied check comes first, so an object reported as both copied and cut is drawn
			// as copied.
			if( managerWindow.isCopied( child ) )
			{
				Util.renderCopied( image );
			}
			else if( managerWindow.isCut( child ) )
			{
				Util.renderCut( image );
			}
			icon = new ExternalResource( image.getSource() );
		}
		catch( Exception e )
		{
			// Any exception from fetching, marking or wrapping the image yields the shared default
			// icon instead of propagating.
			icon = FileTypeResolver.DEFAULT_ICON;
		}

		return icon;
	}

	protected Component getNameComponent( final SystemObject object, Capabilities objectCapabilities, RightsManager rightsManager )
	{
		Component nameComponent = null;

		/*
		 * try to get an object with which the user can start working
		 */
		try
		{
			// Browsable is tested first, so an object that is both browsable and operable gets the
			// path-changing button when the user has execute rights; without execute rights it is
			// then tried against the operable branch below.
			if( objectCapabilities.isBrowsable() && rightsManager.checkExecute( getCurrentUser(), object ) )
			{
				/*
				 * if object is browsable, use a button which changes the current path
				 */
				nameComponent = new Button( object.getName(), this, "actionChangeCurrentPath" );
			}
			else if( objectCapabilities.isOperable() && ( !( object instanceof FileWrapper ) || rightsManager.checkRead( getCurrentUser(), object ) ) && rightsManager.checkExecute( getCurrentUser(), object ) )
			{
				// This branch is reached only with execute rights, and read rights are also
				// demanded when the object is a FileWrapper; isObjectExecutionAllowed then chooses
				// between an active component and a plain label.
				if( isObjectExecutionAllowed() )
				{
					final SystemObject realObject;
					// The link target and the start call use this resolved object, while the
					// displayed text still comes from the listed object's name.
					realObject = SystemObjectHelper.getRealObject( object );
					if( realObject instanceof Url && ( (Url)realObject ).getOpenInNewWindow() )
					{
						Link ahref = new Link( object.getName(), new ExternalResource( ( (Url)realObject ).getUrl() ) );
						// The target window is named after the object's oid and sized 800 by 600.
						ahref.setTargetName( realObject.getOid().toString() );
						ahref.setTargetWidth( 800 );
						ahref.setTargetHeight( 600 );
						nameComponent = ahref;
					}
					else
					{
						final Button button = new Button( object.getName() );
						button.setStyle( "link" );
						button.addListener( new Button.ClickListener()
						{
							public void buttonClick( Button.ClickEvent event )
							{
								// The field is read at click time, not when the button is built,
								// so a window swapped in later through setManagerWindow is used
								// and a null window makes the click do nothing.
								if( managerWindow != null )
								{
									managerWindow.startObject( realObject );
								}
							}
						} );
						nameComponent = button;
					}
				}
				else
				{
					nameComponent = new Label( object.getName() );
				}
			}
			else
			{
				/*
				 * if object is not operable (e.g. folder, directories...), display simple label
				 */
				nameComponent = new Label( object.getName() );
			}
		}
		catch( Exception e )
		{
			/*
			 * exception, display simple label to indicate name of object
			 */
			nameComponent = new Label( object.getName() );
		}

		// Styling runs after every branch, the exception fallback included, and overrides the
		// "link" style set on the start button earlier.
		if( managerWindow.isCopied( object ) )
		{
			nameComponent.setStyle( "link-copied" );
		}
		else if( managerWindow.isCut( object ) )
		{
			nameComponent.setStyle( "link-cut" );
		}
		else
		{
			nameComponent.setStyle( "link" );
		}

		return nameComponent;
	}
}
