/*
 * Shows which colleagues are online as a single table. reset builds an include-mode group
 * selection from the current user's groups, leaving out groups named users or administrators in
 * any letter case, and hands it together with the current user to CalcStaticWhosOnlineData.
 * doRefresh makes that calculator recompute, and the report reads its list of online users. A
 * report is produced only when the calculator exists and says its data is valid.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcStaticWhosOnlineData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A buddy statistics shows only the online user's state - basically it is a who is online
 * feature.
 *
 */
public class BuddyWhoIsOnlineStatistics extends StatisticsCategory {

    /**
     * Used only to log errors raised while one of the current user's groups is being examined.
     */
    private final static Logger logger = Logger.getLogger(BuddyWhoIsOnlineStatistics.class);
    private CalcStaticWhosOnlineData onlineCalc;

    @Override
    protected void reset() {
        // ignore all groups which contain system default entries like users and administrators
        SelectGroupsData filteredAvailableData = new SelectGroupsData();
        // In INCLUDE mode the added groups are the ones the calculation works with, not the ones
        // it leaves out.
        filteredAvailableData.setSelectionMode(SelectGroupsData.GroupSelectionMode.INCLUDE);
        // With no current user the selection stays empty, and the calculator is still created,
        // with a null user.
        if (getCurrentUser() != null) {
            SystemObjectIterator iter = getCurrentUser().getGroups().iterator();
            while (iter.hasNext()) {
                try {
                    SystemObject iterObject = iter.next();
                    // Only Group objects are considered; any other kind of system object from the
                    // iterator is skipped.
                    if (iterObject != null && iterObject instanceof Group) {
                        Group iterGroup = (Group) iterObject;
                        // The names are compared without regard to case, so "Users" or
                        // "ADMINISTRATORS" are excluded too; a group with a null name throws here
                        // and is handled by the catch below.
                        if (!iterGroup.getName().equalsIgnoreCase("users") && !iterGroup.getName().equalsIgnoreCase("administrators")) {
                            filteredAvailableData.addGroup(iterGroup);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one entry is logged and the loop moves on to the next group
                    // instead of aborting the reset.
                    logger.error(e);
                }
            }
        }
        onlineCalc = new CalcStaticWhosOnlineData(filteredAvailableData, this.getCurrentUser());

    }

    @Override
    protected void doRefresh() {
        onlineCalc.refresh();

    }

    /**
     * Get online user tabular statistics.
     *
     * @return
     */
    public SingleStatistics getWhosOnlineStatistics() {

        Panel panel = new Panel();
        Table overview = new Table("List of online colleagues");
        panel.addComponent(overview);
        // Long lists are paged at 20 rows.
        overview.setPageLength(20);

        overview.addContainerProperty("Username", String.class, "", "Username", null,
                null);
        overview.addContainerProperty("Full name", String.class, "", "Full name", null,
                null);
        overview.setColumnHeaderMode(2);
        int counter = 0;
        List<CalcStaticWhosOnlineData.OnlineUser> onlineData = onlineCalc.getOnlineUsers();

        for (CalcStaticWhosOnlineData.OnlineUser iterOnlineUser : onlineData) {
            // Full name is shown as last name, a space, then first name. The counter gives row ids
            // 0, 1, 2 and so on, one per online user in list order.
            overview.addItem(new Object[] { iterOnlineUser.getUser().getName(), iterOnlineUser.getUser().getLastName() + " "+iterOnlineUser.getUser().getFirstName() },
                    new Integer(counter++));
        }

        // The description contains HTML markup that is passed through as text.
        return new SingleStatistics("Online Colleagues", panel, StatisticsAlternative.StatisticsTypeEnum.TABLE,
                "List of online users who are at least in one course which you also attend.<ul><li><i>Automatical logouts (by timeout) are taken into account with a delay.</li></ul>");
    }

    @Override
    public SingleStatistics[] getStatisticsReports() {
        // Same guard as the other categories: no calculator or no valid data gives an empty report
        // list.
        if (onlineCalc != null && onlineCalc.containsValidData()) {

            return new SingleStatistics[] { getWhosOnlineStatistics() };

        } else {
            return new SingleStatistics[0];
        }

    }
}
