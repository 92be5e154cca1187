/*
 * A forum object stores a title, a description and a topic mode, and its children are discussion
 * topics that hold nested messages. Each setter runs inside a persistence transaction that locks
 * the object first and commits only if the assignment completed. Operate and GetStream requests
 * refresh the object, check read rights and pass through a page manager that is built lazily,
 * cached per instance and not serialized. Execute and ChangeProperties expose the title and
 * description. Copying rebuilds the topic and message tree under the copy, and export passes a
 * readable forum to DiscussionForumExporter.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.personal.PersonalPageViewAction;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.pages.DefaultPageManager;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.engine.html.HTMLUtilities;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class DiscussionForum extends SystemObject implements Serializable {
    // Snapshot of the forum's own state, wrapping the memento of the base object
    private static class MyMemento implements Memento {
        private String title;
        private String description;
        private int mode;
        private Memento soMemento;

        /**
         * The base object's memento is stored with the forum fields, so setMemento can restore
         * both layers from one object.
         */
        private MyMemento(DiscussionForum forum, Memento soMemento) {
            this.soMemento = soMemento;
            this.title = forum.title;
            this.description = forum.description;
            this.mode = forum.mode;
        }

        private void restore(DiscussionForum forum) {
            forum.title = this.title;
            forum.description = this.description;
            forum.mode = this.mode;
        }
    }

    static final long serialVersionUID = 4819427523597767336L;
    private static final Logger logger = Logger.getLogger(DiscussionForum.class);
    public static final int MULTI_TOPIC = 0;
    public static final int SINGLE_TOPIC = 1;
    /**
     * Because the field is transient, it is null after deserialization, and the next Operate or
     * GetStream builds a fresh manager. Between requests it holds the rendering state.
     */
    private transient DefaultPageManager pageManager = null;
    private String title = new String("Untitled discussion forum");
    private String description = new String(
            "Description of the thematic coverage of this discussion forum.");
    /**
     * The value 0 equals MULTI_TOPIC, so a new forum starts in multi-topic mode.
     */
    private int mode = 0;
    /**
     * This key links the dialog built in addDialog to the lookup in exchangeProperties, and the
     * DLG_ keys do the same for its two edit lines. Changing one side without the other breaks the
     * lookup.
     */
    private static final String DIALOG = "DiscussionForumDialog";
    private static final String DLG_TITLE = "DiscussionForumDialog_Title";
    private static final String DLG_DESCRIPTION = "DiscussionForumDialog_Description";

    private PersistenceManager PM() {
        return PersistenceManager.instance();
    }

    /**
     * The copy receives the scalar fields through its own transactional setters, and then gets a
     * rebuilt topic tree.
     */
    public void onCopy(SystemObject copy) throws PersistenceException, AccessViolationException {
        super.onCopy(copy);
        DiscussionForum forumhandler = (DiscussionForum) copy;
        forumhandler.setTitle(getTitle());
        forumhandler.setDescription(getDescription());
        forumhandler.setMode(getMode());
        if (getChildren() != null) {
            // Any existing children of the copy are cleared first, so the copy ends up holding
            // only the rebuilt topics and not an extra older set.
            if (forumhandler.getChildren() != null)
                forumhandler.getChildren().clear();
            SystemObjectIterator iter = getChildren().iterator();

            while (iter.hasNext()) {
                DiscussionTopic topic = (DiscussionTopic) iter.next();
                DiscussionTopic copytopic = new DiscussionTopic();
                copytopic.setOwner(topic.getOwner());
                copytopic.setAcl(forumhandler);
                copytopic.setTitle(topic.getTitle());
                copytopic.setDescription(topic.getDescription());
                // The new topic is attached to the copied forum before its messages are copied
                // into it.
                forumhandler.addChild(copytopic);
                if (topic.getChildren() != null)
                    copyMessages(topic, copytopic);
            }
        }
    }

    /**
     * This is a depth-first recursive copy. Each message is duplicated with its owner, attachment,
     * body and subject and added to the copy container, and then its own replies are copied into
     * the new message. A reply chain three levels deep results in three nested calls. The owner
     * object is reused, not duplicated.
     */
    private void copyMessages(DiscussionMessageContainer original, DiscussionMessageContainer copy) throws PersistenceException,
                                                                                                           AccessViolationException {
        SystemObjectIterator iter = original.getMessages().iterator();

        while (iter.hasNext()) {
            DiscussionMessage message = (DiscussionMessage) iter.next();
            DiscussionMessage copymsg = new DiscussionMessage();
            copymsg.setOwner(message.getOwner());
            // The copy gets its own file, since setAttachment deletes a replaced or cleared file.
            copymsg.setAttachment(SystemObjectHelper.copyFile(message.getAttachment(), copymsg), message.getAttachmentName(), message.getAttachmentType());
            copymsg.setBody(message.getBody());
            copymsg.setSubject(message.getSubject());
            copy.addMessage(copymsg);
            // Recursion stops at messages whose isEmpty returns true.
            if (!message.isEmpty())
                copyMessages(message, copymsg);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String new_title) throws PersistenceException, AccessViolationException {
        // If lock or the assignment throws, commit stays false, and endTransaction is called with
        // false in the finally block. The same pattern guards setDescription and setMode.
        PM().beginTransaction();
        boolean commit = false;
        try {
            PM().lock(this);
            title = new_title;
            commit = true;
        } finally {
            PM().endTransaction(commit);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String new_description) throws PersistenceException, AccessViolationException {
        PM().beginTransaction();
        boolean commit = false;
        try {
            PM().lock(this);
            // Unlike the title, the description is filtered through HTMLUtilities.validateTags.
            // The exporter later writes it without escaping.
            description = HTMLUtilities.validateTags(new_description);
            commit = true;
        } finally {
            PM().endTransaction(commit);
        }
    }

    /**
     * Switching away from single-topic mode is always allowed. Switching from multi-topic mode is
     * allowed only with zero or one topic. For example, with two topics the method returns false
     * and appends an explanation to msg for the caller to show.
     */
    boolean canToggleMode(StringBuffer msg) {
        if (this.mode == SINGLE_TOPIC)
            return true;
        if (getChildren() != null && getChildren().size() > 1) {
            msg.append(
                    "To be able to set this forum to 'single-topic' ");
            msg.append(
                    "mode, you must first discard all the discussion ");
            msg.append(
                    "topics that are currently defined, except one - ");
            msg.append(
                    "which will be used as the sole topic in the new ");
            msg.append(
                    "mode. This operation is also possible when there ");
            msg.append(
                    "exist no topics defined for a forum.");
            return false;
        }
        return true;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int new_mode) throws PersistenceException, AccessViolationException {
        PM().beginTransaction();
        boolean commit = false;
        try {
            PM().lock(this);
            // Any value other than SINGLE_TOPIC is stored as MULTI_TOPIC, so setMode(7) stores 0
            // and mode keeps to the two constants.
            if (new_mode == SINGLE_TOPIC) {
                mode = new_mode;
            } else {
                mode = MULTI_TOPIC;
            }
            commit = true;
        } finally {
            PM().endTransaction(commit);
        }
    }

    public void addTopic(DiscussionTopic topic) throws PersistenceException, AccessViolationException {
        addChild(topic);
    }

    /**
     * The method returns null when getChildren is null. Otherwise it returns a new
     * SystemObjectArrayList built from the children.
     */
    public SystemObjectList getTopics() throws PersistenceException, AccessViolationException {
        if (getChildren() == null) {
            return null;
        } else {
            return new SystemObjectArrayList(null, getChildren());
        }
    }

    public void removeTopic(DiscussionTopic topic) throws PersistenceException, AccessViolationException {
        if (getChildren() != null)
            getChildren().remove(topic);
    }

    public Memento getMemento() {
        Memento superMemento = super.getMemento();
        Memento result = new MyMemento(this, superMemento);
        return result;
    }

    /**
     * A memento that was not produced by this class's getMemento causes a ClassCastException. The
     * forum fields are restored before the base object's state.
     */
    public void setMemento(Memento memento) {
        MyMemento myMemento = (MyMemento) memento;
        myMemento.restore(this);
        super.setMemento(myMemento.soMemento);
    }

    /**
     * Four command kinds are enabled on top of what the base class grants, and each matches a
     * doCommand overload below.
     */
    public void doCommand(Capabilities capabs) {
        super.doCommand(capabs);
        capabs.setOperable(true);
        capabs.setStreamable(true);
        capabs.setExecutable(true);
        capabs.setChgProperties(true);
    }

    public void doCommand(Operate operate) throws AccessViolationException, PersistenceException {
        // The object is refreshed before the rights check, so both the check and the rendering see
        // persisted state. If the read check fails, the method returns without setting any output.
        PM().refresh(this);
        if (!SystemObjectHelper.ensureUserCanRead(operate, this))
            return;

        String invokedFromPersonalPage = operate.getParameter("invokedFromPersonalPage");
        // The visit is audited only when the parameter equals "true", ignoring case and
        // surrounding whitespace. Otherwise the empty branch does nothing.
        if ((invokedFromPersonalPage == null) || !("true".equalsIgnoreCase(invokedFromPersonalPage.trim()))) {
        } else {
            AuditorFactory.getAuditor().audit(new PersonalPageViewAction(DiscussionForumUtilities.retrieveUser(operate).getOid(), this));
        }
        // recreate=true closes the cached pages and drops the manager, so the block below builds a
        // new one with a fresh MainForumPage. This parameter is not trimmed, unlike
        // invokedFromPersonalPage.
        if (("true".equalsIgnoreCase(operate.getParameter("recreate"))) && (pageManager != null)) {
            pageManager.closeAll();
            pageManager = null;
        }

        if (pageManager == null) {
            pageManager = new DefaultPageManager();
            pageManager.setMainPage(new MainForumPage(this));
        }
        SingleOutput rendered = new SingleOutput(this);
        rendered.addElement(pageManager.handle(operate));
        operate.setOutput(rendered);
    }

    public void doCommand(GetStream getstream) throws AccessViolationException, PersistenceException {
        PM().refresh(this);
        if (!SystemObjectHelper.ensureUserCanRead(getstream, this))
            return;

        // GetStream requests reuse the same cached manager as Operate.
        if (pageManager == null)
            pageManager = new DefaultPageManager();

        getstream.setOutput(pageManager.handle(getstream));
    }

    /**
     * The method builds a plain-text echo with title and description lines, then one line per
     * parameter numbered from 0. For example, parameters "a" and an Integer 5 produce "param(0):
     * a" and "param(1): (not a String object)". The counter still advances for the second one
     * because next() succeeds before the cast fails.
     */
    public void doCommand(Execute exec) {
        String outStr = "Title: " + getTitle() + "\n";
        outStr = outStr + "Description: " + getDescription() + "\n";

        Collection params = exec.getParameters();
        if (params != null) {
            Iterator i = params.iterator();
            int counter = 0;
            while (i.hasNext()) {
                outStr = outStr + "param(" + counter + "): ";
                try {
                    String content = (String) i.next();
                    outStr = outStr + content;
                } catch (ClassCastException cce) {
                    outStr = outStr + "(not a String object)";
                }
                outStr = outStr + "\n";
                counter++;
            }
        }

        exec.setResult(new String(outStr));
    }

    public void addObjectProperties(PropertiesDialog prp_dialog) throws PersistenceException, AccessViolationException {
        super.addObjectProperties(prp_dialog);

        // The fields are looked up later by the same property names that are passed here. The
        // description editor is set up as a WYSIWYG field of 40 columns by 5 rows.
        Form form = prp_dialog.createBeanPropertySet(new String[] {"title", "description"});
        prp_dialog.addProperties("Discussion Forum Properties", form);
        form.getField("title").addValidator(new StringValidator(1, 256, false, null));
        ((TextField) form.getField("title")).setColumns(40);
        ((TextField) form.getField("description")).setWysiwygEditingEnabled(true);
        TextField f = (TextField) form.getField("description");
        f.setReadThrough(true);
        f.setColumns(40);
        f.setRows(5);
    }

    /**
     * In the init phase, a dialog prefilled with the current values is added. In the applied
     * phase, the edited values are written back through the transactional setters. In any other
     * phase, this class adds nothing.
     */
    public void doCommand(ChangeProperties whatever) throws PersistenceException, AccessViolationException {
        super.doCommand(whatever);
        if (whatever.isInit()) {
            addDialog(whatever);
        } else if (whatever.isApplied())
            exchangeProperties(whatever);
    }

    private void addDialog(ChangeProperties whatever) {
        SingleDialog dialog = new SingleDialog(DIALOG, "Forum properties");
        EditLine edit_line;
        edit_line = new EditLine(DLG_TITLE, "Title:", getTitle());
        dialog.addElement(edit_line);
        edit_line = new EditLine(DLG_DESCRIPTION, "Description:", getDescription());
        dialog.addElement(edit_line);

        whatever.addDialog(dialog);
    }

    private void exchangeProperties(ChangeProperties whatever) throws PersistenceException, AccessViolationException {
        // The dialog and element ids must match those used in addDialog. The result of findDialog
        // is used without a null check.
        SingleDialog dialog = whatever.findDialog(DIALOG);

        EditLine edit_line;
        edit_line = (EditLine) dialog.findDialogElement(DLG_TITLE);
        setTitle(edit_line.getText());
        edit_line = (EditLine) dialog.findDialogElement(DLG_DESCRIPTION);
        setDescription(edit_line.getText());
    }

    public void export(ZipOutputStream out, Person user, String path) throws PersistenceException, AccessViolationException,
                                                                             ExportException {
        // Without read rights, nothing is written. Otherwise the forum is refreshed, so the
        // exported pages reflect persisted state.
        if (RightsManager.instance().checkRead(user, this)) {
            PersistenceManager.instance().refresh(this);
            DiscussionForumExporter exporter = new DiscussionForumExporter(this);
            exporter.exportForum(out, user, path);
        }
    }
}
