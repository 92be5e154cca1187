/*
 * Starts the tool on the event thread through Gui, changes controls there, saves or exits, and
 * then checks the results. The checks cover the tool's own controls, conf/user.config and the
 * settings as the platform reads them through system/config.xml. Each test starts with no user
 * config and ends by disposing every frame, so windows and files don't carry over between tests.
 * The web.xml import and the -h option are driven through the same command-line arguments a user
 * would pass.
 */
package at.jku.fim.welearn.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

import org.apache.commons.configuration.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start, edit, save, reload and exit of the tool, its web.xml import and its command line.
 */
public class ConfiguratorTest {

    private static final String MAIN = "applets.main.MainConfigurationMessages";
    private static final String LDAP = "applets.ldap.LDAPConfigurationMessages";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void noUserConfig() {
        // Deleting the file makes each start begin without saved settings, so results don't depend
        // on which tests ran before.
        Gui.USER_CONFIG.delete();
    }

    @After
    public void close() throws Exception {
        // Every frame is disposed, so searches for buttons and dialog titles in the next test
        // can't match leftover windows.
        Gui.closeAll();
    }

    private static JSpinner timeout(Configurator frame) {
        // The spinner is found through its label's text from the tool's bundle, not by a field
        // reference.
        return (JSpinner) Gui.labelled(frame, Gui.text(MAIN, "MSG_LABEL_SESSION_DURATION"));
    }

    private static void setTimeout(final Configurator frame, final int minutes) throws Exception {
        // invokeAndWait makes the change, and the tool's reaction to it, finish before the caller
        // asserts anything.
        Gui.onEdt(new Runnable() {
            public void run() {
                timeout(frame).setValue(Integer.valueOf(minutes));
            }
        });
    }

    @Test
    public void savedSettingIsReadBackByToolAndPlatform() throws Exception {
        Configurator frame = Gui.start(new String[0]);
        AbstractButton save = Gui.button(frame, Gui.text("ConfiguratorMessages", "MSG_LABEL_SAVE"));
        setTimeout(frame, 45);
        // Save becomes enabled only once a setting differs from what was loaded, and it is
        // disabled again after a successful save.
        assertTrue(save.isEnabled());
        Gui.save(frame);
        assertFalse(save.isEnabled());
        assertTrue(Gui.USER_CONFIG.isFile());
        // The tool is restarted so that the 45 must come back from the saved file rather than from
        // memory.
        Gui.closeAll();

        assertEquals(Integer.valueOf(45), timeout(Gui.start(new String[0])).getValue());

        Configuration platform = Gui.platformSettings();
        // The platform must see the saved timeout along with settings the test never touched, such
        // as the upload limit of 64.
        assertEquals("2.3.1", platform.getString("configuration_version"));
        assertEquals(45, platform.getInt("main.session.timeout"));
        assertEquals(64, platform.getInt("main.uploads.max_size"));
    }

    @Test
    public void exitAsksToSaveChangesAndCancelKeepsThem() throws Exception {
        Configurator frame = Gui.start(new String[0]);
        setTimeout(frame, 50);
        Gui.click(Gui.button(frame, Gui.text("ConfiguratorMessages", "MSG_LABEL_EXIT")));
        // Cancel on the save question must leave the tool open with its change unsaved and no
        // settings file written.
        Gui.answer(Gui.text("ConfiguratorMessages", "MSG_DLG_SAVE_CHANGES_TITLE"), JOptionPane.CANCEL_OPTION);
        assertTrue(Gui.button(frame, Gui.text("ConfiguratorMessages", "MSG_LABEL_SAVE")).isEnabled());
        assertFalse(Gui.USER_CONFIG.exists());
    }

    @Test
    public void exitWithAFailedSaveKeepsTheToolAndItsChanges() throws Exception {
        Configurator frame = Gui.start(new String[0]);
        setTimeout(frame, 50);
        // a folder where the settings file belongs makes the save fail
        Gui.USER_CONFIG.mkdirs();
        try {
            Gui.click(Gui.button(frame, Gui.text("ConfiguratorMessages", "MSG_LABEL_EXIT")));
            Gui.answer(Gui.text("ConfiguratorMessages", "MSG_DLG_SAVE_CHANGES_TITLE"), JOptionPane.YES_OPTION);
            Gui.answer(Gui.text("ConfiguratorMessages", "MSG_DLG_ERROR_SAVING_TITLE"), JOptionPane.OK_OPTION);
            // The pause lets the tool finish handling the closed error dialog, so the check sees
            // the state the tool ends in.
            Thread.sleep(500);
            assertTrue(Gui.button(frame, Gui.text("ConfiguratorMessages", "MSG_LABEL_SAVE")).isEnabled());
        } finally {
            // The empty folder is removed even when an assertion fails, because otherwise every
            // later save would fail too.
            Gui.USER_CONFIG.delete();
        }
    }

    /**
     * The web.xml declares a remote DTD, which the import must not fetch, and sets the uploads
     * path, three LDAP options with the given server, and a 90-minute session timeout.
     */
    private File webXml(String server) throws Exception {
        File file = tmp.newFile();
        FileWriter out = new FileWriter(file);
        out.write("<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
                + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app><servlet>"
                + "<servlet-name>welearn</servlet-name><servlet-class>x</servlet-class>"
                + "<init-param><param-name>UPLOADS_PATH</param-name><param-value>/srv/up</param-value></init-param>"
                + "<init-param><param-name>LDAP_MODE</param-name><param-value>LDAP_LOOKUP_USER</param-value></init-param>"
                + "<init-param><param-name>LDAP_SERVER</param-name><param-value>" + server + "</param-value></init-param>"
                + "<init-param><param-name>LDAP_VERSION</param-name><param-value>2</param-value></init-param>"
                + "</servlet><session-config><session-timeout>90</session-timeout></session-config></web-app>");
        out.close();
        return file;
    }

    @Test
    public void webXmlIsImportedIntoNewUserConfigOnly() throws Exception {
        // Passing -w with no user config present imports the file's values into the new settings.
        Configurator frame = Gui.start(new String[] { "-w", webXml("ldap.old").getPath() });
        assertEquals(Integer.valueOf(90), timeout(frame).getValue());
        assertEquals("/srv/up", ((JTextComponent) Gui.labelled(frame,
                Gui.text(MAIN, "MSG_LABEL_UPLOADS_DIR"))).getText());
        // Place 2 in the list shows the LDAP applet, whose bundle supplies the next labels.
        Gui.selectApplet(frame, 2);
        assertEquals("ldap.old", ((JTextComponent) Gui.labelled(frame,
                Gui.text(LDAP, "MSG_LABEL_HOST_ADDRESS"))).getText());
        assertEquals("2", ((JComboBox) Gui.labelled(frame,
                Gui.text(LDAP, "MSG_LABEL_PROTOCOL_VERSION"))).getSelectedItem());
        Gui.save(frame);
        Gui.closeAll();

        // Now that a user config exists, the second web.xml must be ignored, so the host stays
        // ldap.old and not ldap.other.
        frame = Gui.start(new String[] { "-w", webXml("ldap.other").getPath() });
        Gui.selectApplet(frame, 2);
        assertEquals("ldap.old", ((JTextComponent) Gui.labelled(frame,
                Gui.text(LDAP, "MSG_LABEL_HOST_ADDRESS"))).getText());
    }

    @Test
    public void helpPrintsUsageAndExits() throws Exception {
        // -h ends the process, so it is run in a separate JVM that uses the same classpath,
        // keeping the test JVM alive.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Configurator.class.getName(), "-h")
                .redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is read before waitFor, so the child can't block on a full pipe.
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        // After printing usage, the process exits with status 1.
        assertEquals(1, process.waitFor());
        // The output is passed as the failure message, so a mismatch shows what was printed.
        assertTrue(out.toString(), out.toString().contains("--webxml"));
        // Printing help must not create the settings file.
        assertFalse(Gui.USER_CONFIG.exists());
    }
}
