/*
 * Runs the LDAP and auditing database Test buttons of a freshly started tool. The LDAP checks use
 * an in-memory UnboundID directory on a loopback port, and the database checks use HSQLDB. Each
 * outcome is proved by the title of the dialog that appears, which Gui.answer waits up to 30 s
 * for, so an unexpected title fails the test. Failure cases use a loopback port that has just been
 * closed.
 */
package at.jku.fim.welearn.config;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.commons.configuration.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The LDAP and database tests of the tool against servers on this machine, and against a closed
 * port.
 */
public class ConnectionTestsTest {

    /**
     * These are bundle names, from which labels and dialog titles are looked up.
     */
    private static final String LDAP = "applets.ldap.LDAPConfigurationMessages";
    private static final String AUDITING = "applets.auditing.AuditingConfigurationMessages";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Configurator frame;

    @Before
    public void start() throws Exception {
        // The user config is deleted before start, so every applet shows its defaults.
        Gui.USER_CONFIG.delete();
        frame = Gui.start(new String[0]);
    }

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    /**
     * Port 0 lets the system pick a free loopback port. Once the socket is closed, nothing listens
     * on it, so a connection there is refused.
     */
    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * The text is set on the event thread, and the call waits until it is in the field.
     */
    private void type(String bundle, String label, final String text) throws Exception {
        final JTextComponent field = (JTextComponent) Gui.labelled(frame, Gui.text(bundle, label));
        Gui.onEdt(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    /**
     * The combo box holds display texts, so the item key is translated through the same bundle
     * before it is selected.
     */
    private void select(String bundle, String label, String item) throws Exception {
        final JComboBox box = (JComboBox) Gui.labelled(frame, Gui.text(bundle, label));
        final String value = Gui.text(bundle, item);
        Gui.onEdt(new Runnable() {
            public void run() {
                box.setSelectedItem(value);
            }
        });
    }

    /**
     * Fills in host and base DN, presses Test, and closes the dialog whose title is expected; any
     * other outcome makes answer throw.
     */
    private void testLdap(String server, String context, String dialogTitle) throws Exception {
        type(LDAP, "MSG_LABEL_HOST_ADDRESS", server);
        type(LDAP, "MSG_LABEL_BASE_DN", context);
        Gui.click(Gui.button(frame, Gui.text(LDAP, "MSG_BUTTON_LABEL_TEST")));
        Gui.answer(Gui.text(LDAP, dialogTitle), JOptionPane.OK_OPTION);
    }

    @Test
    public void ldapTestReachesDirectoryAndFailsOnClosedPort() throws Exception {
        // The directory's suffix is dc=example,dc=com, with one extra bind account and password
        // for the simple bind.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        // The listener uses port 0 on loopback, and the actual port is read back later with
        // getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // The three entries form a chain: the base, the people unit, and a single person with
        // nothing below it.
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: uid=anna,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson",
                "uid: anna", "cn: Anna Berger", "sn: Berger");
        directory.startListening();
        try {
            Gui.selectApplet(frame, 2);
            select(LDAP, "MSG_LABEL_PROTOCOL_VERSION", "MSG_OPTION_LDAP_V_3");
            type(LDAP, "MSG_LABEL_USER_NAME", "cn=admin,dc=example,dc=com");
            type(LDAP, "MSG_LABEL_PASSWORD", "secret");
            String server = "127.0.0.1:" + directory.getListenPort();
            // The people unit holds one entry directly below it, so the search finds something and
            // the tool reports success.
            testLdap(server, "ou=people,dc=example,dc=com", "MSG_DLG_SUCCESSFUL_CONNECTION_TITLE");
            // The person's entry has no children, so the connection works but the search finds
            // nothing and the tool warns.
            testLdap(server, "uid=anna,ou=people,dc=example,dc=com", "MSG_DLG_CONNECTION_WARNING_TITLE");
            type(LDAP, "MSG_LABEL_PASSWORD", "wrong");
            // With the wrong password the bind fails, so the tool reports an error.
            testLdap(server, "ou=people,dc=example,dc=com", "MSG_DLG_CONNECTION_ERROR_TITLE");
            // The password is restored first, so the next failure can come only from the closed
            // port.
            type(LDAP, "MSG_LABEL_PASSWORD", "secret");
            testLdap("127.0.0.1:" + closedPort(), "ou=people,dc=example,dc=com", "MSG_DLG_CONNECTION_ERROR_TITLE");
        } finally {
            // Passing true also closes client connections that are still open.
            directory.shutDown(true);
        }
    }

    @Test
    public void databaseTestUsesInternalHsqldbAndFailsOnClosedPort() throws Exception {
        // Place 1 in the list shows the auditing applet.
        Gui.selectApplet(frame, 1);
        Gui.onEdt(new Runnable() {
            public void run() {
                // doClick runs directly on the event thread because enabling auditing opens no
                // dialog that would block the call.
                Gui.button(frame, Gui.text(AUDITING, "MSG_LABEL_ENABLE_AUDITING")).doClick();
            }
        });
        // The internal database type is given the temp folder, where HSQLDB can create its files.
        select(AUDITING, "MSG_LABEL_AUDITING_TYPE", "MSG_AUDITING_TYPE_DB_INTERNAL");
        type(AUDITING, "MSG_LABEL_DB_DIRECTORY", tmp.getRoot().getPath());
        Gui.click(Gui.button(frame, Gui.text(AUDITING, "MSG_BUTTON_TEST_DB_CONNECTION")));
        Gui.answer(Gui.text(AUDITING, "MSG_DLG_SUCCESS_DB_TITLE"), JOptionPane.OK_OPTION);
        Gui.save(frame);
        Configuration platform = Gui.platformSettings();
        // The save must map the internal type to the HSQL dialect and build the URL from the
        // folder plus /AuditingData.
        assertEquals("net.sf.hibernate.dialect.HSQLDialect",
                platform.getString("auditing.database.hibernate.dialect"));
        assertEquals("jdbc:hsqldb:" + tmp.getRoot().getPath() + "/AuditingData",
                platform.getString("auditing.database.connection.url"));

        // The external type uses the HSQLDB server URL form on a closed port, so the connection
        // test must end in the error dialog.
        select(AUDITING, "MSG_LABEL_AUDITING_TYPE", "MSG_AUDITING_TYPE_DB_EXTERNAL");
        type(AUDITING, "MSG_LABEL_DRIVER_CLASS", "org.hsqldb.jdbcDriver");
        type(AUDITING, "MSG_LABEL_JDBC_URL", "jdbc:hsqldb:hsql://127.0.0.1:" + closedPort() + "/audit");
        Gui.click(Gui.button(frame, Gui.text(AUDITING, "MSG_BUTTON_TEST_DB_CONNECTION")));
        Gui.answer(Gui.text(AUDITING, "MSG_DLG_ERROR_CONNECTING_TO_DB_TITLE"), JOptionPane.OK_OPTION);
    }
}
