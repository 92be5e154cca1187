package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.user.ldap.LdapAuthImpl;
import at.jku.fim.welearn.objects.user.ldap.LdapLoginModule;

import java.util.Map;
import java.util.Vector;

/**
 * Class modeling the data associated with an LDAP connection.
 */
public class LdapConnectionData {
    // authentication configuration parameters
    private static final String OPTION_AUTH = LdapLoginModule.OPTION_LDAP_MODE;
    private static final String OPTION_AUTH_LOOKUPUSER = LdapAuthImpl.AUTH_MODE_LOOKUPUSER;
    private static final String OPTION_AUTH_ADS = LdapAuthImpl.AUTH_MODE_ADS;
    private static final String OPTION_LDAP_SERVER = LdapAuthImpl.OPTION_LDAP_SERVER;
    private static final String OPTION_LDAP_START_CONTEXT = LdapAuthImpl.OPTION_LDAP_START_CONTEXT;
    private static final String OPTION_LDAP_USERPRINCIPAL_TEMPLATE = LdapAuthImpl.OPTION_LDAP_USERPRINCIPAL_TEMPLATE;
    private static final String OPTION_LDAP_USERPRINCIPAL_TEMPLATE_DEFAULT = LdapAuthImpl.OPTION_LDAP_USERPRINCIPAL_TEMPLATE_DEFAULT;
    private static final String OPTION_LDAP_DISTINGUISHED_KEY = LdapAuthImpl.OPTION_LDAP_DISTINGUISHED_KEY;
    private static final String OPTION_ADS_DISTINGUISHED_KEY_DEFAULT = LdapAuthImpl.ADS_DISTINGUISHED_NAME;
    private static final String OPTION_LDAP_BIND_USER = LdapAuthImpl.OPTION_LDAP_BIND_USER;
    private static final String OPTION_LDAP_BIND_PASSWORD = LdapAuthImpl.OPTION_LDAP_BIND_PASSWORD;
    private static final String OPTION_LDAP_CONDITION = LdapAuthImpl.OPTION_LDAP_CONDITION;
    private static final String OPTION_LDAP_USER_KEY = LdapAuthImpl.OPTION_LDAP_USER_KEY;
    private static final String OPTION_LDAP_USER_KEY_DEFAULT_LOOKUP = LdapAuthImpl.OPTION_LDAP_USER_KEY_DEFAULT_LOOKUP;
    private static final String OPTION_LDAP_USER_KEY_DEFAULT_ADS = LdapAuthImpl.OPTION_LDAP_USER_KEY_DEFAULT_ADS;
    private static final String OPTION_LDAP_PASSWORD_KEY = LdapAuthImpl.OPTION_LDAP_PASSWORD_KEY;
    private static final String OPTION_LDAP_PASSWORD_KEY_DEFAULT = LdapAuthImpl.OPTION_LDAP_PASSWORD_KEY_DEFAULT;
    
    // the authentication mode modeled in the configuration
    public static final int MODE_LOOKUPUSER = 1;
    public static final int MODE_ACTIVE_DIRECTORY = 2;

    // some vars for the password method
    public static final int PASSWORD_METHOD_IMPORT = 1;
    public static final int PASSWORD_METHOD_CREATE = 2;
    
    /**
     * -1 means unset; checkValidity rejects any mode other than MODE_LOOKUPUSER or
     * MODE_ACTIVE_DIRECTORY.
     */
    private int authMode = -1;
	/**
	 * These defaults apply only to the no-arg constructor. The map constructor overwrites the
	 * server, context and bind credentials with the map entry or "".
	 */
	private String ldapServer = "localhost";
	private String ldapConnUsername = "";
	private String ldapConnPassword = "";
	private String ldapUsernameKey = "";
	private int passwordMethod = PASSWORD_METHOD_CREATE;
	private String ldapPasswordKey = "";
	private String ldapFirstnameKey = "";
	private String ldapLastnameKey = "";
	private String ldapContext = "";
	private String ldapUsernamePattern = "";
	/**
	 * LDAP filter syntax for every entry that has a cn attribute. The map constructor never
	 * changes it.
	 */
	private String ldapFilter = "(cn=*)";
	/**
	 * Starts null, unlike the other strings; getLdapLoginCondition maps null to "".
	 */
	private String ldapLoginCondition;
	private String ldapDistinguishedKey = "";
	private String ldapPrincipalTemplate = "";

    public LdapConnectionData(){}
	
	/**
	 * Constructor that populates the parameters from a given map 
	 * @param options The map containing the service parameters
	 */
    public LdapConnectionData(Map options){
		// getEntry never returns null, so no null check is needed here. An unknown or missing mode
		// leaves authMode at -1 and leaves both key fields unset; checkValidity then reports the
		// mode.
		String authMode = getEntry(options,OPTION_AUTH);
		if (authMode.equalsIgnoreCase(OPTION_AUTH_ADS)) {
			setAuthMode(MODE_ACTIVE_DIRECTORY); // use ADS
			setLdapDistinguishedKey(getEntry(options, OPTION_LDAP_DISTINGUISHED_KEY, OPTION_ADS_DISTINGUISHED_KEY_DEFAULT));
			// Without a configured user key, ADS mode uses the ADS default user key.
			setLdapUsernameKey(getEntry(options, OPTION_LDAP_USER_KEY, OPTION_LDAP_USER_KEY_DEFAULT_ADS));
		} else {
			if (authMode.equalsIgnoreCase(OPTION_AUTH_LOOKUPUSER)) {
				setAuthMode(MODE_LOOKUPUSER);
				// Lookup mode has no default distinguished key, so it stays "" when the option is
				// absent.
				setLdapDistinguishedKey(getEntry(options, OPTION_LDAP_DISTINGUISHED_KEY));
				setLdapUsernameKey(getEntry(options, OPTION_LDAP_USER_KEY,OPTION_LDAP_USER_KEY_DEFAULT_LOOKUP));
			}
		}
		// The map constructor leaves the first/last name keys, username pattern, filter and
		// password method at their field defaults.
		setLdapServer(getEntry(options, OPTION_LDAP_SERVER));
		setLdapContext(getEntry(options, OPTION_LDAP_START_CONTEXT));
		setLdapConnUsername(getEntry(options, OPTION_LDAP_BIND_USER));
		setLdapConnPassword(getEntry(options, OPTION_LDAP_BIND_PASSWORD));
		setLdapPrincipalTemplate(getEntry(options, OPTION_LDAP_USERPRINCIPAL_TEMPLATE, OPTION_LDAP_USERPRINCIPAL_TEMPLATE_DEFAULT));
		setLdapLoginCondition(getEntry(options, OPTION_LDAP_CONDITION));
		setLdapPasswordKey(getEntry(options,OPTION_LDAP_PASSWORD_KEY, OPTION_LDAP_PASSWORD_KEY_DEFAULT));
    }
    
    /**
	 * Reads out the value of a given option key from a map containing service parameters. If no value
	 * exists for the key, an emtpy string is returned.
	 * @param options The map with service parameters
	 * @param key The key to look for
	 * @return The value of the key, or an empty string if the key is not in the map or the value is not a string
	 */
	private String getEntry(Map options, String key) {
		// A null or empty key yields "" without reading the map.
		if ((key == null) || key.equals(""))
			return "";
		// Values that are not strings are treated as absent.
		if ((options.containsKey(key)) && (options.get(key) != null) && (options.get(key) instanceof String))
			return (String) options.get(key);
		else
			return "";
	}
	/**
	 * Reads out the value of a given option key from a map containing service parameters, returning a default value
	 * if no value is found. If no value for the key exists and defaultValue is also an empty string, an empty string
	 * will be returned
	 * @param options
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private String getEntry(Map options, String key, String defaultValue) {
		// A value configured as "" counts as missing, so it can never override a non-empty
		// default.
		String val = getEntry(options, key);
		if(val.length() == 0)
			return defaultValue;
		else
			return val;
	}
	
	/**
	 * Checks if the settings for LDAP import are valid
	 * @param errors Receives the error messages; may be null
	 * @return True if the settings are OK, false otherwise
	 */
	public boolean checkValidity(Vector errors){
		// With null, messages go to a local vector and are discarded; only the return value
		// reports the result.
		if(errors == null)
			errors = new Vector();
		// The mode check comes first. Without a known mode none of the other checks run, so at
		// most this one message is added.
		if(!(getAuthMode() == MODE_LOOKUPUSER || getAuthMode() == MODE_ACTIVE_DIRECTORY)){
			errors.addElement("Unset or unknown LDAP authentication mode; valid values are: "+
					OPTION_AUTH_LOOKUPUSER+" and "+OPTION_AUTH_ADS);
			return false;
		}
		// Only messages added by this call count, so entries already in the caller's vector do not
		// cause failure.
		int errorCountAtBeginning = errors.size();
		if(getLdapServer().length() == 0)
			errors.addElement("No LDAP server specified; parameter "+OPTION_LDAP_SERVER);
		// The server is required in both modes. Lookup mode also needs the user and password keys,
		// while ADS needs the start context.
		if(getAuthMode() == MODE_LOOKUPUSER){
			if(getLdapUsernameKey().length() == 0)
				errors.addElement("User key not set; parameter "+OPTION_LDAP_USER_KEY);
			if(getLdapPasswordKey().length() == 0)
				errors.addElement("Password key not set; parameter "+OPTION_LDAP_PASSWORD_KEY);
		}
		else{
	        // ADS authentication
			if(getLdapContext().length() == 0)
				errors.addElement("Start context not set; parameter "+OPTION_LDAP_START_CONTEXT);
		}
		return errors.size() == errorCountAtBeginning;
	}
	
	public int getAuthMode(){
		return this.authMode;
	}
	public void setAuthMode(int authMode){
		this.authMode = authMode;
	}
	
	/**
	 * Returns the configured LDAP server's IP address or name; returns an empty string if no
	 * LDAP server is configured
	 * @return The LDAP server
	 */
	public String getLdapServer(){
		// The getters map null to "", so callers can test length() directly.
		return this.ldapServer == null ? "" : this.ldapServer;
	}
	/**
	 * Returns the username required to connect to the LDAP server.
	 * @return The username or an empty string if none is specified
	 */
	public String getLdapConnUsername(){
		return this.ldapConnUsername == null ? "" : this.ldapConnUsername;
	}
	/**
	 * Sets the ldapServer.
	 * @param ldapServer
	 *            The ldapServer to set
	 */
	public void setLdapServer(String ldapServer) {
		this.ldapServer = ldapServer;
	}
	/**
	 * Sets the ldapConnUsername.
	 * @param ldapConnUsername
	 *            The ldapConnUsername to set
	 */
	public void setLdapConnUsername(String ldapConnUsername) {
		this.ldapConnUsername = ldapConnUsername;
	}
	/**
	 * Sets the ldapConnPassword.
	 * @param ldapConnPassword
	 *            The ldapConnPassword to set
	 */
	public void setLdapConnPassword(String ldapConnPassword) {
		this.ldapConnPassword = ldapConnPassword;
	}
	/**
	 * Sets the ldapUsernameKey.
	 * @param ldapUsernameKey
	 *            The ldapUsernameKey to set
	 */
	public void setLdapUsernameKey(String ldapUsernameKey) {
		this.ldapUsernameKey = ldapUsernameKey;
	}
	/**
	 * Sets the ldapPasswordKey.
	 * @param ldapPasswordKey
	 *            The ldapPasswordKey to set
	 */
	public void setLdapPasswordKey(String ldapPasswordKey) {
		this.ldapPasswordKey = ldapPasswordKey;
	}
	/**
	 * Sets the ldapFirstNameKey.
	 * @param ldapFirstnameKey
	 *            The ldapFirstnameKey to set
	 */
	public void setLdapFirstnameKey(String ldapFirstnameKey) {
		this.ldapFirstnameKey = ldapFirstnameKey;
	}
	/**
	 * Sets the ldapLastnameKey.
	 * @param ldapLastnameKey
	 *            The ldapLastnameKey to set
	 */
	public void setLdapLastnameKey(String ldapLastnameKey) {
		this.ldapLastnameKey = ldapLastnameKey;
	}
	/**
	 * Sets the ldapUsernamePattern.
	 * @param ldapUsernamePattern
	 *            The ldapUsernamePattern to set
	 */
	public void setLdapUsernamePattern(String ldapUsernamePattern) {
		this.ldapUsernamePattern = ldapUsernamePattern;
	}
	/**
	 * Sets the ldapContext.
	 * @param ldapContext
	 *            The ldapContext to set
	 */
	public void setLdapContext(String ldapContext) {
		this.ldapContext = ldapContext;
	}
	/**
	 * Sets the ldapFilter.
	 * @param ldapFilter
	 *            The ldapFilter to set
	 */
	public void setLdapFilter(String ldapFilter) {
		this.ldapFilter = ldapFilter;
	}
	/**
	 * Returns the ldapFilter.
	 * @return String
	 */
	public String getLdapFilter() {
		return ldapFilter;
	}
	/**
	 * Returns the ldap password.
	 * @return String
	 */
	public String getLdapConnPassword() {
		return ldapConnPassword == null ? "" : ldapConnPassword;
	}
	/**
	 * Returns the ldap username key
	 * @return String
	 */
	public String getLdapUsernameKey() {
		return ldapUsernameKey == null ? "" : ldapUsernameKey;
	}
	/**
	 * Returns the ldap password key
	 * @return String
	 */
	public String getLdapPasswordKey() {
		return ldapPasswordKey == null ? "" : ldapPasswordKey;
	}
	/**
	 * Returns the ldap firstname key.
	 * @return String
	 */
	public String getLdapFirstnameKey() {
		return ldapFirstnameKey == null ? "" : ldapFirstnameKey;
	}
	/**
	 * Returns the ldap lastname key
	 * @return String
	 */
	public String getLdapLastnameKey() {
		return ldapLastnameKey == null ? "" : ldapLastnameKey;
	}
	/**
	 * Returns the ldap username pattern
	 * @return String
	 */
	public String getLdapUsernamePattern() {
		return ldapUsernamePattern == null ? "" : ldapUsernamePattern;
	}
	/**
	 * Returns the ldap context
	 * @return String
	 */
	public String getLdapContext() {
		return ldapContext == null ? "" : ldapContext;
	}
	/**
	 * Defaults to PASSWORD_METHOD_CREATE; the map constructor does not set it.
	 */
	public int getPasswordMethod() {
		return this.passwordMethod;
	}
	
	public void setPasswordMethod(int passwordMethod) {
		this.passwordMethod = passwordMethod;
	}
	
	/**
	 * @param ldapDistinguishedKey The ldapDistinguishedKey to set.
	 */
	public void setLdapDistinguishedKey(String ldapDistinguishedKey) {
	    this.ldapDistinguishedKey = ldapDistinguishedKey;
	}
	/**
	 * @param ldapPrincipalTemplate The ldapPrincipalTemplate to set.
	 */
	public void setLdapPrincipalTemplate(String ldapPrincipalTemplate) {
	    this.ldapPrincipalTemplate = ldapPrincipalTemplate;
	}
	/**
	 * @param ldapLoginCondition The ldapLoginCondition to set.
	 */
	public void setLdapLoginCondition(String ldapLoginCondition) {
	    this.ldapLoginCondition = ldapLoginCondition;
	}
	/**
	 * Returns the distinguished key.
	 * @return String
	 */
	public String getLdapDistinguishedKey() {
	    return ldapDistinguishedKey == null ? "" : ldapDistinguishedKey;
	}
	/**
	 * Returns the ldap principal template.
	 * @return String
	 */
	public String getLdapPrincipalTemplate() {
	    return ldapPrincipalTemplate == null ? "" : ldapPrincipalTemplate;
	}
	/**
	 * Returns the ldap login condition.
	 * @return String
	 */
	public String getLdapLoginCondition() {
	    return ldapLoginCondition == null ? "" : ldapLoginCondition;
	}
}
