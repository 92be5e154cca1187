/*
 * Collects LDAP connection settings and import field keys through a wizard form, then checks them
 * against the directory and gathers the users it finds. On each request parseParams copies the
 * submitted values into the shared LdapConnectionData. validate uses that data to test the
 * connection, load users into the users vector, compute their logins and sort them. getContent
 * renders the form prefilled from the same data. The ITEM_NAME constants are the parameter names
 * shared by the form fields and the lookups in parseParams, so both sides must change together;
 * the two getters expose the stored data and the gathered users.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Vector;

/**
 * Page to configure LDAP connection information.
 */
public class PageLdapConfig extends AbstractWizardPage {

    protected static final String PAGE_TITLE = "Step 2: Configure the LDAP properties.";
    protected static final String ITEM_LABEL_LDAP_CONFIGURE = "Configure the suitable LDAP properties";

    protected static final String ITEM_LABEL_CONN_CONFIGURE = "2a - LDAP connection parameters";
    protected static final String ITEM_LABEL_LDAP_SERVER = "Ldap Server: ";
    protected static final String ITEM_NAME_LDAP_SERVER = "ldapServer";
    protected static final String ITEM_LABEL_CONN_USERNAME = "Connect with username: ";
    protected static final String ITEM_NAME_CONN_USERNAME = "ldapConnUsername";
    protected static final String ITEM_LABEL_CONN_PASSWORD = "Connect with password: ";
    protected static final String ITEM_NAME_CONN_PASSWORD = "ldapConnPassword";

    protected static final String ITEM_LABEL_META_CONFIGURE = "2b - Configure the LDAP import";
    protected static final String ITEM_LABEL_USERNAME_KEY = "Username field: ";
    protected static final String ITEM_NAME_USERNAME_KEY = "ldapUsernameKey";
    protected static final String ITEM_TEXT_PASSWORD_METHOD = "Password assignment method: ";
    protected static final String ITEM_NAME_PASSWORD_METHOD = "ldapPasswordMethod";
    /**
     * These are the two radio values for the password method. parseParams tests only for
     * ITEM_VALUE_PASSWORD_CREATE, which stores 2; any other value, this one or a missing ""
     * included, stores 1, and getContent then shows the import radio as checked.
     */
    protected static final String ITEM_VALUE_PASSWORD_IMPORT = "ldapPasswordMethodImport";
    protected static final String ITEM_LABEL_PASSWORD_KEY = "CN key to lookup password: ";
    protected static final String ITEM_NAME_PASSWORD_KEY = "ldapPasswordKey";
    protected static final String ITEM_VALUE_PASSWORD_CREATE = "ldapPasswordMethodCreate";
    protected static final String ITEM_LABEL_PASSWORD_CREATE = "Create random password for users";
    protected static final String ITEM_LABEL_FIRSTNAME_KEY = "CN key to lookup first name: ";
    protected static final String ITEM_NAME_FIRSTNAME_KEY = "ldapFirstnameKey";
    protected static final String ITEM_LABEL_LASTNAME_KEY = "CN key to lookup last name: ";
    protected static final String ITEM_NAME_LASTNAME_KEY = "ldapLastnameKey";
    protected static final String ITEM_LABEL_USERNAME_PATTERN = "Login pattern: ";
    protected static final String ITEM_NAME_USERNAME_PATTERN = "ldapUsernamePattern";
    protected static final String ITEM_LABEL_CONTEXT = "Starting context: ";
    protected static final String ITEM_NAME_CONTEXT = "ldapContext";
    protected static final String ITEM_LABEL_FILTER = "LDAP search filter: ";
    protected static final String ITEM_NAME_FILTER = "ldapFilter";

    protected static final String ERROR_CANNOT_CONNECT = "Cannot connect to specified LDAP server. Check server, bind-username and bind-password.";
    protected static final String ERROR_USERNAME_KEY_NOT_EXISTS = "Login key does not exist on specified LDAP server";
    protected static final String ERROR_PASSWORD_KEY_NOT_EXISTS = "Password key does not exist on specified LDAP server";
    protected static final String ERROR_FIRSTNAME_KEY_NOT_EXISTS = "Firstname key does not exist on specified LDAP server";
    protected static final String ERROR_LASTNAME_KEY_NOT_EXISTS = "Lastname key does not exist on specified LDAP server";

    /**
     * Kept for the life of the page and shared by three methods: parseParams writes it, validate
     * hands it to LdapHelper and ImportHelper, and getContent reads it to prefill every input.
     */
    protected LdapConnectionData data = new LdapConnectionData();
    /**
     * A raw Vector that validate fills. getImportedUsers returns this same instance, which the
     * next validation clears and refills.
     */
    protected Vector users = new Vector();

    /**
     * Returns vector containing imported objects of type User
     */
    public Vector getImportedUsers() {
        return users;
    }

    /**
     * Returns current LDAP connection data.
     * @return LDAP connection data as {@link LdapConnectionData LdapConnectionData}
     */
    public LdapConnectionData getLdapConnectionData() {
        return data;
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.objects.wizards.AbstractWizardPage#parseParams(at.jku.fim.welearn.system.object.command.Operate)
     */
    @Override
    public void parseParams(Operate operate) {
        // Each field passes its currently stored value as the fallback argument of getParam, so
        // the stored value is what the lookup falls back to when the request does not carry that
        // field.
        data.setLdapServer(getParam(operate, ITEM_NAME_LDAP_SERVER, data.getLdapServer()));
        data.setLdapConnUsername(getParam(operate, ITEM_NAME_CONN_USERNAME, data.getLdapConnUsername()));
        data.setLdapConnPassword(getParam(operate, ITEM_NAME_CONN_PASSWORD, data.getLdapConnPassword()));

        data.setLdapUsernameKey(getParam(operate, ITEM_NAME_USERNAME_KEY, data.getLdapUsernameKey()));
        data.setLdapPasswordKey(getParam(operate, ITEM_NAME_PASSWORD_KEY, data.getLdapPasswordKey()));
        data.setLdapUsernamePattern(getParam(operate, ITEM_NAME_USERNAME_PATTERN, data.getLdapUsernamePattern()));
        // Runs after the lookup, so both a null result and an empty submitted field ("") become
        // "$USERNAME$". After parsing, the pattern handed to ImportHelper.calcUsername is never
        // null or empty.
        if(data.getLdapUsernamePattern() == null || data.getLdapUsernamePattern().length() == 0) {
            data.setLdapUsernamePattern("$USERNAME$");
        }
        data.setLdapContext(getParam(operate, ITEM_NAME_CONTEXT, data.getLdapContext()));
        data.setLdapFilter(getParam(operate, ITEM_NAME_FILTER, data.getLdapFilter()));
        data.setLdapFirstnameKey(getParam(operate, ITEM_NAME_FIRSTNAME_KEY, data.getLdapFirstnameKey()));
        data.setLdapLastnameKey(getParam(operate, ITEM_NAME_LASTNAME_KEY, data.getLdapLastnameKey()));

        // 2 = create random password, 1 = import password
        data.setPasswordMethod(getParam(operate, ITEM_NAME_PASSWORD_METHOD, "").equals(ITEM_VALUE_PASSWORD_CREATE) ? 2 : 1);
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.objects.wizards.AbstractWizardPage#validate(at.jku.fim.welearn.system.object.command.Operate)
     */
    @Override
    public boolean validate(Operate operate) {
        // Emptied first so a repeated validation does not start from the previous run's users; if
        // the connection check fails, the vector stays empty.
        this.users.clear();
        // connect to ldap with bind username and password
        if(!LdapHelper.canConnect(data, errors)) {
            return false;
        }
        // check, if keys exist in directory
        if(!LdapHelper.getAllUsers(data, users, errors)) {
            return false;
        }
        // calculate logins
        ImportHelper.calcUsername(data, users);
        // sort users by lastname
        ImportHelper.sortByLastname(users);
        // Reached only when both helper checks returned true; the logins are computed from data
        // before the vector is sorted by last name.
        return true;
    }

    /* (non-Javadoc)
     * @see at.jku.fim.welearn.objects.wizards.AbstractWizardPage#getButtonStates()
     */
    @Override
    public ButtonStates getButtonStates() {
        return new ButtonStates(true, true, false, true);
    }

    @Override
    public OutputElement getContent(Operate operate) {
        // Builds a two-column table: a highlighted heading spanning both columns, then two
        // InfoBoxes, each in its own two-column cell, holding the connection rows and the import
        // rows. Every input is prefilled from data, so a redisplayed page shows the last parsed
        // values.
        Table table = this.getDefaultTable(PAGE_TITLE);
        Row row = null;
        Row row2 = null;
        Cell cell = null;

        row = new Row();
        cell = new Cell();
        cell.addElement(new Div(new Text(ITEM_LABEL_LDAP_CONFIGURE), "label-highlight"));
        cell.setHorizontalAlign(HorizontalAlign.LEFT);
        cell.setVerticalAlign(VerticalAlign.TOP);
        cell.setColspan(2);
        row.addCell(cell);
        table.addRow(row);

        // ldap connection parameters
        InfoBox infoBox = new InfoBox();
        infoBox.setTitle(ITEM_LABEL_CONN_CONFIGURE);
        Table infoTable = new Table();
        infoBox.addElement(infoTable);

        row2 = new Row();
        cell = new Cell();
        cell.addElement(infoBox);
        cell.setColspan(2);
        row2.addCell(cell);
        table.addRow(row2);

        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_LDAP_SERVER, ITEM_NAME_LDAP_SERVER, data.getLdapServer()));
        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_CONN_USERNAME, ITEM_NAME_CONN_USERNAME, data.getLdapConnUsername()));
        // Rendered through the password-input helper instead of the text-input one, while still
        // prefilled from the stored bind password.
        infoTable.addRow(WLPageUtilities.getPasswordInputFormRow(ITEM_LABEL_CONN_PASSWORD, ITEM_NAME_CONN_PASSWORD, data.getLdapConnPassword()));

        // ldap import parameters
        infoBox = new InfoBox();
        infoBox.setTitle(ITEM_LABEL_META_CONFIGURE);
        infoTable = new Table();
        infoBox.addElement(infoTable);

        row2 = new Row();
        cell = new Cell();
        cell.addElement(infoBox);
        cell.setColspan(2);
        row2.addCell(cell);
        table.addRow(row2);

        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_USERNAME_KEY, ITEM_NAME_USERNAME_KEY, data.getLdapUsernameKey()));

        // password: import or create
        row2 = new Row();
        // The password row is assembled from cells. First comes a narrow, unwrapped caption cell.
        // Then a Box holds the import radio, the password key input, a break and the create radio.
        cell = new Cell();
        cell.setVerticalAlign(VerticalAlign.TOP);
        cell.setWidth("5%");
        cell.setNowrap(true);
        Text text = new Text(ITEM_TEXT_PASSWORD_METHOD);
        cell.addElement(new Span(text, "caption"));
        row2.addCell(cell);

        cell = new Cell();
        Box box = new Box();
        RadioButton radio = new RadioButton();
        radio.setLabel(ITEM_LABEL_PASSWORD_KEY);
        // Both radios share ITEM_NAME_PASSWORD_METHOD, so only one value is submitted. parseParams
        // stores only 1 or 2, so after parsing exactly one of the two radios is checked.
        radio.setName(ITEM_NAME_PASSWORD_METHOD);
        radio.setValue(ITEM_VALUE_PASSWORD_IMPORT);
        radio.setChecked(data.getPasswordMethod() == 1);
        box.addElement(radio);
        InputText inputText = new InputText();
        inputText.setSize(20);
        // Nothing disables this input when the create radio is checked, and parseParams reads the
        // password key whichever method is chosen.
        inputText.setName(ITEM_NAME_PASSWORD_KEY);
        inputText.setValue(data.getLdapPasswordKey());
        inputText.setValue(data.getLdapPasswordKey());
        box.addElement(inputText);
        box.addElement(new Break());
        radio = new RadioButton();
        radio.setLabel(ITEM_LABEL_PASSWORD_CREATE);
        radio.setName(ITEM_NAME_PASSWORD_METHOD);
        radio.setValue(ITEM_VALUE_PASSWORD_CREATE);
        radio.setChecked(data.getPasswordMethod() == 2);
        box.addElement(radio);
        cell.addElement(box);
        row2.addCell(cell);
        infoTable.addRow(row2);

        // The remaining rows hold the name keys, pattern, filter and context. After an empty
        // submission the pattern field shows "$USERNAME$", because parseParams substitutes it.
        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FIRSTNAME_KEY, ITEM_NAME_FIRSTNAME_KEY, data.getLdapFirstnameKey()));
        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_LASTNAME_KEY, ITEM_NAME_LASTNAME_KEY, data.getLdapLastnameKey()));
        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_USERNAME_PATTERN, ITEM_NAME_USERNAME_PATTERN, data.getLdapUsernamePattern()));
        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_FILTER, ITEM_NAME_FILTER, data.getLdapFilter()));
        infoTable.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_CONTEXT, ITEM_NAME_CONTEXT, data.getLdapContext()));

        return table;
    }

}
