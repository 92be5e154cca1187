package at.jku.fim.welearn.config.util;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 * Connection tests of the LDAP applet, over JNDI's LDAP provider.
 */
public class LdapHelper {

    /** Milliseconds to wait for the server to accept the connection and to answer. */
    private static final String TIMEOUT = "10000";

    private LdapHelper() {
    }

    /**
     * Connects to the server and binds with the account of the data; an empty user name binds
     * anonymously.
     * 
     * @return true if the server accepted the connection and the account
     */
    public static boolean canConnect(LdapConnectionData data) {
        try {
            connect(data).close();
            return true;
        } catch (NamingException e) {
            return false;
        }
    }

    /**
     * @return true if the context of the data holds at least one object directly below it
     */
    public static boolean objectsAvailable(LdapConnectionData data) {
        DirContext ctx = null;
        try {
            ctx = connect(data);
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            controls.setCountLimit(1);
            controls.setReturningAttributes(new String[0]);
            String context = data.getLdapContext() == null ? "" : data.getLdapContext();
            NamingEnumeration results = ctx.search(context, "(objectClass=*)", controls);
            return results.hasMore();
        } catch (NamingException e) {
            return false;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                }
            }
        }
    }

    private static DirContext connect(LdapConnectionData data) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + data.getLdapServer() + "/");
        env.put(Context.REFERRAL, "ignore");
        // The applet passes its label; anything but 2 is taken as version 3.
        env.put("java.naming.ldap.version", "2".equals(trim(data.getLdapVersion())) ? "2" : "3");
        env.put("com.sun.jndi.ldap.connect.timeout", TIMEOUT);
        env.put("com.sun.jndi.ldap.read.timeout", TIMEOUT);
        String user = trim(data.getLdapConnUsername());
        if (user.length() == 0) {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS,
                    data.getLdapConnPassword() == null ? "" : data.getLdapConnPassword());
        }
        return new InitialDirContext(env);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
