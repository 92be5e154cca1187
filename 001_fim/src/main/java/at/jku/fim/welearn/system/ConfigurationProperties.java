package at.jku.fim.welearn.system;

/**
 * Contains <code>static</code> definitions of system configuration properties.
 */
public class ConfigurationProperties {
	
	/**
	 * property name for the configuration version (configuration parameters depends on this version)
	 */
	public static final String CONFIGURATION_VERSION = "configuration_version";
	
	/**
	 * property name for the flag that states if the wrapped objects of persistent objects should be updated or not
	 */
	public static final String UPDATE_UPLOADED_OBJECTS= "internal.updatewrappedobjects";
	
	/**
	 * property name for the location of the logger used in the initialization process<br>
	 * <br>Possible values:
	 * <ul>
	 * <li>'console': initialization logging output goes to the console</li>
	 * <li>'juli':    initialization logging will be done using the servlet container logging facilities (JULI)</li>
	 * <li>a file:    initialization logging will appended to the given file</li>
	 * </ul>
	 */
	public static final String INITIALIZATION_LOGGER_FILE = "main.initialization.logger_init_file";
	
	/**
	 * property name for the location of the setup script that is executed if no persistent file system could be found
	 */
	public static final String INITIALIZATION_SETUP_SCRIPT = "main.initialization.setup_script";
	
	/**
	 * property name for the location of the repair script that is executed if a persistent file system is broken
	 */
	public static final String INITIALIZATION_REPAIR_SCRIPT = "main.initialization.repair_script";
	
	/**
	 * property name for the location of the startup object (subclass of <code>at.jku.fim.welearn.system.object.StartupObject</code>)
	 */
	public static final String INITIALIZATION_STARTUP_OBJECT = "main.initialization.startup_object";
	
	/**
	 * property name for the location of the windows manager object (subclass of <code>at.jku.fim.welearn.objects.winman.WindowManager</code>)
	 */
	public static final String INITIALIZATION_WINDOW_MANAGER = "main.initialization.window_manager";
	
	
	/**
	 * property name for the location of the path where the persistence data is stored<br>
	 * <br>Possible values:
	 * <ul>
	 * <li>a file:    persistence objects(filesystem) will be stored to files</li>
	 * <li>'new':     creates a new filesystem at startup</li>
	 * <li>'memory':  creates a filesystem only in memory (will be gone after machine switch off)</li>
	 * </ul>
	 */
	public static final String PERSISTENCE_DIRECTORY = "main.persistence.path";
	
	/**
	 * property name for the flag which defines if the system should use the in-memory persistence cache <br>
	 * <br>Possible values:
	 * <ul>
	 * <li>'true':		in-memory persistence cache will be used</li>
	 * <li>'false':     in-memory persistence cache will not be used</li>
	 * </ul>
	 */
	public static final String PERSISTENCE_USE_CACHE = "main.persistence.cache";
	
	/**
	 * property name for the locking timeout for persistent objects (in milliseconds)
	 */
	public static final String PERSISTENCE_LOCKING_TIMEOUT = "main.persistence.locking_timeout";
	
	/**
	 * property name for the location of the path where uploads will be stored
	 */
	public static final String UPLOADS_DIRECTORY = "main.uploads.path";
	
	/**
	 * property name for the max file size of uploads
	 */
	public static final String UPLOADS_MAX_FILE_SIZE = "main.uploads.max_size";
	
	/**
	 * property name for the session timeout (in seconds)
	 */
	public static final String SESSION_TIMEOUT = "main.session.timeout";
	
	/**
	 * property name for the location of the logging files
	 */
	public static final String LOGGING_DIRECTORY = "main.logging.path";
	
	/**
	 * property name for entering if "who is online" should be functional
	 */
	public static final String USEROPTIONS_WHO_IS_ONLINE = "main.user_options.who_is_online";
	
	//AUDITING
	/**
	 * property name for the type of auditing to be used<br>
	 * <br>Possible values:
	 * <ul>
	 * <li>'none':     	no auditing at all</li>
	 * <li>'console':	audit messages will be sent to console</li>
	 * <li>'database': 	audit messages will be sent to database</li>
	 * </ul>
	 */
	public static final String AUDITING_TYPE = "auditing.type";
	
	/**
	 * property name for the behaviour if auditing causes an exception<br>
	 * <br>Possible values:
	 * <ul>
	 * <li>'lenient':     	system operations go on</li>
	 * <li>'strict':	    system stops and shows the system breakdown screen</li>
	 * </ul>
	 */
	public static final String AUDITING_POLICY = "auditing.policy";
	
	/**
	 * auditing type 'none'
	 */
	public static final String AUDITING_TYPE_NONE = "none";
	
	/**
	 * auditing type 'console'
	 */
	public static final String AUDITING_TYPE_CONSOLE = "console";
	
	/**
	 * auditing type 'database'
	 */
	public static final String AUDITING_TYPE_DATABASE = "database";
	
	/**
	 * auditing policy 'lenient'
	 */
	public static final String AUDITING_POLICY_LENIENT = "lenient";
	
	/**
	 * auditing policy 'strict'
	 */
	public static final String AUDITING_POLICY_STRICT = "strict";
	
	/**
	 * internal database
	 */
	public static final String AUDITING_USE_INTERNAL_DATABASE = "auditing.database.internal"; 
	
	/**
	 * hibernate dialect class
	 */
	public static final String AUDITING_DATABASE_HIBERNATE_DIALECT = "auditing.database.hibernate.dialect";
	
	/**
	 * JDBC driver class
	 */
	public static final String AUDITING_DATABASE_JDBC_DRIVER = "auditing.database.connection.driver";
	
	/**
	 * JDBC connection url
	 */
	public static final String AUDITING_DATABASE_JDBC_URL = "auditing.database.connection.url";
	
	/**
	 * JDBC database user
	 */
	public static final String AUDITING_DATABASE_USER = "auditing.database.connection.user";
	
	/**
	 * JDBC database password
	 */
	public static final String AUDITING_DATABASE_PASSWORD = "auditing.database.connection.password";
	
	/**
	 * property name for the type of the ldap server: OpenLDAP or ActiveDirectory
	 */
	public static final String LDAP_TYPE = "ldap.type";
	
	/**
	 * property name for the URL of the ldap server
	 */
	public static final String LDAP_SERVER = "ldap.server";
	
	/**
	 * property name for the context for ldap searches
	 */
	public static final String LDAP_CONTEXT = "ldap.context";
	
	/**
	 * property name for the template of the ldap userprincipal<br>
	 * for open ldap: %s aus user.getName() ersetzen<br>
	 * for ADS: %s aus user.getName() ersetzen
	 */
	public static final String LDAP_USERPRINCIPAL_TEMPLATE = "ldap.userprincipal_template";

	/**
	 * property name for the attribute name of the distinguished key (e.g. sAMAccountName in case of Active Directory)
	 */
	public static final String LDAP_ADS_DISTINGUISHED_KEY = "ldap.active_directory.distinguished_key";
	
	/**
	 * property name for the username for LDAP bind (maybe an empty string if binding anonymously)
	 */
	public static final String LDAP_BIND_USERNAME = "ldap.username";
	
	/**
	 * property name for the password of the bind user (maybe an empty string if binding anonymously)
	 */
	public static final String LDAP_BIND_PASSWORD = "ldap.password";

	/**
	 * property name for the additional LDAP search condition<br>
	 * (added to (&(objectClass=user)) for Microsoft Active Directory
	 * <p>e.g.: (department=dept1)) -> result: (&(objectClass=user)(department=dept1))
	 */
	public static final String LDAP_LOGIN_CONDITION = "ldap.login_condition";
	
	/**
	 * property name for the OpenLDAP username attribute key (e.g. cn)
	 */
	public static final String LDAP_OPENLDAP_USERNAME_KEY = "ldap.open_ldap.keys.username";
	
	/**
	 * property name for the OpenLDAP password attribute key (e.g. userPassword)
	 */
	public static final String LDAP_OPENLDAP_PASSWORD_KEY = "ldap.open_ldap.keys.password";

	/**
	 * LDAP search scope
	 * {@link javax.naming.directory.SearchControls#OBJECT_SCOPE} <= scope <= {@link javax.naming.directory.SearchControls#SUBTREE_SCOPE}
	 */
	public static final String LDAP_SEARCH_SCOPE = "ldap.search.scope";

	/**
	 * LDAP search timeout (in seconds)
	 */
	public static final String LDAP_SEARCH_TIMEOUT = "ldap.search.timeout";

	/**
	 * LDAP protocol version
	 */
	public static final String LDAP_PROTOCOL_VERSION = "ldap.protocol_version";

	/*
	 * property name for the installation name
	 */
	public static final String INSTALLATION_NAME = "main.installation.name";

	/**
	 * property name for the installation active (installation can be inactive for: maintenance or upgrade)
	 * <br>possible values:
	 * <ul>
	 * <li><code>true</code></li>
	 * <li><code>false</code></li>
	 * </ul>
	 */
	public static final String INSTALLATION_ACTIVE = "main.installation.active";

	/**
	 * Holds only constants and is never instantiated. Each string value is a property key;
	 * changing one means settings stored under the old key are no longer matched. The
	 * AUDITING_TYPE_* and AUDITING_POLICY_* constants are values for auditing.type and
	 * auditing.policy, not keys.
	 */
	private ConfigurationProperties() {
		//private Constructor for constants-class
	}
}
