/*
 * Shows a form for changing a discussion forum's title and description, and writes submitted
 * values back to the forum. The constructor seeds the editable fields from the forum. onInitialize
 * maps the two submit-button labels to doEditForum and cancelEditForum, and show renders the form
 * from the current field values plus any pending error. The three error fields carry a message
 * from a command handler to the next show call, which renders it once and then clears it. Saving
 * or cancelling asks pageManager to close the page, while a validation failure leaves it open so
 * show can report the problem.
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
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

public class EditForumPage extends AbstractPage {
    
    protected static final String TEXT_FORUM_FORM_TITLE = "Forum properties"; 
    
    protected static final String TEXT_DEFAULT_FORUM_TITLE = "Title";
    protected static final String TEXT_DEFAULT_FORUM_DESCRIPTION = "Description";

    protected static final String ERROR_EMPTY_FORUM_TITLE = "The forum's title cannot be empty. Please provide a title to proceed.";

    protected static final String ERROR_EMPTY_FORUM_DESCRIPTION = "The forum's desription cannot be empty. Please provide a description to proceed.";

    protected static final String ERROR_ACCESS_VIOLATION = "Your user account is not authorised to modify this discussion forum.";

    protected static final String ERROR_INTERNAL_WHILE_UPDATING = "An internal error occured while the forum was being updated. Please try again with different settings, if possible. If the problem persists, please contact your system administrator";
    
    protected static final String ITEM_LABEL_FORUM_TITLE = "Title:"; 

    protected static final String ITEM_LABEL_FORUM_DESCRIPTION = "Description:"; 

    protected static final String ITEM_LABEL_DO_EDIT_FORUM = "Save changes";
    
    protected static final String ITEM_LABEL_CANCEL_EDIT_FORUM = "Cancel";
    
    /**
     * The NAME attribute of the form that contains the edit data
     */
    protected static final String ITEM_NAME_FORUM_FORM = "ForumEditForm"; 

    /**
     * The name of the text field that receives the forum's title
     */
    protected static final String ITEM_NAME_FORUM_TITLE = "title"; 

    /**
     * The name of the text field that receives the forum's description
     */
    protected static final String ITEM_NAME_FORUM_DESCRIPTION = "description";
    
    /**
     * The command key is the button label itself, so the mapping registered in onInitialize and
     * the submit button built in show with ITEM_LABEL_DO_EDIT_FORUM share one string; keep the two
     * identical when renaming either.
     */
    protected static final String COMMAND_DO_EDIT_FORUM = ITEM_LABEL_DO_EDIT_FORUM;
    
    /**
     * Same label-as-command pairing as above, for the cancel button.
     */
    protected static final String COMMAND_CANCEL_EDIT_FORUM = ITEM_LABEL_CANCEL_EDIT_FORUM;

    /**
     * Set by doEditForum when the submitted title is empty; show renders it above the title field
     * and resets it to null.
     */
    private String titleError = null;

    private String descriptionError = null;
    
    /**
     * Set when the persistence update fails or access is denied; shown once at the top of the form
     * by show.
     */
    private String generalError = null;

    private DiscussionForum forum = null;
    /**
     * The defaults here are replaced in the constructor, so the form always opens with the forum's
     * stored title and description.
     */
    private String forumTitle = TEXT_DEFAULT_FORUM_TITLE;
    private String forumDescription = TEXT_DEFAULT_FORUM_DESCRIPTION;
    
    /**
     * The forum must not be null, because its title and description are read right away to prefill
     * the form.
     */
    public EditForumPage(DiscussionForum forum) {
        super();
        this.forum = forum;
        this.forumTitle = forum.getTitle();
        this.forumDescription = forum.getDescription();
    }    

    /**
     * Registers the handlers under the same strings the submit buttons carry, so pressing a button
     * selects the matching method.
     */
    public void onInitialize() {
        addMapping(COMMAND_DO_EDIT_FORUM, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                doEditForum(operate);
            }
        });
        
        addMapping(COMMAND_CANCEL_EDIT_FORUM, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                cancelEditForum(operate);
            }
        });
    }

    /**
     * Validates and applies one submission. Title is checked before description, so at most one
     * field error is raised per submit: an empty title returns before the description is examined,
     * and the submitted description stays in the field as entered.
     */
    void doEditForum(Operate operate) throws WLCommandException {
        //  extract parameters from form
        this.forumTitle = operate.getParameter(ITEM_NAME_FORUM_TITLE);
        this.forumDescription = operate.getParameter(ITEM_NAME_FORUM_DESCRIPTION);

        //  validate parameters
        if (forumTitle == null || forumTitle.length() == 0) {
            this.titleError = ERROR_EMPTY_FORUM_TITLE;
            // Restores the stored title so the redisplayed form shows the saved value rather than
            // an empty box.
            this.forumTitle = this.forum.getTitle();            
            return;
        }
        // An empty string counts as missing, just as null does; whitespace-only input passes this
        // check.
        if (forumDescription == null || forumDescription.length() == 0) {
            this.descriptionError = ERROR_EMPTY_FORUM_DESCRIPTION;
            this.forumDescription = this.forum.getDescription();
            return;
        }
        
        //  update the forum
        try {
            // Changes go through the mutable instance, and both setters run inside one try block,
            // so a failure in either one skips closePage and leaves the page open with
            // generalError set before the exception is rethrown as a WLCommandException.
            DiscussionForum mutableForum = (DiscussionForum)forum.mutableInstance();
            mutableForum.setTitle(this.forumTitle);
            mutableForum.setDescription(this.forumDescription);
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
     * Discards whatever was typed; nothing is written to the forum before the page closes.
     */
    void cancelEditForum(Operate operate) {
        // return to page from which this one was invoked
        pageManager.closePage(this);
    }

    /**
     * Builds the page fresh on every call from the current field values, and consumes any pending
     * error messages as it goes.
     */
    public OutputElement show(Operate operate) {

        //
        //  assemble the page
        //
        OutputElement topBar;
        Container outerContainer = new Container();
        {
            outerContainer.addElement(WLPageUtilities.getTopBarText("Forum: "+forum.getTitle()));

            Container innerContainer = new Container();
            // The value finally returned by show is this top bar built from the header container
            // and innerContainer, not outerContainer itself.
            topBar = WLPageUtilities.getTopBar(outerContainer, forum, innerContainer);
            innerContainer.addElement(new Break());
            EmbeddedInfoBox infoBox = new EmbeddedInfoBox();
            {
                infoBox.setTitle(TEXT_FORUM_FORM_TITLE);
                innerContainer.addElement(infoBox);
                
                Form form = WLPageUtilities.getForm(operate, 
                                        ITEM_NAME_FORUM_FORM,
                                        "POST");
                {
                    infoBox.addElement(new Break());
                    infoBox.addElement(form);
                    Table formTable = WLPageUtilities.getFormTable(null);
                    {
                        formTable.setWidth("100");
                        form.addElement(formTable);
                        
                        // Each error is shown once: it is nulled right after its row is added, so
                        // reloading the page without a new submission shows no stale message.
                        if (generalError != null) {
                            formTable.addRow(WLPageUtilities.getErrorFormRow(generalError));
                            generalError = null;
                        }

                        if (titleError != null) {
                            formTable.addRow(WLPageUtilities.getErrorFormRow(titleError));
                            titleError = null;
                        }

                        // forumTitle holds either the stored title or the last accepted
                        // submission; after an empty-title error it has already been reset to the
                        // stored value.
                        formTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FORUM_TITLE,
                                                                             ITEM_NAME_FORUM_TITLE,
                                                                             forumTitle));

                        if (descriptionError != null) {
                            formTable.addRow(WLPageUtilities.getErrorFormRow(descriptionError));
                            descriptionError = null;
                        }
                        
                        formTable.addRow(WLPageUtilities.getTextAreaFormRow(ITEM_LABEL_FORUM_DESCRIPTION, 
                                                                            ITEM_NAME_FORUM_DESCRIPTION,
                                                                            forumDescription,
                                                                            true,
                                                                            operate.getReferenceFactory()));
                        // Both buttons submit the same form; the label of the pressed button
                        // decides whether doEditForum or cancelEditForum runs.
                        formTable.addRow(WLPageUtilities.getButtonFormRow(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_DO_EDIT_FORUM),
                                                                          WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CANCEL_EDIT_FORUM)));
                    }
                }
            }
        }
        return topBar;
    }
    
}
