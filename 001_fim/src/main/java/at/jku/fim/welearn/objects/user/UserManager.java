/*
 * Lets a user add a person through a multi-request web interaction whose progress lives only in
 * this object's transient fields. An Operate request with no dialog running reads the selection
 * parameter: a missing or unknown value renders a radio-button form, and a known choice sets
 * selectedFunction and creates a DialogHandler for an entry dialog. While the handler exists,
 * every Operate request is passed to it. When it reports finished, the single-user choice turns
 * the entered values into a new Person added to the users folder, the handler is cleared and a
 * completion text becomes the output.
 */
package at.jku.fim.welearn.objects.user;

public class UserManager extends at.jku.fim.welearn.system.object.SystemObject
{
	static final long serialVersionUID = 2297631943369818699L;
	
	private static final org.apache.log4j.Logger logger = 
        org.apache.log4j.Logger.getLogger(UserManager.class);
    
	/**
	 * Every parameter and element name below is this prefix plus a suffix, so for example SELECTED
	 * is "umselected".
	 */
	private static String PREFIX = "um";
	
	/**
	 * Name shared by both radio buttons in the selection form, and the request parameter doCommand
	 * reads the choice from.
	 */
	private static String SELECTED = PREFIX + "selected";
	
	/**
	 * Values the radio buttons submit; doCommand compares the parameter against them with equals.
	 */
	private static String FUNC_ADDUSER = PREFIX + "adduser";
	private static String FUNC_ADDUSERS = PREFIX + "addusers";

	private static String DIALOG = PREFIX + "dialog";
    /**
     * Field names used both to build the EditLines and to find them again in addUser, so the two
     * sides must use the same constants.
     */
    private static String DLGFIRST = PREFIX + "first";
    private static String DLGLAST = PREFIX + "last";
    private static String DLGLOGIN = PREFIX + "login";
    private static String DLGPWD = PREFIX + "pwd";
    private static String DLGEMAIL = PREFIX + "email";
	
    /**
     * A non-null value means a dialog is in progress and requests go to it. Being transient, it is
     * null again after deserialization, and so is the selection (0, which is NONE), so the
     * interaction restarts with the selection form.
     */
    private transient at.jku.fim.welearn.system.object.dialog.DialogHandler
        dlgHandler
        = null;

    /**
     * Codes stored in selectedFunction; only ADDUSER leads to a person being created when the
     * dialog finishes.
     */
    private static int NONE = 0;
    private static int ADDUSER = 1;
    private static int ADDUSERS = 2;

    private transient int selectedFunction = NONE;
	
    /**
     * Keeps whatever capabilities the superclass reports and additionally marks this object
     * operable.
     */
    public void doCommand(at.jku.fim.welearn.system.object.command.Capabilities command)
    {
        super.doCommand(command);
        
        command.setOperable(true);
    }
    
    public void doCommand(at.jku.fim.welearn.system.object.command.Operate command)
        throws at.jku.fim.welearn.system.object.AccessViolationException,
               at.jku.fim.welearn.persistence.PersistenceException
    {
        // The selection parameter is only looked at when no dialog is running, so it has no effect
        // on requests made while a dialog is open.
        if (dlgHandler == null) {
                String selected = 
                    command.getParameter(SELECTED);
                // With no choice, the handler stays null, the second block below is skipped, and
                // the selection form set here is the whole response.
                if (selected == null) {
                    selectedFunction = NONE;
                    buildSelctionDialog(command);
                }
                else if (FUNC_ADDUSER.equals(selected)) { 
                    selectedFunction = ADDUSER;
                    // The handler now exists, so the block below runs in this same request and
                    // hands it the current command.
                    buildAddUserDialog(command);
                }
                else if (FUNC_ADDUSERS.equals(selected)) {
                    selectedFunction = ADDUSERS;
                    buildAddUserDialog(command);
                }
                else {
                    selectedFunction = NONE;
                    buildSelctionDialog(command);
                }
        }
        
        // This is a separate check rather than an else, so that a handler created just above gets
        // its first doDialog call right away.
        if (dlgHandler != null) {
            dlgHandler.doDialog(command);
            if (dlgHandler.isFinished()) {
                if (selectedFunction == ADDUSER) {
                    addUser();
                }
                else if (selectedFunction == ADDUSERS) {
                }
                // Runs only after addUser returns. If addUser throws, the exception leaves the
                // handler and its entered values in place. Clearing it sends the next request back
                // through the selection logic.
                dlgHandler = null;

                at.jku.fim.welearn.rendering.elements.SingleOutput out = 
                	new at.jku.fim.welearn.rendering.elements.SingleOutput(this);
                
                out.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text("Adding user finshed ..."));
                
                command.setOutput(out);
            }
        }
    }
    
    /**
     * Builds a form with the two choices as radio buttons that share the name SELECTED, so only
     * one value is submitted, plus a right-aligned submit button. The form's target is the string
     * form of a reference obtained from the command.
     */
    private void buildSelctionDialog(at.jku.fim.welearn.system.object.command.Operate command)
    {
        at.jku.fim.welearn.rendering.elements.basic.Table table = 
            new at.jku.fim.welearn.rendering.elements.basic.Table();
        
        at.jku.fim.welearn.rendering.elements.basic.RadioButton b;
        b = new at.jku.fim.welearn.rendering.elements.basic.RadioButton();
        b.setName(SELECTED);
        b.setValue(FUNC_ADDUSER);
        b.setLabel("Add a new User");
        // Pre-checked, so submitting without changing anything selects adding one user.
        b.setChecked(true);
        table.addRow(
            new at.jku.fim.welearn.rendering.elements.basic.Row(
                new at.jku.fim.welearn.rendering.elements.basic.Cell(b)));
        
        b = new at.jku.fim.welearn.rendering.elements.basic.RadioButton();
        b.setName(SELECTED);
        b.setValue(FUNC_ADDUSERS);
        b.setLabel("Add several new users");
        table.addRow(
            new at.jku.fim.welearn.rendering.elements.basic.Row(
                new at.jku.fim.welearn.rendering.elements.basic.Cell(b)));
        
        table.addRow(
            new at.jku.fim.welearn.rendering.elements.basic.Row(
                new at.jku.fim.welearn.rendering.elements.basic.Cell(
                    new at.jku.fim.welearn.rendering.elements.basic.Submit("Select"),
                    at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign.RIGHT)));
                    
        at.jku.fim.welearn.system.ObjectInetReference dest = 
            command.newObjectReference();
        at.jku.fim.welearn.rendering.elements.basic.Form form =
            new at.jku.fim.welearn.rendering.elements.basic.Form("Select a function",
            	dest.toString());

        form.addElement(table);
    
        at.jku.fim.welearn.rendering.elements.SingleOutput out = 
        	new at.jku.fim.welearn.rendering.elements.SingleOutput(this);
        out.addElement(form);
        
        command.setOutput(out);
    }
    
    /**
     * Builds a one-page dialog with first name, last name, login, password and e-mail lines. The
     * name lines get a one-argument TextConstraint, login and password a two-argument one, and
     * e-mail none.
     */
    private void buildAddUserDialog(at.jku.fim.welearn.system.object.command.Operate command)
    {
        at.jku.fim.welearn.system.object.dialog.SingleDialog dlg =
            new at.jku.fim.welearn.system.object.dialog.SingleDialog(
                DIALOG,
                "Add a new User");
        
        at.jku.fim.welearn.system.object.dialog.EditLine line =
            new at.jku.fim.welearn.system.object.dialog.EditLine(DLGFIRST, "Vorname:");
        line.addConstraint(
            new at.jku.fim.welearn.system.object.dialog.TextConstraint(20));
        dlg.addElement(line);

        line =
            new at.jku.fim.welearn.system.object.dialog.EditLine(DLGLAST, "Nachname:");
        line.addConstraint(
            new at.jku.fim.welearn.system.object.dialog.TextConstraint(20));
        dlg.addElement(line);
        
        line =
            new at.jku.fim.welearn.system.object.dialog.EditLine(DLGLOGIN, "Login:");
        line.addConstraint(
            new at.jku.fim.welearn.system.object.dialog.TextConstraint(15,4));
        dlg.addElement(line);
        
        line =
            new at.jku.fim.welearn.system.object.dialog.EditLine(DLGPWD, "Passwort:");
        line.setPassword(true);
        line.addConstraint(
            new at.jku.fim.welearn.system.object.dialog.TextConstraint(15,4));
        dlg.addElement(line);
        
        dlg.addElement(new at.jku.fim.welearn.system.object.dialog.EditLine(DLGEMAIL, "eMail:"));
        
        // addUser later gets this dialog back through getDialog and casts it to SingleDialog,
        // which holds because it is only created here.
        dlgHandler = new at.jku.fim.welearn.system.object.dialog.DialogHandler(dlg);
        // the dialog's pages are this object's output
        dlgHandler.setSource(this);
    }

    private void buildAddUsersDialog(at.jku.fim.welearn.system.object.command.Operate command)
    {
    	
        at.jku.fim.welearn.rendering.elements.SingleOutput out = 
        	new at.jku.fim.welearn.rendering.elements.SingleOutput(this);
        out.addElement(new at.jku.fim.welearn.rendering.elements.basic.Text("Adding several users..."));
        
        command.setOutput(out);
    }

    /**
     * Reads each field by its constant name and casts it to EditLine, so it depends on
     * buildAddUserDialog having created those lines under the same names.
     */
    private void addUser()
        throws at.jku.fim.welearn.system.object.AccessViolationException,
               at.jku.fim.welearn.persistence.PersistenceException
    {
        Person user = new Person();
        at.jku.fim.welearn.system.object.dialog.SingleDialog dlg =
            (at.jku.fim.welearn.system.object.dialog.SingleDialog) dlgHandler.getDialog();
        
        user.setFirstName(
            ((at.jku.fim.welearn.system.object.dialog.EditLine) dlg.findDialogElement(DLGFIRST)).getText());
        user.setLastName(
            ((at.jku.fim.welearn.system.object.dialog.EditLine) dlg.findDialogElement(DLGLAST)).getText());
        at.jku.fim.welearn.system.object.dialog.EditLine e =
            (at.jku.fim.welearn.system.object.dialog.EditLine) dlg.findDialogElement(DLGLOGIN);
        user.setLogin(e.getText());
        // The login also becomes the object name. UsersFolder keys persons by getLogin in addChild
        // but matches getName in findChild, so setting both lets either lookup find the person.
        user.setName(e.getText());
        e =
            (at.jku.fim.welearn.system.object.dialog.EditLine) dlg.findDialogElement(DLGPWD);
        String t = e.getText();
        // A null or empty password leaves the person's password unset; otherwise only the result
        // of JCrypt.encrypt is stored, not the typed text.
        if (t != null && t.length() != 0) {
            user.setPassword(at.jku.fim.welearn.util.JCrypt.encrypt(t));
        }
        user.setEmail(
            ((at.jku.fim.welearn.system.object.dialog.EditLine) dlg.findDialogElement(DLGEMAIL)).getText());
        
        at.jku.fim.welearn.system.object.SystemObject users =
            at.jku.fim.welearn.persistence.PersistenceManager.instance().load(
            at.jku.fim.welearn.system.object.ObjectIdentifier.USERS_FOLDER,
            true);
        // as the adduser command does: the new person takes the rights of the users folder
        user.setAcl(users);
        // If the loaded object is a UsersFolder, its addChild files the person under getLogin,
        // which is why the login is set before this call.
        users.addChild(user);
    }
}
