package at.jku.fim.welearn.objects.statistics.calc.board;

import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Logic for the "Static Board" report.
 *
 */
public class CalcStaticBoardData extends StatisticsDataCalculation {

    /** data from config form */
    private TimespanData timespanData;

    /** data from config form */
    private MonitorSingleObjectData objectData;

    /** data from config form */
    private SelectGroupsData groupsData;

    /** data from config form */
    private TopData topData;

    /** list containing all users which participated. Filled in the doRefresh() method. */
    private ArrayList participatedUsers;

    /** maps user(object) to UserParticipation(object) */
    private HashMap userMsgMapping;

    /**
     * Constructor.
     *
     * @param objectData form data (monitorSingleObject)
     * @param timespanData form data (selectTimespan)
     * @param groupsData form data (selectGroups)
     * @param topData form data (selectTop)
     */
    public CalcStaticBoardData(MonitorSingleObjectData objectData, TimespanData timespanData,
            SelectGroupsData groupsData, TopData topData) {

        this.objectData = objectData;
        this.timespanData = timespanData;
        this.groupsData = groupsData;
        this.topData = topData;
    }

    /**
     * Resets the internal objects.
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doReset()
     */
    protected void doReset() {
        participatedUsers = new ArrayList();
        userMsgMapping = new HashMap();
    }

    /**
     * Counts all messages posted by participating users, filters by the given timespan
     * and group and sorts all results descending by number of messages. At least
     * re-fills member the participatedUsers.
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doRefresh()
     */
    protected void doRefresh() throws Exception {

        // Only direct children of the monitored object are inspected; nested objects are not
        // visited.
        SystemObjectIterator it = objectData.getMonitoredObject().getChildren().iterator();
        while (it.hasNext()) {
            SystemObject obj = it.next();

            // Only InfoText children count as messages; all other child types are skipped.
            if (obj instanceof InfoText) {

                InfoText it1 = (InfoText) obj;
                Person user = (Person) it1.getOwner();

                // Both timespan bounds are inclusive, compared in milliseconds against the
                // creation time.
                if (groupsData.isUserIncluded(user)
                        && it1.getCreated() >= timespanData.getStartDate().getTime()
                        && it1.getCreated() <= timespanData.getEndDate().getTime()) {

                    // The map finds a user's existing entry. The list holds the same entry in
                    // order of the user's first counted message, and sorting starts from that
                    // order.
                    UserParticipation up = null;

                    // if userelement is already in the mappinglists, get its reference
                    if (userMsgMapping.get(user) != null) {
                        up = (UserParticipation) userMsgMapping.get(user);
                    } else { // if not, create a new one
                        up = this.new UserParticipation(user);

                        userMsgMapping.put(user, up);
                        participatedUsers.add(up);
                    }

                    up.incNumOfMessages();
                }
            }
        }

        // sort descending by number of messages
        java.util.Collections.sort(participatedUsers, new Comparator() {
            // Sorts descending by message count. java.util.Collections.sort is stable, so users
            // with equal counts keep their first-message order.
            public int compare(Object o1, Object o2) {
                UserParticipation os1 = (UserParticipation) o1;
                UserParticipation os2 = (UserParticipation) o2;

                if (os1.numOfMessages > os2.numOfMessages) {
                    return -1;
                }
                if (os1.numOfMessages == os2.numOfMessages) {
                    return 0;
                }

                return 1;
            }
        });

        // remove all indexes from participatedUsers, which ist not important, due to the amount in
        // the list
        if (topData.isBest()) {
            // Keeps the first topData.getValue() entries: with 12 users and a value of 5, indices
            // 11 down to 5 are removed. When the value is not below the size, nothing is removed.
            // Counting down avoids shifting indices.
            for (int i = participatedUsers.size() - 1; i >= topData.getValue(); i--) {

                participatedUsers.remove(i); // remove indices from participatedUsers, which ist not
                                             // important
            }
        }
    }

    /**
     * Meaningful after a refresh; returns the internal list, not a copy.
     */
    public List getParticipatedUsers() {
        return participatedUsers;
    }


    /**
     * User element for the top list.
     *
     */
    public class UserParticipation {

        /** user object */
        private Person user;

        /** number of messages by the user */
        private int numOfMessages = 0;

        /**
         * Constructor
         *
         * @param user user object
         */
        private UserParticipation(Person user) {
            this.user = user;
        }

        /**
         * Increase the number of messages by 1.
         */
        public void incNumOfMessages() {
            this.numOfMessages++;
        }

        /**
         * numOfMessages
         *
         * @return  int
         */
        public int getNumOfMessages() {
            return this.numOfMessages;
        }



        /**
         * getUser
         *
         * @return  Person
         */
        public Person getUser() {
            return user;
        }

    }
}
