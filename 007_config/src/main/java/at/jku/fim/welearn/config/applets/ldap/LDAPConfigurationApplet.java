package at.jku.fim.welearn.config.applets.ldap;

import at.jku.fim.welearn.config.AbstractConfigurationApplet;
import at.jku.fim.welearn.config.applets.Utils;
import at.jku.fim.welearn.config.binding.ConfigurationBinder;
import at.jku.fim.welearn.config.util.LdapConnectionData;
import at.jku.fim.welearn.config.util.LdapHelper;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * This is the main class for the UI of the LDAP configuration.
 *
 */
public class LDAPConfigurationApplet extends AbstractConfigurationApplet {
	
	//property keys used
	/**
	 * The property key for the OpenLDAP password key.
	 */
	public static final String LDAP_OPEN_LDAP_KEYS_PASSWORD_KEY = "ldap.open_ldap.keys.password";
	/**
	 * The property key for the OpenLDAP user name key.
	 */
	public static final String LDAP_OPEN_LDAP_KEYS_USERNAME_KEY = "ldap.open_ldap.keys.username";
	/**
	 * The property key for the password.
	 */
	public static final String LDAP_PASSWORD_KEY = "ldap.password";
	/**
	 * The property key for the user name.
	 */
	public static final String LDAP_USERNAME_KEY = "ldap.username";
	/**
	 * The property key for the context.
	 */
	public static final String LDAP_CONTEXT_KEY = "ldap.context";
	/**
	 * The property key for the search level.
	 */
	public static final String LDAP_SEARCH_LEVEL = "ldap.search.scope";
	/**
	 * The property constant denoting a flat search.
	 */
	public static final String SEARCH_LEVEL_FLAT = "flat";
	/**
	 * The property constant denoting a hierarchical search.
	 */
	public static final String SEARCH_LEVEL_HIERARCHICAL = "hierarchical";
	/**
	 * The property key for host address.
	 */
	public static final String LDAP_SERVER_KEY = "ldap.server";
	/**
	 * The property key for the protocol version.
	 */
	public static final String LDAP_PROTOCOL_VERSION_KEY = "ldap.protocol_version";
	/**
	 * The property key for type of server.
	 */
	public static final String LDAP_TYPE_KEY = "ldap.type";
	/**
	 * The property constant denoting a non Active Directory server.
	 */
	public static final String TYPE_OTHER_VALUE = "other"; 
	/**
	 * The property constant denoting an Active Directory server.
	 */
	public static final String TYPE_ACTIVE_DIRECTORY_VALUE = "active_directory";

	
	/**
	 * The text denoting a non Active Directory server in the type selection.
	 */
	private static final String TYPE_OTHER_LABEL =
			Messages.getString("MSG_OPTION_OTHER_LDAP_SERVER");
	/**
	 * The text denoting an Active Directory server in the type selection.
	 */
	private static final String TYPE_ACTIVE_DIRECTORY_LABEL =
			Messages.getString("MSG_OPTION_ACTIVE_DIRECTORY");


	
	//the applet descriptions
	private static final String HELP_FILE = "LDAPConfigurationApplet.html";
	private static final String DESCRIPTION = Messages.getString("DESCRIPTION");
	private static final String TITLE = Messages.getString("TITLE");

	private javax.swing.JButton testButton;
	private javax.swing.JComboBox protocolVersionComboBox;
	private javax.swing.JComboBox searchLevelComboBox;
	private javax.swing.JComboBox serverTypeComboBox;
	private javax.swing.JPanel additionalPropertiesPanel;
	private javax.swing.JPasswordField passwordField;
	private javax.swing.JTextField baseDNField;
	private javax.swing.JTextField hostAddressField;
	private javax.swing.JTextField passwordKeyField;
	private javax.swing.JTextField userNameField;
	private javax.swing.JTextField userNameKeyField;

	
	/**Creates new LDAPConfigurationApplet with the appropriate
	 * applet title and description.
	 */
	public LDAPConfigurationApplet() {
		//initialize the abstract base class with the description and title.
		super(TITLE, DESCRIPTION, LDAPConfigurationApplet.class.getResource(HELP_FILE));
	}

	/**
	 * Initializes the application, registers listeners and updates the control state.
	 */
	@Override
	protected void onInitialize() {
		// Components must exist before initListeners binds them, and binding must come before
		// updateControlState, which reads the bound type property.
		initComponents();
		initListeners();
		
		//enable/disable additional properties
		updateControlState();
	}

	/** This method is called from within the <code>onInitialize()</code> method to
	 * initialize the form and set up all UI elements.
	 */
	private void initComponents() {
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();

		javax.swing.JComponent serverSeparator =
			compFactory.createSeparator(Messages.getString("MSG_SEPARATOR_LDAP_SERVER"));
		javax.swing.JLabel serverTypeLabel = new javax.swing.JLabel();
		serverTypeComboBox = new javax.swing.JComboBox();
		javax.swing.JLabel protocolVersionLabel = new javax.swing.JLabel();
		protocolVersionComboBox = new javax.swing.JComboBox();
		javax.swing.JLabel hostAddressLabel = new javax.swing.JLabel();
		hostAddressField = new javax.swing.JTextField();
		javax.swing.JLabel baseDNLabel = new javax.swing.JLabel();
		baseDNField = new javax.swing.JTextField();
		javax.swing.JLabel searchLevelLabel = new javax.swing.JLabel();
		searchLevelComboBox = new javax.swing.JComboBox();
		javax.swing.JComponent bindingSeparator =
			compFactory.createSeparator(Messages.getString("MSG_SEPARATOR_BINDING_ACCOUNT"));
		javax.swing.JLabel userNameLabel = new javax.swing.JLabel();
		userNameField = new javax.swing.JTextField();
		javax.swing.JLabel passwordLabel = new javax.swing.JLabel();
		passwordField = new javax.swing.JPasswordField();
		additionalPropertiesPanel = new javax.swing.JPanel();
		javax.swing.JComponent additionalSeparator =
			compFactory.createSeparator(Messages.getString("MSG_SEPARATOR_ADDITIONAL_PROPERTIES"));
		javax.swing.JLabel userNameKeyLabel = new javax.swing.JLabel();
		userNameKeyField = new javax.swing.JTextField();
		javax.swing.JLabel passwordKeyLabel = new javax.swing.JLabel();
		passwordKeyField = new javax.swing.JTextField();
		testButton = new javax.swing.JButton();
		javax.swing.JComponent noteSeparator =
			compFactory.createSeparator("");
		javax.swing.JTextArea noteArea = new JTextArea();

		// One CellConstraints is reused for every add in both layouts. FormLayout keeps a copy of
		// the constraints at each add, so later calls do not move earlier components.
		CellConstraints cc = new CellConstraints();
		
		//create content pane
		setBorder(Borders.DLU7_BORDER);
		// Seven columns: label, gap, narrow field, gap, growing field, gap, button column. Odd
		// rows 1 to 19 hold components with line gaps between them. Row 20 is a 12dlu spacer, row
		// 21 the test button, row 23 a 6dlu row for the note separator and row 25 the note area.
		setLayout(new com.jgoodies.forms.layout.FormLayout(new com.jgoodies.forms.layout.ColumnSpec[] {
				new com.jgoodies.forms.layout.ColumnSpec("right:max(pref;50dlu)"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				new com.jgoodies.forms.layout.ColumnSpec("max(default;20dlu)"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				new com.jgoodies.forms.layout.ColumnSpec("max(default;50dlu):grow"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.BUTTON_COLSPEC },
				new com.jgoodies.forms.layout.RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				new com.jgoodies.forms.layout.RowSpec(com.jgoodies.forms.layout.RowSpec.TOP,
						com.jgoodies.forms.layout.Sizes.dluY(12), 0),
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				new com.jgoodies.forms.layout.RowSpec(com.jgoodies.forms.layout.Sizes.DLUY6),
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC }));
		
		//fill content pane components
		add(serverSeparator, cc.xywh(1, 1, 7, 1));
		
		// The mnemonic is the first character of the message. A missing key gives '!', while an
		// empty message would make charAt(0) throw.
		serverTypeLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_SERVER_TYPE").charAt(0));
		serverTypeLabel.setText(Messages.getString("MSG_LABEL_SERVER_TYPE"));
		serverTypeLabel.setLabelFor(serverTypeComboBox);
		add(serverTypeLabel, cc.xy(1, 3));

		serverTypeComboBox.setToolTipText(Messages.getString("MSG_TIP_SERVER_TYPE"));
		serverTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(
				new String[] {TYPE_ACTIVE_DIRECTORY_LABEL, TYPE_OTHER_LABEL}));
		// Spans columns 3 to 6, stopping before the button column, while the text fields below
		// span 3 to 7 to the right edge.
		add(serverTypeComboBox, cc.xywh(3, 3, 4, 1));

		protocolVersionLabel.setDisplayedMnemonic(
				Messages.getString("MSG_MNEMONIC_PROTOCOL_VERSION").charAt(0));
		protocolVersionLabel.setText(Messages.getString("MSG_LABEL_PROTOCOL_VERSION"));
		protocolVersionLabel.setLabelFor(protocolVersionComboBox);
		add(protocolVersionLabel, cc.xy(1, 5));

		protocolVersionComboBox.setToolTipText(Messages.getString("MSG_TIP_PROTOCOL_VERSION"));
		protocolVersionComboBox.setModel(new javax.swing.DefaultComboBoxModel(
				new String[] {Messages.getString("MSG_OPTION_LDAP_V_2"),
				Messages.getString("MSG_OPTION_LDAP_V_3")}));
		// Only column 3 (at least 20dlu), since the version labels are short.
		add(protocolVersionComboBox, cc.xy(3, 5));

		hostAddressLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_HOST_ADDRESS").charAt(0));
		hostAddressLabel.setText(Messages.getString("MSG_LABEL_HOST_ADDRESS"));
		hostAddressLabel.setLabelFor(hostAddressField);
		add(hostAddressLabel, cc.xy(1, 7));

		hostAddressField.setToolTipText(Messages.getString("MSG_TIP_HOST_ADDRESS"));
		add(hostAddressField, cc.xywh(3, 7, 5, 1));

		baseDNLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_BASE_DN").charAt(0));
		baseDNLabel.setText(Messages.getString("MSG_LABEL_BASE_DN"));
		baseDNLabel.setLabelFor(baseDNField);
		add(baseDNLabel, cc.xy(1, 9));

		baseDNField.setToolTipText(Messages.getString("MSG_TIP_BASE_DN"));
		add(baseDNField, cc.xywh(3, 9, 5, 1));

		searchLevelLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_SEARCH_LEVEL").charAt(0));
		searchLevelLabel.setText(Messages.getString("MSG_LABEL_SEARCH_LEVEL"));
		searchLevelLabel.setLabelFor(searchLevelComboBox);
		add(searchLevelLabel, cc.xy(1, 11));

		searchLevelComboBox.setToolTipText(Messages.getString("MSG_TIP_SEARCH_LEVEL"));
		add(searchLevelComboBox, cc.xywh(3, 11, 4, 1));

		add(bindingSeparator, cc.xywh(1, 13, 7, 1));

		userNameLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_USER_NAME").charAt(0));
		userNameLabel.setText(Messages.getString("MSG_LABEL_USER_NAME"));
		userNameLabel.setLabelFor(userNameField);
		add(userNameLabel, cc.xy(1, 15));

		userNameField.setToolTipText(Messages.getString("MSG_TIP_USER_NAME"));
		add(userNameField, cc.xywh(3, 15, 5, 1));

		passwordLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_PASSWORD").charAt(0));
		passwordLabel.setText(Messages.getString("MSG_LABEL_PASSWORD"));
		passwordLabel.setLabelFor(passwordField);
		add(passwordLabel, cc.xy(1, 17));

		passwordField.setToolTipText(Messages.getString("MSG_TIP_PASSWORD"));
		add(passwordField, cc.xywh(3, 17, 5, 1));

		// panel content
		additionalPropertiesPanel.setOpaque(false);
		// Uses the same first-column spec as the outer form, so its labels line up with those
		// above as long as the labels on both sides fit within 50dlu.
		additionalPropertiesPanel.setLayout(new com.jgoodies.forms.layout.FormLayout(
				new com.jgoodies.forms.layout.ColumnSpec[] {
					new com.jgoodies.forms.layout.ColumnSpec("right:max(pref;50dlu)"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					new com.jgoodies.forms.layout.ColumnSpec(com.jgoodies.forms.layout.ColumnSpec.FILL,
							com.jgoodies.forms.layout.Sizes.DEFAULT, 1),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					FormFactory.BUTTON_COLSPEC },
					new com.jgoodies.forms.layout.RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC }));

		// Five columns here, so spanning 5 covers the whole panel width.
		additionalPropertiesPanel.add(additionalSeparator, cc.xywh(1, 1, 5, 1));

		userNameKeyLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_USER_NAME_KEY").charAt(0));
		userNameKeyLabel.setText(Messages.getString("MSG_LABEL_USER_NAME_KEY"));
		userNameKeyLabel.setLabelFor(userNameKeyField);
		additionalPropertiesPanel.add(userNameKeyLabel, cc.xy(1, 3));

		userNameKeyField.setToolTipText(Messages.getString("MSG_TIP_USER_NAME_KEY"));
		additionalPropertiesPanel.add(userNameKeyField, cc.xywh(3, 3, 3, 1));

		passwordKeyLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_PASSWORD_KEY").charAt(0));
		passwordKeyLabel.setText(Messages.getString("MSG_LABEL_PASSWORD_KEY"));
		passwordKeyLabel.setLabelFor(passwordKeyField);
		additionalPropertiesPanel.add(passwordKeyLabel, cc.xy(1, 5));

		passwordKeyField.setToolTipText(Messages.getString("MSG_TIP_PASSWORD_KEY"));
		additionalPropertiesPanel.add(passwordKeyField, cc.xywh(3, 5, 3, 1));

		// Placed in the outer form's row 19 across all seven columns, so the nested panel occupies
		// a single outer row.
		add(additionalPropertiesPanel, cc.xywh(1, 19, 7, 1));

		testButton.setText(Messages.getString("MSG_BUTTON_LABEL_TEST"));
		testButton.setMnemonic(Messages.getString("MSG_BUTTON_MNEMONIC_TEST").charAt(0));
		// Column 7 uses BUTTON_COLSPEC, the same column the full-width fields end in.
		add(testButton, cc.xy(7, 21));

		add(noteSeparator, cc.xywh(1, 23, 7, 1));
		
		noteArea.setEditable(false);
		// Style 0 is Font.PLAIN.
		noteArea.setFont(new java.awt.Font("SansSerif", 0, 11));
		noteArea.setRows(6);
		noteArea.setText(Messages.getString("MSG_NOTE_TESTED_SERVERS"));
		noteArea.setBackground(new java.awt.Color(255, 255, 204));
		noteArea.setBorder(new javax.swing.border.CompoundBorder(
				new LineBorder(java.awt.Color.lightGray), Borders.DLU2_BORDER));
		noteArea.setLineWrap(true);
		noteArea.setWrapStyleWord(true);
		add(noteArea, cc.xywh(1, 25, 7, 1));

	}

	/**
	 * Initializes the listeners for the UI components.
	 */
	private void initListeners() {
		//bind to configuration
		ConfigurationBinder configurationBinder =
				new ConfigurationBinder(getConfiguration());
		// The labels here must equal the entries of the combo model set in initComponents, or a
		// stored value cannot be matched to a visible item.
		configurationBinder.bind(LDAP_TYPE_KEY, serverTypeComboBox,
				new String[][] {{TYPE_ACTIVE_DIRECTORY_LABEL,
						TYPE_ACTIVE_DIRECTORY_VALUE},
						{TYPE_OTHER_LABEL, TYPE_OTHER_VALUE}});
		// Same strings as the combo model. This binding gets a flat list of labels rather than
		// label/value pairs.
		configurationBinder.bind(LDAP_PROTOCOL_VERSION_KEY, protocolVersionComboBox,
				new String[] {Messages.getString("MSG_OPTION_LDAP_V_2"),
					Messages.getString("MSG_OPTION_LDAP_V_3")});
		configurationBinder.bind(LDAP_SEARCH_LEVEL, searchLevelComboBox,
				new String[][] {{Messages.getString("MSG_OPTION_SEARCH_LEVEL_FLAT"),
					SEARCH_LEVEL_FLAT},
					{Messages.getString("MSG_OPTION_SEARCH_LEVEL_HIERARCHICAL"),
					SEARCH_LEVEL_HIERARCHICAL}});
		configurationBinder.bind(LDAP_SERVER_KEY, hostAddressField);
		configurationBinder.bind(LDAP_CONTEXT_KEY, baseDNField);
		configurationBinder.bind(LDAP_USERNAME_KEY, userNameField);
		configurationBinder.bind(LDAP_PASSWORD_KEY, passwordField);
		configurationBinder.bind(LDAP_OPEN_LDAP_KEYS_USERNAME_KEY, userNameKeyField);
		configurationBinder.bind(LDAP_OPEN_LDAP_KEYS_PASSWORD_KEY, passwordKeyField);
		
		
		//add listener to special type combo box
		serverTypeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Deferred so updateControlState runs after the current selection event has been
				// fully handled. It reads the type from the configuration, not from the combo box,
				// and inside the event it could still see the old value.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						//if the server type changes it affects several other properties,
						//these have to be handled
						updateControlState();
					}
				});
			}
		});
		
		//LDAP connection test button
		testButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testLDAPConnection();
			}
		});
	}

	/**
	 * Performs the LDAP connection test using the values provided in the UI
	 * components.
	 * Should be run in a separate thread.
	 */
	private void performConnectionTest() {
		//create LdapData object
		LdapConnectionData ldapData = new LdapConnectionData();
		ldapData.setLdapConnUsername(userNameField.getText());
		// getPassword returns a char array, so it is turned into a String for LdapConnectionData.
		ldapData.setLdapConnPassword(new String(passwordField.getPassword()));
		ldapData.setLdapServer(hostAddressField.getText());
		ldapData.setLdapContext(baseDNField.getText());
		// Passes the displayed label text as the version, not a separate value.
		ldapData.setLdapVersion((String) protocolVersionComboBox.getSelectedItem());
		
		//perform connection test
		boolean connectionOk = LdapHelper.canConnect(ldapData);
		boolean objectsAvailable = false;
		// Objects are only looked up after a successful connect, giving three outcomes: info when
		// both pass, a warning when the connection works but finds no objects, and an error
		// otherwise.
		if (connectionOk) {
			//Connection seems ok. Let's check for objects.
			objectsAvailable = LdapHelper.objectsAvailable(ldapData);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				//work done, connection test is finished
				getConfigurator().showBusy(false);
				testButton.setEnabled(true);
			}
		});

		//give the user appropriate feedback
		if (connectionOk) {
			if (objectsAvailable) {
				Utils.showInfo(this,
						Messages.getString("MSG_DLG_SUCCESSFUL_CONNECTION_TITLE"),
						Messages.getString("MSG_DLG_SUCCESSFUL_CONNECTION_MESSAGE"));
			} else {
				Utils.showWarning(this,
						Messages.getString("MSG_DLG_CONNECTION_WARNING_TITLE"),
						Messages.getString("MSG_DLG_CONNECTION_WARNING_MESSAGE"));
			}
		} else {
			Utils.showError(this,
					Messages.getString("MSG_DLG_CONNECTION_ERROR_TITLE"),
					Messages.getString("MSG_DLG_CONNECTION_ERROR_MESSAGE"));
		}
	}
	
	/**
	 * Tests the LDAP server with the data provided in the UI.
	 * Uses a separate thread to not block the event queue.
	 */
	private void testLDAPConnection() {
		//do all UI work in event dispatching thread
		SwingUtilities.invokeLater(new Runnable() {
			// Runs on the event thread: the button is disabled and the busy state shown before the
			// worker thread starts, so a second click cannot start a parallel test.
			public void run() {
				//user should do nothing while checking the connection
				testButton.setEnabled(false);
				getConfigurator().showBusy(true,
						Messages.getString("MSG_DLG_CONNECTING_TO_SERVER"));
				
				//perform the connection test in another thread
				new Thread(new Runnable() {
					public void run() {
						// Runs on the separate "LDAPConnectionTester" thread so the possibly slow
						// network calls do not block the event queue.
						performConnectionTest();
					}
				}, "LDAPConnectionTester").start();
			}
		});
	}

	
	/**
	 * Changes the UI state (property editability) depending on the server type
	 * selection.
	 */
	private void updateControlState() {
		// Reads the stored configuration rather than the combo box, so this relies on the binder
		// having written LDAP_TYPE_KEY. The same check drives the initial state from onInitialize.
		if (TYPE_ACTIVE_DIRECTORY_VALUE.equals(
				getConfiguration().getProperty(LDAP_TYPE_KEY))) {
			// Hidden rather than cleared: the key fields stay bound and keep their stored values
			// while Active Directory is selected.
			additionalPropertiesPanel.setVisible(false);
			//active directory needs ldap v3
			String ldapV3Label = Messages.getString("MSG_OPTION_LDAP_V_3");
			// JComboBox fires an action event on every setSelectedItem, even for the current item,
			// so the guard avoids a redundant event when v3 is already chosen.
			if (!ldapV3Label.equals(protocolVersionComboBox.getSelectedItem())) {
				protocolVersionComboBox.setSelectedItem(ldapV3Label);
			}
			// Disabled after forcing v3, so an Active Directory configuration cannot be switched
			// back to v2 from the UI.
			protocolVersionComboBox.setEnabled(false);
		} else {
			//open_ldap keys may be configured, the rest works as before
			additionalPropertiesPanel.setVisible(true);
			protocolVersionComboBox.setEnabled(true); //user may chose ldap version
		}
	}
	
	private static class Messages {
		private static final String BUNDLE_NAME =
			"at.jku.fim.welearn.config.applets.ldap.LDAPConfigurationMessages"; //$NON-NLS-1$
	
		/**
		 * The bundle is loaded when Messages is first used. The static label fields of the outer
		 * class call Messages, so a missing bundle makes loading the applet class itself fail.
		 */
		private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
				.getBundle(BUNDLE_NAME);
	
		public static String getString(String key) {
			try {
				return RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e) {
				// A missing key yields the key wrapped in '!' instead of an exception, so absent
				// texts show up visibly in the UI. The char is joined to the String as text, not
				// added as a number.
				return '!' + key + '!';
			}
		}
	}
}
