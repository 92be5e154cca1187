/*
 * Shows a form for changing a discussion topic's title and description, and applies the submitted
 * values. onInitialize maps the save and cancel commands to doEditTopic and cancelEditTopic.
 * doEditTopic checks the request parameters and writes them to a mutable instance of the topic. On
 * success it closes the page; otherwise it leaves the page open with an error field set. show
 * renders the current form values and each pending error once, clearing the error fields as it
 * goes, so a message set by one request appears only on the next render.
 */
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
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

public class EditTopicPage extends AbstractPage {

    protected static final String TEXT_TOPIC_FORM_TITLE =
        "Topic properties";
    protected static final String TEXT_DEFAULT_TOPIC_TITLE =
        "Title";
    protected static final String TEXT_DEFAULT_TOPIC_DESCRIPTION =
        "Description";
    protected static final String ERROR_EMPTY_TOPIC_TITLE =
        "The topic's title cannot be empty. Please provide a title to proceed.";
    protected static final String ERROR_EMPTY_TOPIC_DESCRIPTION =
        "The topic's desription cannot be empty. Please provide a description to proceed.";
    protected static final String ERROR_ACCESS_VIOLATION =
        "Your user account is not authorised to modify this discussion forum.";
    protected static final String ERROR_INTERNAL_WHILE_UPDATING  =
        "An internal error occured while the topic was being updated. Please try again with a different title and / or description. If the problem persists, please contact your system administrator";
    protected static final String ITEM_LABEL_TOPIC_TITLE =
        "Title:";
    protected static final String ITEM_LABEL_TOPIC_DESCRIPTION =
        "Description:";
    protected static final String ITEM_LABEL_DO_EDIT_TOPIC =
        "Save changes";
    protected static final String ITEM_LABEL_CANCEL_EDIT_TOPIC =
        "Cancel";
    protected static final String ITEM_NAME_TOPIC_FORM =
        "TopicEditForm";
    protected static final String ITEM_NAME_TOPIC_TITLE =
        "title";
    protected static final String ITEM_NAME_TOPIC_DESCRIPTION =
        "description";
    /**
     * Holds the same text as ITEM_LABEL_DO_EDIT_TOPIC, the label show gives the save submit
     * button; COMMAND_CANCEL_EDIT_TOPIC likewise equals ITEM_LABEL_CANCEL_EDIT_TOPIC.
     */
    protected static final String COMMAND_DO_EDIT_TOPIC =
        "Save changes";
    protected static final String COMMAND_CANCEL_EDIT_TOPIC =
        "Cancel";
    /**
     * Command issued by the forum link in the top bar built by show.
     */
    protected static final String COMMAND_RETURN_TO_FORUM =
        "dfReturnToForum";

    /**
     * One-shot messages: doEditTopic sets them, and show renders each one above the field it
     * concerns and then resets it to null.
     */
    private String titleError = null;
    private String descriptionError = null;
    private String generalError = null;
    private DiscussionTopic topic;
    /**
     * Values shown in the form fields. The constructor replaces these initial strings with the
     * topic's stored title and description, and doEditTopic replaces them with the submitted text.
     */
    private String topicTitle = "Title";
    private String topicDescription = "Description";

    public EditTopicPage(DiscussionTopic topic) {
        this.topic = topic;
        topicTitle = topic.getTitle();
        topicDescription = topic.getDescription();
    }

    public void onInitialize() {
        addMapping(
            COMMAND_DO_EDIT_TOPIC,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    doEditTopic(operate);
                }
            });
        addMapping(
            COMMAND_CANCEL_EDIT_TOPIC,
            new WLCommand() {
                public void invoke(Operate operate) throws WLCommandException {
                    cancelEditTopic(operate);
                }
            });
    }
    
    /**
     * Checks the title before the description and returns on the first empty one, so one
     * submission sets at most one of titleError and descriptionError. Example: title "" with
     * description "New" sets only titleError, puts the stored title back into the title field and
     * keeps "New" as typed.
     */
    void doEditTopic(
        Operate operate) throws WLCommandException {
    
        topicTitle = operate.getParameter(ITEM_NAME_TOPIC_TITLE);
        topicDescription = operate.getParameter(ITEM_NAME_TOPIC_DESCRIPTION);

        // A missing parameter (null) is treated the same as an empty string.
        if (topicTitle == null || topicTitle.length() == 0) {
            titleError = ERROR_EMPTY_TOPIC_TITLE;
            topicTitle = topic.getTitle();
            return;
        }
        if (topicDescription == null || topicDescription.length() == 0) {
            descriptionError = ERROR_EMPTY_TOPIC_DESCRIPTION;
            topicDescription = topic.getDescription();
            return;
        }

        try {
            // The setters act on the instance returned by mutableInstance. This local has the same
            // name as the field, and the field still refers to the object it held before.
            DiscussionTopic topic =
                (DiscussionTopic) this.topic.mutableInstance();
            topic.setTitle(topicTitle);
            topic.setDescription(topicDescription);
        } catch (PersistenceException pe) {
            // The message is stored before rethrowing so that, if the page is rendered again, show
            // can display it at the top of the form.
            generalError = ERROR_INTERNAL_WHILE_UPDATING;
            throw new WLCommandException(pe);
        } catch (AccessViolationException ave) {
            generalError = ERROR_ACCESS_VIOLATION;
            throw new WLCommandException(ave);
        }
        // Reached only after both setters returned without exception; after a failed check the
        // page stays open so that show can display the error.
        pageManager.closePage(this);
    }
    
    void cancelEditTopic(
        Operate operate) {
        pageManager.closePage(this);
    }
    
    /**
     * Builds a top bar that links back to the forum, then an info box holding a POST form. The
     * form's table lists the general error, the title field and the description field, each field
     * preceded by its own error, and then the save and cancel buttons.
     */
    public OutputElement show(Operate operate) {

        DiscussionForum forum =
            DiscussionForumUtilities.getForumFromTopic(topic);
        // When the topic's forum cannot be found (null), the link text falls back to "Return to
        // forum" instead of the forum title.
        Link returnLink =
            WLPageUtilities.getCommandLink(
                operate,
                COMMAND_RETURN_TO_FORUM,
                ((forum == null) ? "Return to forum" : forum.getTitle()));

        Container topBarContent = new Container();
        topBarContent.addElement(
            WLPageUtilities.getTopBarText("Forum: "));
        topBarContent.addElement(returnLink);
        topBarContent.addElement(
            WLPageUtilities.getTopBarText("/ Topic: "));
        topBarContent.addElement(
            WLPageUtilities.getTopBarText(topic.getTitle()));

        Container fullPageContent = new Container();

        // fullPageContent is passed to getTopBar while still empty and is filled afterwards; the
        // method returns what getTopBar built, not fullPageContent itself.
        OutputElement outputElement =
            WLPageUtilities.getTopBar(topBarContent, forum, fullPageContent);
        fullPageContent.addElement(new Break());

        InfoBox outerInfoBox = new EmbeddedInfoBox();
        outerInfoBox.setTitle(TEXT_TOPIC_FORM_TITLE);
        fullPageContent.addElement(outerInfoBox);

        Form form =
            WLPageUtilities.getForm(operate, ITEM_NAME_TOPIC_FORM, "POST");
        outerInfoBox.addElement(new Break());
        outerInfoBox.addElement(form);
            
        Table table = WLPageUtilities.getFormTable(null);
        table.setWidth("100");
        form.addElement(table);
            
        // Each error is cleared right after its row is added, so the next render without a new
        // submission shows the form without it.
        if (generalError != null) {
            table.addRow(WLPageUtilities.getErrorFormRow(generalError));
            generalError = null;
        }    
        if (titleError != null) {
            table.addRow(WLPageUtilities.getErrorFormRow(titleError));
            titleError = null;
        }
        table.addRow(
            WLPageUtilities.getTextInputFormRow(
                ITEM_LABEL_TOPIC_TITLE,
                ITEM_NAME_TOPIC_TITLE,
                topicTitle));
        if (descriptionError != null) {
            table.addRow(WLPageUtilities.getErrorFormRow(descriptionError));
            descriptionError = null;
        }
        table.addRow(
            WLPageUtilities.getTextAreaFormRow(
                ITEM_LABEL_TOPIC_DESCRIPTION,
                ITEM_NAME_TOPIC_DESCRIPTION,
                topicDescription,
                true,
                operate.getReferenceFactory()));

        Submit doButton =
            WLPageUtilities.getSubmitFormButton(ITEM_LABEL_DO_EDIT_TOPIC);
        Submit cancelButton =
            WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CANCEL_EDIT_TOPIC);
        table.addRow(
            WLPageUtilities.getButtonFormRow(doButton, cancelButton));

        return outputElement;
    }
    
}
