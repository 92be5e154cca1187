/*
 * Accepts system objects whose runtime class appears in a list of types, given as one class or an
 * array. A null constructor argument leaves the list null, and the filter then accepts every
 * non-null object.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjectTypeFilter implements SystemObjectFilter
{
	List acceptedTypes;

	public ObjectTypeFilter( Class singleAcceptedType )
	{
		if( singleAcceptedType != null )
		{
			acceptedTypes = new ArrayList( 1 );
			acceptedTypes.add( singleAcceptedType );
		}
	}

	public ObjectTypeFilter( Class[] acceptedTypes )
	{
		if( acceptedTypes != null )
		{
			this.acceptedTypes = Arrays.asList( acceptedTypes );
		}
	}

	public boolean accept( SystemObject object )
	{
		if( object == null )
		{
			return false;
		}
		else if( acceptedTypes != null )
		{
			// contains compares Class objects by equality, so only the exact class matches and
			// subclasses of an accepted type are rejected.
			return acceptedTypes.contains( object.getClass() );
		}
		else
		{
			return true;
		}
	}

}
