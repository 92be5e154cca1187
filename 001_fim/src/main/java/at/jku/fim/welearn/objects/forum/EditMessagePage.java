/*
 * Shows a form for editing a discussion message's subject and body, displays its attachment, and
 * lets the user remove that attachment. The constructor seeds subject and body from the message.
 * onInitialize maps three submit-button labels to doEditMessage, cancelEditMessage and
 * deleteAttachment. show looks up the message's topic and forum for a header with links, then
 * renders the form, any pending error (once, then cleared) and an attachment row with an icon when
 * one can be found. Editing or cancelling closes the page through pageManager; deleting the
 * attachment does not close it, so the user stays on this page.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.command.Operate;

import org.apache.log4j.Logger;

public class EditMessagePage extends AbstractPage {

    /**
     * Records lookup failures in show so that rendering can go on with fallback text instead of
     * failing.
     */
    private static final Logger logger = Logger.getLogger(EditMessagePage.class);

    protected static final String TEXT_MESSAGE_FORM_TITLE = "Edit message"; 

    protected static final String TEXT_DEFAULT_MESSAGE_SUBJECT = "Message subject";
    protected static final String TEXT_DEFAULT_MESSAGE_BODY = "The message";

    protected static final String ERROR_EMPTY_MESSAGE_SUBJECT = "The message's subject cannot be empty. Please provide a subject to proceed.";

    protected static final String ERROR_EMPTY_MESSAGE_BODY = "The message cannot be empty. Please write your message below to proceed.";

    protected static final String ERROR_ACCESS_VIOLATION = "Your user account is not authorised to modify this message.";

    protected static final String ERROR_INTERNAL_WHILE_UPDATING = "An internal error happened while the new message was being updated. If the problem persists, please contact your system administrator";
    
    protected static final String ITEM_LABEL_MESSAGE_TITLE = "Subject:"; 

    protected static final String ITEM_LABEL_MESSAGE_DESCRIPTION = "Message:"; 

    protected static final String ITEM_LABEL_DO_DELETE_ATTACHMENT = "Delete attachment";
    
    /**
     * Doubles as the command key through COMMAND_DO_EDIT_MESSAGE; the button built in show and the
     * mapping in onInitialize must carry the same string.
     */
    protected static final String ITEM_LABEL_DO_EDIT_MESSAGE = "Update subject and text";
    
    protected static final String ITEM_LABEL_CANCEL_EDIT_MESSAGE = "Close";
    
    /**
     * The NAME attribute of the form that contains the edit data
     */
    protected static final String ITEM_NAME_MESSAGE_FORM = "MessageEditForm"; 

    /**
     * The name of the text field that receives the message's title
     */
    protected static final String ITEM_NAME_MESSAGE_TITLE = "title"; 

    /**
     * The name of the text field that receives the message's description
     */
    protected static final String ITEM_NAME_MESSAGE_DESCRIPTION = "description";
    
    protected static final String COMMAND_DO_EDIT_MESSAGE = ITEM_LABEL_DO_EDIT_MESSAGE;
    
    protected static final String COMMAND_DO_DELETE_ATTACHMENT = ITEM_LABEL_DO_DELETE_ATTACHMENT;
    
    protected static final String COMMAND_CANCEL_EDIT_MESSAGE = ITEM_LABEL_CANCEL_EDIT_MESSAGE;
    
    /**
     * Command names carried by the forum and topic links that show places in the header.
     */
    protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";

    protected static final String COMMAND_RETURN_TO_TOPIC = "dfReturnToTopic";

    private String titleError = null;

    private String descriptionError = null;

    private String generalError = null;
    
    private DiscussionMessage message = null;
    /**
     * Replaced by the message's own subject in the constructor, as is the body default below.
     */
    private String messageSubject = TEXT_DEFAULT_MESSAGE_SUBJECT;
    private String messageBody = TEXT_DEFAULT_MESSAGE_BODY;
    
    /**
     * The message must not be null, since its subject and body are read immediately.
     */
    public EditMessagePage(DiscussionMessage message) {
        super();
        this.message = message;
        this.messageSubject = message.getSubject();
        this.messageBody = message.getBody();
    }    

    public void onInitialize() {
        addMapping(COMMAND_DO_EDIT_MESSAGE, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                doEditMessage(operate);
            }
        });
        
        addMapping(COMMAND_CANCEL_EDIT_MESSAGE, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                cancelEditMessage(operate);
            }
        });
        
        addMapping(COMMAND_DO_DELETE_ATTACHMENT, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                deleteAttachment(operate);
            }
        });
    }

    /**
     * Removes the attachment by passing null for all three attachment values on the mutable
     * instance. Errors are recorded in generalError and rethrown wrapped, as in doEditMessage.
     * Unlike the edit and cancel handlers it never calls closePage, so the edit form stays in
     * place.
     */
    void deleteAttachment(Operate operate) throws WLCommandException {
        try {
            DiscussionMessage mutableMessage = (DiscussionMessage)message.mutableInstance();
            mutableMessage.setAttachment(null, null, null);
        } catch (PersistenceException pex) {
            generalError = ERROR_INTERNAL_WHILE_UPDATING;
            throw new WLCommandException(pex);
        } catch (AccessViolationException accEx) {
            generalError = ERROR_ACCESS_VIOLATION;
            throw new WLCommandException(accEx);
        }
    }
    
    /**
     * Applies one submission. The subject is checked first and returns early, so an empty subject
     * and an empty body together produce only the subject error; the submitted body is kept as
     * entered in that case.
     */
    void doEditMessage(Operate operate) throws WLCommandException {
        //  extract parameters from form
        this.messageSubject = operate.getParameter(ITEM_NAME_MESSAGE_TITLE);
        this.messageBody = operate.getParameter(ITEM_NAME_MESSAGE_DESCRIPTION);

        //  validate parameters
        if (messageSubject == null || messageSubject.length() == 0) {
            this.titleError = ERROR_EMPTY_MESSAGE_SUBJECT;
            // Restores the stored subject so the redisplayed form shows the saved value instead of
            // an empty field.
            this.messageSubject = this.message.getSubject();            
            return;
        }
        if (messageBody == null || messageBody.length() == 0) {
            this.descriptionError = ERROR_EMPTY_MESSAGE_BODY;
            this.messageBody = this.message.getBody();
            return;
        }
        
        //  update the message
        try {
            // Both setters share one try block, so if the subject update succeeds and the body
            // update throws, the page stays open with generalError set and the exception is
            // rethrown.
            DiscussionMessage mutableMessage = (DiscussionMessage)message.mutableInstance();
            mutableMessage.setSubject(this.messageSubject);
            mutableMessage.setBody(this.messageBody);
        } catch (PersistenceException pex) {
            generalError = ERROR_INTERNAL_WHILE_UPDATING;
            throw new WLCommandException(pex);
        } catch (AccessViolationException accEx) {
            generalError = ERROR_ACCESS_VIOLATION;
            throw new WLCommandException(accEx);
        }
        
        // return to page from which this one was invoked
        pageManager.closePage(this);
    }

    /**
     * Leaves the message untouched; typed changes are simply dropped.
     */
    void cancelEditMessage(Operate operate) {
        // return to page from which this one was invoked
        pageManager.closePage(this);
    }


    /**
     * Builds the header and form on every call. The topic and forum lookups are guarded so that a
     * failure only degrades the header text. For example, if getTopic succeeds but
     * getForumFromTopic throws, topic keeps its value and forum stays null, so the topic link
     * shows the topic title while the forum link reads "Return to forum".
     */
    public OutputElement show(Operate operate) {

        DiscussionTopic topic = null;
        DiscussionForum forum = null;
        try {
            topic = this.message.getTopic();
            forum = DiscussionForumUtilities.getForumFromTopic(topic);
        } catch (Throwable t) {
            logger.error(t);
        }
        
        //  construct the headline elements
        Link headline_Forum = WLPageUtilities.getCommandLink(operate, 
                                                             COMMAND_RETURN_TO_FORUM, 
                                                             forum == null ? "Return to forum" : forum.getTitle());
        Link headline_Topic = WLPageUtilities.getCommandLink(operate, 
                                                             COMMAND_RETURN_TO_TOPIC, 
                                                             topic == null ? "Return to topic" : topic.getTitle());
        //
        //  assemble the page
        //
        OutputElement topBar;
        Container outerContainer = new Container();
        {
            outerContainer.addElement(WLPageUtilities.getTopBarText("Forum: "));
            outerContainer.addElement(headline_Forum);
            outerContainer.addElement(WLPageUtilities.getTopBarText("/ Topic: "));
            outerContainer.addElement(headline_Topic);
            // The header shows the message's stored subject, not the edited messageSubject, so it
            // stays unchanged after a rejected submission.
            outerContainer.addElement(WLPageUtilities.getTopBarText("/ Message: "+this.message.getSubject()));

            Container innerContainer = new Container();
            topBar = WLPageUtilities.getTopBar(outerContainer, forum, innerContainer);
            
            innerContainer.addElement(new Break());
            
            operate.getUserId();
            
            Form form = WLPageUtilities.getForm(operate, 
                                                ITEM_NAME_MESSAGE_FORM,
                                                "POST");
            // Here the info box sits inside the form and the form is added to innerContainer only
            // at the end, which is the reverse of the nesting on the forum edit page.
            EmbeddedInfoBox infoBox = new EmbeddedInfoBox();
            form.addElement(infoBox);
            infoBox.setTitle(TEXT_MESSAGE_FORM_TITLE);
            {
                infoBox.addElement(new Break());
                Table formTable = WLPageUtilities.getFormTable(null);
                {
                    infoBox.addElement(formTable);
                    formTable.setWidth("100");
                    
                    // Errors are shown once and cleared right away, so a later show without a new
                    // submission renders a clean form.
                    if (generalError != null) {
                        formTable.addRow(WLPageUtilities.getErrorFormRow(generalError));
                        generalError = null;
                    }
                    
                    if (titleError != null) {
                        formTable.addRow(WLPageUtilities.getErrorFormRow(titleError));
                        titleError = null;
                    }
                    
                    formTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_MESSAGE_TITLE,
                                                                         ITEM_NAME_MESSAGE_TITLE,
                                                                         messageSubject));
                    
                    if (descriptionError != null) {
                        formTable.addRow(WLPageUtilities.getErrorFormRow(descriptionError));
                        descriptionError = null;
                    }
                    
                    formTable.addRow(WLPageUtilities.getTextAreaFormRow(ITEM_LABEL_MESSAGE_DESCRIPTION, 
                                                                        ITEM_NAME_MESSAGE_DESCRIPTION,
                                                                        messageBody));
                    // An attachment row is added only when the message has an attachment;
                    // otherwise the table goes straight to the buttons.
                    if (message.getAttachment() != null) {
                        Text attachmentElement = new Text(message.getAttachmentName());
                        
                        Pictogram attachmentPictogram = null;

                        String attachmentFullName = message.getAttachment().toString();
                        // The extension is everything after the last dot of the attachment's
                        // string form: "notes.pdf" gives "pdf". With no dot, lastIndexOf returns
                        // -1, so the substring starts at 0 and the whole name is used; a trailing
                        // dot gives an empty string.
                        String attachmentType = attachmentFullName.substring(attachmentFullName.lastIndexOf('.') + 1);
                        try {
                            FileSettings fileSettings = FileSettings.instance();
                            // The pictogram is looked up first by the stored attachment type and,
                            // only if that yields nothing, by the type mapped from the file
                            // extension.
                            if (message.getAttachmentType() != null) {
                                attachmentPictogram = fileSettings.getPictogramForType(message.getAttachmentType());
                            }
                            if (attachmentPictogram == null) {
                                attachmentPictogram = 
                                    fileSettings.getPictogramForType(fileSettings.getTypeForExtension(attachmentType));
                            }
                            // With a pictogram, the row shows a small icon followed by the
                            // attachment name; without one, it shows the name alone.
                            if (attachmentPictogram != null) {
                                Icon icon = attachmentPictogram.createIcon(operate.getResourcePath());
                                Image iconImage = icon.getBestFit(Icon.SIZE_SMALL, Icon.SIZE_SMALL);
                                // The extension serves as the alternative text for the icon image.
                                iconImage.setAlternativeText(attachmentType);

                                Container innerOutput = new Container();
                                {
                                    innerOutput.addElement(iconImage);
                                    innerOutput.addElement(attachmentElement);
                                    formTable.addRow(WLPageUtilities.getElementFormRow("Attachment: ", innerOutput)); 
                                }
                            } else {
                                formTable.addRow(WLPageUtilities.getElementFormRow("Attachment: ", attachmentElement)); 
                            }
                        } catch (Throwable t) {
                            // Any failure while resolving the icon is logged, and the row falls
                            // back to the plain attachment name so the form still renders.
                            logger.error(t);
                            formTable.addRow(WLPageUtilities.getElementFormRow("Attachment: ", attachmentElement)); 
                        }
                    }
                    Submit doEditButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_DO_EDIT_MESSAGE);
                    Submit cancelButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CANCEL_EDIT_MESSAGE);
                    
                    // The delete button is offered only when an attachment exists, and it is
                    // placed first, ahead of the update and close buttons.
                    if (message.getAttachment() != null) {
                        Submit deleteAttachmentButton = WLPageUtilities.getSubmitFormButton(ITEM_LABEL_DO_DELETE_ATTACHMENT);
                        formTable.addRow(WLPageUtilities.getButtonFormRow(deleteAttachmentButton, doEditButton, cancelButton));
                    } else {
                        formTable.addRow(WLPageUtilities.getButtonFormRow(doEditButton, cancelButton));
                    }
                }
            }
            // The form is attached to the page only after all of its rows have been built.
            innerContainer.addElement(form);
        }
        return topBar;
    }
}
