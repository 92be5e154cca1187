package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.system.genericservice.GenericService;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.OldStyleWizardWrapperWindow;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.WizardWindow;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generic service to render a wizard's main window
 * (either a new style wizard like derived from WizardWindow, or an old style wizard implementing the Wizard interface)
 * <p/>
 * The following parameters are needed:
 * <ul>
 * <li>PARAM_WIZARD_CLASS: To specify the wizard to be opened</li>
 * </ul>
 */
public class WizardStarterService implements GenericService
{
	private static final transient Logger logger = Logger.getLogger(WizardStarterService.class);

	/**
	 * Parameter key for the fully qualified name of the wizard class
	 */
	public static final String PARAM_WIZARD_CLASS = "wizardClass";

	/**
	 * Returns null if the class cannot be loaded, and the failure is only logged.
	 */
	protected Class getWizardClass(String className)
	{
		Class wizardClass = null;
		try
		{
			wizardClass = Class.forName(className);
		}
		catch (Exception e)
		{
			logger.error(e); // Wizard class not found?
		}
		return wizardClass;
	}

	public Window createMainWindow(Application app, Operate op, Map parameters)
	{
		Window resultWindow;

		// Check parameters
		if (!parameters.containsKey(PARAM_WIZARD_CLASS))
		{
			logger.error("No wizard class specified");
			return null;
		}
		Class wizardClass = getWizardClass((String) parameters.get(PARAM_WIZARD_CLASS));
		if (wizardClass == null)
		{
			logger.error("Specified wizard class not found");
			return null;
		}

		// Instantiate the wizard class
		if (wizardWindowClass.isAssignableFrom(wizardClass))
		{

			// New style Wizard class (based on WizardWindow)
			try
			{
				// This needs an accessible no-arg constructor, otherwise the instantiation
				// exceptions below return null.
				final WizardWindow ww = (WizardWindow) wizardClass.newInstance();
				ww.addListener(new WizardWindow.WizardListener()
				{
					public void wizardEvent(WizardWindow.WizardEvent evt)
					{
						String resource;
						// Any return value other than FINISHED or CANCELLED is shown as an error.
						if (evt.getReturnValue().equals(WizardWindow.FINISHED))
						{
							resource = "<span style=\"font-family:Arial,Helvetica,sans-serif;font-weight:bold;color:#009900\"><i>Action succeeded.</i></span>";
						}
						else if (evt.getReturnValue().equals(WizardWindow.CANCELLED))
						{
							resource = "<span style=\"font-family:Arial,Helvetica,sans-serif;font-weight:bold;color:#999900\"><i>Wizard cancelled.</i></span>";
						}
						else
						{
							resource = "<span style=\"font-family:Arial,Helvetica,sans-serif;font-weight:bold;color:#990000\"><i>An error occurred.</i></span>";
						}
						ww.setFullOutput(Util.getEmptyPage(CommandManager.systemObject(),
								resource));
					}
				});
				resultWindow = ww;
			}
			catch (InstantiationException e)
			{
				logger.error(e);
				return null;
			}
			catch (IllegalAccessException e)
			{
				logger.error(e);
				return null;
			}

		}
		else if (wizardInterfaceClass.isAssignableFrom(wizardClass))
		{

			// Old style Wizard class (based on Wizard interface and OldStyleWizardWrapperWindow)
			resultWindow = new OldStyleWizardWrapperWindow(wizardClass);

		}
		else
		{
			logger.error("Specified class is not a supported wizard class!");
			return null;
		}

		// Return the instance
		return resultWindow;

	}

	/**
	 * These are read only when createMainWindow runs, after static initialization has finished, so
	 * declaring them last is harmless.
	 */
	private static Class wizardInterfaceClass = Wizard.class;
	private static Class wizardWindowClass = WizardWindow.class;

}
