/*
 * Counts failed login attempts between the timespan's start and end dates, grouped by day, week or
 * month, and keeps one row per period. The inherited refresh calls doReset to start a fresh list,
 * then runs doRefresh inside a Hibernate transaction; if anything throws, the list may hold
 * partial rows and containsValidData reports false. Rows arrive sorted by year and then by the
 * finer period, and each row records both the total of failed attempts and how many distinct user
 * ids they came from.
 */
package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

public class CalcFailedLoginData extends HibernateStatisticsDataCalculation
{
    /**
     * Held by reference and read afresh on each refresh, not copied at construction.
     */
    private TimespanData          timespanData;
    private GroupByPeriodData     aggregationData;

    /**
     * Replaced with a new list by doReset at the start of every refresh, so rows never pile up
     * across refreshes; it stays null until refresh first runs.
     */
    private ArrayList failedLoginData;


    public CalcFailedLoginData ( TimespanData timespanData, GroupByPeriodData aggregationData )
    {
        this.timespanData    = timespanData;
        this.aggregationData = aggregationData;
    }

    /**
     * Called by the inherited refresh before the session opens; assigning a new list instead of
     * clearing the old one leaves any list handed out earlier by getFailedLoginData as it was.
     */
    protected void doReset ( )
    {
        this.failedLoginData = new ArrayList ( );
    }

    /**
     * The checks run day, then week, then month, so day wins if several are set; if none is set no
     * query runs, the list stays empty and refresh still reports success. Any exception, including
     * a ClassCastException from the casts below, goes up to refresh, which rolls back and marks
     * the data invalid.
     */
    protected void doRefresh ( Session s ) throws Exception
    {
        Query query = null;

        if ( this.aggregationData.groupByDay ( ) )
        {
            // Query: GROUP BY year(), month(), day()
            query = s.createQuery ( "SELECT day(failed.timestamp), "              +
                                          "month(failed.timestamp), "             +
                                          "year(failed.timestamp), "              +
                                          "count(failed), "                       +
                                          "count(distinct failed.userId) "        +
                                          "FROM FailedLoginAction failed "         +
                                          "WHERE failed.timestamp >= :startDate " +
                                            "and failed.timestamp <= :endDate "   +
                                          "GROUP BY year(failed.timestamp), "     +
                                          "month(failed.timestamp), "             +
                                          "day(failed.timestamp) "                +
                                          "ORDER BY year(failed.timestamp), "     +
                                          "month(failed.timestamp), "             +
                                          "day(failed.timestamp) "                +
                                    "");
            // Both bounds are inclusive (>= and <=), so an attempt stamped exactly at the end date
            // is still counted.
            query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
            query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

            for( Iterator it = query.iterate(); it.hasNext(); )
            {
                // Each row is an Object array in SELECT order: day, month, year, attempt count,
                // distinct user count.
                Object[] ret   = (Object[]) it.next ( );

                int dayOfMonth = ( (Integer) ret[0]).intValue ( );
                int month      = ( (Integer) ret[1]).intValue ( );
                int year       = ( (Integer) ret[2]).intValue ( );
                // The casts require the date functions and counts to come back as Integer; a row
                // with 7 attempts from 2 user ids gives numLogins 7 and numUsers 2.
                int numLogins  = ( (Integer) ret[3]).intValue ( );
                int numUsers   = ( (Integer) ret[4]).intValue ( );
                // Arguments follow the constructor order year, month, day, week, so the week slot
                // gets -1 here.
                FailedLoginDataStruct failedLogin = new FailedLoginDataStruct ( year, month, dayOfMonth, -1, numLogins, numUsers );
                failedLoginData.add ( failedLogin );
            } //for
        } //if
        else if ( this.aggregationData.groupByWeek  ( ) )
        {
            // Query: GROUP BY year(), week()
            query = s.createQuery ( "SELECT week(failed.timestamp),"              +
                                          "year(failed.timestamp), "              +
                                          "count(failed), "                       +
                                          "count(distinct failed.userId) "        +
                                          "FROM FailedLoginAction failed "         +
                                          "WHERE failed.timestamp >= :startDate " +
                                            "and failed.timestamp <= :endDate "   +
                                          "GROUP BY year(failed.timestamp), "     +
                                          "week(failed.timestamp) "               +
                                          "ORDER BY year(failed.timestamp), "     +
                                          "week(failed.timestamp) "               +
                                    "");
            query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
            query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

            for( Iterator it = query.iterate(); it.hasNext(); )
            {

                // The week query selects week before year, so the indices differ from the day
                // branch: week, year, attempt count, distinct user count.
                Object[] ret   = (Object[]) it.next ( );

                int week       = ( (Integer) ret[0]).intValue ( );
                int year       = ( (Integer) ret[1]).intValue ( );
                int numLogins  = ( (Integer) ret[2]).intValue ( );
                int numUsers   = ( (Integer) ret[3]).intValue ( );
                // Only year and week are known for this grouping; month and day are passed as -1.
                FailedLoginDataStruct failedLogin = new FailedLoginDataStruct ( year, -1, -1, week, numLogins, numUsers );
                failedLoginData.add ( failedLogin );
            } //for
        } //else if
        else if ( this.aggregationData.groupByMonth ( ) )
        {
            // Query: GROUP BY year(), month()
            query = s.createQuery ( "SELECT month(failed.timestamp),"             +
                                          "year(failed.timestamp), "              +
                                          "count(failed), "                       +
                                          "count(distinct failed.userId) "        +
                                          "FROM FailedLoginAction failed "         +
                                          "WHERE failed.timestamp >= :startDate " +
                                            "and failed.timestamp <= :endDate "   +
                                          "GROUP BY year(failed.timestamp), "     +
                                          "month(failed.timestamp) "              +
                                          "ORDER BY year(failed.timestamp), "     +
                                          "month(failed.timestamp) "              +
                                    "");
            query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
            query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

            for( Iterator it = query.iterate(); it.hasNext(); )
            {

                // SELECT order here is month, year, attempt count, distinct user count.
                Object[] ret   = (Object[]) it.next ( );

                int month      = ( (Integer) ret[0]).intValue ( );
                int year       = ( (Integer) ret[1]).intValue ( );
                int numLogins  = ( (Integer) ret[2]).intValue ( );
                int numUsers   = ( (Integer) ret[3]).intValue ( );
                // Month rows carry -1 for both day and week.
                FailedLoginDataStruct failedLogin = new FailedLoginDataStruct ( year, month, -1, -1, numLogins, numUsers );
                failedLoginData.add ( failedLogin );
            } //for
        } //else if
    } //doRefresh()



   /* *** Access methods *** */
    public List getFailedLoginData ( )
    {
        // Returns the live list, not a copy, so changes by callers alter the stored rows until the
        // next refresh swaps in a new list; before the first refresh this is null.
        return this.failedLoginData;
    }

    /**
     * One row of aggregated failed-login counts; period fields not used
     * by the chosen aggregation are -1.
     */
    public class FailedLoginDataStruct
    {
        private int year;
        private int month;
        private int day;
        private int week;
        private int numLogins;
        private int numDistinctUsers;

        /**
         * Private, so only the enclosing calculation creates rows; as a non-static inner class
         * each row also keeps a reference to the calculation that built it.
         */
        private FailedLoginDataStruct ( int year, int month, int day, int week, int numLogins, int numDistinctUsers )
        {
            this.year             = year;
            this.month            = month;
            this.day              = day;
            this.week             = week;
            this.numLogins        = numLogins;
            this.numDistinctUsers = numDistinctUsers;
        }

        public int getMonth ( )
        {
            return this.month;
        }

        /**
         * The setters let callers change a row after the query, with no checks on the values, so
         * -1 markers can be overwritten.
         */
        public void setMonth ( int month )
        {
            this.month = month;
        }

        public int getNumLogins ( )
        {
            return this.numLogins;
        }

        public void setNumLogins ( int numLogins )
        {
            this.numLogins = numLogins;
        }

        public int getNumDistinctUsers ( )
        {
            return this.numDistinctUsers;
        }

        public void setNumDistinctUsers ( int numDistinctUsers )
        {
            this.numDistinctUsers = numDistinctUsers;
        }

        public int getWeek ( )
        {
            return this.week;
        }

        public void setWeek ( int week )
        {
            this.week = week;
        }

        public int getYear ( )
        {
            return this.year;
        }

        public void setYear ( int year )
        {
            this.year = year;
        }

        /**
         * Returns -1 for week and month rows, where no day was selected.
         */
        public int getDay ( )
        {
            return this.day;
        }

        public void setDay ( int day )
        {
            this.day = day;
        }
    }
}
