/*
 * Builds and handles the page on which a user writes a new message into a discussion message
 * container. onInitialize binds the two submit commands to doAddMessage and cancelAddMessage.
 * doAddMessage reads the submitted subject and body and records an error in a field when either is
 * empty. Otherwise it builds a DiscussionMessage with an optional file, stores it in the
 * container, audits it and closes the page. show renders the multipart form, then reads and clears
 * those error fields, so each error appears in one rendering only. The subject and body fields
 * carry the last submitted text into the next rendering.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.forum.ForumCreateMessageAction;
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
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;

import at.jku.fim.welearn.util.MultipartWrapper;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Displays a form to create a new discussion message.
 */
public class AddMessagePage extends AbstractPage
{
    /**
     * show logs here when the topic lookup or the ATTACH permission check throws, instead of
     * failing the rendering.
     */
    private static final Logger logger = Logger.getLogger(AddMessagePage.class);
    
    protected static final String TEXT_MESSAGE_FORM_TITLE = "Please enter your message below";
    protected static final String TEXT_DEFAULT_MESSAGE_SUBJECT = "New message subject";
    protected static final String TEXT_DEFAULT_MESSAGE_BODY = "The new message";
    
    protected static final String ERROR_EMPTY_MESSAGE_SUBJECT = "The message's subject cannot be empty. Please provide a subject to proceed.";
    protected static final String ERROR_EMPTY_MESSAGE_BODY = "The message cannot be empty. Please write your message below to proceed.";
    protected static final String ERROR_ACCESS_VIOLATION = "Your user account is not authorised to modify this discussion forum.";
    protected static final String ERROR_INTERNAL_WHILE_ADDING = 
        "An internal error happened while the new message was being added. Please try again with a different subject "
        + "and / or message text."
        + "If the problem persists, please contact your system administrator";
        
    
    protected static final String ITEM_LABEL_MESSAGE_SUBJECT = "Subject:";
    protected static final String ITEM_LABEL_MESSAGE_BODY = "Message:";
    protected static final String ITEM_LABEL_MESSAGE_ATTACHMENT = "Attachment:";
    protected static final String ITEM_LABEL_DO_ADD_MESSAGE = "Add this message";
    protected static final String ITEM_LABEL_CANCEL_ADD_MESSAGE = "Cancel";
    protected static final String ITEM_NAME_MESSAGE_FORM = "MessageEntryForm";
    protected static final String ITEM_NAME_MESSAGE_SUBJECT = "subject";
    protected static final String ITEM_NAME_MESSAGE_BODY = "body";
    protected static final String ITEM_NAME_MESSAGE_ATTACHMENT = "attachment";

    /**
     * These two command strings hold the same text as ITEM_LABEL_DO_ADD_MESSAGE and
     * ITEM_LABEL_CANCEL_ADD_MESSAGE, the labels of the submit buttons that show renders.
     */
    protected static final String COMMAND_DO_ADD_MESSAGE = "Add this message";
    protected static final String COMMAND_CANCEL_ADD_MESSAGE = "Cancel";
    /**
     * show passes these names to WLPageUtilities.getCommandLink for the forum and topic links in
     * the top bar.
     */
    protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";
    protected static final String COMMAND_RETURN_TO_TOPIC = "dfReturnToTopic";
    
    /**
     * The three error fields are set by doAddMessage and read by show, which resets each one to
     * null after adding its row. A non-null value therefore appears once, on the next rendering.
     */
    private String subjectError = null;
    private String bodyError = null;
    private String generalError = null;
    private DiscussionMessageContainer container;
    /**
     * Holds the text prefilled into the form. After a failed submission it keeps what the user
     * typed, except for the empty field, which is reset to its default.
     */
    private String messageSubject;
    private String messageBody;

    public AddMessagePage(DiscussionMessageContainer container)
    {
        this(container, AddMessagePage.TEXT_DEFAULT_MESSAGE_SUBJECT,
                AddMessagePage.TEXT_DEFAULT_MESSAGE_BODY);
    }

    /**
     * A null subject or body falls back to the default text, so the form never starts with an
     * empty or null field from this constructor.
     */
    public AddMessagePage(DiscussionMessageContainer container, String messageSubject,
            String messageBody)
    {
        this.container = container;

        if (messageSubject == null)
            messageSubject = AddMessagePage.TEXT_DEFAULT_MESSAGE_SUBJECT;

        if (messageBody == null)
            messageBody = AddMessagePage.TEXT_DEFAULT_MESSAGE_BODY;

        this.messageSubject = messageSubject;
        this.messageBody = messageBody;
    }

    @Override
    public void onInitialize()
    {
        addMapping(COMMAND_DO_ADD_MESSAGE, new WLCommand()
        {

            @Override
            public void invoke(Operate operate) throws WLCommandException
            {
                doAddMessage(operate);
            }
        });

        addMapping(COMMAND_CANCEL_ADD_MESSAGE, new WLCommand()
        {

            @Override
            public void invoke(Operate operate) throws WLCommandException
            {
                cancelAddMessage(operate);
            }
        });
    }

    /**
     * Runs when the add command is dispatched. If validation fails it returns without closing the
     * page, so the form is shown again with the error. On persistence or access errors it throws
     * after setting generalError, and the page also stays open.
     */
    void doAddMessage(Operate operate) throws WLCommandException
    {
        messageSubject = operate.getParameter(ITEM_NAME_MESSAGE_SUBJECT);
        messageBody = operate.getParameter(ITEM_NAME_MESSAGE_BODY);

        File attachment = null;
        String attachmentName = null;
        String contentType = null;

        // The subject is checked first and the method returns at once. For a subject of "" and a
        // body of "", only the subject error is set. messageSubject becomes the default text and
        // messageBody keeps the submitted "".
        if ((messageSubject == null) || (messageSubject.length() == 0))
        {
            subjectError = ERROR_EMPTY_MESSAGE_SUBJECT;
            messageSubject = TEXT_DEFAULT_MESSAGE_SUBJECT;
            return;
        }

        if ((messageBody == null) || (messageBody.length() == 0))
        {
            bodyError = ERROR_EMPTY_MESSAGE_BODY;
            messageBody = TEXT_DEFAULT_MESSAGE_BODY;
            return;
        }

        try
        {
            // If the user is attaching a file and has permissions to do so,
            // extract attachment and file details from multipart wrapper
            if ((operate.getRequest() instanceof MultipartWrapper)
                    && (RightsManager.instance().checkPermission(operate.getUserId(), container.getTopic(),
                                Permission.ATTACH)))
            {
                MultipartWrapper request = (MultipartWrapper) (operate.getRequest());
                Enumeration fileNames = request.getFileNames();

                // Only the first file name from the enumeration is used; any further uploaded
                // files are ignored.
                if (fileNames.hasMoreElements())
                {
                    String fileName = (String) (fileNames.nextElement());
                    attachment = request.getFile(fileName);
                    attachmentName = request.getOriginalFileName(fileName);
                    contentType = request.getContentType(fileName);
                }
            }

            DiscussionMessage message = new DiscussionMessage();
            message.setOwner(DiscussionForumUtilities.retrieveUser(operate));
            message.setSubject(messageSubject);
            message.setBody(messageBody);
            
            // With no file taken, attachment, attachmentName and contentType are all still null
            // when they reach setAttachment.
            message.setAttachment(attachment, attachmentName, contentType);
            
            // The message is stored before auditing and before marking it read, so a later failure
            // in the read-marking step cannot undo the add.
            container.addMessage(message);

            // audit
            AuditorFactory.getAuditor().audit(new ForumCreateMessageAction(
                    operate.getUserId(), 
                    DiscussionForumUtilities.getForumFromTopic(container.getTopic()), 
                    container.getTopic(), 
                    message));
            
            // mark the message as read in the user's topic view
            try
            {
                // Failures while marking the message read are swallowed by the inner catches. The
                // message is already stored, and the method still reaches closePage.
                DiscussionTopicView dtView = DiscussionForumUtilities.retrieveUserView(operate,container.getTopic());
                
                if (dtView != null) dtView.markRead(message);
            }
            catch (PersistenceException e) { }
            catch (AccessViolationException e) { }
        }
        catch (PersistenceException e)
        {
            // Reached when building or storing the message fails. closePage is skipped, and show
            // will put this text above the form.
            generalError = ERROR_INTERNAL_WHILE_ADDING;
            
            throw new WLCommandException(e);
        }
        catch (AccessViolationException e)
        {
            generalError = ERROR_ACCESS_VIOLATION;

            throw new WLCommandException(e);
        }

        // Reached only when no exception escaped the try block, so the page closes only after the
        // message was added.
        pageManager.closePage(this);
    }

    void cancelAddMessage(Operate operate)
    {
        pageManager.closePage(this);
    }

    public OutputElement show(Operate operate)
    {
        Link forumLink;
        Link topicLink;
        
        // The form is posted with a multipart body because show may add a file input below.
        // doAddMessage only looks for an attachment when the request arrives as a
        // MultipartWrapper.
        Form newMessageForm = new Form();
        newMessageForm.setUseMethodGet(false);

        ObjectInetReference reference = operate.getReferenceFactory().newObjectReference();

        newMessageForm.setAction(reference.toString());
        newMessageForm.setEnctype("multipart/form-data");
        
        // Each parameter of the object reference is repeated as a hidden input, so the POST body
        // carries the same target parameters as the action URL.
        for (Iterator i = reference.iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            String parameter = reference.getParameter(name);

            newMessageForm.addElement(new InputHidden(name, parameter));
        }

        String forumTitle;
        String topicTitle;
        DiscussionTopic topic = null;
        DiscussionForum forum = null;
        
        // Any Throwable from the lookup is logged and left as null. The link texts below then fall
        // back to generic wording, so the page still renders.
        try {

            topic = this.container.getTopic();
            forum = DiscussionForumUtilities.getForumFromTopic(topic);
            
        }
        catch (Throwable e) { logger.error(e); }
        
        forumTitle = (forum == null) ? "Return to forum" : forum.getTitle();
        topicTitle = (topic == null) ? "Return to topic" : topic.getTitle();
    
        forumLink = WLPageUtilities.getCommandLink(operate, COMMAND_RETURN_TO_FORUM, forumTitle);
        topicLink = WLPageUtilities.getCommandLink(operate, COMMAND_RETURN_TO_TOPIC, topicTitle);

        Container contentContainer;
        Container top = new Container();
        
        top.addElement(WLPageUtilities.getTopBarText("Forum: "));
        top.addElement(forumLink);
        top.addElement(WLPageUtilities.getTopBarText("/ Topic: "));
        top.addElement(topicLink);
        
        contentContainer = new Container();
        OutputElement page = WLPageUtilities.getTopBar(top, forum, contentContainer);

        contentContainer.addElement(new Break());
        contentContainer.addElement(newMessageForm);

        InfoBox formPanel = new EmbeddedInfoBox();
        formPanel.setTitle(TEXT_MESSAGE_FORM_TITLE);
        newMessageForm.addElement(formPanel);
        formPanel.addElement(new Break());

        Table formTable = WLPageUtilities.getFormTable(null);
        formTable.setWidth("100%");

        formPanel.addElement(formTable);

        // Each error row is added directly above the field it belongs to, with the general error
        // first. Each field is cleared after use so the message does not reappear on the next
        // rendering.
        if (generalError != null)
        {
            formTable.addRow(WLPageUtilities.getErrorFormRow(generalError));
            generalError = null;
        }

        if (subjectError != null)
        {
            formTable.addRow(WLPageUtilities.getErrorFormRow(subjectError));
            subjectError = null;
        }

        formTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_MESSAGE_SUBJECT,
                ITEM_NAME_MESSAGE_SUBJECT, messageSubject));

        if (bodyError != null)
        {
            formTable.addRow(WLPageUtilities.getErrorFormRow(bodyError));
            bodyError = null;
        }

        formTable.addRow(WLPageUtilities.getTextAreaFormRow(ITEM_LABEL_MESSAGE_BODY, ITEM_NAME_MESSAGE_BODY,
                messageBody));

        
        try {
            // The file input row is added only when the user holds ATTACH on the topic. If the
            // permission check throws PersistenceException, the error is logged and the form is
            // shown without that row.
            if (RightsManager.instance().checkPermission(operate.getUserId(), topic, Permission.ATTACH))
                formTable.addRow(WLPageUtilities.getFileInputFormRow(ITEM_LABEL_MESSAGE_ATTACHMENT,
                        ITEM_NAME_MESSAGE_ATTACHMENT, null));
        }
        catch (PersistenceException e) {
            logger.error("Error while checking permissions: " + 
                       "User OID: " + operate.getUserId() + 
                       "SystemObject: " + topic +
                       "Permission: ATTACH", e);
        }

        // The buttons' labels match the command names mapped in onInitialize.
        formTable.addRow(WLPageUtilities.getButtonFormRow(
                WLPageUtilities.getSubmitFormButton(ITEM_LABEL_DO_ADD_MESSAGE),
                WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CANCEL_ADD_MESSAGE)));

        return page;
    }
}
