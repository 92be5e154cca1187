/*
 * Serves as the abstract base for persistent objects that sit in a tree of parents and children
 * and answer command objects through overloaded doCommand methods. Each object carries an
 * identifier, a name, a size, timestamps and references to its owner, pictogram, parent, container
 * and Acl. Setters that change persisted fields lock the object inside a PersistenceManager
 * transaction. A properties command runs as a dialog over several calls: the first call builds it,
 * and later calls pass input through a transient handler and write accepted values back. Acl
 * changes spread down to children without an Acl of their own, and a memento can snapshot and
 * restore the persisted fields.
 */
package at.jku.fim.welearn.system.object;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.SystemObjectReference;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.system.Kernel;
import at.jku.fim.welearn.system.WinmanFixer;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Destroy;
import at.jku.fim.welearn.system.object.command.Duplicate;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.command.Quit;
import at.jku.fim.welearn.system.object.dialog.DialogHandler;
import at.jku.fim.welearn.system.object.dialog.DlgSelectiveList;
import at.jku.fim.welearn.system.object.dialog.DlgSelectiveListEntry;
import at.jku.fim.welearn.system.object.dialog.DlgSelectiveListEntryIterator;
import at.jku.fim.welearn.system.object.dialog.DlgStaticLine;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.MultiDialog;
import at.jku.fim.welearn.system.object.dialog.NoDuplicateNamesConstraint;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.system.object.dialog.TextConstraint;
import at.jku.fim.welearn.system.object.dialog.ValidIdentifierConstraint;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The base class of all WeLearn objects. 
 */
public abstract class SystemObject implements Serializable{
    static final long serialVersionUID = 570383573398723260L;

    private static final Logger logger = Logger.getLogger(SystemObject.class);

    /**
     * Keys of the general properties dialog and its elements. addDialog creates elements under
     * these keys and exchangeProperties looks them up again, so both must use the same values.
     */
    private static final String DIALOG      = "sodlg";
    private static final String DLGNAME     = "soname";
    private static final String DLGCREATED  = "socreated";
    private static final String DLGMODIFIED = "somodified";
    private static final String DLGOWNER    = "soowner";
    private static final String DLGICON     = "soicon";
    private static final String DLGSIZE     = "sosize";

    /**
     * Generated at construction and replaced on duplication, root creation and special-object
     * creation. hashCode is built from this alone.
     */
    private ObjectIdentifier oid;

    private String name;

    private long size;

    private SystemObjectReference pictogramReference;

    private long created;

    private long modified;

    private SystemObjectReference ownerReference;

    private SystemObjectReference parentReference;

    private SystemObjectList children;

    private SystemObjectReference aclReference;
    /**
     * True only after setAcl(Acl) gave this object its own Acl. False means the Acl was taken over
     * from another object and is overwritten when that object's Acl spreads down.
     */
    private boolean ownAcl                      = false;

    private SystemObjectReference containerReference;

    /**
     * Set by a Destroy command and cleared again by resurrect; the object itself is not removed.
     */
    private boolean destroyed                   = false;

    /**
     * Holds the properties dialog between successive ChangeProperties calls. Being transient, it
     * is lost on serialization, so a deserialized object starts the dialog over.
     */
    private transient DialogHandler propDlgHandler    = null;
    /**
     * Transient, so a deserialized instance is mutable again until makeImmutable is called.
     */
    private transient boolean immutable;

    public SystemObject(){
        this(new ObjectIdentifier());
    }

    /**
     * Stamps the creation time with the current clock, while modified keeps its default 0, so a
     * new object reports the epoch as its modification time until setModified is called. Each
     * reference and the child list are created with this object passed in.
     */
    private SystemObject(ObjectIdentifier anOid){
        oid = anOid;
        created = System.currentTimeMillis();
        ownerReference = new SystemObjectReference(this);
        pictogramReference = new SystemObjectReference(this);
        aclReference = new SystemObjectReference(this);
        children = new SystemObjectArrayList(this);
        parentReference = new SystemObjectReference(this);
        containerReference = new SystemObjectReference(this);
    }

    /**
     * Fills in the capabilities of this object. Implementing classes
     * should override this method to alter the capabilities of this
     * object.
     *
     * @param capa the capabilities
     */
    public void doCommand(Capabilities capa){
        // By default only property changes and duplication are offered; subclasses switch on
        // browsing, execution, operation or streaming as they support them.
        capa.setBrowsable(false);
        capa.setExecutable(false);
        capa.setOperable(false);
        capa.setChgProperties(true);
        capa.setDuplicable(true);
        capa.setStreamable(false);
        return;
    }

    /**
     * Handles the Operate command. Implementing classes should override
     * this method to provide custom handling of the Operate command.
     *
     * @param oper the Operate command to process
     *
     * @throws AccessViolationException thrown if the object has been
     *         marked immutable.
     */
    public void doCommand(Operate oper) throws AccessViolationException, PersistenceException{
        // An immutable instance refuses the command; callers can get a writable one through
        // mutableInstance.
        if(isImmutable()){
            throw new AccessViolationException(oid);
        }
        return;
    }

    /**
     * Handles the Execute command. Implementing classes should override
     * this method to provide custom handling of the Execute command.
     *
     * @param exec the Execute command to process
     */
    public void doCommand(Execute exec) throws PersistenceException, AccessViolationException{
        return;
    }

    /**
     * Does nothing by default, matching the default capabilities that report the object as not
     * streamable.
     */
    public void doCommand(GetStream gets) throws PersistenceException, AccessViolationException{
        return;
    }

    /**
     * Handles the Quit command. Implementing classes should override
     * this method to provide custom handling of the Quit command.
     *
     * @param quit the Quit command to process
     *
     * @throws AccessViolationException thrown if the object has been
     *         marked immutable.
     */
    public void doCommand(Quit quit) throws AccessViolationException, PersistenceException{
        if(isImmutable()){
            throw new AccessViolationException(oid);
        }
        // no action by default
        return;
    }

    /**
     * Final so the immutability check and the order stay fixed: the onDestroy hook runs first, and
     * if it throws, the object is never marked destroyed.
     */
    public final void doCommand(Destroy destroy) throws AccessViolationException, PersistenceException{
        if(isImmutable()){
            throw new AccessViolationException(oid);
        }
        onDestroy();
        destroy();
    }

    /**
     * Hook for subclasses, called before the destroyed mark is set; empty here.
     */
    protected void onDestroy() throws AccessViolationException, PersistenceException{
    }

    public final void doCommand(Duplicate duplicate) throws PersistenceException, AccessViolationException{
        SystemObject target = duplicate.getTarget();
        if(target == null){
            throw new PersistenceException("Duplicate failed (no target specified)");
        }

        // The copy is this object's stored state loaded again by oid. It then gets a new
        // identifier, an empty child list and a fresh Acl reference with ownAcl false, so it
        // shares neither children nor Acl with the source.
        SystemObject newInstance = PersistenceManager.instance().load(oid, true);
        newInstance.oid = new ObjectIdentifier();
        newInstance.ownAcl = false;
        newInstance.aclReference = new SystemObjectReference(newInstance);
        newInstance.children = new SystemObjectArrayList(newInstance);
        // The new identifier is handed back through the command so the caller can find the copy.
        duplicate.setDuplicateOid(newInstance.oid);

        // A name given in the command replaces the copied one and is also used when adding to the
        // target; otherwise the source's name is passed on.
        if(duplicate.getName() != null){
            newInstance.name = duplicate.getName();
        }

        // we do not duplicate the children, only the object itself
        SystemObjectHelper.addWithUniqueName
        (target, newInstance, (duplicate.getName() == null) ? getName() : duplicate.getName());
    }

    public void onCopy(SystemObject newInstance) throws PersistenceException, AccessViolationException{
    }

    /**
     * Empty default; subclasses add their own entries to the properties dialog.
     */
    public void addObjectProperties(PropertiesDialog dlg)
    throws PersistenceException, AccessViolationException{
    }

    public void doCommand(ChangeProperties chprop)
    throws PersistenceException, AccessViolationException{
        if(isImmutable()){
            throw new AccessViolationException(oid);
        }
        // Without a user id the dialog is always read-only; with one, the rights manager's write
        // check decides.
        boolean readOnly = true;
        final RightsManager rm = RightsManager.instance();
        if(chprop.getUserId() != null){
            readOnly = ! rm.checkWrite(chprop.getUserId(), this);
        }
        // Both flags start false on every call and are raised below only once values are applied
        // or the dialog ends.
        chprop.setApplied(false);
        chprop.setFinished(false);

        // The first call only builds the dialog and stores the handler, without reading any input;
        // each later call hands the command to the stored handler.
        if(propDlgHandler == null){
            // start dialog
            chprop.setInit(true);
            MultiDialog dlg = new MultiDialog();
            chprop.setDialog(dlg);
            addDialog(chprop);
            propDlgHandler = new DialogHandler(dlg);
            propDlgHandler.setReadonly(readOnly);
        }else{
            // continue dialog
            chprop.setInit(false);
            propDlgHandler.doDialog(chprop);
            // Values are written back only when the user may write and the handler reports the
            // input as applied. A read-only dialog can still be stepped through and finished.
            if(!readOnly && propDlgHandler.isApplied()){
                chprop.setDialog((MultiDialog)propDlgHandler.getDialog());
                exchangeProperties(chprop);
                try{
                    // mainPropertiesChanged is dispatched normally, so an override inherited from
                    // an intermediate superclass is called too. A failure propagates to the caller
                    // and the command is not marked applied.
                    mainPropertiesChanged(chprop);
                    // The dialog is refreshed after the values are stored and the subclass hook
                    // has run, so it shows the updated state.
                    propDlgHandler.refreshDialog(chprop);
                }catch (RuntimeException exc){
                    throw exc;
                }catch (Exception exc){
                    // Checked exceptions are wrapped as PersistenceException carrying the
                    // exception's text, while runtime exceptions pass through unchanged. Either
                    // way the command is not marked applied.
                    throw new PersistenceException(exc.toString());
                }
                chprop.setApplied(true);
            }
            if(propDlgHandler.isFinished()){
                // dialog finished
                propDlgHandler = null;
                chprop.setFinished(true);
            }
        }
    }

    /**
     * Adds the general properties dialog (name, dates, size,
     * owner and icon) of an object to the command.
     *
     * @param chprop the ChangeProperties command
     */
    private void addDialog(ChangeProperties chprop) throws PersistenceException{
        // Only the name is editable; creation time, modification time, size and owner are shown as
        // static lines.
        SingleDialog dlg = new SingleDialog(DIALOG, "General Properties");
        //
        EditLine nameLn = new EditLine(DLGNAME, "Name:", name);
        // constraints
        TextConstraint cName = new TextConstraint();
        // Names must be 1 to 256 characters long and must also pass the identifier check and the
        // duplicate-name check built from this object.
        cName.setMinLength(1);
        cName.setMaxLength(256);
        cName.addChar('/');

        ValidIdentifierConstraint cValidIdentifier = new ValidIdentifierConstraint();

        NoDuplicateNamesConstraint cNoDuplicates = new NoDuplicateNamesConstraint(this);

        nameLn.addConstraint(cName);
        nameLn.addConstraint(cValidIdentifier);
        nameLn.addConstraint(cNoDuplicates);

        dlg.addElement(nameLn);
        DateFormat dateFormat = Formats.DATE_AND_TIME;
        // Timestamps are milliseconds since the epoch, formatted with the shared date-and-time
        // format.
        Date modifiedDate = new Date(modified);
        Date createdDate = new Date(created);
        dlg.addElement(new DlgStaticLine(DLGCREATED, "Created:",
                dateFormat.format(createdDate)));
        dlg.addElement(new DlgStaticLine(DLGMODIFIED, "Modified:",
                dateFormat.format(modifiedDate)));
        dlg.addElement(new DlgStaticLine(DLGSIZE, "Size:",
                Util.getFileSizeString(size)));
        SystemObject owner = getOwner();
        if(owner == null){
            // An object without an owner shows a dash instead of a name.
            dlg.addElement(new DlgStaticLine(DLGOWNER, "Owner:", "-"));
        }else{
            dlg.addElement(new DlgStaticLine(DLGOWNER, "Owner:", owner.getName()));
        }
        //Icon
        SystemObject current = pictogramReference.get();
        DlgSelectiveList icoSl = new DlgSelectiveList(DLGICON, "Icon");
        SystemObject system =
                PersistenceManager.instance().load(ObjectIdentifier.ROOT_FOLDER).findChild("system");
        // Icons come from a folder named icons inside the folder named system under the root
        // folder. If either folder is missing, icons stays null and no icon list is added to the
        // dialog.
        if(system != null){
            system = system.findChild("icons");
        }
        SystemObject icons = system;
        SystemObjectIterator icoIter = null;
        if(icons != null){
            icoIter = icons.getChildren().iterator();
            // The leading "--" entry is preselected when no pictogram is set.
            icoSl.addEntry(new DlgSelectiveListEntry("", "--", "--", current == null));
            while(icoIter.hasNext()){
                SystemObject ico = icoIter.next();
                // Only Pictogram children become entries. An entry is preselected when its oid
                // equals the current pictogram's oid, and its value is that oid as text, which
                // exchangeProperties parses back.
                if(ico instanceof Pictogram){
                    boolean selected = (current == null ||
                                        ! ico.getOid().equals(current.getOid()))
                        ? false : true;
                    icoSl.addEntry(new DlgSelectiveListEntry("", ico.getName(),
                            ico.getOid().toString(), selected));
                }
            }
            dlg.addElement(icoSl);
        }
        chprop.addDialog(dlg);
    }

    private void exchangeProperties(ChangeProperties chprop)
    throws PersistenceException, AccessViolationException{
        // Reads back the dialog built by addDialog; elements not found in it are skipped.
        SingleDialog dlg = chprop.findDialog(DIALOG);
        EditLine nameLn = (EditLine)dlg.findDialogElement(DLGNAME);
        if(nameLn != null){
            String nameS = nameLn.getText();
            // A missing or blank name is rejected by putting the current name back into the field.
            // Otherwise the trimmed text becomes the name, e.g. "  Notes " is stored as "Notes".
            if(nameS == null || nameS.trim().length() <= 0){
                nameLn.setText(getName());
            }else{
                setName(nameS.trim());
            }
        }

        PersistenceManager pm = PersistenceManager.instance();
        DlgSelectiveList icoSl = (DlgSelectiveList)dlg.findDialogElement(DLGICON);
        if(icoSl != null){
            DlgSelectiveListEntryIterator icoIter
            = icoSl.iterator();
            while(icoIter.hasNext()){
                DlgSelectiveListEntry entry = icoIter.next();
                // Each selected entry's value is loaded as a Pictogram, so with several selected
                // entries the last one wins. A value that raises InvalidOidException is logged as
                // a warning and clears the pictogram.
                if(entry.isSelected()){
                    try{
                        setPictogram((Pictogram)pm.load(new ObjectIdentifier(entry.getValue())));
                    }catch (InvalidOidException ioe){
                        logger.warn(ioe);
                        setPictogram(null);
                    }
                }
            }
        }
    }

    /**
     * Implementing classes use this method to handle their main
     * properties dialog. The ChangeProperties request is passed
     * via the cprop parameter.
     * If an object does not have a main properties dialog, this
     * method does not have to be overriden.
     *
     * @param cprop the ChangeProperties request
     */
    public void mainPropertiesChanged(ChangeProperties cprop){
    }

    /**
     * Returns the objects persistent ID.
     */
    public ObjectIdentifier getOid(){
        return oid;
    }

    public void setName(String nuName)
    throws PersistenceException, AccessViolationException{
        final PersistenceManager pm = PersistenceManager.instance();
        // committed stays false if lock throws, so endTransaction is told the change did not go
        // through, and the field was never assigned.
        pm.beginTransaction();
        boolean committed = false;
        try{
            pm.lock(this);
            name = nuName;
            committed = true;
        }finally{
            pm.endTransaction(committed);
        }
    }

    /**
     * Returns the objects name.
     */
    public String getName(){
        return name;
    }

    public void setSize(long nuSize)
    throws PersistenceException, AccessViolationException{
        // Same transaction pattern as setName: lock, assign, then end the transaction with the
        // outcome.
        final PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean committed = false;
        try{
            pm.lock(this);
            size = nuSize;
            committed = true;
        }finally{
            pm.endTransaction(committed);
        }
    }

    public long getSize(){
        return size;
    }

    /**
     * Returns the objects creation date (expressed in the number
     * of milliseconds since 1970-1-1).
     */
    public long getCreated(){
        return created;
    }

    public void setCreated(long nuCreated)
    throws AccessViolationException{
        // Unlike setName and setSize, the timestamps are written without a transaction or lock;
        // only immutability is checked.
        if(isImmutable()){
            throw new AccessViolationException(oid);
        }
        created = nuCreated;
    }

    /**
     * Returns the objects most recent modification date (expressed
     * in the number of milliseconds since 1970-1-1).
     */
    public long getModified(){
        return modified;
    }

    public void setModified(long nuModified)
    throws AccessViolationException{
        if(isImmutable()){
            throw new AccessViolationException(oid);
        }
        modified = nuModified;
    }

    public void setContainer(SystemObject container)
    throws PersistenceException, AccessViolationException{
        // The reference object does the linking; no checks are added here.
        containerReference.set(container);
    }

    public SystemObject getContainer()
    throws PersistenceException{
        return containerReference.get();
    }

    /**
     * Associates the object with an owner.
     *
     * @param anOwner the object that represents the owner
     */
    public void setOwner(SystemObject anOwner)
    throws PersistenceException, AccessViolationException{
        ownerReference.set(anOwner);
    }

    /**
     * Returns the object that represents the objects owner.
     * If no owner is explicitly specified, this method
     * returns <code>null</code>.
     */
    public SystemObject getOwner()
    throws PersistenceException{
        return ownerReference.get();
    }

    private void setParent(SystemObject nuParent)
    throws PersistenceException, AccessViolationException{
        parentReference.set(nuParent);
    }

    public SystemObject getParent()
    throws PersistenceException{
        return parentReference.get();
    }

    public void setPictogram(Pictogram nuPict)
    throws PersistenceException, AccessViolationException{
        pictogramReference.set(nuPict);
    }

    public Pictogram getPictogram()
    throws PersistenceException{
        // The cast throws ClassCastException if the reference holds an object that is not a
        // Pictogram.
        return (Pictogram)pictogramReference.get();
    }

    public SystemObjectCollection getChildren(){
        return children;
    }

    public void addChild(SystemObject nuChild)
    throws PersistenceException, AccessViolationException{
        // The child is added to the list first and then pointed back here as its parent; if the
        // add throws, the child's parent link is left unchanged.
        children.add(nuChild);
        nuChild.setParent(this);
    }

    public void removeChild(SystemObject child)
    throws PersistenceException, AccessViolationException{
        // The child's parent is cleared after removal, so a removed child has no parent until it
        // is added again.
        children.remove(child);
        child.setParent(null);
    }

    public SystemObject findChild(String name)
    throws PersistenceException{
        // A linear scan that returns the first child whose name equals the argument exactly. Null
        // entries are skipped, and a null name or a missing child list yields null.
        SystemObject child = null;
        boolean found = false;
        if(name == null){
            return null;
        }
        if(children != null){
            SystemObjectIterator iter = children.iterator();
            while(!found && iter.hasNext()){
                child = iter.next();
                if(child != null && name.equals(child.getName())){
                    found = true;
                }
            }
        }
        if(found){
            return child;
        }else{
            return null;
        }
    }

    /**
     * Associates the object with the Acl referenced by
     * <code>source</code> and passes it on to all children
     * that do not have an Acl of their own.
     *
     * @param source the SystemObject providing the Acl reference
     * @throws PersistenceException thrown if the transaction fails
     * @throws AccessViolationException thrown if the user doesn't
     *         have sufficient rights to perform the operation
     */
    public void setAcl(SystemObject source)
    throws PersistenceException, AccessViolationException{
        final PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean committed = false;
        try{
            pm.lock(this);
            // Takes over the source's current Acl with ownAcl false, then repeats the same call on
            // each child without an Acl of its own. A child that has its own Acl stops the spread
            // for its subtree, e.g. of a plain child and a child owning an Acl, only the first
            // receives the new Acl.
            ownAcl = false;
            aclReference.set(source.getAcl());
            SystemObjectIterator iter = children.iterator();
            while(iter.hasNext()){
                // Each child is switched to a writable instance before it is changed, because
                // iterated children may be immutable.
                SystemObject child = iter.next().mutableInstance();
                if(!child.hasOwnAcl()){
                    child.setAcl(source);
                }
            }
            committed = true;
        }finally{
            pm.endTransaction(committed);
        }
    }

    public void setAcl(Acl acl)
    throws PersistenceException, AccessViolationException{
        final PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean committed = false;
        try{
            pm.lock(this);
            // Marks the Acl as this object's own; children without their own Acl then inherit from
            // this object, which recurses through setAcl(SystemObject).
            ownAcl = true;
            aclReference.set(acl);
            SystemObjectIterator iter = children.iterator();
            while(iter.hasNext()){
                SystemObject child = iter.next().mutableInstance();
                if(!child.hasOwnAcl()){
                    child.setAcl(this);
                }
            }
            committed = true;
        }finally{
            pm.endTransaction(committed);
        }
    }

    public Acl getAcl()
    throws PersistenceException{
        // Guards against a missing reference object so that null is returned instead of throwing.
        if(aclReference == null){
            return null;
        }
        return (Acl)aclReference.get();
    }

    /**
     * Determines whether the object has an Acl on it's own
     * (returns true) or simply inherits the Acl of it's
     * parent (returns false).
     */
    public boolean hasOwnAcl(){
        return ownAcl;
    }

    public boolean isDestroyed(){
        return destroyed;
    }

    /**
     * Destroys an object. The object remains a part of the
     * persistence repository but gets marked as destroyed.
     * The mark can be overriden with the resurrect() method.
     *
     * @throws PersistenceException thrown if the transaction fails
     * @throws AccessViolationException thrown if the user doesn't
     *         have sufficient rights to perform the operation
     */
    private void destroy()
    throws PersistenceException, AccessViolationException{
        final PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean committed = false;
        try{
            pm.lock(this);
            // Only this object's flag is set inside the locked transaction; its children are left
            // untouched.
            destroyed = true;
            committed = true;
        }finally{
            pm.endTransaction(committed);
        }
    }

    /**
     * Restores a destroyed object.
     *
     * @throws PersistenceException thrown if the transaction fails
     * @throws AccessViolationException thrown if the user doesn't
     *         have sufficient rights to perform the operation
     */
    public void resurrect()
    throws PersistenceException, AccessViolationException{
        final PersistenceManager pm = PersistenceManager.instance();
        pm.beginTransaction();
        boolean committed = false;
        try{
            pm.lock(this);
            destroyed = false;
            committed = true;
        }finally{
            pm.endTransaction(committed);
        }
        return;
    }

    public Memento getMemento(){
        // Snapshots the current persisted fields; setMemento writes them back into an object.
        return new MyMemento(this);
    }

    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        // Objects are equal when they share the class, oid, name, timestamps and the owner,
        // pictogram and Acl references. Children are compared by count only, and size, parent,
        // container and flags are ignored. hashCode stays consistent because equal objects share
        // an oid.
        if(obj == null || getClass() != obj.getClass()){
            return false;
        }
        final SystemObject other = (SystemObject)obj;
        if(! other.oid.equals(oid)){
            return false;
        }
        if(!isEqual(name, other.name)){
            return false;
        }
        if(created != other.created){
            return false;
        }
        if(modified != other.modified){
            return false;
        }
        if(!isEqual(ownerReference, other.ownerReference)){
            return false;
        }
        if(!isEqual(pictogramReference, other.pictogramReference)){
            return false;
        }
        if(children == null){
            if(other.children != null){
                return false;
            }
        }else if(other.children == null || children.size() != other.children.size()){
            return false;
        }
        if(!isEqual(aclReference, other.aclReference)){
            return false;
        }
        return true;
    }

    protected static boolean isEqual(Object a, Object b){
        // Null-safe comparison: two nulls are equal, while a null and a non-null value are not.
        return (a == null ? b == null : a.equals(b));
    }

    public SystemObject mutableInstance()
    throws PersistenceException{
        // A writable instance is returned as it is. An immutable one is replaced by the object
        // loaded again by oid, so changes must be made on the returned object.
        if(isImmutable()){
            return PersistenceManager.instance().load(oid, true);
        }else{
            return this;
        }
    }

    public void setMemento(Memento memento){
        ((MyMemento)memento).restore(this);
    }

    /**
     * Scalar fields are copied, and each reference and the child list supply their own memento.
     * Size and destroyed are not captured, so restoring leaves them as they are.
     */
    private static class MyMemento implements Memento{
        private ObjectIdentifier oid;
        private long created;
        private long modified;
        private String name;
        private Memento ownerMemento, parentMemento;
        private Memento pictogramMemento;
        private Memento childrenMemento;
        private Memento aclMemento;
        private Memento containerMemento;
        private boolean ownAcl;

        private MyMemento(SystemObject source){
            childrenMemento = source.children.getMemento();
            ownerMemento = source.ownerReference.getMemento();
            parentMemento = source.parentReference.getMemento();
            pictogramMemento = source.pictogramReference.getMemento();
            aclMemento = source.aclReference.getMemento();
            containerMemento = source.containerReference.getMemento();
            oid = source.oid;
            created = source.created;
            modified = source.modified;
            name = source.name;
            ownAcl = source.ownAcl;
        }

        private void restore(SystemObject dest){
            dest.children.setMemento(childrenMemento);
            dest.ownerReference.setMemento(ownerMemento);
            dest.parentReference.setMemento(parentMemento);
            dest.pictogramReference.setMemento(pictogramMemento);
            dest.aclReference.setMemento(aclMemento);
            dest.containerReference.setMemento(containerMemento);
            dest.oid = oid;
            dest.created = created;
            dest.modified = modified;
            dest.name = name;
            dest.ownAcl = ownAcl;
        }
    }

    public int hashCode(){
        return oid.hashCode();
    }

    public static SystemObject createRootFolder(){
        // The root is a Folder with the fixed root identifier and the name "/"; the identifier
        // generated by the constructor is replaced.
        SystemObject root = new Folder();
        root.oid = ObjectIdentifier.ROOT_FOLDER;
        root.name = "/";
        return root;
    }

    public boolean isImmutable(){
        return immutable;
    }

    public void makeImmutable(){
        // No method here sets the flag back; mutableInstance loads a separate writable instance
        // instead.
        immutable = true;
    }

    public boolean isAncestor(final SystemObject nuAncestor)
    throws PersistenceException{
        // Returns true when the argument equals this object or its oid matches any object reached
        // through children. The search goes depth first and stops at the first match.
        if(equals(nuAncestor)){
            return true;
        }
        boolean result = false;
        SystemObjectIterator iterator = children.iterator();
        while(! result && iterator.hasNext()){
            SystemObject next = iterator.next();
            result = next.getOid().equals(nuAncestor.getOid()) || next.isAncestor(nuAncestor);
        }
        return result;
    }

    public static SystemObject specialObject(final Class specialClass,
            final ObjectIdentifier id, final Object key) throws SpecialObjectException{
        // The key must be an instance of WinmanFixer.AccessKey or Kernel.AccessKey; otherwise the
        // exception carries the requested identifier.
        if(! (key instanceof WinmanFixer.AccessKey ||
                key instanceof Kernel.AccessKey)){
            throw new SpecialObjectException("invalid access key", id);
        }
        SystemObject result;
        try{
            // Uses the class's no-argument constructor. Failures and classes that are not
            // SystemObject subclasses are wrapped in SpecialObjectException, and on success the
            // generated oid is replaced by the given one.
            result = (SystemObject)specialClass.newInstance();
        }catch (InstantiationException ie){
            throw new SpecialObjectException(ie);
        }catch (IllegalAccessException ie){
            throw new SpecialObjectException(ie);
        }catch (ClassCastException cce){
            throw new SpecialObjectException(cce);
        }
        result.oid = id;
        return result;
    }

    /**
     * Writes nothing by default; subclasses that have content to export override it.
     */
    public void export(final ZipOutputStream out, final Person user, final String path)
    throws PersistenceException, AccessViolationException, ExportException{
    }
}
