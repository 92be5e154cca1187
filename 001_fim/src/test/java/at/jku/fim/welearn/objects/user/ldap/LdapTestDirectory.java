package at.jku.fim.welearn.objects.user.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * An LDAP directory in memory on loopback for the LDAP login and import: dc=example,dc=org with
 * the bind user cn=admin,dc=example,dc=org (password "admin") and two users under
 * ou=people,dc=example,dc=org, lisa (password "lisapw") and max ("maxpw"). Each user carries the
 * Active Directory attributes userPrincipalName (uid@example.org) and distinguishedName too.
 * <br>
 * For a manual run: <code>java ... LdapTestDirectory [port]</code> (default 8389).
 */
public class LdapTestDirectory {

	public static final String BASE = "dc=example,dc=org";
	public static final String PEOPLE = "ou=people," + BASE;

	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "admin");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback", InetAddress.getLoopbackAddress(), port, null));
		// distinguishedName and userPrincipalName are Active Directory attributes
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: " + BASE, "objectClass: domain", "dc: example");
		server.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
		addUser(server, "lisa", "Lisa", "Lang", "lisapw");
		addUser(server, "max", "Max", "Moser", "maxpw");
		server.startListening();
		return server;
	}

	private static void addUser(InMemoryDirectoryServer server, String uid, String first, String last, String password) throws Exception {
		String dn = "uid=" + uid + "," + PEOPLE;
		server.add("dn: " + dn, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + first + " " + last, "givenName: " + first,
				"sn: " + last, "userPassword: " + password, "userPrincipalName: " + uid + "@example.org", "distinguishedName: " + dn);
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8389);
		System.out.println("LDAP directory " + BASE + " at ldap://localhost:" + server.getListenPort());
	}
}
