package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.objects.statistics.util.ParameterizedStatistics;
import at.jku.fim.welearn.objects.statistics.util.SingleStatisticsConfiguration;
import at.jku.fim.welearn.objects.user.Person;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Simple wrapper around a LinkedList to store Statistics.  The order in which
 * statistics are moved (up/down) is preserved.
 *
 */
public class StatisticsList implements Serializable
{
    /*
     * Used by Java to verify correctness of instances during de-serialization.
     */
    private static final long serialVersionUID = -1591540055521218930L;

    /**
     * the list of statistics in this container
     */
    private LinkedList statisticsList;

    /**
     * Constructor
     */
    public StatisticsList ( )
    {
        // The list holds only ParameterizedStatistics; both add methods wrap or filter so that
        // getByNumber and setCurrentUser can cast every entry.
        statisticsList = new LinkedList ( );
    }

    /**
     * Add a parameterized statistics instance to this container
     * @param streamlined   the statistics object to add
     */
    public void addStatistics ( ParameterizedStatistics streamlined )
    {
        // A null argument is ignored rather than stored, so no null entry ever reaches the loops
        // below.
        if ( streamlined != null )
            statisticsList.addLast ( streamlined );
    }

    /**
     * Add a parameterized statistics instance to this container
     * @param statsConfig   the statistics configuration object to add
     */
    public void addStatistics ( SingleStatisticsConfiguration statsConfig )
    {
        if ( statsConfig != null )
        {
            // Each configuration gets its own fresh wrapper, so adding the same configuration
            // twice yields two independent entries.
            ParameterizedStatistics streamlined = new ParameterizedStatistics ( statsConfig );
            statisticsList.addLast ( streamlined );
        }
    }

    /**
     * Remove the statistics object at position number from this container
     * @param number    The <em>list</em> position number that should be removed
     */
    public void removeStatistics ( int number )
    {
        // An index outside 0..size-1 is silently ignored, including any index on an empty list.
        if ( number >= 0 && number < statisticsList.size( ) )
            statisticsList.remove ( number );
    }

    /**
     * Move a statistics instance up in the list
     * @param number   The number of the instance to move up
     */
    public void moveUp ( int number )
    {
        // Position 0 cannot move up, and an index of size or more is ignored.
        if ( number > 0 && number < statisticsList.size( ) )
        {
            // Fetch first, then remove and reinsert one slot earlier; e.g. moveUp(2) on [A,B,C]
            // gives [A,C,B].
            Object o = statisticsList.get  ( number );
                   statisticsList.remove   ( number );
                   statisticsList.add      ( number - 1, o );
        }
    }

    /**
     * Move a statistics instance down in the list
     * @param number   The number of the instance to move down
     */
    public void moveDown ( int number )
    {
        // The last entry (size-1) cannot move down, and on an empty list no index passes this
        // check.
        if ( number >= 0 && number < statisticsList.size( ) - 1 )
        {
            // After removal the list is one shorter, so inserting at number+1 lands right after
            // the former successor; e.g. moveDown(0) on [A,B,C] gives [B,A,C].
            Object o = statisticsList.get  ( number );
                   statisticsList.remove   ( number );
                   statisticsList.add      ( number + 1, o );
        }
    }

    /**
     * Returning the Statistics instances is only interesting
     * to the using code for reading (or refreshing) data.
     * This method creates an Iterator that can be used to
     * iterate over all entries in this container.
     *
     * @return An Iterator over all entries contained in this container
     */
    public Iterator iterator ( )
    {
        // This is the live list's iterator, so adding, removing or moving entries while a caller
        // iterates makes that iterator fail on its next step; a null list yields an empty iterator
        // instead.
        if ( statisticsList != null )
            return statisticsList.iterator ( );
        return new LinkedList ( ).iterator ( );
    }

    /**
     * Getting the i-th Statistics instance contained in this
     * container is useful for updating the parameters of
     * the instance.
     *
     * @param index "index" of the list item to return
     * @return      The ParameterizedStatistics instance contained at index "index"
     */
    public ParameterizedStatistics getByNumber ( int index )
    {
        // Returns null rather than throwing for an index out of range, so callers must check for
        // null.
        if ( index >= 0 && index < statisticsList.size( ) )
            return (ParameterizedStatistics) statisticsList.get ( index );
        return null;
    }

    /**
     * Method to refresh the data for all visible instances of statistics in this container.
     *
     */
    public void refreshAllStatisticsInstances ( )
    {
        // Only refreshes instances that already exist; hidden entries and entries never created
        // are skipped, and nothing is created here.
        for ( Iterator it = statisticsList.iterator ( ); it.hasNext ( ); )
        {
            Object o = it.next ( );
            if ( o instanceof ParameterizedStatistics )
            {
                ParameterizedStatistics pStats = (ParameterizedStatistics) o;
                if ( pStats.getStatistics( ) != null && pStats.isVisible( ) )
                    if ( pStats.getStatistics( ).getInstance( ) != null )
                        pStats.getStatistics( ).getInstance( ).refresh ( );
            }
        }
    }

    /**
     * Method to force creation of all visible statistics instances in
     * this container.
     */
    public void createAllStatisticsInstances ( )
    {
        // Creates instances only for visible entries; hidden ones stay without an instance until
        // they become visible and this runs again.
        for ( Iterator it = statisticsList.iterator ( ); it.hasNext ( ); )
        {
            Object o = it.next ( );
            if ( o instanceof ParameterizedStatistics )
            {
                ParameterizedStatistics pStats = (ParameterizedStatistics) o;
                if ( pStats.getStatistics( ) != null && pStats.isVisible( ) )
                    pStats.getStatistics( ).createInstance ( );
            }
        }
    }

    /**
     * Method to set the current User on all registered StatisticsInstances
     * @param user  the user to set on every existing instance
     */
    public void setCurrentUser ( Person user )
    {
        // Applies to every entry with an existing instance, whether visible or not; entries
        // without an instance are skipped and will not hold this user later.
        for ( Iterator it = statisticsList.iterator ( ); it.hasNext ( ); )
        {
            ParameterizedStatistics pStats = (ParameterizedStatistics) it.next ( );
            StatisticsCategory instance = pStats.getStatistics ( ) != null ? pStats.getStatistics ( ).getInstance ( ) : null;
            if ( instance != null )
                instance.setCurrentUser ( user );
        }
    }
}
