/*
 * Forwards Operate commands to another object found by a path from the root folder. It also keeps
 * a persisted Hashtable of the users who have run it, keyed by ObjectIdentifier, with the time of
 * each run. Every setter and list change runs inside a PersistenceManager transaction: it locks
 * this object first and commits only if the change finished. addObjectProperties builds the
 * settings panel, with a bound form, an object picker and a table of the recorded users with clear
 * buttons. The two clear methods work on that table, so they need the panel to have been built.
 * getMemento and setMemento save and restore the path, the mode and a copy of the user map,
 * chained to the superclass memento.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.objects.filemanager.OpenObjectDialog;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.SystemPathValidator;
import at.jku.fim.welearn.widgets.ui.AbstractField;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * this class holds users who have seen the object execution
 */
public class ExecuteOnce extends SystemObject {
    /**
     * @serial
     */
    static final long serialVersionUID = 7833637873181583997L;

    /**
     * logging for this class
     */
    private final static Logger logger =
            Logger.getLogger(ExecuteOnce.class);


    /**
     * System path of the object which is proxied
     */
    private String proxiedObject = null;

    /**
     * If this is set to "true", renders 'Accept' and 'Decline' Buttons to establish a policy
     * If false, 'Proceed' Button will only be rendered
     */
    private boolean acceptDeclineMode = false;

    /**
     * the hashtable which keeps all the user ids together with the date of execution
     */
    private Hashtable usersExecutedObject = new Hashtable();

    /**
     * User table for executed objects
     */
    private transient Table usersTable = null;

    /**
     * Proxied object field
     */
    private transient TextField proxiedObjectField = null;


    /**
     * @see SystemObject#doCommand(Capabilities)
     */
    public void doCommand(Capabilities cmd) {
        // The superclass capabilities are set first, so the three flags below override whatever it
        // chose for them.
        super.doCommand(cmd);

        cmd.setOperable(false);
        cmd.setExecutable(true);
        cmd.setChgProperties(true);
    }

    /**
     * Passes the command on to the proxied object
     *
     * @see SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Operate)
     */
    public void doCommand(Operate cmd) throws AccessViolationException, PersistenceException {

        //Opens proxiedObject if property is set
        if (proxiedObject != null) {
            // The lookup starts at the root folder, so proxiedObject is read as a path from the
            // root.
            SystemPath p = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
            SystemObject obj = null;
            try {
                obj = p.findObject(proxiedObject, true);
            } catch (Exception ex) {
                logger.error(ex);
            }
            // If the lookup throws, the error is logged and the command is dropped; if it finds
            // nothing, the command is dropped without any output.
            // When no proxied object is set, nothing happens at all.
            if (obj != null) obj.doCommand(cmd);
        }
    }

    /**
     * @see at.jku.fim.welearn.system.object.SystemObject#addObjectProperties(at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog)
     */
    public void addObjectProperties(final PropertiesDialog d) throws PersistenceException, AccessViolationException {
        super.addObjectProperties(d);

        Panel p = new Panel();

        // The property names must match this class's getter and setter pairs,
        // getAcceptDeclineMode/setAcceptDeclineMode and getProxiedObject/setProxiedObject, because
        // the form is built from those names.
        final Form form = d.createBeanPropertySet(new String[]{"acceptDeclineMode", "proxiedObject"});
        final Button openButton = new Button("Select object");
        openButton.setDescription("Click on this button to open a file explorer. " +
                "Only these objects are selectable which can be accessed and executed by group 'Users'.");

        openButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                SystemObject rootFolder = null;
                try {
                    // The root folder is loaded first as a fallback start folder. If loading
                    // fails, the click is logged and ends without opening any dialog.
                    rootFolder = PersistenceManager.instance().load(ObjectIdentifier.ROOT_FOLDER);
                } catch (PersistenceException e) {
                    logger.error(e);
                    return;
                }
                SystemPath p = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
                SystemObject userFolder = null;
                try {
                    // This is the preferred start folder for browsing. If the lookup throws or
                    // finds nothing, the dialog opens at the root folder instead.
                    userFolder = p.findObject("/system/runOnce/objects");
                } catch (Exception ex) {
                    logger.error(ex);
                }
                if (userFolder == null) userFolder = rootFolder;
                OpenObjectDialog dlg = new OpenObjectDialog(userFolder,
                        "Select the object which should be executed on startup ",
                        new Dialog.DialogListener() {
                            public void dialogClosed(Dialog.DialogEvent event) {
                                // The selection is only taken when the dialog returned true and an
                                // object was actually chosen. Otherwise the stored path is left
                                // unchanged.
                                if ((Boolean) event.getReturnValue() &&
                                        event.getResult() != null) {
                                    SystemObject file = (SystemObject) event.getResult();
                                    String pathOfSystemObject =
                                            SystemObjectHelper.getPathOfSystemObject(file);
                                    // The object's name is appended straight onto its parent path,
                                    // with no separator added here. So the result depends on the
                                    // format getPathOfSystemObject returns.
                                    String pathStored = pathOfSystemObject + file.getName();
                                    try {
                                        // The path is saved right away through the transactional
                                        // setter. The field below is not write-through, so setting
                                        // its value only updates what is displayed. If saving
                                        // fails, the error is logged but the field still shows the
                                        // new path.
                                        setProxiedObject(pathStored);
                                    } catch (Exception ex) {
                                        logger.error(ex);
                                    }
                                    ((TextField) form.getField("proxiedObject")).setValue(pathStored);
                                }
                            }
                        });
                // The selection model decides which objects the dialog offers for picking.
                dlg.setSelectionModel(new ExecuteOnceObjectSelectionModel());
                dlg.open();
            }
        });

        // The field is kept in an instance field as well as in the form.
        proxiedObjectField = ((TextField) form.getField("proxiedObject"));
        proxiedObjectField.addValidator(new SystemPathValidator());
        // Do not allow empty strings
        proxiedObjectField.addValidator(new StringValidator(1, -1, false, ""));
        proxiedObjectField.setCaption("Object to execute");
        proxiedObjectField.setDescription("Note: The group 'Users' must have " +
                "READ and EXECUTE permissions on this object. " +
                " Otherwise users cannot execute it on startup.");
        // The field is disabled and not write-through, so users cannot type a path. The path can
        // only change through the Select object button and its dialog.
        proxiedObjectField.setWriteThrough(false);
        proxiedObjectField.setEnabled(false);
        openButton.dependsOn(proxiedObjectField);

        AbstractField acceptDeclineCheckBox = form.getField("acceptDeclineMode");
        acceptDeclineCheckBox.setCaption("User must 'Accept'");
        acceptDeclineCheckBox.setDescription("If this field is checked, 'Accept' and 'Decline' buttons " +
                "are rendered instead of the 'Proceed' button. Users MUST click on " +
                "Accept in order to use the WeLearn system. If they click on 'Decline', they will automatically be logged out.");

        // The table shows ten rows per page and has four text columns. With multi-select on,
        // getValue returns a Collection, which clearSelectedPersons casts and iterates.
        usersTable = new Table();
        usersTable.setPageLength(10);
        usersTable.addContainerProperty("Login", String.class, "");
        usersTable.addContainerProperty("Last name", String.class, "");
        usersTable.addContainerProperty("First name", String.class, "");
        usersTable.addContainerProperty("At", String.class, "");
        usersTable.setCaption("Executed by");
        usersTable.setColumnHeaderMode(2);
        usersTable.setSelectable(true);
        usersTable.setMultiSelect(true);

        // Each key in the map is loaded as a Person, and that Person object becomes the row's item
        // id. clearSelectedPersons later removes rows by passing the same Person objects back.
        for (Iterator iter = usersExecutedObject.keySet().iterator(); iter.hasNext();) {
            Person person = null;
            ObjectIdentifier personId = (ObjectIdentifier) iter.next();
            person = (Person)
                    PersistenceManager.instance().load(personId, false);
            usersTable.addItem(
                    new Object[]{
                            person.getLogin(),
                            person.getLastName(),
                            person.getFirstName(),
                            Formats.DATE_AND_TIME.format((Date) usersExecutedObject.get(personId))
                    }
                    , person);
        }
        // Both buttons change the persisted map and the table that was just built.
        Button clearSelectedButton = new Button("Clear selected");
        clearSelectedButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                clearSelectedPersons();
            }
        });
        Button clearButton = new Button("Clear list");
        clearButton.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                clearPersonList();
            }
        });

        OrderedLayout u = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        u.addHorizontalGlue();
        u.addComponent(clearSelectedButton);
        u.addComponent(clearButton);

        OrderedLayout tableLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        tableLayout.addHorizontalGlue();
        tableLayout.addComponent(openButton);

        p.addComponent(form);
        p.addComponent(tableLayout);
        p.addComponent(usersTable);
        p.addComponent(u);
        d.addProperties("ExecuteOnce Properties", p);
    }

    /**
     * Clears list of persons who have executed the object
     */
    public void clearPersonList() {

        // The commit flag turns true only once the lock and the clear have both succeeded. The
        // finally block then ends the transaction with that flag, committing or rolling back. Any
        // exception, including from beginTransaction, is logged and not rethrown.
        PersistenceManager pm = PersistenceManager.instance();
        try {
            pm.beginTransaction();
            boolean commit = false;
            try {
                pm.lock(this);
                usersExecutedObject.clear();
                commit = true;
                // The table rows are removed after the commit flag is set, so the display empties
                // together with the stored map.
                usersTable.removeAllItems();
            }
            finally {
                pm.endTransaction(commit);
            }
        }
        catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Clears selected persons on the users table
     */
    public void clearSelectedPersons() {

        // With no rows selected, the method returns before any transaction is started.
        if (usersTable.getValue() == null || ((Collection) usersTable.getValue()).size() == 0) return;
        Collection selectedCollection = (Collection)usersTable.getValue();

        PersistenceManager pm = PersistenceManager.instance();
        try {
            pm.beginTransaction();
            boolean commit = false;

            try {
                pm.lock(this);
                for (Iterator iter = selectedCollection.iterator(); iter.hasNext();) {
                    Person p = (Person) iter.next();
                    // Entries are removed by Person.getOid(), which must equal the
                    // ObjectIdentifier stored as the key by addToSeen.
                    usersExecutedObject.remove(p.getOid());
                }
                commit = true;
            }
            finally {
                pm.endTransaction(commit);
                // Rows leave the table only when the map changes succeeded. If endTransaction
                // itself throws, the loop is skipped and the error is logged below.
                if (commit)
                    for (Iterator iter = selectedCollection.iterator(); iter.hasNext();) {

                        usersTable.removeItem((Person)iter.next());
                    }
            }
        }
        catch (Exception ex) {
            logger.error(ex);
        }
    }


    /**
     * Adds a user id to the list of persons that have already seen the object.
     *
     * @param oid User-Id (oid)
     */
    public void addToSeen(ObjectIdentifier oid) throws AccessViolationException, PersistenceException {
        PersistenceManager pm = PersistenceManager.instance();
        // A null oid is ignored and no transaction is opened. A repeated oid overwrites its
        // earlier entry, so only the latest time of execution is kept.
        if (oid != null) {
            pm.beginTransaction();
            boolean commit = false;
            try {
                pm.lock(this);
                usersExecutedObject.put(oid, Calendar.getInstance().getTime());
                commit = true;
            }
            finally {
                pm.endTransaction(commit);
            }
        }
    }

    /**
     * Returns true, if the passed user id is in the list.
     *
     */
    public boolean hasSeen(ObjectIdentifier o) {
        // A Hashtable cannot hold null values, so a non-null result means the key is present. A
        // null argument makes Hashtable throw NullPointerException.
        return usersExecutedObject.get(o) != null;
    }

    public String getProxiedObject() {
        return proxiedObject;
    }

    public void setProxiedObject(String proxiedObject) throws PersistenceException, AccessViolationException {
        // This uses the same lock-then-commit pattern as addToSeen. If the lock throws, the
        // transaction ends uncommitted and the exception reaches the caller.
        PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean commit = false;
        try {
            pm.lock(this);
            this.proxiedObject = proxiedObject;
            commit = true;
        }
        finally {
            pm.endTransaction(commit);
        }
    }

    /**
     * To be used from PropertyDialog
     */
    public boolean getAcceptDeclineMode() {

        return acceptDeclineMode;
    }

    /**
     * @param acceptDeclineMode the new accept decl mode
     */
    public void setAcceptDeclineMode(boolean acceptDeclineMode) throws PersistenceException, AccessViolationException {
        // This follows the same transaction pattern as setProxiedObject. The form's checkbox
        // writes through this overload or the String one.
        PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean commit = false;
        try {
            pm.lock(this);
            this.acceptDeclineMode = acceptDeclineMode;
            commit = true;
        }
        finally {
            pm.endTransaction(commit);
        }
    }

    /**
     * @param acceptDeclineMode new policy enforcement mode
     */

    public void setAcceptDeclineMode(String acceptDeclineMode) throws PersistenceException, AccessViolationException {

        // Only the text "true", in any case and with surrounding whitespace trimmed, gives true.
        // For example, " TRUE " gives true, while "yes" or null give false.
        boolean tempDeclineMode = false;
        if (acceptDeclineMode != null) {
            tempDeclineMode = acceptDeclineMode.trim().equalsIgnoreCase("TRUE");
        }
        setAcceptDeclineMode(tempDeclineMode);
    }

    /**
     * @see SystemObject#setMemento(Memento)
     */
    public void setMemento(Memento m) {
        // A memento of any other class fails the cast here. This class's fields are restored
        // before the superclass state.
        MyMemento memento = (MyMemento) m;
        memento.restore(this);
        super.setMemento(memento.memento);
    }

    /**
     * @see SystemObject#getMemento()
     */
    public Memento getMemento() {
        Memento myMemento = super.getMemento();
        return new MyMemento(this, myMemento);
    }

    /**
     * the Memento-Class which stores the actual instance members of this class
     *
     */
    private static class MyMemento implements Memento {

        /**
         * users who executed the object
         */

        private Hashtable persons;

        private String proxiedObject;

        private boolean acceptDeclineMode;

        /**
         * the super-classes memento
         */
        private Memento memento;

        /**
         * The user map is copied, so later additions or removals on the object do not change this
         * snapshot.
         */
        private MyMemento(ExecuteOnce obj, Memento memento) {
            this.memento = memento;
            this.proxiedObject = obj.proxiedObject;
            this.persons = new Hashtable(obj.usersExecutedObject);
            this.acceptDeclineMode = obj.acceptDeclineMode;
        }

        /**
         * The memento's own Hashtable instance is installed as the object's map, not a further
         * copy of it.
         */
        private void restore(ExecuteOnce obj) {
            obj.proxiedObject = proxiedObject;
            obj.usersExecutedObject = persons;
            obj.acceptDeclineMode = acceptDeclineMode;
        }
    }
}
