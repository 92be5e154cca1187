/*
 * Counts successful logins between the timespan's start and end dates, grouped by day, week or
 * month, with one row per period holding the login total and the number of distinct user ids. The
 * inherited refresh first calls doReset to get an empty list, then calls doRefresh with an open
 * session inside a transaction, committing on success. Rows come back ordered by year and then by
 * the finer period, and the list is read through getLoginData once refresh returns true.
 */
package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;

import java.util.ArrayList;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

public class CalcLoginPerTimeData extends HibernateStatisticsDataCalculation
{
    /**
     * Read on each refresh rather than copied, so the query uses whatever dates and grouping these
     * objects hold at that moment.
     */
    private TimespanData          timespanData;
    private GroupByPeriodData     aggregationData;

    /**
     * Created anew by doReset on every refresh; it is null until the first refresh.
     */
    private ArrayList loginData;


    public CalcLoginPerTimeData ( TimespanData timespanData, GroupByPeriodData aggregationData )
    {
        this.timespanData    = timespanData;
        this.aggregationData = aggregationData;
    }

    /**
     * Runs before the session opens, so a failed refresh still starts from an empty list and never
     * adds to rows from an earlier run.
     */
    protected void doReset ( )
    {
        this.loginData = new ArrayList ( );
    }

    /**
     * Only HibernateException is declared, but the casts below can still throw ClassCastException,
     * which the inherited refresh catches like any other exception and turns into a false result
     * with a rollback. Day is checked before week and month; with no flag set the list stays empty
     * and refresh returns true.
     */
    protected void doRefresh ( Session s ) throws HibernateException
    {
        Query query = null;

        if ( this.aggregationData.groupByDay ( ) )
        {
            // Query: GROUP BY year(), month(), day()
            query = s.createQuery ( "SELECT day(logins.timestamp), "                            +
                                          "month(logins.timestamp), "                           +
                                          "year(logins.timestamp), "                            +
                                          "     count(logins), "                                +
                                          "count(distinct logins.userId) "                      +
                                          "FROM LoginAction logins "                            +
                                          "WHERE logins.timestamp >= :startDate "               +
                                            "and logins.timestamp <= :endDate "                 +
                                          "GROUP BY year(logins.timestamp), "                   +
                                          "month(logins.timestamp), "                           +
                                          "day(logins.timestamp) "                              +
                                          "ORDER BY year(logins.timestamp), "                   +
                                          "month(logins.timestamp), "                           +
                                          "day(logins.timestamp) "                              +
                                    "");
            // Both dates are bound as timestamps and compared inclusively at both ends.
            query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
            query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

            for( Iterator it = query.iterate ( ); it.hasNext ( ); )
            {
                // SELECT order: day, month, year, login count, distinct user count.
                Object[] ret   = (Object[]) it.next ( );

                int dayOfMonth = ( (Integer) ret[0]).intValue ( );
                int month      = ( (Integer) ret[1]).intValue ( );
                int year       = ( (Integer) ret[2]).intValue ( );
                // A row with 12 logins by 5 user ids gives numLogins 12 and numUsers 5; every
                // value must arrive as Integer for the casts to pass.
                int numLogins  = ( (Integer) ret[3]).intValue ( );
                int numUsers   = ( (Integer) ret[4]).intValue ( );
                // Week is not selected in this grouping, so it is passed as -1.
                LoginDataStruct logins = new LoginDataStruct ( year, month, dayOfMonth, -1, numLogins, numUsers );
                this.loginData.add ( logins );
            } //for
        } //if
        else if ( this.aggregationData.groupByWeek  ( ) )
        {
            // Query: GROUP BY year(), week()
            query = s.createQuery ( "SELECT week(logins.timestamp), "                           +
                                          "year(logins.timestamp), "                            +
                                          "count(logins), "                                     +
                                          "     count(distinct logins.userId) "                 +
                                          "FROM LoginAction logins "                            +
                                          "WHERE logins.timestamp >= :startDate "               +
                                            "and logins.timestamp <= :endDate "                 +
                                          "GROUP BY year(logins.timestamp), "                   +
                                          "week(logins.timestamp) "                             +
                                          "ORDER BY year(logins.timestamp), "                   +
                                          "week(logins.timestamp) "                             +
                                    "");
            query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
            query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

            for( Iterator it = query.iterate ( ); it.hasNext ( ); )
            {

                // The week query puts week before year, so the indices shift: week, year, login
                // count, distinct user count.
                Object[] ret   = (Object[]) it.next ( );

                int week       = ( (Integer) ret[0]).intValue ( );
                int year       = ( (Integer) ret[1]).intValue ( );
                int numLogins  = ( (Integer) ret[2]).intValue ( );
                int numUsers   = ( (Integer) ret[3]).intValue ( );
                // This local shares its name with the field, which is why the next line needs
                // this. to reach the list; without it the call would resolve to the local
                // LoginDataStruct and not compile.
                LoginDataStruct loginData = new LoginDataStruct ( year, -1, -1, week, numLogins, numUsers );
                this.loginData.add ( loginData );
            } //for
        } //else if
        else if ( this.aggregationData.groupByMonth ( ) )
        {
            // Query: GROUP BY year(), month()
            query = s.createQuery ( "SELECT month(logins.timestamp), "                          +
                                          "year(logins.timestamp), "                            +
                                          "count(logins), "                                     +
                                          "     count(distinct logins.userId) "                 +
                                          "FROM LoginAction logins "                            +
                                          "WHERE logins.timestamp >= :startDate "               +
                                            "and logins.timestamp <= :endDate "                 +
                                          "GROUP BY year(logins.timestamp), "                   +
                                          "month(logins.timestamp) "                            +
                                          "ORDER BY year(logins.timestamp), "                   +
                                          "month(logins.timestamp) "                            +
                                    "");
            query.setTimestamp ( "startDate", this.timespanData.getStartDate( ) );
            query.setTimestamp ( "endDate",   this.timespanData.getEndDate( ) );

            for( Iterator it = query.iterate ( ); it.hasNext ( ); )
            {
                // SELECT order: month, year, login count, distinct user count.
                Object[] ret   = (Object[]) it.next ( );

                int month      = ( (Integer) ret[0]).intValue ( );
                int year       = ( (Integer) ret[1]).intValue ( );
                int numLogins  = ( (Integer) ret[2]).intValue ( );
                int numUsers   = ( (Integer) ret[3]).intValue ( );
                // Day and week are not selected here, so both are passed as -1.
                LoginDataStruct logins = new LoginDataStruct ( year, month, -1, -1, numLogins, numUsers );
                this.loginData.add ( logins );
            } //for
        } //else if
    } //doRefresh()



   /* *** Access methods *** */
    public ArrayList getLoginData ( )
    {
        // Returns the stored list itself, typed as ArrayList; callers share it until the next
        // refresh replaces it with a new one.
        return this.loginData;
    }

    /**
     * One row of aggregated login counts; period fields not used
     * by the chosen aggregation are -1.
     */
    public class LoginDataStruct
    {
        /**
         * Period fields: which of them are real depends on the grouping that built the row.
         */
        private int year;
        private int month;
        private int day;
        private int week;
        private int numLogins;
        /**
         * Holds the count of distinct user ids in the period, not a count of logins.
         */
        private int numUniqueLogins;

        /**
         * Private, so rows are only built by the enclosing calculation; each row, as a non-static
         * inner class, keeps a reference to it.
         */
        private LoginDataStruct ( int year, int month, int day, int week, int numLogins, int numUniqueLogins )
        {
            this.year            = year;
            this.month           = month;
            this.day             = day;
            this.week            = week;
            this.numLogins       = numLogins;
            this.numUniqueLogins = numUniqueLogins;
        }

        public int getMonth ( )
        {
            return this.month;
        }

        /**
         * Setters let a caller edit a row after the query without any check, including replacing
         * the -1 markers.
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

        public int getNumUniqueLogins ( )
        {
            return this.numUniqueLogins;
        }

        public void setNumUniqueLogins ( int numUniqueLogins )
        {
            this.numUniqueLogins = numUniqueLogins;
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
         * Returns -1 for rows built by the week or month grouping.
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
