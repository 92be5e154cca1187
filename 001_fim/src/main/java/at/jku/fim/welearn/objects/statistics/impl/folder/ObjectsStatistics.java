/*
 * Builds one table report of who owns what inside a monitored folder, counting uploaded files and
 * other created objects, both in total and per user. The three configuration objects are created
 * with the instance and handed out through the injectable getters, so settings are filled in
 * there. reset then builds the folder calculator from those same instances, and doRefresh asks it
 * to recompute. getStatisticsReports turns the calculator's results into the report only when a
 * calculator exists and reports valid data, and returns an empty array otherwise.
 */
package at.jku.fim.welearn.objects.statistics.impl.folder;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.folder.CalcStaticFolderAnalData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.objects.statistics.util.TextStatItem;
import at.jku.fim.welearn.objects.statistics.util.TextStatSection;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Statistics on folder's referenced objects.<br/>
 */
public class ObjectsStatistics extends StatisticsCategory implements TimespanInjectable, MonitorSingleObjectInjectable, SelectGroupsInjectable {
    /**
     * Calculator holding the folder counts; it stays null until reset runs, which is why
     * getStatisticsReports checks it before use.
     */
    private CalcStaticFolderAnalData containerCalc;
    /**
     * The configuration fields are never reassigned, so the objects returned by the getters are
     * the same ones passed to each new calculator in reset.
     */
    private TimespanData timespanData = new TimespanData();
    private MonitorSingleObjectData containerData = new MonitorSingleObjectData();
    private SelectGroupsData groupsData = new SelectGroupsData();

    /** Default Constructor
     */
    public ObjectsStatistics() {
    }

    /**
     * Determines the type of calculation to be initiated.<br/>
     * <br/>
     */
    protected void reset() {
        // A new calculator is built on every reset, so doRefresh must not run before the first
        // reset or containerCalc is still null. The last argument is passed as true as it stands.
        containerCalc = new CalcStaticFolderAnalData(containerData, timespanData, groupsData, true);
    }

    /**
     * Calculates statistic data.<br/>
     * <br/>
     */
    protected void doRefresh() {
        // All counting is delegated to the calculator; this class keeps no counts of its own.
        containerCalc.refresh();
    }

    /**
     * Textual report stating numbers of uploaded files and other objects per user in specified folder.<br/>
     *
     * @return SingleStatistics Single statistic report.
     */
    public SingleStatistics getTextualFolderAnalysisStatistics() {
        // Items are rendered in insertion order: first an overview section with three totals, then
        // one section per user.
        ArrayList items = new ArrayList();
        items.add(new TextStatSection("Overview"));
        items.add(new TextStatItem("# users owning at least 1 file", String.valueOf(containerCalc.getTotalNumOfUsers()),
                "Number of users of selected groups who are owner of at least one file in the specified directory or in a subdirectory."));
        items.add(new TextStatItem("# of uploaded files", String.valueOf(containerCalc.getTotalNumUploadedObjects()),
                "Overall number of uploaded files."));
        items.add(new TextStatItem("# of user created other objects", String.valueOf(containerCalc.getTotalNumOtherObjects()),
                "Overall number of other files created by selected users; Menu objects as well as folder objects are not counted."));

        // Users appear in the order of the calculator's user list, with no sorting here; an empty
        // list leaves only the overview section.
        for (Iterator iter = containerCalc.getUserData().iterator(); iter.hasNext();) {
            CalcStaticFolderAnalData.UserData userData = (CalcStaticFolderAnalData.UserData) iter.next();
            // The header uses the user's name alone, so two users with the same name get identical
            // headers.
            items.add(new TextStatSection("User " + userData.getUser().getName()));
            int numUploads = userData.getNumOfUploadedObjects();
            int numlinks = userData.getNumOfOtherObjects();
            items.add(new TextStatItem("# uploaded objects", String.valueOf(numUploads), "Number of uploaded files of user."));
            items.add(new TextStatItem("# of user created other objects", String.valueOf(numlinks), "Number of other files created by this user. Menu objects as well as folder objects are not counted"));
        }

        // The helper turns the ordered list of sections and items into one table component, which
        // is the report's only view.
        Component chart = StatisticRenderingHelper.createTextualStatistics(items);
        return new SingleStatistics("Textual container overview", chart, StatisticsAlternative.StatisticsTypeEnum.TABLE, "This statistics shows an overview of the contained objects and their owners.");
    }

    /** @see at.jku.fim.welearn.objects.statistics.StatisticsCategory#getStatisticsReports() */
    public SingleStatistics[] getStatisticsReports() {
        // Without a reset there is no calculator, and the report is built only when the calculator
        // says its data is valid; in either other case the caller gets a zero-length array rather
        // than null.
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
