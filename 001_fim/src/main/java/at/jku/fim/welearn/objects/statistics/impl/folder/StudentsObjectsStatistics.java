/*
 * Builds one table report of each user's contribution to a monitored folder: uploaded files, other
 * created objects, forum messages and board messages. The configuration objects are created once
 * and exposed through the injectable getters; reset builds the student folder calculator from them
 * and doRefresh recomputes it. The report reads the calculator's map from person to per-user data,
 * sorts the persons by name and emits one section per person after an overview count.
 * getStatisticsReports builds the report only when a calculator exists and holds valid data, and
 * otherwise returns an empty array.
 */
package at.jku.fim.welearn.objects.statistics.impl.folder;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.folder.CalcStudentFolderData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.objects.statistics.util.TextStatItem;
import at.jku.fim.welearn.objects.statistics.util.TextStatSection;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Statistics on how many objects a student uploads or creates in a folder and how many forum and board
 * messages the student writes.<br/>
 */
public class StudentsObjectsStatistics extends StatisticsCategory implements TimespanInjectable, MonitorSingleObjectInjectable, SelectGroupsInjectable {
    /**
     * Calculator whose user data is a map keyed by person; it is null until reset runs.
     */
    private CalcStudentFolderData containerCalc;
    private TimespanData timespanData = new TimespanData();
    private MonitorSingleObjectData containerData = new MonitorSingleObjectData();
    private SelectGroupsData groupsData = new SelectGroupsData();

    /** Default Constructor
     */
    public StudentsObjectsStatistics() {
    }

    /**
     * Determines the type of calculation to be initiated.<br/>
     * <br/>
     */
    protected void reset() {
        // Each reset replaces the calculator and passes the same configuration instances, so reset
        // must precede doRefresh.
        containerCalc = new CalcStudentFolderData(containerData, timespanData, groupsData);
    }

    /**
     * Calculates statistic data.<br/>
     * <br/>
     */
    protected void doRefresh() {
        // The per-user counts read by the report exist only after this refresh.
        containerCalc.refresh();
    }

    /**
     * Textual report stating each student's contribution in specified folder.<br/>
     *
     * @return SingleStatistics Single statistic report.
     */
    public SingleStatistics getTextualFolderAnalysisStatistics() {
        // The key set is copied into a new list so it can be sorted without touching the
        // calculator's map.
        List users = new ArrayList(containerCalc.getUserData().keySet());
        //sort by name
        Collections.sort(users, new Comparator() {

            // Orders by String.compareTo on the names, which is case-sensitive: capitals come
            // before lower case, so "Zoe" sorts ahead of "adam". A null name makes the sort throw
            // NullPointerException.
            public int compare(Object arg0, Object arg1) {
                Person p1 = (Person) arg0;
                Person p2 = (Person) arg1;
                return p1.getName().compareTo(p2.getName());
            };
        });

        ArrayList items = new ArrayList();
        items.add(new TextStatSection("Overview"));
        // The overview count is the number of map keys, so it equals the number of per-user
        // sections that follow.
        items.add(new TextStatItem("# concerned users", String.valueOf(users.size()),
                "Number of users who are owner of at least one object or who have written at least one message within the specified period."));

        for (Iterator iter = users.iterator(); iter.hasNext();) {
            Person user = (Person) iter.next();
            // Each person in the sorted list came from this map's key set, so the lookup with the
            // same key finds its entry.
            CalcStudentFolderData.UserStatData data = (CalcStudentFolderData.UserStatData) containerCalc.getUserData().get(user);
            // The header joins the name with last and first name, so name "u1" with last name "L"
            // and first name "F" gives "u1 (L F)".
            items.add(new TextStatSection(user.getName() + " (" + user.getLastName() + " " + user.getFirstName() + ")"));
            items.add(new TextStatItem("# uploaded objects", String.valueOf(data.getNumOfUploadedObjects()), "Number of uploaded files of user."));
            items.add(new TextStatItem("# of user created other objects", String.valueOf(data.getNumOfOwnedObjects()),
                    "Number of other files created by this user. Menu objects as well as folder objects are not counted."));
            // Forum and board messages are counted separately; board messages cover both
            // MessageBoards and InfoBoards as the item text states.
            items.add(new TextStatItem("# written forum messages", String.valueOf(data.getNumOfForumMsgs()), "Number of written forum messages."));
            items.add(new TextStatItem("# written board messages", String.valueOf(data.getNumOfBoardMsgs()), "Number of written messages in MessageBoards and InfoBoards."));
        }

        // The helper turns the ordered list of sections and items into one table component, the
        // report's only view.
        Component table = StatisticRenderingHelper.createTextualStatistics(items);
        return new SingleStatistics("Students' objects statistic", table, StatisticsAlternative.StatisticsTypeEnum.TABLE, "This statistic shows an overview of students and their contribution in this folder.");
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#getStatisticsReports() */
    public SingleStatistics[] getStatisticsReports() {
        // Without a reset there is no calculator, and invalid data yields no report; both cases
        // return a zero-length array rather than null.
        if (containerCalc != null && containerCalc.containsValidData()) {
            return new SingleStatistics[] {getTextualFolderAnalysisStatistics()};
        } else {
            return new SingleStatistics[] {};
        }
    }

    /**
     * Gets timespan configuration.
     * 
     * @return TimespanData (Struct-like) object specifying timespan.
     * @see at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable#getTimespanDefinition()
     */
    public TimespanData getTimespanDefinition() {
        return timespanData;
    }

    /**
     * Gets object which shall be monitored.
     * 
     * @return MonitorSingleObjectData (Struct-like) object specifying the monitored objects.
     * @see at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable#getMonitoredObject()
     */
    public MonitorSingleObjectData getMonitoredObject() {
        return containerData;
    }

    /**
     * Gets definition of selected groups filter.
     * 
     * @return SelectedGroupsData (Struct-like) object specifying groups to filter.
     * @see at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable#getSelectedGroupsDefinition()
     */
    public SelectGroupsData getSelectedGroupsDefinition() {
        return groupsData;
    }

}
