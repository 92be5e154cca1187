/*
 * Keeps a group's member list and links members in both directions: the group's own list and each
 * Person's group set change together inside one persistence transaction that locks both objects.
 * Members are shown in a paged table in the properties dialog and as static lines in a dialog
 * added on the ChangeProperties init pass. An Operate command opens a GroupManagerWindow. A
 * separate form path renders two multi-select lists (members, other users) and turns Add/Remove
 * submissions into GroupMember commands, one per selected login, then redraws the form with any
 * errors. The memento adds the member list's state to the superclass state.
 */
package at.jku.fim.welearn.objects.user;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.util.GroupManagerWindow;
import at.jku.fim.welearn.objects.user.util.GroupMembersContainer;
import at.jku.fim.welearn.objects.utilities.GroupMember;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectCollections;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.DialogElemGroup;
import at.jku.fim.welearn.system.object.dialog.DlgStaticLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.Table;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents a group of persons on WeLearn
 */
public class Group extends SystemObject {

	static final long serialVersionUID = 8072234154907982495L;

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(Group.class);
	/**
	 * Name of the dialog that addDialog builds and attaches to a ChangeProperties command.
	 */
	private static final String DIALOG = "groupdlg";
	/**
	 * Resolved from the root folder in buildForm to list every user for the "AllUsers" selection.
	 */
	private final String USERSFOLDER = "/users";

	/**
	 * Owned by this group and mirrored by each Person's group set. Change it only through
	 * addMember and removeMember so both sides stay in step.
	 */
	private SystemObjectList members = new SystemObjectArrayList(this);

	/**
	 * Flat key/value pairs that getBaseReturnReference reads two at a time. With an odd length,
	 * the last key has no value and is skipped.
	 */
	String[] urlParamsReturn;
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#addObjectProperties(at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog)
	 */
	public void addObjectProperties(PropertiesDialog propertiesDialog) 
			throws PersistenceException, AccessViolationException {
		// The superclass properties are added first, so the group tab comes after them.
		super.addObjectProperties(propertiesDialog);
		
		Panel comp = new Panel();
		GroupMembersContainer container = new GroupMembersContainer(this);
		Table table = new Table("Members",container);
		table.setColumnHeaderMode(0);
		// Shows 15 members per page and allows no selection, so the table only lists members.
		table.setPageLength(15);
		table.setSelectable(false);
		comp.addComponent(table);
		
		propertiesDialog.addProperties("Group Properties",comp);
	}
	
	public void doCommand(ChangeProperties op) 
			throws PersistenceException, AccessViolationException {
		super.doCommand(op);
		// Only the init pass gets the member dialog; other passes run just the superclass
		// handling.
		if(op.isInit())
			addDialog(op);
	}
	
	public void doCommand(Capabilities op){
		super.doCommand(op);
		// Marks the group as operable in the capabilities reply.
		op.setOperable(true);
	}
	
	public void doCommand(Operate op)throws PersistenceException, AccessViolationException {
		// Returns without doing anything more when the session may not read this group.
		if (!SystemObjectHelper.ensureUserCanRead(op, this)) return;		

		CommandManager cm = CommandManager.fromSession(op.getSession());
		Application app = cm.getApplication(op, this);
		// The window is built on the first Operate only; later Operates reuse the application's
		// existing main window.
		if(app.getMainWindow() == null){
			final GroupManagerWindow mainWindow = new GroupManagerWindow(this);
			app.setMainWindow(mainWindow);
		}
		
		cm.handle(op, this);
	}

	private void addDialog(ChangeProperties op) {
		SingleDialog dlg = new SingleDialog(DIALOG,"Mitglieder");
		DialogElemGroup group = new DialogElemGroup();
		SystemObjectIterator i = members.iterator();
		while (i.hasNext()) {
			try {
				// A member whose name cannot be loaded is left out of the dialog rather than
				// failing it.
				group.addElement(new DlgStaticLine("m",i.next().getName()));
			} catch (PersistenceException e) {
				//ignore
			}
		}
		dlg.addElement(group);
		op.addDialog(dlg);
	}

	public void addMember(Person member) 
			throws PersistenceException, AccessViolationException {

		// Re-adding an existing member is a no-op and opens no transaction.
		if (containsMember(member)) return;

		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();

		boolean success = false;
		try {
			// Both objects are locked because both are modified. If either step throws, success
			// stays false and endTransaction is told so.
			pm.lock(this);
			pm.lock(member);
			members.add(member);
			member.addGroup(this);
			success = true;
		} finally {

			pm.endTransaction(success);
		}
	}

	public void removeMember(Person member)
	    throws PersistenceException, AccessViolationException {

		// There is no membership check here, so removing a non-member still locks both objects and
		// calls removeGroup on the person.
		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();

		boolean success = false;
		try {
			pm.lock(this);
			pm.lock(member);
			members.remove(member);
			member.removeGroup(this);
			success = true;
		} finally {

			pm.endTransaction(success);
		}
	}

	public SystemObjectList getMembers() {

		// Returns a read-only view; callers cannot change the list past addMember and
		// removeMember.
		return SystemObjectCollections.unmodifiableList(members);
	}

	public boolean containsMember(Person member) {

		return members.contains(member);
	}

	public boolean equals(Object object) {

		if (!super.equals(object)) return false;

		Group other = (Group)object;
		// Beyond the superclass comparison, two groups must also hold equal member lists.
		if (!isEqual(members, other.members)) return false;

		return true;
	}

	public void setMemento(Memento m) {

		// The member list is restored first, then the superclass state from the wrapped memento. m
		// must come from Group.getMemento.
		MyMemento memento = (MyMemento)m;
		memento.restore(this);
		super.setMemento(memento.memento);
	}

	public Memento getMemento() {

		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}
	
	/////////////////////////////////////////////////////////////////////////
	// private methods
	/////////////////////////////////////////////////////////////////////////
	private void buildForm(final Operate operate, final List errors) throws PersistenceException, AccessViolationException {
				
		// Rooted at the root folder so that "/users" and "/groups/..." resolve as absolute paths.
		final SystemPath systemPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER); 
		final ObjectInetReference oir = operate.newObjectReference();
		String key = "Action";
		String value = "true";
		// The form posts back to this object, with Action=true added to its URL.
		oir.addParameter(key, value);
	
		at.jku.fim.welearn.rendering.elements.basic.Table table = new at.jku.fim.welearn.rendering.elements.basic.Table();
		Row r = null;
		Cell c = null;
		table.setWidth("75%");
		// The error row spans 3 columns, matching the layout of members, buttons and all users.
		addErrors(table, errors, 3);
		SystemObjectCollection groupMembers = getMembers();
		// In both branches, r is left as an open second row that the buttons and the AllUsers cell
		// are appended to below.
		if (!groupMembers.isEmpty()) {
			r = new Row();
			c = new Cell();
			c.setHorizontalAlign(HorizontalAlign.CENTER);
			c.addElement(new Text("Members of group "+getName()));
			r.addCell(c);
	
			c = new Cell();
			c.addElement(SpecialCharacter.NBSP);
			r.addCell(c);
	
			c = new Cell();
			c.setHorizontalAlign(HorizontalAlign.CENTER);
			c.addElement(new Text("Users"));
			r.addCell(c);
			
			table.addRow(r);
			
			r = new Row();
			c = new Cell();		
			c.setHorizontalAlign(HorizontalAlign.CENTER);
			Select select = new Select("Users", 20, true);
			
			// Copies the read-only view into a new unowned list so it can be sorted by file name.
			SystemObjectList groupList = new SystemObjectArrayList(null, groupMembers);
			SystemObjectCollections.sort(groupList, Util.FileNameAscendingComparator);
			SystemObjectIterator iterator = groupList.iterator();
			while(iterator.hasNext()) {
				Person person = (Person)iterator.next();
				select.addOption
					(new Option(person.getLogin()+" - "+person.getLastName()+
								" "+person.getFirstName(), person.getLogin()));
			}
			c.addElement(select);
			r.addCell(c);

		} else {
			r = new Row();	
			c = new Cell();
			c.addElement(new Text("No users in this group"));
			r.addCell(c);
	
		}
	
		// add and remove buttons
		c = new Cell();
		// The second arguments, "Add" and "Remove", are the parameter names evaluateForm checks to
		// tell which button was pressed.
		Submit ssAdd = new Submit(" << Add ","Add");
		c.addElement(ssAdd);
		Break b = new Break();
		c.addElement(b);
		Submit ssRemove = new Submit(" Remove >> ","Remove");    
		c.addElement(ssRemove);
		c.setHorizontalAlign(HorizontalAlign.CENTER);
		r.addCell(c);
	
		c = new Cell();
		c.setHorizontalAlign(HorizontalAlign.CENTER);
		Select select = new Select("AllUsers", 20, true);
		try {
			// If /users is missing or is not a UsersFolder, the AllUsers list stays empty.
			SystemObject object = systemPath.findObject(USERSFOLDER,true);
			if (object instanceof UsersFolder) {
				UsersFolder uf = (UsersFolder)object;
				SystemObjectCollection col = uf.getChildren();
				
				SystemObjectList usersList = new SystemObjectArrayList(null, col);
				SystemObjectCollections.sort(usersList, Util.FileNameAscendingComparator);
				// Removes current members and the entries owner, everybody, admin and system from
				// the candidate list.
				cleanUpUserList((SystemObjectArrayList)usersList);
					
				SystemObjectIterator iterator = usersList.iterator();
				while(iterator.hasNext()) {
					Person person = (Person)iterator.next();
					select.addOption
						(new Option(person.getLogin()+" - "+person.getLastName()+
									" "+person.getFirstName(), person.getLogin()));
				}
			}
		} catch (InvalidPathException e) {
		}
		c.addElement(select);
		r.addCell(c);
		table.addRow(r);
	
		r = new Row();
		c = new Cell();
		c.addElement(SpecialCharacter.NBSP);
		r.addCell(c);
		r.addCell(c);
		c = new Cell();
		// Done sends neither Add nor Remove, so evaluateForm answers it with the finish message.
		c.addElement(new Submit("Done"));
		c.setHorizontalAlign(HorizontalAlign.CENTER);
		r.addCell(c);
		table.addRow(r);
		
		Form form = new Form();
		form.setName("Groupmanagement");
		form.setAction(oir.toString());			
		form.addElement(table);
		
		InfoBox infoBox = new InfoBox("Change group membership");
		infoBox.addElement(form);
				
		final SingleOutput so = new SingleOutput(this);
		so.addElement(infoBox);
		operate.setOutput(so);
	}
	

	private void addErrors(at.jku.fim.welearn.rendering.elements.basic.Table table, List errors, int colspan) {

		// A null or empty error list adds no row.
		if (errors == null || errors.isEmpty()) return;

		Row row = new Row();
		Cell cell = new Cell();
		cell.setColspan(colspan);
		StringBuffer sb = new StringBuffer();
		sb.append("<p>The following errors were encountered while processing your input:</p>");
		sb.append("<ul>");
		for (int j=0; j<errors.size(); ++j) {
			// Each error is escaped before it goes into the raw HtmlText, because errors contain
			// user-supplied logins.
			sb.append("<li><font color=\"#880000\">").append(escapeHtml(errors.get(j).toString())).append("</font></li>");
		}
		sb.append("</ul>");
		cell.addElement(new HtmlText(sb.toString()));
		row.addCell(cell);
		table.addRow(row);
	}

	/**
	 * Escapes the five HTML-special characters. For example, "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;".
	 */
	private static String escapeHtml(String text) {

		StringBuffer out = new StringBuffer(text.length());
		for (int k = 0; k < text.length(); ++k) {
			char ch = text.charAt(k);
			switch (ch) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}

	private void evaluateForm(Operate operate) throws PersistenceException, AccessViolationException {

		List errors = new ArrayList();
		final SystemPath systemPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);

		String value = null;
		String key = "Remove";
		String valueAdd = null;
		String keyAdd = "Add";
		value = operate.getParameter(key);
		valueAdd = operate.getParameter(keyAdd);
		
		// When both buttons are present, removals run before additions.
		if(value != null) {
			key = "Users";
			// Gets every selected login. Null means nothing was selected, which becomes an error
			// instead of a command.
			String values[] = operate.getParameters(key);
			if(values != null)
				for (int i=0; i<values.length; i++)
					grpMemberCommand(operate, systemPath, values[i], true, errors);
			else errors.add("No users selected for removing from this group.");
		}
		
		if(valueAdd != null) {
			key = "AllUsers";
			String values[] = operate.getParameters(key);
			if(values != null)
				for (int i=0; i<values.length; i++)
					grpMemberCommand(operate, systemPath, values[i], false, errors);
			else errors.add("No users selected for adding to this group.");
		}
		
		// Neither button pressed ends the dialog. Otherwise the form is rebuilt with the updated
		// lists and the collected errors.
		if (valueAdd == null && value == null) {
			final SingleOutput singleOutput = new SingleOutput(this);
			InfoBox infoBox = new InfoBox("Change group membership");
			singleOutput.addElement(infoBox);
			infoBox.addElement(new Text("Finished changing group membership"));
			operate.setOutput(singleOutput);
		} else buildForm(operate, errors);
	}
	
	ObjectInetReference getBaseReturnReference(final Operate operate) {
		// The reference comes from the factory and carries any urlParamsReturn pairs.
		ObjectInetReference ref = operate.getReferenceFactory().newObjectReference();
			// if we have parameters to send back, add them here
			if (urlParamsReturn != null)
				for (int i = 0; i < urlParamsReturn.length - 1; i += 2)
					ref.addParameter(urlParamsReturn[i], urlParamsReturn[i + 1]);
			
			return ref;
	}
	
	/**
	 * Builds a GroupMember argument list. For example, removing login "u1" from group "g1" gives
	 * ["GroupMember","-r","-g","/groups/g1","-l","u1"].
	 */
	private boolean grpMemberCommand(Operate operate,
								     SystemPath systemPath,
								     String userToAdd,
								     boolean remove,
								     List errors)
			throws PersistenceException, AccessViolationException {
		

		Execute exec = new Execute();
		exec.setEnvironment(operate.getEnvironment());
		exec.setSession(operate.getSession());
		exec.setCurrentPath(systemPath);
		// Execution starts as successful; the result is read from isSuccessful after GroupMember
		// runs.
		exec.setSuccessful(true);
		ArrayList params = new ArrayList();
		params.add("GroupMember");
		if(remove)
			params.add("-r");
		params.add("-g");
		String fullGroupName = "/groups/"+getName();
		params.add(fullGroupName);
		params.add("-l");
		params.add(userToAdd);
		exec.setParameters(params);
		new GroupMember().doCommand(exec);
		// Refreshes this object so members reflects the command's change before the form is
		// redrawn.
		PersistenceManager.instance().refresh(this);
		if (!exec.isSuccessful())
		{
			String str = "Failed to add user "+userToAdd+" to the group.";
			errors.add(str);
			return false;
		}
		return true;
	}

	private void cleanUpUserList(SystemObjectArrayList usersList) throws PersistenceException, AccessViolationException {
		
		// Filtering only happens when the group has members; with no members, the list passes
		// through unchanged.
		SystemObjectCollection groupMembers = getMembers();
		if (!groupMembers.isEmpty()) {
			SystemObjectIterator iterator = groupMembers.iterator();
			while (iterator.hasNext())
				usersList.remove(iterator.next());
			// Loads the users folder to find the built-in entries by child name.
			SystemObject usersFolder = PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER, false);
			SystemObject so;
			so = usersFolder.findChild("owner");
			if(so != null)
				usersList.remove(so);
			so = usersFolder.findChild("everybody");
			if(so != null)
				usersList.remove(so);
			so = usersFolder.findChild("admin");
			if(so != null)
				usersList.remove(so);
			so = usersFolder.findChild("system");
			if(so != null)
				usersList.remove(so);
		} 
	}
	
	@Override
	public void onCopy(SystemObject object)
	throws PersistenceException, AccessViolationException {

		super.onCopy(object);

		// Each Person member of the copied group gets that group added through a mutable instance;
		// null and non-Person entries are skipped.
		Group group = (Group)object;
		SystemObjectCollection persons = group.getMembers();
		if (persons != null) {
			if (!persons.isEmpty()) {
				SystemObjectIterator iter = persons.iterator();
				SystemObject eachPerson;
				while (iter.hasNext()) {
					eachPerson = iter.next();
					if (eachPerson != null) {
						if (eachPerson instanceof Person) {
							Person mutablePerson = (Person)eachPerson.mutableInstance();
							mutablePerson.addGroup(group);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() throws AccessViolationException, PersistenceException {

		// The superclass runs first. Members are then detached from an array snapshot, because
		// removeMember changes the list during the loop.
		super.onDestroy();
		//remove all members and remove group from them
		Group thisGroup = (Group) this.mutableInstance();
		if(getMembers()!=null)
		{
			SystemObject[] allObjects = getMembers().toArray();
			for(int i=0;i<allObjects.length;i++)
			{
			Person member = (Person)allObjects[i].mutableInstance();
				thisGroup.removeMember(member);
				member.removeGroup(thisGroup);
			}
		}
	}

	/**
	 * Pairs the superclass memento with a memento of the member list, so a restore covers both.
	 */
	private static class MyMemento implements Memento 
	{
		private Memento memento;
		private Memento membersMemento;

		private MyMemento(Group group, Memento memento)
		{
			this.memento = memento;
			this.membersMemento = group.members.getMemento();
		}

		private void restore(Group group)
		{
			group.members.setMemento(membersMemento);
		}
	}
}
