package at.jku.fim.welearn.util.ldap;

import at.jku.fim.welearn.objects.user.ldap.LdapAuthImpl;
import at.jku.fim.welearn.objects.user.ldap.LdapLoginModule;
import at.jku.fim.welearn.system.ConfigurationProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

/**
 * Holds the LDAP options of the system, built from the ldap.* settings when the kernel starts.
 * The map is handed to the LdapLoginModule as its options and read by the LDAP import wizard.
 */
public class LdapGlobalConfig {

	/** Value of ldap.type for a Microsoft Active Directory server. */
	private static final String TYPE_ACTIVE_DIRECTORY = "active_directory";

	private static Map ldapParams = new HashMap();

	/**
	 * Builds the option map from the configuration. Settings that are not given are left out.
	 *
	 * @param config the system configuration.
	 */
	public static void initialize(Configuration config) {
		Map params = new HashMap();
		// The distinguished key applies to Active Directory, the attribute keys to other servers.
		String type = getValue(config, ConfigurationProperties.LDAP_TYPE);
		if (TYPE_ACTIVE_DIRECTORY.equalsIgnoreCase(type)) {
			params.put(LdapLoginModule.OPTION_LDAP_MODE, LdapAuthImpl.AUTH_MODE_ADS);
			put(params, LdapAuthImpl.OPTION_LDAP_DISTINGUISHED_KEY, config, ConfigurationProperties.LDAP_ADS_DISTINGUISHED_KEY);
		}
		else if (type != null) {
			params.put(LdapLoginModule.OPTION_LDAP_MODE, LdapAuthImpl.AUTH_MODE_LOOKUPUSER);
			put(params, LdapAuthImpl.OPTION_LDAP_USER_KEY, config, ConfigurationProperties.LDAP_OPENLDAP_USERNAME_KEY);
			put(params, LdapAuthImpl.OPTION_LDAP_PASSWORD_KEY, config, ConfigurationProperties.LDAP_OPENLDAP_PASSWORD_KEY);
		}
		put(params, LdapAuthImpl.OPTION_LDAP_SERVER, config, ConfigurationProperties.LDAP_SERVER);
		put(params, LdapAuthImpl.OPTION_LDAP_START_CONTEXT, config, ConfigurationProperties.LDAP_CONTEXT);
		put(params, LdapAuthImpl.OPTION_LDAP_USERPRINCIPAL_TEMPLATE, config, ConfigurationProperties.LDAP_USERPRINCIPAL_TEMPLATE);
		put(params, LdapAuthImpl.OPTION_LDAP_BIND_USER, config, ConfigurationProperties.LDAP_BIND_USERNAME);
		put(params, LdapAuthImpl.OPTION_LDAP_BIND_PASSWORD, config, ConfigurationProperties.LDAP_BIND_PASSWORD);
		put(params, LdapAuthImpl.OPTION_LDAP_CONDITION, config, ConfigurationProperties.LDAP_LOGIN_CONDITION);
		put(params, "LDAP_SEARCH_TIMEOUT", config, ConfigurationProperties.LDAP_SEARCH_TIMEOUT);
		put(params, "LDAP_VERSION", config, ConfigurationProperties.LDAP_PROTOCOL_VERSION);
		String scope = getValue(config, ConfigurationProperties.LDAP_SEARCH_SCOPE);
		if (scope != null) {
			params.put("LDAP_SEARCH_LEVEL", scope.toUpperCase());
		}
		ldapParams = params;
	}

	/**
	 * @return the LDAP options, keyed by the LDAP_* option names.
	 */
	public static Map getLdapParams() {
		return ldapParams;
	}

	private static void put(Map params, String option, Configuration config, String key) {
		String value = getValue(config, key);
		if (value != null) {
			params.put(option, value);
		}
	}

	/**
	 * The kernel reads the settings without splitting them at commas, so a distinguished name
	 * stays whole.
	 */
	private static String getValue(Configuration config, String key) {
		return config.getString(key);
	}
}
