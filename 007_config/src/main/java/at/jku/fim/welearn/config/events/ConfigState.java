package at.jku.fim.welearn.config.events;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Type-safe enum with exactly two instances, MODIFIED and SAVED. The private constructor stops
 * other code from adding more, so callers may compare states with equals or ==.
 */
public final class ConfigState extends org.apache.commons.lang.enums.Enum {

    /** Configuration is in a modified state */
	public static final ConfigState MODIFIED = new ConfigState( "MODIFIED" );

	/** Configuration is in a saved state */
    public static final ConfigState SAVED = new ConfigState( "SAVED" );

	/*--------------------------------------------------------------------------
    | ( Constructor )
    --------------------------------------------------------------------------*/

    private ConfigState( String state )
    {
        // The name passed here is the key that getStateMap uses for this instance.
        super( state );
    }

	// Get map of enum objects keyed by name.
    public static Map getStateMap()
    {
    	return getEnumMap( ConfigState.class );
    }

    // Get list of enum objects.
    public static List getStateList()
    {
    	return getEnumList( ConfigState.class );
    }

    // Get iterator of enum objects.
    public static Iterator iterator (  )
    {
        return iterator( ConfigState.class );
    }

}
