/*
 * Renders one discussion message with its thread and a paged list of replies, and serves the
 * message's attachment as a download. onInitialize maps command names to handlers, and each
 * handler either opens another page through pageManager or changes this page's own state:
 * startIndex, the per-user topic view, or errorText. show reads that state on every render and
 * builds the page inside the top bar. Any errorText left by a handler is shown once and then
 * cleared. handle answers stream requests whose decoded data path equals the attachment name, the
 * same name show puts into the attachment link.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewMessageAction;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageManager;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.RightAlignedContainer;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * One instance is bound to a single message and its topic, and keeps its paging offset and reply
 * table between renders, so paging and errors persist while the page stays open.
 */
public class MainMessagePage extends AbstractPage {
  
  private static final Logger logger = Logger.getLogger(MainMessagePage.class);
  
  /**
   * The add, edit and remove labels below are the same strings as the matching COMMAND_ constants.
   * show builds its submit buttons from either set, while onInitialize maps the COMMAND_ strings,
   * so each pair must stay identical for a button to reach its handler.
   */
  protected static final String ITEM_LABEL_ADD_MESSAGE = "Post a new reply";

  protected static final String ITEM_LABEL_EDIT_MESSAGE = "Edit selected";

  protected static final String ITEM_LABEL_REMOVE_MESSAGE = "Remove selected";

  protected static final String ITEM_LABEL_EDIT_THIS_MESSAGE = "Edit message";

  protected static final String ITEM_LABEL_REMOVE_THIS_MESSAGE = "Remove message";

  protected static final String ITEM_LABEL_MESSAGE_TITLE = "Subject";

  protected static final String ITEM_LABEL_MESSAGE_COUNT_NEW = "New";

  protected static final String ITEM_LABEL_MESSAGE_COUNT_TOTAL = "Total";

  protected static final String ITEM_LABEL_MESSAGE_LAST_UPDATED = "Sent";

  protected static final String ITEM_NAME_SELECTED_MESSAGE = "selectedMessage";

  protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";

  protected static final String COMMAND_RETURN_TO_TOPIC = "dfReturnToTopic";

  protected static final String COMMAND_SHOW_MESSAGE = "dfShowMessage";

  protected static final String COMMAND_EXPAND_MESSAGE = "dfExpandMessage";

  protected static final String COMMAND_CONTRACT_MESSAGE = "dfContractMessage";

  protected static final String COMMAND_ADD_MESSAGE = "Post a new reply";

  protected static final String COMMAND_EDIT_MESSAGE = "Edit selected";

  protected static final String COMMAND_REMOVE_MESSAGE = "Remove selected";

  protected static final String COMMAND_PREVIOUS_PAGE = "dfPreviousPage";

  protected static final String COMMAND_NEXT_PAGE = "dfNextPage";

  protected static final String COMMAND_EDIT_THIS_MESSAGE = "Edit message";

  protected static final String COMMAND_REMOVE_THIS_MESSAGE = "Remove message";

  protected static final String TEXT_MESSAGE_INTRO = "These are the replies to the above message. To read a reply in full, please select it from the list below.";

  protected static final String TEXT_MESSAGE_NO_MESSAGES = "There are no replies to this message.";

  protected static final String ERROR_NO_MESSAGE_SELECTED = "No message was selected.";

  protected static final String ERROR_CANNOT_GET_VIEW =
      "An internal error occured which has prevented the system from acquiring a personalised view of the messages for you. Please repeat the login process and then try to return to this page.  If this problem persists, please contact your system administrator.";

  protected static final String ERROR_PERSISTENCE_EXCEPTION = "An internal error occured while loading / storing objects to disk. If this problem persists, please contact your system administrator";

  protected static final String ERROR_ACCESS_VIOLATION_EXCEPTION =
      "Your user account is not authorised to perform the operation you selected.";

  protected static final String ERROR_NO_READ_PERMISSION =
      "Your user account is not authorised to read the contents of this message.";

  /**
   * DateFormat instances are not thread-safe, so each page formats dates with its own clone rather
   * than the shared Formats instance.
   */
  private DateFormat fullDateFormat = (DateFormat) Formats.TIME_WEEKDAY_AND_DATE.clone();

  protected DiscussionMessage message;

  protected DiscussionTopic topic;

  protected MessageTable messagesTable;

  /**
   * Set by the command handlers and consumed by the next show, which displays it once and resets
   * it to null.
   */
  protected String errorText = null;

  /**
   * Zero-based offset of the first reply shown in the reply list; changed only by previousPage and
   * nextPage.
   */
  protected int startIndex = 0;

  /**
   * Static, so every instance pages by the same count of ten replies.
   */
  protected static int maxMessages = 10;

  public MainMessagePage(DiscussionMessage message, DiscussionTopic topic) {
    this.message = message;
    this.topic = topic;
  }

  @Override
  public void onInitialize() {
    // Each mapping ties a command name sent by the form or a command link to the handler method
    // that acts on this page's state.
    addMapping(COMMAND_SHOW_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        showMessage(operate);
      }
    });
    addMapping(COMMAND_EXPAND_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        expandMessage(operate);
      }
    });
    addMapping(COMMAND_CONTRACT_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        contractMessage(operate);
      }
    });
    addMapping(COMMAND_ADD_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        addMessage(operate);
      }
    });
    addMapping(COMMAND_PREVIOUS_PAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        previousPage(operate);
      }
    });
    addMapping(COMMAND_NEXT_PAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        nextPage(operate);
      }
    });
    addMapping(COMMAND_EDIT_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        editMessage(operate);
      }
    });
    addMapping(COMMAND_EDIT_THIS_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        editThisMessage(operate);
      }
    });
    addMapping(COMMAND_REMOVE_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        removeMessage(operate);
      }
    });
    addMapping(COMMAND_REMOVE_THIS_MESSAGE, new WLCommand() {
      public void invoke(Operate operate) throws WLCommandException {
        removeThisMessage(operate);
      }
    });
  }

  /**
   * Opens a new page of this class for the reply chosen in the form, keeping the current topic. If
   * nothing is selected, only errorText is set and this page renders again.
   */
  protected void showMessage(Operate operate) throws WLCommandException {
    try {
      DiscussionMessage selectedMessage =
          DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
      if (selectedMessage != null) {
        pageManager.openNewPage(new MainMessagePage(selectedMessage, topic));
      } else {
        errorText = ERROR_NO_MESSAGE_SELECTED;
      }
    } catch (PersistenceException pe) {
      errorText = ERROR_PERSISTENCE_EXCEPTION;
      throw new WLCommandException(pe);
    }
  }

  /**
   * Expanding needs both a selected message and the user's personalised view of the topic. A
   * missing view produces a different error from a missing selection.
   */
  protected void expandMessage(Operate operate) throws WLCommandException {
    try {
      DiscussionMessage selectedMessage =
          DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
      if (selectedMessage != null) {
        DiscussionTopicView topicView = DiscussionForumUtilities.retrieveUserView(operate, topic);
        if (topicView != null) {
          // The change is made on the per-user topic view, not on the message, so it affects only
          // this user's thread display.
          topicView.expand(selectedMessage);
        } else {
          errorText = ERROR_CANNOT_GET_VIEW;
        }
      } else {
        errorText = ERROR_NO_MESSAGE_SELECTED;
      }
    } catch (PersistenceException pe) {
      errorText = ERROR_PERSISTENCE_EXCEPTION;
      throw new WLCommandException(pe);
    } catch (AccessViolationException ave) {
      errorText = ERROR_ACCESS_VIOLATION_EXCEPTION;
      throw new WLCommandException(ave);
    }
  }

  /**
   * The inverse of expandMessage, with the same lookups and the same error handling.
   */
  protected void contractMessage(Operate operate) throws WLCommandException {
    try {
      DiscussionMessage selectedMessage =
          DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
      if (selectedMessage != null) {
        DiscussionTopicView topicView = DiscussionForumUtilities.retrieveUserView(operate, topic);
        if (topicView != null) {
          topicView.contract(selectedMessage);
        } else {
          errorText = ERROR_CANNOT_GET_VIEW;
        }
      } else {
        errorText = ERROR_NO_MESSAGE_SELECTED;
      }
    } catch (PersistenceException pe) {
      errorText = ERROR_PERSISTENCE_EXCEPTION;
      throw new WLCommandException(pe);
    } catch (AccessViolationException ave) {
      errorText = ERROR_ACCESS_VIOLATION_EXCEPTION;
      throw new WLCommandException(ave);
    }
  }

  /**
   * Opens the reply page with a subject and body that DiscussionForumUtilities derives from this
   * page's message.
   */
  protected void addMessage(Operate operate) {
    pageManager.openNewPage(new AddMessagePage(message,
        DiscussionForumUtilities.getMessageReplySubject(message),
        DiscussionForumUtilities.getMessageReplyBody(message)));
  }

  /**
   * Steps back one page and clamps at zero. From 20 it goes to 10; from 5 it would reach -5 and is
   * set to 0.
   */
  protected void previousPage(Operate operate) {
    startIndex -= maxMessages;
    if (startIndex < 0) {
      startIndex = 0;
    }
  }

  /**
   * Advance only if another page would still start inside the message's reply list. With 10 per page
   * and 25 replies, startIndex goes 0, 10, 20 and then stays at 20. A null reply list leaves it
   * unchanged.
   */
  protected void nextPage(Operate operate) {
    if (message.getChildren() != null) {
      if (startIndex + maxMessages < message.getChildren().size()) {
        startIndex += maxMessages;
      }
    }
  }

  /**
   * Acts on the reply selected in the list, whereas editThisMessage acts on the message this page
   * displays.
   */
  protected void editMessage(Operate operate) throws WLCommandException {
    try {
      DiscussionMessage selectedMessage =
          DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
      if (selectedMessage != null) {
        pageManager.openNewPage(new EditMessagePage(selectedMessage));
      } else {
        errorText = ERROR_NO_MESSAGE_SELECTED;
      }
    } catch (PersistenceException pe) {
      errorText = ERROR_PERSISTENCE_EXCEPTION;
      throw new WLCommandException(pe);
    }
  }

  /**
   * Needs no selection, because it always targets this page's own message.
   */
  protected void editThisMessage(Operate operate) throws WLCommandException {
    pageManager.openNewPage(new EditMessagePage(message));
  }

  /**
   * Like editMessage, but opens the removal page for the selected reply.
   */
  protected void removeMessage(Operate operate) throws WLCommandException {
    try {
      DiscussionMessage selectedMessage =
          DiscussionForumUtilities.retrieveMessage(operate, ITEM_NAME_SELECTED_MESSAGE);
      if (selectedMessage != null) {
        pageManager.openNewPage(new RemoveMessagePage(selectedMessage));
      } else {
        errorText = ERROR_NO_MESSAGE_SELECTED;
      }
    } catch (PersistenceException pe) {
      errorText = ERROR_PERSISTENCE_EXCEPTION;
      throw new WLCommandException(pe);
    }
  }

  protected void removeThisMessage(Operate operate) throws WLCommandException {
    pageManager.openNewPage(new RemoveMessagePage(message));
  }

  /**
   * Builds the full page inside the container held by the returned top bar. The order is: audit,
   * reload, permission check, mark as read, then the header, message, thread and replies.
   */
  public OutputElement show(Operate operate) throws AccessViolationException, PersistenceException {
    // The view is audited before the read-permission check, so a refused attempt is recorded as
    // well.
    AuditorFactory.getAuditor().audit(
        new ForumViewMessageAction(operate.getUserId(), DiscussionForumUtilities
            .getForumFromTopic(topic), topic, message));
    // Reloads the message through the persistence layer before any of its fields are read below.
    PersistenceManager.instance().refresh(message);
    RightsManager rightsMgr = RightsManager.instance();
    ObjectIdentifier currentUser = operate.getUserId();
    DiscussionForum forum = DiscussionForumUtilities.getForumFromTopic(topic);
    // If no forum or topic can be resolved, the link falls back to fixed text instead of a title.
    Link forumLink =
        WLPageUtilities.getCommandLink(operate, COMMAND_RETURN_TO_FORUM, forum == null ? "Return to forum" : forum.getTitle());
    Link topicLink =
        WLPageUtilities.getCommandLink(operate, COMMAND_RETURN_TO_TOPIC, topic == null ? "Return to topic" : topic
            .getTitle());
    Container topBarText = new Container();
    topBarText.addElement(WLPageUtilities.getTopBarText("Forum: "));
    topBarText.addElement(forumLink);
    topBarText.addElement(WLPageUtilities.getTopBarText("/ Topic: "));
    topBarText.addElement(topicLink);
    topBarText.addElement(WLPageUtilities.getTopBarText("/ Message: " + message.getSubject()));
    Container pageElement = new Container();
    // The top bar wraps pageElement. Everything added to pageElement later appears in the returned
    // topBar, which is why topBar is created before the content exists.
    OutputElement topBar = WLPageUtilities.getTopBar(topBarText, forum, pageElement);
    // Check permissions.
    if (!rightsMgr.checkPermission(currentUser, topic, Permission.READ)) {
      InfoBox infoBox = new InfoBox();
      infoBox.setTitle("Permission denied");
      infoBox.addElement(new Paragraph(new Text(ERROR_NO_READ_PERMISSION)));
      pageElement.addElement(infoBox);
      return topBar;
    }
    // Any failure while marking the message read is only logged, so it never stops the page from
    // rendering.
    try {
      DiscussionTopicView topicView = DiscussionForumUtilities.retrieveUserView(operate, topic);
      if (topicView != null) {
        topicView.markRead(message);
      }
    } catch (Exception ex) {
      logger.error(ex);
    }
    // Message reference header.
    Table messageReferenceTable = new Table();
    Cell messageSubjectHeader = null;
    Cell messageSubjectValue = null;
    Cell messageCountHeader = null;
    messageReferenceTable.setCssClass("forumheader");
    messageReferenceTable.setWidth("100%");
    messageReferenceTable.setCellpadding(0);
    messageReferenceTable.setCellspacing(0);
    // First row: forum
    Row messageSubjectRow = new Row();
    messageReferenceTable.addRow(messageSubjectRow);
    messageSubjectHeader = new Cell();
    messageSubjectHeader.setWidth("5%");
    messageSubjectHeader.setNowrap(true);
    messageSubjectHeader.addElement(new Span(new Text("Forum:"), "h1"));
    messageSubjectRow.addCell(messageSubjectHeader);
    Span forumSpan = new Span(forumLink, "h1");
    messageSubjectValue = new Cell(forumSpan);
    messageSubjectRow.addCell(messageSubjectValue);
    // Second row: topic
    Row messageCountRow = new Row();
    messageReferenceTable.addRow(messageCountRow);
    Span topicText = new Span(new Text("Topic:"), "h2");
    messageCountHeader = new Cell(topicText);
    messageCountRow.addCell(messageCountHeader);
    Span topicSpan = new Span(topicLink, "h2");
    Cell topicCell = new Cell(topicSpan);
    messageCountRow.addCell(topicCell);
    // The header pictogram path is built from the request's resource path, so the image resolves
    // under the current deployment.
    pageElement.addElement(WLPageUtilities.getHeader(operate.getResourcePath()
        + "pictogram/forum_48x48.gif", " ", messageReferenceTable, null, null));
    pageElement.addElement(new Break());
    Form form = WLPageUtilities.getForm(operate, "MessageActionsForm", "POST");
    pageElement.addElement(form);
    EmbeddedInfoBox infoBox = new EmbeddedInfoBox();
    infoBox.setTitle("Discussion message");
    // Add edit/delete buttons
    form.addElement(infoBox);
    // EDIT permission on the topic, not ownership of the message, decides whether the edit and
    // remove buttons for this message appear.
    if (rightsMgr.checkPermission(currentUser, topic, Permission.EDIT)) {
      Submit editMessageSubmit = WLPageUtilities.getSubmitFormButton(COMMAND_EDIT_THIS_MESSAGE);
      Submit removeMessageSubmit = WLPageUtilities.getSubmitFormButton(COMMAND_REMOVE_THIS_MESSAGE);
      RightAlignedContainer buttonContainer = new RightAlignedContainer();
      buttonContainer.addElement(editMessageSubmit);
      buttonContainer.addElement(removeMessageSubmit);
      infoBox.addElement(buttonContainer);
    }
    // Message header
    Table header = WLPageUtilities.getFormTable(null);
    header.setCssClass("msgheader");
    header.addRow(WLPageUtilities.getSimpleTextFormRow("Subject:", message.getSubject()));
    try {
      // The owner is cast to Person to show the name as last name then first name. A load failure
      // puts a placeholder row in its place so the page still renders.
      Person person = (Person) message.getOwner();
      header.addRow(WLPageUtilities.getSimpleTextFormRow("From: ", person.getLastName()
          + " " + person.getFirstName()));
    } catch (PersistenceException pe) {
      header.addRow(WLPageUtilities.getSimpleTextFormRow("From: ",
          "*** Error while retrieving the messages's sender ***"));
    }
    // The created value is taken as milliseconds since the epoch and formatted with this page's
    // own date format.
    header.addRow(WLPageUtilities.getSimpleTextFormRow("Date: ", fullDateFormat
        .format(new Date(message.getCreated()))));
    // The link points to a data reference named after the attachment name. When it is followed,
    // handle receives that name back and serves the file.
    if (message.getAttachment() != null) {
      Link attachmentLink = new Link();
      attachmentLink.setElement(new Text(message.getAttachmentName()));
      attachmentLink.setReference(operate.getReferenceFactory().newDataReference(
          message.getAttachmentName()).toString());
      attachmentLink.setTarget(Target.BLANK);
      Pictogram pictogram = null;
      String attachmentLocation = message.getAttachment().toString();
      // Takes the text after the last dot: "notes.pdf" gives "pdf". With no dot, lastIndexOf
      // returns -1, so "README" yields the whole name "README".
      String attachmentExtension =
          attachmentLocation.substring(attachmentLocation.lastIndexOf('.') + 1);
      FileSettings fileSettings = FileSettings.instance();
      // A stored attachment type takes priority when choosing the icon; the extension is used only
      // if that gives no pictogram.
      if (message.getAttachmentType() != null) {
        pictogram = fileSettings.getPictogramForType(message.getAttachmentType());
      }
      // Fall back to the pictogram matching the file extension.
      if (pictogram == null) {
        pictogram =
            fileSettings.getPictogramForType(fileSettings.getTypeForExtension(attachmentExtension));
      }
      // When neither lookup finds a pictogram, the attachment row shows the link alone without an
      // icon.
      if (pictogram != null) {
        Icon attachmentIcon = pictogram.createIcon(operate.getResourcePath());
        Image attachmentImage = attachmentIcon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
        // The extension doubles as the image's alternative text.
        attachmentImage.setAlternativeText(attachmentExtension);
        Container container = new Container();
        container.addElement(attachmentImage);
        container.addElement(attachmentLink);
        header.addRow(WLPageUtilities.getElementFormRow("Attachment: ", container));
      } else {
        header.addRow(WLPageUtilities.getElementFormRow("Attachment: ", attachmentLink));
      }
    }
    infoBox.addElement(header);
    // Message body
    Table bodyTable = new Table();
    bodyTable.setWidth("100%");
    bodyTable.setCssClass("msgbody");
    bodyTable.addRow(WLPageUtilities.getMessageFormRow(message.getBody()));
    infoBox.addElement(bodyTable);
    form.addElement(new Break());
    // Get the thread view of the current message.
    if (messagesTable == null) {
      messagesTable = new MessageTable();
    }
    // The thread view is built from the path of messages that topic.findMessagePath returns for
    // this message.
    form.addElement(messagesTable.getThreadView(operate, topic.findMessagePath(message), message));
    form.addElement(new Break());
    EmbeddedInfoBox messageListBox = new EmbeddedInfoBox();
    messageListBox.setTitle("Replies");
    form.addElement(messageListBox);
    form.addElement(new Break());
    form.addElement(SpecialCharacter.NBSP);
    RightAlignedContainer messageListButtons = new RightAlignedContainer();
    // Records whether any button was added, so an empty button container is never placed in the
    // replies box.
    boolean buttonsAdded = false;
    // WRITE permission alone decides whether the reply button is offered, even when there are no
    // replies yet.
    if (rightsMgr.checkPermission(currentUser, topic, Permission.WRITE)) {
      messageListButtons.addElement(WLPageUtilities
          .getSubmitFormButton(ITEM_LABEL_ADD_MESSAGE));
      buttonsAdded = true;
    }
    // Edit and remove buttons and the paged table are offered only when the message has at least
    // one reply; otherwise the "no replies" text is shown.
    if (message.getChildren() != null && message.getChildren().size() > 0) {
      try {
        if (rightsMgr.checkPermission(currentUser, topic, Permission.EDIT)) {
          messageListButtons.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_EDIT_MESSAGE));
          messageListButtons
              .addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_REMOVE_MESSAGE));
          buttonsAdded = true;
        }
        if (buttonsAdded) {
          messageListBox.addElement(messageListButtons);
        }
        if (messagesTable == null) {
          messagesTable = new MessageTable();
        }
        // A pending error is shown inside the replies box and cleared here, so the check at the
        // end of show does not show it a second time.
        if (errorText != null) {
          messageListBox.addElement(WLPageUtilities.getErrorMessage(errorText));
          errorText = null;
        }
        // Shows at most maxMessages replies starting at startIndex. With 25 replies and startIndex
        // 20, five remain for that page.
        messageListBox.addElement(messagesTable.getTable(operate, message, topic, startIndex,
            maxMessages));
      } catch (PersistenceException pe) {
        form.addElement(WLPageUtilities.getMessage(ERROR_PERSISTENCE_EXCEPTION));
      } catch (AccessViolationException ave) {
        form.addElement(WLPageUtilities.getMessage(ERROR_ACCESS_VIOLATION_EXCEPTION));
      }
    } else {
      // No replies to show.
      if (buttonsAdded) {
        messageListBox.addElement(WLPageUtilities.getRightAligned(messageListButtons));
      }
      messageListBox.addElement(new Paragraph(WLPageUtilities
          .getMessage(TEXT_MESSAGE_NO_MESSAGES)));
    }
    // Catches an error left over when the reply list was not built, for example when the message
    // has no replies.
    if (errorText != null) {
      form.addElement(WLPageUtilities.getErrorMessage(errorText));
      errorText = null;
    }
    return topBar;
  }

  /**
   * Serves the attachment for a stream request. It returns false when the path does not name this
   * message's attachment, the file is missing, or opening it fails, and true once the output has
   * been set.
   */
  public boolean handle(WLPageManager pageManager, GetStream getStream) {
    // The path arrives URL-encoded, so "my%20file.pdf" must become "my file.pdf" to match the
    // stored attachment name. URLDecoder also turns '+' into a space.
    String dataPath = getStream.getDataPath();
    try {
      // decode the url first
      if (dataPath != null) dataPath = URLDecoder.decode(dataPath, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
      // If decoding fails, the error is logged and the undecoded path is compared instead.
      logger.error(e1);
    }

    // Only an exact, case-sensitive match with the attachment name is served; any other path is
    // left to the caller by returning false.
    if (dataPath == null || !dataPath.equals(message.getAttachmentName())) {
      return false;
    } else {
      File attachmentFile = message.getAttachment();

      // A missing file is logged and answered with false rather than an empty download.
      if (attachmentFile == null || !attachmentFile.exists()) {
        logger.error("Attachment [" + message.getAttachment()
            + "] should exist, but cannot be found under: " + message.getAttachment());
        return false;
      }

      // Provide file
      try {
        // The input stream opened here is handed to the RawOutput, which the GetStream receives as
        // its output.
        RawOutput contentElement = new RawOutput(message);
        contentElement.setStream(new FileInputStream(attachmentFile));
        String contentType = message.getAttachmentType();
        // A null or empty stored type falls back to the generic binary type
        // application/octet-stream.
        if (contentType == null || contentType.length() <= 0) {
          contentElement.setContentType("application/octet-stream");
        } else {
          contentElement.setContentType(contentType);
        }
        // The decoded path, which equals the attachment name, is passed as the output's location.
        contentElement.setLocation(dataPath);
        getStream.setOutput(contentElement);
        return true;
      } catch (Exception ex) {
        logger.error("Error while creating stream from attachment", ex);
        return false;
      }
    }
  }
}
