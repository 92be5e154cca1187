/*
 * Checks that LdapGlobalConfig.initialize turns the ldap.* settings of a commons-configuration
 * object into the option map that getLdapParams returns. It also checks that initializing again
 * with a changed type rebuilds that map.
 */
package at.jku.fim.welearn.util.ldap;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

/**
 * The LDAP options that the login module and the import wizard read, built from the settings.
 */
public class LdapGlobalConfigTest {

	@Test
	public void theOptionMapFollowsTheLdapSettings() {
		// as the kernel reads its settings
		AbstractConfiguration.setDelimiter((char) 0);
		// The delimiter set above is static, so it applies to every configuration built after it;
		// the expected map below keeps each comma-separated DN as one string.
		BaseConfiguration config = new BaseConfiguration();
		config.setProperty("ldap.type", "other");
		config.setProperty("ldap.server", "localhost:389");
		config.setProperty("ldap.context", "ou=people,dc=example,dc=org");
		config.setProperty("ldap.username", "cn=admin,dc=example,dc=org");
		config.setProperty("ldap.password", "pw");
		config.setProperty("ldap.open_ldap.keys.username", "uid");
		config.setProperty("ldap.open_ldap.keys.password", "userPassword");
		config.setProperty("ldap.search.scope", "flat");
		config.setProperty("ldap.protocol_version", "3");
		// The type "other" is expected to give the mode LDAP_LOOKUP_USER and the open_ldap keys,
		// with the scope upper-cased from flat to FLAT.
		LdapGlobalConfig.initialize(config);

		Map expected = new HashMap();
		expected.put("LDAP_MODE", "LDAP_LOOKUP_USER");
		expected.put("LDAP_SERVER", "localhost:389");
		expected.put("LDAP_START_CONTEXT", "ou=people,dc=example,dc=org");
		expected.put("LDAP_BIND_USERNAME", "cn=admin,dc=example,dc=org");
		expected.put("LDAP_BIND_PASSWORD", "pw");
		expected.put("LDAP_USER_KEY", "uid");
		expected.put("LDAP_PASSWORD_KEY", "userPassword");
		expected.put("LDAP_SEARCH_LEVEL", "FLAT");
		expected.put("LDAP_VERSION", "3");
		assertEquals(expected, LdapGlobalConfig.getLdapParams());

		// The same config object is reused, so the open_ldap username key is still set; the null
		// expected for LDAP_USER_KEY shows that the map is rebuilt for active_directory rather
		// than added to.
		config.setProperty("ldap.type", "active_directory");
		config.setProperty("ldap.active_directory.distinguished_key", "distinguishedName");
		LdapGlobalConfig.initialize(config);
		assertEquals("LDAP_ACTIVE_DIRECTORY", LdapGlobalConfig.getLdapParams().get("LDAP_MODE"));
		assertEquals("distinguishedName", LdapGlobalConfig.getLdapParams().get("LDAP_DISTINGUISHED_KEY"));
		assertEquals(null, LdapGlobalConfig.getLdapParams().get("LDAP_USER_KEY"));
	}
}
