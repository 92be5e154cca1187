/*
 * Wizard that lets a user with write access to /system/announcements create an announcement object
 * there. initialize checks that right once and shows either a single access-denied panel or a form
 * with name, title and text fields. canFinish reuses the same flag and validate runs the field
 * validators. finish builds the InfoText, stores it under a unique name and keeps that name for
 * getResultPanel, so finish has to run before the result panel is built.
 */
package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.SystemObjectNameValidator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.WizardWindow;

import org.apache.log4j.Logger;

/**
 * Wizard for creating a new application-wide announcement that is
 * shown on the login page.
 */
public class NewAnnouncementWizard extends WizardWindow {
	private static final Logger logger = Logger
			.getLogger(NewAnnouncementWizard.class);

	private TextField title;
	private TextField description;
	private TextField filename;
	private String realName;
	/**
	 * Set only by initialize, and also false when the rights check throws, so the wizard cannot
	 * finish without a successful check.
	 */
	boolean allowed = false;

	public NewAnnouncementWizard() {
		this(null);
	}

	public NewAnnouncementWizard(Window parent) {
		super(parent, "Create a new announcement");
	}

	protected void initialize() {
		try {
			SystemPath p = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			p.changeDirectory("/system/announcements");
			allowed = RightsManager.instance().checkWrite(
					(Person) getApplication().getUser(), p.currentDirectory());			
		} catch(Exception e) {
			logger.error(e);
			allowed = false;
		}

		// Returning early leaves the text fields null and makes this panel the only step.
		if (!allowed) {
			Panel p = new Panel("Access Denied");
			p.addComponent(new Label("Sorry, you do not have the permission to create announcements!"));
			addPanel("Access denied", p);
			return;
		}
		
		Panel p = new Panel("Add a new system announcement on the login page");

		// The proposed name must pass SystemObjectNameValidator and a StringValidator with bounds
		// 1 and 100; the title and text validators use 200 and 5000 as their upper bounds.
		filename = new TextField("Internal description:", "announcement");
		filename.addValidator(new SystemObjectNameValidator());
		filename.addValidator(new StringValidator(1, 100, false, ""));
		p.addComponent(filename);
		
		title = new TextField("Title of announcement:");
		title.addValidator(new StringValidator(1, 200, false, ""));
		p.addComponent(title);

		description = new TextField("Text:");
		description.setWysiwygEditingEnabled(true);
		description.addValidator(new StringValidator(1, 5000, false, ""));
		description.setRows(10);
		description.setColumns(80);
		p.addComponent(description);

		p.dependsOn(filename);
		p.dependsOn(title);
		p.dependsOn(description);
		addPanel("Announcement properties", p);
	}
	
	/**
	 * Any validator failure is turned into a bare WizardException, which carries neither the
	 * original exception nor its message.
	 */
	protected void validate(Component step) throws WizardException {
		try {
			filename.validate();
			title.validate();
			description.validate();
		} catch (Exception e) {
			throw new WizardException();
		}
	}

	protected boolean canFinish() {
		return allowed;
	}
	
	protected void finish() throws WizardException {
		InfoText node = new InfoText();
		try {
			node.setTitle((String) title.getValue());
			node.setMessage((String) description.getValue());
	
			// get object to add it to
			SystemPath p = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			p.changeDirectory("/system/announcements");
			SystemObject destination = p.currentDirectory().mutableInstance();
			
			// set new owner
			node.setOwner(
				(SystemObject)getApplication().getUser());
			
			// The new node takes its ACL from the announcements folder when that folder could be
			// resolved.
			if (destination!=null) {
				node.setAcl(destination);
			}

			// addWithUniqueName may store the node under a name other than the requested one, so
			// the returned name is written back to the node and kept for the success message.
			realName = 
				SystemObjectHelper.addWithUniqueName(
					destination, node, (String)filename.getValue());
			node.setName(realName);
		} catch (Exception e) {
			logger.error(e);
			throw new WizardException(e);
		}
	}
	
	protected Component getResultPanel() {
		Panel p = new Panel("Success");
		p.addComponent(new Label(
			  "<p>Announcement '<strong>"+realName+"</strong>' was successfully created.</p>"
			+ "<p>It is shown on the login screen until it is manually deleted from the '<strong>"+"/system/announcements"+"</strong>'"
			+ "folder.</p>", 3));
		return p;
	}

}
