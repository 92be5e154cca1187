package at.jku.fim.welearn.objects.user.ldap;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * This is a customized JAAS LoginModule for logging in to WeLearn using LDAP servers.
 * 
 * If configuring WeLearn to use a LDAP server, you will specify an generic LoginModule
 * with class 'at.jku.fim.welearn.objects.user.ldap.LdapLoginModule'
 * 
 * This class implements JAAS LoginModules since it can provide a independent way to
 * authenticate users against different user sources.
 * 
 * The LdapLoginModule is configured via a options map, the only mandatory key for this module is:
 * 
 *   - LDAP_MODE = [LDAP_ACTIVE_DIRECTORY|LDAP_LOOKUP_USER|...]
 *     The authentication mode that should be used.
 *   
 * Depending on what the LDAP_MODE option was set to, a different LdapAuthenticationModule class
 * is instantiated (the LdapAuthenticationModule handling that mode has to be registered in this class).
 * 
 * It is not allowed to define the same authentication mode several times for multiple authentication
 * modules. Therefore this class always takes the last registered module for handling one authentication
 * mode, so be careful when you register authentication plugins.
 * 
 * 
 */
public class LdapLoginModule implements LoginModule {

	public static String OPTION_LDAP_MODE = "LDAP_MODE";
	
	protected static HashMap registeredAuthModules = new HashMap();
	
	private Subject subject;
	private CallbackHandler callbackHandler;
	private Map sharedState;
	private Map options;
	private String ldapModule;
	
	private boolean authSucceeded = false;
	private boolean commitSucceeded = false;
	
	private Subject identifiedTempSubject;
	
	private String username, password;
	
	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
		
		// If we dont' have options we don't know what to do, dear man.
		if(options == null) {
			return;
		}
		
		// read out the ldap module which we should use.
		// A case in-sensitive string comparison is made.
		Object o = options.get(OPTION_LDAP_MODE);
		if(o != null && o instanceof String) {
			ldapModule = ((String)o).toUpperCase();
		} else {
			ldapModule = null;
		}
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#login()
	 */
	public boolean login() throws LoginException {
		// some error safety checking
		if(callbackHandler == null) {
			throw new LoginException("Error: no CallbackHandler available " +
			"to garner authentication information from the user");
		}
		if(options == null) {
			throw new LoginException("Error: LoginModule "+
				"LDAPLoginModule cannot be used without module configuration");
		}
		if(ldapModule == null) {
			throw new LoginException("Error: There is no LDAP authentication module selected");
		}
		if(!registeredAuthModules.containsKey(ldapModule)) {
			throw new LoginException("Error: An unknown LDAP authentication module was selected " +
					"(<"+ldapModule+">)");
		}

		// setup default callbacks
	    Callback[] callbacks = new Callback[2];
	    callbacks[0] = new NameCallback("username: ");
	    callbacks[1] = new PasswordCallback("password: ", false);
	    
	    // get user tried to login
	    try {
	    	callbackHandler.handle(callbacks);
	    	username = ((NameCallback)callbacks[0]).getName();
		    char[] tmpPassword = ((PasswordCallback)callbacks[1]).getPassword();
		    ((PasswordCallback)callbacks[1]).clearPassword();
	    	if (tmpPassword != null) {
	    		// convert char[] to actually access password
	    		password = new String(tmpPassword);
	    	}
	    	if(password == null) {
	    		// the authentication modules expect a non-null password
	    		password = "";
	    	}
	    } catch (java.io.IOException ioe) {
	      throw new LoginException(ioe.toString());
	    } catch (UnsupportedCallbackException uce) {
	    	throw new LoginException("Error: " + uce.getCallback().toString() +
	                " not available to garner authentication information " +
	            "from the user");
	    }
	    
	    // OK, time to hand over the work
	    Class ldapClass = (Class) registeredAuthModules.get(ldapModule);
	    LdapAuthenticationModule lam = null; 
	    try {
			lam = (LdapAuthenticationModule) ldapClass.newInstance();
		} catch (Exception e) {
			throw new LoginException(e.toString());
		}
	    
		authSucceeded = true;
		String failedLoginMessage = null;
		String loginExceptionMessage = null;
		try {
			identifiedTempSubject = lam.authenticate(ldapModule, username, password, options);
		} catch(LoginException le) {
			authSucceeded = false;
			if(le instanceof FailedLoginException) {
				failedLoginMessage = le.getMessage();
			} else {
				loginExceptionMessage = le.getMessage();
			}
		}
		if(!authSucceeded) {
			// if we have not succeeded let's clean up
			clearState();
			if(failedLoginMessage == null) {
				throw new LoginException(loginExceptionMessage);
			} else {
				throw new FailedLoginException(failedLoginMessage);
			}				
		} else {
			// if we succeeded let's keep the state
			return true;
		}
	}
	

    /* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#commit()
	 */
	public boolean commit() throws LoginException {
		
		if (authSucceeded == false) {
            return false;
        } else {
            // add the principals and credentials of the authenticated identity
            // to the Subject
        	subject.getPrincipals().addAll(identifiedTempSubject.getPrincipals());
        	subject.getPrivateCredentials().addAll(identifiedTempSubject.getPrivateCredentials());
        	subject.getPublicCredentials().addAll(identifiedTempSubject.getPublicCredentials());

            // in any case, clean out state, but keep the committed subject for logout
            Subject committedSubject = identifiedTempSubject;
            clearState();
            identifiedTempSubject = committedSubject;
            
            commitSucceeded = true;
            return true;
        }
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#abort()
	 */
	public boolean abort() throws LoginException {
        if (authSucceeded == false) {
            return false;
        } else if (authSucceeded == true && commitSucceeded == false) {
            // login succeeded but overall authentication failed
            authSucceeded = false;
            clearState();

        } else {
            // overall authentication succeeded and commit succeeded,
            // but someone else's commit failed
            logout();
        }
        return true;
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#logout()
	 */
	public boolean logout() throws LoginException {

		if(identifiedTempSubject != null) {
			subject.getPrincipals().removeAll(identifiedTempSubject.getPrincipals());
			subject.getPrivateCredentials().removeAll(identifiedTempSubject.getPrivateCredentials());	
			subject.getPublicCredentials().removeAll(identifiedTempSubject.getPublicCredentials());
		}
		
		authSucceeded = false;
		commitSucceeded = false;

		clearState();

		return true;
	}

	private void clearState() {
		username = null;
		password = null;
		identifiedTempSubject = null;
	}
	
	/**
	 * Registers one ldap authentication module for a defined LDAP_MODE. If there was already a
	 * module registered for that specific LDAP_MODE the new module is registered and the old one unregistered.
	 * 
	 * Be careful when you use this function as you really should know what you are doing if you unregister a
	 * authentication module and register a new one.
	 * 
	 * @param ldapMode The ldap_mode, e.g. "LDAP_ACTIVE_DIRECTORY"
	 * @param moduleClassForThatMode The class to instantiate on authentication (needs to implement LdapAuthenticationModule)
	 */
	public static void registerLDAPMode(String ldapMode, Class moduleClassForThatMode) {
		if(ldapMode == null || moduleClassForThatMode == null || ldapMode.length() == 0) {
			throw new IllegalArgumentException("None of the parameters may be null");
		}
		if(!LdapAuthenticationModule.class.isAssignableFrom(moduleClassForThatMode)) {
			throw new IllegalArgumentException("Class must implement LdapAuthenticationModule interface");
		}
		
		// remove is pretty unnecessary...
		registeredAuthModules.remove(ldapMode.toUpperCase());
		
		registeredAuthModules.put(ldapMode.toUpperCase(), moduleClassForThatMode);
	}

	/**
	 * Registers all authentication modes that the module gives back by calling
	 * the static getAllHandledAuthenticationModes() method which should return an string array.
	 * 
	 * Normally you use this method for registering new authentication modules.
	 * 
	 * 
	 * @param moduleClassToRegister The class to register as new ldap module, may not be null
	 */
	public static void registerLDAPModeClass(Class moduleClassToRegister) throws Exception {
		
		if(moduleClassToRegister == null) {
			throw new IllegalArgumentException("Class may not be null");
		}
		
		if(!LdapAuthenticationModule.class.isAssignableFrom(moduleClassToRegister)) {
			throw new IllegalArgumentException("Class must implement LdapAuthenticationModule interface");
		}
		
		Method m = moduleClassToRegister.getMethod("getAllHandledAuthenticationModes", new Class[0]);
		String[] handledModes = null;
		Object o = m.invoke(null, new Object[0]);
		if(o != null) handledModes = (String[])o;
		if(handledModes == null) return;
		
		for(int i = 0; i < handledModes.length; i++) {			
			registeredAuthModules.remove(handledModes[i].toUpperCase());
			registeredAuthModules.put(handledModes[i].toUpperCase(), moduleClassToRegister);
		}
	}
	
	static {
		try {
			registerLDAPModeClass(LdapAuthImpl.class);
		} catch(Exception e) {
			// OK, you registered no default LDAP implementations. Dear Sir, you have to do this yourself... :-)
		}
	}
}
