/*
 * Decides which table items may be selected for opening: only SystemObject items that the current
 * user may read and that are neither Folder nor Menu. Rights come from the RightsManager singleton
 * on each call, so a change in rights takes effect the next time selectability is checked.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.menus.Menu;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.widgets.ui.Table;

import org.apache.log4j.Logger;

public class OpenObjectSelectionModel implements Table.SelectionModel
{
	private static final Logger LOGGER = Logger.getLogger( OpenObjectSelectionModel.class );

	private Person currentUser;

	public OpenObjectSelectionModel( Person currentUser )
	{
		this.currentUser = currentUser;
	}

	public boolean isSelectable( Object itemId )
	{
		if( itemId != null && ( itemId instanceof SystemObject ) )
		{
			SystemObject object = (SystemObject)itemId;
			RightsManager rightsManager = RightsManager.instance();
			try
			{
				if( rightsManager.checkRead( currentUser, object ) && !( object instanceof Folder ) && !( object instanceof Menu ) )
				{
					return true;
				}
			}
			catch( PersistenceException e )
			{
				// error while retrieving rights, therefore not selectable for the moment
				LOGGER.error( e );
			}
		}
		// Reached for non-SystemObject or null items, unreadable objects, folders, menus, and for
		// any PersistenceException during the rights lookup, which is logged rather than
		// propagated.
		return false;
	}

}
