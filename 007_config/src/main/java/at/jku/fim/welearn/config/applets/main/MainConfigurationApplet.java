/*
 * Builds the Swing panel for the main settings: the persistence, uploads and logging directories,
 * the cache flag, the upload size limit, the session timeout and the who-is-online option. The
 * base class calls onInitialize, which runs three steps in order: it creates and lays out the
 * components, writes default directory paths into the shared configuration for any key that has
 * none, and then binds each component to its configuration key. The component fields are the state
 * shared between building and binding. The three browse buttons open a directory selector, check
 * the chosen directory and put its absolute path into the matching text field.
 */
package at.jku.fim.welearn.config.applets.main;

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
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Configuration applet whose values live in the configuration held by AbstractConfigurationApplet;
 * the panel itself holds no setting values beyond what its components show.
 */
public class MainConfigurationApplet extends AbstractConfigurationApplet {

	/**
	 * Configuration keys, each bound to exactly one component in initListeners; the three path
	 * keys also get defaults in loadProperties when unset.
	 */
	public static final String USER_OPTIONS_WHOISONLINE_KEY = "main.user_options.who_is_online";
	public static final String LOGFILES_PATH_KEY = "main.logging.path";
	public static final String SESSION_TIMEOUT_KEY = "main.session.timeout";
	public static final String EMAIL_SMTP_SERVER_KEY = "main.email.smtp_server";
	public static final String UPLOADS_MAX_SIZE_KEY = "main.uploads.max_size";
	public static final String UPLOADS_PATH_KEY = "main.uploads.path";
	public static final String PERSISTENCE_PATH_KEY = "main.persistence.path";
	public static final String PERSISTENCE_CACHE_KEY = "main.persistence.cache";

	/**
	 * Default directories chosen in loadProperties by Utils.runningOnWindows; the strings are
	 * stored exactly as written, brackets included.
	 */
	public static final String PERSISTENCE_PATH_KEY_DEFAULT_WIN = "C:\\WeLearnR2_[DiskPmRoot]";
	public static final String PERSISTENCE_PATH_KEY_DEFAULT_UNIX = "/var/welearn/WeLearnR2_[DiskPmRoot]";
	public static final String UPLOADS_PATH_KEY_DEFAULT_WIN = "C:\\WeLearnR2_[Uploads]";
	public static final String UPLOADS_PATH_KEY_DEFAULT_UNIX = "/var/welearn/WeLearnR2_[Uploads]";

	/**
	 * Resolved next to this class via Class.getResource, which yields null if the file is not on
	 * the classpath.
	 */
	private static final String HELP_FILE = "MainConfigurationApplet.html";

	/* I18n - labels etc. */
	private static final String DESCRIPTION = Messages.getString("DESCRIPTION");
	/**
	 * Looked up once when the class is initialized; a missing key gives the marked form "!TITLE!"
	 * rather than an exception.
	 */
	private static final String TITLE = Messages.getString("TITLE");

	/* Components */
	private JCheckBox cacheCheckBox;
	/**
	 * Kept as fields, unlike the labels and separators, because initListeners binds them or
	 * attaches handlers after initComponents has created them.
	 */
	private JSpinner uploadsSizeSpinner;
	private JTextField persistencePathField;
	private JButton persistencePathBrowseButton;
	private JTextField uploadsPathField;
	private JButton uploadsPathBrowseButton;
	private JTextField loggingPathField;
	private JButton loggingPathBrowseButton;
	private JSpinner sessionDurationSpinner;
	private JCheckBox whoIsOnlineCheckBox;

	/**
	 * Hands the localized title, description and help page URL to the base class.
	 */
	public MainConfigurationApplet() {
		super(TITLE,
				DESCRIPTION,
				MainConfigurationApplet.class.getResource(HELP_FILE));
	}

	@Override
	protected void onInitialize() {
		// Components must exist before binding, and loadProperties runs before initListeners so
		// the defaults are already in the configuration when each component is bound to its key.
		initComponents();
		loadProperties();
		initListeners();
	}

	/**
	 * Fills in default values for the directory settings that are not yet configured.
	 */
	private void loadProperties() {
		// uploads path
		if (getConfiguration().getString(UPLOADS_PATH_KEY) == null) {
			// Only a key whose getString result is null gets a default, so a value already present
			// in the configuration is kept; the same rule applies to all three paths.
			if (Utils.runningOnWindows()) {
				getConfiguration().setProperty(UPLOADS_PATH_KEY, UPLOADS_PATH_KEY_DEFAULT_WIN);
			}
			else {
				getConfiguration().setProperty(UPLOADS_PATH_KEY, UPLOADS_PATH_KEY_DEFAULT_UNIX);
			}
		}

		// system dir path
		if (getConfiguration().getString(PERSISTENCE_PATH_KEY) == null) {
			if (Utils.runningOnWindows()) {
				getConfiguration().setProperty(PERSISTENCE_PATH_KEY, PERSISTENCE_PATH_KEY_DEFAULT_WIN);
			}
			else {
				getConfiguration().setProperty(PERSISTENCE_PATH_KEY, PERSISTENCE_PATH_KEY_DEFAULT_UNIX);
			}
		}

		// logging path
		if (getConfiguration().getString(LOGFILES_PATH_KEY) == null) {
			// The logs path is "." plus the separator plus "logs", resolved against the working
			// directory; started from /opt/app it becomes /opt/app/logs. getCanonicalPath may
			// throw IOException, in which case an empty string is stored so the key is still set.
			try {
				getConfiguration().setProperty(LOGFILES_PATH_KEY,
						new File(new StringBuffer(".").append(File.separator).append("logs").toString())
								.getCanonicalPath());
			}
			catch (IOException e) {
				getConfiguration().setProperty(LOGFILES_PATH_KEY, "");
			}
		}
	}

	/**
	 * Initializes all GUI components.
	 */
	private void initComponents() {
		// Non-opaque so the background of the containing component shows through.
		this.setOpaque(false);

		// Factory
		DefaultComponentFactory DEFAULT_COMPONENT_FACTORY = DefaultComponentFactory.getInstance();

		// Components
		JComponent persistlayoutplaceholder1 = DEFAULT_COMPONENT_FACTORY.createSeparator(Messages
				.getString("MSG_SEPARATOR_PERSISTENCE"));
		cacheCheckBox = new JCheckBox();
		JLabel persistlayoutplaceholder2 = new JLabel();
		persistencePathField = new JTextField();
		persistencePathBrowseButton = new JButton();
		JComponent persistlayoutplaceholder3 = DEFAULT_COMPONENT_FACTORY.createSeparator(Messages
				.getString("MSG_SEPARATOR_UPLOADS"));
		JLabel persistlayoutplaceholder4 = new JLabel();
		uploadsPathField = new JTextField();
		uploadsPathBrowseButton = new JButton();
		JLabel persistlayoutplaceholder5 = new JLabel();
		uploadsSizeSpinner = new JSpinner();
		JLabel persistlayoutplaceholder6 = new JLabel();
		JComponent persistlayoutplaceholder7 = DEFAULT_COMPONENT_FACTORY.createSeparator(Messages
				.getString("MSG_SEPARATOR_LOGGING"));
		JLabel persistlayoutplaceholder8 = new JLabel();
		loggingPathField = new JTextField();
		loggingPathBrowseButton = new JButton();
		JComponent persistlayoutplaceholder9 = DEFAULT_COMPONENT_FACTORY.createSeparator(Messages
				.getString("MSG_SEPARATOR_SESSION"));
		JLabel persistlayoutplaceholder10 = new JLabel();
		sessionDurationSpinner = new JSpinner();
		JLabel persistlayoutplaceholder11 = new JLabel();
		JComponent userOptionsPlaceholder = DEFAULT_COMPONENT_FACTORY.createSeparator(Messages
				.getString("MSG_SEPARATOR_USER_OPTIONS"));
		JLabel whoIsOnlineLabel = new JLabel();
		whoIsOnlineCheckBox = new JCheckBox();
		DEFAULT_COMPONENT_FACTORY.createSeparator("");
		JTextArea persistnotes = new JTextArea();

		// For gui builder
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		this.setBorder(Borders.DLU7_BORDER);
		// Seven columns: right-aligned labels, gap, a field column at least 40dlu wide, gap, a
		// growing column at least 60dlu, gap, and a preferred-width column for the browse buttons.
		// Twelve pairs of content row and line gap give content on odd rows 1 to 23; row 25 is a
		// fixed 6dlu spacer and row 26 holds the note.
		this
				.setLayout(new FormLayout(new ColumnSpec[] {
						new ColumnSpec(ColumnSpec.RIGHT, Sizes.PREFERRED, 0.0),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec("max(pref;40dlu)"),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec("max(pref;60dlu):grow"),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						FormFactory.PREF_COLSPEC },
						new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
								new RowSpec(Sizes.DLUY6), FormFactory.DEFAULT_ROWSPEC }));
		// Section separators span all seven columns.
		this.add(persistlayoutplaceholder1, cc.xywh(1, 1, 7, 1));

		// ---- persistlayoutplaceholder2 ----
		persistlayoutplaceholder2.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_SYSTEM_DIR").charAt(0));
		persistlayoutplaceholder2.setText(Messages.getString("MSG_LABEL_SYSTEM_DIR"));
		persistlayoutplaceholder2.setLabelFor(persistencePathField);
		this.add(persistlayoutplaceholder2, cc.xy(1, 3));

		// ---- persistencePathField ----
		persistencePathField.setToolTipText(Messages.getString("MSG_TIP_SYSTEM_DIR"));
		// Spanning columns 3 to 5 lets the path field use the growing column while the button
		// stays in column 7.
		this.add(persistencePathField, cc.xywh(3, 3, 3, 1));

		// ---- persistencePathBrowseButton ----
		persistencePathBrowseButton.setText(Messages.getString("MSG_BUTTON_SYSTEM_DIR_BROWSE"));
		this.add(persistencePathBrowseButton, cc.xy(7, 3));

		// ---- cacheCheckBox ----
		cacheCheckBox.setSelected(true);
		cacheCheckBox.setText(Messages.getString("MSG_LABEL_ENABLE_CACHE"));
		cacheCheckBox.setMnemonic(Messages.getString("MSG_MNEMONIC_ENABLE_CACHE").charAt(0));
		cacheCheckBox.setToolTipText(Messages.getString("MSG_TIP_ENABLE_CACHE"));
		cacheCheckBox.setOpaque(false);
		this.add(cacheCheckBox, cc.xywh(3, 5, 3, 1));
		// The separators are placed by row, not by their numbering: uploads at row 7, session at
		// row 13, logging at row 17 and user options at row 21.
		this.add(persistlayoutplaceholder3, cc.xywh(1, 7, 7, 1));

		// ---- persistlayoutplaceholder4 ----
		persistlayoutplaceholder4.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_UPLOADS_DIR").charAt(0));
		persistlayoutplaceholder4.setText(Messages.getString("MSG_LABEL_UPLOADS_DIR"));
		persistlayoutplaceholder4.setLabelFor(uploadsPathField);
		this.add(persistlayoutplaceholder4, cc.xy(1, 9));

		// ---- uploadsPathField ----
		uploadsPathField.setToolTipText(Messages.getString("MSG_TIP_UPLOADS_DIR"));
		this.add(uploadsPathField, cc.xywh(3, 9, 3, 1));

		// ---- uploadsPathBrowseButton ----
		uploadsPathBrowseButton.setText(Messages.getString("MSG_BUTTON_UPLOADS_DIR_BROWSE"));
		this.add(uploadsPathBrowseButton, cc.xy(7, 9));

		// ---- persistlayoutplaceholder5 ----
		persistlayoutplaceholder5.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_MAXIMUM_SIZE").charAt(0));
		persistlayoutplaceholder5.setText(Messages.getString("MSG_LABEL_MAXIMUM_SIZE"));
		persistlayoutplaceholder5.setLabelFor(uploadsSizeSpinner);
		this.add(persistlayoutplaceholder5, cc.xy(1, 11));

		// ---- uploadsSizeSpinner ----
		uploadsSizeSpinner.setModel(new SpinnerNumberModel(64, 1, 2048, 1));
		((JSpinner.NumberEditor) uploadsSizeSpinner.getEditor()).getTextField().setToolTipText(
				Messages.getString("MSG_TIP_MAXIMUM_SIZE"));
		uploadsSizeSpinner.setToolTipText(Messages.getString("MSG_TIP_MAXIMUM_SIZE"));
		this.add(uploadsSizeSpinner, cc.xy(3, 11));

		// ---- persistlayoutplaceholder6 ----
		persistlayoutplaceholder6.setText("MB");
		this.add(persistlayoutplaceholder6, cc.xy(5, 11));
		this.add(persistlayoutplaceholder9, cc.xywh(1, 13, 7, 1));

		// ---- persistlayoutplaceholder10 ----
		persistlayoutplaceholder10.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_SESSION_DURATION").charAt(0));
		persistlayoutplaceholder10.setText(Messages.getString("MSG_LABEL_SESSION_DURATION"));
		persistlayoutplaceholder10.setLabelFor(sessionDurationSpinner);
		sessionDurationSpinner.setToolTipText(Messages.getString("MSG_TIP_SESSION_DURATION"));
		this.add(persistlayoutplaceholder10, cc.xy(1, 15));

		// ---- sessionDurationSpinner ----
		sessionDurationSpinner.setModel(new SpinnerNumberModel(30, 1, 240, 1));
		((JSpinner.NumberEditor) sessionDurationSpinner.getEditor()).getTextField().setToolTipText(
				Messages.getString("MSG_TIP_SESSION_DURATION"));
		this.add(sessionDurationSpinner, cc.xy(3, 15));

		// ---- persistlayoutplaceholder11 ----
		persistlayoutplaceholder11.setText("min.");
		this.add(persistlayoutplaceholder11, cc.xy(5, 15));
		// The logging section follows the session section even though its separator is created
		// earlier.
		this.add(persistlayoutplaceholder7, cc.xywh(1, 17, 7, 1));

		// ---- persistlayoutplaceholder8 ----
		persistlayoutplaceholder8.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_LOGGING_DIR").charAt(0));
		persistlayoutplaceholder8.setText(Messages.getString("MSG_LABEL_LOGGING_DIR"));
		persistlayoutplaceholder8.setLabelFor(loggingPathField);
		loggingPathField.setToolTipText(Messages.getString("MSG_TIP_LOGGING_DIR"));
		this.add(persistlayoutplaceholder8, cc.xy(1, 19));
		this.add(loggingPathField, cc.xywh(3, 19, 3, 1));

		// ---- loggingPathBrowseButton ----
		loggingPathBrowseButton.setText(Messages.getString("MSG_BUTTON_LOGGING_DIR_BROWSE"));
		this.add(loggingPathBrowseButton, cc.xy(7, 19));
		// The user options section is the last content row pair, rows 21 and 23.
		this.add(userOptionsPlaceholder, cc.xywh(1, 21, 7, 1));

		// ---- whoIsOnlineLabel ----
		whoIsOnlineLabel.setDisplayedMnemonic(Messages.getString("MSG_MNEMONIC_WHOISONLINE").charAt(0));
		whoIsOnlineLabel.setText(Messages.getString("MSG_LABEL_WHOISONLINE"));
		whoIsOnlineLabel.setLabelFor(whoIsOnlineCheckBox);
		this.add(whoIsOnlineLabel, cc.xy(1, 23));

		// ---- whoIsOnlineCheckBox ----
		whoIsOnlineCheckBox.setToolTipText(Messages.getString("MSG_TIP_WHOISONLINE"));
		whoIsOnlineCheckBox.setOpaque(false);
		this.add(whoIsOnlineCheckBox, cc.xywh(3, 23, 3, 1));

		// ---- persistnotes ----
		persistnotes.setEditable(false);
		persistnotes.setFont(new Font("SansSerif", Font.PLAIN, 11));
		persistnotes.setRows(6);
		persistnotes.setText(Messages.getString("MSG_NOTE_CHANGING_DIRS_AFTER_INSTALL"));
		persistnotes.setBackground(new Color(255, 255, 204));
		persistnotes
				.setBorder(new CompoundBorder(new LineBorder(Color.lightGray), Borders.DLU2_BORDER));
		persistnotes.setLineWrap(true);
		persistnotes.setWrapStyleWord(true);
		// Row 26, below the 6dlu spacer of row 25, spanning the full width.
		this.add(persistnotes, cc.xywh(1, 26, 7, 1));
	}

	/**
	 * Binds the components to the configuration and installs the browse button handlers.
	 */
	private void initListeners() {
		// One binder over the shared configuration; each bind call ties a key to one component.
		final ConfigurationBinder bindingHelper = new ConfigurationBinder(getConfiguration());
		bindingHelper.bind(PERSISTENCE_PATH_KEY, persistencePathField);
		bindingHelper.bind(PERSISTENCE_CACHE_KEY, cacheCheckBox);
		bindingHelper.bind(UPLOADS_PATH_KEY, uploadsPathField);
		bindingHelper.bind(UPLOADS_MAX_SIZE_KEY, uploadsSizeSpinner);
		bindingHelper.bind(SESSION_TIMEOUT_KEY, sessionDurationSpinner);
		bindingHelper.bind(LOGFILES_PATH_KEY, loggingPathField);
		bindingHelper.bind(USER_OPTIONS_WHOISONLINE_KEY, whoIsOnlineCheckBox);

		// Opens the selector at the path currently in the field. Only an OK result that passes the
		// check replaces the field text; cancelling or a failed check leaves the field unchanged.
		persistencePathBrowseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SystemDirectorySelector systemDirBrowser = new SystemDirectorySelector(MainConfigurationApplet.this,
						persistencePathField.getText(), Messages.getString("MSG_DLG_SELECT_SYSTEM_DIR"));
				if (systemDirBrowser.open() == JOptionPane.OK_OPTION) {
					File selectedSystemDir = systemDirBrowser.getSelectedDirectory();

					if (!validateSystemDir(selectedSystemDir)) {
						return;
					}
					// The absolute path is written to the field and not to the configuration
					// directly, so the configuration is only updated through the field's binding.
					persistencePathField.setText(selectedSystemDir.getAbsolutePath());
				}
			}
		});

		// Same flow as the system directory button, but it checks the choice with
		// validateUploadsDir.
		uploadsPathBrowseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SystemDirectorySelector systemDirBrowser = new SystemDirectorySelector(MainConfigurationApplet.this,
						uploadsPathField.getText(), Messages.getString("MSG_DLG_SELECT_UPLOADS_DIR"));
				if (systemDirBrowser.open() == JOptionPane.OK_OPTION) {
					File selectedSystemDir = systemDirBrowser.getSelectedDirectory();

					if (!validateUploadsDir(selectedSystemDir)) {
						return;
					}
					uploadsPathField.setText(selectedSystemDir.getAbsolutePath());
				}
			}
		});

		// The logging directory is checked with the same rule as the system directory.
		loggingPathBrowseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SystemDirectorySelector systemDirBrowser = new SystemDirectorySelector(MainConfigurationApplet.this,
						loggingPathField.getText(), Messages.getString("MSG_DLG_SELECT_LOGGING_DIR"));
				if (systemDirBrowser.open() == JOptionPane.OK_OPTION) {
					File selectedSystemDir = systemDirBrowser.getSelectedDirectory();

					if (!validateSystemDir(selectedSystemDir)) {
						return;
					}
					loggingPathField.setText(selectedSystemDir.getAbsolutePath());
				}
			}
		});

	}

	/**
	 * Checks a system directory.
	 * 
	 * @param newPath
	 *            the path to be checked
	 * @return true if the given path can be used for the local system directory
	 */
	private boolean validateSystemDir(File newPath) {
		// The result is exactly that of Utils.validateDirBasics, which also receives this panel as
		// its component argument.
		if (!Utils.validateDirBasics(newPath, this)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks an uploads directory.
	 * 
	 * @param newPath
	 *            the path to be checked
	 * @return true if the given path can be used for the local uploads directory
	 */
	private boolean validateUploadsDir(File newPath) {
		// Currently applies the same basic directory check as validateSystemDir.
		if (!Utils.validateDirBasics(newPath, this)) {
			return false;
		}
		return true;
	}

	/**
	 * Internationalization
	 */
	private static class Messages {
		/**
		 * Base name of the resource bundle; ResourceBundle picks the variant for the default
		 * locale.
		 */
		private static final String BUNDLE_NAME = "at.jku.fim.welearn.config.applets.main.MainConfigurationMessages";
		/**
		 * Loaded when Messages is first used; if no bundle exists, getBundle throws
		 * MissingResourceException and that first use fails.
		 */
		private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

		public static String getString(String key) {
			try {
				// Every label, tip, mnemonic and dialog title in this panel goes through this
				// lookup.
				return RESOURCE_BUNDLE.getString(key);
			}
			catch (MissingResourceException e) {
				// A missing key is returned wrapped in exclamation marks, for example
				// "MSG_LABEL_SYSTEM_DIR" becomes "!MSG_LABEL_SYSTEM_DIR!", so the gap shows in the
				// UI instead of failing.
				return '!' + key + '!';
			}
		}
	}
}
