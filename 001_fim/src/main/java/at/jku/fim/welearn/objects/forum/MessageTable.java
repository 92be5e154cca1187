/*
 * Builds the rendering elements for a discussion forum's message listings: a paged, sortable table
 * of a container's messages and a thread view of the messages that come before a chosen one.
 * getTable returns early with a notice when the container is empty. Otherwise it loads the user's
 * topic view, lets addHeader build the sortable header row, then calls addLine for each message on
 * the requested page. addLine recurses into the replies of every message the view marks as
 * expanded, one indent level deeper each time. Both views format dates with this instance's own
 * clone of the full date format, and getTable asks the shared rights manager whether selection
 * buttons are shown.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class is used to display a hierarchy of messages divided into
 * several pages.
 *
 */
class MessageTable {
	// Messages
	protected static final String TEXT_MESSAGE_NO_MESSAGES = "No messages to show.";
	// Labels
	protected static final String ITEM_LABEL_MESSAGE_SUBJECT = "Subject";
	protected static final String ITEM_LABEL_MESSAGE_SENDER = "Sender";
	protected static final String ITEM_LABEL_MESSAGE_REPLIES = "Replies";
	protected static final String ITEM_LABEL_MESSAGE_DATE = "Date";
	// Item names
	protected static final String ITEM_NAME_SELECTED_MESSAGE = "selectedMessage";
	protected static final String ITEM_NAME_SORTING_ORDER = "sortingOrder";
	// Commands
	protected static final String COMMAND_SORT_BY = "dfSortBy";
	/**
	 * Command names handed to WLPageUtilities.getCommandLink; the page that receives them decides
	 * what each does.
	 */
	protected static final String COMMAND_SHOW_MESSAGE = "dfShowMessage";
	protected static final String COMMAND_EXPAND_MESSAGE = "dfExpandMessage";
	protected static final String COMMAND_CONTRACT_MESSAGE = "dfContractMessage";
	protected static final String COMMAND_PREVIOUS_PAGE = "dfPreviousPage";
	protected static final String COMMAND_NEXT_PAGE = "dfNextPage";
	// Messages table
	private static final int SELECTION_FIELD_WIDTH = 1;
	/**
	 * Column widths in percent that add up to 100 (1 + 69 + 10 + 8 + 12); without the selection
	 * column addHeader gives its 1 to the subject, making 70 + 10 + 8 + 12.
	 */
	private static final int SUBJECT_FIELD_WIDTH = 69;
	private static final int SENDER_FIELD_WIDTH = 10;
	private static final int REPLIES_FIELD_WIDTH = 8;
	private static final int DATE_FIELD_WIDTH = 12;
	// File names for images
	protected static final String FILE_NAME_IMAGE_MEMBER = "member.gif";
	protected static final String FILE_NAME_IMAGE_EMPTY = "empty.gif";
	protected static final String FILE_NAME_IMAGE_EXPANDED = "contractable.gif";
	protected static final String FILE_NAME_IMAGE_CONTRACTED = "expandable.gif";
	// Date and Time Format

	private static DateFormat DATE_FORMAT_TODAY = Formats.TIME;
	private static DateFormat DATE_FORMAT_THIS_WEEK = Formats.WEEKDAY_AND_TIME;
	private static DateFormat DATE_FORMAT_THIS_YEAR = Formats.WEEKDAY_AND_MONTH;
	/**
	 * Cloned so this table formats through its own DateFormat instance, since a DateFormat changes
	 * internal state while formatting and the shared Formats object should not be used that way.
	 */
	private DateFormat fullDateFormat = (DateFormat) Formats.TIME_AND_DATE.clone();	
	
	
	/**
	 * Taken once per table and used in getTable for the EDIT permission check on the topic.
	 */
	RightsManager RM = RightsManager.instance();


public MessageTable() {
	super();
}
/**
 *
 * @param operate Operate
 * @param previousSiblings SystemObjectCollection
 * @param message DiscussionMessage
 * @return OutputElement
 * @throws PersistenceException
 */
public OutputElement getThreadView(Operate operate, SystemObjectCollection previousSiblings, DiscussionMessage message)
				throws PersistenceException {

	// Returned in both branches, holding either the info box of earlier messages or the top-level
	// notice.
	Container result = new Container();

	// A null collection means there are no earlier messages, so the else branch shows the
	// top-level notice instead.
	if (previousSiblings != null) {
		// Create new InfoBox
		InfoBox infoBox = new EmbeddedInfoBox();
		infoBox.setTitle("Previous messages in this thread");
		result.addElement(infoBox);

		// Create new table
		Table table = new Table();
		table.setWidth("100%");
		infoBox.addElement(table);


		// Path of the forum images
		String resourcePath = operate.getResourcePath() + "forum/";

		// Starts at 0 and goes up by one per row, so each message is indented one step deeper than
		// the one before it and the earlier messages appear as a chain.
		int level = 0; // fictive level, will be incremented at every line created

		// Now add messages
		DiscussionMessage currentMessage;
		Row row;
		Image image;

		for (SystemObjectIterator iterator = previousSiblings.iterator(); iterator.hasNext();) {
			currentMessage = (DiscussionMessage)iterator.next();
			
            row = new Row();
            table.addRow(row);

			// Row k (counting from 0) gets k spacer cells, each holding an empty image, before its
			// icon cell.
			for (int i = 0; i < level; i++) {
				Cell levelCell = new Cell();
				image = new Image(resourcePath + FILE_NAME_IMAGE_EMPTY);
				image.setAlternativeText(" ");
				levelCell.addElement(image);
				row.addCell(levelCell);
			}

			Cell memberCell = new Cell();
			memberCell.setWidth("1%");
			memberCell.setVerticalAlign(VerticalAlign.TOP);
			row.addCell(memberCell);

			// The plain member icon appears only on the current message, and only when it has no
			// messages below it; every other row shows the expanded icon because the chain
			// continues under it.
			if (currentMessage.equals(message) && (currentMessage.getMessageCount(false) <= 0)) {
				image = new Image(resourcePath + FILE_NAME_IMAGE_MEMBER);
				image.setAlternativeText("Level " + (level + 1) + " " + " : ");
				memberCell.addElement(image);
			} else {
				image = new Image(resourcePath + FILE_NAME_IMAGE_EXPANDED);
				image.setAlternativeText("Level " + (level + 1) + " [-]");
				memberCell.addElement(image);
			}
			
			Cell subjectCell = new Cell();
			subjectCell.setWidth("100%");
			// The colspan shrinks as the spacers grow, so every row has the same number of
			// columns: with 3 earlier messages, row 0 has 0 + 1 + 3 = 4 and row 2 has 2 + 1 + 1 =
			// 4.
			subjectCell.setColspan(previousSiblings.size() - level);
			subjectCell.setVerticalAlign(VerticalAlign.TOP);
			row.addCell(subjectCell);
			
			// Earlier messages link to COMMAND_SHOW_MESSAGE with their oid under selectedMessage;
			// the current one is shown in bold and is not a link.
			if (!currentMessage.equals(message)) {
				subjectCell.addElement(WLPageUtilities.getCommandLink(operate,
					COMMAND_SHOW_MESSAGE, currentMessage.getSubject(), new String[] { ITEM_NAME_SELECTED_MESSAGE, currentMessage.getOid().toString() }));
			} else {
				subjectCell.addElement(
					new Text(currentMessage.getSubject(), new Font(FontWeight.BOLD)));
			}
				
			subjectCell.addElement(new Text(", by "));

			// The owner is cast to Person, and a missing owner shows as "Unknown".
			if (currentMessage.getOwner() != null) {
				Person sender = (Person)currentMessage.getOwner();
				subjectCell.addElement(new Text(sender.getLastName() + " " + sender.getFirstName()));
			} else {
				subjectCell.addElement(new Text("Unknown"));
			}
			
			subjectCell.addElement(new Text(", on "));
			// getCreated gives a millisecond timestamp, which goes straight into Date(long).
			subjectCell.addElement(new Text(fullDateFormat.format(new Date(currentMessage.getCreated()))));
			
			if (currentMessage.equals(message)) {
				// The entity-encoded arrows become a green bold marker next to the current
				// message.
				subjectCell.addElement(new Text(" &lt;&lt; You are here", new Font(new Color(0x00, 0x99, 0x00), FontWeight.BOLD)));			
			}
			
			level++;
		}
	} else {
		result.addElement(new Paragraph(new Text("This is the top-level message in this thread", new Font(FontWeight.BOLD))));
	}
	return result;
}

public OutputElement getTable(Operate operate, DiscussionMessageContainer container, DiscussionTopic topic)
        throws PersistenceException, AccessViolationException {
    // Shows the first page with three top-level messages per page.
    return getTable(operate, container, topic, 0, 3);
}

/**
 *
 * @param operate Operate
 * @param container DiscussionMessageContainer
 * @param topic DiscussionTopic
 * @param start int
 * @param pageSize int
 * @return OutputElement
 * @throws PersistenceException
 */
public OutputElement getTable(Operate operate, DiscussionMessageContainer container, DiscussionTopic topic, int start, int pageSize)
		throws PersistenceException, AccessViolationException {

	operate.getUserId();

	// An empty container returns only the notice, so no header is built and no view lookup or
	// permission check is made.
	if (container.isEmpty()) {
		// Display the message that the thread is empty
		return WLPageUtilities.getMessage(TEXT_MESSAGE_NO_MESSAGES);
	}

	// Loaded before the header is built, because addHeader reads its sorting order.
	DiscussionTopicView userView = DiscussionForumUtilities.retrieveUserView(operate, topic);
	
	// User with edit permission also gets selection buttons
	boolean hasEdit = RM.checkPermission(operate.getUserId(), topic, Permission.EDIT);
			 
	ListTable messagesTable = new ListTable();
	messagesTable.setHeadlined(true);
	messagesTable.setWidth("100%");
	
	addHeader(messagesTable, topic, userView, operate, hasEdit);

	// If the user view is immutable create a mutable copy 
	if (userView.isImmutable()) {
		userView = (DiscussionTopicView)userView.mutableInstance();
	}

	// Get the messages of the container as seen in the user view
	final SystemObjectList messages = userView.getMessages(container);

	// If there are fewer messages than the requested start index,
	// restart from 0
	if (start >= messages.size()) {
		start = 0;
	} 
	
	int numberToShow = pageSize;

	// numberToShow caps only the top-level messages. With pageSize 3, at most 3 are taken from
	// start onward, and replies that addLine adds under expanded messages do not count toward that
	// limit.
	for (SystemObjectIterator iterator = messages.listIterator(start); iterator.hasNext() && numberToShow-- > 0;) {
		addLine(messagesTable, (DiscussionMessage)iterator.next(), 0, userView, operate, hasEdit);
	}
	
	Container messageTable = new Container();
	messageTable.addElement(messagesTable);

	Paragraph commandLinks = new Paragraph();
	// The previous link carries no position parameter and only appears when the page does not
	// begin at 0.
	if (start > 0) {
		commandLinks.addElement(WLPageUtilities.getCommandLink(operate,
			COMMAND_PREVIOUS_PAGE, "&lt;&lt; Previous"));
	}
	
	StringBuffer pageNumbers = new StringBuffer("&nbsp;&nbsp;Page ");
	// Current page number: start 6 with pageSize 3 gives (6 + 3) / 3 = 3.
	pageNumbers.append((start + pageSize) / pageSize);
	pageNumbers.append(" out of ");
	// Total pages is the ceiling of the container's message count divided by pageSize: 7 messages
	// with pageSize 3 gives (7 + 2) / 3 = 3.
	pageNumbers.append((container.getMessageCount(false) + pageSize - 1) / pageSize);
	pageNumbers.append("&nbsp;&nbsp;");
	
	commandLinks.addElement(new Text(pageNumbers.toString()));

	// The next link appears only when messages remain after this page: start 3, pageSize 3 and 6
	// messages gives 6 < 6, so no link.
	if ((pageSize > 0) && (start + pageSize) < messages.size()) {
		commandLinks.addElement(WLPageUtilities.getCommandLink(operate,
			COMMAND_NEXT_PAGE, "Next &gt;&gt;"));
	}
	
	// The paging controls go centred below the table.
	messageTable.addElement(WLPageUtilities.getCenterAligned(commandLinks));
	
	return messageTable;
}
/**
 *
 * @param messagesTable ListTable
 * @param topic DiscussionTopic
 * @param userView DiscussionTopicView
 * @param operate Operate
 * @param hasEdit boolean
 * @throws PersistenceException
 */

// ---------------------------------------------------------------------------

private void addHeader(ListTable messagesTable, DiscussionTopic topic, DiscussionTopicView userView, Operate operate, boolean hasEdit)
	throws PersistenceException {

	// Prepare the header
	Row row = new Row();
	Cell cell;
	Link sortLink;
	Image sortingImage;
	String fieldWidth;

	// Set to 1 when there is no selection column, so the subject header takes that column's 1% and
	// the widths still total 100.
	int plusSelection = 0;

	// This blank 1% header cell sits above the radio button cell that addLine adds to each row
	// when editing is allowed.
	if (hasEdit) {
		cell = new Cell();
		cell.addElement(new Text(" "));
		cell.setWidth("1%");
		row.addCell(cell);
	} else {
		plusSelection = 1;
	}

	cell = new Cell();
	sortingImage = null;

	// Sort keys are compared ignoring case. If this column is the current ascending sort, the link
	// switches to descending and shows an up arrow; if descending, it switches to ascending with a
	// down arrow. Any other order links to ascending with no arrow, so each click toggles the
	// column.
	if (userView.getSortingOrder().equalsIgnoreCase("subjectAscending")) {
		sortLink =
			WLPageUtilities.getCommandLink(
				operate,
				COMMAND_SORT_BY,
				ITEM_LABEL_MESSAGE_SUBJECT,
				new String[] {
					ITEM_NAME_SORTING_ORDER,
					"subjectDescending" });

		sortingImage = new Image(operate.getResourcePath() + "widgets/table/up.gif");
	} else
		if (userView.getSortingOrder().equalsIgnoreCase("subjectDescending")) {
			sortLink =
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_SORT_BY,
					ITEM_LABEL_MESSAGE_SUBJECT,
					new String[] {
						ITEM_NAME_SORTING_ORDER,
						"subjectAscending" });

			sortingImage = new Image(operate.getResourcePath() + "widgets/table/down.gif");
		} else {
			sortLink =
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_SORT_BY,
					ITEM_LABEL_MESSAGE_SUBJECT,
					new String[] {
						ITEM_NAME_SORTING_ORDER,
						"subjectAscending" });
		}

	cell.addElement(sortLink);		

	if (sortingImage != null) {
		cell.addElement(sortingImage);
	}

	// Add the table cell
	cell.setHorizontalAlign(HorizontalAlign.LEFT);
	// 69 with a selection column, 70 without one.
	cell.setWidth((SUBJECT_FIELD_WIDTH + plusSelection) + "%");
	row.addCell(cell);

	cell = new Cell();
	sortingImage = null;

	if (userView.getSortingOrder().equalsIgnoreCase("senderAscending")) {
		sortLink =
			WLPageUtilities.getCommandLink(
				operate,
				COMMAND_SORT_BY,
				ITEM_LABEL_MESSAGE_SENDER,
				new String[] {
					ITEM_NAME_SORTING_ORDER,
					"senderDescending" });

		sortingImage = new Image(operate.getResourcePath() + "widgets/table/up.gif");
	} else if (userView.getSortingOrder().equalsIgnoreCase("senderDescending")) {
			sortLink =
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_SORT_BY,
					ITEM_LABEL_MESSAGE_SENDER,
					new String[] {
						ITEM_NAME_SORTING_ORDER,
						"senderAscending" });

			sortingImage = new Image(operate.getResourcePath() + "widgets/table/down.gif");
		} else {
			sortLink =
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_SORT_BY,
					ITEM_LABEL_MESSAGE_SENDER,
					new String[] {
						ITEM_NAME_SORTING_ORDER,
						"senderAscending" });
		}

	cell.addElement(sortLink);		

	if (sortingImage != null) {
		cell.addElement(sortingImage);
	}


	cell.setHorizontalAlign(HorizontalAlign.LEFT);
	cell.setWidth(SENDER_FIELD_WIDTH + "%");
	cell.setNowrap(true);
	row.addCell(cell);
	
	// Add the table header for Replies (no sorting possible)
	cell = new Cell();
	cell.addElement(new Text(ITEM_LABEL_MESSAGE_REPLIES));
	cell.setHorizontalAlign(HorizontalAlign.CENTER);
	cell.setWidth(REPLIES_FIELD_WIDTH + "%");
	cell.setNowrap(true);
	row.addCell(cell);

	// Date ---------------------------------------------
	cell = new Cell();
	sortingImage = null;

	// The date column sorts by the "created" keys, using the same toggle as subject and sender.
	if (userView.getSortingOrder().equalsIgnoreCase("createdAscending")) {
		sortLink =
			WLPageUtilities.getCommandLink(
				operate,
				COMMAND_SORT_BY,
				ITEM_LABEL_MESSAGE_DATE,
				new String[] {
					ITEM_NAME_SORTING_ORDER,
					"createdDescending" });

		sortingImage = new Image(operate.getResourcePath() + "widgets/table/up.gif");
	} else if (userView.getSortingOrder().equalsIgnoreCase("createdDescending")) {
			sortLink =
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_SORT_BY,
					ITEM_LABEL_MESSAGE_DATE,
					new String[] {
						ITEM_NAME_SORTING_ORDER,
						"createdAscending" });

			sortingImage = new Image(operate.getResourcePath() + "widgets/table/down.gif");
		} else {
			sortLink =
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_SORT_BY,
					ITEM_LABEL_MESSAGE_DATE,
					new String[] {
						ITEM_NAME_SORTING_ORDER,
						"createdAscending" });
		}

	cell.addElement(sortLink);			

	if (sortingImage != null) {
		cell.addElement(sortingImage);
	}

	cell.setHorizontalAlign(HorizontalAlign.RIGHT);
	cell.setWidth(DATE_FIELD_WIDTH + "%");
	cell.setNowrap(true);
	row.addCell(cell);

	// getTable calls this before any addLine, so the header row stays first in the table.
	messagesTable.addRow(row);
}
/**
 *
 * @param messagesTable ListTable
 * @param message DiscussionMessage
 * @param level int
 * @param userView DiscussionTopicView
 * @param operate Operate
 * @param hasEdit boolean
 * @throws PersistenceException
 * @throws AccessViolationException
 */
private void addLine(ListTable messagesTable,
	DiscussionMessage message,
	int level,
	DiscussionTopicView userView, 
	Operate operate, 
	boolean hasEdit)
	throws PersistenceException, AccessViolationException {
		
	String resourcePath = operate.getResourcePath() + "forum/";
	// Set only when the message has replies and is expanded in the view; the loop at the end then
	// adds its replies right after this row.
	DiscussionMessageContainer expandedMessage = null;

	Row row = new Row();
	Cell cell;
	Image image;

	cell = new Cell();
	
	// Every radio button shares the name selectedMessage, so only one message can be selected at a
	// time and its oid is sent. Without edit rights, the first cell is never added.
	if (hasEdit) {
		RadioButton rb = new RadioButton();
		rb.setName(ITEM_NAME_SELECTED_MESSAGE);
		rb.setValue(message.getOid().toString());
		cell.addElement(rb);
		row.addCell(cell);
	}

	cell = new Cell();
	
	// Indentation here is made of empty images inside the subject cell, not separate cells, so the
	// table keeps its fixed column count.
	for (int i = 0; i < level; i++) {
		image = new Image(resourcePath + FILE_NAME_IMAGE_EMPTY);
		image.setAlternativeText(" ");
		cell.addElement(image);
	}

	// Check if the entry can be expanded: it has replies
	if (message.getReplyCount(false) > 0) {
		// Check if it has been expanded in the current user view
		if (userView.isExpanded(message)) {

			image = new Image(resourcePath + FILE_NAME_IMAGE_EXPANDED);
			image.setAlternativeText("Level " + (level + 1) + " [-]");

			// Add clickable icon
			cell.addElement(
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_CONTRACT_MESSAGE,
					image,
					new String[] { ITEM_NAME_SELECTED_MESSAGE, message.getOid().toString() }));

			// Add container of expanded message
			expandedMessage = message;

		} else {

			image = new Image(resourcePath + FILE_NAME_IMAGE_CONTRACTED);
			image.setAlternativeText("Level " + (level + 1) + " [+]");

			// Add clickable icon
			cell.addElement(
				WLPageUtilities.getCommandLink(
					operate,
					COMMAND_EXPAND_MESSAGE,
					image,
					new String[] { ITEM_NAME_SELECTED_MESSAGE, message.getOid().toString()}));

		}

	} else {

		image = new Image(resourcePath + FILE_NAME_IMAGE_MEMBER);
		image.setAlternativeText("Level " + (level + 1) + " " + " : ");

		// plain icon (clickable expansion not necessary)
		cell.addElement(image);

	}

	// Add message subject link
	Link subjectLink = WLPageUtilities.getCommandLink(operate,
		COMMAND_SHOW_MESSAGE, message.getSubject(),
		new String[] { ITEM_NAME_SELECTED_MESSAGE, message.getOid().toString()});
	
	// Message not yet read status
	if ((userView == null) || (!userView.isRead(message))) {
		((Text)subjectLink.getElement()).setFont(new Font(FontWeight.BOLD));
	}

	cell.addElement(subjectLink);				

	// Add the cell to the row
	cell.setHorizontalAlign(HorizontalAlign.LEFT);
	row.addCell(cell);

	// Sender 
	cell = new Cell();
	if (message.getOwner() != null) {
		Person sender = (Person)message.getOwner();
		cell.addElement(new Text(sender.getLastName() + " " + sender.getFirstName()));
	} else {
		cell.addElement(new Text("Unknown"));
	}
	
	cell.setHorizontalAlign(HorizontalAlign.LEFT);
	cell.setNowrap(true);
	row.addCell(cell);

	// Number of replies: total (new)
	cell = new Cell();
	// With a view, the replies column reads "total (new)", for example "5 (2 new)" with the 2 in
	// bold. Without a view it shows getReplyCount(true), and with no replies it shows "-".
	if (message.getReplyCount(false) > 0) {
		if (userView != null) {
			cell.addElement(new Text(String.valueOf(userView.getTotalReplyCount(message)) + " ("));
			Text text = new Text(String.valueOf(userView.getNewReplyCount(message)));
			text.setFont(new Font(FontWeight.BOLD));
			cell.addElement(text);
			cell.addElement(new Text(" new)"));
		} else { 
			cell.addElement(new Text(String.valueOf(message.getReplyCount(true))));
		}
	} else {
		cell.addElement(new Text("-"));
	}

	cell.setHorizontalAlign(HorizontalAlign.CENTER);
	cell.setNowrap(true);
	row.addCell(cell);

	// Date
	cell = new Cell();
	// The date column always uses the full date and time format.
	DateFormat dateFormat = fullDateFormat;

	// The calendar only turns the creation millis into a Date for formatting.
	Calendar messageDate = new GregorianCalendar();
	messageDate.setTimeInMillis(message.getCreated());
	
	cell.addElement(new Text(dateFormat.format(messageDate.getTime())));

	cell.setHorizontalAlign(HorizontalAlign.RIGHT);
	cell.setNowrap(true);
	row.addCell(cell);

	messagesTable.addRow(row);

	// Iterate through child object IDs if the tree node is expanded
	if (expandedMessage != null) {
		for (SystemObjectIterator iterator = expandedMessage.getMessages().iterator(); iterator.hasNext();) {
			addLine(messagesTable, (DiscussionMessage)iterator.next(), level + 1, userView, operate, hasEdit); 
		}
	}		
}
}
