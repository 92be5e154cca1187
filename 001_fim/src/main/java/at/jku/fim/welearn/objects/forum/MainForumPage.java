/*
 * Renders a discussion forum's page with its header and topic list, and turns the user's form
 * commands into navigation. onInitialize maps each command string to a handler. The topic handlers
 * read the selected topic from the request and open a topic, edit or remove page through
 * pageManager; when that fails they store a message in errorText, which the next call to show
 * displays and clears. show audits the view, refreshes the forum and stops with a notice when the
 * user lacks READ permission; otherwise it offers buttons according to EDIT permission. The inner
 * TopicsTable lists the topics in reverse list order, showing only those the user may see.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewAction;
import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectUtilities;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RightAlignedContainer;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class MainForumPage extends AbstractPage {

    // Main Forum page labels and commands
    protected static final String ITEM_LABEL_EDIT_FORUM =
        "Forum properties";
    protected static final String ITEM_LABEL_ADD_TOPIC =
        "Add a new topic";
    protected static final String ITEM_LABEL_EDIT_TOPIC =
        "Edit selected";
    protected static final String ITEM_LABEL_REMOVE_TOPIC =
        "Remove selected";
    protected static final String ITEM_LABEL_TOPIC_TITLE = 
        "Title";
    protected static final String ITEM_LABEL_TOPIC_COUNT_NEW =
        "New";
    protected static final String ITEM_LABEL_TOPIC_COUNT_TOTAL =
        "Total";
    protected static final String ITEM_LABEL_TOPIC_LAST_UPDATED =
        "Last updated";
    /**
     * Parameter name shared by the radio buttons and title links built in TopicsTable.makeLine,
     * and read back through retrieveTopic in showTopic, editTopic and removeTopic.
     */
    protected static final String ITEM_NAME_SELECTED_TOPIC =
        "selectedTopic";
    protected static final String COMMAND_RETURN_TO_FORUM =
        "dfReturnToForum";
    /**
     * The edit-forum, add, edit and remove commands reuse their button labels as command strings,
     * and show creates those buttons from these same strings.
     */
    protected static final String COMMAND_EDIT_FORUM =
        ITEM_LABEL_EDIT_FORUM;
    protected static final String COMMAND_SORT_BY =
        "dfSortBy";
    protected static final String COMMAND_SHOW_TOPIC =
        "dfShowTopic";
    protected static final String COMMAND_ADD_TOPIC =
        ITEM_LABEL_ADD_TOPIC;
    protected static final String COMMAND_EDIT_TOPIC =
        ITEM_LABEL_EDIT_TOPIC;
    protected static final String COMMAND_REMOVE_TOPIC =
        ITEM_LABEL_REMOVE_TOPIC;
    protected static final String TEXT_DISCUSSION_FORUM =
        "Discussion forum";
    protected static final String TEXT_DESCRIPTION =
        "Description";
    protected static final String TEXT_TOPIC_INTRO =
        "Please select one of the topic titles below, to see the messages under that topic.";
    protected static final String TEXT_MESSAGE_NO_TOPICS =
        "No discussion topics have been defined for this forum.";
    protected static final String ERROR_NO_TOPIC_SELECTED =
        "To edit or remove a topic, you must first select that topic from the list. ";
    protected static final String ERROR_ACCESS_VIOLATION =
        "Your user account is not authorised to modify this discussion forum.";
    protected static final String ERROR_PERSISTENCE_EXCEPTION =
        "An internal error occured while loading / storing objects to disk. If this problem persists, please contact your system administrator";
    protected static final String ERROR_NO_READ_PERMISSION =
        "Your user account is not authorised to read the contents of this forum.";

    // The forum shown on this page
    protected DiscussionForum forum;
    // Used for the topics table
    protected TopicsTable topicsTable;
    // Used to pass error messages in the data flow of the page
    protected String errorText = null;
    // Needed for performing permission checks
    protected RightsManager RM = RightsManager.instance();

    // Holds a reference to the logger of the Forum page class
    private Logger logger = Logger.getLogger(MainForumPage.class);

    /**
     * Only stores the forum; show refreshes it before reading its title, description or children.
     */
    public MainForumPage(DiscussionForum forum) {
        
        this.forum = forum;
    }

    /**
     * Each mapping wraps one handler in an anonymous WLCommand. The key strings are the ones
     * issued by the buttons and links built in show and TopicsTable.
     */
    public void onInitialize() {

        // return to the forum
        addMapping(
            COMMAND_RETURN_TO_FORUM,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    returnToForum(operate);
                }
            });
        // edit forum props
        addMapping(
            COMMAND_EDIT_FORUM,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    editForum(operate);
                }
            });
        // sort the forum topics
        addMapping(
            COMMAND_SORT_BY,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    sortBy(operate);
                }
            });
        // show the selected topic
        addMapping(
            COMMAND_SHOW_TOPIC,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    showTopic(operate);
                }
            });
        // add a new topic
        addMapping(
            COMMAND_ADD_TOPIC,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    addTopic(operate);
                }
            });
        // edit the selected topic
        addMapping(
            COMMAND_EDIT_TOPIC,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    editTopic(operate);
                }
            });
        // remove the selected topic
        addMapping(
            COMMAND_REMOVE_TOPIC,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    removeTopic(operate);
                }
            });
    }
    
    protected void editForum(
        Operate operate) {

        // Records the same ForumViewAction that show records, then opens the forum edit page.
        AuditorFactory.getAuditor().audit(new ForumViewAction(operate.getUserId(), forum));

        EditForumPage forumEditPage = new EditForumPage(forum);
        pageManager.openNewPage(forumEditPage);
    }

    protected void returnToForum(
        Operate operate) {
        
        // Calls closeAll on pageManager rather than closing only this page.
        pageManager.closeAll();
    }

    protected void sortBy(
        Operate operate) {
    }

    /**
     * Reached from a topic title link, which passes the topic's oid under
     * ITEM_NAME_SELECTED_TOPIC. If no topic is found or loading fails, no page opens, and the
     * message in errorText appears on the next show.
     */
    protected void showTopic(
        Operate operate) {

        try {
            DiscussionTopic topic =
                DiscussionForumUtilities.retrieveTopic(operate, ITEM_NAME_SELECTED_TOPIC);
            if (topic != null) {
                MainTopicPage topicPage = new MainTopicPage(topic);
                pageManager.openNewPage(topicPage);
            }
            else {
                errorText = ERROR_NO_TOPIC_SELECTED;
            }
        } catch (PersistenceException e) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
        }
    }

    protected void addTopic(
        Operate operate) {

        AddTopicPage addTopicPage = new AddTopicPage(forum);
        pageManager.openNewPage(addTopicPage);
    }

    /**
     * Same lookup as showTopic, but here the value comes from the selected radio button. A null
     * result is treated as no selection and queues ERROR_NO_TOPIC_SELECTED.
     */
    protected void editTopic(
        Operate operate) {

        try {
            DiscussionTopic topic =
                DiscussionForumUtilities.retrieveTopic(operate, ITEM_NAME_SELECTED_TOPIC);
            if (topic != null) {
                EditTopicPage editTopicPage = new EditTopicPage(topic);
                pageManager.openNewPage(editTopicPage);
            }
            else {
                errorText = ERROR_NO_TOPIC_SELECTED;
            }
        } catch (PersistenceException e) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
        }
    }

    protected void removeTopic(
        Operate operate) {

        try {
            DiscussionTopic topic =
                DiscussionForumUtilities.retrieveTopic(operate, ITEM_NAME_SELECTED_TOPIC);
            if (topic != null) {
                // The remove page receives the forum as well as the topic.
                RemoveTopicPage removeTopicPage = new RemoveTopicPage(forum, topic);
                pageManager.openNewPage(removeTopicPage);
            }
            else {
                errorText = ERROR_NO_TOPIC_SELECTED;
            }
        } catch (PersistenceException e) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
        }
    }

    /**
     * Builds, in order: the audit entry, the refreshed forum, the READ check, the header with the
     * optional edit-forum button, the Topics box with its buttons and table, and any pending
     * error. Persistence and access failures raised outside the inner try propagate to the caller.
     */
    public OutputElement show(Operate operate)
        throws PersistenceException, AccessViolationException {

        // The view is audited before the READ check, so requests that are then denied are recorded
        // too.
        AuditorFactory.getAuditor().audit(new ForumViewAction(operate.getUserId(), forum));
        // Refreshed before its title, description and children are read below.
        PersistenceManager.instance().refresh(forum);

        ObjectIdentifier user = operate.getUserId();
        Container fullPageContent = new Container();
        String topBarText =
            "Forum: " + forum.getTitle();
        OutputElement outputElement =
            WLPageUtilities.getTopBar(topBarText, forum, fullPageContent);

        // Without READ permission, this returns fullPageContent holding only the denied notice,
        // rather than outputElement, and never builds the form.
        if (!RM.checkPermission(user, forum, Permission.READ)) {
            InfoBox accessDeniedBox = new InfoBox();
            accessDeniedBox.setTitle("Permission denied");
            accessDeniedBox.addElement(new Paragraph(new Text(ERROR_NO_READ_PERMISSION)));
            fullPageContent.addElement(accessDeniedBox);
            return fullPageContent;
        }

        Form form =
            WLPageUtilities.getForm(operate, "TopicActionsForm", "POST");

        // Stays null for users without EDIT permission, and getHeader then receives null for the
        // button.
        Submit btnEditForum = null;
        if (RM.checkPermission(user, forum, Permission.EDIT)) {
            btnEditForum = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_EDIT_FORUM);
        }

        Table forumHeaderTable = new Table();
        forumHeaderTable.setWidth("100%");
        String PICTOGRAM = null;
        String TITLE = " ";

        // The pictogram path is built from the request's resource path. TITLE stays a single space
        // because the forum title is shown inside forumHeaderTable instead.
        PICTOGRAM = operate.getResourcePath() + "pictogram/forum_48x48.gif";
        forumHeaderTable.setCssClass("forumheader");
        forumHeaderTable.setWidth("100%");
        forumHeaderTable.setCellpadding(0);
        forumHeaderTable.setCellspacing(0);
        Row aRow = new Row();
        forumHeaderTable.addRow(aRow);
        // Narrow no-wrap cell for the "Forum:" label; the second cell holds the title and takes
        // the rest of the row.
        Cell aCell = new Cell();
        aCell.setWidth("5%");
        aCell.setNowrap(true);
        aCell.addElement(new Span(new Text("Forum:"), "h1"));
        aRow.addCell(aCell);
        Span aSpan = new Span(new Text(forum.getTitle()), "h1");
        aRow.addCell(new Cell(aSpan));
        form.addElement(
            WLPageUtilities.getHeader(
                PICTOGRAM,
                TITLE,
                forumHeaderTable,
                new HtmlText(forum.getDescription(), false),
                btnEditForum));

        form.addElement(new Break());

        InfoBox outerInfoBox = new EmbeddedInfoBox();
        // The forum's topics are presented under "Topics"
        outerInfoBox.setTitle("Topics");
        form.addElement(outerInfoBox);

        RightAlignedContainer rightCont = new RightAlignedContainer();
        boolean addButtonRight = false;

        // The Add button is offered whenever the user has EDIT, even with no topics; Edit and
        // Remove are added below only when topics are listed.
        if (RM.checkPermission(user, forum, Permission.EDIT)) {
            rightCont.addElement(
                WLPageUtilities.getSubmitFormButton(COMMAND_ADD_TOPIC));
            addButtonRight = true;
        }

        // Requires at least one child and that the user can view at least one of them. Otherwise
        // the no-topics message is shown, even when hidden topics exist.
        if ((forum.getChildren() != null
            && forum.getChildren().size() > 0
            && DiscussionForumUtilities.canUserViewAnyChild(user, forum))) {

            try {
                if (RM.checkPermission(user, forum, Permission.EDIT)) {
                    rightCont.addElement(
                        WLPageUtilities.getSubmitFormButton(COMMAND_EDIT_TOPIC));
                    rightCont.addElement(
                        WLPageUtilities.getSubmitFormButton(COMMAND_REMOVE_TOPIC));
                    addButtonRight = true;
                }
                // In this branch addButtonRight is true exactly when the user has EDIT, since
                // adding the Add button already set it.
                if (addButtonRight) {
                    // adds the buttons for adding, editing and
                    // deleting as many buttons as required
                    // NB right aligned
                    outerInfoBox.addElement(rightCont);
                }
                // Created on the first render and kept for later ones, so its cloned DateFormat is
                // made once per page object.
                if (topicsTable == null) {
                    topicsTable = new TopicsTable();
                }
                // Shown inside the Topics box and cleared, so the check after this branch does not
                // show the message a second time.
                if (errorText != null) {
                    outerInfoBox.addElement(
                        WLPageUtilities.getErrorMessage(errorText));
                    errorText = null;
                }
                // Fetch the forum's topic list and populate the table
                List topics = SystemObjectUtilities.getList(forum.getChildren());
                // The children are turned into a List by SystemObjectUtilities.getList, and
                // TopicsTable then walks that list backwards.
                outerInfoBox.addElement(topicsTable.getTable(operate, topics));

            } catch (PersistenceException pe) {
                // Failures in this branch become a message added to the form after the Topics box,
                // instead of propagating out of show.
                form.addElement(
                    WLPageUtilities.getMessage(ERROR_PERSISTENCE_EXCEPTION));
            } catch (AccessViolationException pe) {
                form.addElement(
                    WLPageUtilities.getMessage(ERROR_ACCESS_VIOLATION));
            }
        }
        else {
            // Without topics, the button container is wrapped by getRightAligned instead of being
            // added directly.
            if (addButtonRight) {
                outerInfoBox.addElement(
                    WLPageUtilities.getRightAligned(rightCont));
            }
            outerInfoBox.addElement(
                new Paragraph(
                    WLPageUtilities.getMessage(TEXT_MESSAGE_NO_TOPICS)));
        }

        // Still set only when the topic branch did not run, or failed before its own error check;
        // the message then appears at the foot of the form.
        if (errorText != null) {
            form.addElement(WLPageUtilities.getErrorMessage(errorText));
            errorText = null;
        }
        
        fullPageContent.addElement(form);

        return outputElement;
    }

    // Defines what the text table containing the topics should look like
    private class TopicsTable {

        /**
         * TopicsTable reads the outer page's RM and forum. These widths are percentages of the
         * table; the header assigns the selection, title, total and updated widths to its cells.
         */
        private static final int SELECTION_FIELD_WIDTH = 5;
        private static final int TITLE_FIELD_WIDTH = 70;
        private static final int TOTAL_MESSAGES_FIELD_WIDTH = 5;
        private static final int NEW_MESSAGES_FIELD_WIDTH = 5;
        private static final int UPDATED_FIELD_WIDTH = 15;
        /**
         * Cloned so this table formats with its own DateFormat object instead of the shared
         * Formats instance, since DateFormat instances hold mutable state.
         */
        private final DateFormat dateFormat = (DateFormat) Formats.DATE_AND_TIME.clone();

        public TopicsTable() {
        }

        /**
         * A null or empty list yields a plain message instead of a table. Otherwise canEdit is
         * computed once and passed to both the header and every row, so the selection column
         * appears in both or in neither.
         */
        public OutputElement getTable(
            Operate operate,
            List topics)
            throws PersistenceException, AccessViolationException {
            
            if (topics == null || topics.isEmpty()) {
                return WLPageUtilities.getMessage(TEXT_MESSAGE_NO_TOPICS);
            }
            else {
                // determines whether the user can modify forum topics
                boolean canEdit =
                    RM.checkPermission(operate.getUserId(), forum, Permission.EDIT);

                ListTable table = new ListTable();
                table.setHeadlined(true);
                table.setWidth("100%");
                table.addRow(makeHeader(operate, canEdit));

                // reverse ordered topic list, i.e. the order of addition
                // is descending
                ListIterator topicsIterator = topics.listIterator(topics.size());

                int index = 1;
                ObjectIdentifier user = operate.getUserId();

                // Starts after the last element and walks backwards. Example: children [A, B, C]
                // give rows C, B, A. A topic without VISIBLE permission gets no row, so the table
                // can end up holding only its header.
                while (topicsIterator.hasPrevious()) {

                    DiscussionTopic topic =
                        (DiscussionTopic) topicsIterator.previous();

                    // will check to see if the current user has permission to view each topic
                    // and only display the ones which the user can see.
                    if (RM.checkPermission(user, topic, Permission.VISIBLE)) {
                        table.addRow(makeLine(operate, topic, canEdit));
                    }
                }
                return table;
            }
        }

        /**
         * Without EDIT there is no selection column, and its 5 percent goes to the title: 70 + 5
         * gives a 75 percent title cell.
         */
        private Row makeHeader(
            Operate operate,
            boolean canEdit)
            throws PersistenceException, AccessViolationException {
            
            Row tableHeader = new Row();

            int freeWidth = 0;

            // select button
            Cell selectButtonCell = new Cell();
            if (canEdit) {
                selectButtonCell.addElement(new Text(" "));
                selectButtonCell.setWidth(SELECTION_FIELD_WIDTH + "%");
                tableHeader.addCell(selectButtonCell);
            }
            else {
                freeWidth += SELECTION_FIELD_WIDTH;
            }

            // topic title
            Cell topicTitleCell = new Cell();
            topicTitleCell.addElement(new Text(ITEM_LABEL_TOPIC_TITLE));
            topicTitleCell.setHorizontalAlign(HorizontalAlign.LEFT);
            topicTitleCell.setWidth((freeWidth + TITLE_FIELD_WIDTH)  + "%");
            tableHeader.addCell(topicTitleCell);

            // total messages
            Cell totalMessagesCell = new Cell();
            // The header reads "Total (New)", matching the "12 (3)" form produced by makeLine.
            totalMessagesCell.addElement(new Text(ITEM_LABEL_TOPIC_COUNT_TOTAL + " (" + ITEM_LABEL_TOPIC_COUNT_NEW + ")"));
            totalMessagesCell.setHorizontalAlign(HorizontalAlign.CENTER);
            totalMessagesCell.setWidth(TOTAL_MESSAGES_FIELD_WIDTH + "%");
            totalMessagesCell.setNowrap(true);
            tableHeader.addCell(totalMessagesCell);

            // last updated
            Cell lastUpdatedCell = new Cell();
            lastUpdatedCell.addElement(new Text(ITEM_LABEL_TOPIC_LAST_UPDATED));
            lastUpdatedCell.setHorizontalAlign(HorizontalAlign.RIGHT);
            lastUpdatedCell.setWidth(UPDATED_FIELD_WIDTH + "%");
            lastUpdatedCell.setNowrap(true);
            tableHeader.addCell(lastUpdatedCell);

            return tableHeader;
        }

        /**
         * Builds one row: an optional radio button, the title as a link or plain text, the message
         * counts and the last-updated time.
         */
        private Row makeLine(
            Operate operate,
            DiscussionTopic topic,
            boolean canEdit)
            throws PersistenceException, AccessViolationException {

            Row tableLine = new Row();

            // select button
            Cell selectButtonCell = new Cell();
            DiscussionTopicView userTopicView =
                DiscussionForumUtilities.retrieveUserView(operate, topic);

            if (canEdit) {
                RadioButton selectionButton = new RadioButton();
                selectionButton.setName(ITEM_NAME_SELECTED_TOPIC);
                // The radio value is the topic's oid string, the same value the title link passes;
                // both are read back under ITEM_NAME_SELECTED_TOPIC.
                selectionButton.setValue(topic.getOid().toString());
                selectButtonCell.addElement(selectionButton);
                tableLine.addCell(selectButtonCell);
            }

            // topic title
            Cell topicTitleCell = new Cell();
            
            // the title links to the topic only if the user has permission to read it
            if (RM.checkPermission(operate.getUserId(), topic, Permission.READ)) {
                // Without READ the title is plain text, so the topic page cannot be opened from
                // this row; the row itself exists because getTable already checked VISIBLE.
                topicTitleCell.addElement(
                    WLPageUtilities.getCommandLink(
                        operate,
                        COMMAND_SHOW_TOPIC,
                        topic.getTitle(),
                        new String[] { ITEM_NAME_SELECTED_TOPIC, topic.getOid().toString() }));
            }
            else {
                topicTitleCell.addElement(new Text(topic.getTitle()));
            }


            topicTitleCell.setHorizontalAlign(HorizontalAlign.LEFT);
            tableLine.addCell(topicTitleCell);

            // total messages
            Cell totalMessagesCell = new Cell();

            // With a user view, both counts are shown; for example, a total of 12 and 3 new gives
            // "12 (3)". Without one, only topic.getMessageCount(true) is shown and there is no new
            // count.
            if (userTopicView != null) {
                String totalMessagesString =
                    String.valueOf(userTopicView.getTotalMessageCount());
                String newMessagesString =
                    String.valueOf(userTopicView.getNewMessageCount());
                String TOTAL_MESSAGES =
                    totalMessagesString + " (" + newMessagesString + ")";
                totalMessagesCell.addElement(new Text(TOTAL_MESSAGES));
            }
            else {
                totalMessagesCell.addElement(
                    new Text(String.valueOf(topic.getMessageCount(true))));
            }
            
            totalMessagesCell.setHorizontalAlign(HorizontalAlign.CENTER);
            totalMessagesCell.setNowrap(true);
            tableLine.addCell(totalMessagesCell);

            // last updated
            Cell lastUpdatedCell = new Cell();
            // getModified is used as a millisecond timestamp for java.util.Date, and the result is
            // printed with the cloned formatter.
            lastUpdatedCell.addElement(
                new Text(dateFormat.format(new Date(topic.getModified()))));
            lastUpdatedCell.setHorizontalAlign(HorizontalAlign.RIGHT);
            lastUpdatedCell.setNowrap(true);
            tableLine.addCell(lastUpdatedCell);

            return tableLine;
        }
    }

    /**
     * True when the user resolved by retrieveUser equals forum.getOwner(); persistence or access
     * failures from retrieveUser propagate to the caller.
     */
    private boolean isUserForumOwner(Operate operate) throws PersistenceException, AccessViolationException
    {
        return DiscussionForumUtilities.retrieveUser(operate).equals(forum.getOwner());
    }

}
