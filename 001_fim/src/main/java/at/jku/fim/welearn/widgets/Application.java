package at.jku.fim.welearn.widgets;

import at.jku.fim.welearn.widgets.terminal.ApplicationResource;
import at.jku.fim.welearn.widgets.ui.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The widget user interface of one system object instance within one session. It holds the
 * windows of that interface under their names, knows which of them is the main window, and keeps
 * the resources its windows hand out to the browser. The {@link at.jku.fim.welearn.widgets.util.CommandManager
 * CommandManager} creates one per session, object and instance.
 * <p>
 * Callers use the application as a lock when they build its windows.
 */
public class Application {

	/**
	 * Prefix of the data paths under which the application's resources are served.
	 */
	private static final String RESOURCE_PREFIX = "APP/";

	/**
	 * The windows by name, in the order they were added.
	 */
	private Map windows = new LinkedHashMap();

	private Window mainWindow;

	private Object user;

	private File uploadsDirectory;

	/**
	 * Data path (without the resource's file name) to resource, and resource to data path.
	 */
	private Map resources = new HashMap();
	private Map resourceKeys = new HashMap();

	/**
	 * Counters for generated window names and resource keys.
	 */
	private int windowCount = 0;
	private int resourceCount = 0;

	/**
	 * Creates an application.
	 *
	 * @param user
	 *            the user the application works for (a <code>Person</code>), or <code>null</code>
	 * @param uploadsDirectory
	 *            the directory where uploaded files are stored, or <code>null</code>
	 */
	public Application(Object user, File uploadsDirectory) {
		this.user = user;
		this.uploadsDirectory = uploadsDirectory;
	}

	public Window getMainWindow() {
		return mainWindow;
	}

	/**
	 * Adds the window, if it is not added yet, and makes it the main window. The main window is
	 * shown when a request names no window.
	 */
	public void setMainWindow(Window window) {
		addWindow(window);
		mainWindow = window;
	}

	/**
	 * Returns the window with the given name, or <code>null</code>.
	 */
	public Window getWindow(String name) {
		if (name == null) {
			return null;
		}
		return (Window) windows.get(name);
	}

	/**
	 * Returns a copy of the windows of this application, so callers may remove windows while they
	 * walk it.
	 */
	public Collection getWindows() {
		return new ArrayList(windows.values());
	}

	/**
	 * Adds a window to the application and attaches it, which makes the window build its
	 * interface. A window without a name gets a unique one. Adding a window that is already added
	 * does nothing.
	 */
	public void addWindow(Window window) {
		if (window == null || windows.containsValue(window)) {
			return;
		}
		if (window.getName() == null || windows.containsKey(window.getName())) {
			String name;
			do {
				name = "win" + (++windowCount);
			} while (windows.containsKey(name));
			window.setName(name);
		}
		windows.put(window.getName(), window);
		window.setApplication(this);
		window.attach();
	}

	/**
	 * Removes a window from the application and detaches it. The window keeps its reference to the
	 * application, so listeners that run on it afterwards still reach the application.
	 */
	public void removeWindow(Window window) {
		if (window == null || !windows.containsValue(window)) {
			return;
		}
		windows.remove(window.getName());
		if (window == mainWindow) {
			mainWindow = null;
		}
		window.detach();
	}

	/**
	 * Puts <code>newWindow</code> in the place of <code>oldWindow</code>: it takes the old window's
	 * name, and its role as main window, so the browser window that showed the old one shows the
	 * new one on the next request. The old window is removed from the application.
	 *
	 * @return the old window, so the caller can put it back later
	 */
	public Window replaceWindow(Window oldWindow, Window newWindow) {
		boolean main = oldWindow == mainWindow;
		String name = oldWindow.getName();
		removeWindow(oldWindow);
		removeWindow(newWindow);
		newWindow.setName(name);
		if (main) {
			setMainWindow(newWindow);
		} else {
			addWindow(newWindow);
		}
		return oldWindow;
	}

	/**
	 * Returns the user the application works for.
	 */
	public Object getUser() {
		return user;
	}

	public File getUploadsDirectory() {
		return uploadsDirectory;
	}

	/**
	 * Registers the resource, if not yet done, and returns the data path under which it is served
	 * to the browser, relative to this application's system object, e.g. "APP/3/report.pdf".
	 */
	public synchronized String getRelativeLocation(ApplicationResource resource) {
		String key = (String) resourceKeys.get(resource);
		if (key == null) {
			key = RESOURCE_PREFIX + (++resourceCount);
			resourceKeys.put(resource, key);
			resources.put(key, resource);
		}
		String fileName = resource.getFilename();
		return fileName == null ? key : key + "/" + fileName;
	}

	/**
	 * Returns the resource registered under a data path that {@link #getRelativeLocation} gave,
	 * or <code>null</code>.
	 */
	public synchronized ApplicationResource getResource(String dataPath) {
		if (dataPath == null || !dataPath.startsWith(RESOURCE_PREFIX)) {
			return null;
		}
		int end = dataPath.indexOf('/', RESOURCE_PREFIX.length());
		String key = end < 0 ? dataPath : dataPath.substring(0, end);
		return (ApplicationResource) resources.get(key);
	}

}
