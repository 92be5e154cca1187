package at.jku.fim.welearn.config.util;

/**
 * The values of the LDAP applet that a connection test needs.
 */
public class LdapConnectionData {

    private String ldapConnUsername;
    private String ldapConnPassword;
    private String ldapServer;
    private String ldapContext;
    private String ldapVersion;

    public LdapConnectionData() {
    }

    public String getLdapConnUsername() {
        return ldapConnUsername;
    }

    public void setLdapConnUsername(String ldapConnUsername) {
        this.ldapConnUsername = ldapConnUsername;
    }

    public String getLdapConnPassword() {
        return ldapConnPassword;
    }

    public void setLdapConnPassword(String ldapConnPassword) {
        this.ldapConnPassword = ldapConnPassword;
    }

    /**
     * Host name, optionally followed by <code>:port</code>.
     */
    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    /**
     * Distinguished name of the context that holds the users.
     */
    public String getLdapContext() {
        return ldapContext;
    }

    public void setLdapContext(String ldapContext) {
        this.ldapContext = ldapContext;
    }

    /**
     * The protocol version as chosen in the applet, "2" or "3".
     */
    public String getLdapVersion() {
        return ldapVersion;
    }

    public void setLdapVersion(String ldapVersion) {
        this.ldapVersion = ldapVersion;
    }
}
