/*
 * Connects to an LDAP directory through JNDI, reads its entries into imported-user records, and
 * checks LDAP logins. Each connection is built from an LdapConnectionData object (server, bind
 * user and password, base context, filter, attribute keys). Global parameters from
 * LdapGlobalConfig set the search scope, the timeout and the login module options. Callers pass in
 * Vectors that the methods fill: users receives ImportedPersonData entries and errors receives
 * readable messages. The boolean return tells whether the operation ended without a naming error.
 * canConnect and the user readers open their own context and close it in a finally block.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.user.LdapAuthenticatedPerson;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.ldap.LdapCallbackHandler;
import at.jku.fim.welearn.objects.user.ldap.LdapLoginModule;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.ldap.LdapGlobalConfig;

import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public class LdapHelper {
	
	/**
	 * Name of the JDK's LDAP context factory, put into every environment built here.
	 */
	protected static String LDAP_CONTEXT_FACTORY="com.sun.jndi.ldap.LdapCtxFactory";
	private static final Logger logger = Logger.getLogger(LdapHelper.class);
	
	protected static InitialContext getInitialContext_LDAPv2(LdapConnectionData ldapCD, String searchContext) throws NamingException{
		Hashtable env = new Hashtable();
		
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, "ldap://"+ldapCD.getLdapServer()+"/"+((searchContext==null)?"":searchContext));
		env.put(Context.SECURITY_PRINCIPAL, ldapCD.getLdapConnUsername());
		env.put(Context.SECURITY_CREDENTIALS, ldapCD.getLdapConnPassword());
		env.put(Context.REFERRAL,"ignore");
		env.put("java.naming.ldap.version", "2");
		
		InitialContext ctx = new InitialContext(env);
		
		return ctx;
	}
	
	/**
	 * Same environment as the LDAPv2 variant but asks for protocol version 3 and returns an
	 * InitialLdapContext, which is needed to set request controls such as paging; it is created
	 * with no connection controls.
	 */
	protected static InitialLdapContext getInitialContext_LDAPv3(LdapConnectionData ldapCD, String searchContext) throws NamingException{
		Hashtable env = new Hashtable();
		
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, "ldap://"+ldapCD.getLdapServer()+"/"+((searchContext==null)?"":searchContext));
		env.put(Context.SECURITY_PRINCIPAL, ldapCD.getLdapConnUsername());
		env.put(Context.SECURITY_CREDENTIALS, ldapCD.getLdapConnPassword());
		env.put(Context.REFERRAL,"ignore");
		env.put("java.naming.ldap.version", "3");
		
		InitialLdapContext ctx = new InitialLdapContext(env,null);
		
		return ctx;
	}	
	
	/**
	 * Uses the configured base context as the URL path.
	 */
	protected static InitialContext getInitialContext_LDAPv2(LdapConnectionData ldapCD) throws NamingException{
		return getInitialContext_LDAPv2(ldapCD, ldapCD.getLdapContext());
	}	
	
	/**
	 * Only the first value of a multi-valued attribute is returned; a missing attribute gives an
	 * empty string, and byte values are decoded with the platform default charset.
	 */
	private static String getLdapValueString(Attribute a) throws NamingException{
		if (a==null)
			return "";
	
		/* Attribute values may arrive either as a String or as a byte array;
		 * any other type yields null.
		 */
		
		Object value = a.get();
		if (value instanceof String){
			return (String)value;
		}
		
		if (value instanceof byte[]) {
			return new String((byte[])value);
		}
		
		return null;
	}
	
	/**
	 * Tests the connection by binding at the server root with the configured credentials and
	 * closing at once; a failed bind returns false and appends the exception message to errors,
	 * while a failure to close is only logged and leaves the result unchanged.
	 */
	public static boolean canConnect(LdapConnectionData ldapCD, Vector errors) {
		boolean result=true;
		InitialContext ctx = null;
		
		try {
			ctx = getInitialContext_LDAPv2(ldapCD,"");
		} catch (Exception e) {
			result=false;
			errors.add("Cannot connect to specified LDAP server - "+e.getMessage());
		} finally {
			try { 
				if (ctx!=null) ctx.close();
			} catch (Exception ce) {
				logger.error(ce);
			}
		}
		
		return result;
	}
	
	/**
	 * Checks whether a person is ldap authenticated
	 * @param person
	 * @return true if person is an instance of LdapAuthenticatedPerson and its localAuthentication field is not set to true
	 */
	public static boolean isLdapAuthenticatedPerson(Person person){
		return (person != null
				&& person instanceof LdapAuthenticatedPerson
				&& !(((LdapAuthenticatedPerson)person).getLocalAuthentication()));
	}
	
	/**
	 * LDAP authentication of the given person
	 * @param password
	 * @param operate The object that supplies the configuration
	 * @param person The person whose login the LDAP authentication tries
	 * @return true if authentication was successful, otherwise false
	 * @throws LoginException
	 */
	public static boolean doLdapAuthentication(String password, Operate operate, Person person) throws LoginException{
		return doLdapAuthentication(password, operate.getConfiguration(), person); 
	}
	
	/**
	 * Only persons that pass isLdapAuthenticatedPerson are tried; others return false without
	 * contacting LDAP. The login module gets a fresh Subject, a callback handler holding the LDAP
	 * authentication name and the password, and the global LDAP parameters as options. The result
	 * is decided by commit(), and an exception from login() or commit() propagates to the caller.
	 */
	public static boolean doLdapAuthentication(String password, Configuration config, Person person) throws LoginException{
		if ((person!=null) && isLdapAuthenticatedPerson(person)) {
			LdapAuthenticatedPerson lap = (LdapAuthenticatedPerson) person;
			
			LdapLoginModule llm = new LdapLoginModule();
			
			llm.initialize(new Subject(),
					new LdapCallbackHandler(lap.getLdapAuthenticationName(),password),
					new HashMap(),
					LdapGlobalConfig.getLdapParams()
					);

			llm.login();

			if (llm.commit())
				return true;
		}
		return false;
	}

	/**
	 * LDAP_SEARCH_LEVEL set to FLAT, in any case and with surrounding spaces ignored, searches one
	 * level; any other value searches the whole subtree. No count limit is set, all attributes are
	 * returned and links are not dereferenced.
	 */
	public static SearchControls getSearchControlConfiguration() {
		Map ldapParams=LdapGlobalConfig.getLdapParams();
		int scope=SearchControls.SUBTREE_SCOPE;
		int timeout=60*2;
		
		Object o1=ldapParams.get("LDAP_SEARCH_LEVEL");
		Object o2=ldapParams.get("LDAP_SEARCH_TIMEOUT");
		
		if (o1!=null && o1 instanceof String) {
			String s=(String)o1;
			if (s.trim().toUpperCase().equalsIgnoreCase("FLAT")) scope=SearchControls.ONELEVEL_SCOPE;
		}
		
		if (o2!=null && o2 instanceof String) {
			String _t=((String)o2).trim();
			try {
				int t = Integer.parseInt(_t);
				// Timeout is in seconds, defaulting to 120; zero, negative or unparsable values
				// keep the default. For example "30" gives 30 seconds, passed on as 30000 ms,
				// while "-5" keeps 120000 ms.
				if (t>0) timeout=t;
			} catch (Exception e) {
				// invalid timeout: keep the default
			}
		}
		
		return new SearchControls(scope, 0, timeout*1000, null, true, false);
	}
	
	/**
	 * Fills users with one ImportedPersonData per usable directory entry and reports problems in
	 * errors; returns false if reading or closing failed.
	 */
	public static boolean getAllUsers(LdapConnectionData ldapCD, Vector users, Vector errors) {
		Map ldapParams=LdapGlobalConfig.getLdapParams();
		boolean useLdapVersion3 = false;
		Object oLdapVersion=ldapParams.get("LDAP_VERSION");
		
		if (oLdapVersion!=null && oLdapVersion instanceof String && ((String)oLdapVersion).trim().equals("3")) useLdapVersion3=true;
		
		// the paged LDAPv3 search is not used; users are always read via LDAPv2
		return getAllUsers_LDAPv2(ldapCD, users, errors);
	}
	
	private static boolean getAllUsers_LDAPv2(LdapConnectionData ldapCD, Vector users, Vector errors) {
		boolean result=true;
		InitialContext ctx = null;
		DirContext mydir = null;
		NamingEnumeration ne = null;
		int dummyCount=0;
		
		try {
			// Binds at the server root, then looks up the configured base context and searches
			// relative to it, so the filter runs beneath that base.
			ctx = getInitialContext_LDAPv2(ldapCD,"");

			mydir=(DirContext)ctx.lookup(ldapCD.getLdapContext());

			SearchControls sc = getSearchControlConfiguration();
			ne = mydir.search("",ldapCD.getLdapFilter(),sc);
			
			if (ne!=null && ne.hasMore()) {
				while (ne.hasMore()) {
					// Counts entries read so far; the count goes into the error message, showing
					// how far the search got before a failure.
					dummyCount++;
					SearchResult sr = (SearchResult)ne.next();
					Attributes myAttribs = sr.getAttributes();
					String tmpUsername=getLdapValueString(myAttribs.get(ldapCD.getLdapUsernameKey()));
					String tmpUsernameReal = null;
					// Keeps only the part before the first @, so a value a@b becomes the login a;
					// without an @ the value is used whole.
					if (tmpUsername.indexOf("@")>=0) {
						tmpUsernameReal=tmpUsername.substring(0, tmpUsername.indexOf("@"));
					} else {
						tmpUsernameReal=tmpUsername;
					}
					String _tmpRealName=getLdapValueString(myAttribs.get(ldapCD.getLdapLastnameKey()));
					String _tmpFirstName=getLdapValueString(myAttribs.get(ldapCD.getLdapFirstnameKey()));
					// The full username attribute, @ part included, is kept separately as the
					// associated LDAP name.
					String tmpLdapName=getLdapValueString(myAttribs.get(ldapCD.getLdapUsernameKey()));
					
					// An entry is skipped only when login, first name and last name are all empty,
					// e.g. when none of the three configured attributes is present.
					if ((tmpUsernameReal!=null && tmpUsernameReal.length()>0) || (_tmpFirstName!=null && _tmpFirstName.length()>0) || (_tmpRealName!=null && _tmpRealName.length()>0)) {
						// Password method 1 copies the entry's password attribute into the local
						// password; any other method generates a random one through ImportHelper.
						// The server name is stored with each record.
						ImportedPersonData temp = new ImportedPersonData(tmpUsernameReal,
																		 (ldapCD.getPasswordMethod()==1) ?
																		 getLdapValueString(myAttribs.get(ldapCD.getLdapPasswordKey())) :
																		 ImportHelper.createRandomPassword(),
																		 _tmpFirstName,
																		 _tmpRealName,
																		 ldapCD.getLdapServer()
																		 );
						temp.setAssocLdapName(tmpLdapName);
						users.addElement(temp);
					}
				}
			}
		} catch (NamingException e) {
			// Only NamingException is caught here; other exceptions leave the method after the
			// finally block has closed the resources.
			errors.add("Error while binding to LDAP server: dummyCount =  "+dummyCount+" - "+e.getMessage());
			result=false;
		} finally {
			// The enumeration and looked-up context are closed before the root context; errors
			// closing them are only logged, but a failure closing the root context is reported and
			// makes the result false.
			try {
				if (ne!=null) ne.close();
				if (mydir!=null) mydir.close();
			} catch (NamingException ce) {
				logger.error(ce);
			}
			try { 
				if (ctx!=null) ctx.close(); 
			} catch (NamingException cne) {
				errors.add("Error while closing LDAP connection - "+cne.getMessage());
				result=false;
			}
		}	
		
		return result;
	}
	
	/**
	 * Reads entries in pages of 50 with the paged-results control, searching directly in the
	 * configured base context, and builds the same ImportedPersonData records as the LDAPv2
	 * reader.
	 */
	private static boolean getAllUsers_LDAPv3(LdapConnectionData ldapCD, Vector users, Vector errors) {
		boolean result=true;
		InitialLdapContext ctx = null;
		
		try {
			ctx = getInitialContext_LDAPv3(ldapCD, ldapCD.getLdapContext());
			
			// specify number of entries to page
			int pageSize = 50;
			int lastPageSize = pageSize;
			boolean completed = false;
			NamingEnumeration ne = null;
			Control[] resCtls = null;
			// The control is marked critical, so a server that cannot page must reject the search
			// rather than return everything at once.
			PagedResultsControl pgCtl = new PagedResultsControl(pageSize, Control.CRITICAL);
			ctx.setRequestControls(new Control[]{pgCtl});
			// A page shorter than 50 entries or a null cookie ends the loop; for example 120
			// matching entries come back as pages of 50, 50 and 20, and the third page stops it.
			while (lastPageSize>=pageSize && !completed) {
				lastPageSize=0;
				// The same search is reissued each round; the cookie in the current request
				// controls tells the server which page to return.
				SearchControls sc = getSearchControlConfiguration();
				ne=ctx.search("", ldapCD.getLdapFilter(), sc);
				
				while ((ne!=null) && (ne.hasMore())) {
					lastPageSize++;
					
					SearchResult sr = (SearchResult)ne.next();
					Attributes myAttribs = sr.getAttributes();
					String tmpUsername=getLdapValueString(myAttribs.get(ldapCD.getLdapUsernameKey()));
					String tmpUsernameReal;
	
					if (tmpUsername.indexOf("@")>=0) {
						tmpUsernameReal=tmpUsername.substring(0, tmpUsername.indexOf("@"));
					} else {
						tmpUsernameReal=tmpUsername;
					}
					
					String _tmpRealName=getLdapValueString(myAttribs.get(ldapCD.getLdapLastnameKey()));
					String _tmpFirstName=getLdapValueString(myAttribs.get(ldapCD.getLdapFirstnameKey()));
					String tmpLdapName=getLdapValueString(myAttribs.get(ldapCD.getLdapUsernameKey()));
					
					if ((tmpUsernameReal!=null && tmpUsernameReal.length()>0) || (_tmpFirstName!=null && _tmpFirstName.length()>0) || (_tmpRealName!=null && _tmpRealName.length()>0)) {
						ImportedPersonData temp = new ImportedPersonData(tmpUsernameReal,
							 (ldapCD.getPasswordMethod()==1) ?
							 (getLdapValueString(myAttribs.get(ldapCD.getLdapPasswordKey()))) :
							 (ImportHelper.createRandomPassword()),
							 _tmpFirstName,
							 _tmpRealName,
							 ldapCD.getLdapServer()
							);
						temp.setAssocLdapName(tmpLdapName);
						users.addElement(temp);
					}
				}
				
				// Response controls are read only after a full page; the server's cookie is copied
				// into a new request control for the next search, and a null cookie marks the last
				// page.
				if (lastPageSize>=pageSize) {
					resCtls = ctx.getResponseControls();
					
					for (int i = 0; i < resCtls.length; i++) {
						if ( resCtls[i] instanceof PagedResultsResponseControl ) {
							PagedResultsResponseControl prrc = (PagedResultsResponseControl)resCtls[i];
							if (prrc.getCookie()!=null) {
								PagedResultsControl prc = new PagedResultsControl(pageSize,prrc.getCookie(),Control.CRITICAL);
								ctx.setRequestControls(new Control[]{prc});
							} else {
								completed = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			errors.add("Error while binding to LDAP server: "+e.getMessage());
			result=false;
		} finally {
			try { 
				if (ctx!=null) ctx.close(); 
			} catch (NamingException ne) {
				errors.add("Error while closing LDAP connection - "+ne.getMessage());
				result=false;
			}
		}
		
		return result;
	}
	

}
