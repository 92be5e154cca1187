package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.Box;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontFamily;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * Step 1 of the import wizard: Prompt for import mode. There are two possibilities currently: Just import users or import and out-
 * source authentication.
 */
public class PageSelectLDAPMethod extends AbstractWizardPage {
	/**
	 * Constants to identify which mode should be used
	 */
	public static int LDAP_IMPORT = 1;
	/**
	 * ldapMethod only ever holds one of these two values; validate checks for exactly them.
	 */
	public static int LDAP_IMPORT_AUTHENTICATE = 2;

	/**
	 * Page title
	 */
	protected static final String PAGE_TITLE = "Step 1: Select the LDAP method you would like to use.";

	/**
	 * Name of the select ldap method radio button.
	 */
	protected static final String ITEM_NAME_SELECT_LDAP_METHOD = "ldapMethod";
	
	/**
	 * html ident of first radio button
	 */
	protected static final String ITEM_VALUE_METHOD_IMPORT = "ldapMethodImport";
	
	/**
	 * html ident of second radio button
	 */
	protected static final String ITEM_VALUE_METHOD_AUTH = "ldapMethodAuthenticate";

	/**
	 * Section label
	 */
	protected static final String ITEM_LABEL_SELECT_LDAP_METHOD = "Please select the task you would like to perform with LDAP";

	/**
	 * First label of LDAP import page
	 */
	protected static final String ITEM_LABEL_METHOD_IMPORT = "Import users from an LDAP server.";

	/**
	 * Text of help entry for first LDAP import mode.
	 */
	protected static final String ITEM_TEXT_HELP_IMPORT = "Using this option you can import user data from any LDAP server. User data already exists on an LDAP server and you import these users into the WeLearn system. After the import these users are treated like \"normal\" WeLearn users.";

	/**
	 * Second label of LDAP import page
	 */
	protected static final String ITEM_LABEL_METHOD_AUTH = "Import user and authenticate them against the specified LDAP server.";

	/**
	 * Text of help entry for second LDAP import mode.
	 */
	protected static final String ITEM_TEXT_HELP_AUTH = "Using this option you can import users from an LDAP server. When such a user logs in "
			+ "his given password is checked against the LDAP server. So user accounts can be managed centralized.";

	/**
	 * current selected ldap method
	 */
	private int ldapMethod = LDAP_IMPORT;

	/**
	 * Reads the selected LDAP method from the operate-body
	 */
	public void parseParams(Operate operate) {
		// Both radio buttons share this name, so at most one value arrives. The value is null when
		// the request carries nothing under this name.
		String value = operate.getParameter(ITEM_NAME_SELECT_LDAP_METHOD);

		// A missing value keeps an earlier authenticate choice; any other case, including an
		// unknown value, falls back to import. E.g. null with ldapMethod 2 stays 2, null with 1
		// stays 1, "ldapMethodAuthenticate" gives 2, and "ldapMethodImport" or "x" gives 1.
		if ((value == null && ldapMethod == LDAP_IMPORT_AUTHENTICATE)
				|| (value != null && value.equals(ITEM_VALUE_METHOD_AUTH)))
			ldapMethod = LDAP_IMPORT_AUTHENTICATE;
		else
			ldapMethod = LDAP_IMPORT;
	}

	/**
	 * @return Chosen ldap method
	 */
	public int getLdapMethod() {
		return ldapMethod;
	}

	public ButtonStates getButtonStates() {
		return new ButtonStates(false, true, false, true);
	}

	/**
	 * @return Radio buttons and labels
	 */
	public OutputElement getContent(Operate operate) {
		// Layout is one full-width row whose cell holds the section label and a box. The box holds
		// a two-column table with the radio button on the left and the caption on the right, and
		// help text sits under the caption.
		Table mainTable = getDefaultTable(PAGE_TITLE);
		Table parentTable;
		Row parentRow;
		Cell parentCell;

		// fonts
		Font smallerFont = new Font();
		smallerFont.setSize(FontSize.SMALLER);
		smallerFont.addFamily(FontFamily.TAHOMA);
		smallerFont.addFamily(FontFamily.ARIAL);
		smallerFont.addFamily(FontFamily.SERIF);

		Font boldFont = new Font();
		boldFont.setWeight(FontWeight.BOLD);
		boldFont.addFamily(FontFamily.TAHOMA);
		boldFont.addFamily(FontFamily.ARIAL);
		boldFont.addFamily(FontFamily.SERIF);

		// setup parent table for option table
		parentTable = new Table();
		parentRow = new Row();

		parentCell = new Cell();
		parentCell.addElement(new Div(new Text(ITEM_LABEL_SELECT_LDAP_METHOD),
				"label-highlight"));
		parentCell.setHorizontalAlign(HorizontalAlign.LEFT);
		parentCell.setVerticalAlign(VerticalAlign.TOP);
		parentCell.setColspan(2);
		parentRow.addCell(parentCell);

		Box box = new Box();
		parentCell.addElement(new Break());
		parentCell.addElement(box);

		// first LDAP import entry
		Cell cell;
		Row row;

		cell = new Cell();

		row = new Row();

		// Name and value must match what parseParams compares. The checked state mirrors the
		// current ldapMethod, so revisiting the page shows the earlier choice.
		RadioButton button = new RadioButton();
		button.setName(ITEM_NAME_SELECT_LDAP_METHOD);
		button.setValue(ITEM_VALUE_METHOD_IMPORT);
		button.setChecked(getLdapMethod() == LDAP_IMPORT);
		cell.addElement(button);

		row.addCell(cell);

		cell = new Cell();
		cell.addElement(new Span(new Text(ITEM_LABEL_METHOD_IMPORT),
				"caption"));
		row.addCell(cell);

		parentTable.addRow(row);

		// The empty first cell keeps the help text aligned under the caption column.
		row = new Row();

		cell = new Cell();
		row.addCell(cell);

		cell = new Cell();
		cell.addElement(new Text(ITEM_TEXT_HELP_IMPORT));
		row.addCell(cell);

		parentTable.addRow(row);

		// gap between import table entries
		row = new Row();
		cell = new Cell();
		cell.setColspan(2);
		// The non-breaking space keeps the otherwise empty gap row from collapsing.
		cell.addElement(SpecialCharacter.NBSP);
		row.addCell(cell);
		parentTable.addRow(row);

		// second LDAP import entry

		row = new Row();

		cell = new Cell();

		button = new RadioButton();
		button.setName(ITEM_NAME_SELECT_LDAP_METHOD);
		button.setValue(ITEM_VALUE_METHOD_AUTH);
		button.setChecked(getLdapMethod() == LDAP_IMPORT_AUTHENTICATE);
		cell.addElement(button);

		row.addCell(cell);

		cell = new Cell();
		cell.addElement(new Span(new Text(ITEM_LABEL_METHOD_AUTH), "caption"));
		row.addCell(cell);

		parentTable.addRow(row);

		row = new Row();
		row.addCell(new Cell());

		cell = new Cell();
		cell.addElement(new Text(ITEM_TEXT_HELP_AUTH));
		row.addCell(cell);

		parentTable.addRow(row);

		box.addElement(parentTable);
		
		mainTable.addRow(parentRow);

		return mainTable;
	}

	public boolean validate(Operate operate) {
		// parseParams stores only these two constants, so this holds after every parse.
		return (ldapMethod == LDAP_IMPORT
				|| ldapMethod == LDAP_IMPORT_AUTHENTICATE);
	}

	public void processCommand(Operate op) {
		return;
	}
}
