package at.jku.fim.welearn.objects.wizards;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * Old style wizard interface. A wizard creates a more complex output in a step by step
 * process and reports its state through a {@link WizardResult}.
 */
public interface Wizard
{
	/**
	 * Initializes the wizard.
	 * <p/>
	 * The wizard should do all internal preparation in this method.
	 */
	public void init(SystemObject sessionFolder);

	/**
	 * Handles the invocation of the wizard. The method handle is called to let the wizard process a command.
	 *
	 * @param command       Command passed to the wizard
	 * @param sessionFolder The session folder every wizard has
	 * @return Wizard result. Indicates if wizard was finished or requested to run another step
	 * @throws PersistenceException     Thrown if a persistance error occurs
	 * @throws AccessViolationException Thrown if the access to an object is denied with the given user
	 */
	public WizardResult handle(Operate command, SystemObject sessionFolder) throws PersistenceException, AccessViolationException;

	/**
	 * Destroys the wizard. This method is called when the wizard was either cancelled or
	 * finished.
	 * <p/>
	 * The wizard should release all memory.
	 */
	public void destroy();

}
