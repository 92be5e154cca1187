package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.board.RefreshBoardAction;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollections;
import at.jku.fim.welearn.reference.collections.SystemObjectComparator;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Heading;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalRule;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * A MessageBoard is the object present for a discussion on the courseware.
 * <p>
 * Note: The object displays the messages present below it in the tree. It
 * doesn't show messages that aren't fathered by it.
 * 
 */
public class MessageBoard extends InfoBoard {

	static final long serialVersionUID = -2988147168132429068L;

	/**
	 * The logger instance for this class.
	 */
	private static final Logger logger = Logger.getLogger(MessageBoard.class);

	private static int AUTOREFRESH_SECONDS = 20;

	private static final Text openDelim = new Text("[");

	private static final Text closeDelim = new Text("]");

	private static final Font boldFont = new Font(FontWeight.BOLD);

	private static final Font normalFont = new Font(FontWeight.NORMAL);

	private static final Color headerColor = Color.LIGHTGRAY;

	private static final DateFormat dateFormat = Formats.DATE_AND_TIME;

	/**
	 * The comparator used to compare to Information Texts, sorted by dates of
	 * creation, in ascending order (older first).
	 */
	public static final SystemObjectComparator DateAscendingComparator = new SystemObjectComparator() {
		public int compare(SystemObject obj1, SystemObject obj2)
				throws PersistenceException {
			Long l1 = new Long(obj1.getCreated());
			Long l2 = new Long(obj2.getCreated());
			return l1.compareTo(l2);
		}
	};

	/**
	 * The comparator used to compare to Information Texts, sorted by dates of
	 * creation, in descending order (newest first).
	 */
	public static final SystemObjectComparator DateDescendingComparator = new SystemObjectComparator() {
		public int compare(SystemObject obj1, SystemObject obj2)
				throws PersistenceException {
			Long l1 = new Long(obj1.getCreated());
			Long l2 = new Long(obj2.getCreated());
			return l2.compareTo(l1);
		}
	};

	/**
	 * The item name for the form used to add a message.
	 */
	private static final String ITEM_NAME_MESSAGE_FORM = "NewMessageForm";

	/**
	 * The item name for the title of the message that needs to be posted.
	 */
	private static final String ITEM_NAME_MESSAGE_TITLE = "title";

	/**
	 * The item name for the message that needs to be posted.
	 */
	private static final String ITEM_NAME_MESSAGE_BODY = "body";

	/**
	 * The item name for the ID of the message that needs to be deleted.
	 */
	private static final String ITEM_NAME_MESSAGE_TO_DELETE = "delObj";

	/**
	 * The item name for the form used to remove a message.
	 */
	private static final String ITEM_NAME_REMOVE_FORM = "RemoveMessageForm";

	/**
	 * The text for the title shown on top of the new message form.
	 */
	private static final String TEXT_MESSAGE_FORM_TITLE = "Post new message";

	/**
	 * The text prefixing the text field for the title of the new message.
	 */
	private static final String ITEM_LABEL_MESSAGE_TITLE = "Title:";

	/**
	 * The text prefixing the text field for the body of the new message.
	 */
	private static final String ITEM_LABEL_MESSAGE_BODY = "Message:";

	/**
	 * The text for the button in the new message form which allows confirming
	 * the addition of the message to the board.
	 */
	private static final String ITEM_LABEL_DO_ADD_MESSAGE = "Post this message";

	/**
	 * The text for the button in the new message form which allows cancelling
	 * the addition of a message.
	 */
	private static final String ITEM_LABEL_CANCEL_ADD_MESSAGE = "Cancel";

	/**
	 * The text for the link in the message board header which allows adding a
	 * new message to the board.
	 */
	private static final String ITEM_LABEL_POST_NEW = "Post new message";

	/**
	 * The text for the link in the message board header which allows for a
	 * refresh of the message board.
	 */
	private static final String ITEM_LABEL_REFRESH = "Refresh";

	/**
	 * The text for the link in the message board header which allows enabling
	 * autorefreshing on the MessageBoard.
	 */
	private static final String ITEM_LABEL_AUTOREFRESH_ON = "Enable&nbsp;autorefreshing";

	/**
	 * The text for the link in the message board header which allows disabling
	 * autorefreshing on the MessageBoard.
	 */
	private static final String ITEM_LABEL_AUTOREFRESH_OFF = "Disable&nbsp;autorefreshing";

	/**
	 * The text for the link in the message board header which allows deleting a
	 * message.
	 */
	private static final String ITEM_LABEL_DELETE = "Delete";

	/**
	 * The text shown on top of the form used to remove a message.
	 */
	private static final String TEXT_REMOVE_FORM_TITLE = "Remove message";

	/**
	 * The text shown in the form used to remove a message.
	 */
	private static final String TEXT_REMOVE_FORM_PROMPT = "Are you sure you want "
			+ "to remove the message entitled ''{0}''?";

	/**
	 * The text for the button in the confirmation form which allows to remove a
	 * message.
	 */
	private static final String ITEM_LABEL_DO_REMOVE_MESSAGE = "Remove this message";

	/**
	 * The text for the button in the confirmation form which allows cancelling
	 * the removal of a message.
	 */
	private static final String ITEM_LABEL_CANCEL_REMOVE_MESSAGE = "Cancel";

	/**
	 * Text displayed when an error occurs because the title of a message
	 * wasn't specified.
	 */
	protected static final String ERROR_EMPTY_MESSAGE_TITLE = "The message's title cannot be empty.";

	/**
	 * Text displayed when an error occurs because the body of a message wasn't
	 * specified.
	 */
	protected static final String ERROR_EMPTY_MESSAGE_BODY = "The message's body cannot be empty.";

	/**
	 * Text displayed when an error occurs and the user tried to add a new
	 * message.
	 */
	protected static final String ERROR_WHILE_ADDING = "An internal error "
			+ "happened while the new message was being added to the board. "
			+ "Please try again with a different title and / or message body."
			+ "If the problem persists, please contact your system administrator";

	/**
	 * Text displayed when an error occurs and the user tried to remove a
	 * message.
	 */
	protected static final String ERROR_WHILE_REMOVING = "An internal "
			+ "error was encountered while trying to remove the message.";

	/**
	 * The name of the parameter received when this InfoBoard gets operated upon,
	 * and which gives the command that needs to be performed on the
	 * MesageBoard.
	 */
	private static final String COMMAND_MONIKER = "msgb_cmd";

	/**
	 * Instructs the MessageBoard to display an empty Form for the insertion of
	 * a new message.
	 */
	private static final String COMMAND_POST_NEW = "newMessage";

	/**
	 * Instructs the MessageBoard to refresh itself.
	 */
	private static final String COMMAND_REFRESH = "refresh";

	/**
	 * Instructs the MessageBoard to order the messages so that the older
	 * messages are visualized first.
	 */
	private static final String COMMAND_SORT_ASCENDING = "sortAscending";

	/**
	 * Instructs the MessageBoard to order the messages so that the newer
	 * messages are visualized first.
	 */
	private static final String COMMAND_SORT_DESCENDING = "sortDescending";

	/**
	 * Instructs the MessageBoard to add the new message to the board.
	 */
	private static final String COMMAND_ADD_NEW = "Post this message";

	/**
	 * Instructs the MessageBoard to remove a message.
	 */
	private static final String COMMAND_DELETE = "delete";

	/**
	 * Instructs the MessageBoard to really remove the message from the board.
	 */
	private static final String COMMAND_DO_DELETE = "Remove this message";

	/**
	 * Instructs the MessageBoard to switch on the autorefreshing of the
	 * MessageBoard.
	 */
	private static final String COMMAND_AUTOREFRESH_ON = "autorefreshing_on";

	/**
	 * Instructs the MessageBoard to switch off the autorefreshing of the
	 * MessageBoard.
	 */
	private static final String COMMAND_AUTOREFRESH_OFF = "autorefreshing_off";

	/**
	 * The order to be used in showing the messages is undefined.
	 */
	private static final short UNKNOWN = 0;

	/**
	 * Messages should be shown in ascending order.
	 */
	private static final short ASCENDING = 1;

	/**
	 * Messages should be sown in descending order.
	 */
	private static final short DESCENDING = 2;

	/**
	 * The suffix to use for the SessionAttribute that persists the selected
	 * sort order.
	 */
	private static final String SORT_ORDER = ".SortOrder";

	/**
	 * The suffix used for the session attribute in which the messages that were
	 * read by a person are persisted.
	 */
	private static final String READ_MESSAGES = ".ReadMessages";

	/**
	 * The flag holding the autorefresh indicator for this MessageBoard.
	 */
	private transient boolean autorefresh = false;

	/**
	 * Performs a command send to the MessageBoard.
	 * 
	 * @param cap
	 *            the capabilities for which the MessageBoard should fill up
	 *            data. Note that for the MessageBoard only the "Browsable"
	 *            capability needs to be added to the given Object.
	 */
	public void doCommand(Capabilities cap) {
		super.doCommand(cap);
		cap.setBrowsable(false);
	}

	/**
	 * Performs an operation on the MessageBoard: shows the board, the form for
	 * posting a message or the confirmation form for removing a message.
	 * 
	 * @param op
	 *            the operation that needs to be performed.
	 * @throws AccessViolationException
	 *             if the Executor has no permissions to READ.
	 */
	public void doCommand(Operate op) throws AccessViolationException,
			PersistenceException {
		// ensure this Object isn't dirty
		PersistenceManager.instance().refresh(this.mutableInstance());

		// ensure that the user can read whatever this object is about
		if (!SystemObjectHelper.ensureUserCanRead(op, this))
			return;

		String cmd = op.getParameter(MessageBoard.COMMAND_MONIKER);

		// check if the command is one we can handle
		if ((cmd != null) && cmd.equals(MessageBoard.COMMAND_POST_NEW)) {
			// the user wants to get a form for posting a new message...
			if (userCanPost(op))
				showMessageForm(op, null);
			else
				showBoard(op, getSortingOrder(op));
		} else if ((cmd != null)
				&& cmd.equals(MessageBoard.COMMAND_ADD_NEW)) {
			// the user wants to add a new message...
			if (userCanPost(op)) {
				Collection errors = addMessage(op);
				if (errors != null)
					showMessageForm(op, errors);
				else
					showBoard(op, getSortingOrder(op));
			} else
				showBoard(op, getSortingOrder(op));
		} else if ((cmd != null)
				&& cmd.equals(MessageBoard.COMMAND_AUTOREFRESH_ON)) {
			// The user wants to enable autorefreshing on the board
			this.autorefresh = true;
			showBoard(op, getSortingOrder(op));
		} else if ((cmd != null)
				&& cmd.equals(MessageBoard.COMMAND_AUTOREFRESH_OFF)) {
			// The user wants to disable autorefreshing on the board
			this.autorefresh = false;
			showBoard(op, getSortingOrder(op));
		} else if ((cmd != null)
				&& cmd.equals(MessageBoard.COMMAND_DELETE)) {
			// the user wants to get a confirmation form for removing a message
			if (userCanEdit(op)) {
				InfoText msg = getMessageToDelete(op);
				if (msg != null) {
					showConfirmationForm(op, msg, null);
				} else {
					showBoard(op, getSortingOrder(op));
				}
			} else
				showBoard(op, getSortingOrder(op));
		} else if ((cmd != null)
				&& cmd.equals(MessageBoard.COMMAND_DO_DELETE)) {
			// the user confirmed the removal of a message...
			if (userCanEdit(op)) {
				InfoText msg = getMessageToDelete(op);
				if (msg != null) {
					Collection errors = removeMessage(op, msg);
					if (errors != null)
						showConfirmationForm(op, msg, errors);
					else
						showBoard(op, getSortingOrder(op));
				} else
					showBoard(op, getSortingOrder(op));
			} else
				showBoard(op, getSortingOrder(op));
		} else {
			// no valid command given. Show the messageBoard...
			showBoard(op, getSortingOrder(op));
		}
	}

	/**
	 * Creates an interactive page for posting a new message using an invariant
	 * formatting for the page, and inserts this new page as Output for the
	 * given Operate.
	 * 
	 * @param op
	 *            the Operate to which the built Page should be added as Output.
	 * @param errors
	 *            the errors obtained when trying to add the message during the
	 *            previous operation.
	 */
	private void showMessageForm(Operate op, Collection errors) {
		// create a container for the form
		Container con = new Container();
		String title = op.getParameter(MessageBoard.ITEM_NAME_MESSAGE_TITLE);
		String body = op.getParameter(MessageBoard.ITEM_NAME_MESSAGE_BODY);

		if (title == null)
			title = "";

		if (body == null)
			body = "";

		// add a header
		con.addElement(new Heading(1, this.getName()));

		InfoBox box = new EmbeddedInfoBox();
		box.setTitle(MessageBoard.TEXT_MESSAGE_FORM_TITLE);
		con.addElement(box);

		box.addElement(new Break());

		Form form = WLPageUtilities.getForm(op,
				MessageBoard.ITEM_NAME_MESSAGE_FORM, "post");
		box.addElement(form);

		Table formTable = WLPageUtilities.getFormTable(null);
		formTable.setWidth("100%");
		form.addElement(formTable);

		// add the collection of errors, if any
		if (errors != null) {
			Iterator errIt = errors.iterator();
			while (errIt.hasNext()) {
				String error = (String) errIt.next();
				formTable.addRow(WLPageUtilities.getErrorFormRow(error));
			}
		}

		// the input for the title
		formTable.addRow(WLPageUtilities.getTextInputFormRow(
				MessageBoard.ITEM_LABEL_MESSAGE_TITLE,
				MessageBoard.ITEM_NAME_MESSAGE_TITLE, title));

		// the text area for the body of the new message
		formTable.addRow(WLPageUtilities.getTextAreaFormRow(
				MessageBoard.ITEM_LABEL_MESSAGE_BODY,
				MessageBoard.ITEM_NAME_MESSAGE_BODY, body, true,
				op.getReferenceFactory()));

		// add the necessary buttons
		// add the OK button of the form
		Submit submitSubmit = new Submit();
		submitSubmit.setName(MessageBoard.COMMAND_MONIKER);
		submitSubmit.setValue(MessageBoard.ITEM_LABEL_DO_ADD_MESSAGE);

		// add the Cancel button of the form
		Submit cancelSubmit = new Submit();
		cancelSubmit.setName(MessageBoard.COMMAND_MONIKER);
		cancelSubmit.setValue(MessageBoard.ITEM_LABEL_CANCEL_ADD_MESSAGE);

		// add a row to the form table for the buttons
		formTable.addRow(WLPageUtilities.getButtonFormRow(submitSubmit,
				cancelSubmit));

		// create the page
		SingleOutput page = new SingleOutput(this);

		// add the header of the page
		page
				.addElement(WLPageUtilities.getTopBar("Message Board: "
						+ this.getName(), this, con));

		// set the page as output
		op.setOutput(page);
	}

	/**
	 * Tries to add a new message using the credentials of the given Operator.
	 * If there are errors, they get returned in a Collection of Strings for
	 * displaying it to the user. If there are no errors, null is returned.
	 * 
	 * @param op
	 *            the credentials to use for adding the new message. The method
	 *            expects that the <code>op</code> is the same as used in the
	 *            calling <code>doCommand()</code> method.
	 * @return a Collection of Strings holding the error messages, or null if
	 *         the addition was successful.
	 */
	private Collection addMessage(Operate op) {
		Collection ret = new LinkedList();

		// look at the values received as parameters
		String title = op.getParameter(MessageBoard.ITEM_NAME_MESSAGE_TITLE);
		String body = op.getParameter(MessageBoard.ITEM_NAME_MESSAGE_BODY);

		// check what errors occurred
		if ((title == null) || (title.trim().length() == 0))
			ret.add(MessageBoard.ERROR_EMPTY_MESSAGE_TITLE);

		if ((body == null) || (body.trim().length() == 0))
			ret.add(MessageBoard.ERROR_EMPTY_MESSAGE_BODY);

		// anything else has required authorization and has been assumed to
		// be checked before this method was called

		// check if it's ok to continue
		if (ret.isEmpty()) {
			try {
				// create the new message
				InfoText msg = new InfoText();
				msg.setOwner(PersistenceManager.instance().load(
						op.getUserId()));
				msg.setTitle(title);
				msg.setMessage(body);

				// copy our ACL into the Message
				msg.setAcl(this);

				// attach the newly posted message to the MessageBoard's
				// children
				this.mutableInstance().addChild(msg);

				// set a useful name for the message
				msg.setName("Message" + this.getChildren().size());

				return null;
			} catch (PersistenceException pe) {
				// log the error and report it to the user
				MessageBoard.logger.error(pe);
				ret.add(MessageBoard.ERROR_WHILE_ADDING);
			} catch (AccessViolationException aee) {
				MessageBoard.logger.error(aee);
				ret.add(MessageBoard.ERROR_WHILE_ADDING);
			}
		}

		return ret;
	}

	/**
	 * Shows a confirmation form to remove a message from the MessageBoard.
	 * 
	 * @param op
	 *            the Operate to which the Output should be added.
	 * @param msg
	 *            the message to remove from the board.
	 * @param errors
	 *            probable error messages from a previous failed attempt to
	 *            remove the message, which will be displayed in the form. Can
	 *            be null, in which case no error message is displayed.
	 */
	private void showConfirmationForm(Operate op, InfoText msg,
			Collection errors) {
		// build an html container for a form
		Container con = new Container();

		// add a heading for the board
		con.addElement(new Heading(1, this.getName()));

		// include an InfoBox for the form
		InfoBox box = new EmbeddedInfoBox();
		box.setTitle(MessageBoard.TEXT_REMOVE_FORM_TITLE);
		con.addElement(box);

		// build the form and add it to the info box
		Form form = WLPageUtilities.getForm(op,
				MessageBoard.ITEM_NAME_REMOVE_FORM, "post");
		box.addElement(form);

		form.addElement(new Break());

		// add the confirmation prompt
		String prompt = new MessageFormat(TEXT_REMOVE_FORM_PROMPT)
				.format(new Object[] { msg.getTitle() });
		Paragraph para = new Paragraph(new Span(new Text(prompt),
				"errorMessage"));
		form.addElement(para);

		Table formTable = WLPageUtilities.getFormTable(null);
		form.addElement(formTable);

		// add the collection of errors, if any
		if (errors != null) {
			Iterator errIt = errors.iterator();
			while (errIt.hasNext()) {
				String error = (String) errIt.next();
				formTable.addRow(WLPageUtilities.getErrorFormRow(error));
			}
		}

		// add the necessary buttons
		// add the OK button of the form
		Submit submitSubmit = new Submit();
		submitSubmit.setName(MessageBoard.COMMAND_MONIKER);
		submitSubmit.setValue(MessageBoard.ITEM_LABEL_DO_REMOVE_MESSAGE);

		// add the Cancel button of the form
		Submit cancelSubmit = new Submit();
		cancelSubmit.setName(MessageBoard.COMMAND_MONIKER);
		cancelSubmit
				.setValue(MessageBoard.ITEM_LABEL_CANCEL_REMOVE_MESSAGE);

		// add a row to the form table for the buttons
		formTable.addRow(WLPageUtilities.getButtonFormRow(submitSubmit,
				cancelSubmit));

		// add a hidden field with the ID of the object that needs to be
		// removed
		InputHidden delObjId = new InputHidden(
				MessageBoard.ITEM_NAME_MESSAGE_TO_DELETE, msg.getOid()
						.toString());
		form.addElement(delObjId);

		SingleOutput page = new SingleOutput(this);

		// add the header of the board
		page
				.addElement(WLPageUtilities.getTopBar("Message Board: "
						+ this.getName(), this, con));

		op.setOutput(page);
	}

	/**
	 * Tries to remove a message from the board. If it fails, a List with the
	 * error messages is returned that must be displayed to the user that
	 * requested the removal. If the removal succeeds, null is returned.
	 * 
	 * @param op
	 *            the operation to be executed.
	 * @param msg
	 *            the message to be removed from the Board.
	 * @return a list of errors to be displayed if the deletion failed, or null
	 *         if it succeeded.
	 */
	private Collection removeMessage(Operate op, InfoText msg) {
		Collection ret = new LinkedList();

		try {
			InfoBoard refMsgBoard = (MessageBoard) this.mutableInstance();
			refMsgBoard.removeChild(msg.mutableInstance());
			PersistenceManager.instance().refresh(this);
			return null;
		} catch (PersistenceException pe) {
			// log the error and report it to the user
			MessageBoard.logger.error(pe);
			ret.add(MessageBoard.ERROR_WHILE_REMOVING);
		} catch (AccessViolationException aee) {
			logger.error(aee);
			ret.add(MessageBoard.ERROR_WHILE_REMOVING);
		}

		return ret;
	}

	/**
	 * Creates an interactive page showing the discussion board using an
	 * invariant formatting for the page, and inserts this new page as Output
	 * for the given Operate.
	 * 
	 * @param op
	 *            the Operate to which the built Page should be added as Output.
	 * @param sort
	 *            the order in which the messages should be shown.
	 * @throws AccessViolationException
	 *             if the Executor does not have Read access to this Object.
	 */
	private void showBoard(Operate op, short sort)
			throws AccessViolationException, PersistenceException {
		// show a Table to the Page to show the header
		Table pageHeader = new Table();
		pageHeader.setWidth("100%");
		pageHeader
				.addRow(new Row(new Cell(this.createHeader(op, sort))));
		pageHeader.addRow(new Row(new Cell(new HorizontalRule())));

		// get the messages from the MessageBoard sorted in a Collection
		SystemObjectArrayList collection = new SystemObjectArrayList(null,
				this.getChildren());
		SystemObjectCollections.sort(collection, (sort == MessageBoard.DESCENDING
				? MessageBoard.DateDescendingComparator
				: MessageBoard.DateAscendingComparator));

		boolean isUserEdit = userCanEdit(op);

		Collection readMessages = this.getReadMessages(op);
		boolean unread;

		int messageNumber = 0;

		// add the messages; those not yet in the read set are shown as unread
		// and get marked as read
		SystemObjectIterator iter = collection.iterator();
		while (iter.hasNext()) {
			SystemObject child = iter.next();
			if (child instanceof InfoText) {
				InfoText msg = (InfoText) child;
				if (readMessages.contains(msg.getOid().toString())) {
					unread = false;
				} else {
					unread = true;
					readMessages.add(msg.getOid().toString());
				}

				pageHeader.addRow(new Row(new Cell(this.createMessageView(
						op, msg, unread, isUserEdit))));
			}
		}

		// show the MessageBoard page to the user
		SingleOutput discussionPage = new SingleOutput(this);

		// add the header of the board
		discussionPage.addElement(WLPageUtilities.getTopBar("Message Board: "
				+ this.getName(), this, pageHeader));

		op.setOutput(discussionPage);

        AuditorFactory.getAuditor().audit(new RefreshBoardAction(op.getUserId(), this));
	}

	/**
	 * Creates the visual representation of the view of an InfoText object,
	 * together with whether the InfoText is marked on the board as unread,
	 * which is useful to show the newer messages.
	 * 
	 * @param op
	 *            the Operate used for the references used to display the
	 *            messages. The method expects that the <code>op</code> is the
	 *            same as used in the calling <code>doCommand()</code> method.
	 * @param infoText
	 *            the InfoText for which a view needs to be built.
	 * @param isUnread
	 *            true if the InfoText hasn't been read before. For making it
	 *            easier for the user to see new messages, it will be
	 *            displayed with a bold font.
	 * @param isEdit
	 *            true if the user has edit permissions on the MessageBoard
	 *            that contains the InfoText, false if he has not.
	 * @return an OutputElement containing the view of the InfoText.
	 */
	private OutputElement createMessageView(Operate op,
			InfoText infoText, boolean isUnread, boolean isEdit)
			throws PersistenceException {
		OutputElement ret = null;
		Font msgFont;

		if (isUnread)
			msgFont = MessageBoard.boldFont;
		else
			msgFont = MessageBoard.normalFont;

		// build the signature of the message
		StringBuffer headerBuffer = new StringBuffer();
		Person author = (Person) infoText.getOwner();
		headerBuffer
				.append((author.getLastName() == null) ? ""
						: (author.getLastName() + " "));
		headerBuffer
				.append((author.getFirstName() == null) ? ""
						: (author.getFirstName() + " "));
		headerBuffer.append(" on ").append(
				((DateFormat) MessageBoard.dateFormat.clone()).format(new Date(infoText
						.getCreated())));

		// put everything in a table
		Table msgHeader = new Table();
		msgHeader.setWidth("100%");
		Row headerRow = new Row();
		msgHeader.addRow(headerRow);

		// add the title
		Cell titleCell = new Cell();
		titleCell.setWidth("60%");
		titleCell.setBackgroundColor(MessageBoard.headerColor);
		titleCell.addElement(new Text(infoText.getTitle(), msgFont));
		headerRow.addCell(titleCell);

		// allow deleting if the user can edit
		if (isEdit) {
			Cell deleteCell = new Cell();
			deleteCell.setNowrap(true);
			deleteCell.setBackgroundColor(MessageBoard.headerColor);

			ObjectInetReference deleteLinkRef = op.newObjectReference();
			deleteLinkRef.addParameter(MessageBoard.COMMAND_MONIKER,
					MessageBoard.COMMAND_DELETE);
			deleteLinkRef.addParameter(MessageBoard.ITEM_NAME_MESSAGE_TO_DELETE,
					infoText.getOid().toString());
			Link deleteLink = new Link(new Text(
					MessageBoard.ITEM_LABEL_DELETE), deleteLinkRef.toString());
			deleteCell.addElement(MessageBoard.openDelim);
			deleteCell.addElement(deleteLink);
			deleteCell.addElement(MessageBoard.closeDelim);
			headerRow.addCell(deleteCell);
		}

		// add the signature
		Cell sigCell = new Cell();
		sigCell.setWidth("40%");
		sigCell.setHorizontalAlign(HorizontalAlign.RIGHT);
		sigCell.setBackgroundColor(MessageBoard.headerColor);
		sigCell.addElement(new Text(headerBuffer.toString(), msgFont));
		headerRow.addCell(sigCell);

		// add the body of the message
		Row bodyRow = new Row();
		msgHeader.addRow(bodyRow);

		Cell bodyCell = new Cell();
		bodyCell.setColspan(2 + ((isEdit) ? 1 : 0));
		bodyCell.addElement(new HtmlText(infoText.getMessage()));
		bodyRow.addCell(bodyCell);

		ret = msgHeader;

		return ret;
	}

	/**
	 * Creates a header representation for a MessageBoard.
	 * 
	 * @param sortOrder
	 *            the way in which posted messages should be ordered.
	 * 
	 * @param op
	 *            the operate containing the data of the user that initiated the
	 *            action which returned the Page that needs to have the header
	 *            added. The method expects that the <code>op</code> is the
	 *            same as used in the calling <code>doCommand()</code> method.
	 */
	private OutputElement createHeader(Operate op, short sortOrder) {
		Container con = new Container();

		// add a heading for the board
		con.addElement(new Heading(1, this.getName()));

		// create the table for the links
		Table header = new Table();
		header.setWidth("100%");
		Row row = new Row();
		header.addRow(row);

		// add the hyperlinks. The "New Message" link is only added
		// if the user can really add messages.
		Cell linkCell = new Cell();
		linkCell.setWidth("33%");
		if (userCanPost(op)) {
			ObjectInetReference addLinkRef = op.newObjectReference();
			addLinkRef.addParameter(MessageBoard.COMMAND_MONIKER,
					MessageBoard.COMMAND_POST_NEW);
			Link addLink = new Link(new Text(
					MessageBoard.ITEM_LABEL_POST_NEW), addLinkRef.toString());
			linkCell.addElement(MessageBoard.openDelim);
			linkCell.addElement(addLink);
			linkCell.addElement(MessageBoard.closeDelim);
		} else
			linkCell.addElement(SpecialCharacter.NBSP);
		row.addCell(linkCell);

		// add the refresh hyperlink
		linkCell = new Cell();
		row.addCell(linkCell);
		linkCell.setWidth("33%");
		linkCell.setHorizontalAlign(HorizontalAlign.CENTER);

		ObjectInetReference refreshLinkRef = op.newObjectReference();
		refreshLinkRef.addParameter(MessageBoard.COMMAND_MONIKER,
				MessageBoard.COMMAND_REFRESH);
		Link refreshLink = new Link(new Text(
				MessageBoard.ITEM_LABEL_REFRESH), refreshLinkRef.toString());
		linkCell.addElement(MessageBoard.openDelim);
		linkCell.addElement(refreshLink);
		linkCell.addElement(MessageBoard.closeDelim);

		// add the autorefreshing hyperlink
		ObjectInetReference autorefreshLinkRef = op.newObjectReference();
		if (this.autorefresh)
			autorefreshLinkRef.addParameter(MessageBoard.COMMAND_MONIKER,
					MessageBoard.COMMAND_AUTOREFRESH_OFF);
		else
			autorefreshLinkRef.addParameter(MessageBoard.COMMAND_MONIKER,
					MessageBoard.COMMAND_AUTOREFRESH_ON);

		Link autorefreshLink = new Link(new Text(autorefresh ? ITEM_LABEL_AUTOREFRESH_OFF : ITEM_LABEL_AUTOREFRESH_ON), autorefreshLinkRef
						.toString());

		linkCell.addElement(MessageBoard.openDelim);
		linkCell.addElement(autorefreshLink);
		linkCell.addElement(MessageBoard.closeDelim);

		// add the sorting hyperlinks
		linkCell = new Cell();
		linkCell.setWidth("34%");
		linkCell.setNowrap(true);
		linkCell.setHorizontalAlign(HorizontalAlign.RIGHT);

		// first the one for showing the older messages first. If it's
		// what's currently selected, the link is not shown, just the plain
		// text
		if (sortOrder == MessageBoard.ASCENDING) {
			linkCell.addElement(MessageBoard.openDelim);
			linkCell.addElement(new Text("Old messages first",
					MessageBoard.boldFont));
			linkCell.addElement(MessageBoard.closeDelim);
		} else {
			ObjectInetReference oldFirstRef = op.newObjectReference();
			oldFirstRef.addParameter(MessageBoard.COMMAND_MONIKER,
					MessageBoard.COMMAND_SORT_ASCENDING);
			Link oldFirstLink = new Link(
					new Text("Old messages first"), oldFirstRef.toString());
			linkCell.addElement(MessageBoard.openDelim);
			linkCell.addElement(oldFirstLink);
			linkCell.addElement(MessageBoard.closeDelim);
		}

		// now the link to show the newer messages first. Similar to the
		// previous for what concerns the semantics
		if (sortOrder == MessageBoard.DESCENDING) {
			linkCell.addElement(MessageBoard.openDelim);
			linkCell.addElement(new Text("New messages first",
					MessageBoard.boldFont));
			linkCell.addElement(MessageBoard.closeDelim);
		} else {
			ObjectInetReference newFirstRef = op.newObjectReference();
			newFirstRef.addParameter(MessageBoard.COMMAND_MONIKER,
					MessageBoard.COMMAND_SORT_DESCENDING);
			Link newFirstLink = new Link(new Text(
					"New messages first"), newFirstRef.toString());
			linkCell.addElement(MessageBoard.openDelim);
			linkCell.addElement(newFirstLink);
			linkCell.addElement(MessageBoard.closeDelim);
		}
		row.addCell(linkCell);

		con.addElement(header);
		
		if (autorefresh) {
			// add the refresher
			JavaScript autorefresher = new JavaScript();
			autorefresher.addSourceCode("window.setTimeout('window.location.href = window.location.href;', " + (AUTOREFRESH_SECONDS*1000) + ");");
			con.addElement(autorefresher);
		}

		return con;
	}

	/**
	 * Retrieves the Collection of unique Strings that represent the
	 * Stringifiable Oids of the InfoTexts posted on this InfoBoard and that
	 * have already been read by the user.
	 * 
	 * @param op the Operate to use for retrieving the Collection.
	 * @return the Set of Strings that are the stringified Oids of the posts
	 *         that have already been read by the user.
	 */
	private Collection getReadMessages(Operate op) {
		Collection ret = (Collection) op.getSession().getAttribute(
				this.getOid() + MessageBoard.READ_MESSAGES);

		if (ret == null) {
			ret = new TreeSet();
			op.getSession().setAttribute(
					this.getOid() + MessageBoard.READ_MESSAGES, ret);
		}
		return ret;
	}

	/**
	 * Retrieves the order in which the objects should be sorted, either from
	 * the current parameters, from the session, or defaulting to
	 * MessageBoard.DESCENDING if nothing is available.<br>
	 * As a side effect, an order obtained from the parameters is saved in the
	 * session.
	 * 
	 * @param op
	 *            the Operate to be used for retrieving the data from the
	 *            parameters. The method expects that the <code>op</code> is
	 *            the same as used in the calling <code>doCommand()</code>
	 *            method.
	 * @return one of MessageBoard.ASCENDING or MessageBoard.DESCENDING,
	 *         indicating in which order the list of messages should be shown.
	 */
	private short getSortingOrder(Operate op) {
		short order = MessageBoard.UNKNOWN;

		// first look for a usable parameter
		String orderPar = op.getParameter(MessageBoard.COMMAND_MONIKER);
		if (orderPar != null) {
			if (orderPar.equals(MessageBoard.COMMAND_SORT_ASCENDING))
				order = MessageBoard.ASCENDING;
			else if (orderPar.equals(MessageBoard.COMMAND_SORT_DESCENDING))
				order = MessageBoard.DESCENDING;
		}

		// now, if the parameter's values didn't provide an order, then
		// look into the session
		if (order == MessageBoard.UNKNOWN) {
			Short storedOrder = (Short) op.getSession().getAttribute(
					this.getOid().toString()
							+ MessageBoard.SORT_ORDER);
			if (storedOrder != null)
				order = storedOrder.shortValue();

		} else {
			// a parameter was found that would specify the order. So
			// update the session
			op.getSession().setAttribute(
					this.getOid().toString()
							+ MessageBoard.SORT_ORDER,
					new Short(order));
		}

		// finally, if something whose value was still not known
		// remains, then just sort in the descending order
		if (order == MessageBoard.UNKNOWN)
			order = MessageBoard.DESCENDING;

		return order;
	}

	/**
	 * Retrieves the InfoText that needs to be deleted. Given the ID received as
	 * parameter, the object is retrieved from the database and an assessment
	 * verifies that the object is really a child of this MessageBoard.
	 * 
	 * @param op
	 *            the Operate to be used for retrieving the data from the
	 *            parameters.
	 * @return the object that needs to be deleted if all assessments are
	 *         passed, or null if anything goes wrong.
	 */
	private InfoText getMessageToDelete(Operate op) {
		if (op.getParameter(MessageBoard.ITEM_NAME_MESSAGE_TO_DELETE) == null)
			return null;

		try {
			String rawMsgIdToDel = op
					.getParameter(MessageBoard.ITEM_NAME_MESSAGE_TO_DELETE);
			InfoText object = (InfoText) PersistenceManager.instance().load(
					new ObjectIdentifier(rawMsgIdToDel));

			if ((object == null) || !this.getChildren().contains(object))
				return null;
			else
				return object;
		} catch (Exception e) {
			MessageBoard.logger.error(e);
			return null;
		}
	}

	/**
	 * Method to test whether the user can post messages.
	 * 
	 * @param op
	 *            the operation containing the credentials of the user.
	 * @return true if the user can post, false if he cannot.
	 */
	private boolean userCanPost(Operate op) {
		RightsManager rightsManager = RightsManager.instance();

		try {
			// the user needs write permissions...
			if (rightsManager.checkWrite(op.getUserId(), this))
				return true;
			else
				return false;
		} catch (PersistenceException pe) {
			MessageBoard.logger.error(pe);
			return false;
		}
	}

	/**
	 * Method to test whether the user can edit messages.
	 * 
	 * @param op
	 *            the operation containing the credentials of the user.
	 * @return true if the user can edit, false if he cannot.
	 */
	private boolean userCanEdit(Operate op) {
		RightsManager rightsManager = RightsManager.instance();

		try {
			// the user needs edit permissions...
			if (rightsManager.checkPermission(op.getUserId(), this,
					Permission.EDIT))
				return true;
			else
				return false;
		} catch (PersistenceException pe) {
			MessageBoard.logger.error(pe);
			return false;
		}
	}

}
