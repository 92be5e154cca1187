package at.jku.fim.welearn.objects;

import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Manifest;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.cps2.Resources;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.AbstractMenu;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * System object that shows a content package stored in a directory. Only cpsDirectory is kept in
 * the memento; the menu, root item, current page, manifest and menu item directory are transient.
 */
public class CpsView extends SystemObject {
    /**
     * @serial
     */
    static final long serialVersionUID = -8939812836257156414L;

    /**
     * logging for this class
     */
    private final static Logger logger = Logger.getLogger(CpsView.class);

    /** Moniker used to query for the CPS */
    private final static String RETRIEVE_MONIKER = "cps_retrieve";

    /** Moniker used to query for the menu of the CPS */
    private final static String RETRIEVE_MENU = "cps_menu";

    /** Moniker used to query for the content of the CPS */
    private final static String RETRIEVE_CONTENT = "cps_content";

    /** Prefix for the frame identifiers */
    private final static String PREFIX = "cv";

    /** Identifier for first frame */
    private final static String FRAME1 = "cvframe1";

    /** Identifier for second frame */
    private final static String FRAME2 = "cvframe2";

    /** Name of the manifest file */
    public static final String MANIFEST_FILE = "imsmanifest.xml";

    /**
     * menu for navigation
     */
    private transient AbstractMenu menu;

    /**
     * the root item of the menu
     */
    private transient MenuItem root;

    /**
     * the local name of the requested page
     */
    private transient String currentPage;

    /**
     * the manifest file
     */
    private transient Manifest manifest;

    /**
     * the directory
     */
    private File cpsDirectory = null;

    /**
     * directory of all menu items
     */
    private transient HashMap menuItemDirectory;

    /**
     * does nothing
     *
     * @see SystemObject#doCommand(ChangeProperties)
     */
    public void doCommand(ChangeProperties cmd) throws PersistenceException, AccessViolationException {
    }

    /**
     * does nothing
     *
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.GetStream)
     */
    public void doCommand(GetStream cmd) throws PersistenceException, AccessViolationException {
    }

    /**
     * does nothing
     *
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Operate)
     */
    public void doCommand(Operate cmd) throws AccessViolationException, PersistenceException {
    }

    /**
     * Marks this view as operable, streamable and with changeable properties.
     *
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Capabilities)
     */
    public void doCommand(Capabilities cmd) {
        // The superclass sets its defaults first, so the flags below override whatever it chose
        // for this class.
        super.doCommand(cmd);

        // The view can be operated and streamed, but it cannot be browsed like a folder or
        // executed.
        cmd.setBrowsable(false);
        cmd.setChgProperties(true);
        cmd.setExecutable(false);
        cmd.setOperable(true);
        cmd.setStreamable(true);
    }

    /**
     * creates the output for the entire content. This is accomplished by a frameset
     * which can be posted directly
     */
    MultiOutput createFrameset(Operate cmd) {
        return null;
    }

    /**
     * creates an output for the menu
     */
    SingleOutput createMenu(Operate cmd) throws PersistenceException {
        return null;
    }

    /**
     * creates an output for the entire content
     */
    SingleOutput createContent(Operate cmd) {
        return null;
    }

    /**
     * builds the menu tree for this item
     */
    private MenuItem buildItem(Item item, Resources resources, Operate cmd) {
        return null;
    }

    /**
     * builds the menu tree for this organization
     */
    private MenuItem buildOrganization(Organization org, Resources resources, Operate cmd) {
        return null;
    }

    /**
     * builds the menu tree out of a manifest file to be easily queried
     */
    private MenuItem buildItemTree(Operate cmd) throws PersistenceException {
        return null;
    }

    /**
     * @return Returns the path.
     */
    public String getPath() {
        return cpsDirectory.getPath();
    }

    /**
     * @param path The CPS repository to set.
     */
    public void setPath(String path) throws PersistenceException, AccessViolationException {
    }

    /**
     * @see SystemObject#setMemento(Memento)
     */
    public void setMemento(Memento m) {
        // Any memento passed in must come from getMemento of this class; another Memento type
        // fails the cast.
        MyMemento memento = (MyMemento) m;
        // This class's field is restored before the superclass state, the reverse of the order
        // used in getMemento.
        memento.restore(this);
        super.setMemento(memento.memento);
    }

    /**
     * @see SystemObject#getMemento()
     */
    public Memento getMemento() {
        // The superclass memento is taken first and wrapped, so a single object carries the state
        // of both levels.
        Memento myMemento = super.getMemento();
        return new MyMemento(this, myMemento);
    }

    /**
     * the Memento-Class which stores the actual instance members of this class
     *
     */
    private static class MyMemento implements Memento {


        /**
         * The cpsDirectory.
         */
        private File cpsDirectory;

        /**
         * the super-classes memento
         */
        private Memento memento;

        /**
         * The directory File is stored by reference. Because File is immutable, the snapshot
         * cannot change through it.
         */
        private MyMemento(CpsView view, Memento memento) {
            this.memento = memento;
            this.cpsDirectory = view.cpsDirectory;
        }

        /**
         * Only the directory is written back. The transient menu and manifest fields are left
         * untouched.
         */
        private void restore(CpsView view) {
            view.cpsDirectory = cpsDirectory;
        }
    }
}
