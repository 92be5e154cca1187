package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * Page objects, which manages the removing of a forum topic.
 *
 */
public class RemoveTopicPage extends AbstractPage
{

	protected static final String TEXT_CONFIRM_TOPIC_REMOVE = "Are you sure you want to remove this topic and all its messages?";
	protected static final String TEXT_TOPIC_FORM_TITLE = "Remove topic";

	protected static final String ERROR_INTERNAL_WHILE_REMOVING = "An internal error occured while the topic was being removed. Please return to the previous page and try again. If the problem persists, please contact your system administrator";

	protected static final String ITEM_LABEL_TOPIC_TITLE = "Title:";
	protected static final String ITEM_LABEL_TOPIC_DESCRIPTION = "Description:";
	protected static final String ITEM_LABEL_DO_REMOVE_TOPIC = "Remove this topic";
	protected static final String ITEM_LABEL_CANCEL_REMOVE_TOPIC = "Cancel";
		
	protected static final String ITEM_NAME_TOPIC_FORM = "TopicRemoveForm";
		
	/**
	 * The same string is both the mapping key in onInitialize and the submit button label in show.
	 */
	protected static final String COMMAND_DO_REMOVE_TOPIC = "Remove this topic";
	protected static final String COMMAND_CANCEL_REMOVE_TOPIC = "Cancel";
	protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";

	/** Error message to be shown to the user. */
	private String generalError = null;
	
	/** The forum associated with topic to be removed, if any. */
	private DiscussionForum forum;
	
	/** The topic to be removed. */
	private DiscussionTopic topic;

	/**
	 * Constructor.
	 */
	public RemoveTopicPage(DiscussionForum forum, DiscussionTopic topic)
	{
		this.forum = forum;
		this.topic = topic;
	}

	/**
	 * Performs the user interface initialization.
	 */
	public void onInitialize()
	{
		addMapping(COMMAND_DO_REMOVE_TOPIC, new WLCommand() {
			public void invoke(Operate context) throws WLCommandException {
				doRemoveTopic(context);
			}
		});
		addMapping(COMMAND_CANCEL_REMOVE_TOPIC, new WLCommand() {
			public void invoke(Operate context)  {
				cancelRemoveTopic(context);
			}
		});
	}

	/**
	 * Handler of the remove commit command.
	 * @param context the command context.
	 */
	void doRemoveTopic(Operate context) throws WLCommandException
	{
		/*
		 * Remove the topic from the forum.
		 */
		try {
			// Persistence and access failures are kept as generalError for the next render and
			// rethrown to the command caller.
			forum.removeTopic(topic);
		} catch (PersistenceException pe) {
			this.generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(pe);
		} catch (AccessViolationException ave) {
			this.generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(ave);
		}

		/*
		 * Close this page.
		 */
		pageManager.closePage(this);
	}

	/**
	 * Handler of the remove cancel command.
	 * @param context the command context.
	 */
	void cancelRemoveTopic(Operate context)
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
		// A null forum only changes the link label here.
		Link link =  WLPageUtilities.getCommandLink(context, COMMAND_RETURN_TO_FORUM, forum == null ? "Return to forum" : forum.getTitle());
		
		Container dfHyperlink = new Container();
		// The topic must not be null, because its title is read unconditionally.
		dfHyperlink.addElement(WLPageUtilities.getTopBarText(topic.getTitle() + " - forum: "));
		dfHyperlink.addElement(link);
		
		Container container = new Container();
		// The returned topBar wraps container, so the content added afterwards is rendered through
		// it.
		OutputElement topBar = WLPageUtilities.getTopBar(dfHyperlink,
				forum, container);
		container.addElement(new Break());

		InfoBox infoBox = new EmbeddedInfoBox();
		infoBox.setTitle(TEXT_TOPIC_FORM_TITLE);
		container.addElement(infoBox);

		/*
		 * Add a message about the removal operation
		 */
		Paragraph paragraph = new Paragraph();
		Text msg = new Text(TEXT_CONFIRM_TOPIC_REMOVE);
		Span spanError = new Span(msg, "errorMessage");
		paragraph.addElement(spanError);
		
		/*
		 * Add the elements to the dialog content area.
		 */
		infoBox.addElement(new Break());
		infoBox.addElement(paragraph);
		// Unlike the message page, the form sits inside the info box, below the confirmation text.
		Form form = WLPageUtilities.getForm(context, ITEM_NAME_TOPIC_FORM, "POST");
		infoBox.addElement(form);
		Table table = WLPageUtilities.getFormTable(null);
		// The error row goes into the same table as the topic details, above the title, and is
		// shown only once.
		if (generalError != null) {
			table.addRow(WLPageUtilities.getErrorFormRow(generalError));
			generalError = null;
		}
		form.addElement(table);

		/*
		 * View the topic about to be removed
		 */
		table.setCssClass("msgheader");	
		table.addRow(WLPageUtilities.getSimpleTextFormRow("Title:", topic.getTitle()));
		// The description is rendered as HTML, while the title is plain text.
		table.addRow(WLPageUtilities.getHtmlTextFormRow("Description:", topic.getDescription()));

		/*
		 * Add the buttons and the error message
		 */
		form.addElement(new Break());
		table = WLPageUtilities.getFormTable(null);
		form.addElement(table);		
		
		table.addRow(
			WLPageUtilities.getButtonFormRow(
				WLPageUtilities.getSubmitFormButton(COMMAND_DO_REMOVE_TOPIC),
				WLPageUtilities.getSubmitFormButton(COMMAND_CANCEL_REMOVE_TOPIC)
			)
		);
		
		return topBar;	
	}
}
