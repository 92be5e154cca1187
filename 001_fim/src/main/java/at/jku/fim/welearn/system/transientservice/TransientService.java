package at.jku.fim.welearn.system.transientservice;

import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Window;

/**
 * A service that is not stored itself: a TransientServiceStarter creates a new instance for each
 * application and shows the window it builds.
 */
public interface TransientService {

	/**
	 * Builds the main window of the service.
	 *
	 * @param application the application the window belongs to.
	 * @param command the command that opened the service.
	 */
	public Window createMainWindow(Application application, Operate command);

}
