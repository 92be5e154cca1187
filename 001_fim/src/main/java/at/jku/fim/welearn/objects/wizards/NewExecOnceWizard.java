/*
 * Lets a user with write access to /system/runOnce create an ExecuteOnce object that points to an
 * object they already have. initialize runs the access check first and builds either a denial
 * panel or one form. The form holds a button that opens a picker, a label showing the picked
 * object, a filename field and an accept toggle. validate requires a valid filename and a selected
 * object. finish builds the ExecuteOnce from the picked object's path, and getResultPanel reports
 * the name under which it was stored.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.ExecuteOnce;
import at.jku.fim.welearn.objects.filemanager.OpenObjectDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.SystemObjectNameValidator;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.WizardWindow;

import org.apache.log4j.Logger;

/**
 * Wizard for creating a new ExecuteOnce object.
 *
 * @see at.jku.fim.welearn.widgets.ui.WizardWindow
 */
public class NewExecOnceWizard extends WizardWindow
{
	private static final Logger logger = Logger.getLogger(NewExecOnceWizard.class);
	private TextField filename;
	private Label refObjectLabel;
	private Button accept;
	private String realName;
	private SystemObject refObject;
	/**
	 * Set only in initialize and returned by canFinish, so a user who fails the write check cannot
	 * finish.
	 */
	boolean allowed = false;

	public NewExecOnceWizard()
	{
		this(null);
	}

	public NewExecOnceWizard(Window parent)
	{
		super(parent, "Create a Run-Once object");
	}

	protected void initialize()
	{
		try
		{
			// The write check targets /system/runOnce, the folder that finish adds to; any
			// exception while resolving it or checking rights counts as denied.
			SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			sp.changeDirectory("/system/runOnce");
			allowed = RightsManager.instance().checkWrite((Person) getApplication().getUser(),
					sp.currentDirectory());
		}
		catch (Exception e)
		{
			logger.error(e);
			allowed = false;
		}
		// On this path the form fields, the label and the button stay null, and the wizard holds
		// only the error panel.
		if (!allowed)
		{
			Panel errorPanel = new Panel("Access Denied");
			errorPanel.addComponent(new Label("Sorry, you do not have the permission to create such objects!"));
			addPanel("Access denied", errorPanel);
			return;
		}

		Panel p = new Panel("Add a new Run-Once object");
		filename = new TextField("Preferred filename:", "runOnce");
		filename.addValidator(new SystemObjectNameValidator());
		// Limits the name to 1 to 100 characters, on top of the system object name rules.
		filename.addValidator(new StringValidator(1, 100, false, ""));

		Button selectOnceObject = new Button("Select the already existing object");
		selectOnceObject.setDescription("Only objects in /system/runOnce/objects are selectable!");
		selectOnceObject.addListener(new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent e)
			{
				SystemObject rootFolder;
				try
				{
					// The root folder is loaded first as the picker's fallback start folder; if
					// this load fails, the click only logs and opens nothing.
					rootFolder = PersistenceManager.instance().load(ObjectIdentifier.ROOT_FOLDER);
				}
				catch (PersistenceException e1)
				{
					logger.error(e1);
					return;
				}

				SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
				SystemObject runOnceFolder = null;
				try
				{
					// A failed lookup is only logged, and a null result falls back to the root
					// folder, so the picker still opens there.
					runOnceFolder = sp.findObject("/system/runOnce/objects");
				}
				catch (Exception e1)
				{
					logger.error(e1);
				}
				if (runOnceFolder == null)
					runOnceFolder = rootFolder;
				Dialog openObjectDialog = new OpenObjectDialog(runOnceFolder, "Select referenced object", new
						Dialog.DialogListener()
				{
					public void dialogClosed(Dialog.DialogEvent event)
					{
						// Takes the result only when the dialog returns true with a non-null
						// object that differs from the current one; picking the same object again
						// changes nothing.
						if ((Boolean) event.getReturnValue() && event.getResult() != null && !event.getResult()
								.equals(refObject))
						{
							SystemObject selectedObj = (SystemObject) event.getResult();
							refObjectLabel.setValue("<i>" + selectedObj.getName() + "</i>");
							// refObject is set only here, so validate fails until a pick succeeds.
							refObject = selectedObj;
						}
					}
				});
				openObjectDialog.open();
			}
		});
		p.addComponent(selectOnceObject);
		refObjectLabel = new Label("No object selected", 3);
		p.addComponent(refObjectLabel);
		p.addComponent(filename);
		accept = new Button("Users must press ACCEPT in order to continue using the system", true);
		// Switch mode makes the button a toggle, and its Boolean value becomes the ExecuteOnce
		// accept/decline mode in finish.
		accept.setSwitchMode(true);
		p.addComponent(accept);
		p.dependsOn(filename);
		p.dependsOn(accept);
		addPanel("Run-Once properties", p);
	}

	protected void validate(Component c) throws WizardException
	{
		try
		{
			filename.validate();
			if (refObject == null)
				throw new WizardException("No referenced object selected!");
		}
		catch (Exception ex)
		{
			throw new WizardException();
		}
	}

	protected boolean canFinish()
	{
		return allowed;
	}

	protected void finish() throws WizardException
	{
		try
		{
			ExecuteOnce execOnce = new ExecuteOnce();
			execOnce.setAcceptDeclineMode((Boolean) accept.getValue());
			// The reference is the object's path joined to its name, e.g. path
			// "/system/runOnce/objects" and name "quiz" give "/system/runOnce/objects/quiz".
			execOnce.setProxiedObject(SystemObjectHelper.getPathOfSystemObject(refObject) + "/" + refObject.getName());
			SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			sp.changeDirectory("/system/runOnce");
			SystemObject currentSO = sp.currentDirectory().mutableInstance();
			execOnce.setOwner((SystemObject) getApplication().getUser());
			// When the folder instance is present, the new object takes its ACL from the folder.
			if (currentSO != null)
				execOnce.setAcl(currentSO);
			// The name actually used is kept in realName for getResultPanel.
			realName = SystemObjectHelper.addWithUniqueName(currentSO, execOnce, (String) filename.getValue());
		}
		catch (Exception e)
		{
			logger.error(e);
			// Any failure while building or storing the object is logged and passed on wrapped in
			// a WizardException.
			throw new WizardException(e);
		}

	}

	protected Component getResultPanel()
	{
		Panel p = new Panel("Success");
		Label infoLabel = new Label("<p>First Login Message '<strong>" + realName + "</strong>' " +
				"was successfully created.</p>" +
				"<p>It is shown once for each user after login. To remove it, " +
				"you have to manually delete it from the '<strong>" + "/system/runOnce" + "</strong>' folder.</p>", 3);
		p.addComponent(infoLabel);
		return p;
	}
}
