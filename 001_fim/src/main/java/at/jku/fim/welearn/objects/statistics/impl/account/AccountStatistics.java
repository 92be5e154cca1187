/*
 * Builds three account reports from the counts held by one CalcStatAccountData: a 3D pie chart of
 * enabled accounts by authentication kind plus the disabled ones, a 3D bar chart of local and LDAP
 * accounts by state, and a text table with per-section counts and the names of disabled accounts.
 * reset replaces the calculator with a new one, and doRefresh asks it to recompute. The report
 * methods read only its getters, so reset must run before refresh or any report.
 * getStatisticsReports returns the three reports only when the calculator exists and says its data
 * is valid, otherwise an empty array.
 */
package at.jku.fim.welearn.objects.statistics.impl.account;

import at.jku.fim.welearn.objects.statistics.SingleStatistics;
import at.jku.fim.welearn.objects.statistics.StatisticsAlternative;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcStatAccountData;
import at.jku.fim.welearn.objects.statistics.util.StatisticRenderingHelper;
import at.jku.fim.welearn.objects.statistics.util.TextStatItem;
import at.jku.fim.welearn.objects.statistics.util.TextStatSection;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.widgets.ui.Chart;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Account statistic creator.
 * 
 * <ol>
 * <li>Overall number of users in the system [pie-chart]</li>
 * <li>Overall numbers of local authenticated and ldap authenticated user
 * accounts and their state (disabled,enabled). [bar-chart]</li>
 * <li>List of disabled ldap user accounts and disabled local authenticated user
 * accounts. [table]</li>
 * </ol>
 * 
 */
public class AccountStatistics extends StatisticsCategory {

    /**
     * Source of every number shown here; it is null until reset runs, which is why
     * getStatisticsReports checks it before building anything.
     */
    private CalcStatAccountData accountCalc;

    @Override
    protected void reset() {
        // Each reset discards the previous counts; the new calculator holds data only after the
        // following doRefresh.
        accountCalc = new CalcStatAccountData();
    }

    @Override
    protected void doRefresh() {
        // Requires reset to have run first; with a null calculator this call fails.
        accountCalc.refresh();

    }

    /**
     * Get a pie chart indicating the total number of enabled and disabled user
     * accounts in the system.
     * 
     * @return
     */
    protected SingleStatistics getShortAccountChart() {

        DefaultPieDataset ds = new DefaultPieDataset();
        // Disabled is whatever is left after removing enabled local and enabled LDAP accounts,
        // e.g. 100 users, 60 local enabled and 30 LDAP enabled give 10 disabled.
        ds.setValue("Disabled", accountCalc.getNumAllUsers() - accountCalc.getNumLocalEnabled() - accountCalc.getNumLdapAuthenticatedEnabled());
        ds.setValue("Local", accountCalc.getNumLocalEnabled());
        // Enabled LDAP accounts that also have a local login are split off into their own slice,
        // e.g. 30 LDAP enabled with 5 local logins give LDAP 25 and LDAP+Local 5, so the four
        // slices add up to all users (10+60+25+5=100).
        ds.setValue("LDAP", accountCalc.getNumLdapAuthenticatedEnabled() - accountCalc.getNumLdapAuthenticatedLocalLogin());
        ds.setValue("LDAP+Local", accountCalc.getNumLdapAuthenticatedLocalLogin());

        // The flags turn on legend and tooltips and turn off URL generation.
        JFreeChart chart = ChartFactory.createPieChart3D("User account overview", ds, true, true, false);
        StatisticRenderingHelper.harmonizePiePlot3D(chart);

        // Empty caption; the title is drawn inside the chart itself.
        Chart c = new Chart("", chart);

        return new SingleStatistics("Account overview", c, StatisticsAlternative.StatisticsTypeEnum.PIECHART,
                "Compact summary of current account authentication situation.");
    }

    /**
     * Create a datastatistics showing the different authentication types (local
     * and ldap) with enabled and disabled user accounts. locally authenticated
     * user had only one possibility of authentication. If the admin disables
     * some of these local principals the user can not longer acces the system.
     * For ldap user second local admin accounts could have been created. If the
     * corresponding ldap account is disabled it is possible to login to the
     * system anyway.
     * Basic caclulation is done by a {@link CalcStatAccountData}
     * @return Statistics containing the numbers
     */
    protected SingleStatistics getOverallAccountChart() {

        // Three series (local, LDAP, sum) across three categories (Enabled, Disabled, Overall),
        // giving a 3x3 grid of bars.
        DefaultCategoryDataset ds = new DefaultCategoryDataset();

        final String LDAP_SERIES = "LDAP authenticated";
        final String WEL_SERIES = "Local authenticated";
        final String SUM_SERIES = "Sum";

        final String ENABLED_CAT = "Enabled";
        final String DISABLED_CAT = "Disabled";
        final String OVERALL_CAT = "Overall";
        ds.addValue(accountCalc.getNumLocalEnabled(), WEL_SERIES, ENABLED_CAT);
        ds.addValue(accountCalc.getNumLdapAuthenticatedEnabled(), LDAP_SERIES, ENABLED_CAT);
        ds.addValue(accountCalc.getNumLocalEnabled() + accountCalc.getNumLdapAuthenticatedEnabled(), SUM_SERIES, ENABLED_CAT);

        // Disabled counts are the total minus the enabled count per kind, e.g. 70 local users with
        // 60 enabled give 10.
        ds.addValue(accountCalc.getNumLocalUsers() - accountCalc.getNumLocalEnabled(), WEL_SERIES, DISABLED_CAT);
        ds.addValue(accountCalc.getNumLdapAuthenticated() - accountCalc.getNumLdapAuthenticatedEnabled(), LDAP_SERIES, DISABLED_CAT);
        // Sum of both disabled values, e.g. 10 local plus 8 LDAP disabled gives 18.
        ds.addValue(accountCalc.getNumLocalUsers() - accountCalc.getNumLocalEnabled() + accountCalc.getNumLdapAuthenticated()
                - accountCalc.getNumLdapAuthenticatedEnabled(), SUM_SERIES, DISABLED_CAT);

        ds.addValue(accountCalc.getNumLocalUsers(), WEL_SERIES, OVERALL_CAT);
        ds.addValue(accountCalc.getNumLdapAuthenticated(), LDAP_SERIES, OVERALL_CAT);
        ds.addValue(accountCalc.getNumLocalUsers() + accountCalc.getNumLdapAuthenticated(), SUM_SERIES, OVERALL_CAT);

        // The axis labels name the category axis "State" and the value axis "# Accounts"; the
        // flags enable legend and tooltips but not URLs.
        JFreeChart chart = ChartFactory.createBarChart3D("Account Authentication Statistics", "State", "# Accounts", ds,
                PlotOrientation.VERTICAL, true, true, false);
        StatisticRenderingHelper.harmonizeCategoryBarChart(chart);
        Chart c = new Chart("", chart);

        return new SingleStatistics("Account authentication statistic", c, StatisticsAlternative.StatisticsTypeEnum.BARCHART,
                "Graphical representation of current account autentications.");
    }

    /**
     * Create a nice comma delimited list of users.
     * 
     * @param listOfUsers
     * @return
     */
    protected String createListOfUsers(List listOfUsers) {

        // The prefix is added only before the first name, so an empty list yields an empty string.
        // Every element must be a Person or the cast fails; two persons named A and B give
        // "Affected account(s): A, B".
        StringBuffer result = new StringBuffer();
        Iterator iter = listOfUsers.iterator();
        while (iter.hasNext()) {
            if (result.length() == 0) {
                result.append("Affected account(s): ");
            }
            result.append(((Person) iter.next()).getName());
            // The separator is appended only when another element follows, so the text never ends
            // with a comma.
            if (iter.hasNext()) {
                result.append(", ");
            }
        }

        return result.toString();
    }

    /**
     * Show a textual overview of users enabled and authentication type.
     * 
     * @return statistic containing important account centric data
     */
    protected SingleStatistics getTextualStatistics() {

        // Raw list mixing section headers and items; the rendering helper gets them in insertion
        // order, so the order of the add calls is the display order.
        ArrayList components = new ArrayList();

        components.add(new TextStatSection("Account overview"));
        components.add(new TextStatItem("# Welearn accounts", String.valueOf(accountCalc.getNumAllUsers()),
                "Overall number of user account in the whole system"));
        components.add(new TextStatItem("# enabled accounts", String.valueOf(accountCalc.getNumUsersEnabled()),
                "Overall number of (login-)enabled user accounts"));
        // Disabled is derived as all users minus enabled users.
        components.add(new TextStatItem("# disabled accounts",
                String.valueOf(accountCalc.getNumAllUsers() - accountCalc.getNumUsersEnabled()),
                "Overall number of (login-)disabled user accounts"));

        components.add(new TextStatSection("Locally authenticated users"));
        components.add(new TextStatItem("# local authentication", String.valueOf(accountCalc.getNumLocalUsers()),
                "Number of enabled/disabled users who may only authenticate against local WeLearn system account."));
        components.add(new TextStatItem("# enabled local accounts", String.valueOf(accountCalc.getNumLocalEnabled()),
                "Number of enabled users who may only authenticate against local WeLearn system account."));
        // The fourth argument attaches the names of the disabled local accounts built by
        // createListOfUsers.
        components.add(new TextStatItem("# disabled local accounts",
                String.valueOf(accountCalc.getNumLocalUsers() - accountCalc.getNumLocalEnabled()),
                "Number of disabled users who may only authenticate against local WeLearn system account (system, everybody and owner MUST be included in this list!).",
                createListOfUsers(accountCalc.getDisabledLocalUserAccounts())));

        components.add(new TextStatSection("LDAP authenticated users"));
        // LDAP-only count is all LDAP accounts minus those that can also log in locally.
        components.add(new TextStatItem("# LDAP authentication", String.valueOf(accountCalc.getNumLdapAuthenticated()
                - accountCalc.getNumLdapAuthenticatedLocalLogin()),
                "Number of users who may only authenticate against LDAP server account."));
        components.add(new TextStatItem("# LDAP->local authentication",
                String.valueOf(accountCalc.getNumLdapAuthenticatedLocalLogin()),
                "Number of users who are authenticated against local LDAP server, if the server is available. Otherwise these users can authenticate against the WeLearn account using the WeLearn password."));
        components.add(new TextStatItem("# enabled LDAP accounts", String.valueOf(accountCalc.getNumLdapAuthenticatedEnabled()),
                "Number of enabled users who may only authenticate against LDAP server account."));

        // Disabled LDAP is all LDAP accounts minus enabled ones, followed by the names of the
        // disabled LDAP accounts.
        components.add(new TextStatItem("# disabled LDAP accounts", String.valueOf(accountCalc.getNumLdapAuthenticated()
                - accountCalc.getNumLdapAuthenticatedEnabled()),
                "Number of disabled users who may only authenticate against LDAP server account.",
                createListOfUsers(accountCalc.getDisabledLDAPUserAccounts())));

        // The helper turns the ordered header/item list into one displayable component.
        Component c = StatisticRenderingHelper.createTextualStatistics(components);

        return new SingleStatistics("Textual account overview", c, StatisticsAlternative.StatisticsTypeEnum.TABLE,
                "This statistics contains a compact overview of the authentication types of all WeLearn accounts.");
    }

    @Override
    public SingleStatistics[] getStatisticsReports() {
        // Guards both a calculator that is still null before reset and one whose refresh produced
        // no valid data.
        if (accountCalc != null && accountCalc.containsValidData()) {
            return new SingleStatistics[] { getShortAccountChart(), getOverallAccountChart(), getTextualStatistics() };
        } else {
            return new SingleStatistics[0];
        }
    }
}
