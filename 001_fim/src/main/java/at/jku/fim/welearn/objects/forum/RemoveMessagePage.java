/*
 * Shows a confirmation page for removing one discussion message and, on confirmation, detaches it
 * from its parent object. onInitialize binds the two form commands to doRemoveMessage and
 * cancelRemoveMessage. show builds a breadcrumb top bar with the message header, body, optional
 * attachment and the two buttons. A failed removal stores generalError; the next call to show
 * renders it once and then clears it.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Formats;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Page objects, which manages the removing of a message of a forum topic.
 *
 */
public class RemoveMessagePage extends AbstractPage
{
	/**
	 * Used by show to log failures while looking up the topic and forum or resolving the
	 * attachment pictogram, which are then shown with fallbacks.
	 */
	private static final Logger logger = Logger.getLogger(RemoveMessagePage.class);

	/**
	 * Rendered inside a span with the errorMessage CSS class, so the warning is styled like an
	 * error.
	 */
	protected static final String TEXT_CONFIRM_MESSAGE_REMOVE = "Are you sure you want to remove this message and all its replies?";
	protected static final String TEXT_MESSAGE_FORM_TITLE = "Remove message";

	/**
	 * Stored in generalError by doRemoveMessage when persistence or access checks fail.
	 */
	protected static final String ERROR_INTERNAL_WHILE_REMOVING = "An internal error happened while the message was being removed. If the problem persists, please contact your system administrator";

	protected static final String ITEM_LABEL_DO_REMOVE_MESSAGE = "Remove this message";
	protected static final String ITEM_LABEL_CANCEL_REMOVE_MESSAGE = "Cancel";
		
	protected static final String ITEM_NAME_MESSAGE_FORM = "MessageRemoveForm";
	protected static final String ITEM_NAME_MESSAGE_TITLE = "title";
	protected static final String ITEM_NAME_MESSAGE_DESCRIPTION = "description";
	
	/**
	 * The same strings go to addMapping in onInitialize and to getSubmitFormButton in show, so
	 * editing one side alone breaks the routing of that button.
	 */
	protected static final String COMMAND_DO_REMOVE_MESSAGE = "Remove this message";
	protected static final String COMMAND_CANCEL_REMOVE_MESSAGE = "Cancel";
	/**
	 * Passed as the command of the breadcrumb links built in show.
	 */
	protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";
	protected static final String COMMAND_RETURN_TO_TOPIC = "dfReturnToTopic";

	/** Error message to be shown to the user. */
	private String generalError = null;
	
	/** The message to be removed. */
	private DiscussionMessage message;
	
	private String messageSubject;
	private String messageBody;

	/**
	 * Constructor.
	 */
	public RemoveMessagePage(DiscussionMessage message)
	{
		// The constructor reads subject and body at once, so a null message throws a
		// NullPointerException here.
		this.message = message;
		this.messageSubject = message.getSubject();
		this.messageBody = message.getBody();		
	}

	/**
	 * Performs the user interface initialization.
	 */
	public void onInitialize()
	{
		// Must run before any command arrives, because the handlers are found through these
		// mappings by command string.
		addMapping(COMMAND_DO_REMOVE_MESSAGE, new WLCommand() {
			public void invoke(Operate context) throws WLCommandException {
				doRemoveMessage(context);
			}
		});
		addMapping(COMMAND_CANCEL_REMOVE_MESSAGE, new WLCommand() {
			public void invoke(Operate context)  {
				cancelRemoveMessage(context);
			}
		});
	}

	/**
	 * Handler of the remove commit command.
	 * @param context the command context.
	 */
	void doRemoveMessage(Operate context) throws WLCommandException
	{
		/*
		 * Remove the message.
		 */
		try {
			// If the message has no parent, nothing is removed and control still returns to the
			// topic page.
			SystemObject parent = message.getParent();
			if (parent != null) {
				// Removal is done on mutable instances of both parent and message; the field is
				// reassigned so later reads use the mutable message.
				parent = parent.mutableInstance();
				message = (DiscussionMessage) message.mutableInstance();
				parent.removeChild(message);
			}
		} catch (PersistenceException pe) {
			// The error is kept before rethrowing so that a later rendering of this page can show
			// it to the user.
			this.generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(pe);
		} catch (AccessViolationException ave) {
			this.generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(ave);
		}

		/*
		 * Close this page and return to the main topic page
		 */
		pageManager.returnToPageOfType(MainTopicPage.class);
	}

	/**
	 * Handler of the remove cancel command.
	 * @param context the command context.
	 */
	void cancelRemoveMessage(Operate context)
	{
		/*
		 * Close this page.
		 */
		pageManager.closePage(this);
	}

	/**
	 * Renders the page.
	 * @param context Operate context for the current GUI operation
	 * @return the OutputElement to be rendered
	 */
	public OutputElement show(Operate context)
	{				
		Link link;
		DiscussionTopic topic = null;
		DiscussionForum forum = null; 
		// Any failure leaves topic and forum null and is only logged, so the page still renders
		// with default link labels.
		try {
			topic = message.getTopic();
			forum = DiscussionForumUtilities.getForumFromTopic(topic);
		} catch (Throwable t){
			logger.error(t);
		}
		
		ObjectIdentifier userId = context.getUserId();
		// With forum null the link reads "Return to forum"; otherwise it shows the forum title.
		link =  WLPageUtilities.getCommandLink(context, COMMAND_RETURN_TO_FORUM, forum == null ? "Return to forum" : forum.getTitle());
		Link topicLink =  WLPageUtilities.getCommandLink(context, COMMAND_RETURN_TO_TOPIC, topic == null ? "Return to topic" : topic.getTitle());
		
		Container dfHyperlink = new Container();
		dfHyperlink.addElement(WLPageUtilities.getTopBarText("Forum: "));
		dfHyperlink.addElement(link);
		dfHyperlink.addElement(WLPageUtilities.getTopBarText("/ Topic: "));
		dfHyperlink.addElement(topicLink);
		
		Container container = new Container();
		// The container is passed to getTopBar before it is filled, and show returns topBar rather
		// than container.
		OutputElement topBar = WLPageUtilities.getTopBar(dfHyperlink,
				forum, container);
		container.addElement(new Break());

		// The info box, and through it the button table added later, sits inside this POST form,
		// so both buttons submit it.
		Form form = WLPageUtilities.getForm(context, ITEM_NAME_MESSAGE_FORM, "POST");
		InfoBox infoBox = new EmbeddedInfoBox();
		infoBox.setTitle(TEXT_MESSAGE_FORM_TITLE);
		form.addElement(infoBox);

		/*
		 * Add a message about the removal operation
		 */
		Paragraph paragraph = new Paragraph();
		Text msg = new Text(TEXT_CONFIRM_MESSAGE_REMOVE);
		Span spanError = new Span(msg, "errorMessage");
		paragraph.addElement(spanError);
		
		/*
		 * Add the elements to the dialog content area.
		 */
		infoBox.addElement(new Break());
		infoBox.addElement(paragraph);

		/*
		 * View the message about to be removed
		 */
		Table table = WLPageUtilities.getFormTable(null);
		table.setCssClass("msgheader");
		
		table.addRow(WLPageUtilities.getSimpleTextFormRow("Subject:", message.getSubject()));
		try {
			// The owner is cast to Person; a PersistenceException adds a placeholder sender row
			// instead of failing the page.
			Person person = (Person) message.getOwner();
			table.addRow(WLPageUtilities.getSimpleTextFormRow("From: ", person.getLastName() + " " + person.getFirstName()));
		} catch (PersistenceException pe) {
			table.addRow(WLPageUtilities.getSimpleTextFormRow("From: ", "*** Error while retrieving the messages's sender ***"));
		}
		// getCreated is passed to new Date(long), so it is taken as milliseconds since the epoch.
		table.addRow(WLPageUtilities.getSimpleTextFormRow("Date: ", Formats.TIME_WEEKDAY_AND_DATE.format(new Date(message.getCreated()))));
		if (message.getAttachment() != null) {
			Text name = new Text(message.getAttachmentName());
			Span spanName = new Span(name);
			String attachmentType = null;
			Pictogram pictogram = null;
			String attachment = message.getAttachment().toString();			
			// Takes the text after the last dot, e.g. "notes.v2.pdf" gives "pdf"; with no dot
			// lastIndexOf returns -1, so the whole string is used.
			String extension = attachment.substring(attachment.lastIndexOf('.') + 1);
			try {
				FileSettings fs = FileSettings.instance();
				// The stored attachment type is tried first; the extension-derived type is used
				// only if that gave no pictogram.
				if (message.getAttachmentType() != null) {
					pictogram = fs.getPictogramForType(message.getAttachmentType());
				}				
				if (pictogram == null) {
					attachmentType = fs.getTypeForExtension(extension);
					pictogram = fs.getPictogramForType(attachmentType);
				}
				
				if (pictogram != null) {
					// Picks the image closest to the small icon size from the resource path of the
					// current request; the extension serves as alt text.
					Icon icon = pictogram.createIcon(context.getResourcePath());
					Image image = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
					image.setAlternativeText(extension);		
					Container containerName = new Container();
					containerName.addElement(image);
					containerName.addElement(spanName);
					table.addRow(WLPageUtilities.getElementFormRow("Attachment: ", containerName));
				} else {
					table.addRow(WLPageUtilities.getElementFormRow("Attachment: ", spanName));	
				}
			} catch (Throwable t) {
				logger.error(t);
				table.addRow(WLPageUtilities.getElementFormRow("Attachment: ", spanName));
			}
		}
		infoBox.addElement(table);
		
		// A new full-width table with the msgbody class keeps the message body apart from the
		// header table styled msgheader.
		table = new Table();
		table.setWidth("100%");
		table.setCssClass("msgbody");
		
		table.addRow(WLPageUtilities.getMessageFormRow(message.getBody()));
		infoBox.addElement(table);
		
		infoBox.addElement(new Break());
		table = WLPageUtilities.getFormTable(null);
		infoBox.addElement(table);


		/*
		 * Add the buttons and the error message
		 */
		if (generalError != null) {
			// The error is shown once and then cleared, so a later rendering without a new failure
			// omits it.
			table.addRow(WLPageUtilities.getErrorFormRow(generalError));
			generalError = null;
		}
		
		// The first button confirms the removal and the second cancels; both post the form with
		// their command.
		table.addRow(
			WLPageUtilities.getButtonFormRow(
				WLPageUtilities.getSubmitFormButton(COMMAND_DO_REMOVE_MESSAGE),
				WLPageUtilities.getSubmitFormButton(COMMAND_CANCEL_REMOVE_MESSAGE)
			)
		);

		container.addElement(form);
		
		// The top bar is returned; the form is reached only through the container handed to
		// getTopBar.
		return topBar;	
	}
}
