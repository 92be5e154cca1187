package at.jku.fim.welearn.objects;

import at.jku.fim.CPSConverter.HTMLManifestRenderer;
import at.jku.fim.CPSConverter.ManifestRenderer;
import at.jku.fim.CPSConverter.configuration.CompatibilityData;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.util.LanguageCode;
import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.cps.CPSItemViewAction;
import at.jku.fim.welearn.auditing.actions.personal.PersonalPageViewAction;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.file.util.FilesystemManagerWindow;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.wizards.UpdateCPSWizard;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.basic.RawHtml;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.Embedded;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OldStyleWizardWrapperWindow;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Select;
import at.jku.fim.welearn.widgets.ui.Tree;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.rendering.ComponentUI;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.xml.sax.SAXException;

/**
 * This SystemObject provides means to view the contents of a Content
 * Packaging (CP): a content tree is created from the imsmanifest.xml
 * file, the CP can be managed from within the GUI and the manifest's
 * metadata can be displayed.
 */
public class CpsView2 extends SystemObject {
    static final long serialVersionUID = -2863997992378023134L;

    /** Name of the frame that shall be used to display CP content in */
    private static final String OUTPUT_FRAME = "output";
    
    /** <code>Logger</code> for this class */
    private static final Logger logger = Logger.getLogger(CpsView2.class);

    /** Name of the main manifest file that is searched for.  */
    public static final String MANIFEST_FILE = "imsmanifest.xml";
    
    /** 
     * Requests to this document are intercepted and a blank HTML page is 
     * returned instead. This is used while the user is not decided which
     * item to view (e.g., after choosing a new manifest).
     */
    private static final String BLANK_PAGE = "/EMERALD_CPSVIEW2/blank.html";
    
    /** Parameter of a request that starts the {@link UpdateCPSWizard} on this package. */
    private static final String UPDATE_PARAM = "updatecps";
    
    /** 
     * Base directory which contains all files that belong to the 
     * CP that is managed by this object. Note that the content of the 
     * imsmanifest.xml depends solely on this directory.
     * 
     * @see #MANIFEST_FILE 
     */
    private File cpsDirectory = null;
    
    
        
    /** Window that includes our full tree(s) view */
    private transient Window menuWindow;
    
    /** 
     * Selector that allows choosing between multiple organization
     * definitions. This is only visible/used when at least two
     * different organizations were listed in the manifest.
     */
    private transient Select organisationSelector;
    
    /**
     * UI components representing the hierarchical structure of the CP.
     * This will be <code>null</code> if one of the trees could not be 
     * constructed.<br/>
     * The number of <code>Tree</code>s in this array represents the number
     * of different organizations that where found in the manifest file.
     */
    private transient Tree[] menuTrees;
    
    /** Tree from {@link #menuTrees} that is currently displayed */
    private transient int curTree = 0;
        
    /** 
     * Maps Emerald IDs (i.e., IMS metadata identifiers) to menuEntries.
     * The containing <code>MenuEntry</code>s are the same as those that
     * can be users by browsing the menu tree via its UI (they're used to create
     * the menu tree actually).
     * <p>
     * If this is <code>null</code>, no tree was generated, yet or it
     * has to be recreated since the mapping has been lost.
     * </p>
     */
    private transient Hashtable menuEntries = null;
    
    /** 
     * Identifier of the resource that was last requested by the user.
     */
    private transient String lastUserLocation = null;
    
    
    /**
     * Creates an empty <code>CpsView2</code> instance.
     */
    public CpsView2() {
    }
    
    /**
     * Returns the directory of this CP package.
     * 
     * @return The file system directory of this CP package.
     */
    public String getPath(){
        return cpsDirectory.toString();
    }
    
    /**
     * Sets the package's directory and IMS manifesto.
     * 
     * @param path directory and manifeste file
     * 
     * @throws PersistenceException if no valid directory or manifest file
     * was found.
     * @throws AccessViolationException on access violation while locking the
     * object
     */
    public void setPath(String path)
    throws PersistenceException, AccessViolationException {
        File newCpsDirectory = new File(path);
        
        // Both checks run before any transaction is opened, so an invalid path leaves the object
        // untouched.
        if (!(newCpsDirectory.exists() && newCpsDirectory.isDirectory()))
            throw new PersistenceException(
                "The path does not point to a directory: "+path);
        
        File manifest = new File(newCpsDirectory, MANIFEST_FILE);
        
        if (!(manifest.exists()))
            throw new PersistenceException(
                "The path does not point to a valid CPS directory: "+path);
        
        // The object is locked inside a transaction before the directory is replaced. If the lock
        // fails, success stays false and the transaction ends unsuccessfully, leaving the old
        // directory in place.
        PersistenceManager pm = PersistenceManager.instance();
        boolean success = false;
        pm.beginTransaction();
        try {
            pm.lock(this);
            this.cpsDirectory = newCpsDirectory;
            success = true;
        }
        finally {
            pm.endTransaction(success);
        }
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(
     *  at.jku.fim.welearn.system.object.command.Capabilities)
     */
    public void doCommand(Capabilities req) {
        // A CPS view is not browsable or executable, but it can be operated and its properties can
        // be changed.
        super.doCommand(req);
        
            req.setBrowsable(false);
            req.setChgProperties(true);
            req.setExecutable(false);
            req.setOperable(true);
    }
    
        
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#addObjectProperties(
     * at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog)
     */
    public void addObjectProperties(final PropertiesDialog pgCommon)
    throws PersistenceException, AccessViolationException {
        super.addObjectProperties(pgCommon);
        
        final CpsView2 cpsViewReference = this;
        OrderedLayout orderedLayout = new OrderedLayout(
                OrderedLayout.ORIENTATION_HORIZONTAL);
        orderedLayout.setStyle("form");
        
        Panel pnl = new Panel(orderedLayout);
        
        pnl.addComponent(new Button("Manage files", new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                try {
                    FilesystemManagerWindow filemanager = new FilesystemManagerWindow(
                            "Manage files for CPS package: "+getName(), cpsDirectory, CpsView2.this);
                    filemanager.setIcon(
                            new ExternalResource(Util.fetchImage(
                                    "resources/", (SystemObject)cpsViewReference).getSource()));
                    filemanager.open();
                }
                catch (PersistenceException pe) {
                    logger.error(pe);
                }
            }
            
        }));
        
        pnl.addComponent(new Button("Update package", new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                // A new instance of this package (-2) gets an application of its own, whose main
                // window is the wizard (see doCommand(Operate)).
                ObjectInetReference ref = CommandManager.referenceFactory()
                        .newObjectReference(getOid());
                ref.addParameter("inst", "-2");
                ref.addParameter(UPDATE_PARAM, "true");
                event.getButton().getWindow().open(
                        new ExternalResource(ref.toString()), getOid() + "_update");
            }
            
        }));
                
        pgCommon.addProperties("CPS Package Properties", pnl);
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(
     * at.jku.fim.welearn.system.object.command.GetStream)
     */
    public void doCommand(final GetStream stream)
    throws PersistenceException, AccessViolationException {
        // Rendering stops if the user lacks read access.
        if (!SystemObjectHelper.ensureUserCanRead(stream, this))
            return;
        
        // map fileName to an existing file and return it
        RawOutput ro = new RawOutput(this);
               
        // Requests for the placeholder page are answered with an empty page before any decoding or
        // file lookup.
        if (stream.getDataPath().endsWith(BLANK_PAGE)) {
            stream.setOutput(Util.getEmptyPage(this));
            return;
        }
        
        String fileName = stream.getDataPath();
        
        // Decode the path
        try {
            // The path is decoded once, and that decoded form is resolved against the package
            // directory and checked below.
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
        
        // Strip anchors and query parameters manually
        int stripPos = fileName.replace('\\', '/').lastIndexOf("/");
        if (fileName.indexOf("#") > stripPos)
        	fileName = fileName.substring(0, fileName.indexOf("#"));
        if (fileName.indexOf("?") > stripPos)
        	fileName = fileName.substring(0, fileName.indexOf("?"));
        
        
        File f = new File(cpsDirectory, fileName);
        FileInputStream fistream;
        
        try {
            // Files outside of the package directory are treated as missing
            if (!isInPackage(f))
                throw new FileNotFoundException(f.getPath());
            fistream = new FileInputStream(f);
        } catch (FileNotFoundException fnfe) {
            logger.warn("(getStream) File not found: "+f);
            // '&' must be escaped first; otherwise the '&' in the "&lt;" and "&gt;" produced
            // afterwards would be escaped a second time.
            String safeName = fileName.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;");
            String message = "Error: File ["+safeName+"] not found "
                + " in the CPS package";
            String msg = "<html><head><title>"+message+"</title></head><body><strong>"+message+"</strong></body></html>";
            ro.setStream(new ByteArrayInputStream(msg.getBytes()));
            ro.setLocation(fileName);
            ro.setContentType("text/html");
            stream.setOutput(ro);
            return;
        }

        ro.setStream(fistream);
        
        String ctype =  null;
        String t = f.getPath();
        // The extension is taken after the last dot of the path. "x/page.html" gives "html" and
        // "x/page.htm" gives "htm", so both are served as HTML. For "doc.pdf" the lookup below
        // uses "pdf".
        String ext = t.substring(t.lastIndexOf('.') + 1);
        
        if (ext.equalsIgnoreCase("html") 
        	|| ext.equalsIgnoreCase("htm")) {
            // HTML files keep the full relative path as their location, while all other files get
            // only their last path segment.
            ro.setLocation(fileName);
            ctype =  "text/html";
        }
        else 
            ro.setLocation(fileName.substring(fileName.lastIndexOf('/') + 1));
    
        if (ctype != null && ctype.length()>0) 
                ro.setContentType(ctype);
        else {
            String type = FileSettings.instance().getTypeForExtension(
                    ext);
            if (type != null)
                ro.setContentType(type);
            else
                ro.setContentType("application/octet-stream");
        }

        stream.setOutput(ro);
    }

    /**
     * Checks whether a file lies within the package's base directory.
     * 
     * @param file file to check
     * @return <code>true</code> if <code>file</code> is located below
     * {@link #cpsDirectory}; <code>false</code> otherwise
     */
    private boolean isInPackage(File file) {
        if (cpsDirectory == null)
            return false;
        try {
            // The separator is appended so that a sibling directory sharing the prefix does not
            // match. With base "/data/pkg/", the path "/data/pkg2/a.html" is rejected. The package
            // directory itself is also rejected, because its canonical path lacks the trailing
            // separator.
            String base = cpsDirectory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ioe) {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(
     *  at.jku.fim.welearn.system.object.command.Operate)
     */
    public void doCommand(final Operate operate)
    throws AccessViolationException, PersistenceException {
        
        if (!SystemObjectHelper.ensureUserCanRead(operate, this))
            return;
        // setup in case of subselection
        CommandManager cmdMgr = CommandManager.fromSession(operate.getSession());
        Application app = cmdMgr.getApplication(operate, this);
        // A writer asking for the update wizard (see addObjectProperties) gets it as the main
        // window of this instance, with this package as its context.
        if (app.getMainWindow() == null && operate.getParameter(UPDATE_PARAM) != null
                && RightsManager.instance().checkWrite(operate.getUserId(), this))
            app.setMainWindow(new OldStyleWizardWrapperWindow(UpdateCPSWizard.class));
        // The main window is created only once per application, and later Operate commands reuse
        // it.
        if (app.getMainWindow() == null)
            app.setMainWindow(createMainWindow(app, operate));

        cmdMgr.handle(operate, this);
        
        String invokedFromPersonalPage = operate.getParameter("invokedFromPersonalPage");
        // The personal-page view is audited only when the parameter is "true", compared
        // case-insensitively after trimming.
        if (invokedFromPersonalPage != null && "true".equalsIgnoreCase(invokedFromPersonalPage.trim())) {
            AuditorFactory.getAuditor().audit(new PersonalPageViewAction(
                    ((Person)app.getUser()).getOid(), this));
        }
        
        String subPath = operate.getParameter("subselection");
        
        if (subPath != null && subPath.length() > 0) {
            // The subselection has the form "<item identifier>#<tree index>". For example,
            // "ITEM3#1" selects item ITEM3 in the second tree. A '#' is required.
            lastUserLocation = subPath.substring(0, subPath.indexOf("#"));
            curTree = Integer.parseInt(subPath.substring(subPath.indexOf("#")+1));
            
            // The trees and the entry map are transient, so after the object is restored they are
            // null and must be rebuilt from the manifest before the lookup.
            if (menuTrees == null || this.menuEntries == null) {
                // Reconstruct tree
                menuTrees = createMenuTree(
                        new File(cpsDirectory, MANIFEST_FILE), 
                        operate.getReferenceFactory());
            }
            
            MenuEntry entry = (MenuEntry)menuEntries.get(lastUserLocation);
            if (entry != null && entry.resourceURL != null) {
                menuWindow.open(new ExternalResource(entry.resourceURL), OUTPUT_FRAME);
                
                menuTrees[curTree].setValue(entry);
                // Every ancestor of the selected entry is expanded, so the entry is visible in the
                // tree.
                MenuEntry par = (MenuEntry)menuTrees[curTree].getParent(entry);
                while (par != null) {
                    menuTrees[curTree].expandItem(par);
                    par = (MenuEntry)menuTrees[curTree].getParent(par);
                }
                // The selector is synchronised with the tree chosen by the subselection index.
                organisationSelector.setValue(menuTrees[curTree].getCaption());
            }
        }
    }
        
    /**
     * Creates a <code>Window</code> that contains the overall CP package
     * representation
     * 
     * @param app Application this object is part of
     * @param operate current command
     * 
     * @return Window containing a menu to access the CP's content and has a 
     * frame to the side where the selected contents (or - if none is chosen-
     * a blank page) is displayed.
     */
    private Window createMainWindow(Application app, Operate operate) {
        Window win = new FrameWindow("CPS Package");
        FrameWindow.Frameset fs = ((FrameWindow)win).getFrameset();
        fs.setVertical(false);
        // The menu frame takes a quarter of the width, and the output frame takes whatever space
        // remains.
        FrameWindow.Frame f = fs.newFrame(createMenuWindow(app, operate));
        f.setRelativeSize(25); // width

        FrameWindow.Frame out = null;
        // The output frame initially shows the selected entry of the current tree, without its
        // query parameters, or the blank page if there is no tree, no selection or no resource.
        if (menuTrees != null && menuTrees.length > 0 && menuTrees[curTree].getValue() != null) {
            String resource = null;
            resource = ((MenuEntry)menuTrees[curTree].getValue()).resourceURL;
            if (resource != null) {
            	int sep = resource.indexOf("?");
            	if (sep >= 0) // Strip of parameters if any
            		resource = resource.substring(0, sep);
                // The entry's URL is a data reference already (see createMenuTree), as the tree's
                // selection handler opens it.
                out = fs.newFrame(new ExternalResource(resource), OUTPUT_FRAME);
            } else {
                out = fs.newFrame(
                        new ExternalResource(operate.getReferenceFactory().newDataReference(
                                getOid(), operate.getReferenceFactory().getSourceInstance(), 
                                BLANK_PAGE).toString()), 
                            OUTPUT_FRAME);
            }
        } else {
            out = fs.newFrame(
                new ExternalResource(operate.getReferenceFactory().newDataReference(
                        getOid(), operate.getReferenceFactory().getSourceInstance(), 
                        BLANK_PAGE).toString()), 
                OUTPUT_FRAME);
        }
        out.setFreeSize();
        
        return win;
    }
    
    /**
     * Creates a <code>Window</code> in which the organizations of the
     * manifest are displayed as trees, together with a link to the
     * manifest's metadata.
     * 
     * @param app Application this object is part of
     * @param operate current command
     * 
     * @return Window containing an hierarchical structure of the content of 
     * the organization.
     */
    private Window createMenuWindow(final Application app, final Operate operate) {
        final CpsView2 cpsObject = this;
        
        menuWindow = new Window("CPS Package");
        try {
            menuWindow.setIcon(new ExternalResource(Util.fetchImage("resources/", this).getSource()));
        }
        catch (PersistenceException pe) {
            logger.error(pe);
        }
        
        Button metadataLink = new Button("Manifest metadata");
        metadataLink.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                final Window metadataWin = new Window("Manifest metadata");
                metadataWin.setBorder(Window.BORDER_NONE);
                metadataWin.setWidth(400);
                metadataWin.setHeight(500);
                ServletContext sc = null;
                try {
                    sc = operate.getSession().getServletContext();
                    String baseUrl = RenderKit.getResourcePath() + "cpsview/metadata/";
                    metadataWin.addComponent(new MetadataComponent(cpsDirectory, sc.getRealPath(baseUrl)));
                    
                    metadataWin.addComponent(new Button("Close", new Button.ClickListener() {
                        public void buttonClick(Button.ClickEvent event) {
                            app.removeWindow(metadataWin);
                        }
                    }));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                metadataWin.open();
            }
        });
        metadataLink.setIcon(new ThemeResource("cpsview/metadata.gif"));
        metadataLink.setStyle("link");
        
 
        OrderedLayout metadataWrapper = new OrderedLayout(
                OrderedLayout.ORIENTATION_HORIZONTAL);
        metadataWrapper.addHorizontalGlue();
        metadataWrapper.addComponent(metadataLink);
        menuWindow.addComponent(metadataWrapper);
      
        // The trees are rebuilt from the manifest every time the menu window is created, which
        // also resets the entry map.
        menuTrees = createMenuTree(
                new File(cpsDirectory, MANIFEST_FILE), 
                operate.getReferenceFactory());
        // Without trees, the menu window shows only the metadata link and an error label.
        if (menuTrees == null) {
            menuWindow.addComponent(new Label(
                "Error creating menu tree!"));
            return menuWindow;
        }
        
        final InetReferenceFactory referenceFactory = operate.getReferenceFactory();
        // This is the only handler we need for all trees
        Property.ValueChangeListener resourceResolver = new Property.ValueChangeListener() {
                /* (non-Javadoc)
                 * @see at.jku.fim.welearn.widgets.data.Property.ValueChangeListener#valueChange(at.jku.fim.welearn.widgets.data.Property.ValueChangeEvent)
                 */
                public void valueChange(Property.ValueChangeEvent event) {
                    MenuEntry me = (MenuEntry)event.getProperty().getValue();
                    if (me != null) {
                        if (me.resourceURL != null)
                            menuWindow.open(
                                new ExternalResource(me.resourceURL), 
                                OUTPUT_FRAME);
                        else {
                            menuWindow.open(
                                new ExternalResource(referenceFactory.newDataReference(
                                    getOid(), referenceFactory.getSourceInstance(), 
                                    BLANK_PAGE).toString()), 
                                OUTPUT_FRAME);
                        }
                        
                        // Every selection updates the last location and is audited together with
                        // the index of the currently shown tree.
                        lastUserLocation = me.item.getIdentifier();
                        AuditorFactory.getAuditor().audit(new CPSItemViewAction(
                                ((Person)app.getUser()).getOid(), cpsObject, me.itemPath, me.item.getIdentifier(), curTree));
                    }
                }
        };
        
        organisationSelector = new Select("Organization to show:");
        for (int i=0; i < menuTrees.length; i++) {
            menuTrees[i].addListener(resourceResolver);
            organisationSelector.addItem(menuTrees[i].getCaption());
        }
        
        final OrderedLayout treeWrapper = new OrderedLayout();
        organisationSelector.addListener(
            new Property.ValueChangeListener() {

                public void valueChange(Property.ValueChangeEvent event) {
                    // The selected caption is matched against the tree captions, and the first
                    // match wins. If no caption matches, the view falls back to the first tree.
                    curTree = -1;
                    for (int idx = 0; curTree < 0 && idx < menuTrees.length; idx++) {
                        if (event.getProperty().getValue()
                                .equals(menuTrees[idx].getCaption())) {
                            curTree = idx;
                        }
                    }
                    if (curTree < 0) curTree = 0;
                    treeWrapper.removeAllComponents();
                    treeWrapper.addComponent(menuTrees[curTree]);
                    
                    // The value is cleared and then set back, so the tree reports a change even
                    // when the same entry is reselected. This makes the shared resolver reopen
                    // that entry in the output frame and audit it for the newly chosen tree. The
                    // null step itself is ignored by the resolver.
                    Object oldValue = menuTrees[curTree].getValue();
                    menuTrees[curTree].setValue(null);
                    menuTrees[curTree].setValue(oldValue);
                }
            
        });
        organisationSelector.setImmediate(true);
        // The organization selector appears only when the manifest has more than one organization.
        if (menuTrees.length > 1)
            menuWindow.addComponent(organisationSelector);
        
        if (menuTrees.length > 0)
            treeWrapper.addComponent(menuTrees[curTree]);
        menuWindow.addComponent(treeWrapper);
        
        return menuWindow;
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#setMemento(
     *  at.jku.fim.welearn.system.object.Memento)
     */
    public void setMemento(Memento memento) {
        // This object's directory is restored first, and then the base memento is passed to the
        // superclass.
        MyMemento mm  = (MyMemento)memento;
        mm.restore(this);
        super.setMemento(mm.memento);
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#getMemento()
     */
    public Memento getMemento() {
        return new MyMemento(this, super.getMemento());
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#onCopy(
     *  at.jku.fim.welearn.system.object.SystemObject)
     */
    public void onCopy(SystemObject toCopy)
    throws PersistenceException, AccessViolationException {
        super.onCopy(toCopy);
        // The package directory is copied for the copy, and the copy is pointed at the new
        // location through setPath, which checks it again for a manifest.
        CpsView2 copy = (CpsView2)toCopy.mutableInstance();

        File from=this.cpsDirectory;
        File to = SystemObjectHelper.copyFile(from, copy);
        
        if(to != null){
            copy.setPath(to.getAbsolutePath());
        }
        else
            throw new PersistenceException(
                "Failed to copy the CPS package's file: "+from.getAbsolutePath());
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#onDestroy()
     */
    protected void onDestroy() throws AccessViolationException, PersistenceException {
        super.onDestroy();
        // Destroying the object also deletes its package directory on disk.
        if (this.cpsDirectory != null && this.cpsDirectory.exists())
            SystemObjectHelper.deleteFile(this.cpsDirectory);
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#export(
     *  at.jku.fim.utils.zip.ZipOutputStream, 
     *  at.jku.fim.welearn.objects.user.Person, java.lang.String)
     */
    public void export(ZipOutputStream zout, 
            Person owner, String context)
            throws PersistenceException, AccessViolationException,
                    ExportException {
        // is the person allowed to read
        // this object
        if (!RightsManager.instance().checkRead(owner,this)) return;
        // The object is refreshed before export so that the current directory is zipped.
        PersistenceManager.instance().refresh(this);
        try{
            SystemObjectHelper.copy(this.cpsDirectory, zout,
                    context, getName());
        }catch(IOException ioe){
            logger.error(ioe);
            throw new ExportException(ioe);
        }
    }
      
    /**
     * Creates an arbitrary amount of hiearchical structures representing the
     * overall CP package. Each of these <code>Tree</code>s represents 
     * one organization that was found in the IMS manifest.
     * <p> 
     * The {@link MenuEntry menu entries} of each of these resources are 
     * stored in {@link #menuEntries}. If this method is called multiple 
     * times, the previous mapping is dropped.
     * 
     * @param manifest Located main IMS manifest file
     * @param referenceFactory to be used
     * 
     * @return One {@link Tree} per organization. 
     */
    private Tree[] createMenuTree(File manifest, InetReferenceFactory referenceFactory) {      
        Tree[] result = null;
        // The map is replaced on every call, and all organizations of one call share it. An item
        // identifier that occurs in several organizations keeps only the entry rendered last.
        menuEntries = new Hashtable();
        
        try {
            ConfigurationData config = new ConfigurationData();
            ManifestData manifestData = null;

            // The manifest is parsed while holding this object's monitor.
            synchronized(this)
            {
                manifestData = new ManifestData(manifest.getAbsolutePath(), null);
                manifestData.doParse(LogFactory.getLog(CpsView2.class));
            }

            config.addManifest(manifestData);
            
            
            Vector organizations = manifestData.retrieveOrganizations(
                    config.getDefaultLanguage());
            // The organizations vector is flat, with an identifier at 2*i followed by its title at
            // 2*i+1. Six elements therefore yield three trees.
            result = new Tree[organizations.size()/2];
            
            // Reorder organization list, if the default organization is 
            // identified
            Organization defOrg = manifestData.getManifest().findDefaultOrganization();
            // When the pair at iter names the default organization, that pair and the pair at 0
            // are swapped. Clearing defOrg stops the loop after the first swap. This runs
            // before any tree is built, so the reordered position decides the tree index.
            for (int iter = 1; defOrg != null && iter < organizations.size()/2; iter++)
            {
                if (manifestData.getManifest().findOrganization(
                        (String)organizations.get(2*iter)) == defOrg)
                {
                    String identifier = (String)organizations.get(0);
                    String title = (String)organizations.get(1);
                    organizations.set(0, organizations.get(2*iter));
                    organizations.set(1, organizations.get(2*iter+1));
                    organizations.set(2*iter, identifier);
                    organizations.set(2*iter+1, title);
                    defOrg = null;
                }
            }
            
            for (int i=0; i < organizations.size()/2; i++) {
                String title = (String)organizations.get(2*i+1);
                
                result[i] = new Tree(title);
                result[i].setMultiSelect(false);

                MyManifestRenderer mr = new MyManifestRenderer(
                        config, referenceFactory, result[i], menuEntries,
                        organizations.size()/2 > 1 ? true : false
                    );
                
                // The organization to render must be set before render(). The renderer reads it
                // from the manifest data and falls back to the default organization if it is unset
                // or unknown.
                config.getManifest(0).setOrganizationToRender((String)organizations.get(2*i));
                mr.render(new ManifestData[]{manifestData}, null, null, 0, null);

                // if the root node is a MenuEntry,
                // get the location-ID for browser navigation
                Collection roots = result[i].rootItemIds();
                if (roots.size() > 0) {
                    MenuEntry me = ((MenuEntry)roots.iterator().next());
                    if (me != null) {
                        // Each tree preselects its first root entry. After the loop,
                        // lastUserLocation holds the root of the last tree built.
                        lastUserLocation = me.item.getIdentifier();
                        result[i].setValue(me);
                    }
                }
            }
        }
        catch (Throwable t) {
            logger.error("Could not create menu tree: "+t);
            result = null;
        }
        
        return result;
    }
    


    /** 
     * A UI Component that calls the Metadata XSLT and renders the result
     * if the parent window has been opened explicitly.
     * 
     */
    private static class MetadataComponent extends Embedded 
    implements ComponentUI {

        /** CPS base directory */
        private File cpsDir;
        
        /** Base URL where XSLT and friends can be retrieved from */
        private String baseURL;
        
        /** Transformed metadata */
        private String output;
        
        /**
         * Creates a new <code>MetadataComponent</code> wrapper for
         * a given CPS package base directory and the <code>baseURL</code> 
         * where the XSLT files should be picked from.
         * 
         * @param cpsDir directory containing CP's main imsmanifest.xml
         * @param baseURL the directory where XSLT files will be
         * used from
         */
        public MetadataComponent(File cpsDir, String baseURL) {
            this.cpsDir = cpsDir;
            this.baseURL = baseURL;
        }
        
        /* (non-Javadoc)
         * @see at.jku.fim.welearn.widgets.ui.rendering.ComponentUI#render(
         *   at.jku.fim.welearn.rendering.elements.OutputElementContainer, 
         *   at.jku.fim.welearn.widgets.ui.Component, boolean)
         */
        public void render(OutputElementContainer output, Component selectedElement,
                boolean selected) {
            if (selectedElement != null 
                    && selectedElement.isVisible() 
                    && (selectedElement instanceof MetadataComponent)
                    )
            {
                // The transformed metadata is computed on first render and cached in the component
                // for later renders.
                if (this.output == null)
                {
                    ConfigurationData config = new ConfigurationData();
                  
                    config.setDefaultLanguage(new LanguageCode("x-none"));
                    config.setTemplateDir(baseURL+File.separator);
                    ManifestData manifestData = null;
                    synchronized(this)
                    {
                      manifestData = new ManifestData(new File(cpsDir, 
                              MANIFEST_FILE).getAbsolutePath(), null);
                      try {
                          manifestData.doParse(LogFactory.getLog(
                                  CpsView2.class));
                      } catch (LogConfigurationException e) {
                          CpsView2.logger.error(e);
                          return;
                      }
                      catch (IOException e) {
                          CpsView2.logger.error(e);
                          return;
                      } catch (SAXException e) {
                          CpsView2.logger.error(e);
                          return;
                      }
                    }
                    config.addManifest(manifestData);
                    
                    HTMLManifestRenderer mr = new HTMLManifestRenderer(config, 
                            LogFactory.getLog(
                            CpsView2.class)
                            );

                    Metadata metadata[] = new Metadata[]{
                            manifestData.getManifest().getMetadata()};
                    
                    StringWriter writer = new StringWriter();
                    mr.getMetaEntry(new PrintWriter(writer), metadata,
                            ".", "", "CombinedMetadata.xslt", config.getDefaultLanguage());
                    this.output = writer.toString();
                }
                
                output.addElement(new RawHtml(this.output));
            }
        }
        
    }
    
    /**
     * Represents a menu entry. This class encapsulates all information that 
     * is needed to represent a meniu entry of the menu tree.
     *
     */
    private static class MenuEntry {
        /** Item representing the Menu */
        public Item item;
        
        /** 
         * Titles of the item and its ancestors, joined by " - ".
         */
        public String itemPath;
        
        /** URL used to access the menu entry this class represents */
        public String resourceURL;
        
        /**
         * Creates a new <code>MenuEntry</code> instance to be used with the
         * menu tree representation of the CP.
         * 
         * @param item to be rendered at some point
         * @param itemPath path to be used when labeling a tree item with 
         * this object
         * @param resourceURL Reference of the resource which represents
         *  this item's content
         */
        public MenuEntry(Item item, String itemPath, String resourceURL) {
            this.item = item;
            this.itemPath = itemPath;
            this.resourceURL = resourceURL;
        }
    }
    
    /**
     * <code>ManifestRenderer</code> used for showing menu trees using Tree
     * components.
     * <p>
     * The renderer needs to be supplied with a <code>Tree</code> component
     * and also a <code>Hashtable</code> which will contain the MenuEntries
     * found at the end of the rendering process. 
     * </p>
     */
    private static class MyManifestRenderer extends ManifestRenderer {
        /** Tree containing the current rendering results */
        private Tree tree;
        
        /**
         * Defines whether the menu entries shall contain the organization's
         * title (if any) --- or not.
         */
        private boolean includeOrganisationInPath = false;
        
        private InetReferenceFactory referenceFactory;
        
        /**
         * Hashtable that maps the identifiers of items onto their
         * corresponding <code>MenuEntry</code>.
         */
        private Hashtable menuEntries;
                
        /**
         * Creates a new <code>MyManifestRenderer</code> to render an
         * IMS Manifest as an Emerald Tree component.
         * 
         * @param config the <code>ConfigurationData</code> used by this 
         * <code>ManifestRenderer</code>
         * @param referenceFactory The reference factory used to create URLs
         * pointing to this CPS view component.
         * @param tr the Tree to render into
         * @param me hashtable to fill with MenuEntry data (maps item IDs 
         * onto menu entries)
         * @param includeOrganisationInPath <code>true</code> if the menu entries 
         * shall include the organisation's name; <code>false</code> if no
         * organisation title shall be included
         * 
         * @see Tree
         * @see #menuEntries
         */
        public MyManifestRenderer(ConfigurationData config, 
                InetReferenceFactory referenceFactory, 
                Tree tr, Hashtable me,
                boolean includeOrganisationInPath) {
            super(config, LogFactory.getLog(CpsView2.class));
            this.referenceFactory = referenceFactory;
            this.tree = tr;
            this.menuEntries = me;
            this.includeOrganisationInPath = includeOrganisationInPath;
        }
        
        /* (non-Javadoc)
         * @see at.jku.fim.CPSConverter.ManifestRenderer#render(
         *  at.jku.fim.CPSConverter.configuration.ManifestData[], 
         *  java.lang.Object, java.io.BufferedInputStream, int, java.lang.String)
         */
        public void render(
            ManifestData imisi[], Object arg,
            BufferedInputStream arg1, int arg2,
            String arg3) throws IOException {

            ManifestData mi = imisi[0];

            // use selected manifest, if set and available
            Organization org = null;
            // An explicitly chosen organization takes precedence, and the manifest default is used
            // only when none is set or it cannot be found.
            if (mi.getOrganizationToRender() != null) {
                org = mi.getManifest().findOrganization(
                    mi.getOrganizationToRender());
            }
            // use default (first) otherwise
            if (org == null)
                org = mi.getManifest().findDefaultOrganization();
            
            ListIterator iterator = null;
            if (org != null)
                iterator = org.itemIterator();
  
            String currentPath = ""; // no previous files
            
            // get organisations title for the path
            if (this.includeOrganisationInPath) {
                currentPath = org.getTitle(null);
                if (currentPath == null)
                    currentPath="";
            }
            
            // The arg parameter is taken as the parent entry. createMenuTree passes null, so the
            // items become root nodes.
            rekRender((MenuEntry)arg, mi, 0, iterator, currentPath);

        }
        
        /**
         * Renders all subitems of <code>item</code>, i.e. all of its children.
         * 
         * @param parent next higher menu item (i.e. <code>null</code> for 
         * top-level items)
         * @param mi ManifestData for this abstraction 
         * @param level Recursion level
         * @param iter <code>ListIterator</code> wrapping the <em>Item</em>s 
         * to be rendered
         * @param path titles of the enclosing items
         */
        private void rekRender(MenuEntry parent, ManifestData mi, int level, 
                ListIterator iter, String path) {
          
            while (iter != null && iter.hasNext()) {
                String resourceName = null;
                MenuEntry next = null;
                ManifestRenderer.ItemData itemData = null;
                
                try {
                    itemData = calculateItemData(mi, (Item)iter.next());
                } catch (ResourceMissingException rme) {
                    CpsView2.logger.error("Resource "+rme.getResourceIdentifier()+" missing "+
                            "(referenced by "+
                            rme.getItemData().getItem().getIdentifier()+").");
                    itemData = rme.getItemData();
                }
                
                // The child iterator is obtained before the visibility probe. The probe uses its
                // own iterator, so this one stays at the start.
                ListIterator subItemIterator = itemData.getItem().itemIterator();
                boolean hasChildren = hasVisibleChild(
                        mi, itemData.getItem().itemIterator());
                
                // An item with no visible child items can still have children through a linked
                // organization.
                if (!hasChildren && itemData.getOrganizationIter() != null) {
                    hasChildren = hasVisibleChild(
                            mi, itemData.getOrganizationIter());
                }
                // Paths are joined with " - ". For example, path "Course" and title "Intro" give
                // "Course - Intro". An empty path adds no separator.
                String displayPath = path.length() > 0 ? path + " - " : path;
                
                if (shouldRender(itemData.getItem())) {
                	
                	String href = null;
                    if (itemData.getRes() != null) {
                        String uri = itemData.getRes().getURI(
                            itemData.getItem().getParameters()).toString();
                        if (uri != null && uri.length() > 0) {
                        	// Absolute URIs are linked directly. Relative ones are decoded first
                        	// and then turned into a data reference to this object, which the
                        	// GetStream handler resolves inside the package.
                        	if (isAbsoluteURI(uri))
                        		href = uri;
                        	else
                        	{
                        		// Probably URL Encoded, we have to decode since we want to
                        		// create a reference factory reference next
                        	    try {
                                    uri = URLDecoder.decode(uri, "UTF-8");
                                } catch (UnsupportedEncodingException uee) {
                                    getLog().error(uee);
                                }
                        		href = referenceFactory.newDataReference(uri).toString();
                        	}
                        }
                    } 
                    
                    // create menu entry for the selected node and register
                    // the resource-node-mapping for later use (indexing)
                    next = new MenuEntry(itemData.getItem(), displayPath 
                            + itemData.getTitle() , href);
                    
                    // Entries are keyed by item identifier, and an identifier seen again replaces
                    // the earlier entry.
                    menuEntries.put(next.item.getIdentifier(), next);
                    
                    tree.addItem(next);
                    tree.setItemCaption(next, itemData.getTitle());
                    // The tree marks an entry as expandable only if it has at least one visible
                    // child.
                    tree.setChildrenAllowed(next, hasChildren); 
                    
                    Resource res = null;
                    try {
                    	// Get a file extension to display proper icon
                        if (itemData.getRes() != null) {
                        	// No sources might be available
                            resourceName = itemData.getRes().getURI(
                                itemData.getItem().getParameters()).toString()
                                    .replace('\\', '/');
                            // Only the last segment, without query or anchor, is used to pick the
                            // icon. For example, "a/b/c.pdf?x#y" gives "c.pdf". A '?' or '#' at
                            // position 0 is not stripped.
                            if (resourceName != null && resourceName.length() >= 1) {
                            	
                            	
	                            // Strip query parameter and anchor for proper resource determination
	                            if (resourceName.indexOf('/') > 0)
	                            	resourceName = resourceName.substring(resourceName.lastIndexOf('/')+1);
	                            if (resourceName.indexOf('?') > 0)
	                            	resourceName = resourceName.substring(0, resourceName.indexOf('?'));
	                            if (resourceName.indexOf('#') > 0)
	                            	resourceName = resourceName.substring(0, resourceName.indexOf('#'));
	                            
	                            FileSettings fs = FileSettings.instance();
	                            res = new ThemeResource("pictogram/" + 
	                                fs.getPictogramForType(
	                                    fs.getTypeForExtension(Util.getFileExtension(resourceName))
	                                ).getSmallImage());
                            }
                            else
                            	res = FileTypeResolver.DEFAULT_FOLDER_ICON;
                        }
                        else if (hasChildren)
                        	res = FileTypeResolver.DEFAULT_FOLDER_ICON;
                        else
                        	res = FileTypeResolver.DEFAULT_ICON;
                            
                    } catch (Exception e) {
                        // Any failure while resolving the icon falls back to the default icon, so
                        // tree construction continues.
                        CpsView2.logger.error("Could not identify file type for icon", e);
                        res = FileTypeResolver.DEFAULT_ICON;
                    }
                    tree.setItemIcon(next, res);
                    
                    // process elements recursively
                    if (parent != null)
                        tree.setParent(next, parent);
    
                    
                    if (subItemIterator.hasNext())
                        rekRender(next, mi, level, subItemIterator, 
                            displayPath + itemData.getTitle());
                    // in the case there is a linked organization
                    // render within this organization too
                    if (itemData.getOrganizationIter() != null &&
                            itemData.getOrganizationIter().hasNext()) {
                        rekRender(next, mi, level, 
                                itemData.getOrganizationIter(), 
                                displayPath + itemData.getTitle());
                    }
                }
                else {
                    // render children, if: 
                    //  - there are any visible ones 
                    //  - the item's invisibility is not inherited
                    if (hasChildren && ! ((CompatibilityData)getConfig()
                            .getChildConfig(CompatibilityData.class))
                                .inheritInvisibility()) {
                            if (subItemIterator.hasNext())
                                rekRender(parent, mi, level, subItemIterator, 
                                    displayPath + itemData.getTitle());
                            // in the case there is a linked organization
                            // render within this organization too
                            if (itemData.getOrganizationIter() != null &&
                                    itemData.getOrganizationIter().hasNext()) {
                                rekRender(parent, mi, level, 
                                        itemData.getOrganizationIter(), 
                                        displayPath + itemData.getTitle());
                            }
                    }
                }
                
            } // while (iter.hasNext())

        }
        
        /**
         * Checks whether one (or more) item(s) of <code>iter</code> is visible
         * (or has an organization as linked resource that contains a visible
         * item).
         * 
         * @param mi <code>ManifestData</code> with which to render the 
         * visibility of the item
         * @param iter list of <code>Item</code>s to be tested
         * 
         * @return <code>true</code> if one or more items from 
         * <code>iter</code> is visible; <code>false</code> otherwise
         */
        private boolean hasVisibleChild(ManifestData mi, ListIterator iter) {
            // The starting position is remembered and restored at the end, so callers can still
            // iterate the same ListIterator afterwards. rekRender relies on this when it probes an
            // organization iterator and then renders from it.
            int iterPos = iter.nextIndex();
            
            boolean result = false;
            while (iter != null && iter.hasNext() && !result) {
                Item item = (Item)iter.next();
                
                result = shouldRender(item);
                
                // An invisible item counts as having a visible descendant only when invisibility
                // is not inherited, which mirrors the rendering rule in rekRender.
                if (!result && !((CompatibilityData)getConfig()
                        .getChildConfig(CompatibilityData.class))
                            .inheritInvisibility()) {
                	// check if there is a child that's visible
                	ListIterator child = item.itemIterator();
                	result = child.hasNext() && hasVisibleChild(mi, child);
                }
                    
                // otherwise check whether a linked organization
                // contains a visible item
                if (!result) {
                    ItemData itemData = null;

                    try {
                        itemData = calculateItemData(mi, item);
                    } catch (ResourceMissingException rme) {
                        CpsView2.logger.error("Resource "+rme.getResourceIdentifier()+" missing "+
                                "(referenced by "+
                                rme.getItemData().getItem().getIdentifier()+").");
                        itemData = rme.getItemData();
                    }
                    
                    if (itemData.getOrganizationIter() != null) {
                        result = hasVisibleChild(mi, itemData.getOrganizationIter());
                    }
                }
            }
            
            // reset the iterator
            while (iter.nextIndex() != iterPos)
                iter.previous();
            
            return result;
        }

        /**
         * Checks if a given URI is an absolute URI.
         * 
         * @param uri String denoting an URI to check
         * @return <code>true</code> if the URI specifies an absolute link;
         * <code>false</code> otherwise
         */
        private static boolean isAbsoluteURI(String uri) {
        	boolean result = false;
        	try {
        		URI asURI = new URI(uri);
        		result = (asURI.isOpaque() ||                              /* No relative URIs*/
        				  (asURI.getScheme() != null && asURI.getScheme().length() > 0 &&
        				   asURI.getHost() != null && asURI.getHost().length() > 0) /* Look for hostname and so on*/
        		);
        		
        	}
        	catch (URISyntaxException use) {
        		// Nothing to do here. result is already set to false
        	}
        	
        	return result;
        }
    } // class MyManifestRenderer extends ManifestRenderer
    

    /**
     * Only the package directory and the base memento are kept. The UI state is transient and is
     * rebuilt on demand.
     */
    private static class MyMemento implements Memento {
        /** (Current) base directory of the managed CPS package */
        private File cpsDirectory;
        
        /** Base Memento for the CPS View */
        private Memento memento;
        
        /** Saves the cpsDirectory information */
        private MyMemento(CpsView2 cpsView, Memento memento) {
            this.memento = memento;
            cpsDirectory = cpsView.cpsDirectory;
        }  
        
        /** Restore the cpsDirectory to the CpsView object */
        private void restore(CpsView2 cpsView) {
            cpsView.cpsDirectory = cpsDirectory;
        }
    }


    /**
     * A log-appender writing to a component container. This might be handy
     * when showing error messages upon file system operations --- for example.
     */
    private final static class ComponentLogAppender extends AppenderSkeleton {
        /** Container receiving the log messages */
        private ComponentContainer container;
        /**
         * Initializes a new {@link ComponentLogAppender} writing to a component
         * container.
         */
        ComponentLogAppender(ComponentContainer container) {
            super();
            // A container is required, because every appended event is added to it.
            if (container == null)
                throw new IllegalArgumentException ("Container to log to required");
            this.container = container;
        }
        /* (non-Javadoc)
         * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
         */
        protected void append(LoggingEvent evt) {
            // Each log event becomes a label in the container, showing its level and message.
            this.container.addComponent(new Label(evt.getLevel() + ": " + evt.getMessage()));
        }
        /* (non-Javadoc)
         * @see org.apache.log4j.Appender#close()
         */
        public void close() {
            if (!closed)
                this.closed = true;
        }
        /* (non-Javadoc)
         * @see org.apache.log4j.Appender#requiresLayout()
         */
        public boolean requiresLayout() {
            return false;
        }
    }
}
