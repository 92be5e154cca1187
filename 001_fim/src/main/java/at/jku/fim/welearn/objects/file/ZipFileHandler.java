package at.jku.fim.welearn.objects.file;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipException;
import at.jku.fim.utils.zip.ZipFile;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.UploadedFolder;
import at.jku.fim.welearn.objects.file.util.ZipContentsComponent;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.FileResource;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Box;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.ImageButton;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessagePanel;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Handler for ZIP files. It shows the archive contents and offers download, expansion to a mini
 * site or a CPS package, and import as individual objects. Expansion and import both unpack into a
 * new "<oid>.dir" directory and attach the result to the ZIP's parent with the parent's ACL.
 */
public class ZipFileHandler extends DefaultFileHandler
{

    /** The FileSettings instance;  */
    private static FileSettings FS = null;

    /**
     * If FileSettings.instance() throws, FS stays null. The caption and icon lookups in
     * createInterface read FS.
     */
    static
    {
        try
        {
            FS = FileSettings.instance();
        }
        catch (PersistenceException e)
        {
            // ignore exception
        }
    }

    /**
     * Copy buffer for unpacking: 65536 bytes, that is, 64 KiB.
     */
    private static final int BUFFER_SIZE = 65536;

    /**
     * Log4J logger
     */
    private static final Logger logger =
            Logger.getLogger(ZipFileHandler.class);

    private Operate currentOperateCommand = null;

    private MessagePanel messagePanel = null;
    private Button expandToCPSButton = null;
    private Button expandToDirectoryButton = null;

    private Button importToWeLearnButton = null;



    /**
     * Constructor in case the default constructor is to be used with
     * setFile(FileWrapper).
     */
    public ZipFileHandler()
    {
    }

    /**
     * Constructs a handler based on the file wrapper given.
     * @param file the File wrapper
     * @throws PersistenceException in case of troubles
     * @throws AccessViolationException in case of troubles
     */
    public ZipFileHandler(FileWrapper file)
            throws PersistenceException, AccessViolationException
    {
        this.setFile(file);
    }

    /**
     * This is needed for the constructor where the file is set dynamically.
     * @param file the FileWrapper object containing the CP file.
     */
    public void setFile(FileWrapper file)
    {
        // No check is made here. A null wrapper makes isCPSPackage return false.
        this.fileWrapper = file;
    }


    public void doCommand(Operate operateCommand)
            throws PersistenceException, AccessViolationException
    {
        // The command is held only for the duration of this call and is cleared after handle
        // returns.
        this.currentOperateCommand = operateCommand;
        CommandManager commandManager =
                CommandManager.fromSession(operateCommand.getSession());
        Application operationApplication = commandManager.getApplication(operateCommand, fileWrapper);
        // The interface is built only the first time, when the application has no main window yet.
        // Later commands for the same file reuse the existing window and its buttons.
        if (operationApplication.getMainWindow() == null)
        {
           Window operateWindow = new Window();
           operationApplication.setMainWindow(operateWindow);
           this.createInterface(operateWindow, operateCommand.getUserId());
        }
        commandManager.handle(operateCommand, fileWrapper);
        this.currentOperateCommand = null;
    }

    /**
     * Create the user interface base upon a given ZIP wrapper.
     *
     * @param window The window to fill
     * @param user   The requesting user
     */
    private void createInterface(final Window window, ObjectIdentifier user)
    {
        ZipFile zipFile = null;

        try
        {
            zipFile = new ZipFile(this.fileWrapper.getFile());
        }
        catch (ZipException e)
        {
            logger.error(e);
            zipFile = null;
        }
        catch (IOException e)
        {
            logger.error(e);
            zipFile = null;
        }

        if (zipFile == null)
        {
            // File names and exception messages go into markup, so they are escaped first; this
            // applies to every message built in this class.
            Label label = new Label("<strong>" + escapeHtml(fileWrapper.getName()) + " does not seem to be a valid ZIP file.</strong>");
            window.addComponent(label);
            return;
        }

        if (FS == null)
        {
            try
            {
                FS = FileSettings.instance();
            }
            catch (PersistenceException e)
            {
                logger.error(e);
            }
        }

        // Window Caption
        if (FS != null)
        {
            window.setCaption(FS.getFriendlyNameForExtension(Util.getFileExtension(zipFile.getName())) + ": " + this.fileWrapper.getName());
            window.setIcon(new ThemeResource("pictogram/" +
                                FS.getPictogramForType(fileWrapper.getContentType()).getSmallImage()));
        }
        else
        {
            window.setCaption(this.fileWrapper.getName());
        }

        window.setLayout(new OrderedLayout(OrderedLayout.ORIENTATION_VERTICAL));

        this.createButtonBar(window, user);

        this.messagePanel = new MessagePanel();
        window.addComponent(this.messagePanel);

        // Content of the ZIP file
        window.addComponent(new ZipContentsComponent(zipFile, fileWrapper.getName()));

        try
        {
            zipFile.close();
        }
        catch (IOException ioExc)
        {
            logger.warn(ioExc);
        }

    }

    /**
     * Create the button bar.
     * @param window the window to add the button bar to
     * @param user the user
     */
    private void createButtonBar(final Window window, ObjectIdentifier user)
    {
        OrderedLayout buttonBar =
                new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
        buttonBar.setStyle("toolbar");
        window.addComponent(buttonBar);

        // download the ZIP file
        Button button = new ImageButton(
                new ThemeResource("zip/download_zip.gif"),
                "Download ZIP file", new Button.ClickListener()
                {
                    public void buttonClick(Button.ClickEvent event)
                    {
                        window.open(new FileResource(ZipFileHandler.this.fileWrapper.getFile(), window.getApplication(), true));
                    }
                });
        button.setDescription("Download the entire ZIP file.");
        buttonBar.addComponent(button);
        buttonBar.addComponent(new Box.VerticalSeparator());

        // expand to directory
        this.expandToDirectoryButton =
                new ImageButton(new ThemeResource("zip/expand_to_folder.gif"),
                        "Expand to Mini Site", this, "expand");
        this.expandToDirectoryButton.setDescription(
                "If you expand the file to a mini web site, you will be able "
                        + "to access the files it contains. If a file named "
                        + "'index.html', or 'index.htm', or 'default.htm' is "
                        + "present at the top level, then users will see this "
                        + "file when they access the site. Otherwise, they "
                        + "will see a listing of the files it contains.");
        buttonBar.addComponent(this.expandToDirectoryButton);

        // expand the files to WeLearn
        this.importToWeLearnButton =
                new ImageButton(new ThemeResource("zip/import_to_welearn.gif"),
                        "Import to WeLearn", this, "importZipContents");
        this.importToWeLearnButton.setDescription(
                "For each contained file a corresponding WeLearn object is created following the specified relative path.");

        buttonBar.addComponent(this.importToWeLearnButton);

        buttonBar.addComponent(new Box.VerticalSeparator());

        // expand to CPS
        this.expandToCPSButton =
                new ImageButton(
                        new ThemeResource("zip/convert_to_course.gif"),
                        "Expand to CPS package", this, "expand");
        this.expandToCPSButton.setDescription(
                "This ZIP file appears to contain a valid CPS package. If you "
                        + "expand the file, users will be able to access the "
                        + "package's contents, using the integrated CPS viewer.");
        buttonBar.addComponent(this.expandToCPSButton);

        buttonBar.addHorizontalGlue();

        // straightforward security check: can user write to the parent?
        boolean allow = false;
        try
        {
            // Ask for rights
            RightsManager rights = RightsManager.instance();
            SystemObject parent = this.fileWrapper.getParent();
            // Both write and read rights on the parent are required. If the check fails with a
            // PersistenceException, allow stays false and the buttons below are disabled.
            allow = rights.checkWrite(user, parent) && rights.checkRead(user, parent);
        }
        catch (PersistenceException pExc)
        {
            logger.error(pExc);
        }

        if (!allow)
        {
            // Both the mini site expansion and the import create objects in the parent, so both
            // depend on the same rights check.
            this.expandToDirectoryButton.setEnabled(false);
            this.importToWeLearnButton.setEnabled(false);
        }

        // Expanding to CPS additionally requires an "imsmanifest.xml" entry in the archive.
        if (!this.isCPSPackage()
                || !allow)
        {
            this.expandToCPSButton.setEnabled(false);
        }

    }

    /**
     * Expand the file wrapper, based on its type (directory, or CPS package).
     * @param event the event to process
     */
    public void expand(Button.ClickEvent event)
    {
        // The manifest check is repeated at click time, so a click on the CPS button for an
        // archive without a manifest expands to a folder instead. Both buttons invoke this method,
        // and they are told apart only by button identity.
        boolean toCPS = (this.expandToCPSButton == event.getButton())
                && this.isCPSPackage();

        String objectType = toCPS ? "a CPS package" : "a folder";

        Application application = event.getButton().getApplication();
        if (application != null)
        {
            try
            {
                String name = null;
                File additionalDirectory = null;
                if (toCPS)
                {
                    name = this.convertToCPS((SystemObject) application.getUser(), application.getUploadsDirectory());
                }
                else
                {
                    name = this.convertToDirectory((SystemObject) application.getUser(), application.getUploadsDirectory());
                }

                // A null exception message passes through escapeHtml as null and appears as the
                // text "null" in the message.
                this.messagePanel.showMessage("<strong>" + escapeHtml(fileWrapper.getName()) + "</strong> was expanded to '<strong>" + escapeHtml(name) + "</strong>'. "
                        + "<p>You can change the object's name and parameters " + "from the object's property dialog.</p>", 1);
            }
            catch (Exception exc)
            {
                // Only the file name is logged here; the cause appears in the message panel.
                logger.error("Unable to complete conversion to " + objectType + " for: " + this.fileWrapper.getFilesystemName());
                this.messagePanel.showMessage("The expansion of <strong>" + escapeHtml(fileWrapper.getName()) + "</strong> to " + objectType + " was not successful. " + "The following problem was encountered: " + escapeHtml(exc.getMessage()), 0);
            }
        }

        // The panel is made visible even when no application was found, in which case it shows
        // whatever it already held.
        this.messagePanel.setVisible(true);
    }


    /**
     * Imports the file-entries in a ZipFile to a folder in WeLearn
     * @param event the event to process
     */
    public void importZipContents(Button.ClickEvent event)
    {
        Application application = event.getButton().getApplication();
        if (application != null)
        {
            try
            {
                Folder folder = new Folder();
                // The regex removes every ".zip" occurrence, not just a suffix, and is
                // case-sensitive. For example, "notes.zip" becomes "notes", "a.zip.zip" becomes
                // "a", and "A.ZIP" stays unchanged.
                String name = this.fileWrapper.getName().replaceAll("\\.zip", "");

                // The unpacked tree, placed in a directory named after the new folder's id, is
                // only a source for importFiles. Each contained file is then wrapped as its own
                // object.
                String root = this.unpack(folder.getOid().toString(), application.getUploadsDirectory());

                folder.setOwner((Person) application.getUser());
                folder.setAcl(this.fileWrapper.getParent());
                // The name actually used may differ from the requested one when the parent already
                // holds that name. The returned value is what the message shows.
                name = SystemObjectHelper.addWithUniqueName(this.fileWrapper.getParent(), folder, name);

                // Every imported subfolder and file takes its ACL from the ZIP's parent, not from
                // the new folder or its subfolders.
                this.importFiles(root, folder, (Person) application.getUser(), this.fileWrapper.getParent());

                this.messagePanel.showMessage("<strong>" + escapeHtml(fileWrapper.getName()) + "</strong> " + "was imported to '<strong>" + escapeHtml(name) + "</strong>'. " + "<p>You can change the " + "objects' names" + " and parameters " + "from the " + "objects'" + " property dialog.</p>", 1);

            }
            catch (Exception exc)
            {
                logger.error("Unable to complete importing of: " + this.fileWrapper.getFilesystemName());
                this.messagePanel.showMessage("The importing of <strong>" + escapeHtml(fileWrapper.getName()) + "</strong> was not successful. " + "The following problem was encountered: " + escapeHtml(exc.getMessage()), 0);
            }
        }
        this.messagePanel.setVisible(true);
    }


    /**
     * Recursively imports files and folders in the specified directory into the specified folder
     *
     * @param directory the directory containing the unpacked files
     * @param folder    the folder where the files should be added
     * @param user      the acting user
     * @param parent    the containing parent folder
     * @throws PersistenceException     in case of trouble
     * @throws AccessViolationException in case of trouble
     */
    private void importFiles(String directory, Folder folder, Person user, SystemObject parent) throws PersistenceException, AccessViolationException
    {
        File dir = new File(directory);

        // A missing path, or one that is not a directory, imports nothing and raises no error.
        if (dir != null && dir.exists() && dir.isDirectory())
        {
            File[] fileList = dir.listFiles();


            if (fileList != null && fileList.length > 0)
            {
                for (int i = 0; i < fileList.length; i++)
                {
                    File file = fileList[i];

                    if (file.exists())
                    {
                        if (file.isDirectory())
                        {
                            Folder subfolder = new Folder();
                            subfolder.setOwner(user);
                            subfolder.setAcl(parent);
                            // The subfolder is added to its folder before recursing, so its
                            // contents are attached to an object that is already in place.
                            SystemObjectHelper.addWithUniqueName(folder,
                                    subfolder,
                                    file.getName());
                            this.importFiles(file.getAbsolutePath(), subfolder, user, parent);
                        }
                        else
                        {
                            try
                            {
                                String name = file.getName();
                                String type = "application/octet-stream";
                                int extensionIndex = name.lastIndexOf(".");
                                // The index bounds skip names without an extension. "report.pdf"
                                // yields "pdf", while ".htaccess" (dot at index 0) and "draft."
                                // (trailing dot) keep the default type.
                                if (extensionIndex > 0 && extensionIndex < name.length() - 1)
                                {
                                    String ext = name.substring(extensionIndex + 1);
                                    // Extensions unknown to FileSettings fall back to the generic
                                    // binary type. A PersistenceException from instance()
                                    // propagates and ends the import.
                                    type = FileSettings.instance().getTypeForExtension(ext);
                                    if (type == null)
                                    {
                                        type = "application/octet-stream";
                                    }
                                }
                                FileWrapper wrapper = new FileWrapper(file, type);
                                wrapper.setOwner(user);
                                wrapper.setAcl(parent);
                                SystemObjectHelper.addWithUniqueName(folder,
                                        wrapper,
                                        name);
                            }
                            catch (FileNotFoundException fnfExc)
                            {
                                logger.error(fnfExc);
                                // The first file that cannot be wrapped aborts the whole import.
                                // Objects added before it stay in place.
                                throw new PersistenceException(fnfExc);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Checks whether this is a CPS package.
     * @return true if this is a valid CPS package.
     */
    public boolean isCPSPackage()
    {
        if (this.fileWrapper != null)
        {
            try
            {
                ZipFile archive = new ZipFile(this.fileWrapper.getFile());

                // Only an entry named exactly "imsmanifest.xml", at the top level and matching
                // case, marks a package.
                boolean isCP = archive.getEntry("imsmanifest.xml") != null;

                archive.close();

                return isCP;

            }
            catch (ZipException zipExc)
            {
                // Exception when trying to open Zip
                // swallow exception
                return false;
            }
            catch (IOException ioExc)
            {
                // Any failure to open or read the archive means "not a package" rather than an
                // error.
                return false;
            }
        }

        return false;
    }

    /**
     * Convert the file wrapper into a Content Package.
     * Tries unpacking the file wrapper, and adds the new CPS file
     * wrapper to the parent specified.
     * @param user the user that will own the created CPS. Also, the ACL of
     * the parent the CPS is added to will be reused.
     * @param parentDirectory the directory to unpack the ZIP's content to. The contents will be unpacked
     * into a subdirectory of this directory.
     * @return the filename of the created CPS
     * @throws PersistenceException in case of troubles
     * @throws AccessViolationException in case of troubles
     * @throws IOException in case of troubles
     */
    public String convertToCPS(SystemObject user, File parentDirectory)
            throws PersistenceException,
            AccessViolationException,
            IOException
    {
        return this.convertToCPS(user, parentDirectory, true);
    }

    /**
     * Convert the file wrapper into a Content Package.
     * Tries unpacking the file wrapper, and adds the new CPS file
     * wrapper to the parent specified.
     * @param user the user that will own the created CPS. Also, the ACL of
     * the parent the CPS is added to will be reused.
     * @param parentDirectory the directory to unpack the ZIP's content to. The contents will be unpacked
     * into a subdirectory of this directory.
     * @param addPrefix If set to true, the name will be prefixed with a
     * string, identifying the object type.
     * @return the filename of the created CPS
     * @throws PersistenceException in case of troubles
     * @throws AccessViolationException in case of troubles
     * @throws IOException in case of troubles
     */
    public String convertToCPS(SystemObject user, File parentDirectory, boolean addPrefix)
            throws PersistenceException,
            AccessViolationException,
            IOException
    {
        CpsView2 cpsView = new CpsView2();
        String name = this.fileWrapper.getName().replaceAll("\\.zip", "");

        String root = this.unpack(cpsView.getOid().toString(), parentDirectory);
        // The path is set before the object is added, so the view points at the unpacked tree from
        // the start.
        cpsView.setPath(root);
        cpsView.setOwner(user);
        cpsView.setAcl(this.fileWrapper.getParent());
        // With addPrefix, "course.zip" is added as "CPS Package: course", subject to uniqueness in
        // the parent.
        SystemObjectHelper.addWithUniqueName(
                this.fileWrapper.getParent(),
                cpsView, (addPrefix ? "CPS Package: " : "") + name);

        // The name is read back after addWithUniqueName, so it includes the prefix and any change
        // made for uniqueness.
        return cpsView.getName();
    }

    /**
     * Convert the file wrapper into a directory.
     * Tries unpacking the file wrapper, and adds the new directory
     * wrapper to the parent specified.
     * @param user the user that will own the created directory. Also, the ACL of
     * the parent the directory is added to will be reused.
     * @param parentDirectory the directory to unpack the ZIP's content to. The contents will be unpacked
     * into a subdirectory of this directory.
     * @return the filename of the created directory
     * @throws PersistenceException in case of troubles
     * @throws AccessViolationException in case of troubles
     * @throws IOException in case of troubles
     */
    public String convertToDirectory(SystemObject user, File parentDirectory)
            throws PersistenceException,
            AccessViolationException,
            IOException
    {
        return this.convertToDirectory(user, parentDirectory, true);
    }

    /**
     * Convert the file wrapper into a directory.
     * Tries unpacking the file wrapper, and adds the new directory
     * wrapper to the parent specified.
     * @param user the user that will own the created directory. Also, the ACL of
     * the parent the directory is added to will be reused.
     * @param parentDirectory the directory to unpack the ZIP's content to. The contents will be unpacked
     * into a subdirectory of this directory.
     * @param addPrefix If set to true, the name will be prefixed with a
     * string, identifying the object type.
     * @return the filename of the created directory
     * @throws PersistenceException in case of troubles
     * @throws AccessViolationException in case of troubles
     * @throws IOException in case of troubles
     */
    public String convertToDirectory(SystemObject user, File parentDirectory, boolean addPrefix)
            throws PersistenceException,
            AccessViolationException,
            IOException
    {
        UploadedFolder directory = new UploadedFolder();
        String name = this.fileWrapper.getName().replaceAll("\\.zip", "");

        String root = this.unpack(directory.getOid().toString(), parentDirectory);
        directory.setPath(root);
        directory.setOwner(user);
        directory.setAcl(this.fileWrapper.getParent());
        // With addPrefix, "site.zip" is added as "Mini Site: site", subject to uniqueness in the
        // parent.
        SystemObjectHelper.addWithUniqueName(
                this.fileWrapper.getParent(), directory,
                (addPrefix ? "Mini Site: " : "") + name);

        return directory.getName();
    }

    /**
     * Checks whether the zip file contains valid zip entries.
     * @throws IOException if the file is not a valid zip file, or the
     * charsets jar is missing (if necessary).
     */
    public void ensureValidZipFile() throws IOException
    {
        ZipFile test = new ZipFile(this.fileWrapper.getFile());

        try
        {
            Enumeration entries = test.entries();

            // A null enumeration is treated as an unreadable archive. The finally block closes the
            // archive on both the normal and the failing path.
            if (entries == null)
            {
                String message = "Invalid zip file, or missing 'charsets.jar': "
                        + test.getName()
                        + ". Please make sure that this is a valid zip file, by "
                        + "opening it with your preferred application. If the "
                        + "file is indeed valid, then make sure that the file "
                        + "'charsets.jar' is in the library directories of your "
                        + "Java installation; this library is required by "
                        + "WeLearn to handle special characters (e.g., those "
                        + "with umlauts in German).";

                logger.error(message);

                throw new IOException(message);
            }
        }
        finally
        {
            test.close();
        }
    }

    /**
     * Unpack the ZIP file, so that the
     * contained documents can be accessed directly (if the unpack process was successful).
     * @param name Some name to give the unpacked resource
     * @param parentDirectory the parent directory, where the zip will be unpacked
     * to.
     * @return the absolute path of the unpacked directory, if success. Returns null if the
     * unpack process was unsuccessful.
     * @throws PersistenceException in case of troubles
     * @throws AccessViolationException in case of troubles
     * @throws IOException in case of I/O or access trouble
     */
    private String unpack(String name, File parentDirectory)
            throws PersistenceException,
            AccessViolationException,
            IOException
    {
        File root = null;
        ZipFile archive = null;
        // The archive is opened before the try block. If it cannot be opened, the exception
        // propagates before any root directory is created, and there is nothing to close.
        archive = new ZipFile(this.fileWrapper.getFile());

        try
        {
            root = this.createRoot(name, parentDirectory);
            // The archive is validated only after the root directory exists. A file rejected here
            // therefore still leaves an empty "<name>.dir" directory behind.
            this.ensureValidZipFile();

            Enumeration entries = archive.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                if (entry.isDirectory())
                {
                    this.createDirectory(root, entry);
                }
                else
                {
                    this.createFile(root, archive, entry);
                }
            }
        }
        finally
        {
            archive.close();
        }

        // createRoot either returns the directory or throws, so when this line is reached the path
        // of "<name>.dir" is returned.
        return root == null
                ? null
                : root.getAbsolutePath();
    }

    /**
     * Create the root directory where the contents should be unpacked.
     * @param name Some name to give the directory
     * @return the root directory, if it was created sucessfully
     * @throws IOException in case of I/O or access trouble
     */
    private File createRoot(String name, File parentDirectory) throws IOException
    {

        if (!parentDirectory.exists())
        {
            logger.fatal("Unable to access the directory for file uploading: '"
                    + parentDirectory
                    + "'");

            throw new IOException("Unable to access the directory for file uploading: '" + parentDirectory + "'");
        }

        // The root is named after the object id with a ".dir" suffix, for example "<oid>.dir"
        // inside the uploads directory. An existing root is only logged and then reused, so
        // entries are unpacked into it and overwrite files with the same names.
        File root = new File(parentDirectory, name + ".dir");

        if (root.exists())
        {
            logger.error("The directory for unpacking already exists: '"
                    + root + "'.");
        }
        else
        {
            try
            {
                // mkdir creates a single level only. That is enough here because parentDirectory
                // was checked to exist above.
                if (!root.mkdir())
                {
                    logger.error("The directory for unpacking could not be created: '"
                            + root + "'.");
                    throw new IOException("The directory for unpacking could not be created: '" + root + "'.");
                }
            }
            catch (IOException e)
            {
                logger.error("The directory for unpacking could not be created: '" + root + "'.", e);
                throw new IOException("The directory for unpacking could not be created: '" + root + "'.");
            }

        }

        return root;
    }

    /**
     * Resolve the target of a zip entry below the root folder, rejecting
     * entries that would end up outside of it.
     * @param root the root folder
     * @param entry the entry
     * @return the target file of the entry
     * @throws IOException if the entry points outside of the root folder
     */
    private File resolveEntry(File root, ZipEntry entry) throws IOException
    {
        // Every archive entry name passes through here before anything is created or written on
        // disk. Both createDirectory and createFile depend on this check.
        File target = new File(root, entry.getName());
        String rootPath = root.getCanonicalPath();
        String targetPath = target.getCanonicalPath();

        // Canonical paths resolve ".." segments and symbolic links before the comparison, so an
        // entry such as "../x" below root "/u/7.dir" becomes "/u/x" and is rejected. The separator
        // is appended so that a sibling like "/u/7.dir2/a" does not pass a plain prefix test
        // against "/u/7.dir". An entry that resolves to the root itself, such as "./", is
        // accepted.
        if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator))
        {
            throw new IOException("The entry lies outside of the directory for unpacking: '"
                    + entry.getName() + "'.");
        }

        return target;
    }

    /**
     * Create a directory for a zip entry.
     * @param root the root folder
     * @param entry the entry
     * @throws IOException in case of I/O or access trouble
     */
    private void createDirectory(File root, ZipEntry entry) throws IOException
    {
        File directory = this.resolveEntry(root, entry);

        // An existing directory is accepted, which tolerates duplicate directory entries and a
        // reused root. An existing plain file with the same name is an error.
        if (directory.exists())
        {
            if (!directory.isDirectory())
            {
                throw new IOException("Could not create the directory: '"
                        + directory
                        + "'. A file with that name already exists, and is not a directory.");
            }
        }
        else
        {
            // Archives may list "a/b/c.txt" without separate "a/" or "a/b/" entries. The missing
            // parents are therefore created on demand, both here and in createFile.
            this.ensureParentExists(directory);

            if (!directory.mkdir())
            {
                throw new IOException("Could not create the directory: '"
                        + directory
                        + "'.");
            }
        }
    }

    private void createFile(File root,
            ZipFile archive,
            ZipEntry entry)
            throws IOException
    {

        File file = this.resolveEntry(root, entry);

        if (!file.exists())
        {
            this.ensureParentExists(file);

            // createNewFile returning false right after the existence check means the file could
            // not be created, and this is reported as an error.
            if (!file.createNewFile())
            {
                throw new IOException("Could not create the file: '" + file + "'.");
            }
        }

        FileOutputStream fos = null;
        // Opening the stream truncates any existing file, so a repeated entry name or a reused
        // root keeps only the last content written.
        fos = new FileOutputStream(file);

        InputStream is = null;
        try
        {
        is = archive.getInputStream(entry);

        byte[] buffer = new byte[BUFFER_SIZE];
        int noOfBytesRead = 0;

        // Copies in chunks of BUFFER_SIZE bytes (64 KiB) until read returns -1, writing only the
        // bytes actually read on each pass.
        while ((noOfBytesRead = is.read(buffer, 0, BUFFER_SIZE)) != -1)
        {
            fos.write(buffer, 0, noOfBytesRead);
        }
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            finally
            {
                fos.close();
            }
        }
    }

    /**
     * Encode plain text for display within HTML markup.
     * @param text the text to encode
     * @return the encoded text, or null if the text is null
     */
    private static String escapeHtml(String text)
    {
        // Null yields null; every other input yields a string of at least the same length.
        if (text == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                // Five characters are replaced. For example, "a<b & 'c'" becomes "a&lt;b &amp;
                // &#39;c&#39;".
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void ensureParentExists(File file) throws IOException
    {
        File parent = file.getParentFile();

        // A file without a parent path cannot be placed, so this is reported as an error rather
        // than creating anything.
        if (parent == null)
        {
            logger.error("Could not get the parent for the file: '"
                    + file + "'.");

            throw new IOException("Could not get the parent for the file: '" + file + "'.");
        }

        if (!parent.exists())
        {
            // mkdirs creates every missing level. It returns false on failure, and that is
            // reported as an error.
            if (!parent.mkdirs())
            {
                logger.error("Could not create the directories for the file: '"
                        + file + "'.");
                throw new IOException("Could not create the directories for the file: '" + file + "'.");
            }
        }
    }

}
