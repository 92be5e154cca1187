package at.jku.fim.welearn.objects.user.ldap;

import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class LdapAuthImpl extends LdapAuthenticationModule {

	public static String AUTH_MODE_ADS = "LDAP_ACTIVE_DIRECTORY";
	public static String AUTH_MODE_LOOKUPUSER = "LDAP_LOOKUP_USER";

	// --- used in ldap login template
	private static String VARIABLE_USERNAME = "$USERNAME" + "$";
	private static String VARIABLE_PASSWORD = "$PASSWORD" + "$";
	
	// --- general ldap connection options
	// -ldap server
	public static String OPTION_LDAP_SERVER = "LDAP_SERVER";
	// -ldap starting context (where to start searching)
	public static String OPTION_LDAP_START_CONTEXT = "LDAP_START_CONTEXT";
	// -ldap userprincipal, can be any expression, the variable $USERNAME$ will be replaced with the current username.
	// default is $USERNAME$
	public static String OPTION_LDAP_USERPRINCIPAL_TEMPLATE = "LDAP_USERPRINCIPAL_TEMPLATE";
	public static String OPTION_LDAP_USERPRINCIPAL_TEMPLATE_DEFAULT = VARIABLE_USERNAME;
	// -ldap distinguished name key (used after successfully binding to the server to get further information from user)
	public static String OPTION_LDAP_DISTINGUISHED_KEY = "LDAP_DISTINGUISHED_KEY";
	// -optional bind user
	public static String OPTION_LDAP_BIND_USER = "LDAP_BIND_USERNAME";
	// -optional bind password
	public static String OPTION_LDAP_BIND_PASSWORD = "LDAP_BIND_PASSWORD";
	// -optional additional filter condition, the variables $USERNAME$ and $PASSWORD$ will be replaced with the current username and password.
	public static String OPTION_LDAP_CONDITION = "LDAP_LOGIN_CONDITION";

	// --- options for lookup user authentication
	// -ldap user key (used to identify the user who tries to login, default is uid, could be also e.g. SAMAccountName ...)
	public static String OPTION_LDAP_USER_KEY = "LDAP_USER_KEY";
	public static String OPTION_LDAP_USER_KEY_DEFAULT_LOOKUP = "uid";
	public static String OPTION_LDAP_USER_KEY_DEFAULT_ADS = "userPrincipalName";
	// -ldap password key (used to store the password, default for lookups: userPassword)
	public static String OPTION_LDAP_PASSWORD_KEY = "LDAP_PASSWORD_KEY";
	public static String OPTION_LDAP_PASSWORD_KEY_DEFAULT = "userPassword";
	
	// --- ADS options
	public static String ADS_DISTINGUISHED_NAME = "distinguishedName";
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.objects.user.ldap.LdapAuthenticationModule#authenticate(java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	public Subject authenticate(String authModuleToHandle, String username,
			String password, Map options) throws LoginException,
			FailedLoginException {
		if(authModuleToHandle == null || username == null ||
				password == null || options == null) {
			throw new LoginException("Parameters may not be null");
		}
		// we return a empty subject if we successfully authenticated a user
		// we don't have to fill the subject, the LdapLoginModule will do that
		// for us and insert this subject into the WeLearn subject.
		Subject s = new Subject();
		
		// Start Authentication....
		if(AUTH_MODE_ADS.equalsIgnoreCase(authModuleToHandle)) {
			// User is to be authenticated in (an) Active Directory server(s).
			doLdapAdsLogin(s, username, password, options);
		} else if (AUTH_MODE_LOOKUPUSER.equalsIgnoreCase(authModuleToHandle)) {
			// User is to be authenticated by logging in as a lookup user.
			doLdapLookupUser(s, username, password, options);
		}
		return s;
	}
	
	public static String[] getAllHandledAuthenticationModes() {
		return new String[] {	AUTH_MODE_ADS,
								AUTH_MODE_LOOKUPUSER
							};
	}

	// Start authentication methods
	// simple helper method to put the $USERNAME$ variables at the right position
	private String replace(String st, String replaceString, String replacement) {
		String result = new String(st);
		int index = result.indexOf(replaceString);
		while(index >= 0) {
			result = result.substring(0, index)
			+ replacement
			+ result.substring(index+replaceString.length(),result.length());
			index = result.indexOf(replaceString, index + replacement.length());
		}
		return result;
	}

	// escapes the special characters of a value inserted into an LDAP search filter (RFC 4515)
	private String escapeFilterValue(String value) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private String getLdapValueString(Attribute a) throws NamingException {
		Object o = a.get();
		if(o instanceof String) {
			return (String) o;
		} else if(o instanceof byte[]) {
			return new String((byte[]) o);
		} else {
			return null;
		}
	}
	
	private String getOption(boolean mandatory, Map options, String optionName, String optionDefaultValue, String exceptionMessage) throws LoginException {
		
		Object value = options.get(optionName);
		if(value == null) {
			if(mandatory) {
				throw new LoginException(exceptionMessage);
			}
			return optionDefaultValue;
		}

		return (String)value;
	}

	private void doLdapAdsLogin(Subject userPrincipals, String username, String password, Map options) throws LoginException, FailedLoginException {
		// base values
		String server = this.getOption(true, options, OPTION_LDAP_SERVER, null, "No LDAP server specified in configuration");
		String startContext = this.getOption(false, options, OPTION_LDAP_START_CONTEXT, "", null);
		String userPrincipal = this.getOption(false, options, OPTION_LDAP_USERPRINCIPAL_TEMPLATE, OPTION_LDAP_USERPRINCIPAL_TEMPLATE_DEFAULT, null);
		userPrincipal = this.replace(userPrincipal, VARIABLE_USERNAME, escapeFilterValue(username));
		String bindUser = this.getOption(false, options, OPTION_LDAP_BIND_USER, "", null);
		String bindPassword = this.getOption(false, options, OPTION_LDAP_BIND_PASSWORD, "", null);
		String userKey = this.getOption(false, options, OPTION_LDAP_USER_KEY, OPTION_LDAP_USER_KEY_DEFAULT_ADS, null);
		String distinguishedKey = this.getOption(false, options, OPTION_LDAP_DISTINGUISHED_KEY, LdapAuthImpl.ADS_DISTINGUISHED_NAME, null);
		String condition = this.getOption(false, options, OPTION_LDAP_CONDITION, null, null);
		if(condition != null) {
			condition = replace(condition, VARIABLE_USERNAME, escapeFilterValue(username));
			condition = replace(condition, VARIABLE_PASSWORD, escapeFilterValue(password));
		}
		
		// try first to bind to conctext
		String distinguishedName = null;
		InitialContext ic = null;
		try {
			ic = getInitialContext_LDAPv2(bindUser, bindPassword, server, startContext);
			DirContext dc = (DirContext)ic.lookup("");
			SearchControls sc = getSearchControlConfiguration();
			NamingEnumeration ne = null;
			if(condition == null) {
				ne = dc.search("","("+userKey+"="+userPrincipal+")",sc);
			} else {
				ne = dc.search("","(&("+userKey+"="+userPrincipal+")("+condition+"))",sc);
			}
			if(ne != null && ne.hasMore()) {
				SearchResult sr = (SearchResult)ne.next();
				Attributes attrs = sr.getAttributes();
				Attribute a = attrs.get(distinguishedKey);
				if(a == null) {
					throw new FailedLoginException("Authentication failed");
				}
				distinguishedName = getLdapValueString(a);
			} else {
				throw new FailedLoginException("Authentication failed");
			}
		} catch(NamingException ne) {
			throw new LoginException("Error while binding to ADS: "+ne.getMessage());
		} finally {
			try {
				if(ic != null) {
					ic.close();
				}
			} catch(NamingException ne) {
			}
		}
		
		// an empty password would turn the bind into an unauthenticated bind (RFC 4513)
		if(password.length() == 0) {
			throw new FailedLoginException("Authentication failed");
		}
		
		// try to bind_user to distinguished_name and password
		try {
			ic = getInitialContext_LDAPv2(distinguishedName, password, server, "");
		} catch(AuthenticationException ae) {
			throw new FailedLoginException(ae.getMessage());
		} catch(NamingException ne) {
			throw new LoginException(ne.getMessage());
		} finally {
			try {
				if(ic != null) {
					ic.close();
				}
			} catch(NamingException ne) {
			}
		}
	}
	
	private void doLdapLookupUser(Subject userPrincipals, String username, String password, Map options) throws LoginException, FailedLoginException {
		// base values
		String server = this.getOption(true, options, OPTION_LDAP_SERVER, null, "No LDAP server specified in configuration");
		String startContext = this.getOption(false, options, OPTION_LDAP_START_CONTEXT, "", null);
		String userPrincipal = this.getOption(false, options, OPTION_LDAP_USERPRINCIPAL_TEMPLATE, VARIABLE_USERNAME, null);
		userPrincipal = this.replace(userPrincipal, VARIABLE_USERNAME, escapeFilterValue(username));
		String bindUser = this.getOption(false, options, OPTION_LDAP_BIND_USER, "", null);
		String bindPassword = this.getOption(false, options, OPTION_LDAP_BIND_PASSWORD, "", null);
		String userKey = this.getOption(false, options, OPTION_LDAP_USER_KEY, OPTION_LDAP_USER_KEY_DEFAULT_LOOKUP, null);
		String passwordKey = this.getOption(false, options, OPTION_LDAP_PASSWORD_KEY, OPTION_LDAP_PASSWORD_KEY_DEFAULT, null);
		String condition = this.getOption(false, options, OPTION_LDAP_CONDITION, null, null);
		if(condition != null) {
			condition = replace(condition, VARIABLE_USERNAME, escapeFilterValue(username));
			condition = replace(condition, VARIABLE_PASSWORD, escapeFilterValue(password));
		}
		
		// check username password
		String pwdFromLdap = null;
		InitialContext ic = null;
		try {
			ic = getInitialContext_LDAPv2(bindUser, bindPassword, server, startContext);
			DirContext dc = (DirContext)ic.lookup("");
			SearchControls sc = getSearchControlConfiguration();
			NamingEnumeration ne = null;
			if(condition == null) {
				ne = dc.search("","("+userKey+"="+userPrincipal+")",sc);
			} else {
				ne = dc.search("","(&("+userKey+"="+userPrincipal+")("+condition+"))",sc);
			}
			if(ne != null && ne.hasMore()) {
				SearchResult sr = (SearchResult)ne.next();
				Attributes attrs = sr.getAttributes();
				Attribute a = attrs.get(passwordKey);
				if(a == null) {
					throw new FailedLoginException("User authentication failed");
				}
				pwdFromLdap = this.getLdapValueString(a);
			} else {
				throw new FailedLoginException("User authentication failed");
			}
		} catch(NamingException ne) {
			throw new LoginException("Error while binding to LDAP server: "+ne.getMessage());
		} finally {
			try {
				if(ic != null) {
					ic.close();
				}
			} catch(NamingException ne) {
			}
		}

		if(!password.equals(pwdFromLdap)) {
			throw new FailedLoginException("User authentication failed");
		}
	}
}
