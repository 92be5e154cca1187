package at.jku.fim.welearn.objects.statistics.calc.cps;

import at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

/**
 * Calculation for the TopAccessedItems.
 *
 */
public class CalcTopAccessedItemsData extends HibernateStatisticsDataCalculation {


    /** data from config form */
    private TimespanData timespanData;

    /** data from config form */
    private MonitorSingleObjectData objectData;

    /** data from config form */
    private TopData topData;

    /** list containing all items which have been accessed */
    private ArrayList topAccessedItems;

    /** list containing all files which have been accessed - sorted by count of accesses */
    private ArrayList topAccessesItemsSortedTotal;

    /**
     * Constructor
     *
     * @param objectData singleobject data
     * @param timespanData timespan form data
     * @param topData top form data
     */
    public CalcTopAccessedItemsData(MonitorSingleObjectData objectData, TimespanData timespanData,
            TopData topData) {
        this.objectData = objectData;
        this.timespanData = timespanData;
        this.topData = topData;
    }

    /**
     * Reset all internal objects.
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doReset()
     */
    protected void doReset() {
        topAccessedItems = new ArrayList();
        topAccessesItemsSortedTotal = new ArrayList();
    }

    /**
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.HibernateStatisticsDataCalculation#doRefresh(net.sf.hibernate.Session)
     */
    protected void doRefresh(Session session) throws HibernateException {

        /** first get the user count, access count, id and path of each item UNSORTED */
        Query query = session.createQuery("SELECT count(distinct cpsView.userId), count (*),"
                + " cpsView.itemId, cpsView.itemPath"
                + " FROM CPSItemViewAction cpsView"
                + " WHERE cpsView.targetObjectId = :objectId"
                + " AND cpsView.timestamp >= :startDate and cpsView.timestamp <= :endDate"
                + " GROUP BY cpsView.itemId, cpsView.itemPath ");

        // Both bounds are inclusive in the query.
        query.setTimestamp("startDate", timespanData.getStartDate());
        query.setTimestamp("endDate", timespanData.getEndDate());
        // The monitored object's id is matched in its string form.
        query.setString("objectId", objectData.getMonitoredObject().getOid().toString());

        // Aggregate function!
        Iterator iter = query.iterate();
        while (iter.hasNext()) {
            Object[] objs = (Object[]) iter.next();

            // Columns follow the SELECT order: 0 distinct users, 1 all views, 2 item id, 3 item
            // path.
            String itemId = (String) objs[2];
            String itemPath = (String) objs[3];
            // Both counts are cast to Integer; each row yields exactly one item.
            int users = ((Integer) objs[0]).intValue();
            int views = ((Integer) objs[1]).intValue();

            // The constructor order is path, id, accesses, users, which differs from the SELECT
            // order.
            AccessedItem ai = this.new AccessedItem(itemPath, itemId, views, users);

            topAccessedItems.add(ai);
        }

        // sort descending by number of users
        Collections.sort(topAccessedItems, new Comparator() {
            // Sorts descending by distinct users. Collections.sort is stable, so ties keep the
            // query order.
            public int compare(Object o1, Object o2) {
                AccessedItem os1 = (AccessedItem) o1;
                AccessedItem os2 = (AccessedItem) o2;

                if (os1.numOfUsers > os2.numOfUsers) {
                    return -1;
                }
                if (os1.numOfUsers == os2.numOfUsers) {
                    return 0;
                }
                return 1;
            }
        });

        // remove all indexes from topAccessedItems, which ist not important, due to the amount in
        // the list
        if (topData.isBest()) {
            // Keeps the top topData.getValue() items by users: with 8 items and a value of 3,
            // indices 7 down to 3 are removed.
            for (int i = topAccessedItems.size() - 1; i >= topData.getValue(); i--) {

                topAccessedItems.remove(i); // remove indices from topAccessedItems, which ist not
                                            // important
            }
        }

        // The second list holds the same AccessedItem instances, copied after trimming. It
        // therefore ranks by accesses only among the items that made the top list by users, not
        // among all items.
        topAccessesItemsSortedTotal.addAll(topAccessedItems); // add all already sorted accesseditems
                                                                // to the second item list (same
                                                                // objects! )

        // sort top accessed items inside the list descending by number of accesses
        Collections.sort(topAccessesItemsSortedTotal, new Comparator() {
            // Sorts descending by total accesses; ties keep their by-users order.
            public int compare(Object o1, Object o2) {
                AccessedItem os1 = (AccessedItem) o1;
                AccessedItem os2 = (AccessedItem) o2;

                if (os1.numOfAccesses > os2.numOfAccesses) {
                    return -1;
                }
                if (os1.numOfAccesses == os2.numOfAccesses) {
                    return 0;
                }
                return 1;
            }
        });

        // remove all indexes from topAccessesItemsSortedTotal, which ist not important, due to the
        // amount in the list
        if (topData.isBest()) {
            for (int i = topAccessesItemsSortedTotal.size() - 1; i >= topData.getValue(); i--) {

                topAccessesItemsSortedTotal.remove(i); // remove indices fromtopAccessesItemsSortedTotal,
                                                        // whichh ist not important
            }
        }
    }

    /**
     * Ordered by distinct users.
     */
    public List getTopAccessedItems() {
        return topAccessedItems;
    }

    /**
     * Ordered by total accesses; contains the same objects as getTopAccessedItems.
     */
    public List getTopAccessesItemsSortedTotal() {
        return topAccessesItemsSortedTotal;
    }



    /**
     * Object for displaying the accessed items in the list.
     *
     */
    public class AccessedItem {

        /** item id */
        private String itemId;

        /** path of the items associated object */
        private String itemPath;

        /** number of accesses */
        private int numOfAccesses = 0;

        /** number of users which performed the accesses */
        private int numOfUsers = 0;

        /**
         * Constructor
         *
         * @param itemPath local path of the object
         * @param itemId item id
         * @param numOfAccesses number of accesses
         * @param numOfUsers number of users
         */
        public AccessedItem(String itemPath, String itemId, int numOfAccesses, int numOfUsers) {
            this.itemPath = itemPath;
            this.itemId = itemId;
            this.numOfAccesses = numOfAccesses;
            this.numOfUsers = numOfUsers;
        }


        /**
         * itemPath
         *
         * @return  String
         */
        public String getItemPath() {
            return itemPath;
        }

        /**
         * numOfAccesses
         *
         * @return  int
         */
        public int getNumOfAccesses() {
            return numOfAccesses;
        }

        /**
         * numOfUsers
         *
         * @return  int
         */
        public int getNumOfUsers() {
            return numOfUsers;
        }

        /**
         * itemId
         *
         * @return  String
         */
        public String getItemId() {
            return itemId;
        }
    }

}
