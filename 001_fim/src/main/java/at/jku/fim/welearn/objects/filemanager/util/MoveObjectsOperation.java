/*
 * Moves a list of system objects into one target container and reports the outcome through the
 * Operation callbacks, passing the moved count as an Integer. The target path is built once and
 * every object's own path is derived from the object itself. The loop stops at the first
 * exception, so objects moved before it stay moved and fireError reports how many got through.
 * When the list is null, neither callback fires.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class MoveObjectsOperation extends Operation
{
	private static final Logger LOGGER = Logger.getLogger( MoveObjectsOperation.class );

	List objects;
	SystemPath sourcePath;
	SystemObject targetContainer;
	String targetContainerName;
	Person currentUser;
	/**
	 * Counts successful moves; it is incremented only after moveSystemObject returns and is
	 * reported by both callbacks.
	 */
	int numObjectsMoved = 0;

	public MoveObjectsOperation( Window mainWindow, List objects, SystemPath sourcePath, SystemObject targetContainer, String targetContainerName, Person currentUser )
	{
		super( mainWindow );

		this.objects = objects;
		this.sourcePath = sourcePath;
		this.targetContainer = targetContainer;
		this.targetContainerName = targetContainerName;
		this.currentUser = currentUser;
	}

	public void start()
	{
		if( objects != null )
		{
			try
			{
				SystemPath targetPath = SystemObjectHelper.createPath( this.targetContainer );
				String targetPathAsString = targetPath.toString();
				for( Iterator it = objects.iterator(); it.hasNext(); )
				{
					SystemObject object = (SystemObject)it.next();
					// The target goes in both as a string and as the path object, computed once
					// above.
					SystemObjectHelper.moveSystemObject( SystemObjectHelper.createPath( object ).toString(), targetPathAsString, targetPath, this.currentUser );

					numObjectsMoved++;
				}

				fireCompleted( "Moved " + numObjectsMoved + " object(s) to " + this.targetContainerName + ".", new Integer( numObjectsMoved ) );
			}
			catch( Exception e )
			{
				String errorText;

				// A message-less exception, such as one with a null message, gets the generic
				// clipboard text, so three objects moved before a failure read "... cannot be
				// moved. 3 objects(s) were moved ...".
				if( e.getMessage() != null )
				{
					errorText = "Error while moving: " + e.getMessage() + ". ";
				}
				else
				{
					errorText = "Error while moving: One or more of the objects in the clipboard" + " cannot be moved. ";
				}

				LOGGER.error( e );

				fireError( errorText + numObjectsMoved + " objects(s) were moved" + " before the error occured.", new Integer( numObjectsMoved ) );
			}
		}
	}
}
