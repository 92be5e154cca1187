/*
 * Runs a servlet that starts a persistent object system and turns each HTTP request into a command
 * sent to one system object. init loads and checks the configuration, then sets up logging,
 * uploads and the persistence manager. On first start it builds the root folder, the built-in
 * users and folders and runs the setup script; on every start it runs an optional repair script
 * and checks that the startup object exists. processRequest answers with an error page if
 * configuration failed and lets a running deployment service claim the request first. It then
 * either streams data for a "/wldata/" URI or runs an Operate, ChangeProperties or GetStream
 * command. Per-session state is an Environment stored under the "environment" session attribute,
 * holding the user, the window manager and the active list of open object instances.
 */
package at.jku.fim.welearn.system;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.Shell;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRightsManager;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.SessionLogoutListener;
import at.jku.fim.welearn.objects.user.UsersFolder;
import at.jku.fim.welearn.objects.winman.WindowManager;
import at.jku.fim.welearn.persistence.ObjectNotFoundException;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.persistence.disk.DiskManager;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Refresher;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.engine.RenderEngine;
import at.jku.fim.welearn.rendering.engine.html.StandardDesign;
import at.jku.fim.welearn.system.cpsdeployment.CPSDeploymentService;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SpecialObjectException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.PermissionException;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.system.update.Updater;
import at.jku.fim.welearn.util.ldap.LdapGlobalConfig;
import at.jku.fim.welearn.wldm.MigrationException;
import at.jku.fim.welearn.wldm.WeLearn21xObjectUpdate;

import at.jku.fim.welearn.util.MultipartWrapper;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * If init fails to load the configuration, only validConfiguration and the error message are set
 * and the rest of init is skipped, so every request routed through processRequest gets the error
 * page instead of reaching the object system.
 */
public class Kernel extends HttpServlet {
    /**
     * Specifies the version of the configuration file format required by this
     * version of WeLearn.
     */
    private final static String REQUIRED_CONFIGURATION_VERSION = "2.3.1";
    /**
     * Looked up by loadConfiguration inside the web application's /system directory, not the /conf
     * directory that holds the user config marker.
     */
    private final static String MAIN_CONFIG_FILENAME = "config.xml";

    /**
     * Key object required for creating the special system objects.
     */
    public class AccessKey {
        /**
         * A private constructor lets only code inside Kernel create keys, and
         * SystemObject.specialObject takes one when it creates objects with fixed identifiers such
         * as the root folder and the built-in users.
         */
        private AccessKey() {

        }
    }

    private static final Logger logger = Logger.getLogger(Kernel.class);

    private static final String SHORT_DESCRIPTION = "WeLearn R2 - (c) 2002-2006 Sample Lab";
    /**
     * Marks a data request: isDataRequest looks for it between two slashes, and handleDataRequest
     * reads the object id, instance number and data path after it, as in
     * ".../wldata/<oid>/<inst>/<path>".
     */
    public static final String DATA_REQUEST_MONIKER = "wldata";

    /**
     * Names given to the built-in objects by createSpecialObjects; "system" is used both as a user
     * login and as the name of the system folder.
     */
    private static final String USERS_FOLDER_NAME = "users";
    private static final String USER_EVERYBODY_NAME = "everybody";
    private static final String USER_OWNER_NAME = "owner";
    private static final String USER_SYSTEM_NAME = "system";
    private static final String GROUPS_FOLDER_NAME = "groups";
    private static final String RIGHTS_FOLDER_NAME = "rights";
    private static final String SYSTEM_FOLDER_NAME = "system";

    /**
     * Request parameter holding the request count a page was built with; it is compared with the
     * active list's count to detect reloads, and new references carry the stored count plus one.
     */
    private static final String REQUEST_COUNT = "rc";

    /**
     * Environment variable keys filled by changeUser with the user's login and a fixed language
     * code.
     */
    public static final String USERNAME_VAR = "USERNAME";
    public static final String LANG_VAR = "LANG";

    /**
     * Request parameter that picks the command in processRequest; a missing value means operate,
     * and a value matching none of the three command strings runs no command.
     */
    public static final String COMMAND_MONIKER = "krnlcmd";
    public static final String OPERATE_CMD = "operate";
    public static final String CHANGE_PROPERTIES_CMD = "chgprp";
    public static final String GET_STREAM_CMD = "stream";

    /**
     * Together these name the target object and which open instance of it in the session's active
     * list; getSessionParam turns them into a SessionParams.
     */
    public static final String OID_PARAM = "oid";
    public static final String INSTANCE_PARAM = "inst";

    /**
     * Session attribute key under which initializeSession stores the Environment that every
     * request handler reads back.
     */
    public static final String ENVIRONMENT = "environment";

    /**
     * Both defaults point at the same path; changeUser uses DEFAULT_WINDOW_MANAGER, and init uses
     * DEFAULT_STARTUP only when the configuration has no startup object.
     */
    private static final String DEFAULT_WINDOW_MANAGER = "/system/winman";
    private static final String DEFAULT_STARTUP = "/system/winman";
    /**
     * Resolved against the web application root by initializeSystem, after any leading slash is
     * removed.
     */
    private static final String DEFAULT_SETUP_SCRIPT = "system/setup.scr";

    /**
     * Name given to the file settings object, which is created under the system folder and found
     * again by its fixed identifier.
     */
    private static final String FILE_SETTINGS = "FileSettings";

    /**
     * Default time out period for waiting for a lock on an object ID, in
     * milliseconds. A value of up to 5000 milliseconds (i.e. five seconds)
     * should be reasonable.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    /**
     * A single render engine per servlet instance, shared by every request that this servlet
     * handles.
     */
    private RenderEngine renderEngine = new StandardDesign();

    private File uploadDirectory;
    /**
     * The starting value of 600 * 1024 * 1024 = 629145600 bytes is replaced by initUploader, which
     * reads the configured size in megabytes with the same default of 600.
     */
    private int maxUploadSize = 600 * 1024 * 1024;

    // The configuration validity is set to false only if there was an error
    // while trying to load the configuration for the system.
    private boolean validConfiguration = false;

    /**
     * Shown by ensureConfigured inside an HTML paragraph, which is why init joins the cause to it
     * with a "<br>" tag.
     */
    private String configurationErrorMessage;

    /**
     * Stays null when loadConfiguration fails; every other init step and the request handlers read
     * settings from it.
     */
    private Configuration configuration;

    /**
     * Only the existence of this file in /conf is checked; its content is not read here.
     */
    private static final String USER_CONFIG_FILENAME = "user.config";

    /**
     * Created at the end of init; processRequest shuts it down and sets this field to null once it
     * reports it is no longer running.
     */
    private CPSDeploymentService cpsDeploymentService;

    /**
     * Order matters: the configuration must load before the logger, uploader and persistence
     * manager are set up, because they read it, and the persistence manager must be ready before
     * isSystemInitialized loads the root folder through it.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // Lets AWT classes run on a server that has no display.
        System.setProperty("java.awt.headless", "true");
        
        // Kept in the servlet context so processRequest can build the redirect target for data
        // requests that arrive in a new session.
        getServletContext().setAttribute("welearn.servlet.name", config.getServletName());

        try {
            this.configuration = loadConfiguration();
            // LDAP settings are initialized from the same configuration; both calls must succeed
            // before the configuration counts as valid.
            LdapGlobalConfig.initialize(this.configuration);
            this.validConfiguration = true;
        } catch (InvalidConfigurationException ioe) {
            this.validConfiguration = false;
            this.configurationErrorMessage = ioe.getMessage();
            // The cause's message is appended only when both the cause and its message are
            // non-null, so a cause without a message adds nothing.
            if (ioe.getCause() != null) {
                if (ioe.getCause().getMessage() != null) {
                    this.configurationErrorMessage += "<br>Reason: " + ioe.getCause().getMessage();
                }
            }

            ioe.printStackTrace();
            // Returning instead of throwing keeps the servlet in service, so requests can show the
            // configuration error page.
            return;
        }

        initLogger();
        initUploader();
        initPm();
        AuditorFactory.configure(this.configuration);

        // On first start the virtual file system is created and the setup script runs; later
        // starts skip this.
        if (!isSystemInitialized()) {
            initializeSystem();
        }

        // Runs on every start after any first-time setup, so a repair script can rely on the root
        // folder and built-in objects existing.
        searchAndExecuteRepairScript(config);

        // The startup object is only checked for existence here; the object found is not kept
        // after init.
        String startup = this.configuration.getString("main.initialization.startup_object");
        if (startup == null) {
            startup = DEFAULT_STARTUP;
        }

        SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        SystemObject start = null;
        try {
            start = sp.findObject(startup);
        } catch (PersistenceException e) {
            throw new ServletException("Error loading the start object", e);
        } catch (InvalidPathException e) {
            throw new ServletException("Invalid path to the start object", e);
        }

        // Throwing ServletException from init stops the container from putting this servlet into
        // service.
        if (start == null) {
            throw new ServletException("Start object not found");
        }

        Updater.update(config.getServletContext());

        // File settings are loaded by their fixed identifier; any failure here is only logged and
        // init continues.
        try {
            FileSettings fileSettings = (FileSettings) PersistenceManager.instance().load(ObjectIdentifier.FILE_SETTINGS, true);
            if (fileSettings != null) {
                fileSettings.initialize(getServletContext());
            }
        } catch (Exception e) {
            logger.error(e);
        }

        // Defaults to false; when true, the root folder is loaded first and then a migration runs
        // over the persistence and uploads directories, and migration errors are only logged.
        boolean updatewrappedobjects = this.configuration.getBoolean("internal.updatewrappedobjects", false);

        if (updatewrappedobjects) {
            // update wrapped objects
            PersistenceManager pm = PersistenceManager.instance();

            try {
                pm.load(ObjectIdentifier.ROOT_FOLDER, true);
            } catch (ObjectNotFoundException e) {
                throw new ServletException("Unable to access root folder of the virtual file system - object not found", e);
            } catch (PersistenceException e) {
                throw new ServletException("Unable to access root folder of the virtual file system - persistence exception", e);
            }

            WeLearn21xObjectUpdate wpu = new WeLearn21xObjectUpdate();
            try {
                wpu.update(new File(this.configuration.getString("main.persistence.path")), new File(this.configuration.getString("main.uploads.path")));
            } catch (MigrationException e) {
                logger.error(e);
            }
        }

        // Statistics rights handling receives the same global configuration as the rest of the
        // system.
        StatisticsRightsManager.setGlobalConfiguration(configuration);

        if (this.validConfiguration) {
            // The deployment service starts last, after persistence and the startup object are
            // ready, and gets the servlet config for its own startup.
            this.cpsDeploymentService = new CPSDeploymentService(this.configuration);
            this.cpsDeploymentService.startup(config);

            // wait a second after starting the CPS deployment
            try {
                // The thread pauses for one second after startup; an interrupt only ends the pause
                // early.
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                // do nothing on interruption...
            }
        }
    }

    /**
     * Loads the configuration for the system.
     *
     * @return the configuration used for the system
     *
     * @throws InvalidConfigurationException
     *             if the configuration is not valid
     */
    private Configuration loadConfiguration() throws InvalidConfigurationException {
        // The configuration files live in the web application itself: the marker under /conf and
        // the main descriptor under /system.
        File userconfigFile = new File(getServletContext().getRealPath("/conf"), USER_CONFIG_FILENAME);

        if (!userconfigFile.exists()) {
            throw new InvalidConfigurationException("It appears that you have not run the WeLearn Configurator before starting the system. Please " + "stop the server, run the WeLearn Configurator (using 'configurator.bat', or 'configurator.sh' from the " + "directory where you have installed WeLearn) and then start the server again. You will only need to carry " + "out this process once.");
        }

        String systemDir = getServletContext().getRealPath("/system");

        // As in the configuration tool: values with commas (an LDAP DN) stay whole.
        AbstractConfiguration.setDelimiter((char) 0);
        // The factory reads the main file as a descriptor and builds the combined Configuration
        // from it.
        ConfigurationFactory factory = new ConfigurationFactory();

        File mainFile = new File(systemDir, Kernel.MAIN_CONFIG_FILENAME);
        if (!mainFile.exists()) {
            throw new InvalidConfigurationException("Unable to load configuration file: " + mainFile.getAbsolutePath());
        }
        try {
            // A MalformedURLException from converting the file path is wrapped so the caller sees
            // one exception type.
            factory.setConfigurationURL(mainFile.toURL());
        } catch (MalformedURLException murle) {
            throw new InvalidConfigurationException("Unable to load configuration file: " + mainFile.getAbsolutePath(), murle);
        }

        Configuration config;
        try {
            config = factory.getConfiguration();
        } catch (ConfigurationException ce) {
            // Parse or load errors in the configuration become InvalidConfigurationException, and
            // init adds the cause's message to the error page.
            throw new InvalidConfigurationException("Unable to load configuration file: " + mainFile.getAbsolutePath(), ce);
        }

        // Check that the version ID in the configuration is the required one:
        if (!REQUIRED_CONFIGURATION_VERSION.equals(config.getString("configuration_version"))) {
            // The comparison is an exact string match, so a missing key (null) or any other
            // version string, older or newer, is rejected.
            throw new InvalidConfigurationException("It appears that you have an old (or corrupted) configuration file " + ". Please stop the server, run the WeLearn Configurator (using 'configurator.bat', or " + "'configurator.sh' from the directory where you have installed WeLearn) and then " + "start the server again. You will only need to carry out this process once."

            );
        }

        // A configuration is only returned when the marker file and main file exist, the file
        // loads and the version matches.
        return config;
    } // end of loadConfiguration method

    public void destroy() {
        // Shuts down the auditing subsystem that init configured with AuditorFactory.configure.
        AuditorFactory.shutdown();
    }

    /**
     * Processes the request.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Kept as a separate variable because it is replaced by the multipart wrapper further
        // down, while the original request stays unchanged.
        HttpServletRequest req = request;

        // The configuration check comes first, since every later step relies on the persistence
        // manager and configuration set up in init.
        if (!ensureConfigured(req, response)) {
            return;
        }

        // The deployment service gets the first chance at each request and answers it fully when
        // service returns true; once it stops running it is shut down once and dropped, so later
        // requests skip it.
        if (this.cpsDeploymentService != null) {
            if (this.cpsDeploymentService.isRunning()) {
                if (this.cpsDeploymentService.service(req, response)) {
                    return;
                }
            } else {
                this.cpsDeploymentService.shutdown();
                this.cpsDeploymentService = null;
            }
        }

        // getSession creates a session when none exists, and a newly created one takes the else
        // branch below.
        HttpSession session = req.getSession();
        try {
            // Updates the logout listener's last interaction time; any exception, such as a
            // ClassCastException when the attribute holds another type, is ignored so the request
            // still goes on.
            Object listener = session.getAttribute("logout_listener");
            if (listener != null) {
                ((SessionLogoutListener) listener).setLastInteractionTime(new Date());
            }
        } catch (Exception ex) {
        }

        if (!session.isNew()) {
            // Data requests skip multipart wrapping and command dispatch entirely.
            if (isDataRequest(req)) {
                handleDataRequest(req, response);
                return;
            }

            // content type of the request; multipart requests carry file uploads
            String contentType = req.getHeader("Content-Type");

            // Only multipart bodies are wrapped. If wrapping fails (a body over the upload limit, a
            // failed write), the request is answered with an error and no command runs.
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                try {
                    // Uploaded files go to the directory set by initUploader, and the body size is
                    // capped at maxUploadSize.
                    req = new MultipartWrapper(req, this.uploadDirectory.getAbsolutePath(), this.maxUploadSize, // maximum
                                                                                            // upload
                                                                                            // size
                            new DefaultFileRenamePolicy());
                } catch (Exception e) {
                    logger.error("The multipart request could not be read.", e);
                    // Chooses 413 when the declared length is over the limit, for example 700 MiB
                    // against the default 629145600 bytes, and 500 otherwise; a length of -1,
                    // meaning unknown, gives 500.
                    response.sendError(req.getContentLength() > this.maxUploadSize ? HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE
                            : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                    return;
                }
            }

            // Read after wrapping, so for multipart bodies the parameter comes through the
            // wrapper.
            String command = req.getParameter(Kernel.COMMAND_MONIKER);

            if (command == null) {
                command = OPERATE_CMD;
            }

            if (command.equals(OPERATE_CMD)) {
                doOperate(req, response);
            } else if (command.equals(CHANGE_PROPERTIES_CMD)) {
                doChangeProperties(req, response);
            } else if (command.equals(GET_STREAM_CMD)) {
                doGetStream(req, response);
            }
        } else {
            // The configured timeout is in minutes and the session API takes seconds, so the
            // default of 30 gives 60 * 30 = 1800 seconds.
            req.getSession().setMaxInactiveInterval(60 * this.configuration.getInt("main.session.timeout", 30));
            // The URL is the context path plus the servlet path, with encodeRedirectURL adding the
            // session id when cookies cannot be used.
            String url = response.encodeRedirectURL(req.getContextPath() + req.getServletPath());

            // When the servlet path ends with the data moniker, the moniker is cut off and
            // replaced by the servlet name stored in init, e.g. "/ctx/wldata" becomes "/ctx/" plus
            // that name.
            if (url.endsWith(Kernel.DATA_REQUEST_MONIKER)) {
                causeRedirect(req, response, url.substring(0, url.lastIndexOf(Kernel.DATA_REQUEST_MONIKER)) + req.getSession().getServletContext().getAttribute("welearn.servlet.name"));
            } else {
                // For a new session getSessionParam ignores any oid and targets the window
                // manager.
                doOperate(req, response);
            }
        }
    }

    /**
     * Writes a plain HTML page containing the stored error message and returns false, telling the
     * caller to stop handling the request.
     */
    private boolean ensureConfigured(HttpServletRequest req, HttpServletResponse response) throws IOException {
        if (!this.validConfiguration) {

            PrintWriter pw = response.getWriter();
            pw.write("<html><head><title>WeLearn Configuration Error</title></head>\n");
            pw.write("<body><h1>WeLearn Configuration Error</h1>\n");
            pw.write("<p>" + this.configurationErrorMessage + "</p>");
            pw.write("</body></html>");

            return false;
        }

        return true;
    }

    /**
     * True when the moniker appears anywhere in the URI between two slashes:
     * "/ctx/k/wldata/12/0/a.png" matches, while "/ctx/wldata" without a trailing slash does not.
     */
    private boolean isDataRequest(HttpServletRequest request) {
        // test whether the request uri is a data request

        String uri = request.getRequestURI();

        if (uri.indexOf("/" + DATA_REQUEST_MONIKER + "/") != -1) {
            return true;
        } else
            return false;
    }

    /**
     * Example: "/ctx/k/wldata/abc/3/img%20a.png" gives oid "abc", instance 3 and data path "img
     * a.png"; a URI with fewer slashes makes substring throw, and a non-numeric instance makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void handleDataRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        HttpSession session = request.getSession();

        // Makes sure the session holds an Environment before it is read below.
        initializeSession(session);

        String uri = request.getRequestURI();
        // The search starts after the last occurrence of the moniker plus one character for its
        // trailing slash.
        int start = uri.lastIndexOf(DATA_REQUEST_MONIKER) + DATA_REQUEST_MONIKER.length() + 1;
        int end = uri.indexOf('/', start);
        String oid = uri.substring(start, end);

        start = end + 1;
        end = uri.indexOf('/', start);
        String inst = uri.substring(start, end);

        int instance = Integer.valueOf(inst);

        // The rest of the URI after the instance is the data path, decoded as UTF-8; URLDecoder
        // also turns '+' into a space.
        String dataPath = URLDecoder.decode(uri.substring(end + 1), "UTF-8");

        if (oid != null) {

            ObjectIdentifier objectIdentifier;
            try {
                // An id that ObjectIdentifier rejects ends the request with a ServletException.
                objectIdentifier = new ObjectIdentifier(oid);
            } catch (InvalidOidException ioe) {
                throw new ServletException("invalid oid in request", ioe);
            }

            SessionParams sp = new SessionParams();
            PersistenceManager pm = PersistenceManager.instance();

            sp.environment = (Environment) session.getAttribute(ENVIRONMENT);
            sp.activeList = sp.environment.getActiveList();

            // A negative instance always loads the object from storage and registers a new
            // instance; here, unlike in getSessionParam, an existing active instance is never
            // reused.
            if (instance < 0) {
                try {
                    sp.sysobj = pm.load(objectIdentifier, true);
                } catch (PersistenceException pe) {
                    throw new ServletException("unable to load SystemObject", pe);
                }

                sp.instance = sp.activeList.add(sp.sysobj);
            } else {
                // A non-negative instance must already be open in this session's active list,
                // otherwise the request fails.
                sp.sysobj = sp.activeList.get(objectIdentifier, instance);
                if (sp.sysobj == null) {
                    throw new ServletException("specified SystemObject not found (Instance: " + instance + ", Oid: " + objectIdentifier + ')');
                }
                sp.instance = instance;
            }

            int rc = getIntParameter(request, REQUEST_COUNT);

            int rc2 = sp.activeList.requestCount(sp.sysobj);

            // A page counts as reloaded only when both counts are valid and the page's count is
            // lower than the stored one: rc 2 against a stored 3 is a reload, while rc 3 against
            // 3, or a missing rc read as -1, is not.
            boolean reloading = rc >= 0 && rc2 >= 0 && rc < rc2;

            // The stored count is raised only after it was read above, so the comparison uses the
            // value from before this request.
            sp.activeList.increaseRequestCount(sp.sysobj);

            InetReferenceFactory factory = makeFactory(sp, request);

            // Links generated for this page carry the pre-increment count plus one, matching the
            // stored count a later request compares against.
            factory.addParameter(REQUEST_COUNT, Integer.toString(rc2 + 1));
            factory.addParameter(COMMAND_MONIKER, OPERATE_CMD);

            // Unlike doGetStream, this command gets the data path from the URI and no
            // configuration.
            GetStream getStream = new GetStream();
            getStream.setEnvironment(sp.environment);
            getStream.setSession(request.getSession());
            getStream.setReloaded(reloading);
            getStream.setReferenceFactory(factory);
            getStream.setRequest(request);
            getStream.setDataPath(dataPath);
            getStream.setResourcePath("resources/");

            try {
                sp.sysobj.doCommand(getStream);
            } catch (AccessViolationException avex) {
                throw new ServletException("error sending doCommand(GetStream)", avex);
            } catch (PersistenceException pex) {
                throw new ServletException("error sending doCommand(GetStream)", pex);
            }

            // Whatever output the object placed on the command is turned into the HTTP response by
            // the shared render engine.
            renderEngine.render(getStream.getOutput(), response);
        } else {
            throw new ServletException("Error while extracting an oid from the request URL: " + uri);
        }
    }

    /**
     * Same flow as a data request, but the object comes from the oid and inst parameters through
     * getSessionParam, and the command gets the configuration instead of a data path.
     */
    private void doGetStream(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        SessionParams sp = getSessionParam(request);

        int rc = getIntParameter(request, REQUEST_COUNT);

        int rc2 = sp.activeList.requestCount(sp.sysobj);

        // Same reload rule as in handleDataRequest: a lower page count than the stored count marks
        // a reload.
        boolean reloading = rc >= 0 && rc2 >= 0 && rc < rc2;

        sp.activeList.increaseRequestCount(sp.sysobj);

        InetReferenceFactory factory = makeFactory(sp, request);

        factory.addParameter(REQUEST_COUNT, Integer.toString(rc2 + 1));
        factory.addParameter(COMMAND_MONIKER, OPERATE_CMD);

        GetStream getStream = new GetStream();
        getStream.setEnvironment(sp.environment);
        getStream.setSession(request.getSession());
        getStream.setReloaded(reloading);
        getStream.setReferenceFactory(factory);
        getStream.setRequest(request);
        getStream.setConfiguration(this.configuration);
        getStream.setResourcePath("resources/");

        try {
            sp.sysobj.doCommand(getStream);
        } catch (AccessViolationException avex) {
            throw new ServletException("error sending doCommand(GetStream)", avex);
        } catch (PersistenceException pex) {
            throw new ServletException("error sending doCommand(GetStream)", pex);
        }

        renderEngine.render(getStream.getOutput(), response);
    }

    /**
     * The window manager sees the command before the object handles it and again afterwards
     * through handleOutput, so it can shape the output before rendering.
     */
    private void doOperate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        SessionParams sp = getSessionParam(request);

        int rc = getIntParameter(request, REQUEST_COUNT);

        int rc2 = sp.activeList.requestCount(sp.sysobj);

        boolean reloading = rc >= 0 && rc2 >= 0 && rc < rc2;

        sp.activeList.increaseRequestCount(sp.sysobj);

        InetReferenceFactory factory = makeFactory(sp, request);

        factory.addParameter(REQUEST_COUNT, Integer.toString(rc2 + 1));
        // Links generated from this page send the operate command again, so follow-up requests
        // return here.
        factory.addParameter(COMMAND_MONIKER, OPERATE_CMD);

        Operate operate = new Operate();
        operate.setEnvironment(sp.environment);
        operate.setSession(request.getSession());
        operate.setReloaded(reloading);
        operate.setReferenceFactory(factory);
        operate.setRequest(request);
        operate.setConfiguration(this.configuration);
        operate.setResourcePath("resources/");

        try {
            WindowManager wm = sp.environment.getWindowManager();
            wm.preprocess(operate, sp.sysobj);
            sp.sysobj.doCommand(operate);
            sp.environment.getWindowManager().handleOutput(operate, sp.sysobj);
        } catch (AccessViolationException avex) {
            throw new ServletException("error sending doCommand(Operate)", avex);
        } catch (PersistenceException pex) {
            throw new ServletException("error sending doCommand(Operate)", pex);
        }

        renderEngine.render(operate.getOutput(), response);
    }

    /**
     * Links on this page carry the change-properties command, so a multi-step property dialog
     * keeps coming back here.
     */
    private void doChangeProperties(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        SessionParams sp = getSessionParam(request);

        int rc = getIntParameter(request, REQUEST_COUNT);

        int rc2 = sp.activeList.requestCount(sp.sysobj);

        boolean reloading = rc >= 0 && rc2 >= 0 && rc < rc2;

        sp.activeList.increaseRequestCount(sp.sysobj);

        InetReferenceFactory factory = makeFactory(sp, request);

        factory.addParameter(REQUEST_COUNT, Integer.toString(rc2 + 1));
        factory.addParameter(COMMAND_MONIKER, CHANGE_PROPERTIES_CMD);

        ChangeProperties changeProperties = new ChangeProperties();
        changeProperties.setEnvironment(sp.environment);
        changeProperties.setSession(request.getSession());
        changeProperties.setReloaded(reloading);
        changeProperties.setReferenceFactory(factory);
        changeProperties.setRequest(request);
        changeProperties.setResourcePath("resources/");

        try {
            sp.sysobj.doCommand(changeProperties);
            // When the first call leaves the command in its initial state, it is sent a second
            // time so the object can produce its first real step.
            if (changeProperties.isInit()) {
                sp.sysobj.doCommand(changeProperties);
            }
        } catch (AccessViolationException avex) {
            throw new ServletException("error sending doCommand(Operate)", avex);
        } catch (PersistenceException pex) {
            throw new ServletException("error sending doCommand(Operate)", pex);
        }

        SystemObjectOutput out;

        // A finished dialog removes this instance from the active list and renders a page whose
        // script closes the browser window instead of showing the command's output.
        if (changeProperties.isFinished()) {
            sp.activeList.remove(sp.sysobj);
            SingleOutput so = new SingleOutput(sp.sysobj);
            JavaScript closeWin = new JavaScript();
            closeWin.addSourceCode("self.close()");
            so.addElement(closeWin);
            out = so;
        } else {
            out = changeProperties.getOutput();
        }

        renderEngine.render(out, response);
    }

    /**
     * Returns -1 for a missing or non-numeric value, e.g. "abc" gives -1 and "7" gives 7; callers
     * treat any negative as "not given", so an explicit "-1" looks the same as a missing one.
     */
    private int getIntParameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);

        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return -1;
            }
        } else
            return -1;
    }

    /**
     * getRequestURL holds the scheme, host and path without the query string, so references built
     * by the factory point back at this servlet; the factory also gets the object's oid and
     * instance.
     */
    private InetReferenceFactory makeFactory(SessionParams sp, HttpServletRequest request) throws ServletException {
        URI uri;

        try {
            uri = new URI(new String(request.getRequestURL()));
        } catch (URISyntaxException usex) {
            throw new ServletException(usex);
        }

        InetReferenceFactory factory = new InetReferenceFactory(uri, sp.sysobj.getOid(), sp.instance);

        return factory;
    }

    /**
     * Resolves which object instance a request targets. A new session or a missing oid selects the
     * window manager's instance and ignores inst. Otherwise, inst -1 (missing or non-numeric)
     * reuses an open instance of that oid or loads and registers one, any other negative always
     * loads and registers a new instance, and a non-negative inst must already be open.
     */
    private SessionParams getSessionParam(HttpServletRequest request) throws ServletException {

        ObjectIdentifier koid;
        int instance;
        HttpSession session = request.getSession();

        initializeSession(session);

        String oid = request.getParameter(OID_PARAM);

        // Relies on initializeSession having stored an Environment with a window manager, which
        // changeUser sets up.
        if (session.isNew() || oid == null) {
            // Session is new or no oid was given, showing the window manager

            Environment env = (Environment) session.getAttribute(ENVIRONMENT);
            
            WindowManager wm = env.getWindowManager();

            koid = wm.getOid();
            instance = env.getActiveList().instance(wm.getSystemObject());
        } else {
            try {
                koid = new ObjectIdentifier(oid);
            } catch (InvalidOidException ioe) {
                throw new ServletException("invalid oid in request", ioe);
            }

            instance = getIntParameter(request, INSTANCE_PARAM);
        }

        SessionParams sp = new SessionParams();
        PersistenceManager pm = PersistenceManager.instance();

        sp.environment = (Environment) session.getAttribute(ENVIRONMENT);
        sp.activeList = sp.environment.getActiveList();

        // Example: oid given with inst missing → -1 → an already open instance is reused; inst
        // "-2" → a fresh copy is loaded and gets its own instance number from add.
        if (instance < 0) {
            if (instance == -1) {
                sp.sysobj = sp.activeList.get(koid);
                if (sp.sysobj != null) {
                    sp.instance = sp.activeList.instance(sp.sysobj);
                } else {
                    // not found in activeList, must be loaded
                    // from persistent storage
                    try {
                        sp.sysobj = pm.load(koid, true);
                    } catch (PersistenceException pe) {
                        throw new ServletException("unable to load SystemObject", pe);
                    }

                    sp.instance = sp.activeList.add(sp.sysobj);
                }
            } else {
                try {
                    sp.sysobj = pm.load(koid, true);
                } catch (PersistenceException pe) {
                    throw new ServletException("unable to load SystemObject", pe);
                }

                sp.instance = sp.activeList.add(sp.sysobj);
            }
        } else {
            // Looks up the exact instance; an inst that was never opened or was removed from the
            // list ends the request with a ServletException.
            sp.sysobj = sp.activeList.get(koid, instance);
            if (sp.sysobj == null) {
                throw new ServletException("specified SystemObject not found (Instance: " + instance + ", Oid: " + koid + ')');
            }
            sp.instance = instance;
        }

        return sp;
    }

    /**
     * Initializes the environment for the user's session, if this was not done before.
     */
    private void initializeSession(HttpSession session) {
        // Runs once per session: the Environment is stored before changeUser runs, so if
        // changeUser fails the failure is only logged and later calls do not try again.
        Environment environment = (Environment) session.getAttribute(ENVIRONMENT);
    
        if (environment == null) {
            environment = new Environment();
            environment.setActiveList(new ActiveList());
            session.setAttribute(ENVIRONMENT, environment);
            
            try {
                // Every new session starts as the 'everybody' user.
                changeUser(ObjectIdentifier.USER_EVERYBODY, environment);
            } catch (PersistenceException e) {
                logger.error("Unable to set the current user to 'everybody'.", e);
            }
        }
    }

    /**
     * Sets the id of the user in the specified environment, and also loads the appropriate
     * window manager and initializes it.
     * 
     * @param koid
     *            The identifier of the user
     * @param environment
     *            The environment for which the new user will be set
     * @throws PersistenceException
     */
    public static void changeUser(ObjectIdentifier koid, Environment environment) throws PersistenceException {
        // Sets the user id first, then loads the Person by that id; the language variable is
        // always set to "de" whatever the user.
        PersistenceManager pm = PersistenceManager.instance();

        environment.setUserId(koid);

        Person user = (Person) pm.load(koid);
        environment.addVariable(USERNAME_VAR, user.getLogin());

        environment.addVariable(LANG_VAR, "de");

        try {
            // A window manager is loaded only when the environment has none, so changing the user
            // of an existing environment keeps its window manager.
            if (environment.getWindowManager() == null) {
                String winManPath = DEFAULT_WINDOW_MANAGER;

                SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
                WindowManager winman = (WindowManager) sp.findObject(winManPath, true);

                if (winman == null) {
                    logger.error("Window manager not found");

                    throw new PersistenceException("Window manager not found: " + winManPath);
                }

                environment.setWindowManager(winman);
                // The window manager's object is added to the active list before initialize, so
                // getSessionParam can later find its instance.
                environment.getActiveList().add(winman.getSystemObject());

                winman.initialize();
            }

            return;
        } catch (PersistenceException e) {
            // Each failure is logged and rethrown as PersistenceException, the only checked
            // exception this method declares.
            logger.error("Unable to initialize the window manager for the current user's environment.", e);

            throw new PersistenceException("Unable to initialize the window manager for the current user's environment.", e);
        } catch (InvalidPathException e) {
            logger.error("Unable to initialize the window manager for the current user's environment.", e);

            throw new PersistenceException("Unable to initialize the window manager for the current user's environment.", e);
        } catch (AccessViolationException e) {
            logger.error("Unable to initialize the window manager for the current user's environment.", e);

            throw new PersistenceException("Unable to initialize the window manager for the current user's environment.", e);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the
    // code.">

    /**
     * Handles the HTTP <code>GET</code> method.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST requests take the same path through processRequest.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return SHORT_DESCRIPTION;
    }
    // </editor-fold>

    /**
     * Initializes the directory where files uploaded by users will be kept, and the maximum upload size.
     *
     * @throws ServletException
     */
    private void initUploader() throws ServletException {
        // prepareDirectory fails init when the path is missing, names a file, or cannot be
        // created.
        this.uploadDirectory = prepareDirectory(this.configuration, "main.uploads.path", "file uploading");

        // The configured size is in megabytes: 10 gives 10485760 bytes, while values of 2048 or
        // more overflow int and wrap around.
        this.maxUploadSize = this.configuration.getInt("main.uploads.max_size", 600) * 1024 * 1024;
    }

    /**
     * Initializes the logger used by WeLearn.
     */
    private void initLogger() {
        // The logger file setting is taken relative to the web application root.
        String realPath = getServletContext().getRealPath("/");

        String logProps = this.configuration.getString("main.initialization.logger_init_file");

        boolean configLoaded = false;
        if (logProps != null) {
            // First attempt to load the configuration from the properties file:
            while (logProps.startsWith(File.separator)) {
                logProps = logProps.substring(1);
            }

            File logPropsFile = new File(realPath + File.separator + logProps);

            if (logPropsFile.exists()) {
                // Set as soon as the file exists, so a failure while reading it only prints a
                // message and BasicConfigurator is not used.
                configLoaded = true;

                try {

                    Properties props = new Properties();
                    try {
                        props.load(new FileInputStream(logPropsFile.getAbsolutePath()));

                        // Second, if we can overwrite the log file location in the properties file:
                        String logPath = this.configuration.getString("main.logging.path");
                        // A non-empty logging path overrides the LOCAL appender's file with a
                        // fixed file name in that directory, but only when the directory exists or
                        // can be made and is a directory.
                        if (logPath != null && logPath.length() > 0) {
                            File logPathFile = new File(logPath);
                            if (logPathFile.exists() || logPathFile.mkdirs()) {
                                if (logPathFile.isDirectory()) {
                                    String viewPath = logPath;

                                    // A missing trailing separator is added, so "/var/log/app" and
                                    // "/var/log/app/" give the same file path.
                                    if (!viewPath.endsWith(File.separator)) {
                                        viewPath += File.separator;
                                    }

                                    // - Set via the File appender:
                                    props.setProperty("log4j.appender.LOCAL.File", viewPath + "welearn.log");
                                }
                            }
                        }

                        PropertyConfigurator.configure(props);
                    } catch (Exception ex) {
                        System.err.println("Unable to initialize logging properties from: " + logPropsFile.getAbsolutePath());
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace(System.err);
                }

            }
        }

        if (!configLoaded) {
            // Without a usable properties file, log4j falls back to its basic console setup.
            BasicConfigurator.configure();
        }
    }

    /**
     * Initializes the Persistence Manager.
     *
     * @throws ServletException
     */
    private void initPm() throws ServletException {
        // The persistence manager is set up through static calls; once initialized, nothing below
        // runs, so path, caching and timeout settings are not applied again.
        if (PersistenceManager.isInitialized()) {
            return;
        }

        File path = prepareDirectory(this.configuration, "main.persistence.path", "storing system files");

        boolean cachingEnabled = this.configuration.getBoolean("main.persistence.cache");

        DiskManager basicIo;
        try {
            basicIo = new DiskManager(path);
            basicIo.setCachingEnabled(cachingEnabled);
        } catch (PersistenceException e) {
            throw new ServletException("Error initializing PersistenceManager", e);
        }

        // Timeout for waiting on an object lock, in milliseconds, with 5000 as the default.
        int lockingTimeout = this.configuration.getInt("main.persistence.locking_timeout", DEFAULT_TIMEOUT);

        PersistenceManager.setBasicIo(basicIo);
        PersistenceManager.setLockingTimeout(lockingTimeout);
    }

    /**
     * Checks if the system was initialized already, or a new initialziation must be performed. Detecting this is
     * realized simply by attempting to load an object with the ROOT_FOLDER OID.
     *
     * @return <code>true</code> if the root folder exists
     */
    private boolean isSystemInitialized() throws ServletException {
        // An ObjectNotFoundException for the root folder means the system is not set up yet; any
        // other persistence error aborts init.
        PersistenceManager pm = PersistenceManager.instance();

        SystemObject object;
        try {
            object = pm.load(ObjectIdentifier.ROOT_FOLDER);
        } catch (ObjectNotFoundException onfex) {
            object = null;
        } catch (PersistenceException pex) {
            throw new ServletException("Unable to access root folder of the virtual file system", pex);
        }

        if (object == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Initializes the WeLearn system - creates all the necessary folders (the root folder) and its special objects,
     * sets the privileged permissions and loads the setup script.
     *
     * @throws ServletException
     */
    private void initializeSystem() throws ServletException {
        // Order matters: the root folder must exist before the built-in objects are added to it,
        // and the system user needs its rights on the root before the setup script runs as that
        // user.
        ensureVirtualFileSystemRoot();
        createSpecialObjects();

        RightsManager rm = RightsManager.instance();
        try {
            PersistenceManager pm = PersistenceManager.instance();
            SystemObject rootFolder = pm.load(ObjectIdentifier.ROOT_FOLDER, true);

            // The system user gets read, write, execute, visible and change-rights permission on
            // the root folder.
            rm.setPermission(ObjectIdentifier.USER_SYSTEM, rootFolder, Permission.READ, true);

            rm.setPermission(ObjectIdentifier.USER_SYSTEM, rootFolder, Permission.WRITE, true);

            rm.setPermission(ObjectIdentifier.USER_SYSTEM, rootFolder, Permission.EXECUTE, true);

            rm.setPermission(ObjectIdentifier.USER_SYSTEM, rootFolder, Permission.VISIBLE, true);

            rm.setPermission(ObjectIdentifier.USER_SYSTEM, rootFolder, Permission.CHANGE_RIGHTS, true);
        } catch (PersistenceException e) {
            throw new ServletException("unable to set permissions on the root folder", e);
        } catch (AccessViolationException e) {
            throw new ServletException("unable to set permissions on the root folder", e);
        } catch (PermissionException e) {
        	throw new ServletException("unable to set permissions on the root folder", e);
        }

        String setupScript = this.configuration.getString("main.initialization.setup_script");
        if (setupScript == null) {
            setupScript = DEFAULT_SETUP_SCRIPT;
        }

        // Backslashes become slashes and one leading slash is dropped, so "\system\setup.scr"
        // becomes "system/setup.scr" before it is resolved against the web application root.
        setupScript = setupScript.replace('\\', '/');

        if (setupScript.charAt(0) == '/') {
            setupScript = setupScript.substring(1);
        }

        String path = getServletContext().getRealPath(setupScript);

        executeScript(new File(path));
    }

    /**
     * Optional: with no configured path only a debug message is written, and a configured file
     * that does not exist is logged as an error without failing init.
     */
    private void searchAndExecuteRepairScript(ServletConfig config) throws ServletException {
        String repairScriptPath = this.configuration.getString("main.initialization.repair_script");

        if (repairScriptPath == null || repairScriptPath.length() == 0) {
            logger.debug("No repair script file found");
            return;
        }

        // Path normalization is the same as for the setup script: slashes only and no single
        // leading slash.
        repairScriptPath = repairScriptPath.replace('\\', '/');

        if (repairScriptPath.charAt(0) == '/') {
            repairScriptPath = repairScriptPath.substring(1);
        }

        String repairScriptRealPath = getServletContext().getRealPath(repairScriptPath);

        File repairScriptFile = new File(repairScriptRealPath);
        if (repairScriptFile.exists()) {
            logger.info("Starting to execute repair file: " + repairScriptRealPath);
            executeScript(repairScriptFile);
        } else {
            logger.error("Repair script file not found: " + repairScriptRealPath);
        }
    }

    /**
     * Reads the whole file into one string, ending every line, the last included, with "\n", then
     * runs it in a Shell as the system user starting at the root folder; any read, execution or
     * result failure throws ServletException, which fails init.
     */
    private void executeScript(File scriptContainer) throws ServletException {
        String script = new String();
        try {
            BufferedReader rd = new BufferedReader(new FileReader(scriptContainer));

            String line = rd.readLine();
            while (line != null) {
                script += line + "\n";
                line = rd.readLine();
            }

            rd.close();
        } catch (FileNotFoundException fnfex) {
            throw new ServletException("script '" + scriptContainer.getAbsolutePath() + "' not found");
        } catch (IOException ioex) {
            throw new ServletException("error reading script", ioex);
        }

        // A fresh Environment not tied to any session, used only to run the script as the system
        // user.
        Environment env = new Environment();
        env.setUserId(ObjectIdentifier.USER_SYSTEM);

        Execute exec = new Execute();
        exec.setEnvironment(env);
        exec.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));

        // The first parameter names the command to run and the second holds the script text.
        List params = new ArrayList();
        params.add("shell");
        params.add(script);

        exec.setParameters(params);

        Shell shell = new Shell();
        try {
            shell.doCommand(exec);
        } catch (PersistenceException e) {
            throw new ServletException("error executing script", e);
        } catch (AccessViolationException e) {
            throw new ServletException("error executing script", e);
        }

        // A script that ran without throwing can still report failure, and its result is then used
        // as the error text.
        if (!exec.isSuccessful()) {
            throw new ServletException("error executing script: " + (String) exec.getResult());
        }
    }

    /**
     * Ensures that the virtual file system root exists.
     *
     * @throws ServletException
     */
    private void ensureVirtualFileSystemRoot() throws ServletException {
        // Checks again for the root folder and creates it only when loading reports it missing.
        PersistenceManager pm = PersistenceManager.instance();

        SystemObject root;
        try {
            root = pm.load(ObjectIdentifier.ROOT_FOLDER);
        } catch (ObjectNotFoundException onfex) {
            root = null;
        } catch (PersistenceException pex) {
            throw new ServletException("Unable to access root folder of the virtual file system", pex);
        }

        if (root == null) {
            // The virtual file system root does not yet exist, so must be created first.
            try {
                // The root gets its fixed identifier through specialObject and an empty Acl, and
                // is stored with storeRoot.
                root = SystemObject.specialObject(Folder.class, ObjectIdentifier.ROOT_FOLDER, new AccessKey());
                root.setAcl(new Acl());

                pm.storeRoot(root);
            } catch (SpecialObjectException e) {
                throw new ServletException("unable to create root folder of the virtual file system", e);
            } catch (PersistenceException e) {
                throw new ServletException("unable to create root folder of the virtual file system", e);
            } catch (AccessViolationException e) {
                throw new ServletException("unable to create root folder of the virtual file system", e);
            }
        }
    }

    /**
     * Creates special objects - folders which contain users and groups, and the virtual users themselves.
     *
     * @throws ServletException
     */
    private void createSpecialObjects() throws ServletException {
        // Builds the tree under the root: a users folder holding the 'everybody', 'system' and
        // 'owner' persons, a groups folder, a rights folder, and a system folder holding the file
        // settings. Each object is passed its parent to setAcl and is then added under that
        // parent.
        PersistenceManager pm = PersistenceManager.instance();

        AccessKey ak = new AccessKey();

        SystemObject root;
        try {
            root = pm.load(ObjectIdentifier.ROOT_FOLDER, true);
        } catch (PersistenceException pe) {
            throw new ServletException("could not load root folder", pe);
        }

        try {
            // Create the 'users' folder:
            SystemObject usersFolder = SystemObject.specialObject(UsersFolder.class, ObjectIdentifier.USERS_FOLDER, ak);
            usersFolder.setName(USERS_FOLDER_NAME);
            usersFolder.setAcl(root);
            root.addChild(usersFolder);

            // Create the 'everybody' user:
            Person person = (Person) SystemObject.specialObject(Person.class, ObjectIdentifier.USER_EVERYBODY, ak);
            person.setName(USER_EVERYBODY_NAME);
            person.setLogin(USER_EVERYBODY_NAME);

            // None of the three built-in persons is enabled.
            person.setEnabled(false);

            person.setAcl(usersFolder);
            usersFolder.addChild(person);

            // Create the 'system' user:
            person = (Person) SystemObject.specialObject(Person.class, ObjectIdentifier.USER_SYSTEM, ak);
            person.setName(USER_SYSTEM_NAME);
            person.setLogin(USER_SYSTEM_NAME);

            person.setEnabled(false);

            person.setAcl(usersFolder);
            usersFolder.addChild(person);

            // Create the 'owner' user:
            person = (Person) SystemObject.specialObject(Person.class, ObjectIdentifier.USER_OWNER, ak);
            person.setName(USER_OWNER_NAME);
            person.setLogin(USER_OWNER_NAME);

            person.setEnabled(false);

            person.setAcl(usersFolder);
            usersFolder.addChild(person);

            // ---------------------------------------------------------------
            // Create the 'groups folder'
            SystemObject groupsFolder = SystemObject.specialObject(Folder.class, ObjectIdentifier.GROUPS_FOLDER, ak);
            groupsFolder.setName(GROUPS_FOLDER_NAME);
            groupsFolder.setAcl(root);
            root.addChild(groupsFolder);

            // Create the 'rights folder'
            SystemObject rightsFolder = SystemObject.specialObject(Folder.class, ObjectIdentifier.RIGHTS_FOLDER, ak);
            rightsFolder.setName(RIGHTS_FOLDER_NAME);
            rightsFolder.setAcl(root);
            root.addChild(rightsFolder);

            // Create the 'system folder'
            Folder systemFolder = new Folder();
            systemFolder.setAcl(root);
            systemFolder.setName(SYSTEM_FOLDER_NAME);
            root.addChild(systemFolder);

            // Create 'file settings'
            SystemObject fileSettings = SystemObject.specialObject(FileSettings.class, ObjectIdentifier.FILE_SETTINGS, ak);
            fileSettings.setName(FILE_SETTINGS);
            fileSettings.setAcl(systemFolder);
            systemFolder.addChild(fileSettings);

        } catch (SpecialObjectException sox) {
            throw new ServletException("unable to create special object", sox);
        } catch (PersistenceException pex) {
            throw new ServletException("unable to store special object", pex);
        } catch (AccessViolationException avex) {
            throw new ServletException("unable to store special object", avex);
        }
    }

    /**
     * Redirects the user, by returning a page with javascript generated for refreshing the page by reloading the
     * specified URL.
     *
     * @param request
     *            the HttpServletRequest object associated with the request
     * @param response
     *            the HttpServletResponse object associated with the request
     * @param suburl
     *            the url of the desired resource
     *
     * @throws IOException
     */
    void causeRedirect(HttpServletRequest request, HttpServletResponse response, String suburl) throws IOException {
        // The "_top" target makes the whole browser window, not only the current frame, load the
        // given URL.
        Refresher refresher = new Refresher("_top", suburl);

        // The output is not tied to a system object, so null is passed.
        SingleOutput output = new SingleOutput(null);
        output.addElement(refresher);

        renderEngine.render(output, response);

    }

    /**
     * Reads from the provided configuration a path to a directory, and checks whether it exists or tries to create it
     * if required.
     *
     * @param config
     *            the base configuration from which to read the path parameter
     * @param absolutePathParameter
     *            the name of the parameter which defines the path
     * @param description
     *            short human readable descritpion of the type of files stored in the path
     * @return a <code>File</code> representing the path
     * @throws ServletException
     *             if the directory cannot be created if it does not exist
     */
    public final static File prepareDirectory(Configuration config, String absolutePathParameter, String description) throws ServletException {
        // Shared by initUploader and initPm. A missing key, a path naming an existing file, or a
        // directory that mkdirs cannot create each log a fatal message and throw ServletException;
        // otherwise the existing or newly created directory, with any missing parents, is
        // returned.
        String path = config.getString(absolutePathParameter);
        if (path == null) {
            String errorMsg = "Missing configuration parameter: " + absolutePathParameter;
            logger.fatal(errorMsg);

            throw new ServletException(errorMsg);
        }

        File dir = new File(path);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                String errorMsg = "Unable to create directory for " + description + ": '" + path + "'. A file with that name already " + "exists.";
                logger.fatal(errorMsg);

                throw new ServletException(errorMsg);
            }
        } else {
            if (!dir.mkdirs()) {
                String errorMsg = "Unknown error while creating directory for " + description + ": '" + path + "'. Please check that the " + "user account under which WeLearn is running has the " + "required permissions for creating and writing under " + "this path.";
                logger.fatal(errorMsg);

                throw new ServletException(errorMsg);
            }
        }

        return dir;
    }

    /**
     * The outcome of resolving a request: the target object, its instance number in the session's
     * active list, and that list and environment, which the command handlers read.
     */
    private class SessionParams {

        public SystemObject sysobj;
        public int instance;
        public ActiveList activeList;
        public Environment environment;
    }
}
