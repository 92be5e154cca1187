/*
 * Renders the last step of the LDAP import wizard: a report on each user the system tried to
 * create and whether creation succeeded. Calls come in order: setUsers and setUserCreationData
 * supply the data, and doCreateUsers runs ImportHelper.addUsers, which sorts users into the
 * success and failed vectors. getContent and getResultData then look up each user in those vectors
 * to show created, FAILED or unknown. getContent builds a table with colored rows, getResultData
 * the same report as semicolon-separated text.
 */
package at.jku.fim.welearn.objects.wizards.ldap;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Vector;

public class PageImportResult extends AbstractWizardPage {

	protected static final Color ROW_COLOR_SUCCESS = new Color(100,255,100);
	protected static final Color ROW_COLOR_FAILED = new Color(255,100,100);
	protected static final Color ROW_COLOR_TITLE = Color.GRAY;	
	
	protected static final String PAGE_TITLE = "Step 5: User creation report";
	protected static final String ITEM_LABEL_RESULT = "The system tried to create following users:";
	protected static final String ITEM_TITLE_NUM = "#";
	protected static final String ITEM_TITLE_USERNAME = "Login";
	protected static final String ITEM_TITLE_PASSWORD = "Local password";
	protected static final String ITEM_TITLE_FIRSTNAME = "Firstname";
	protected static final String ITEM_TITLE_LASTNAME = "Lastname";
	protected static final String ITEM_TITLE_SUCCESS = "Status";
	protected static final String ITEM_TEXT_SUCCESS = "created";
	protected static final String ITEM_TEXT_FAILED = "FAILED";
	protected static final String ITEM_TEXT_UNKNOWN = "unknown";
	
	/**
	 * Records to report; must be set through setUsers before getContent or getResultData, which
	 * iterate it.
	 */
	protected Vector users;
	/**
	 * Filled by ImportHelper.addUsers during doCreateUsers; membership here or in userFailed
	 * decides each row's status.
	 */
	protected Vector userSuccess = new Vector();
	protected Vector userFailed = new Vector();
	protected UserCreationData userCreationData;
	/**
	 * Passed through to ImportHelper.addUsers when users are created.
	 */
	protected boolean doAuthentication;
	
	public PageImportResult(boolean doAuthentication) {
		super();
		this.doAuthentication=doAuthentication;
	}
	
	/**
	 * Takes no request parameters, and validate always accepts the page.
	 */
	public void parseParams(Operate param) {
	}
	
	public void setUsers(Vector users) {
		this.users = users;
	}
	
	public void setUserCreationData(UserCreationData userCreationData){
		this.userCreationData = userCreationData;
	}
		
	public boolean validate(Operate command) {
		return true;
	}
	
	public ButtonStates getButtonStates() {
		return new ButtonStates(false,false,false,true);
	}

	
	/**
	 * Builds an outer table with a label row and one row whose cell spans both columns and holds
	 * the users table: a gray header row plus one row per user.
	 */
	public OutputElement getContent(Operate command) {
		Table result = getDefaultTable(PAGE_TITLE);
		
		// -- row: label --
		Row resultRow = new Row();
		Cell resultCell = new Cell();
		resultCell.addElement(new Div(new Text(ITEM_LABEL_RESULT),"label-highlight"));
		resultCell.setHorizontalAlign(HorizontalAlign.LEFT);
		resultCell.setVerticalAlign(VerticalAlign.TOP);
		resultCell.setColspan(2);
		resultRow.addCell(resultCell);		
		result.addRow(resultRow);
		
		// -- row: user data --
		Cell inputCell = new Cell();
		result.addRow(new Row(inputCell));
		inputCell.setColspan(2);
		
		Table usersTable = new Table();
		usersTable.setWidth("100%");
		inputCell.addElement(usersTable);
		
		// -- row: title --
		Row titleRow = new Row();
		titleRow.setBackgroundColor(ROW_COLOR_TITLE);

		Cell titleCell = new Cell();
		titleCell.addElement(new Text(ITEM_TITLE_NUM));
		titleRow.addCell(titleCell);
		
		titleCell = new Cell();
		titleCell.addElement(new Text(ITEM_TITLE_LASTNAME));
		titleRow.addCell(titleCell);
	
		titleCell = new Cell();
		titleCell.addElement(new Text(ITEM_TITLE_FIRSTNAME));
		titleRow.addCell(titleCell);		
	
		titleCell = new Cell();
		titleCell.addElement(new Text(ITEM_TITLE_USERNAME));
		titleRow.addCell(titleCell);
	
		titleCell = new Cell();
		titleCell.addElement(new Text(ITEM_TITLE_PASSWORD));
		titleRow.addCell(titleCell);
	
		titleCell = new Cell();
		titleCell.addElement(new Text(ITEM_TITLE_SUCCESS));
		titleRow.addCell(titleCell);
		
		usersTable.addRow(titleRow);
		
		// -- rows: data --
		for (int i=0;i<users.size();i++) {
			Row tempRow = new Row();
			usersTable.addRow(tempRow);
			Cell tempCell;
			
			ImportedPersonData person = (ImportedPersonData) users.get(i);
			
			tempCell = new Cell();
			// Numbering is 1-based for display, so the first user shows 1.
			tempCell.addElement(new Text(""+(i+1)));
			tempRow.addCell(tempCell);
			
			tempCell = new Cell();
			tempCell.addElement(new Text(person.getLastname()));
			tempRow.addCell(tempCell);
		
			tempCell = new Cell();
			tempCell.addElement(new Text(person.getFirstname()));
			tempRow.addCell(tempCell);		
		
			tempCell = new Cell();
			tempCell.addElement(new Text(person.getUsername()));
			tempRow.addCell(tempCell);
		
			tempCell = new Cell();
			tempCell.addElement(new Text(person.getPassword()));
			tempRow.addCell(tempCell);
	
			// The status cell is attached before its text is chosen, so each branch only adds text
			// and color.
			tempCell = new Cell();
			tempRow.addCell(tempCell);
				
			// Success is checked first, so a user in both vectors shows as created; contains
			// relies on ImportedPersonData's equals. Users in neither vector, for example before
			// doCreateUsers has run, show unknown with no row color.
			if (userSuccess.contains(person)) {
				tempCell.addElement(new Text(ITEM_TEXT_SUCCESS));
				tempRow.setBackgroundColor(ROW_COLOR_SUCCESS);
			    continue;
			} 
			if (userFailed.contains(person)) {
				tempCell.addElement(new Text(ITEM_TEXT_FAILED));
				tempRow.setBackgroundColor(ROW_COLOR_FAILED);				
				continue;
			} 
			
			tempCell.addElement(new Text(ITEM_TEXT_UNKNOWN));
		}
		
		// The export button appears only when there is at least one user.
		if (users.size()>0) {
			result.addRow(WLPageUtilities.getButtonFormRow(new Submit("Export this list into CSV file","ldapExportCSV")));
		}
		
		return result;
	}
	
	/**
	 * Columns match the table except that # is left out; fields are separated by semicolons and
	 * each line, header included, ends with a trailing semicolon before the newline, e.g.
	 * Lastname;Firstname;Login;Local password;Status;.
	 */
	public String getResultData() {
		StringBuffer result = new StringBuffer("");
		String del = ";";
		String newl = "\n";
		
		result.append(ITEM_TITLE_LASTNAME).append(del);
		result.append(ITEM_TITLE_FIRSTNAME).append(del);
		result.append(ITEM_TITLE_USERNAME).append(del);
		result.append(ITEM_TITLE_PASSWORD).append(del);
		result.append(ITEM_TITLE_SUCCESS).append(del);
		result.append(newl);

		for (int i=0;i<users.size();i++) {
			ImportedPersonData person = (ImportedPersonData)users.get(i);
			result.append(person.getLastname()).append(del);
			result.append(person.getFirstname()).append(del);
			result.append(person.getUsername()).append(del);
			result.append(person.getPassword()).append(del);
			if (userSuccess.contains(person)) {
				result.append(ITEM_TEXT_SUCCESS);
			} else if (userFailed.contains(person)) {
				result.append(ITEM_TEXT_FAILED);
			} else {
				result.append(ITEM_TEXT_UNKNOWN);
			}
			// An empty users vector yields just the header line.
			result.append(del).append(newl);
		}
		
		return result.toString();		
	}
	
	/**
	 * Both status vectors are cleared first so a repeated run does not mix in results from an
	 * earlier attempt; ImportHelper.addUsers then fills them and adds problems to the inherited
	 * errors list.
	 */
	public void doCreateUsers(Operate command, LdapConnectionData ldapCD) throws PersistenceException, AccessViolationException {
		userSuccess.clear();
		userFailed.clear();
		ImportHelper.addUsers(command, this.users, userCreationData, this.errors, userSuccess, userFailed, ldapCD, doAuthentication);
	}
	
	public void processCommand(Operate command) {
	
	}
}
