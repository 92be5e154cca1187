/*
 * Shows the LDAP connection settings taken from the global configuration as read-only rows, plus
 * four editable fields that control how imported users are created. parseParams rebuilds the
 * connection data from the global settings and the posted fields. validate checks that data, tests
 * the connection, loads every user matching the filter, derives local logins and sorts by last
 * name. getContent dereferences the connection data, so parseParams must run before it and before
 * validate. The users vector and the inherited errors collection are shared state that validate
 * empties and refills on each call.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.ListTable;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.ldap.LdapGlobalConfig;

import java.util.Vector;

/**
 * Step 2 of LDAP import wizard. Shows LDAP config.
 */
public class PageShowAuthConfig extends AbstractWizardPage {
	/**
	 * Page title
	 */
	protected static final String PAGE_TITLE = "Step 2: Check LDAP connection data";

	/**
	 * Item label for main entry explaining that these values were configured in
	 * web.xml
	 */
	protected static final String ITEM_LABEL_CONFIG = "LDAP connection data (configured in web.xml)";

	/**
	 * Label for second configuration box.
	 */
	protected static final String ITEM_LABEL_IMPORT_CONFIG = "Specify the settings for user creation";

	/**
	 * Caption for main entry
	 */
	protected static final String ITEM_LABEL_AUTHENTICATION_MODE = "Authentication mode:";

	/**
	 * Partial text for authentication modes.
	 */
	protected static final String ITEM_TEXT_ADS = "Authentication against Microsoft Active Directory";
	/**
	 * Shown when the authentication mode is 1; mode 2 shows the Active Directory text and any
	 * other value shows the unset text.
	 */
	protected static final String ITEM_TEXT_LOOKUP = "Authentication against LDAP user and password entry";
	protected static final String ITEM_TEXT_UNSET = "Not set";

	/**
	 * Labels of internal import fields.
	 */
	protected static final String ITEM_LABEL_LDAP_SERVER = "LDAP server: ";
	protected static final String ITEM_LABEL_LDAP_STARTCONTEXT = "Start context: ";
	protected static final String ITEM_LABEL_LDAP_BIND_USERNAME = "Username to bind against LDAP: ";
	protected static final String ITEM_LABEL_LDAP_BIND_PASSWORD = "Password to bind against LDAP: ";
	protected static final String ITEM_LABEL_LDAP_CONDITION = "Login condition: ";
	protected static final String ITEM_LABEL_LDAP_USER_KEY = "CN Key to lookup login: ";
	protected static final String ITEM_LABEL_LOOKUPUSER_PASSWORDKEY = "CN Key to lookup password: ";
	protected static final String ITEM_LABEL_ADS_DISTINGUISHED_KEY = "CN Key for distinguished user name: ";
	protected static final String ITEM_LABEL_ADS_PRINCIPAL_TEMPLATE = "Template for login to lookup: ";

	/**
	 * More import configurations
	 */

	protected static final String ITEM_LABEL_FIRSTNAME_KEY = "CN Key to lookup first name: ";
	protected static final String ITEM_LABEL_LASTNAME_KEY = "CN Key to lookup last name: ";
	protected static final String ITEM_LABEL_USERNAME_PATTERN = "Pattern for local login: ";
	protected static final String ITEM_LABEL_FILTER = "Filter expression for users: ";

	/**
	 * Request parameter names of the four text inputs; getContent renders the inputs under these
	 * names and parseParams reads them back.
	 */
	protected static final String ITEM_NAME_FIRSTNAME_KEY = "ldapFirstnameKey";
	protected static final String ITEM_NAME_LASTNAME_KEY = "ldapLastnameKey";
	protected static final String ITEM_NAME_USERNAME_PATTERN = "ldapUsernamePattern";
	protected static final String ITEM_NAME_FILTER = "ldapFilter";

	/*
	 * Stored internal values.
	 */

	/**
	 * Check if configuration is ok
	 */
	protected boolean validConfiguration = false;

	/**
	 * LDAP config.
	 */
	protected LdapConnectionData data;

	/**
	 * List of all users imported using the configured options.
	 */
	protected Vector users = new Vector();

	/**
	 * Convenience method for retrieving parameters with default values.
	 */
	protected String getParam(Operate operate, String key, String defaultValue) {
		String v;

		// A missing parameter yields null here, but a submitted empty field is returned as is, so
		// an empty string does not fall back to the default.
		v = operate.getParameter(key);

		if (v == null)
			return defaultValue;
		else
			return v;
	}

	/**
	 * @return All users retrieved from the LDAP server.
	 */
	public Vector getImportedUsers() {
		// Returns the live vector, so its contents change whenever validate runs again.
		return users;
	}

	/**
	 * @return LDAP connection data.
	 */
	public LdapConnectionData getLdapConnectionData() {
		// Stays null until parseParams has run.
		return data;
	}

	public void parseParams(Operate operate) {
		// A new object is built on every call, so only the four import fields survive between
		// requests, and only because the form posts them back.
		data = new LdapConnectionData(LdapGlobalConfig.getLdapParams());
		// Configuration problems are appended to errors here, but validate clears and re-collects
		// them.
		data.checkValidity(errors);

		// read import parameters

		data
				.setLdapFirstnameKey(getParam(operate, ITEM_NAME_FIRSTNAME_KEY,
						"givenName"));

		// Unposted fields fall back to defaults; for example, a first request with no fields gives
		// keys givenName and sn, pattern $USERNAME$ and filter (cn=*).
		data.setLdapLastnameKey(getParam(operate, ITEM_NAME_LASTNAME_KEY, "sn"));

		data.setLdapUsernamePattern(getParam(operate,
				ITEM_NAME_USERNAME_PATTERN, "$USERNAME$"));

		data.setLdapFilter(getParam(operate, ITEM_NAME_FILTER, "(cn=*)"));
	}

	/**
	 * Check if there are enough parameters for an LDAP connection and if
	 * connection works.
	 */
	public boolean validate(Operate operate) {
		// Both are cleared so repeated validation neither shows stale messages nor appends users a
		// second time.
		errors.clear();
		users.clear();

		// Report config problems again, since clearing above removed those found in parseParams.
		data.checkValidity(errors);
		if (!errors.isEmpty()) {
			return false;
		}

		// Each later step runs only after the earlier one succeeded; a failure returns false with
		// its messages left in errors.
		if (!LdapHelper.canConnect(data, errors)) {
			return false;
		}

		// Fills users with every entry that the configured filter matches.
		if (!LdapHelper.getAllUsers(data, users, errors)) {
			return false;
		}

		// Login names are derived from the pattern before sorting, so every listed user already
		// has a computed username.
		ImportHelper.calcUsername(data, users);
		ImportHelper.sortByLastname(users);

		return true;
	}

	public ButtonStates getButtonStates() {
		return new ButtonStates(true, true, false, true);
	}

	public OutputElement getContent(Operate operate) {
		Table table = getDefaultTable(PAGE_TITLE);
		Row row;
		Cell cell;

		// row1: information which values were configured in the web.xml and
		// checked
		row = new Row();
		cell = new Cell();
		cell.setColspan(2);

		ListTable config = new ListTable();
		InfoBox box = new InfoBox(ITEM_LABEL_CONFIG);

		box.addElement(config);
		cell.addElement(box);

		row.addCell(cell);
		table.addRow(row);

		// config list entries (2: Active Directory, 1: lookup)
		if (data.getAuthMode() == 2) {
			config.addRow(WLPageUtilities.getSimpleTextFormRow(
					ITEM_LABEL_AUTHENTICATION_MODE, ITEM_TEXT_ADS));
		} else if (data.getAuthMode() == 1) {
			config.addRow(WLPageUtilities.getSimpleTextFormRow(
					ITEM_LABEL_AUTHENTICATION_MODE, ITEM_TEXT_LOOKUP));
		} else {
			config.addRow(WLPageUtilities.getSimpleTextFormRow(
					ITEM_LABEL_AUTHENTICATION_MODE, ITEM_TEXT_UNSET));
		}

		config.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_LDAP_SERVER,
				data.getLdapServer()));
		config.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_LDAP_STARTCONTEXT,
				data.getLdapContext()));
		config.addRow(WLPageUtilities.getSimpleTextFormRow(
				ITEM_LABEL_LDAP_BIND_USERNAME, data.getLdapConnUsername()));

		// password asterisks
		StringBuffer ast = new StringBuffer();
		// One asterisk per character hides the bind password but keeps its length; "secret"
		// becomes "******".
		for (int counter = 0; counter < data.getLdapConnPassword().length(); counter++)
			ast.append("*");

		config.addRow(WLPageUtilities.getSimpleTextFormRow(
				ITEM_LABEL_LDAP_BIND_PASSWORD, ast.toString()));
		config.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_LDAP_CONDITION,
				data.getLdapLoginCondition()));
		config.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_LDAP_USER_KEY,
				data.getLdapUsernameKey()));

		// other values depending on authentication mode.
		if (data.getAuthMode() == 2) {
			config.addRow(WLPageUtilities.getSimpleTextFormRow(
					ITEM_LABEL_ADS_DISTINGUISHED_KEY, data
							.getLdapDistinguishedKey()));
			config.addRow(WLPageUtilities.getSimpleTextFormRow(
					ITEM_LABEL_ADS_PRINCIPAL_TEMPLATE, data
							.getLdapPrincipalTemplate()));
		} else if (data.getAuthMode() == 1) {
			config.addRow(WLPageUtilities.getSimpleTextFormRow(
					ITEM_LABEL_LOOKUPUSER_PASSWORDKEY, data.getLdapPasswordKey()));
		}

		// row2: configurations for created users.
		box = new InfoBox(ITEM_LABEL_IMPORT_CONFIG);
		Table t = new Table();
		box.addElement(t);

		// Each input is prefilled with the value parseParams stored, so a defaulted or previously
		// posted value appears again on redisplay.
		t.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FIRSTNAME_KEY,
				ITEM_NAME_FIRSTNAME_KEY, data.getLdapFirstnameKey()));

		
		t.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_LASTNAME_KEY,
				ITEM_NAME_LASTNAME_KEY, data.getLdapLastnameKey()));

		t.addRow(WLPageUtilities.getTextInputFormRow(
				ITEM_LABEL_USERNAME_PATTERN, ITEM_NAME_USERNAME_PATTERN, data
						.getLdapUsernamePattern()));

		t.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FILTER,
				ITEM_NAME_FILTER, data.getLdapFilter()));

		row = new Row();

		cell = new Cell();
		row.addCell(cell);
		cell.setColspan(2);

		cell.addElement(box);

		table.addRow(row);

		return table;
	}

	/**
	 * Intentionally does nothing, since every step on this page happens in parseParams and
	 * validate.
	 */
	public void processCommand(Operate op) {
		return;
	}
}
