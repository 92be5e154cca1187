package at.jku.fim.welearn.objects.statistics.calc;

import at.jku.fim.welearn.auditing.hibernate.HibernateUtil;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

/**
 * Extension to StatisticsDataCalculation to provide for database access
 * via Hibernate.  Convenience methods to open and close the database transaction.
 *
 */
public abstract class HibernateStatisticsDataCalculation extends StatisticsDataCalculation
{
    private static final Logger logger = Logger.getLogger ( HibernateStatisticsDataCalculation.class );


    /**
     * The refresh method to read/update the data of this data calculation.  In case any
     * exception is raised, it is logged, the transaction is rolled back, and the refresh
     * operation is assumed to have delivered bad data.
     *
     */
    public final boolean refresh ( )
    {
        // Cleared first so that any failure below, even in opening the session, leaves the flag
        // false.
        this.validData = false;
        Transaction transaction = null;
        // The old results are discarded before the query runs, so a failed refresh leaves empty
        // data rather than stale data.
        this.doReset( );
        try
        {
            Session session = HibernateUtil.getSession( );
            if ( !session.isConnected( ) )
                session.reconnect( );
            // Subclass reads run inside one transaction, and the flag becomes true only after the
            // commit succeeds.
            transaction = session.beginTransaction( );
            this.doRefresh ( session );
            transaction.commit( );
            this.validData = true;
        }
        catch ( Exception e )
        {
            logger.error ( e );
            // Rollback is attempted only if beginTransaction returned, and its own failure is
            // logged rather than thrown.
            if ( transaction != null )
                try { transaction.rollback( ); } catch ( HibernateException he ) { logger.error ( he ); }
        }
        finally
        {
            // The session is always closed, whether the refresh succeeded or failed.
            try { HibernateUtil.closeSession( ); } catch ( HibernateException he ) { logger.error ( he ); }
        }
        return this.validData;
    }

    /**
     * This method is not supported by this subclass; subclasses implement
     * <code>doRefresh(Session)</code> instead.
     *
     * @throws Exception always
     */
    protected final void doRefresh ( ) throws Exception
    {
        // Declared final so subclasses cannot supply the no-argument variant; this class's refresh
        // never calls it.
        throw new Exception ( "doRefresh() may not be called in a subclass of <HibernateStatisticsDataCalculation>; call doRefresh(Session s) instead!" );
    }

    /**
     * Method to be executed in subclasses that have a Hibernate <class>Session</class> available,
     * which will be automatically reconnected if it is not already connected when this method is
     * called
     *
     * @param session   An open database session
     * @throws Exception the data retrieval failed
     */
    protected abstract void doRefresh ( Session session ) throws Exception;
}
