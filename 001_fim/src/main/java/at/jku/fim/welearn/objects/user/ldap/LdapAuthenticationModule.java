package at.jku.fim.welearn.objects.user.ldap;

import at.jku.fim.welearn.objects.wizards.ldap.LdapHelper;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * All authentication modules in WeLearn have to extend from this class.
 * WeLearn will instantiate this class and call the authenticate method to
 * authenticate users.
 * 
 * A LDAP authentication module always is expected to accept multiple authentication modes
 * (therefore getAllHandledAuthenticationModes() returns a String[] to cover that).
 * 
 * The LdapAuthenticationModule.authenticate(...) method returns a Subject. WeLearn will retrieve 
 * that subject to set up the authentication for the WeLearn session.
 * 
 * If there occur errors while doing the authentication, we expect that one of the thrown exceptions
 * is thrown:
 * 
 *  - javax.security.auth.login.FailedLoginException in case e.g. the username or password doesn't match
 *  - javax.security.auth.login.LoginException in case of other errors
 *  
 * These exceptions will then be handled by WeLearn and indicate the user that the authentication failed.
 * In order to provide a good user experience, please pass proper error messages to the Exception constructors.
 * 
 */
public abstract class LdapAuthenticationModule {
	
	protected static String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
	/**
	 * Gets the principals of the specified user.
	 *
	 * @param  authenticationModeToHandle	Is the authentication mode string of the handled authentication, e.g. "LDAP_ACTIVE_DIRECTORY".
	 * @param  user   						The user for whom to get principals.
	 * @param  password   					The password of the user.
	 * @param  options 						The options from the module's configuration file.
	 * @return 								A Subject which contains the defined additional user principals.
	 * @exception FailedLoginException  	Thrown if an error occured while trying to authenticate the user.
	 * @exception LoginException  			Thrown on other errors.
	 */
	public abstract Subject authenticate(String authenticationModeToHandle, String user, String password, Map options) throws LoginException, FailedLoginException;
	
	public static String[] getAllHandledAuthenticationModes() {
		// this method has to be implemented in the extending class!
		return null;
	}

	protected static SearchControls getSearchControlConfiguration() {
		return LdapHelper.getSearchControlConfiguration();
	}

	protected InitialContext getInitialContext_LDAPv2(String userPrincipal, String userPassword,
											String ldapUrl, String searchContext) throws NamingException {
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		// if empty search context is given, do the search on root context
		environment.put(Context.PROVIDER_URL, "ldap://"+ldapUrl+"/"+
				(searchContext == null ? "" : searchContext));
		// define the user authentication
		environment.put(Context.SECURITY_PRINCIPAL, userPrincipal);
		environment.put(Context.SECURITY_CREDENTIALS, userPassword);
		// Create the initial context
		InitialContext ic = new InitialContext(environment);
		
		return ic;
	}
}
