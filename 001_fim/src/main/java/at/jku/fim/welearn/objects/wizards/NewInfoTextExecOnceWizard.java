/*
 * Creates a message to show after login together with the ExecuteOnce object that triggers it, for
 * users with write access to /system/runOnce. initialize checks access and builds a form with a
 * filename, a title, rich-text content and an accept toggle. validate checks the three text
 * fields. finish first stores an InfoText in /system/runOnce/objects, then stores an ExecuteOnce
 * in /system/runOnce that references the InfoText by its path. Both objects are named from the
 * same preferred filename.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.ExecuteOnce;
import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.SystemObjectNameValidator;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.WizardWindow;

import org.apache.log4j.Logger;

/**
 * Wizard for creating a new InfoText with ExecuteOnce object.
 *
 * @see at.jku.fim.welearn.widgets.ui.WizardWindow
 */
public class NewInfoTextExecOnceWizard extends WizardWindow
{
	private static final Logger logger = Logger.getLogger(NewInfoTextExecOnceWizard.class);
	private TextField title, description, filename;
	private Button accept;
	private String realName;
	/**
	 * Set only in initialize and returned by canFinish, so a user who fails the write check cannot
	 * finish.
	 */
	boolean allowed = false;


	public NewInfoTextExecOnceWizard()
	{
		this(null);
	}

	public NewInfoTextExecOnceWizard(Window parent)
	{
		super(parent, "Create a new message shown on first login");
	}

	protected void initialize()
	{
		try
		{
			// Rights are checked on /system/runOnce only, although finish also writes into its
			// objects subfolder; any exception counts as denied.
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
		if (!allowed)
		{
			Panel errorPanel = new Panel("Access Denied");
			errorPanel.addComponent(new Label("Sorry, you do not have the permission to create such objects!"));
			addPanel("Access denied", errorPanel);
			return;
		}
		Panel p = new Panel("Add a new message shown on first login");
		filename = new TextField("Preferred filename:", "showInfoText");
		filename.addValidator(new SystemObjectNameValidator());
		filename.addValidator(new StringValidator(1, 100, false, ""));
		p.addComponent(filename);
		title = new TextField("Title:");
		// The title must be 1 to 200 characters long.
		title.addValidator(new StringValidator(1, 200, false, ""));
		p.addComponent(title);
		description = new TextField("Text:");
		// The message may be 1 to 5000 characters long and is edited as rich text in a 10 by 80
		// area.
		description.addValidator(new StringValidator(1, 5000, false, ""));
		description.setWysiwygEditingEnabled(true);
		description.setRows(10);
		description.setColumns(80);
		p.addComponent(description);
		accept = new Button("Users must press ACCEPT in order to continue using the system", true);
		accept.setSwitchMode(true);
		p.addComponent(accept);
		p.dependsOn(filename);
		p.dependsOn(title);
		p.dependsOn(description);
		p.dependsOn(accept);
		addPanel("Announcement properties", p);
	}

	protected void validate(Component c) throws WizardException
	{
		try
		{
			// The first field that fails stops the check, and any failure is reported as a
			// WizardException.
			filename.validate();
			title.validate();
			description.validate();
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
			InfoText infotext = new InfoText();
			infotext.setTitle((String) title.getValue());
			infotext.setMessage((String) description.getValue());
			SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			// The InfoText goes into the objects subfolder, the folder that NewExecOnceWizard's
			// picker opens at.
			sp.changeDirectory("/system/runOnce/objects");
			SystemObject currentSO = sp.currentDirectory().mutableInstance();
			infotext.setOwner((SystemObject) getApplication().getUser());
			if (currentSO != null)
				infotext.setAcl(currentSO);
			realName = SystemObjectHelper.addWithUniqueName(currentSO, infotext, (String) filename.getValue());
			// The name returned by the unique-name add is set on the InfoText before its path is
			// taken, so the reference built next uses that name.
			infotext.setName(realName);
			ExecuteOnce execOnce = new ExecuteOnce();
			execOnce.setAcceptDeclineMode((Boolean) accept.getValue());
			// For example, with path "/system/runOnce/objects" and name "showInfoText", the
			// reference is "/system/runOnce/objects/showInfoText".
			execOnce.setProxiedObject(SystemObjectHelper.getPathOfSystemObject(infotext) + "/" + realName);
			// The same SystemPath moves up one level, so the ExecuteOnce is stored next to the
			// objects folder, not inside it.
			sp.changeDirectory("/system/runOnce");
			SystemObject currentSOOnce = sp.currentDirectory().mutableInstance();
			execOnce.setOwner((SystemObject) getApplication().getUser());
			if (currentSOOnce != null)
				execOnce.setAcl(currentSOOnce);
			// This overwrites realName, so the result panel shows the ExecuteOnce's name, not the
			// InfoText's.
			realName = SystemObjectHelper.addWithUniqueName(currentSOOnce, execOnce, (String) filename.getValue());
		}
		catch (Exception e)
		{
			logger.error(e);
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
