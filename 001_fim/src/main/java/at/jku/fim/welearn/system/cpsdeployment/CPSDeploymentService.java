package at.jku.fim.welearn.system.cpsdeployment;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.UploadedFolder;
import at.jku.fim.welearn.objects.file.FileHandler;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.file.ZipFileHandler;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.subsystem.ServiceSubsystem;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * A background thread that deploys the zip packages found in the deploy folder at startup. While
 * it runs, service() answers requests with the progress page.
 */
public class CPSDeploymentService extends Thread implements ServiceSubsystem {

    // logger
    private static final Logger LOGGER = Logger
            .getLogger(CPSDeploymentService.class);

    // location of the deploy folder relative to the context root
    private static final String DEPLOYMENT_DIR = "/deploy";

    // servlet stuff
    private ServletContext serlvetContext;
    private Configuration systemConfiguration;

    // flags
    private volatile boolean done = false;
    /**
     * Set only by shutdown, and only if deployment has not finished.
     */
    private volatile boolean interrupted = false;	// means that running is stopped from outside
    /**
     * Set when the user posts the Confirm button of the finished summary.
     */
    private volatile boolean dismissed = false;		// means that finished is dismissed by user

    // put here all errors that are not assigned to any task
    private List globalErrors = Collections.synchronizedList(new LinkedList());

    // deployment stuff
    private CPSDeploymentTask[] deployTasks;

    /**
     * Creates a new <code>CPSDeployementService</code>.
     * 
     */
    public CPSDeploymentService(Configuration systemConfiguration) {
        super();

        this.systemConfiguration = systemConfiguration;
    }

    /**
     * The context is stored before the thread starts, because run reads it to locate the deploy
     * folder.
     */
    public void startup(ServletConfig config) {
        serlvetContext = config.getServletContext();

        start();
    }

    /**
     * Only raises a flag. run checks it before each task, so a task already in progress still
     * completes.
     */
    public void shutdown() {
    	  if (!done) {
    		  interrupted = true;
    	  }
    }

    /**
     * Examples: while deploying, true. Done with tasks but not yet confirmed, true. Done with no
     * tasks, or confirmed, false. Interrupted, always false.
     */
    public boolean isRunning() {
        // running while not done, or while tasks were discovered
        // but the user has not dismissed the summary yet
        return ((!done || (!dismissed && deployTasks != null)) && !interrupted);
    }

    public boolean service(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        // With nothing deployed there is no page to show, so the request is left to normal
        // handling.
        if (done && deployTasks == null) { // nothing to show
            return false;
        }

        // summary confirmed by the user
        if (request.getParameter("Confirm") != null) {
            // Once done, this makes isRunning false and normal pages take over.
            dismissed = true;// dismissed by user
            return false;
        }

        // The request URI becomes the form action, so Confirm posts back to the same address.
        synchronized (globalErrors) {
            CPSDeploymentOutput.generateOutput(response.getWriter(),
                    request.getRequestURI(), deployTasks, globalErrors, done);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {

        PersistenceManager persistence = PersistenceManager.instance();

        SystemObject rootFolder = null;
        SystemObject adminUser = null;

        // uploads directory used when unpacking packages
        File uploadsDir = null;

        try {

            rootFolder = persistence
                    .load(ObjectIdentifier.ROOT_FOLDER);
            adminUser = persistence
                    .load(ObjectIdentifier.USER_SYSTEM);

            // get uploads path from config
            uploadsDir = new File(systemConfiguration
                    .getString("main.uploads.path"));

        } catch (Exception e) {

            // deployTasks is still null here, so once done is set, service stops intercepting
            // requests.
            LOGGER.error(e);

            globalErrors.add("Unable to retrieve system parameters");

            done = true;

            return;
        }

        // get deployment tasks
        deployTasks = getDeploymentTasks();

        // deploy packages
        if (deployTasks != null && deployTasks.length != 0) {

            // 1) create temporary folder and file wrapper

            Folder tempFolder = null;
            FileWrapper zipFileWrapper = null;
            SystemPath tempFolderPath = null;

            try {

                // create temporary folder so CPS packages are deployed here
                tempFolder = (Folder) createTemporaryFolder(rootFolder,
                        adminUser).mutableInstance();

                // utility path for deleting
                tempFolderPath = SystemObjectHelper.createPath(tempFolder);

            } catch (Exception e) {

                LOGGER.error(e);

                globalErrors
                        .add("Unable to create a temporary WeLearn folder");

                // The tasks are known but none was started, so none of them appears on the page.
                done = true;

                return;
            }

            // execute tasks

            tasks : for (int i = 0; i < deployTasks.length; i++) {

// The interrupt is only checked between tasks. Later tasks stay unstarted and are not rendered.
if (interrupted) break tasks;

                deployTasks[i].setStarted(true);

                // create zip file wrapper
                try {

                    deployTasks[i]
                            .setCurrentStep("Opening the zip file");

                    zipFileWrapper = createFileWrapper(deployTasks[i],
                             tempFolder, adminUser);

                    // Progress checkpoints: 5 opened, 10 validated, 15 checked, 90 unpacked, 95
                    // located, 100 moved.
                    deployTasks[i].setPercentComplete(5);

                } catch (Exception e) {

                    LOGGER.error(e);

                    deployTasks[i].addError(e.getMessage());

                    zipFileWrapper = null;
                }

                // Covers both a thrown exception and the null that createFileWrapper returns for a
                // missing file.
                if (zipFileWrapper == null) {

                    deployTasks[i].addError("Failed to open zip file: "
                            + deployTasks[i].getZipFile().getName());

                    deployTasks[i].setFinished(true);

                    continue;
                }

                // check zip file
                ZipFileHandler zipFileHandler = null;
                try {

                    FileHandler fileHandler = FileSettings.instance()
                            .getFileHandler(zipFileWrapper);

                    // A handler that is not a ZipFileHandler leaves zipFileHandler null, and the
                    // task is reported as an invalid zip file.
                    if (fileHandler instanceof ZipFileHandler) {

                        zipFileHandler = (ZipFileHandler) fileHandler;

                        zipFileHandler.ensureValidZipFile();
                    }

                    deployTasks[i].setPercentComplete(10);

                } catch (Exception e) {

                    LOGGER.error(e);

                    deployTasks[i].addError(e.getMessage());

                    zipFileHandler = null;
                }

                // In this branch the wrapper stays in the temporary folder and is removed along
                // with it.
                if (zipFileHandler == null) {

                    deployTasks[i].addError("Invalid zip file: "
                            + deployTasks[i].getZipFile().getName());

          } else {

                	deployTasks[i].setCurrentStep("Checking the zip file");

                    // cps package or mini site
                    String packageType = null;
                    boolean isCPS = zipFileHandler.isCPSPackage();

                    deployTasks[i].setPercentComplete(15);

                    // convert to cps or simple folder
                    String deployedName = null;
                    try {

                        deployTasks[i]
                                .setCurrentStep("Unpacking the zip file");

                        // isCPSPackage decides between converting to a CPS package and converting
                        // to a plain folder, the mini site.
                        if (!isCPS) { // mini site

                            packageType = "Mini Site";

                            deployedName = zipFileHandler.convertToDirectory(
                                    adminUser, uploadsDir, false);

                            // refresh parent of deployed object
                            persistence.refresh(tempFolder);

                            // manually specify index files for the mini site
                            SystemObject deployed = tempFolder
                                    .findChild(deployedName);

                            // If the unpacked folder cannot be found, its index files are simply
                            // not set. The missing object is reported by the lookup further down.
                            if (deployed != null) {

                                if ((deployed instanceof UploadedFolder)) {

                                    UploadedFolder uploadedFolder = (UploadedFolder) deployed
                                            .mutableInstance();

                                    // The set of file names used as index files of the mini site.
                                    Set indexFiles = new HashSet();

                                    indexFiles.add("index.html");
                                    indexFiles.add("index.htm");
                                    indexFiles.add("default.html");
                                    indexFiles.add("default.htm");
                                    indexFiles.add("help.html");
                                    indexFiles.add("help.htm");

                                    uploadedFolder.setIndexFiles(indexFiles);
                                }

                            }

                        } else {

                            packageType = "CPS";

                            deployedName = zipFileHandler.convertToCPS(
                                    adminUser, uploadsDir, false);
                        }

                        deployTasks[i].setPercentComplete(90);

                    } catch (Exception e) {

                        LOGGER.error(e);

                        deployTasks[i].addError(e.getMessage());

                        deployedName = null;
                    }

                    if (deployedName == null) {

                        deployTasks[i]
                                .addError("Error while unpacking the files of "
                                        + "the " + packageType + " package: "
                                        + deployTasks[i].getZipFile().getName());

                    } else {

                        // find the deployed object
                        SystemObject deployedObject = null;
                        try {

                            deployTasks[i]
                                    .setCurrentStep("Creating the WeLearn "
                                            + packageType + " package");

                            // Refreshing lets findChild see the object that the conversion just
                            // created.
                            persistence.refresh(tempFolder);

                            deployedObject = tempFolder.findChild(deployedName);

                            deployTasks[i].setPercentComplete(95);

                        } catch (Exception e) {

                            LOGGER.error(e);

                            deployTasks[i].addError(e.getMessage());

                            deployedObject = null;
                        }

                        if (deployedObject == null) {

                            deployTasks[i]
                                    .addError("Error while creating the WeLearn "
                                            + packageType + " package");

                            deployTasks[i].setFinished(true);

                        } else {

                            // move the package; on failure report the error
                            // and delete the generated object
                            try {

                                deployTasks[i].setCurrentStep("Moving the "
                                        + "generated " + packageType + " package to: "
                                        + deployTasks[i].getTargetSystemPath());

                                // find target system path entered
                                SystemPath systemPath = new SystemPath(rootFolder);

                                systemPath.changeDirectory(deployTasks[i]
                                        .getTargetSystemPath());

                                // check replace setting
                                if (deployTasks[i].getReplaceTarget()) {

                                    // Replacement is requested only for help packages. Any object
                                    // already holding the target name is deleted first, so the
                                    // package can take that name.
                                    SystemObject nameTaken = systemPath.findObject(deployTasks[i].getTargetName());

                                    if (nameTaken != null) {

                                        SystemObjectHelper.deleteSystemObject(
                                                nameTaken, systemPath, adminUser
                                                        .getOid());
                                    }
                                }

                        		// move the installed site
                                deployedObject = deployedObject.mutableInstance();

                                // move the cps package to target folder
                                tempFolder.removeChild(deployedObject);

                                // The package is detached from the temporary folder before its ACL
                                // is taken from the target folder.
                                SystemObject targetFolder = systemPath
                                        .currentDirectory();

                                // set the correct acl
                                deployedObject.setAcl(targetFolder);

                                // add the deployed site to its target
                                String finalName = SystemObjectHelper
                                        .addWithUniqueName(targetFolder,
                                                deployedObject, deployTasks[i]
                                                        .getTargetName());

                                // addWithUniqueName may return a variant of the target name when
                                // that name is taken. The actual name is shown in the summary.
                                deployTasks[i].setFinalName(finalName);

                                deployTasks[i]
                                        .setCurrentStep("Final package name: "
                                                + finalName);

                                deployTasks[i].setPercentComplete(100);

                            } catch (Exception e) {

                                // add an error stating the fact that the
                                // package has moved unsuccessfully
                                String errorMessage = "Error while moving the generated "
                                        + packageType
                                        + " package to: "
                                        + deployTasks[i].getTargetSystemPath()
                                        + ". Cause: " +
                                        (e.getMessage() != null ? e.getMessage() :
                                           "unknown. ");

                                // The failed package is removed so no orphan is left behind. The
                                // outcome of that removal is appended to the same error message.
                                try {

                                    // delete the object
                                    SystemObjectHelper.deleteSystemObject(
                                            deployedObject, tempFolderPath,
                                            adminUser.getOid());

                                    errorMessage += (" " + packageType + " package deleted. ");

                                } catch (Exception e2) {

                                    errorMessage += (" " + packageType
                                            + " package could not be deleted. ")
                                            + "Cause: "
                                            + (e2.getMessage() != null ?
                                              e2.getMessage() : "unknown. ");
                                }

                                deployTasks[i].addError(errorMessage);
                            }
                        }
                    }

                    // delete the zip file properly
                    try {

                        // The zip wrapper is deleted only after a clean deployment. On error it is
                        // detached from the temporary folder, so deleting that folder does not
                        // take it along.
                        if (deployTasks[i].getErrors().isEmpty()) {

                            // NO error / no need to keep the zip file
                            SystemObjectHelper.deleteSystemObject(
                                    zipFileWrapper, tempFolderPath, adminUser
                                            .getOid());

                        } else {

                            // ERROR / keep the zip file
                            tempFolder.removeChild(zipFileWrapper);
                        }

                    } catch (Exception e) {

                        LOGGER.error(e);

                        // getFinalName is null when the move never succeeded, and the message then
                        // shows null.
                        globalErrors.add(
                                "Unable to delete temporary objects created " +
                                "while deploying " + deployTasks[i].getZipFile().getName()
                                + " to " + deployTasks[i].getTargetSystemPath()
                                + " under the name " + deployTasks[i].getFinalName());
                    }
                }

                // Marks the task finished on every path that reaches here, including an invalid
                // zip file.
                deployTasks[i].setFinished(true);
            }

            // delete temporary folder with any leftovers
            try {

                // Refreshed so the delete sees every leftover child, such as wrappers of invalid
                // zip files.
                persistence.refresh(tempFolder);

                SystemObjectHelper.deleteSystemObject(tempFolder,
                        new SystemPath(rootFolder), adminUser.getOid());

            } catch (Exception e) {

                LOGGER.error(e);

                globalErrors
                        .add("Unable to delete the temporary WeLearn folder " +
                        		"created for the deployment process.");

            }

            // give user some extra time
            // before making the web interface disappear
            try {

                // Holds back done for a second, so the progress page stays up briefly at its final
                // state.
                sleep(1000);

            } catch (InterruptedException consumed) {}

        } // else: nothing to do

        // done deploying
        done = true;
    }

    /**
     * Determines deployment tasks from the zip files found in the deployment
     * folder.
     * 
     * @return The deployment tasks, or <code>null</code> if there are none.
     */
    private CPSDeploymentTask[] getDeploymentTasks() {

        // The deploy folder is resolved inside the web application's context root.
        File deployFolder = new File(serlvetContext
                .getRealPath(DEPLOYMENT_DIR));

        CPSDeploymentTask[] tasks = null;

        if (!deployFolder.exists() || !deployFolder.isDirectory()) {

            return tasks;
        }

        File[] zipFiles = deployFolder.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {

                return name.endsWith("zip");
            }
        });

        if (zipFiles != null && zipFiles.length > 0) {

            tasks = new CPSDeploymentTask[zipFiles.length];

            for (int i = 0; i < zipFiles.length; i++) {

                // For example, "help.zip" becomes "help", "help_CPS.zip" becomes "help_CPS", and
                // "Algebra.zip" becomes "Algebra".
                String name = zipFiles[i].getName().replaceAll("\\.zip", "");

                if ("help".equalsIgnoreCase(name)) {

                    // directly into the help path
                    tasks[i] = new CPSDeploymentTask(zipFiles[i],
                            "/system/topmenu/Help", "User Manual", true);

                } else if (name.length() > 5 && "help_".equalsIgnoreCase
                        (name.substring(0, 5))) {

                    // support multiple help manuals
                    // e.g., the deployment of a help_CPS.zip file translates
                    // to importing a file called CPS inside the help folder

                    String helpName = name.substring(5);

                    tasks[i] = new CPSDeploymentTask(zipFiles[i],
                            "/system/topmenu/Help", helpName, true);

                } else {

                    // these will default to replace = false
                    tasks[i] = new CPSDeploymentTask(zipFiles[i], "/Courses",
                            name, false);

                }
            }
        }

        return tasks;
    }

    /**
     * Creates a temporary folder named "temp" (or a unique variant of it) in
     * the specified parent folder.
     * 
     * @return The temporary folder.
     */
    private Folder createTemporaryFolder(SystemObject parent, SystemObject owner)
            throws PersistenceException, AccessViolationException {

        // create the temporary objects
        Folder tempFolder = new Folder();
        // The folder's ACL is copied from its parent.
        tempFolder.setOwner(owner);
        tempFolder.setAcl(parent);

        // and add it with unique name
        SystemObjectHelper.addWithUniqueName(parent, tempFolder, "temp");

        return tempFolder;
    }

    /**
     * Creates a file wrapper for the specified zip file.
     * 
     * @param deployTask
     *            The task whose zip file is wrapped.
     * @param tempFolder
     *            The temporary folder to use for creating the wrapper.
     * @param owner
     *            The owner of the object to create.
     * @return The wrapper.
     * @throws PersistenceException
     *             Creating the file wrapper has failed.
     * @throws AccessViolationException
     */
    private FileWrapper createFileWrapper(CPSDeploymentTask deployTask,
            Folder tempFolder, SystemObject owner)
            throws PersistenceException, AccessViolationException {

        // create the file wrapper
        FileWrapper fileWrapper = null;

        try {

            fileWrapper = new FileWrapper(deployTask.getZipFile(),
                    "application/zip");

        } catch (FileNotFoundException e) {

            // A missing file yields null, and the caller reports that the zip file could not be
            // opened.
            return null;
        }

        fileWrapper.setSize(deployTask.getZipFile().length());
        fileWrapper.setOwner(owner);
        fileWrapper.setAcl(tempFolder);

        // add it with unique name
        SystemObjectHelper.addWithUniqueName(tempFolder, fileWrapper,
                deployTask.getTargetName());

        return fileWrapper;
    }

}
