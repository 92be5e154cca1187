package at.jku.fim.welearn.objects.statistics.calc;

import org.apache.log4j.Logger;

/**
 * Base class to provide data calculation framework for statistics.
 * Provides standard refresh method, which wraps all Exceptions
 * produced by the actual data calculation in the subclass, and returns
 * whether this data is found to be valid.
 *
 */
public abstract class StatisticsDataCalculation
{
    private static final Logger logger = Logger.getLogger ( StatisticsDataCalculation.class );


    /**
     * Flag indicating whether the last refresh completed successfully
     */
    protected boolean validData = false;


    /**
     * The standard refresh method for statistics data objects.  Refresh simply
     * passes the call through to the protected <code>doRefresh()</code> method
     * and catches all exceptions raised in the called code.  A flag is set depending
     * on whether <code>doRefresh()</code> completed without an exception, and
     * the value of this flag is returned by <code>refresh()</code>.
     * It may also be interrogated later (i.e., once more calling <code>refresh()</code>
     * would be a "duplicate" operation and thus a waste of system resources) by
     * using the method <code>containsValidData()</code>, or by (re)evaluating the
     * return value of <code>refresh()</code>.
     *
     * @return whether the refresh operation succeeded
     */
    public boolean refresh ( )
    {
        // Reset, then compute: the flag is false and the data structures are empty before
        // doRefresh starts, so a throw leaves no partial result marked valid.
        this.validData = false;
        this.doReset( );
        try
        {
            this.doRefresh ( );
            // Reached only if doRefresh returns normally; any Exception skips it.
            this.validData = true;
        }
        catch ( Exception e )
        {
            // Exceptions are logged and swallowed, so the boolean result is the only sign of
            // failure; Errors are not caught here.
            logger.error ( e );
        }
        return this.validData;
    }

    /**
     * Refresh method to be implemented in all subclasses.
     *
     * @throws Exception in case the data retrieval failed in any way.
     */
    protected abstract void doRefresh ( ) throws Exception;

    /**
     * This method makes the additional functionality available to reset
     * internal data storage structures to avoid problems resulting from
     * repeated re-calculation (e.g., adding the same value of each data column
     * repeatedly to identical data sets of subsequent refresh calls of
     * <code>doRefresh( )</code>.
     */
    protected abstract void doReset ( );

    /**
     * Provide information about whether this instance contains valid data.
     * This may be used to check for necessity (or possibility) to re-execute
     * <code>refresh( )</code> method
     *
     * @return flag indicating whether this instance of calculated data contains valid data
     */
    public boolean containsValidData ( )
    {
        // Stays false until the first successful refresh and after any failed one.
        return this.validData;
    }

    /**
     * Provide means to invalidate this data set
     */
    public void invalidate ( )
    {
        // Only the flag changes; the data already held stays in place until the next refresh
        // resets it.
        this.validData = false;
    }
}
