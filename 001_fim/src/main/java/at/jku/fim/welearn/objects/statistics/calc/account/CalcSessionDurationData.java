/*
 * Builds a histogram of session lengths in whole minutes from logout records between the
 * timespan's start and end dates. The query returns counts per exact duration in ascending order,
 * and doRefresh folds these rows into one map entry per minute.
 */
package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

public class CalcSessionDurationData extends HibernateStatisticsDataCalculation
{
    private TimespanData timespanData;

    /**
     * Keys are whole minutes and values are session counts; minutes with no sessions are absent
     * rather than stored as zero.
     */
    private HashMap sessionDurationDistribution;

    public CalcSessionDurationData ( TimespanData timespanData )
    {
        this.timespanData              = timespanData;
    }

    protected void doReset ( )
    {
        this.sessionDurationDistribution = new HashMap ( );
    }

    protected void doRefresh ( Session s ) throws HibernateException
    {
        Query query = null;

        query = s.createQuery ( "SELECT logouts.sessionDuration, "      +
                                      "count(logouts.sessionDuration) " +
                                "FROM LogoutAction logouts "            +
                                "WHERE logouts.timestamp >= :startDate "+
                                  "and logouts.timestamp <= :endDate "  +
                                "GROUP BY logouts.sessionDuration "     +
                                "ORDER BY logouts.sessionDuration asc"  +
                        "");
        query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
        query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

        // rows are ordered by duration, so counts are summed per whole minute
        int sessionDuration = 0;
        // Starting at minute 0 lets the first sub-minute rows add to this count without a flush.
        int sessionCount    = 0;
        for( Iterator it = query.iterate(); it.hasNext(); )
        {
            Object[] ret   = (Object[]) it.next ( );
            // The duration arrives as a Long and is narrowed to int before the minute is computed.
            int sDuration  = (int) ( (Long) ret[0]).longValue ( );
            int numCount   = ( (Integer) ret[1]).intValue ( );

            // Integer division truncates: 30 and 59 seconds both map to minute 0, 65 seconds to
            // minute 1.
            int sDurMins  = sDuration/60;

            if ( sessionDuration == sDurMins )
                sessionCount += numCount;
            else
            {
                // Rows 30s×4, 59s×1, 65s×2 give a count of 5 for minute 0, which is put when 65s
                // starts minute 1 with count 2.
                if ( sessionCount > 0 )
                {
                    this.sessionDurationDistribution.put ( new Integer ( sessionDuration ), new Integer ( sessionCount ) );
                }
                sessionDuration = sDurMins;
                sessionCount    = numCount;
            }
        }
        // Flushes the last minute, which the loop never stores; minute 1 with count 2 in the
        // example.
        if ( sessionCount > 0 )
        {
            this.sessionDurationDistribution.put ( new Integer ( sessionDuration ), new Integer ( sessionCount ) );
        }
    } //doRefresh()



   /* *** Access methods *** */
    public Map getSessionDurationDistribution ( )
    {
        return this.sessionDurationDistribution;
    }
}
