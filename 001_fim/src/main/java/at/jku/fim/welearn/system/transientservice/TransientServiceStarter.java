package at.jku.fim.welearn.system.transientservice;

import at.jku.fim.welearn.system.genericservice.GenericService;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Window;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generic service that starts a transient service: a GenericServiceStarter object with this
 * service class creates a new instance of the TransientService named by the parameter
 * PARAM_SERVICE_CLASS for each application and shows its main window.
 */
public class TransientServiceStarter implements GenericService {

	private static final transient Logger logger = Logger.getLogger(TransientServiceStarter.class);

	/**
	 * Parameter key for the fully qualified name of the transient service class.
	 */
	public static final String PARAM_SERVICE_CLASS = "serviceClass";

	/**
	 * Returns null when the class is not given, cannot be created or is no TransientService.
	 */
	public Window createMainWindow(Application application, Operate command, Map params) {
		String className = (String) params.get(PARAM_SERVICE_CLASS);
		if (className == null) {
			logger.error("No transient service class specified");
			return null;
		}
		try {
			TransientService service = (TransientService) Class.forName(className).newInstance();
			return service.createMainWindow(application, command);
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
	}
}
