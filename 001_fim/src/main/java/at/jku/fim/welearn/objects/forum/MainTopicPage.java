/*
 * Renders one discussion topic as a paged, sortable list of its messages, and dispatches the
 * commands that page offers. onInitialize binds command strings to handler methods. Those handlers
 * either change per-page state, such as the paging offset, a topic view's sort or expansion, or a
 * pending error text, or they open another forum page through pageManager. show then builds the
 * output tree on the next render, reading and clearing that state. Each handler that fails with a
 * persistence or access error records the matching text in errorText before rethrowing, so the
 * following show can still display it.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewMessageAction;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewTopicAction;
import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RightAlignedContainer;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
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

/**
 * The main topic page shows a list of the messages which have been posted to the topic.
 */


public class MainTopicPage extends AbstractPage {

    /**
     * Also used directly as the command key for the topic properties mapping in onInitialize, so
     * the button label and the dispatched command are the same string.
     */
    protected static final String ITEM_LABEL_EDIT_TOPIC = "Topic properties";

    protected static final String ITEM_LABEL_ADD_MESSAGE = "Post a new message";

    protected static final String ITEM_LABEL_EDIT_MESSAGE = "Edit selected";

    protected static final String ITEM_LABEL_REMOVE_MESSAGE = "Remove selected";

    protected static final String ITEM_LABEL_MESSAGE_TITLE = "Subject";

    protected static final String ITEM_LABEL_MESSAGE_COUNT_NEW = "New";

    protected static final String ITEM_LABEL_MESSAGE_COUNT_TOTAL = "Total";

    protected static final String ITEM_LABEL_MESSAGE_LAST_UPDATED = "Sent";

    protected static final String ITEM_NAME_SELECTED_MESSAGE = "selectedMessage";

    protected static final String ITEM_NAME_SORTING_ORDER = "sortingOrder";

    protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";

    protected static final String COMMAND_RETURN_TO_TOPIC = "dfReturnToTopic";

    protected static final String COMMAND_SORT_BY = "dfSortBy";

    protected static final String COMMAND_SHOW_MESSAGE = "dfShowMessage";

    protected static final String COMMAND_EXPAND_MESSAGE = "dfExpandMessage";

    protected static final String COMMAND_CONTRACT_MESSAGE = "dfContractMessage";

    /**
     * Spelled the same as ITEM_LABEL_EDIT_TOPIC, like the add, edit and remove command constants
     * below, which match the ITEM_LABEL button texts that show places in the form.
     */
    protected static final String COMMAND_EDIT_TOPIC = "Topic properties";

    protected static final String COMMAND_ADD_MESSAGE = "Post a new message";

    protected static final String COMMAND_EDIT_MESSAGE = "Edit selected";

    protected static final String COMMAND_REMOVE_MESSAGE = "Remove selected";

    protected static final String COMMAND_PREVIOUS_PAGE = "dfPreviousPage";

    protected static final String COMMAND_NEXT_PAGE = "dfNextPage";

    protected static final String TEXT_MESSAGE_INTRO = "To read a message in full, please select it from the list below.";

    protected static final String TEXT_MESSAGE_NO_MESSAGES = "No messages have been posted to this topic.";

    protected static final String TEXT_DESCRIPTION = "Description";

    protected static final String ERROR_NO_MESSAGE_SELECTED = "To edit or remove a message, you must first select that message from the list. ";

    protected static final String ERROR_CANNOT_GET_VIEW = "An internal error occured which has prevented the system from acquiring a personalised view of the messages for you. Please repeat the login process and then try to return to this page.  If this problem persists, please contact your system administrator.";

    protected static final String ERROR_PERSISTENCE_EXCEPTION = "An internal error occured while loading / storing objects to disk. If this problem persists, please contact your system administrator.";

    protected static final String ERROR_ACCESS_VIOLATION_EXCEPTION = "Your user account is not authorised to perform the operation you selected.";

    protected static final String ERROR_NO_READ_PERMISSION = "Your user account is not authorised to read the contents of this topic.";

    /**
     * The topic this page displays; show refreshes it from persistence on every render before
     * reading its title, description or children.
     */
    protected DiscussionTopic topic;

    /**
     * Created lazily on the first render that has messages, then reused for later renders of the
     * same page instance.
     */
    protected MessageTable messagesTable;

    /**
     * One-shot message set by a command handler and cleared by show once it has been added to the
     * output.
     */
    protected String errorText = null;

    /**
     * Zero-based index of the first message on the current page; it stays a multiple of
     * maxMessages while that value is unchanged, because only previousPage and nextPage move it by
     * that step.
     */
    protected int startIndex = 0;

    /**
     * Static and not final, so its value is shared by every MainTopicPage instance and a change
     * affects the page size of all of them.
     */
    protected static int maxMessages = 10;

    /**
     * Paging starts at the first message and no error is pending.
     */
    public MainTopicPage(DiscussionTopic topic) {
        this.topic = topic;

    }

    /**
     * Each anonymous WLCommand only forwards its Operate to the protected method of the same
     * purpose, so subclasses can change behaviour by overriding those methods rather than the
     * mappings.
     */
    @Override
    public void onInitialize() {
        addMapping(ITEM_LABEL_EDIT_TOPIC, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                editTopic(operate);
            }
        });

        addMapping(COMMAND_PREVIOUS_PAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                previousPage(operate);
            }
        });

        addMapping(COMMAND_NEXT_PAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                nextPage(operate);
            }
        });

        addMapping(COMMAND_RETURN_TO_TOPIC, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                returnToTopic(operate);
            }
        });

        addMapping(COMMAND_SORT_BY, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                sortBy(operate);
            }
        });

        addMapping(COMMAND_EXPAND_MESSAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                expandMessage(operate);
            }
        });

        addMapping(COMMAND_CONTRACT_MESSAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                contractMessage(operate);
            }
        });

        addMapping(COMMAND_SHOW_MESSAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                showMessage(operate);
            }
        });

        addMapping(COMMAND_ADD_MESSAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                addMessage(operate);
            }
        });

        addMapping(COMMAND_EDIT_MESSAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                editMessage(operate);
            }
        });

        addMapping(COMMAND_REMOVE_MESSAGE, new WLCommand() {
            @Override
            public void invoke(Operate operate) throws WLCommandException {
                removeMessage(operate);
            }
        });
    }

    /**
     * Records a topic-view audit entry before opening the edit page, using the utility lookup of
     * the owning forum rather than the private helper at the end of this class.
     */
    protected void editTopic(Operate operate) {
        AuditorFactory.getAuditor().audit(new ForumViewTopicAction(operate.getUserId(), DiscussionForumUtilities.getForumFromTopic(topic), topic));
        pageManager.openNewPage(new EditTopicPage(topic));
    }

    /**
     * Moves back one page and clamps at zero, so a start of 5 with a page size of 10 gives -5,
     * which becomes 0.
     */
    protected void previousPage(Operate operate) {
        startIndex -= MainTopicPage.maxMessages;
        if (startIndex < 0) {
            startIndex = 0;
        }
    }

    /**
     * Advances only when at least one message lies beyond the current page. With 25 children and a
     * start of 10, 20 < 25 moves to 20; from 20, 30 < 25 fails and the start stays. With exactly
     * 20 children and a start of 10, 20 < 20 fails, so an empty last page is never reached.
     */
    protected void nextPage(Operate operate) {
        if (topic.getChildren() != null && startIndex + MainTopicPage.maxMessages < topic.getChildren().size()) {
            startIndex += MainTopicPage.maxMessages;
        }
    }

    /**
     * Passes the runtime class, so a subclass of this page returns to a page of its own type.
     */
    protected void returnToTopic(Operate operate) {
        pageManager.returnToPageOfType(getClass());
    }

    /**
     * The raw request parameter is handed unchanged to the current user's topic view; no value is
     * checked here.
     */
    protected void sortBy(Operate operate) throws WLCommandException {
        try {
            DiscussionForumUtilities.retrieveUserView(operate, topic).setSortingOrder(operate.getParameter(ITEM_NAME_SORTING_ORDER));
        } catch (PersistenceException ex) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
            throw new WLCommandException(ex);
        } catch (AccessViolationException ex) {
            errorText = ERROR_ACCESS_VIOLATION_EXCEPTION;
            throw new WLCommandException(ex);
        }
    }

    /**
     * Both lookups must succeed before expansion. A missing selection and a missing user view each
     * leave a distinct message in errorText instead of throwing.
     */
    protected void expandMessage(Operate operate) throws WLCommandException {
        try {
            DiscussionMessage selectedMessage = DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
            if (selectedMessage != null) {
                DiscussionTopicView userView = DiscussionForumUtilities.retrieveUserView(operate, topic);
                if (userView != null) {
                    userView.expand(selectedMessage);
                } else {
                    errorText = ERROR_CANNOT_GET_VIEW;
                }
            } else {
                errorText = ERROR_NO_MESSAGE_SELECTED;
            }
        } catch (PersistenceException ex) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
            throw new WLCommandException(ex);
        } catch (AccessViolationException ex) {
            errorText = ERROR_ACCESS_VIOLATION_EXCEPTION;
            throw new WLCommandException(ex);
        }
    }

    /**
     * Mirror of expandMessage with the same checks and error texts, calling contract instead of
     * expand on the user's view.
     */
    protected void contractMessage(Operate operate) throws WLCommandException {
        try {
            DiscussionMessage selectedMessage = DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
            if (selectedMessage != null) {
                DiscussionTopicView userView = DiscussionForumUtilities.retrieveUserView(operate, topic);
                if (userView != null) {
                    userView.contract(selectedMessage);
                } else {
                    errorText = ERROR_CANNOT_GET_VIEW;
                }
            } else {
                errorText = ERROR_NO_MESSAGE_SELECTED;
            }
        } catch (PersistenceException ex) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
            throw new WLCommandException(ex);
        } catch (AccessViolationException ex) {
            errorText = ERROR_ACCESS_VIOLATION_EXCEPTION;
            throw new WLCommandException(ex);
        }
    }

    /**
     * Opens the message's own page together with this topic. No audit entry is written here,
     * unlike editMessage.
     */
    protected void showMessage(Operate operate) throws WLCommandException {
        try {
            DiscussionMessage selectedMessage = DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
            if (selectedMessage != null) {
                pageManager.openNewPage(new MainMessagePage(selectedMessage, topic));
            } else {
                errorText = ERROR_NO_MESSAGE_SELECTED;
            }
        } catch (PersistenceException ex) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
            throw new WLCommandException(ex);
        }
    }

    /**
     * Needs no selection; the new page receives only the topic to post into.
     */
    protected void addMessage(Operate operate) throws WLCommandException {
        pageManager.openNewPage(new AddMessagePage(topic));
    }

    /**
     * Audits a message-view action for the selected message before opening its edit page, so the
     * audit also happens when editing.
     */
    protected void editMessage(Operate operate) throws WLCommandException {
        try {
            DiscussionMessage selectedMessage = DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
            if (selectedMessage != null) {
                AuditorFactory.getAuditor().audit(new ForumViewMessageAction(operate.getUserId(), DiscussionForumUtilities.getForumFromTopic(topic), topic, selectedMessage));
                pageManager.openNewPage(new EditMessagePage(selectedMessage));
            } else {
                errorText = ERROR_NO_MESSAGE_SELECTED;
            }
        } catch (PersistenceException ex) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
            throw new WLCommandException(ex);
        }
    }

    /**
     * Only opens RemoveMessagePage for the selection; nothing is removed by this method itself.
     */
    protected void removeMessage(Operate operate) throws WLCommandException {
        try {
            DiscussionMessage selectedMessage = DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
            if (selectedMessage != null) {
                pageManager.openNewPage(new RemoveMessagePage(selectedMessage));
            } else {
                errorText = ERROR_NO_MESSAGE_SELECTED;
            }
        } catch (PersistenceException ex) {
            errorText = ERROR_PERSISTENCE_EXCEPTION;
            throw new WLCommandException(ex);
        }
    }

    /**
     * Writes the topic-view audit entry on every render, then refreshes the topic so the title,
     * description and children reflect stored state. Exceptions from the refresh and from the
     * permission checks outside the inner try propagate to the caller.
     */
    public OutputElement show(Operate operate) throws PersistenceException, AccessViolationException {
        AuditorFactory.getAuditor().audit(new ForumViewTopicAction(operate.getUserId(), DiscussionForumUtilities.getForumFromTopic(topic), topic));
        RightsManager rightsManager = RightsManager.instance();
        PersistenceManager persistenceManager = PersistenceManager.instance();
        persistenceManager.refresh(topic);
        ObjectIdentifier userId = operate.getUserId();

        // A topic whose parent cannot be read as a forum yields null here, and the link text then
        // falls back to a fixed label.
        DiscussionForum parent = getForumFromTopic(topic);
        Link returnLink = WLPageUtilities.getCommandLink(operate, COMMAND_RETURN_TO_FORUM, (parent == null) ? "Return to forum" : parent.getTitle());
        Container outerRightBox = new Container();
        outerRightBox.addElement(WLPageUtilities.getTopBarText("Forum: "));
        outerRightBox.addElement(returnLink);
        outerRightBox.addElement(WLPageUtilities.getTopBarText("/ Topic: " + topic.getTitle()));

        Container page = new Container();
        // page is passed in before it has any content and topBar is what the method returns, so
        // everything added to page below reaches the caller through this call.
        OutputElement topBar = WLPageUtilities.getTopBar(outerRightBox, parent, page);

        // Without READ permission only a denial box is added to page, and the method returns
        // before any form, header or message list is built.
        if (!rightsManager.checkPermission(userId, topic, Permission.READ)) {
            InfoBox msgBox = new InfoBox();
            msgBox.setTitle("Permission denied");
            msgBox.addElement(new Paragraph(new Text(MainTopicPage.ERROR_NO_READ_PERMISSION)));
            page.addElement(msgBox);
            return topBar;
        }

        // The entire table of messages is contained within a form inside the InfoBox
        Form messageActionsForm = WLPageUtilities.getForm(operate, "MessageActionsForm", "POST");

        // An "Edit topic properties" button is displayed on the right hand size if the user has EDIT permissions
        Submit editTopicPropertiesButton = null;
        // Stays null when EDIT is missing, and that null is still passed to getHeader below.
        if (rightsManager.checkPermission(userId, topic, Permission.EDIT)) {
            editTopicPropertiesButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_EDIT_TOPIC);
        }

        /* *********************************************************************
         * Header: Creation
         * *********************************************************************
         */

        // Setting up parent forum parts of topic header
        Table headerTable = new Table();

        // Set class
        headerTable.setCssClass("forumheader");
        headerTable.setWidth("100%");
        headerTable.setCellpadding(0);
        headerTable.setCellspacing(0);

        // Row 1: Forum
        Row headerRow2 = new Row();
        // The row is attached to the table before its cells are filled; rendering order follows
        // the order rows and cells are added.
        headerTable.addRow(headerRow2);
        Cell headerCell2a = new Cell();
        headerCell2a.setWidth("5%");
        headerCell2a.setNowrap(true);
        // The return link built for the top bar is reused here as the forum name in the header.
        Span headerSpan2a = new Span(new Text("Forum:"), "h1");
        headerCell2a.addElement(headerSpan2a);
        headerRow2.addCell(headerCell2a);
        Span headerSpan2b = new Span(returnLink, "h1");
        headerRow2.addCell(new Cell(headerSpan2b));

        // Row 2: Topic
        Row headerRow3 = new Row();
        headerTable.addRow(headerRow3);

        Span headerSpan3a = new Span(new Text("Topic:"), "h2");
        Cell headerCell3a = new Cell(headerSpan3a);
        headerRow3.addCell(headerCell3a);
        Span headerSpan3b = new Span(new Text(topic.getTitle()), "h2");
        Cell headerCell3b = new Cell(headerSpan3b);
        headerRow3.addCell(headerCell3b);

        // Creating topic bar
        messageActionsForm.addElement(WLPageUtilities.getHeader(operate.getResourcePath() + "pictogram/forum_48x48.gif", " ", headerTable, new HtmlText(topic.getDescription(), false), editTopicPropertiesButton));

        // Adds spacing between the header and the messages box.
        messageActionsForm.addElement(new Break());

        // Creating base body
        InfoBox msgBox = new EmbeddedInfoBox();
        msgBox.setTitle("Messages");
        messageActionsForm.addElement(msgBox);

        // Row with buttons (to the right the buttons for each individual message, if any)
        RightAlignedContainer messageActionsButtons = new RightAlignedContainer();
        // Tracks whether any action button was added, so the button row is placed only when it is
        // not empty.
        boolean messageActionsButtonsVisible = false;

        // If messages may be posted, a button is included for that purpose
        if (rightsManager.checkPermission(userId, topic, Permission.WRITE)) {
            Submit addMessagesButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_ADD_MESSAGE);
            messageActionsButtons.addElement(addMessagesButton);
            messageActionsButtonsVisible = true;
        }

        // Messages are listed only for a non-null, non-empty child list; otherwise the else branch
        // shows the no-messages text.
        if (topic.getChildren() != null && topic.getChildren().size() > 0 && rightsManager.checkPermission(userId, topic, Permission.READ)) {
            try {
                // If messages may be edited, buttons are included for that purpose
                if (rightsManager.checkPermission(userId, topic, Permission.EDIT)) {
                    Submit editMessageButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_EDIT_MESSAGE);
                    messageActionsButtons.addElement(editMessageButton);

                    Submit removeMessageButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_REMOVE_MESSAGE);
                    messageActionsButtons.addElement(removeMessageButton);

                    messageActionsButtonsVisible = true;
                }

                // With messages present, the button row is added as is; the empty-topic branch
                // wraps it with getRightAligned instead.
                if (messageActionsButtonsVisible) {
                    // The row containing the buttons is added
                    msgBox.addElement(messageActionsButtons);
                }

                // The table of messages is created only once
                if (messagesTable == null) {
                    messagesTable = new MessageTable();
                }

                // An error message is displayed if an error occured
                if (errorText != null) {
                    // In this branch errorText is shown inside the messages box and cleared, so
                    // the later check at the end of show is skipped.
                    msgBox.addElement(WLPageUtilities.getErrorMessage(errorText));
                    errorText = null;
                }

                // An immutable topic is swapped for a mutable instance just for building the
                // table; the stored topic field is left as it is.
                DiscussionTopic displayTopic = topic.isImmutable() ? (DiscussionTopic) topic.mutableInstance() : topic;
                // The current startIndex and the shared page size select which slice of messages
                // the table shows.
                msgBox.addElement(messagesTable.getTable(operate, displayTopic, displayTopic, startIndex, MainTopicPage.maxMessages));
            } catch (PersistenceException pe) {
                // Failures while building the table are reported inside the form rather than
                // thrown, and the buttons already added stay on the page.
                messageActionsForm.addElement(WLPageUtilities.getMessage(ERROR_PERSISTENCE_EXCEPTION));
            } catch (AccessViolationException ave) {
                messageActionsForm.addElement(WLPageUtilities.getMessage(ERROR_ACCESS_VIOLATION_EXCEPTION));
            }
        } else {
            // If there is no message, then only the buttons (if any) are displayed
            if (messageActionsButtonsVisible) {
                // Only the buttons and the empty-topic notice are shown, with no table.
                msgBox.addElement(WLPageUtilities.getRightAligned(messageActionsButtons));
            }
            msgBox.addElement(new Paragraph(WLPageUtilities.getMessage(TEXT_MESSAGE_NO_MESSAGES)));
        }

        // An error message is displayed if an error occured
        if (errorText != null) {
            // Reached with a pending error mainly when the topic has no messages, since the
            // messages branch clears errorText first; the text then appears after the messages
            // box.
            messageActionsForm.addElement(WLPageUtilities.getErrorMessage(errorText));
            errorText = null;
        }

        // Adding the form last puts it after any content getTopBar placed in page.
        page.addElement(messageActionsForm);

        return topBar;
    }

    /**
     * Any Throwable from the parent lookup or the cast, such as a ClassCastException when the
     * parent is not a forum, is swallowed and yields null.
     */
    private DiscussionForum getForumFromTopic(DiscussionTopic topic) {
        DiscussionForum forum = null;
        try {
            forum = (DiscussionForum) topic.getParent();
        } catch (Throwable thr) {
        }
        return forum;
    }
}
