/*
 * Runs a Swing configuration tool that parses command-line options and merges a bundled default
 * XML configuration with conf/user.config into one monitored configuration. The user file is
 * seeded from a web.xml when it does not exist yet. The applet classes of the chosen configuration
 * set are loaded by reflection, each is handed this frame and the shared configuration, and they
 * are listed by title and shown in the right pane when selected. The frame listens for state
 * changes to enable Save only while changes are unsaved, and every exit goes through a prompt that
 * offers to save them.
 */
package at.jku.fim.welearn.config;

import at.jku.fim.welearn.config.events.ConfigState;
import at.jku.fim.welearn.config.events.ConfigStateChangeEvent;
import at.jku.fim.welearn.config.events.ConfigStateChangeListener;
import at.jku.fim.welearn.config.events.MonitoredFileConfiguration;
import at.jku.fim.welearn.config.ui.HeaderPanel;
import at.jku.fim.welearn.config.ui.InfiniteProgressPanel;
import at.jku.fim.welearn.config.util.WebAppConfig;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.theme.DesertBluer;
import com.jgoodies.uif_lite.component.UIFSplitPane;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class Configurator extends javax.swing.JFrame implements
        ConfigStateChangeListener {

    /**
     * Key under which the user configuration records its version; both load paths overwrite it
     * with CURRENT_VERSION_TAG.
     */
    private static final String WELEARN_CONFIGURATION_VERSION = "configuration_version";

    private static final String CURRENT_VERSION_TAG = "2.3.1";

    /**
     * Class names instantiated by createApplets in this order, which is also the order of titles
     * in the category list; index 0 is shown first.
     */
    private static final String[] CONFIG_APPLETS_2_3_1 = {
            "at.jku.fim.welearn.config.applets.main.MainConfigurationApplet",
            "at.jku.fim.welearn.config.applets.auditing.AuditingConfigurationApplet",
            "at.jku.fim.welearn.config.applets.ldap.LDAPConfigurationApplet" };

    /**
     * Same set plus one extra applet, selected with -v TryWL_2.3.1.
     */
    private static final String[] CONFIG_APPLETS_2_3_1_TRYWL = {
            "at.jku.fim.welearn.config.applets.main.MainConfigurationApplet",
            "at.jku.fim.welearn.config.applets.auditing.AuditingConfigurationApplet",
            "at.jku.fim.welearn.config.applets.ldap.LDAPConfigurationApplet",
            "at.jku.fim.welearn.config.applets.internal.InternalConfigurationApplet" };

    private static final String[] DEFAULT_CONFIGURATION_SET = CONFIG_APPLETS_2_3_1;

    /**
     * Maps upper-cased set names to applet class lists; parseCommandLineParams upper-cases the -v
     * value before the lookup, so matching ignores case. For example, -v trywl_2.3.1 becomes
     * TRYWL_2.3.1 and selects the four-applet set.
     */
    private static HashMap possibleConfigurationSets = new HashMap();
    static {
        possibleConfigurationSets.put(CURRENT_VERSION_TAG.toUpperCase(),
                CONFIG_APPLETS_2_3_1);
        possibleConfigurationSets.put(("TryWL_" + CURRENT_VERSION_TAG)
                .toUpperCase(), CONFIG_APPLETS_2_3_1_TRYWL);
    }

    /*
     * Launch the application.
     */
    public static void main(String args[]) {
        // The look and feel is installed before any component is created; a failure is ignored and
        // Swing's default stays.
        PlasticLookAndFeel.setMyCurrentTheme(new DesertBluer());
        try {
            UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
        } catch (Exception e) {
        }

        // Set before the constructor runs because the Messages bundle is first loaded during
        // command-line parsing and resolves against the default locale at that moment.
        Locale.setDefault(Locale.GERMAN);

        Configurator main = new Configurator(args);
        main.pack();
        // The explicit size replaces the size computed by pack.
        main.setSize(new Dimension(800, 600));
        main.show();
    }

    public Configurator() {
        // Without arguments no options are parsed, so the default applet set is used and no
        // web.xml is read; update then matches the Save button to the initial state.
        initialize();
        update();
    }

    public Configurator(String[] args) {
        // Help, a parse error or an unknown -v set ends the process with status 1 before any
        // window is built.
        if (!parseCommandLineParams(args))
            System.exit(1);
        else
            initialize();
    }

    public void showBusy(boolean busy) {
        // Works only after initComponents, which creates the glass pane; showing it lays the
        // progress panel over the whole frame.
        if (busy)
            glassPane.setVisible(true);
        else
            glassPane.setVisible(false);
    }

    public void showBusy(boolean busy, String message) {
        // The text is set before toggling so the message is already in place when the panel
        // appears.
        glassPane.setText(message);
        showBusy(busy);
    }

    public void stateChanged(ConfigStateChangeEvent event) {
        // Called by monitoredConfig, with which loadConfiguration registers this frame, whenever
        // the configuration state changes.
        update();
    }

    private InfiniteProgressPanel glassPane = null;
    private JButton exitButton;
    private JButton saveButton;
    private JList appletList;
    private JMenu menuConfigure = null;
    private JMenu menuFile = null;
    private JMenu menuHelp = null;
    private JMenuBar menuBar = null;
    private JMenuItem menuItemExit = null;
    private JScrollPane appletScrollPane;
    private JTextPane appletDescriptionTextPane;
    /**
     * Combined default and user configuration shared by every applet; its state drives the Save
     * button and the exit prompt.
     */
    private MonitoredFileConfiguration monitoredConfig;

    private SimpleInternalFrame configAppletFrame;
    private ConfigurationApplet[] applets;
    /**
     * Replaced only by a valid -v option.
     */
    private String[] selectedConfigurationSet = DEFAULT_CONFIGURATION_SET;
    /**
     * Set only by -w when the path is readable; otherwise it stays null and loadWebXMLValue does
     * nothing.
     */
    private File webXMLFile;

    private void createApplets() {
        // Array indices match selectedConfigurationSet and later the list model, so a selected
        // list row maps straight to its applet.
        applets = new ConfigurationApplet[selectedConfigurationSet.length];
        for (int i = 0; i < selectedConfigurationSet.length; ++i) {
            Object configureApplet = null;
            try {
                // Each class needs an accessible no-argument constructor; any lookup, access or
                // instantiation failure prints the stack trace and ends the process with status 1.
                configureApplet = Class.forName(selectedConfigurationSet[i])
                        .newInstance();
                applets[i] = (ConfigurationApplet) configureApplet;
            } catch (InstantiationException e) {
                e.printStackTrace();
                System.exit(1);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                System.exit(1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(1);
            }
        }

    }

    private void doSave() {
        try {
            // Success or failure is reported only by dialog; safeExit reads the configuration
            // state afterwards to decide whether to exit.
            monitoredConfig.save();
            javax.swing.JOptionPane.showMessageDialog(this,
                    Messages.getString("MSG_DLG_CHANGES_SAVED_MESSAGE"),
                    Messages.getString("MSG_DLG_CHANGES_SAVED_TITLE"),
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e2) {
            // Any exception from saving lands here, so the user sees one generic error message.
            javax.swing.JOptionPane.showMessageDialog(this,
                    Messages.getString("MSG_DLG_ERROR_SAVING_MESSAGE"),
                    Messages.getString("MSG_DLG_ERROR_SAVING_TITLE"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initApplets() {
        // Needs monitoredConfig from loadConfiguration and the list, frame and panes from
        // initComponents.
        createApplets();
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < applets.length; ++i) {
            ConfigurationApplet tmpApplet = applets[i];
            // initialize runs before getTitle, so a title changed during initialization is the one
            // that gets listed.
            tmpApplet.initialize(this, monitoredConfig);
            listModel.addElement(tmpApplet.getTitle());
        }

        appletList.setModel(listModel);

        // select the first applet to show in configAppletFrame
        appletList.setSelectedIndex(0);
        // The listener is added only afterwards, so this selection fires nothing; the first
        // applet's title, description and component are therefore shown directly.
        configAppletFrame.setTitle(applets[0].getTitle());
        appletDescriptionTextPane.setText(applets[0].getDescription());
        appletScrollPane.setViewportView(applets[0]
                .getConfigurationComponent());

        appletList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selectedApplet = appletList.getSelectedIndex();
                // The index is -1 when the selection is cleared, and the current view is then left
                // as it is.
                if (selectedApplet < 0)
                    return;
                configAppletFrame.setTitle(applets[selectedApplet].getTitle());
                appletDescriptionTextPane.setText(applets[selectedApplet]
                        .getDescription());
                appletScrollPane.setViewportView(applets[selectedApplet]
                        .getConfigurationComponent());
            }
        });
    }

    /**
     * Initializes the GUI
     */
    private void initComponents() {

        // Main Container
        UIFSplitPane splitPane = new UIFSplitPane();
        // The split pane holds the category list on the left and the selected applet's description
        // and component on the right.
        splitPane.setDividerBorderVisible(false);

        // Categories
        SimpleInternalFrame categoryContainer = new SimpleInternalFrame(
                Messages.getString("MSG_LABEL_CATEGORIES"));
        JScrollPane appletListScrollPane = new JScrollPane();
        appletList = new JList();

        // Description and configuration component
        configAppletFrame = new SimpleInternalFrame("");
        appletDescriptionTextPane = new JTextPane();
        appletScrollPane = new JScrollPane();

        // Status
        JPanel jPanel2 = new JPanel();
        JLabel jLabel1 = new JLabel();
        saveButton = new JButton();
        exitButton = new JButton();

        CellConstraints cc = new CellConstraints();

        this.setTitle(Messages.getString("MSG_TITLE"));
        // Closing the window does nothing by itself; the listener routes it through safeExit so
        // the user is asked about unsaved changes.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                safeExit();
            }
        });

        Container cp = getContentPane();

        cp.setLayout(new BorderLayout(5, 5));

        splitPane.setOneTouchExpandable(false);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(Borders.DLU2_BORDER);
        splitPane.setDividerBorderVisible(false);

        // Categories

        categoryContainer
                .setTitle(Messages.getString("MSG_LABEL_CATEGORIES"));
        categoryContainer.setToolTipText(Messages
                .getString("MSG_TIP_CATEGORIES"));

        JPanel jPanel3 = new JPanel();
        categoryContainer.setContent(jPanel3);

        jPanel3.setLayout(new BorderLayout());
        appletListScrollPane.setBackground(Color.white);
        appletListScrollPane.setBorder(null);
        appletList.setBorder(Borders.DLU2_BORDER);
        appletList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        appletList.setToolTipText(Messages.getString("MSG_TIP_CATEGORIES"));
        appletListScrollPane.setViewportView(appletList);

        jPanel3.add(appletListScrollPane, BorderLayout.CENTER);

        splitPane.setLeftComponent(categoryContainer);

        // Description and Configuration Handling

        configAppletFrame.setTitle("");

        JPanel jPanel4 = new JPanel();
        configAppletFrame.setContent(jPanel4);

        jPanel4.setLayout(new BorderLayout());
        appletDescriptionTextPane.setEditable(false);
        appletDescriptionTextPane.setBorder(Borders.DLU2_BORDER);

        jPanel4.add(appletDescriptionTextPane, BorderLayout.NORTH);

        appletScrollPane.setBorder(null);
        jPanel4.add(appletScrollPane, BorderLayout.CENTER);

        splitPane.setRightComponent(configAppletFrame);

        cp.add(splitPane, BorderLayout.CENTER);

        // Status

        jPanel2.setBorder(Borders.DLU2_BORDER);
        jPanel2.setLayout(new FormLayout(new ColumnSpec[] {
                new ColumnSpec("max(default;100dlu):grow"),
                new ColumnSpec(ColumnSpec.LEFT, Sizes.DLUX7, 0),
                FormFactory.BUTTON_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.BUTTON_COLSPEC }, RowSpec
                .decodeSpecs("default")));

        jLabel1.setText(Messages.getString("MSG_COPYRIGHT"));
        jPanel2.add(jLabel1, cc.xy(1, 1));

        saveButton.setText(Messages.getString("MSG_LABEL_SAVE"));
        saveButton.setToolTipText(Messages.getString("MSG_TIP_SAVE"));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                doSave();
            }
        });
        // Starts disabled; update enables it once the configuration reports MODIFIED.
        saveButton.setEnabled(false);
        jPanel2.add(saveButton, cc.xy(3, 1));

        exitButton.setText(Messages.getString("MSG_LABEL_EXIT"));
        exitButton.setToolTipText(Messages.getString("MSG_TIP_EXIT"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                safeExit();
            }
        });
        jPanel2.add(exitButton, cc.xy(5, 1));

        cp.add(jPanel2, BorderLayout.SOUTH);

        // logo am header
        JPanel headerPanel = new JPanel(new BorderLayout());

        // The logo is loaded from images/logo.gif, resolved relative to this class on the
        // classpath.
        HeaderPanel logo = new HeaderPanel(
                Messages.getString("MSG_TITLE"), new ImageIcon(getClass().getResource("images/logo.gif")), .5f);
        headerPanel.add(logo, BorderLayout.NORTH);

        headerPanel.add(BorderLayout.SOUTH, new JSeparator(
                JSeparator.HORIZONTAL));
        cp.add(headerPanel, BorderLayout.NORTH);

        // Created last and installed as the frame's glass pane for showBusy.
        glassPane = new InfiniteProgressPanel(true);
        setGlassPane(glassPane);
    }

    private void initialize() {
        // initApplets needs both monitoredConfig and the components, so it runs last.
        loadConfiguration();
        initComponents();
        initApplets();
    }

    private void loadConfiguration() {
        // Sets the static list delimiter of commons-configuration to the NUL character, so string
        // values containing commas are kept whole rather than split into lists; this affects every
        // configuration created afterwards.
        AbstractConfiguration.setDelimiter((char) 0);
        XMLConfiguration defaultConfig = new XMLConfiguration();
        XMLConfiguration userConfig = new XMLConfiguration();

        // try to load default config, program will stop, if it fails
        // load existing user config, if there is none, create a new one
        try {
            // The path is resolved against the working directory; a failure here or while loading
            // an existing user file shows an error dialog and exits with status -1.
            defaultConfig.setFileName("system/default-2.3.0.config");
            defaultConfig.load();

            File userConfigFile = new File("conf/user.config");
            userConfig.setFile(userConfigFile);

            // An existing file is loaded and stamped with the current version. web.xml values are
            // applied only when a new user configuration is created, so they never overwrite saved
            // settings.
            if (userConfigFile.exists()) {
                userConfig.load();
                userConfig.setProperty(WELEARN_CONFIGURATION_VERSION,
                        CURRENT_VERSION_TAG);
            } else {
                userConfig.setRootElementName("welearn");
                userConfig.setProperty(WELEARN_CONFIGURATION_VERSION,
                        CURRENT_VERSION_TAG);

                if (webXMLFile != null) {
                    loadWebXMLValue(userConfig);
                }
            }
        } catch (ConfigurationException e) {
            javax.swing.JOptionPane.showMessageDialog(null,
                    Messages.getString("MSG_DLG_ERROR_LOADING_MESSAGE"),
                    Messages.getString("MSG_DLG_ERROR_LOADING_TITLE"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

        // Starts in the SAVED state, so Save stays disabled until something changes.
        monitoredConfig = new MonitoredFileConfiguration(defaultConfig,
                userConfig, ConfigState.SAVED);
        monitoredConfig.addConfigStateChangeListener(this);
    }

    private static void setIfNotNull(XMLConfiguration config,
            WebAppConfig webConfig, String configParam, String webConfigParam) {
        // Writes only non-null values, leaving defaults and existing entries untouched.
        if (webConfigParam != null)
            config.setProperty(configParam, webConfigParam);
    }

    private static void setIfNotNullAndInteger(XMLConfiguration config,
            WebAppConfig webConfig, String configParam, String webConfigParam) {
        // Non-numeric values are dropped silently; numeric ones are stored as Integer rather than
        // as text.
        if (webConfigParam != null) {
            try {
                Integer.parseInt(webConfigParam);
                config.setProperty(configParam, new Integer(webConfigParam));
            } catch (Exception e) {
            }
        }
    }

    private void loadWebXMLValue(XMLConfiguration config) {
        if (webXMLFile == null)
            return;

        WebAppConfig webConfig = null;
        try {
            // An unreadable or unparsable web.xml leaves the configuration with only its root and
            // version entries.
            webConfig = new WebAppConfig(webXMLFile);
        } catch (Exception e) {
        }
        if (webConfig == null)
            return;

        // main
        setIfNotNull(config, webConfig, "main.uploads.path", webConfig
                .getUploadsPath());
        setIfNotNull(config, webConfig, "main.persistence.path", webConfig
                .getDiskPMPath());

        // LDAP
        String ldapMode = webConfig.getLdapSetting("MODE");
        // LDAP entries are copied only when a MODE setting exists.
        if (ldapMode != null) {
            // The comparison ignores case. Any other mode becomes "other", which also copies the
            // protocol version and the user and password key names.
            if (ldapMode.equalsIgnoreCase("LDAP_ACTIVE_DIRECTORY"))
                config.setProperty("ldap.type", "active_directory");
            else {
                config.setProperty("ldap.type", "other");
                setIfNotNull(config, webConfig, "ldap.protocol_version", webConfig
                        .getLdapSetting("VERSION"));
                setIfNotNull(config, webConfig, "ldap.open_ldap.keys.username", webConfig
                        .getLdapSetting("USER_KEY"));
                setIfNotNull(config, webConfig, "ldap.open_ldap.keys.password", webConfig
                        .getLdapSetting("PASSWORD_KEY"));
            }

            setIfNotNull(config, webConfig, "ldap.server", webConfig
                    .getLdapSetting("SERVER"));
            setIfNotNull(config, webConfig, "ldap.username", webConfig
                    .getLdapSetting("BIND_USERNAME"));
            setIfNotNull(config, webConfig, "ldap.password", webConfig
                    .getLdapSetting("BIND_PASSWORD"));
            setIfNotNull(config, webConfig, "ldap.context", webConfig.getLdapSetting("START_CONTEXT"));

            String ldapScope = webConfig.getLdapSetting("SEARCH_LEVEL");
            if (ldapScope != null) {
                // FLAT in any case maps to flat; every other non-null value maps to hierarchical.
                if (ldapScope.equalsIgnoreCase("FLAT"))
                    config.setProperty("ldap.search.scope", "flat");
                else
                    config.setProperty("ldap.search.scope", "hierarchical");
            }
        }

        // sessions
        setIfNotNull(config, webConfig, "main.session.timeout", webConfig
                .getSessionTimeout());
    }

    private boolean parseCommandLineParams(String[] args) {
        CommandLineParser parser = new PosixParser();
        Options options = new Options();

        // -v and -w take a value; -h takes none.
        options.addOption("v", "version", true, Messages
                .getString("MSG_CL_OPTION_VERSION"));
        options.addOption("w", "webxml", true, Messages
                .getString("MSG_CL_OPTION_WEBXML"));
        options.addOption("h", "help", false, Messages
                .getString("MSG_CL_OPTION_HELP"));

        CommandLine commandLine;
        try {
            commandLine = parser.parse(options, args);
        } catch (ParseException pe) {
            System.out.println(Messages.getString("MSG_CL_ERROR_PARSING_1")
                    + pe.getMessage()
                    + Messages.getString("MSG_CL_ERROR_PARSING_2"));
            printUsage(options);
            // Returning false makes the constructor exit with status 1 after the usage text.
            return false;
        }

        if (commandLine.hasOption("h")) {
            printUsage(options);
            return false;
        }

        // An unreadable web.xml only prints a warning, and startup continues without it.
        if (commandLine.hasOption("w")) {
            boolean isValid = false;
            try {
                webXMLFile = new File(commandLine.getOptionValue("w"));
                if (webXMLFile.canRead())
                    isValid = true;
            } catch (Exception e) {
            }
            if (!isValid) {
                System.err.println(Messages.getString("MSG_CL_ERROR_WEBXML"));
                webXMLFile = null;
            }
        }

        if (commandLine.hasOption("v")) {
            // Upper-cased to match the map's keys; an unknown name prints the usage text and
            // aborts startup.
            String adapter = commandLine.getOptionValue("v").toUpperCase();
            Object o = possibleConfigurationSets.get(adapter);
            if (o == null || !(o instanceof String[])) {
                System.out.println(Messages
                        .getString("MSG_CL_ERROR_CONFIGURATION_1")
                        + adapter
                        + Messages.getString("MSG_CL_ERROR_CONFIGURATION_2"));
                printUsage(options);
                return false;
            } else {
                selectedConfigurationSet = (String[]) o;
            }
        }

        return true;
    }

    /**
     * The usage line names this class as the one to run with java.
     */
    private void printUsage(Options options) {
        (new HelpFormatter()).printHelp("java " + getClass().getName(),
                options);
    }

    /**
     * Exits the system and asks user to save if it's not already saved
     */
    private void safeExit() {
        // Only a MODIFIED state prompts. YES saves and then exits once the save dialog is closed,
        // unless the save failed; NO exits. Cancel or closing the prompt matches no case, so the
        // application keeps running.
        if (ConfigState.MODIFIED.equals(monitoredConfig.getState())) {
            int chooseIndex = javax.swing.JOptionPane
                    .showConfirmDialog(
                            this,
                            Messages
                                    .getString("MSG_DLG_SAVE_CHANGES_MESSAGE"),
                            Messages
                                    .getString("MSG_DLG_SAVE_CHANGES_TITLE"),
                            javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);

            switch (chooseIndex) {
            case javax.swing.JOptionPane.YES_OPTION:
                doSave();
                if (!ConfigState.MODIFIED.equals(monitoredConfig.getState()))
                    System.exit(0);
                break;

            case javax.swing.JOptionPane.NO_OPTION:
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
    }

    /**
     * Updates the Buttons whether to enable/disable
     */
    private void update() {
        // Called from the no-argument constructor and on every state change; Save is enabled only
        // in the MODIFIED state.
        saveButton.setEnabled(ConfigState.MODIFIED.equals(monitoredConfig
                .getState()));
    }

    /**
     * Looks up UI strings in the ConfiguratorMessages bundle, which is loaded once when the class
     * is first used.
     */
    private static class Messages {

        private static final String BUNDLE_NAME = "at.jku.fim.welearn.config.ConfiguratorMessages";

        private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
                .getBundle(BUNDLE_NAME);

        public static String getString(String key) {
            try {
                return RESOURCE_BUNDLE.getString(key);
            } catch (MissingResourceException e) {
                // A missing key returns the key wrapped in exclamation marks, so MSG_TITLE becomes
                // !MSG_TITLE!. A gap in the bundle then shows in the UI instead of throwing an
                // exception.
                return '!' + key + '!';
            }
        }
    }

}
