package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import java.util.Collections;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.log4j.Logger;

/**
 * Logic for the "Whos Online." report.
 *
 */
public class CalcWhosOnlineData extends HibernateStatisticsDataCalculation {
    /** List of all users which are currently online */
    private ArrayList onlineUsers;

    /** log4j logger instance */
    private static final Logger logger = Logger.getLogger(CalcWhosOnlineData.class);

    /** ignore logins which are prior to this timespan */
    public static final int IGNORE_LOGINS_PRIOR_X_HOURS = 26;

    /**
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doReset()
     */
    @Override
    protected void doReset() {
        // Starts a fresh list, so results from an earlier refresh do not carry over.
        this.onlineUsers = new ArrayList();
    }

    /**
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation#doRefresh(net.sf.hibernate.Session)
     */
    @Override
    protected void doRefresh(Session session) throws HibernateException {

        /** first get the user ids and the datetime of their last login UNSORTED */
        Query query = session.createQuery("SELECT logins.userId, max(logins.timestamp)"
                + " FROM LoginAction logins"
                + " WHERE logins.timestamp > ALL " // the statistics module should check all logins which have no duplicate logout -> those users are still logged in
                + "    ( SELECT logouts.timestamp"
                + "       FROM LogoutAction logouts"
                + "       WHERE logouts.userId = logins.userId )"
                + "GROUP BY logins.userId HAVING max(logins.timestamp) > :minDate  "); // aggregate query
        // A login counts only if it is later than every logout of the same user. ALL over no
        // logouts is true, so a user who never logged out qualifies. Only each user's latest such
        // login is returned.
        Calendar minCal = Calendar.getInstance();
        // The lower bound is 26 hours before now. Run at 10:00, a last login at 08:00 the previous
        // day still counts; older last logins are dropped by the HAVING clause.
        minCal.add(Calendar.HOUR_OF_DAY, -IGNORE_LOGINS_PRIOR_X_HOURS);
        query.setTimestamp("minDate", minCal.getTime());

        Iterator it = query.iterate();
        while (it.hasNext()) {
            Object[] objs =  // will receive id and date
                (Object[]) it.next();

            // Row columns follow the SELECT order: objs[0] is the user id, objs[1] the newest
            // qualifying login.
            ObjectIdentifier oid = (ObjectIdentifier) objs[0];
            Date logMax = (Date) objs[1];

            // The Person is loaded inside the OnlineUser constructor, so each row costs one load.
            OnlineUser ou = this.new OnlineUser(oid, logMax);
            if (ou != null && ou.getUser() != null) {
                onlineUsers.add(ou);
            }
        }

        // sort by login date
        Collections.sort(onlineUsers, new Comparator() {

            // Sorts ascending, earliest login first; equal timestamps compare as 0.
            public int compare(Object o1, Object o2) {
                OnlineUser os1 = (OnlineUser) o1;
                OnlineUser os2 = (OnlineUser) o2;

                if (os1.getLoginDate().before(os2.getLoginDate())) {
                    return -1;
                }
                if (os1.getLoginDate().equals(os2.getLoginDate())) {
                    return 0;
                }
                return 1;
            }
        });
    }


    /**
     * Get list of all users which are currently online.
     *
     * @return list of OnlineUser
     */
    public List getOnlineUsers() {
        // Returns the internal list, not a copy; the next reset replaces it.
        return onlineUsers;
    }

    /**
     * Representation of one user currently logged in.
     *
     */
    public class OnlineUser {

        /** user object */
        private Person person;

        /** login date */
        private Date loginDate;


        /**
         * Constructor
         *
         * @param pid persistent object identifier
         * @param loginDate date the user logged in
         */
        private OnlineUser(ObjectIdentifier pid, Date loginDate) {
            PersistenceManager pm = PersistenceManager.instance();
            Person user;
            try {
                // On any load failure only a warning is logged. The object is still built with
                // user and login date left null, and doRefresh leaves it out of the list.
                user = (Person) pm.load(pid);
            } catch (Exception e) {
                // ignore errors here
                logger.warn(e);
                return;
            }

            this.person = user;
            this.loginDate = loginDate;
        }

        /**
         * getLoginDate
         *
         * @return  Date
         */
        public Date getLoginDate() {
            return loginDate;
        }
        /**
         * getUser
         *
         * @return  Person
         */
        public Person getUser() {
            return person;
        }
    }
}
