/*
 * Builds and handles the page on which a user creates a new discussion topic in a forum.
 * onInitialize binds the two submit commands to doAddTopic and cancelAddTopic. doAddTopic
 * validates the submitted title and description and records an error in a field when either is
 * empty. Otherwise it creates a DiscussionTopic that takes its ACL from the forum, adds it to the
 * forum and closes the page. show renders the POST form, showing each stored error once and
 * clearing it, with the last submitted text prefilled.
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
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;

/**
 * Displays a form to create a new discussion topic.
 */
public class AddTopicPage extends AbstractPage
{
    protected static final String TEXT_TOPIC_FORM_TITLE = "New discussion topic";
    protected static final String TEXT_DEFAULT_TOPIC_TITLE = "Untitled discussion topic";
    protected static final String TEXT_DEFAULT_TOPIC_DESCRIPTION = 
        "Description of the thematic coverage of this discussion topic.";
    
    protected static final String ERROR_EMPTY_TOPIC_TITLE = 
        "The topic's title cannot be empty. Please provide a title to proceed.";
    protected static final String ERROR_EMPTY_TOPIC_DESCRIPTION = 
        "The topic's desription cannot be empty. Please provide a description to proceed.";
    protected static final String ERROR_ACCESS_VIOLATION = 
        "Your user account is not authorised to modify this discussion forum.";
    protected static final String ERROR_INTERNAL_WHILE_ADDING = 
        "An internal error happened while the new topic was being added to the forum. Please try again with a different title "
        + "and / or description.If the problem persists, please contact your system administrator";
    
    protected static final String ITEM_LABEL_TOPIC_TITLE = "Title:";
    protected static final String ITEM_LABEL_TOPIC_DESCRIPTION = "Description:";
    protected static final String ITEM_LABEL_DO_ADD_TOPIC = "Add this topic";
    protected static final String ITEM_LABEL_CANCEL_ADD_TOPIC = "Cancel";
    protected static final String ITEM_NAME_TOPIC_FORM = "TopicEntryForm";
    protected static final String ITEM_NAME_TOPIC_TITLE = "title";
    protected static final String ITEM_NAME_TOPIC_DESCRIPTION = "description";
    
    /**
     * The command strings hold the same text as ITEM_LABEL_DO_ADD_TOPIC and
     * ITEM_LABEL_CANCEL_ADD_TOPIC, the labels of the two submit buttons in show.
     */
    protected static final String COMMAND_DO_ADD_TOPIC = "Add this topic";
    protected static final String COMMAND_CANCEL_ADD_TOPIC = "Cancel";
    protected static final String COMMAND_RETURN_TO_FORUM = "dfReturnToForum";
    
    /**
     * Written by doAddTopic and read by show, which resets each one to null after rendering it as
     * an error row.
     */
    private String titleError = null;
    private String descriptionError = null;
    private String generalError = null;
    private DiscussionForum forum;
    /**
     * These defaults fill the form on its first rendering, since the constructor only stores the
     * forum.
     */
    private String topicTitle = TEXT_DEFAULT_TOPIC_TITLE;
    private String topicDescription = TEXT_DEFAULT_TOPIC_DESCRIPTION;

    public AddTopicPage(DiscussionForum forum)
    {
        this.forum = forum;
    }

    @Override
    public void onInitialize()
    {
        addMapping(COMMAND_DO_ADD_TOPIC, new WLCommand()
        {

            @Override
            public void invoke(Operate operate) throws WLCommandException
            {
                doAddTopic(operate);
            }
        });
        
        addMapping(COMMAND_CANCEL_ADD_TOPIC, new WLCommand()
        {

            @Override
            public void invoke(Operate operate) throws WLCommandException
            {
                cancelAddTopic(operate);
            }
        });
    }
    
    void doAddTopic(Operate operate) throws WLCommandException
    {
        // Both parameters are read before any check, so on a failed submission the field that was
        // not checked keeps the submitted value.
        topicTitle= operate.getParameter(ITEM_NAME_TOPIC_TITLE);
        topicDescription = operate.getParameter(ITEM_NAME_TOPIC_DESCRIPTION);
        
        // The title is checked first and the method returns at once. With both fields empty, only
        // the title error is set and the title reverts to the default text.
        if ((topicTitle == null) || (topicTitle.length() == 0)) {
            
            titleError = ERROR_EMPTY_TOPIC_TITLE;
            topicTitle = TEXT_DEFAULT_TOPIC_TITLE;
            
            return;
        }
        
        if ((topicDescription == null) || (topicDescription.length() == 0)) {
            
            descriptionError = ERROR_EMPTY_TOPIC_DESCRIPTION;
            topicDescription = TEXT_DEFAULT_TOPIC_DESCRIPTION;
            
            return;
        }
        
        // The new topic gets the current user as owner and takes its ACL from the forum through
        // setAcl(forum). It is then added to the forum.
        try 
        {            
            DiscussionTopic topic = new DiscussionTopic();
            
            topic.setOwner(DiscussionForumUtilities.retrieveUser(operate));
            topic.setTitle(topicTitle);
            topic.setDescription(topicDescription);
            topic.setAcl(forum);
            
            forum.addTopic(topic);
            
            RightsManager.instance();
            operate.getUserId();
        }
        catch (PersistenceException e) 
        {            
            // Reached when creating or adding the topic fails. The error text is kept for show and
            // the page is not closed, because the exception skips closePage.
            generalError = ERROR_INTERNAL_WHILE_ADDING;
            
            throw new WLCommandException(e); 
        }
        catch (AccessViolationException e) 
        {
            generalError = ERROR_ACCESS_VIOLATION;
            
            throw new WLCommandException(e); 
        }
        
        // Only reached after the topic was added without an exception; a validation failure has
        // already returned before this point.
        pageManager.closePage(this);
    }
    
    void cancelAddTopic(Operate operate)
    {
        pageManager.closePage(this);
    }

    public OutputElement show(Operate operate)
    {
        // With a null forum the link reads "Return to forum" instead of the forum title.
        Link forumLink = WLPageUtilities.getCommandLink(operate, 
                COMMAND_RETURN_TO_FORUM,
                forum == null ? "Return to forum" : forum.getTitle());
        
        Container contentContainer;
        Container top = new Container();
        
        top.addElement(WLPageUtilities.getTopBarText("Forum: "));
        top.addElement(forumLink);
        
        contentContainer = new Container();
        OutputElement page = WLPageUtilities.getTopBar(top, forum, contentContainer);
        
        contentContainer.addElement(new Break());

        InfoBox formPanel = new EmbeddedInfoBox();
        formPanel.setTitle(TEXT_TOPIC_FORM_TITLE);
        contentContainer.addElement(formPanel);

        // The form is built by WLPageUtilities.getForm with method POST. Unlike the message page
        // it sets no multipart encoding and has no file input.
        Form newTopicForm = WLPageUtilities.getForm(operate, ITEM_NAME_TOPIC_FORM, "POST");

        formPanel.addElement(new Break());
        formPanel.addElement(newTopicForm);
        
        Table formTable = WLPageUtilities.getFormTable(null);
        formTable.setWidth("100");

        newTopicForm.addElement(formTable);
        
        // Error rows go directly above the field they concern, with the general error first, and
        // each is cleared after rendering.
        if (generalError != null)
        {
            formTable.addRow(WLPageUtilities.getErrorFormRow(generalError));
            generalError = null;
        }
        
        if (titleError != null)
        {
            formTable.addRow(WLPageUtilities.getErrorFormRow(titleError));
            titleError = null;
        }
        
        formTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_TOPIC_TITLE, 
                ITEM_NAME_TOPIC_TITLE, topicTitle));
        
        if (descriptionError != null)
        {
            formTable.addRow(WLPageUtilities.getErrorFormRow(descriptionError));
            descriptionError = null;
        }

        formTable.addRow(WLPageUtilities.getTextAreaFormRow(ITEM_LABEL_TOPIC_DESCRIPTION, 
                ITEM_NAME_TOPIC_DESCRIPTION, topicDescription,
                true, operate.getReferenceFactory())
        );

        // The buttons' labels match the command names mapped in onInitialize.
        formTable.addRow(WLPageUtilities.getButtonFormRow(
                WLPageUtilities.getSubmitFormButton(ITEM_LABEL_DO_ADD_TOPIC),
                WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CANCEL_ADD_TOPIC))
        );
        
        return page;
    }
}
