package at.jku.fim.welearn.objects.statistics.calc.folder;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.menus.Menu;
import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Calculation for the View folder object elements report.
 *
 */
public class CalcStaticFolderAnalData extends StatisticsDataCalculation {

    /** data from config form */
    private TimespanData timespanData;

    /** data from config form */
    private MonitorSingleObjectData objectData;

    /** data from config form */
    private SelectGroupsData groupsData;

    /** user data list */
    private ArrayList userData;

    /** collected number of all uploaded objects */
    private int numUploadedObjects;

    /** collected number of all other created objects */
    private int numOtherObjects;

    /** is recursion algorithm */
    private boolean recursive;

    /** mapping of user data objects to users to avoid searching in userData */
    private HashMap userObjMapping;

    /**
     * Constructor
     *
     * @param objectData singleobject data
     * @param timespanData timespan data
     * @param groupsData group data
     * @param recursive is recursion algorithm
     */
    public CalcStaticFolderAnalData(MonitorSingleObjectData objectData, TimespanData timespanData,
            SelectGroupsData groupsData, boolean recursive) {
        // recursive only controls whether folders and menus below the monitored object are
        // entered.
        this.objectData = objectData;
        this.timespanData = timespanData;
        this.groupsData = groupsData;
        this.recursive = recursive;
    }


    /**
     * Reset all internal objects.
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doReset()
     */
    protected void doReset() {
        numUploadedObjects = 0;
        numOtherObjects = 0;
        userObjMapping = new HashMap();
        userData = new ArrayList();
    }

    /**
     * Check if the object is used for calculating the statistics data
     *
     * @param obj system object
     * @return <code>true</code> if object is a statistics object, else <code>false</code>
     */
    private boolean shouldBeCounted(SystemObject obj) throws Exception {
        // The owner must be in an included group, and the creation time must fall inside the
        // timespan; both bounds are inclusive.
        return groupsData.isUserIncluded((Person) obj.getOwner())
                && obj.getCreated() >= timespanData.getStartDate().getTime()
                && obj.getCreated() <= timespanData.getEndDate().getTime();
    }


    /**
     * Do recursion over all objects and count user-activity.
     *
     * @param parentObject system object
     * @throws Exception
     */
    private void doRecursion(SystemObject parentObject) throws Exception {
        SystemObjectIterator iter = parentObject.getChildren().iterator();
        while (iter.hasNext()) {
            SystemObject obj = iter.next();
            // The owner is cast to Person; shouldBeCounted relies on the same cast.
            Person owner = (Person) obj.getOwner();

            if (shouldBeCounted(obj)) {
                UserData ud = null;

                // A counted folder or menu still creates its owner's entry without raising any
                // count. So a user can appear with zero objects and still add to
                // getTotalNumOfUsers.
                if (userObjMapping.get(owner) != null) {
                    ud = (UserData) userObjMapping.get(owner);
                } else {
                    ud = this.new UserData(owner);
                    userObjMapping.put(owner, ud);
                    userData.add(ud);
                }

                // A FileWrapper counts as uploaded. Folders and menus count nowhere. Everything
                // else counts as other.
                if (obj instanceof FileWrapper) {
                    ud.incNumOfUploadedObjects();
                    numUploadedObjects++;
                } else if (!(obj instanceof Folder || obj instanceof Menu)) {
                    // do not count folders and menus here!
                    ud.incNumOfOtherObjects();
                    numOtherObjects++;
                }
            }

            // Descent does not depend on the filter: a folder outside the timespan or owned by an
            // excluded user is still walked.
            if (recursive && (obj instanceof Folder || obj instanceof Menu)) {
                this.doRecursion(obj);
            }
        }
    }

    /**
     * Start calculation.
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doRefresh()
     */
    protected void doRefresh() throws Exception {

        this.doRecursion(objectData.getMonitoredObject());

        // sort descending by total number of objects
        Collections.sort(userData, new Comparator() {
            // Sorts descending by uploaded plus other objects. The sort is stable, so ties keep
            // first-seen order.
            public int compare(Object o1, Object o2) {
                UserData os1 = (UserData) o1;
                UserData os2 = (UserData) o2;

                int numUser1 = os1.numOfOtherObjects + os1.numOfUploadedObjects;
                int numUser2 = os2.numOfOtherObjects + os2.numOfUploadedObjects;

                if (numUser1 > numUser2) {
                    return -1;
                } else if (numUser1 == numUser2) {
                    return 0;
                }

                return 1;
            }
        });
    }


    public List getUserData() {
        return userData;
    }

    /**
     * Counts the distinct owners of any object that passed the filter, including those whose
     * counts stayed at zero.
     */
    public int getTotalNumOfUsers() {
        return userObjMapping.keySet().size();
    }

    public int getTotalNumOtherObjects() {
        return numOtherObjects;
    }

    public int getTotalNumUploadedObjects() {
        return numUploadedObjects;
    }



    /**
     * Data container for each user element.
     *
     */
    public class UserData {

        /** user object */
        private Person user;

        /** number of uploaded objects */
        private int numOfUploadedObjects = 0;

        /**  number of all other objects except folders and menus */
        private int numOfOtherObjects = 0;

        /**
         * Constructor.
         *
         * @param user user object
         */
        public UserData(Person user) {
            this.user = user;
        }


        public void incNumOfUploadedObjects() {
            this.numOfUploadedObjects++;
        }
        public void incNumOfOtherObjects() {
            this.numOfOtherObjects++;
        }

        public int getNumOfOtherObjects() {
            return numOfOtherObjects;
        }
        public int getNumOfUploadedObjects() {
            return numOfUploadedObjects;
        }
        public Person getUser() {
            return user;
        }
    }
}
