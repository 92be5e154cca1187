package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.objects.wizards.Wizard;
import at.jku.fim.welearn.objects.wizards.WizardResult;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.util.CommandManager;

import org.apache.log4j.Logger;

/**
 * A window that runs a wizard of the old kind, which answers each command with a page of its own: before the window
 * is rendered the wizard handles the command of the request, and its page becomes the whole output of the window.
 * When the wizard has finished or was cancelled, it is destroyed and the window shows its last page.
 */
public class OldStyleWizardWrapperWindow extends Window {

	private static final Logger LOGGER = Logger.getLogger(OldStyleWizardWrapperWindow.class);

	private Wizard wizard;

	private boolean initialized = false;

	/**
	 * Creates the window with a new wizard of the class, which must implement {@link Wizard}.
	 */
	public OldStyleWizardWrapperWindow(Class wizardClass) {
		try {
			wizard = (Wizard) wizardClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("The wizard " + wizardClass.getName() + " cannot be created: " + e);
		}
	}

	/**
	 * Lets the wizard handle the command of the request and takes its page as the output.
	 */
	public void updateState() {
		if (wizard == null) {
			setFullOutput(Util.getEmptyPage(CommandManager.systemObject(), "The wizard has ended."));
			return;
		}
		if (!initialized) {
			wizard.init(CommandManager.systemObject());
			initialized = true;
		}
		try {
			WizardResult result = wizard.handle(CommandManager.command(), CommandManager.systemObject());
			if (result.getResult() instanceof SystemObjectOutput) {
				setFullOutput((SystemObjectOutput) result.getResult());
			} else {
				setFullOutput(Util.getEmptyPage(CommandManager.systemObject(), result.getResult() == null ? ""
						: result.getResult().toString()));
			}
			if (result.getResultCode() != WizardResult.CONTINUING) {
				wizard.destroy();
				wizard = null;
				// as a new style wizard does: the next start of the service opens a new wizard
				close();
			}
		} catch (Exception e) {
			LOGGER.error(e);
			setFullOutput(Util.getEmptyPage(CommandManager.systemObject(), "An error occurred: " + e.getMessage()));
		}
	}

}
