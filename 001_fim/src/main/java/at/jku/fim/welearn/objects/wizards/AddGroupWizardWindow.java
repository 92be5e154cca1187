/*
 * Two-step wizard window that creates a user group: the first panel asks for a new group name and
 * lists existing groups, the second lets the user pick members. validate checks the name form
 * before leaving the first panel, canFinish allows Finish only on the members panel, and finish
 * builds the group from groupInfo plus the selected persons. getResultPanel then reloads the
 * created group and shows its name and members, escaping the name before it goes into markup.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.util.GroupContainer;
import at.jku.fim.welearn.objects.user.util.GroupMembersContainer;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.widgets.data.validators.NewGroupNameValidator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.Window;

import org.apache.log4j.Logger;

public class AddGroupWizardWindow extends BaseUserWizardWindow {

    private static final Logger LOGGER = Logger.getLogger(AddGroupWizardWindow.class);

    private Panel groupInfoPanel;
    private Form groupInfoForm;
    private Panel membersPanel;

    /**
     * Stays null until finish succeeds; getResultPanel returns no panel while it is null.
     */
    private Group createdGroup;
    
    /**
     * Bean whose name property is bound to groupInfoForm; finish adds the selected users to it
     * before the group is created.
     */
    GroupInfo groupInfo;

    public AddGroupWizardWindow(Window ownerWindow) {
        super(ownerWindow, "Add Group Wizard");
    }

    public AddGroupWizardWindow() {
        this(null);
    }

    /**
     * groupInfo must exist before createGroupInfoPanel binds the form to it; the panels appear in
     * the order they are added.
     */
    protected void initialize() {
        groupInfo = new GroupInfo();
        createGroupInfoPanel();
        addPanel("Enter group name", groupInfoPanel);
        membersPanel = createUserSelectionPanel();
        addPanel("Select users to add to the group", membersPanel);
    }

    private void createGroupInfoPanel() {
        // Only the name property becomes a field, checked with NewGroupNameValidator; the
        // existing-groups table is then added to the same form as a field showing 15 rows per
        // page.
        groupInfoForm = createBeanPropertySet(groupInfo, new String[] {"name"});
        groupInfoForm.getField("name").addValidator(new NewGroupNameValidator());
        Table table = new Table("Existing groups", new GroupContainer());
        table.setColumnHeaderMode(2);
        table.setPageLength(15);
        groupInfoForm.addField("Existing groups", table);
        groupInfoPanel = new Panel(new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL));
        groupInfoPanel.getLayout().setStyle("form");
        groupInfoPanel.addComponent(groupInfoForm);
        groupInfoPanel.dependsOn(groupInfoForm);
    }

    /**
     * Only the first panel is checked; any other panel passes. An invalid form throws a
     * WizardException with no message.
     */
    protected void validate(Component forPanel) throws WizardException {
        if (forPanel == groupInfoPanel) {
            if (!groupInfoForm.isValid()) {
                throw new WizardException();
            }
        }
    }

    protected boolean canFinish() {
        if (currentPanel() == membersPanel) {
            return true;
        }
        return false;
    }

    /**
     * Members are read from the selection panel at finish time; any failure in addGroup is
     * rethrown as a WizardException carrying the original message.
     */
    protected void finish() throws WizardException {
        groupInfo.setUsers(getPersons());
        try {
            createdGroup = addGroup(groupInfo);
        } catch (Exception ex) {
            throw new WizardException("Error while creating the new group: " + ex.getMessage());
        }
    }

    /**
     * Returns null when no group was created. An immutable group is swapped for its mutable
     * instance before refresh; a refresh failure is only logged and the panel is built from the
     * data already held.
     */
    protected Component getResultPanel() {
        if (createdGroup == null) {
            return null;
        }
        try {
            if (createdGroup.isImmutable()) {
                createdGroup = (Group) createdGroup.mutableInstance();
            }
            PersistenceManager.instance().refresh(createdGroup);
        } catch (Exception ex) {
            LOGGER.error(ex);
        }
        Panel resultPanel = new Panel(new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL));
        resultPanel.getLayout().setStyle("form");
        resultPanel.addComponent(new Label("Name", formatLabel(createdGroup.getName()), 3));
        Table membersTable = new Table("Members", new GroupMembersContainer(createdGroup));
        membersTable.setColumnHeaderMode(2);
        membersTable.setPageLength(15);
        resultPanel.addComponent(membersTable);
        return resultPanel;
    }

    /**
     * The name is escaped before it goes inside the readonly div, so markup characters in a group
     * name show as text.
     */
    private String formatLabel(String s) {
        return new StringBuffer("<div class=\"readonly\"/>")
            .append(escapeMarkup(s)).append("</div>").toString();
    }

    /**
     * Escapes the five markup characters so a name renders as text, e.g. "R&D <1>" becomes
     * "R&amp;D &lt;1&gt;". Null in gives null out.
     */
    private static String escapeMarkup(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
