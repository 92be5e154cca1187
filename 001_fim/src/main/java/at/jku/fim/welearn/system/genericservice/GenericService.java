/*
 * Contract for a class that GenericServiceStarter loads by name and asks for an application's main
 * window.
 */
package at.jku.fim.welearn.system.genericservice;

import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.ui.Window;

import java.util.Map;

public interface GenericService {

	public Window createMainWindow(Application application, Operate command, Map params);

}
