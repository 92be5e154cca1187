package at.jku.fim.welearn.objects.statistics.calc.folder;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.InfoBoard;
import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.MessageBoard;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.objects.menus.Menu;
import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects per-user activity (objects, uploads, forum and board messages) within a folder.
 *
 */
public class CalcStudentFolderData extends StatisticsDataCalculation {

    /** data from config form */
    private TimespanData timespanData;

    /** data from config form */
    private MonitorSingleObjectData objectData;

    /** data from config form */
    private SelectGroupsData groupsData;

    /** key = user object, value = UserStatData object filled with the data */
    private Map userData;

    /**
     * Constructor
     *
     * @param objectData singleobject data
     * @param timespanData timespan data
     * @param groupsData group data
     */
    public CalcStudentFolderData(MonitorSingleObjectData objectData, TimespanData timespanData,
            SelectGroupsData groupsData) {
        this.objectData = objectData;
        this.timespanData = timespanData;
        this.groupsData = groupsData;
    }


    /**
     * Reset all internal objects.
     *
     * @see at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation#doReset()
     */
    protected void doReset() {
        this.userData = new HashMap();
    }

    /**
     * Creates the entry on first use, so the owner is in the map even before any counter is
     * raised.
     */
    private UserStatData getDataForUser(SystemObject owner) {
        UserStatData currenctStueser = null; // current user

        if (userData.get(owner) != null) {
            currenctStueser = (UserStatData) userData.get(owner);
        } else {
            currenctStueser = this.new UserStatData();
            userData.put(owner, currenctStueser);
        }

        return currenctStueser;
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
     * Walks the whole subtree below a forum, counting only DiscussionMessage objects that pass the
     * filter. A null object or one without children ends that branch.
     */
    private void processForumObject(SystemObject obj) throws Exception {
        if (obj == null) {
            return;
        }

        if (obj instanceof DiscussionMessage && this.shouldBeCounted(obj)) {
            this.getDataForUser(obj.getOwner()).incForumMsgs();
        }

        // continue recursion down
        if ((obj.getChildren() != null) && obj.getChildren().size() > 0) {
            SystemObjectIterator iter = obj.getChildren().iterator();

            while (iter.hasNext()) {
                SystemObject subObj = iter.next();

                this.processForumObject(subObj);
            }
        }
    }


    /**
     * Counts only the direct InfoText children of a board; nested objects are not visited.
     * Anything that is not a MessageBoard or InfoBoard, or has no children, is ignored.
     */
    private void processBoardObject(SystemObject obj) throws Exception {
        if (obj == null
                || !(obj instanceof MessageBoard || obj instanceof InfoBoard)
                || obj.getChildren() == null || obj.getChildren().size() == 0) {
            return;
        }

        SystemObjectIterator iter = obj.getChildren().iterator();
        while (iter.hasNext()) {
            SystemObject obj2 = iter.next();

            if (obj2 instanceof InfoText && this.shouldBeCounted(obj2)) {
                this.getDataForUser(obj2.getOwner()).incBoardMsgs();
            }
        }
    }

    private void doRecursion(SystemObject parentObject) throws Exception {
        SystemObjectIterator iter = parentObject.getChildren().iterator();
        while (iter.hasNext()) {
            SystemObject obj = iter.next();

            // Every object that passes the filter counts here, including folders, menus, forums
            // and boards themselves. A FileWrapper counts as an upload; anything else counts as
            // owned.
            if (this.shouldBeCounted(obj)) {
                UserStatData currenctStueser = this.getDataForUser(obj.getOwner());

                if (obj instanceof FileWrapper) {
                    currenctStueser.incUploadedObjects();
                } else {
                    currenctStueser.incOwnedObjects();
                }
            }

            // do recursion extra because called method cannot return a value
            if (obj instanceof DiscussionForum) {
                // Forum and board contents are counted only as messages by these handlers.
                // doRecursion never enters them, so they never add to uploads or owned objects.
                this.processForumObject(obj);
            } else if (obj instanceof InfoBoard || obj instanceof MessageBoard) {
                this.processBoardObject(obj);
            }

            // descend only into folders and menus
            if (obj instanceof Folder || obj instanceof Menu) {
                // Descends whether or not the folder or menu itself passed the filter.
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

        SystemObject parentObject = objectData.getMonitoredObject();

        this.doRecursion(parentObject);
    }

    /**
     * Keys are owners as returned by getOwner, values are UserStatData. Only owners of at least
     * one object or message that passed the filter appear.
     */
    public Map getUserData() {
        return userData;
    }

    /**
     * Data-Container for one user element.
     *
     */
    public class UserStatData {

        /** number of forum-topics (which are initiated by the user) */
        private int numOfForumMsgs = 0;

        /** number of board-messages (which are initiated by the user) */
        private int numOfBoardMsgs = 0;

        /** number of owned objects */
        private int numOfOwnedObjects = 0;

        /** number of objects uploaded by the user */
        private int numOfUploadedObjects = 0;

        public UserStatData() {
            // do nothing
        }

        /**
         * Increase the forum messages.
         */
        public void incForumMsgs() {
            this.numOfForumMsgs++;
        }

        /**
         * Increase the board messages.
         */
        public void incBoardMsgs() {
            this.numOfBoardMsgs++;
        }

        /**
         * Increase the number of owned objects.
         */
        public void incOwnedObjects() {
            this.numOfOwnedObjects++;
        }

        /**
         * Increase the number of uploaded objects.
         */
        public void incUploadedObjects() {
            this.numOfUploadedObjects++;
        }
        /**
         * numOfBoardMsgs
         *
         * @return  int
         */
        public int getNumOfBoardMsgs() {
            return numOfBoardMsgs;
        }
        /**
         * @param numOfBoardMsgs
         */
        public void setNumOfBoardMsgs(int numOfBoardMsgs) {
            this.numOfBoardMsgs = numOfBoardMsgs;
        }
        /**
         * numOfForumMsgs
         *
         * @return  int
         */
        public int getNumOfForumMsgs() {
            return numOfForumMsgs;
        }
        /**
         * @param numOfForumMsgs
         */
        public void setNumOfForumMsgs(int numOfForumMsgs) {
            this.numOfForumMsgs = numOfForumMsgs;
        }
        /**
         * numOfOwnedObjects
         *
         * @return  int
         */
        public int getNumOfOwnedObjects() {
            return numOfOwnedObjects;
        }
        /**
         * @param numOfOwnedObjects
         */
        public void setNumOfOwnedObjects(int numOfOwnedObjects) {
            this.numOfOwnedObjects = numOfOwnedObjects;
        }
        /**
         * numOfUploadedObjects
         *
         * @return  int
         */
        public int getNumOfUploadedObjects() {
            return numOfUploadedObjects;
        }
        /**
         * @param numOfUploadedObjects
         */
        public void setNumOfUploadedObjects(int numOfUploadedObjects) {
            this.numOfUploadedObjects = numOfUploadedObjects;
        }
    }
}
