package at.jku.fim.welearn.config.applets.auditing;

import at.jku.fim.welearn.config.AbstractConfigurationApplet;
import at.jku.fim.welearn.config.applets.Utils;
import at.jku.fim.welearn.config.binding.ConfigurationBinder;
import at.jku.fim.welearn.config.ui.SystemDirectorySelector;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Configuration Applet for the Auditing Service
 * <p>
 * This applet is divided into two parts: The "global" auditing settings (like
 * "enabled/disabled") and the database settings, which are only shown if we're
 * saving the output to a database
 * </p>
 * <p>
 * There are two database "modes", one for the internal HSQLDB and one for
 * external databases. The global "auditing.type" property determines the mode
 * at startup and when the user changes the output mode. In order to allow
 * switching between the internal and external mode, both settings sets are
 * stored in data members, one for each mode. When the mode changes, the settings
 * set for the new mode is copied to the real configuration.
 * </p>
 */
public class AuditingConfigurationApplet extends AbstractConfigurationApplet
{

    /**
     * One set per database mode, holding the five values stored under the shared configuration
     * keys. Only the active set is mirrored in the configuration.
     */
    private static class DBSettings
    {
        String dialect;
        String driverClass;
        String password;
        String url;
        String user;
    }

    private static class Messages
    {
        private static final String BUNDLE_NAME = "at.jku.fim.welearn.config.applets.auditing.AuditingConfigurationMessages"; //$NON-NLS-1$

        /**
         * getBundle runs when Messages is first used, which happens while the applet's static
         * TITLE and DESCRIPTION are set. A missing bundle throws MissingResourceException at that
         * point.
         */
        private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
                .getBundle(BUNDLE_NAME);

        public static String getString(String key)
        {
            try
            {
                // A missing key yields "!KEY!" instead of an exception, so the key shows in the
                // UI. A mnemonic taken with charAt(0) then becomes '!'. An empty value in the
                // bundle would make charAt(0) throw.
                return RESOURCE_BUNDLE.getString(key);
            }
            catch (MissingResourceException e)
            {
                return '!' + key + '!';
            }
        }
    }

    /** Password for the internal database */
    private static final String INTERNAL_DB_PASSWORD = "";

    /** User name for the internal database */
    private static final String INTERNAL_DB_USER = "sa";

    /** Default path/url for the internal database if running on Windows */
    private static final String INTERNAL_DB_DEFAULT_URL_WIN = "jdbc:hsqldb:C:\\WeLearnR2_AuditingData\\AuditingData";

    /** Default path/url for the internal database if not running on Windows */
    private static final String INTERNAL_DB_DEFAULT_URL_UNIX = "jdbc:hsqldb:/var/welearn/WeLearnR2_AuditingData/AuditingData";

    /** The JDBC driver for the internal database */
    private static final String INTERNAL_DB_DRIVER = "org.hsqldb.jdbcDriver";

    /** The persistence dialect for the internal database */
    private static final String INTERNAL_DB_DIALECT = "net.sf.hibernate.dialect.HSQLDialect";

    /** Prefix of a HSQL JDBC URL */
    private static final String INTERNAL_JDBC_URL_PREFIX = "jdbc:hsqldb:";
    
    /** Suffix of a HSQL JDBC URL */
    private static final String INTERNAL_JDBC_URL_SUFFIX = "AuditingData";

    // Keys to the WeLearn Service API properties used by this configurator
    private static final String DATABASE_CONNECTION_PASSWORD_KEY = "auditing.database.connection.password";

    private static final String DATABASE_CONNECTION_USER_KEY = "auditing.database.connection.user";

    private static final String DATABASE_CONNECTION_URL_KEY = "auditing.database.connection.url";

    private static final String DATABASE_CONNECTION_DRIVER_KEY = "auditing.database.connection.driver";

    private static final String HIBERNATE_DIALECT_KEY = "auditing.database.hibernate.dialect";

    private static final String DATABASE_INTERNAL_KEY = "auditing.database.internal";

    private static final String OUTPUT_TYPE_KEY = "auditing.type";

    /** Name of the help project resource containing the help contents */
    private static final String HELP_FILE = "html";

    // Texts shown in the frontend
    private static final String DESCRIPTION = Messages.getString("DESCRIPTION"); //$NON-NLS-1$

    private static final String TITLE = Messages.getString("TITLE"); //$NON-NLS-1$

    /** Mode value for the "no output" option */
    private static final int OUTPUT_NONE = 0;

    /** Mode value for the "output to console" option */
    private static final int OUTPUT_CONSOLE = 1;

    /** Mode value for the "use internal database" option */
    private static final int OUTPUT_INTERNAL_DB = 2;

    /** Mode value for the "use external database" option */
    private static final int OUTPUT_EXTERNAL_DB = 3;

	private static final String AUDITING_POLICY = "auditing.policy";
	/**
	 * Values stored under auditing.type. Both database modes share "database" and are told apart
	 * by auditing.database.internal.
	 */
	private static final String AUDITING_TYPE_NONE = "none";
    private static final String AUDITING_TYPE_CONSOLE = "console";
    private static final String AUDITING_TYPE_DB = "database";
    
    /**
     * Configuration value which makes the Auditing system use the Lenient Strategy
     */
    public static final String AUDITING_POLICY_LENIENT = "lenient";
    
    /**
     * Configuration value which makes the Auditing system use the Strict Strategy
     */
    public static final String AUDITING_POLICY_STRICT = "strict";

    /** String for the "Output to Console" UI option */
    private static final String OUTPUT_CONSOLE_OPTION = Messages
            .getString("MSG_AUDITING_TYPE_CONSOLE"); //$NON-NLS-1$

    /** String for the "Use internal Database" UI option */
    private static final String OUTPUT_INTERNAL_DB_OPTION = Messages
            .getString("MSG_AUDITING_TYPE_DB_INTERNAL"); //$NON-NLS-1$

    /** String for the "Use external Database" UI option */
    private static final String OUTPUT_EXTERNAL_DB_OPTION = Messages
            .getString("MSG_AUDITING_TYPE_DB_EXTERNAL"); //$NON-NLS-1$

    /** Database settings set */
    private DBSettings activeDBSettings;

    /** Database settings set */
    private DBSettings externalDBSettings = new DBSettings();

    /** Database settings set */
    private DBSettings internalDBSettings = new DBSettings();

    // UI Declarations

    /** The "test the database connection" button */
    private JButton dbConnectionTestButton;

    /** The "Browse" button */
    private JButton dbPathBrowseButton;

    /** Enables/disables auditing */
    private JCheckBox enabledCheckBox;

    /** The combo box allowing the user to select the external database vendor */
    private JComboBox dbComboBox;

    /** Allows the selection of the audit mode */
    private JComboBox outputComboBox;
	private JComboBox policyComboBox;

    /** A horizontal line used to make the warning notice stand out */
    private JComponent dbWarningSeparator;

    /** A panel containing the external database settings */
    private JPanel externalDBPanel;

    /** A panel containing the internal database path */
    private JPanel internalDBPanel;

    /** The password field */
    private JPasswordField passwordField;

    /** The text field to enter the path to the internal database */
    private JTextField dbPathField;

    /** The text field for entering the JDBC driver class */
    private JTextField driverField;

    /** The text field for entering the JDBC url */
    private JTextField urlField;

    /** The user name text field */
    private JTextField userNameField;

    /**
     * Kept in step with the UI by updateOutputMode, and compared against by updateControlState and
     * the mode-change check. Starts as none.
     */
    private int outputMode = OUTPUT_NONE;

    /**
     * Constructs a new <code>AuditingConfigurationApplet</code> instance
     */
    public AuditingConfigurationApplet()
    {
        // getResource resolves HELP_FILE relative to this class's package and gives null if no
        // such resource exists.
        super(TITLE,
              DESCRIPTION,
              AuditingConfigurationApplet.class.getResource(HELP_FILE));
    }

    /**
     * Converts a JDBC URL to a file path
     * 
     * @param jdbcHsqldbUrl
     *            The JDBC URL of the hsqldb database, which may or may not be
     *            prefixed by jdbc:hsqldb: or suffixed by /AuditingData
     * @return The file path to the database directory
     */
    private String hsqldbUrlToPath(String jdbcHsqldbUrl)
    {
        // replaceFirst takes a regular expression. The prefix is not anchored, so its first
        // occurrence anywhere is removed, while the suffix is anchored to the end. Example:
        // "jdbc:hsqldb:/var/welearn/WeLearnR2_AuditingData/AuditingData" becomes
        // "/var/welearn/WeLearnR2_AuditingData/". The trailing separator is kept, and
        // pathToHsqldbUrl accepts it without doubling it.
        String url = jdbcHsqldbUrl.replaceFirst("jdbc:hsqldb:", "");
        // Remove "AuditingData" from the path if it is there
        return url.replaceFirst(INTERNAL_JDBC_URL_SUFFIX + "$", "");
    }

    /**
     * Initializes the controls
     */
    private void initComponents()
    {
        DefaultComponentFactory compFactory = DefaultComponentFactory
                .getInstance();

        enabledCheckBox = new JCheckBox();
        JComponent separator40 = compFactory
                .createSeparator(Messages.getString("MSG_SEPARATOR_AUDITING")); //$NON-NLS-1$
        policyComboBox = new JComboBox();
        JLabel label1 = new JLabel();
        JLabel label2 = new JLabel();
        outputComboBox = new JComboBox();
        JComponent separator41 = compFactory
                .createSeparator(Messages.getString("MSG_SEPARATOR_OUTPUT")); //$NON-NLS-1$
        internalDBPanel = new JPanel();
        JComponent separator44 = compFactory
                .createSeparator(Messages.getString("MSG_SEPARATOR_DB_INTERNAL")); //$NON-NLS-1$
        JLabel label3 = new JLabel();
        dbPathField = new JTextField();
        dbPathBrowseButton = new JButton();
        externalDBPanel = new JPanel();
        JComponent separator42 = compFactory
                .createSeparator(Messages.getString("MSG_SEPARATOR_DB_EXTERNAL")); //$NON-NLS-1$
        dbComboBox = new JComboBox();
        JLabel label4 = new JLabel();
        JLabel label5 = new JLabel();
        driverField = new JTextField();
        JLabel label6 = new JLabel();
        urlField = new JTextField();
        JLabel label7 = new JLabel();
        userNameField = new JTextField();
        JLabel label8 = new JLabel();
        passwordField = new JPasswordField();
        dbConnectionTestButton = new JButton();
        dbWarningSeparator = compFactory.createSeparator(""); //$NON-NLS-1$
        JTextArea changeWarning = new JTextArea();
        CellConstraints cc = new CellConstraints();

        // ======== this ========
        setBorder(Borders.DLU7_BORDER);
        setLayout(new FormLayout(new ColumnSpec[] { new ColumnSpec(
                "max(default;8dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(
                        "right:max(pref;35dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.PREF_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(
                        ColumnSpec.FILL, Sizes.PREFERRED, 1),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.BUTTON_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(
                        "max(default;8dlu)") }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, new RowSpec(RowSpec.TOP,
                        Sizes.DLUY8, 0), FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                new RowSpec(RowSpec.TOP, Sizes.dluY(12), 0),
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                new RowSpec(Sizes.DLUY6), FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC }));

        // ---- enabledCheckBox ----
        enabledCheckBox.setText(Messages.getString("MSG_LABEL_ENABLE_AUDITING")); //$NON-NLS-1$
        enabledCheckBox.setMnemonic(Messages.getString(
                "MSG_MNEMONIC_ENABLE_AUDITING").charAt(0)); //$NON-NLS-1$
        enabledCheckBox.setToolTipText(Messages
                .getString("MSG_TIP_ENABLE_AUDITING")); //$NON-NLS-1$
        enabledCheckBox.setOpaque(false);
        // The check box spans all eleven columns, while the other rows are indented into columns 3
        // to 9.
        add(enabledCheckBox, cc.xywh(1, 1, 11, 1));
        add(separator40, cc.xywh(3, 3, 7, 1));

        policyComboBox.setToolTipText(Messages.getString("MSG_TIP_AUDITING_POLICY")); //$NON-NLS-1$
        policyComboBox.setModel(new DefaultComboBoxModel(new String[] {
                Messages.getString("MSG_OPTION_AUDITING_POLICY_LENIENT"), //$NON-NLS-1$
                Messages.getString("MSG_OPTION_AUDITING_POLICY_STRICT") })); //$NON-NLS-1$
        add(policyComboBox, cc.xy(5, 5));

        // ---- label1 ----
        label1.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_AUDITING_POLICY").charAt(0));
        label1.setText(Messages.getString("MSG_LABEL_AUDITING_POLICY")); //$NON-NLS-1$
        label1.setLabelFor(policyComboBox);
        add(label1, cc.xy(3, 5));

        // ---- label2 ----
        label2.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_AUDITING_TYPE").charAt(0)); //$NON-NLS-1$
        label2.setText(Messages.getString("MSG_LABEL_AUDITING_TYPE")); //$NON-NLS-1$
        label2.setLabelFor(outputComboBox);
        add(label2, cc.xy(3, 9));

        // ---- outputComboBox ----
        outputComboBox.setEditable(false);
        outputComboBox.setToolTipText(Messages
                .getString("MSG_TIP_AUDITING_TYPE")); //$NON-NLS-1$
        outputComboBox.setModel(new DefaultComboBoxModel(new String[] {
                OUTPUT_CONSOLE_OPTION, OUTPUT_INTERNAL_DB_OPTION,
                OUTPUT_EXTERNAL_DB_OPTION }));
        add(outputComboBox, cc.xy(5, 9));
        add(separator41, cc.xywh(3, 7, 7, 1));

        // ======== internalDBPanel ========
        internalDBPanel.setOpaque(false);
        internalDBPanel.setLayout(new FormLayout(new ColumnSpec[] {
                new ColumnSpec("right:max(pref;35dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(pref;80dlu):grow"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.BUTTON_COLSPEC, }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, }));
        internalDBPanel.add(separator44, cc.xywh(1, 1, 5, 1));

        // ---- label3 ----
        label3.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_DB_DIRECTORY").charAt(0)); //$NON-NLS-1$
        label3.setText(Messages.getString("MSG_LABEL_DB_DIRECTORY")); //$NON-NLS-1$
        label3.setLabelFor(dbPathField);
        internalDBPanel.add(label3, cc.xy(1, 3));

        // ---- dbPathField ----
        dbPathField.setToolTipText(Messages.getString("MSG_TIP_DB_DIRECTORY")); //$NON-NLS-1$
        internalDBPanel.add(dbPathField, cc.xy(3, 3));

        // ---- dbPathBrowseButton ----
        dbPathBrowseButton.setText(Messages
                .getString("MSG_BUTTON_DB_DIRECTORY")); //$NON-NLS-1$
        internalDBPanel.add(dbPathBrowseButton, cc.xy(5, 3));
        // The internal panel sits in row 11 and the external one in row 13. updateControlState
        // shows at most one of them.
        add(internalDBPanel, cc.xywh(3, 11, 7, 1));

        // ======== externalDBPanel ========
        externalDBPanel.setOpaque(false);
        externalDBPanel.setLayout(new FormLayout(new ColumnSpec[] {
                new ColumnSpec("right:max(default;35dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.PREF_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, new ColumnSpec(
                        ColumnSpec.FILL, Sizes.DEFAULT, 1),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.BUTTON_COLSPEC }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC }));
        externalDBPanel.add(separator42, cc.xywh(1, 1, 7, 1));

        // ---- dbComboBox ----
        dbComboBox.setToolTipText("Select the type of the external database.");
        dbComboBox.setModel(new DefaultComboBoxModel(Utils
                .getSupportedDatabases()));
        externalDBPanel.add(dbComboBox, cc.xy(3, 3));

        // ---- label4 ----
        label4.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_DATABASE").charAt(0)); //$NON-NLS-1$
        label4.setText(Messages.getString("MSG_LABEL_DATABASE")); //$NON-NLS-1$
        label4.setLabelFor(dbComboBox);
        externalDBPanel.add(label4, cc.xy(1, 3));

        // ---- label5 ----
        label5.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_DRIVER_CLASS").charAt(0)); //$NON-NLS-1$
        label5.setText(Messages.getString("MSG_LABEL_DRIVER_CLASS")); //$NON-NLS-1$
        label5.setLabelFor(driverField);
        externalDBPanel.add(label5, cc.xy(1, 5));

        // ---- driverField ----
        driverField.setToolTipText(Messages.getString("MSG_TIP_DRIVER_CLASS")); //$NON-NLS-1$
        externalDBPanel.add(driverField, cc.xywh(3, 5, 5, 1));

        // ---- label6 ----
        label6.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_JDBC_URL").charAt(0)); //$NON-NLS-1$
        label6.setText(Messages.getString("MSG_LABEL_JDBC_URL")); //$NON-NLS-1$
        label6.setLabelFor(urlField);
        externalDBPanel.add(label6, cc.xy(1, 7));

        // ---- urlField ----
        urlField.setToolTipText(Messages.getString("MSG_TIP_JDBC_URL")); //$NON-NLS-1$
        externalDBPanel.add(urlField, cc.xywh(3, 7, 5, 1));

        // ---- label7 ----
        label7.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_USER_NAME").charAt(0)); //$NON-NLS-1$
        label7.setText(Messages.getString("MSG_LABEL_USER_NAME")); //$NON-NLS-1$
        label7.setLabelFor(userNameField);
        externalDBPanel.add(label7, cc.xy(1, 9));

        // ---- userNameField ----
        userNameField.setToolTipText(Messages
                .getString("MSG_TIP_USER_NAME")); //$NON-NLS-1$
        externalDBPanel.add(userNameField, cc.xywh(3, 9, 5, 1));

        // ---- label8 ----
        label8.setDisplayedMnemonic(Messages.getString(
                "MSG_MNEMONIC_PASSWORD").charAt(0)); //$NON-NLS-1$
        label8.setText(Messages.getString("MSG_LABEL_PASSWORD")); //$NON-NLS-1$
        label8.setLabelFor(passwordField);
        externalDBPanel.add(label8, cc.xy(1, 11));

        // ---- passwordField ----
        passwordField.setToolTipText(Messages.getString("MSG_TIP_PASSWORD")); //$NON-NLS-1$
        externalDBPanel.add(passwordField, cc.xywh(3, 11, 5, 1));
        add(externalDBPanel, cc.xywh(3, 13, 7, 1));

        // ---- dbConnectionTestButton ----
        dbConnectionTestButton.setText(Messages
                .getString("MSG_BUTTON_TEST_DB_CONNECTION")); //$NON-NLS-1$
        dbConnectionTestButton.setMnemonic(Messages.getString(
                "MSG_MNEMONIC_TEST_DB_CONNECTION").charAt(0)); //$NON-NLS-1$
        dbConnectionTestButton.setToolTipText(Messages
                .getString("MSG_TIP_TEST_DB_CONNECTION")); //$NON-NLS-1$
        add(dbConnectionTestButton, cc.xy(9, 15));
        add(dbWarningSeparator, cc.xywh(3, 17, 7, 1));

        // ---- changeWarning ----
        changeWarning.setEditable(false);
        changeWarning.setFont(new Font("SansSerif", Font.PLAIN, 11));
        changeWarning.setRows(6);
        changeWarning.setText(Messages.getString("MSG_NOTE_CHANGE_DB")); //$NON-NLS-1$
        changeWarning.setBackground(new Color(0xff, 0xff, 0xcc));
        changeWarning.setBorder(new CompoundBorder(new LineBorder(Color.lightGray),
                Borders.DLU2_BORDER));
        changeWarning.setLineWrap(true);
        changeWarning.setWrapStyleWord(true);
        add(changeWarning, cc.xywh(3, 19, 7, 1));

    }

    /**
     * Adds listeners to the UI components
     */
    private void initListeners()
    {

        // Add an action listener for the "enable auditing" check box
        enabledCheckBox.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                updateOutputMode();
                updateControlState();
            }
        });

        // Bind the auditing policy combo box to the configuration
		new ConfigurationBinder(getConfiguration())
			.bind(AUDITING_POLICY, policyComboBox,new String[][] { {
					Messages
					.getString("MSG_OPTION_AUDITING_POLICY_LENIENT"),
					AuditingConfigurationApplet.AUDITING_POLICY_LENIENT }, //$NON-NLS-1$
					{ Messages.getString("MSG_OPTION_AUDITING_POLICY_STRICT"),
							AuditingConfigurationApplet.AUDITING_POLICY_STRICT } }); //$NON-NLS-1$

        // Add an action listener for the "auditing type" combo box
        outputComboBox.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                updateOutputMode();
                updateControlState();
            }
        });

        // Add a document listener for the "internal database path" field
        dbPathField.getDocument().addDocumentListener(new DocumentListener()
        {

            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            /**
             * Updates the internal database settings and the configuration
             * with the current database path
             */
            private void update()
            {
               // Every edit, including the text set by the browse button, rewrites both the
               // internal set's URL and the shared URL key. The configuration therefore follows
               // the field without waiting for a mode change.
               internalDBSettings.url = pathToHsqldbUrl(dbPathField.getText());
               getConfiguration().setProperty(DATABASE_CONNECTION_URL_KEY, internalDBSettings.url);
            }

        });

        dbPathBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SystemDirectorySelector directorySelector = new SystemDirectorySelector(
                        AuditingConfigurationApplet.this, dbPathField.getText(), Messages
                                .getString("MSG_DLG_SELECT_DB_DIRECTORY_TITLE")); //$NON-NLS-1$

                // Only a result of OK_OPTION from open() applies the choice, and the directory must
                // also pass Utils.validateDirBasics. Otherwise the field keeps its text.
                if (directorySelector.open() == JOptionPane.OK_OPTION)
                {
                    File selectedDir = directorySelector.getSelectedDirectory();
                    if (Utils.validateDirBasics(selectedDir,
                            AuditingConfigurationApplet.this))
                    {
                        // Setting the text fires the path field's document listener, which stores
                        // the directory as a JDBC URL in the configuration.
                        dbPathField.setText(selectedDir.getAbsolutePath());
                    }
                }
            }
        });

        dbComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Choosing a database changes only the dialect, not the driver or URL fields. The
                // selection made by populateDBControls never reaches this listener because it is
                // attached afterwards.
                String dialect = Utils.getDialectForDatabase((String) dbComboBox.getSelectedItem());
                externalDBSettings.dialect = dialect;
                getConfiguration().setProperty(HIBERNATE_DIALECT_KEY, dialect);
            }
        });

        // Listener for "driver class" field
        driverField.getDocument().addDocumentListener(new DocumentListener()
        {

            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            private void update()
            {
                String driverClass = driverField.getText();
                // Like the other external fields, each edit updates both the external set and the
                // shared key. Switching to another mode and back therefore restores what was
                // typed.
                externalDBSettings.driverClass = driverClass;
               getConfiguration().setProperty(DATABASE_CONNECTION_DRIVER_KEY, driverClass);
            }
        });

        // Listener for "url" field
        urlField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            private void update()
            {
                String jdbcUrl = urlField.getText();
                externalDBSettings.url = jdbcUrl;
               getConfiguration().setProperty(DATABASE_CONNECTION_URL_KEY, jdbcUrl);
            }
        });

        userNameField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            private void update()
            {
                String userName = userNameField.getText();
                externalDBSettings.user = userName;
               getConfiguration().setProperty(DATABASE_CONNECTION_USER_KEY, userName);
            }
        });

        passwordField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            private void update()
            {
                // getPassword returns a char array, which is turned into a String because both the
                // set and the configuration hold text.
                String password = new String(passwordField.getPassword());
                externalDBSettings.password = password;
               getConfiguration().setProperty(DATABASE_CONNECTION_PASSWORD_KEY, password);
            }
        });

        dbConnectionTestButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                testDatabaseConnection();
            }
        });
    }

    /**
     * Loads the database settings from the configuration into the given
     * settings set. Values missing in the configuration are written to it from
     * the settings set.
     * 
     * @param dbSettings
     *            One of <code>internalDBSettings</code> or
     *            <code>externalDBSettings</code>
     */
    private void loadDBProperties(DBSettings dbSettings)
    {
        // Get all Hibernate properties
       String dialect = getConfiguration().getString(HIBERNATE_DIALECT_KEY);
        // All five keys are handled the same way. A value present in the configuration replaces
        // the one in the set, and an absent one is filled in from the set. Afterwards set and
        // configuration agree on all five keys. An empty string counts as present.
        if (dialect != null)
        {
            dbSettings.dialect = dialect;
        }
        else
        {
           getConfiguration().setProperty(HIBERNATE_DIALECT_KEY,
                    dbSettings.dialect);
        }

        String jdbcDriver = getConfiguration().getString(DATABASE_CONNECTION_DRIVER_KEY);
        if (jdbcDriver != null)
        {
        	dbSettings.driverClass = jdbcDriver;
        }
        else
        {
           getConfiguration().setProperty(DATABASE_CONNECTION_DRIVER_KEY,
                    dbSettings.driverClass);
        }

        String jdbcUrl = getConfiguration().getString(DATABASE_CONNECTION_URL_KEY);
        if (jdbcUrl != null)
        {
        	dbSettings.url = jdbcUrl;
        }
        else
        {
           getConfiguration().setProperty(DATABASE_CONNECTION_URL_KEY,
                    dbSettings.url);
        }

        String jdbcUser = getConfiguration().getString(DATABASE_CONNECTION_USER_KEY);
        if (jdbcUser != null)
        {
        	dbSettings.user = jdbcUser;
        }
        else
        {
           getConfiguration().setProperty(DATABASE_CONNECTION_USER_KEY,
                    dbSettings.user);
        }

        String jdbcPassword = getConfiguration().getString(DATABASE_CONNECTION_PASSWORD_KEY);
        if (jdbcPassword != null)
        {
        	dbSettings.password = jdbcPassword;
        }
        else
        {
           getConfiguration().setProperty(DATABASE_CONNECTION_PASSWORD_KEY,
                    dbSettings.password);
        }
    }

    /**
     * Loads the data members for controlling the UI elements from the
     * configuration
     */
    private void loadProperties()
    {
        // Load global settings
    	String output = getConfiguration().getString(OUTPUT_TYPE_KEY,
                AUDITING_TYPE_NONE);
		// DATABASE_INTERNAL_KEY defaults to true, so a database type without the flag opens in
		// internal mode. Any type other than database or console, including a missing key, counts
		// as no output.
		if (AUDITING_TYPE_DB.equals(output)) {
			if (getConfiguration().getBoolean(DATABASE_INTERNAL_KEY, true)) {
				outputMode = OUTPUT_INTERNAL_DB;
				outputComboBox
						.setSelectedItem(OUTPUT_INTERNAL_DB_OPTION);
			} else {
				outputMode = OUTPUT_EXTERNAL_DB;
				outputComboBox
						.setSelectedItem(OUTPUT_EXTERNAL_DB_OPTION);
			}
		} else if (AUDITING_TYPE_CONSOLE.equals(output)) {
			outputMode = OUTPUT_CONSOLE;
			outputComboBox.setSelectedItem(OUTPUT_CONSOLE_OPTION);
		} else {
			outputMode = OUTPUT_NONE;
		}

        // Set checkbox selected if auditing is enabled
        enabledCheckBox.setSelected(outputMode != OUTPUT_NONE);

        // Initialize the db settings sets, then load the active settings from
        // the configuration
        internalDBSettings.dialect = INTERNAL_DB_DIALECT;
        internalDBSettings.driverClass = INTERNAL_DB_DRIVER;
        
        // The default location depends on the platform. It is replaced by the configured URL when
        // internal mode is active at load time.
        if (Utils.runningOnWindows())
        {
            internalDBSettings.url = INTERNAL_DB_DEFAULT_URL_WIN;
        }
        else
        {
            internalDBSettings.url = INTERNAL_DB_DEFAULT_URL_UNIX;
        }
        internalDBSettings.user = INTERNAL_DB_USER;
        internalDBSettings.password = INTERNAL_DB_PASSWORD;

        externalDBSettings.dialect = ""; //$NON-NLS-1$
        externalDBSettings.driverClass = ""; //$NON-NLS-1$
        // The external set starts empty except for a URL showing just the scheme. These values
        // reach the configuration only for keys it lacks, and only in external mode.
        externalDBSettings.url = "jdbc:..."; //$NON-NLS-1$      
        externalDBSettings.user = ""; //$NON-NLS-1$
        externalDBSettings.password = ""; //$NON-NLS-1$

        // The internal and external sets share the same five configuration keys, so the
        // configuration holds only the active set. Only that set is overwritten from the
        // configuration, and the other keeps the defaults above. In console or no-output mode
        // neither set is loaded, and the database keys in the configuration stay untouched.
        if (outputMode == OUTPUT_INTERNAL_DB)
        {
            loadDBProperties(internalDBSettings);
        }
        else if (outputMode == OUTPUT_EXTERNAL_DB)
        {
            loadDBProperties(externalDBSettings);
        }

        populateDBControls();
    }

    /**
     * Creates a valid HSQL JDBC URL based on the user input
     * 
     * @param url
     *            The supplied path part or the JDBC URL (partially?) entered by
     *            the user
     * @return The HSQL JDBC URL
     */
    private String pathToHsqldbUrl(String url)
    {
        // Prefix and suffix are each added only if missing, so a full URL comes back unchanged. On
        // Unix, "/data/audit" becomes "jdbc:hsqldb:/data/audit/AuditingData", and "/data/audit/"
        // gets no second separator. An empty field yields "jdbc:hsqldb:/AuditingData". Any path
        // already ending in "AuditingData", such as "/data/MyAuditingData", is taken as complete
        // and gets nothing appended.
        String finalUrl = url;

        if (!finalUrl.startsWith(INTERNAL_JDBC_URL_PREFIX))
        {
            finalUrl = INTERNAL_JDBC_URL_PREFIX + finalUrl;
        }

        if (!finalUrl.endsWith(INTERNAL_JDBC_URL_SUFFIX))
        {
            if (!finalUrl.endsWith(File.separator))
            {
                finalUrl += File.separator;
            }
            finalUrl += INTERNAL_JDBC_URL_SUFFIX;
        }

        return finalUrl;
    }

    /**
     * Performs the actual connection test with the connection settings taken
     * from the configuration. It is run on the separate thread started by
     * <code>testDatabaseConnection()</code>, so the UI does not freeze while
     * waiting for the JDBC driver or the database.
     */
    private void performConnectionTest()
    {
        // Make sure the driver can be loaded
       String driverClass = getConfiguration().getString(DATABASE_CONNECTION_DRIVER_KEY);
        try
        {
            // The driver is loaded by name first, so a wrong class name gets its own message
            // instead of surfacing as a failure from DriverManager.
            Class.forName(driverClass);
        }
        catch (ClassNotFoundException e)
        {
            Utils.showError(this, Messages
                    .getString("MSG_DLG_ERROR_LOADING_JDBC_DRIVER_TITLE"), //$NON-NLS-1$
                    Messages.getString("MSG_DLG_ERROR_LOADING_JDBC_DRIVER_MESSAGE")); //$NON-NLS-1$
            return;
        }

        // Now connect
        String jdbcUrl = getConfiguration().getString(DATABASE_CONNECTION_URL_KEY);
        String jdbcUser = getConfiguration().getString(DATABASE_CONNECTION_USER_KEY);
        String jdbcPassword = getConfiguration().getString(DATABASE_CONNECTION_PASSWORD_KEY);

        Connection connection;
        try
        {
            connection = DriverManager.getConnection(jdbcUrl, jdbcUser,
                    jdbcPassword);
        }
        catch (SQLException e)
        {
            String message = Messages.getString("MSG_DLG_ERROR_CONNECTING_TO_DB_MESSAGE"); //$NON-NLS-1$
            // Reason and SQL state are appended only when present. The vendor error code is always
            // appended, even when it is 0.
            if (e.getMessage() != null)
            {
                message += Messages.getString("MSG_DLG_ERROR_CONNECTING_TO_DB_REASON") + e.getMessage(); //$NON-NLS-1$
            }
            if (e.getSQLState() != null)
            {
                message += Messages.getString("MSG_DLG_ERROR_CONNECTING_TO_DB_SQL_STATE") + e.getSQLState(); //$NON-NLS-1$
            }
            message += Messages.getString("MSG_DLG_ERROR_CONNECTING_TO_DB_ERROR_CODE") + e.getErrorCode(); //$NON-NLS-1$

            Utils.showError(this, Messages.getString("MSG_DLG_ERROR_CONNECTING_TO_DB_TITLE"), message); //$NON-NLS-1$
            return;
        }

        // If the connection succeeded, test if we can create a table and remove
        // it
        String testTable = "WELEARN_CONFIGURATOR_TEST_" + (int) (Math.random() * 1000); //$NON-NLS-1$
        // The table name carries a random suffix from 0 to 999, for example
        // WELEARN_CONFIGURATOR_TEST_417. The insert runs only if the create succeeded, and the
        // drop runs whenever the table was created. Any failed step ends in the
        // permission message.
        boolean success;
        success = true;
        try
        {
            connection.createStatement().executeUpdate(
                    "CREATE TABLE " + testTable + " (TEST VARCHAR(32))"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (SQLException e)
        {
            success = false;
        }
        boolean created = success;

        if (success)
        {
            // The flag is cleared before the insert and set again only after the statement returns,
            // so an SQLException leaves it false.
            success = false;
            try
            {
                connection.createStatement().executeUpdate(
                        "INSERT INTO " + testTable + " VALUES ('TEST')"); //$NON-NLS-1$ //$NON-NLS-2$
                success = true;
            }
            catch (SQLException e)
            {
            }
        }

        if (created)
        {
            try
            {
                connection.createStatement().executeUpdate(
                        "DROP TABLE " + testTable); //$NON-NLS-1$
            }
            catch (SQLException e)
            {
                success = false;
            }
        }
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
        }

        if (success)
        {
            Utils.showInfo(this, Messages.getString("MSG_DLG_SUCCESS_DB_TITLE"), //$NON-NLS-1$
                    Messages.getString("MSG_DLG_SUCCESS_DB_MESSAGE")); //$NON-NLS-1$
        }
        else
        {
            Utils.showError(this, Messages.getString("MSG_DLG_ERROR_PERMISSION_DB_TITLE"), //$NON-NLS-1$
                    Messages.getString("MSG_DLG_ERROR_PERMISSION_DB_MESSAGE")); //$NON-NLS-1$
        }
    }

    /**
     * Populates the database connection controls with the current database
     * settings
     */
    private void populateDBControls()
    {
        // The database shown is derived from the configured dialect, not from the external set, so
        // in internal mode it follows the internal dialect. The text fields are filled from the
        // sets, so the fields of the inactive mode show that mode's defaults.
        String dialect = getConfiguration().getString(HIBERNATE_DIALECT_KEY);
        dbComboBox.setSelectedItem(Utils.getDatabaseForDialect(dialect));
        driverField.setText(externalDBSettings.driverClass);
        urlField.setText(externalDBSettings.url);
        userNameField.setText(externalDBSettings.user);
        passwordField.setText(externalDBSettings.password);

        // Populate the path to the internal databases
        dbPathField.setText(hsqldbUrlToPath(internalDBSettings.url));
    }

    /**
     * Tests the connection to the database specified by the database settings
     * in the configuration
     */
    private void testDatabaseConnection()
    {
        // invokeLater puts disabling the button and showing the busy notice on the event thread.
        // The connection attempt then runs on its own thread, so the UI stays responsive while the
        // driver or the database answers.
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                dbConnectionTestButton.setEnabled(false);
                getConfigurator().showBusy(true, Messages
                        .getString("MSG_DLG_CONNECTING_TO_DB")); //$NON-NLS-1$

                // Start a separate thread for connecting
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // performConnectionTest reports each outcome itself and returns normally
                        // on every path. The busy notice is therefore cleared and the button
                        // re-enabled after success and failure alike.
                        performConnectionTest();
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                getConfigurator().showBusy(false);
                                dbConnectionTestButton.setEnabled(true);
                            }
                        });
                    }

                }, "DatabaseConnectionTester").start(); //$NON-NLS-1$
            }
        });
    }

    /**
     * Updates the controls to match the current output mode: shows the
     * database controls relevant for the mode and enables the output and
     * policy combo boxes only if auditing is enabled
     */
    private void updateControlState()
    {
        internalDBPanel.setVisible(outputMode == OUTPUT_INTERNAL_DB);
        externalDBPanel.setVisible(outputMode == OUTPUT_EXTERNAL_DB);
        // The test button shows for both database modes. The test reads the shared configuration
        // keys, which hold the active set.
        dbConnectionTestButton
                .setVisible((outputMode == OUTPUT_INTERNAL_DB)
                        || (outputMode == OUTPUT_EXTERNAL_DB));

        // With no output the combo box is disabled but keeps its selection, so ticking the check
        // box again returns to that option. After loading a "none" configuration the first item,
        // console, is selected, because a DefaultComboBoxModel built from an array selects its
        // first element.
        outputComboBox.setEnabled(outputMode != OUTPUT_NONE);
        policyComboBox.setEnabled(outputMode != OUTPUT_NONE);
    }

    /**
     * Updates the output mode (member field) from the UI controls and, if it
     * changed, copies the database settings for the new mode to the
     * configuration
     * <p>
     * Only the DB settings relevant for the new output mode are copied. For
     * example, if the output mode changes from "no output" to "external
     * database", only the external settings will be copied to the
     * configuration.
     * </p>
     */
    private void updateOutputMode()
    {
        int oldOutputMode = outputMode;
        String outputModeString = null;

        // With the check box cleared, the combo box selection is ignored and the mode becomes
        // none.
        if (enabledCheckBox.isSelected())
        {

            Object selected = outputComboBox.getSelectedItem();
            if (OUTPUT_EXTERNAL_DB_OPTION.equals(selected))
            {
                outputMode = OUTPUT_EXTERNAL_DB;
                outputModeString = AUDITING_TYPE_DB;
                // The internal flag is written on every call while auditing is enabled, not only
                // on a mode change. Console output also sets it to false, and turning auditing off
                // leaves it as it was.
                getConfiguration().setProperty(DATABASE_INTERNAL_KEY, Boolean.FALSE);
            }
            else if (OUTPUT_INTERNAL_DB_OPTION.equals(selected))
            {
                outputMode = OUTPUT_INTERNAL_DB;
                outputModeString = AUDITING_TYPE_DB;
                getConfiguration().setProperty(DATABASE_INTERNAL_KEY, Boolean.TRUE);
            }
            else
            {
                outputMode = OUTPUT_CONSOLE;
                outputModeString = AUDITING_TYPE_CONSOLE;
                getConfiguration().setProperty(DATABASE_INTERNAL_KEY, Boolean.FALSE);
            }
        }
        else
        {
            outputMode = OUTPUT_NONE;
            outputModeString = AUDITING_TYPE_NONE;
        }

        // If the output mode changed, copy the correct settings to the
        // configuration
        if (outputMode != oldOutputMode)
        {
           // Reached only on a real mode change, so choosing the option already active keeps any
           // values typed since. Switching between internal and external writes the whole set of
           // the new mode over the shared keys. The old mode's values then live on only in its
           // data member.
           getConfiguration().setProperty(OUTPUT_TYPE_KEY, outputModeString);

            // Stays null for console and no output, and then the database keys keep whatever the
            // last database mode left in them.
            DBSettings configuredSettings = null;
            if (outputMode == OUTPUT_INTERNAL_DB)
            {
                configuredSettings = internalDBSettings;
            }
            else if (outputMode == OUTPUT_EXTERNAL_DB)
            {
                configuredSettings = externalDBSettings;
            }

            // If there are relevant database settings, copy them to the config
            if (configuredSettings != null)
            {
               getConfiguration().setProperty(HIBERNATE_DIALECT_KEY,
                        configuredSettings.dialect);
               getConfiguration().setProperty(DATABASE_CONNECTION_DRIVER_KEY,
                        configuredSettings.driverClass);
               getConfiguration().setProperty(DATABASE_CONNECTION_URL_KEY,
                        configuredSettings.url);
               getConfiguration().setProperty(DATABASE_CONNECTION_USER_KEY,
                        configuredSettings.user);
               getConfiguration().setProperty(DATABASE_CONNECTION_PASSWORD_KEY,
                        configuredSettings.password);
            }
        }
    }

    /**
     * Order matters here. Controls must exist before loadProperties selects items and fills
     * fields. Listeners are attached only afterwards, so filling the fields and selecting the
     * output option while loading does not fire the document and action listeners. Those listeners
     * write back into the configuration or call updateOutputMode. updateControlState runs last
     * because it reads the outputMode set by loading.
     */
    protected void onInitialize()
    {
        // Init UI controls
        initComponents();

        // Load configuration from WeLearn
        loadProperties();

        // Set up event listeners
        initListeners();

        // Show/hide/enable/disable etc. the controls according to the current
        // configuration
        updateControlState();
    }

}
