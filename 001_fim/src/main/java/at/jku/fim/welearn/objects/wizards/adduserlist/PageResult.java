/*
 * Creates users from an imported list and reports the outcome, both as a rendered page and as
 * semicolon-separated text. doCreateUsers clears three status vectors and passes them, with users,
 * userCreationData and the inherited errors, to ImportHelper.addUsers, which fills them in.
 * getContent and getResultData then walk users and classify each entry by checking success, failed
 * and changed in that order, falling back to unknown. setUsers must run before either report
 * method, since both iterate users without a null check. For mode 2 or 3 entries whose username
 * already exists, names and password print as "<unchanged>".
 */
package at.jku.fim.welearn.objects.wizards.adduserlist;

import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.objects.wizards.AbstractWizardPage;
import at.jku.fim.welearn.objects.wizards.ButtonStates;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Vector;

/**
 * Wizard result page: The users are created, and a result page is displayed.
 */
public class PageResult extends AbstractWizardPage
{
	/**
	 * Row backgrounds chosen by the status check in getContent; rows with unknown status get no
	 * background set.
	 */
	protected static final at.jku.fim.welearn.rendering.elements.basic.Color ROW_COLOR_SUCCESS = new at.jku.fim.welearn.rendering.elements.basic.Color(100, 255, 100);
	protected static final at.jku.fim.welearn.rendering.elements.basic.Color ROW_COLOR_FAILED = new at.jku.fim.welearn.rendering.elements.basic.Color(255, 100, 100);
	protected static final at.jku.fim.welearn.rendering.elements.basic.Color ROW_COLOR_CHANGED = new at.jku.fim.welearn.rendering.elements.basic.Color(255, 255, 100);
	protected static final at.jku.fim.welearn.rendering.elements.basic.Color ROW_COLOR_TITLE = at.jku.fim.welearn.rendering.elements.basic.Color.GRAY;
	protected static final String PAGE_TITLE = "Step 4: " + "User creation report";
	protected static final String ITEM_LABEL_RESULT = "The system tried to create following users:";
	protected static final String ITEM_TITLE_NUM = "#";
	protected static final String ITEM_TITLE_USERNAME = "Login";
	protected static final String ITEM_TITLE_PASSWORD = "Password";
	protected static final String ITEM_TITLE_FIRSTNAME = "First name";
	protected static final String ITEM_TITLE_LASTNAME = "Last name";
	protected static final String ITEM_TITLE_GROUPS = "Groups";
	protected static final String ITEM_TITLE_SUCCESS = "Status";
	/**
	 * Status texts shared by the page and the CSV export, so both reports always use the same
	 * wording.
	 */
	protected static final String ITEM_TEXT_SUCCESS = "created";
	protected static final String ITEM_TEXT_FAILED = "FAILED";
	protected static final String ITEM_TEXT_CHANGED = "changed";
	protected static final String ITEM_TEXT_UNKNOWN = "unknown";

	/**
	 * Holds ImportedPersonData elements, as the casts in both report methods require; stored by
	 * reference in setUsers.
	 */
	protected Vector users;
	/**
	 * Filled by ImportHelper.addUsers and queried with contains, so matching relies on the
	 * entries' equals.
	 */
	protected Vector userSuccess = new Vector();
	protected Vector userFailed = new Vector();
	protected Vector userChanged = new Vector();
	protected UserCreationData userCreationData;

	/**
	* This page has no parameters to parse.
	*/
	public void parseParams(Operate res)
	{
		
	}

	/**
	* Sets the users to be listed.
	*/
	public void setUsers(Vector users)
	{
		this.users = users;
	}

	/**
	* Sets the user creation data.
	*/
	public void setUserCreationData(UserCreationData userCreationData)
	{
		this.userCreationData = userCreationData;
	}
	
	/**
	* Validates the input.
	* 
	* @return If false, display this page again.
	*/
	public boolean validate(Operate res)
	{
		// There is no input on this page, so validation always passes.
		return true;
	}

	/**
	* Returns the button states.
	*/
	public ButtonStates getButtonStates()
	{
		return new ButtonStates(false, false, false, true);
	}

	/**
	* Returns the content of the page.
	*/
	public OutputElement getContent(Operate res)
	{
		// The label cell and the result cell both use colspan 2, so each spans two columns of this
		// outer table.
		Table table = getDefaultTable(PAGE_TITLE);

		// item 1: result label
		Row row = new Row();
		Cell cell = new Cell();
		cell.addElement(new Div(new Text(ITEM_LABEL_RESULT), "label-highlight"));
		cell.setHorizontalAlign(HorizontalAlign.LEFT);
		cell.setVerticalAlign(VerticalAlign.TOP);
		cell.setColspan(2);
		row.addCell(cell);
		table.addRow(row);

		cell = new Cell();
		// The cell is added to the table before its colspan and content are set; the table keeps
		// the same object, so later changes still show.
		table.addRow(new Row(cell));
		cell.setColspan(2);

		Table resultTable = new Table();
		resultTable.setWidth("100%");
		cell.addElement(resultTable);

		// caption row
		Row captionRow = new Row();
		// Column order here is #, last name, first name, login, password, groups, status; the CSV
		// export drops # and puts status before groups.
		captionRow.setBackgroundColor(PageResult.ROW_COLOR_TITLE);

			Cell captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_NUM));
			captionRow.addCell(captionCell);

			captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_LASTNAME));
			captionRow.addCell(captionCell);

			captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_FIRSTNAME));
			captionRow.addCell(captionCell);

			captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_USERNAME));
			captionRow.addCell(captionCell);

			captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_PASSWORD));
			captionRow.addCell(captionCell);

			captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_GROUPS));
			captionRow.addCell(captionCell);

			captionCell = new Cell();
			captionCell.addElement(new Text(ITEM_TITLE_SUCCESS));
			captionRow.addCell(captionCell);

		resultTable.addRow(captionRow);

		// An empty list yields only the caption row and, below, no export button; a null list
		// throws here.
		for (int userIndex = 0; userIndex < users.size(); userIndex++)
		{
			Row resultRow = new Row();
			resultTable.addRow(resultRow);

			ImportedPersonData user = (ImportedPersonData)users.get(userIndex);

			Cell resultCell = new Cell();
			// Displayed numbers are 1-based, so index 0 shows "1".
			resultCell.addElement(new Text("" + (userIndex + 1)));
			resultRow.addCell(resultCell);

				resultCell = new Cell();
				// Mode 2 or 3 with an existing username hides the value behind "<unchanged>"; any
				// other mode, or a name not yet taken, shows the real value. The same rule applies
				// to first name and password.
				if (user.getMode() == 2 || user.getMode() == 3)
				{
					if (user.getUsernameNotExists())
						resultCell.addElement(new Text(user.getLastname()));
					else
						resultCell.addElement(new Text("<unchanged>"));
				}
				else
					resultCell.addElement(new Text(user.getLastname()));
				resultRow.addCell(resultCell);

				resultCell = new Cell();
				if (user.getMode() == 2 || user.getMode() == 3)
				{
					if (user.getUsernameNotExists())
						resultCell.addElement(new Text(user.getFirstname()));
					else
						resultCell.addElement(new Text("<unchanged>"));
				}
				else
					resultCell.addElement(new Text(user.getFirstname()));
				resultRow.addCell(resultCell);

				resultCell = new Cell();
				// The login is always shown, whatever the mode, since it is what identifies the
				// account.
				resultCell.addElement(new Text(user.getUsername()));
				resultRow.addCell(resultCell);

				resultCell = new Cell();
				if (user.getMode() == 2 || user.getMode() == 3)
				{
					if (user.getUsernameNotExists())
						resultCell.addElement(new Text(user.getPassword()));
					else
						resultCell.addElement(new Text("<unchanged>"));
				}
				else
					resultCell.addElement(new Text(user.getPassword()));
				resultRow.addCell(resultCell);

				resultCell = new Cell();
				// Each group is followed by a line break; unlike getResultData, there is no null
				// check on getGroups here.
				for (int groupIndex = 0; groupIndex < user.getGroups().size(); groupIndex++)
				{
					String groupName = (String)user.getGroups().elementAt(groupIndex);
					resultCell.addElement(new Text(groupName));
					resultCell.addElement(new Break());
				}
				resultRow.addCell(resultCell);

				resultCell = new Cell();
				// The row is added before its text is set; the first matching status wins, so a
				// user in several vectors shows success over failed over changed.
				resultRow.addCell(resultCell);
				if (userSuccess.contains(user))
				{
					resultCell.addElement(new Text(ITEM_TEXT_SUCCESS));
					resultRow.setBackgroundColor(ROW_COLOR_SUCCESS);
				}
				else if (userFailed.contains(user))
				{
					resultCell.addElement(new Text(ITEM_TEXT_FAILED));
					resultRow.setBackgroundColor(ROW_COLOR_FAILED);
				}
				else if (userChanged.contains(user))
				{
					resultCell.addElement(new Text(ITEM_TEXT_CHANGED));
					resultRow.setBackgroundColor(ROW_COLOR_CHANGED);
				}
				else
				{
					// Unknown status leaves the row without a background color.
					resultCell.addElement(new Text(ITEM_TEXT_UNKNOWN));
				}

		}
		
		if (users.size() > 0) 
		{
			// The export button only appears when at least one user is listed, and submits the
			// command "ldapExportCSV".
			table.addRow(WLPageUtilities.getButtonFormRow(new Submit("Export this list into CSV file", "ldapExportCSV")));
		}
		
		return table;
	}
	
	/**
	* Creates the users.
	*/
	public void doCreateUsers(Operate res) throws at.jku.fim.welearn.system.object.AccessViolationException, PersistenceException
	{
		// Clearing first keeps results from an earlier run from mixing with this one.
		userSuccess.clear();
		userFailed.clear();
		userChanged.clear();

		// errors is inherited from AbstractWizardPage; addUsers sorts each user into one of the
		// three result vectors.
		ImportHelper.addUsers(res, users, userCreationData, errors, userChanged, userSuccess, userFailed);
	}

	/**
	* Is called when some button is pressed.
	*/
	public void processCommand(Operate res)
	{

	}

	/**
	* Creates and returns the result
	* as csv dump string
	* 
	* @return csv string
	*/
	public String getResultData()
	{
		
		// Fields are joined with ";" and rows end with "\n"; values are appended as they are.
		StringBuffer result = new StringBuffer("");
		
		String sep = ";";
		String newLine = "\n";
		
		// The header ends with a separator before the newline, matching the trailing separator
		// each data row gets after its status and groups.
		result.append(ITEM_TITLE_LASTNAME).append(sep)
			  .append(ITEM_TITLE_FIRSTNAME).append(sep)
			  .append(ITEM_TITLE_USERNAME).append(sep)
			  .append(ITEM_TITLE_PASSWORD).append(sep)
			  .append(ITEM_TITLE_SUCCESS).append(sep)
			  .append(ITEM_TITLE_GROUPS).append(sep)
			  .append(newLine);
		
		for (int i = 0; i < users.size(); i++)
		{
			ImportedPersonData user = (ImportedPersonData) users.get(i);
			
			// Same "<unchanged>" rule as the page: for example a mode 3 user whose username exists
			// prints "<unchanged>;<unchanged>;login;<unchanged>;".
			if ((user.getMode() == 2 ||
			     user.getMode() == 3) && !user.getUsernameNotExists())
				result.append("<unchanged>");
			else
				result.append(user.getLastname());
			
			result.append(sep);
			
			if ((user.getMode() == 2 ||
			     user.getMode() == 3) && !user.getUsernameNotExists())
				result.append("<unchanged>");
			else
				result.append(user.getFirstname());
			
			result.append(sep);

			result.append(user.getUsername());
			
			result.append(sep);

			if ((user.getMode() == 2 ||
			    user.getMode() == 3) && !user.getUsernameNotExists())
				result.append("<unchanged>");
			else
				result.append(user.getPassword());
			
			result.append(sep);
			
			if (userSuccess.contains(user))
				result.append(ITEM_TEXT_SUCCESS);
			else if (userFailed.contains(user))
				result.append(ITEM_TEXT_FAILED);
			else if (userChanged.contains(user))
				result.append(ITEM_TEXT_CHANGED);
			else
				result.append(ITEM_TEXT_UNKNOWN);
			
			result.append(sep);
			
			// Each group adds one field plus a separator, so rows vary in field count: groups [a,
			// b] with status created end in "created;a;b;" and a null or empty group list ends in
			// "created;".
			Vector groups = user.getGroups();
			if (groups != null)
			{
				for (int g = 0; g < groups.size(); g++)
				{
					String s = (String)groups.elementAt(g);
					result.append(s).append(sep);				
				}
			}
			
			result.append(newLine);
		}
		
		return result.toString();
	}
}
