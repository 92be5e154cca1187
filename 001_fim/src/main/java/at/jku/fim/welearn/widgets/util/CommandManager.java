package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.MultipartWrapper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.event.EventManager;
import at.jku.fim.welearn.widgets.terminal.ApplicationResource;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.OldStyleWizardWrapperWindow;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Runs the widget user interfaces of one session. A system object with a widget interface asks
 * {@link #fromSession(HttpSession)} for the session's manager, gets its {@link Application} from
 * {@link #getApplication(Operate, SystemObject)}, builds the main window if there is none, and
 * hands the request to {@link #handle(Operate, SystemObject)}.
 * <p>
 * One request runs in these steps: the window named by the parameter <code>wWin</code> (else the
 * main window) is picked; the request parameters become a map from each name to its
 * <code>String[]</code> values, and each uploaded file (under the name the user sent) an
 * {@link at.jku.fim.welearn.widgets.terminal.UploadStream UploadStream} under its field name; the
 * {@link EventManager} hands the map to the components that the names belong to; then the window
 * that now stands in the requested place is rendered. Windows added during the request open as
 * browser windows, a closed popup closes itself, and a window shown in a frame whose frameset has
 * changed reloads the frameset.
 * <p>
 * While a request runs, the static accessors give its command, system object, reference factory
 * and application.
 */
public class CommandManager {

	private static final Logger LOGGER = Logger.getLogger(CommandManager.class);

	/**
	 * Name of the session attribute holding the manager.
	 */
	private static final String SESSION_ATTRIBUTE = CommandManager.class.getName();

	/**
	 * The request of the current thread: command, system object, reference factory, application.
	 */
	private static final ThreadLocal CURRENT = new ThreadLocal();

	/**
	 * The applications of this session, by object id and instance.
	 */
	private Map applications = new HashMap();

	/**
	 * Returns the manager of the session, creating it on first use.
	 */
	public static CommandManager fromSession(HttpSession session) {
		synchronized (CommandManager.class) {
			CommandManager manager = (CommandManager) session.getAttribute(SESSION_ATTRIBUTE);
			if (manager == null) {
				manager = new CommandManager();
				session.setAttribute(SESSION_ATTRIBUTE, manager);
			}
			return manager;
		}
	}

	/**
	 * Returns the application of the current request, or <code>null</code>.
	 */
	public static Application application() {
		Object[] current = (Object[]) CURRENT.get();
		return current == null ? null : (Application) current[3];
	}

	/**
	 * Returns the command of the current request, or <code>null</code>.
	 */
	public static Operate command() {
		Object[] current = (Object[]) CURRENT.get();
		return current == null ? null : (Operate) current[0];
	}

	/**
	 * Returns the system object of the current request, or <code>null</code>.
	 */
	public static SystemObject systemObject() {
		Object[] current = (Object[]) CURRENT.get();
		return current == null ? null : (SystemObject) current[1];
	}

	/**
	 * Returns the reference factory of the current request, or <code>null</code>. Its parameters
	 * also hold the instance ("inst") of the system object.
	 */
	public static InetReferenceFactory referenceFactory() {
		Object[] current = (Object[]) CURRENT.get();
		return current == null ? null : (InetReferenceFactory) current[2];
	}

	/**
	 * Marks a reference that opens the widget window of its object (a "wWin" parameter, see
	 * Util.isWidgetRequest), so the object answers with its window rather than with an outer page.
	 * The window manager's own parameters stay as the caller set them: the top bar's entries carry
	 * "wlwm_command=wlwm_start".
	 */
	public static void addWindowUpdating(ObjectInetReference reference) {
		reference.addParameter("wWinUpdate", "true");
	}

	/**
	 * Returns the application of the system object instance, creating it on first use, and makes
	 * the command the current request.
	 */
	public Application getApplication(Operate command, SystemObject systemObject) {
		Application application;
		synchronized (applications) {
			String key = key(systemObject, command.getReferenceFactory());
			application = (Application) applications.get(key);
			if (application == null) {
				File uploads = null;
				if (command.getConfiguration() != null && command.getConfiguration().getString("main.uploads.path") != null) {
					uploads = new File(command.getConfiguration().getString("main.uploads.path"));
				}
				application = new Application(loadUser(command), uploads);
				applications.put(key, application);
			}
		}
		CURRENT.set(new Object[] { command, systemObject, new WidgetReferenceFactory(command.getReferenceFactory()), application });
		return application;
	}

	/**
	 * Handles a request to the widget interface of the system object and sets the command's
	 * output.
	 */
	public void handle(Operate command, SystemObject systemObject) {
		Application application = getApplication(command, systemObject);
		try {
			synchronized (application) {
				Window window = application.getWindow(command.getParameter("wWin"));
				if (window == null) {
					window = application.getMainWindow();
				}
				if (window == null && !application.getWindows().isEmpty()) {
					window = (Window) application.getWindows().iterator().next();
				}
				if (window == null) {
					command.setOutput(RenderKit.getGeneratorFor(null).generateOutput(null));
					return;
				}
				Collection before = application.getWindows();
				boolean main = window == application.getMainWindow();
				FrameWindow owner = findFrameOwner(application, window);
				List frames = owner == null ? null : new ArrayList(owner.getFrameset().getFrames());
				window.setScrollPosition(command.getParameter("scrollx"), command.getParameter("scrolly"));
				window.setWindowWidth(command.getParameter("width"));

				new EventManager().handleEvents(getParameters(command), window);
				// the upload fields keep copies of their own of the files the request brought; an old-style wizard
				// reads them from the request and keeps them
				if (command.getRequest() instanceof MultipartWrapper && !(window instanceof OldStyleWizardWrapperWindow)) {
					for (Enumeration e = ((MultipartWrapper) command.getRequest()).getFileNames(); e.hasMoreElements();) {
						File file = ((MultipartWrapper) command.getRequest()).getFile((String) e.nextElement());
						if (file != null) {
							file.delete();
						}
					}
				}

				command.setOutput(render(application, window, main, before, owner, frames));
			}
		} finally {
			CURRENT.set(null);
		}
	}

	/**
	 * Serves a resource of the system object's application: the data path is the one
	 * {@link Application#getRelativeLocation} gave.
	 */
	public void handle(GetStream command, SystemObject systemObject) {
		Application application;
		synchronized (applications) {
			application = (Application) applications.get(key(systemObject, command.getReferenceFactory()));
		}
		ApplicationResource resource = application == null ? null : application.getResource(command.getDataPath());
		if (resource == null) {
			command.setOutput(Util.getEmptyPage(systemObject, "The requested resource is not available."));
			return;
		}
		RawOutput output = new RawOutput(systemObject);
		output.setStream(resource.getStream());
		output.setContentType(resource.getMIMEType());
		output.setForcedDownload(resource.isAttachment());
		output.setLocation(resource.getFilename());
		command.setOutput(output);
	}

	/**
	 * Renders the window that stands in the place of the requested one after the events.
	 */
	private SystemObjectOutput render(Application application, Window requested, boolean main, Collection before, FrameWindow owner, List frames) {
		Collection windows = application.getWindows();
		// a window shown in a frame reloads the whole frameset when the frameset has changed
		if (owner != null && (!windows.contains(owner) || !frames.equals(owner.getFrameset().getFrames()))) {
			Window slot = application.getWindow(owner.getName());
			if (slot == null) {
				slot = application.getMainWindow();
			}
			return script(slot.getCaption(), "parent.location.replace('" + slot.getURL() + "');");
		}
		Window window = application.getWindow(requested.getName());
		if (window == null) {
			window = application.getMainWindow();
			// a closed popup shows a window opened while it closed (the next question of an operation), else it
			// closes its browser window and refreshes the one that opened it
			if (!main) {
				window = null;
				for (Iterator i = windows.iterator(); window == null && i.hasNext();) {
					Window w = (Window) i.next();
					if (!before.contains(w) && findFrameOwner(application, w) == null) {
						window = w;
					}
				}
			}
			if (window == null && !main) {
				return script(requested.getCaption(), "if (window.opener && !window.opener.closed && window.opener.document.forms['welearn']) "
						+ "window.opener.document.forms['welearn'].submit(); window.close();");
			}
			// a main window that left without a successor shows its last output
			if (window == null) {
				window = requested;
			}
		}
		Set names = new HashSet();
		for (Iterator i = before.iterator(); i.hasNext();) {
			names.add(((Window) i.next()).getName());
		}
		for (Iterator i = windows.iterator(); i.hasNext();) {
			Window w = (Window) i.next();
			if (w != window && !names.contains(w.getName()) && findFrameOwner(application, w) == null) {
				window.open(new ExternalResource(w.getURL().toString()), w.getName(), w.getWidth(), w.getHeight(), w.getBorder());
			}
		}
		// a window brings its contents up to date when it is loaded, not after the events of its own form (an
		// explorer's refresh would close the panel a button opened)
		HttpServletRequest request = command().getRequest();
		if (request == null || !Collections.list(request.getParameterNames()).toString().contains("wWdg_")) {
			window.updateState();
		}
		SystemObjectOutput output = RenderKit.getGeneratorFor(window).generateOutput(window);
		return output == null ? Util.getEmptyPage(systemObject()) : output;
	}

	/**
	 * A page that only runs the script.
	 */
	private static SystemObjectOutput script(String title, String code) {
		SingleOutput output = new SingleOutput(systemObject());
		output.setTitle(title);
		JavaScript script = new JavaScript();
		script.addSourceCode(code);
		output.addElement(script);
		return output;
	}

	/**
	 * Returns the frame window of the application that shows the window in one of its frames.
	 */
	private static FrameWindow findFrameOwner(Application application, Window window) {
		for (Iterator i = application.getWindows().iterator(); i.hasNext();) {
			Object w = i.next();
			if (w instanceof FrameWindow && ((FrameWindow) w).getFrameset().containsWindow(window)) {
				return (FrameWindow) w;
			}
		}
		return null;
	}

	/**
	 * The request parameters by name, each as its <code>String[]</code> values; each uploaded file
	 * as an <code>UploadStream</code> under its field name.
	 */
	private static Map getParameters(Operate command) {
		Map parameters = new HashMap();
		HttpServletRequest request = command.getRequest();
		if (request == null) {
			return parameters;
		}
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			parameters.put(name, request.getParameterValues(name));
		}
		if (request instanceof MultipartWrapper) {
			MultipartWrapper multipart = (MultipartWrapper) request;
			for (Enumeration e = multipart.getFileNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				File file = multipart.getFile(name);
				if (file != null) {
					try {
						parameters.put(name, new BasicUploadStream(name, multipart.getOriginalFileName(name), multipart.getContentType(name), new FileInputStream(file)));
					} catch (IOException ex) {
						LOGGER.warn("Uploaded file " + file + " cannot be read", ex);
					}
				}
			}
		}
		return parameters;
	}

	private static String key(SystemObject systemObject, InetReferenceFactory factory) {
		return systemObject.getOid() + "/" + factory.getSourceInstance();
	}

	/**
	 * Loads the user of the command, or returns <code>null</code>.
	 */
	private static Object loadUser(Operate command) {
		if (command.getUserId() == null) {
			return null;
		}
		try {
			return PersistenceManager.instance().load(command.getUserId());
		} catch (PersistenceException e) {
			LOGGER.error("Unable to load the user " + command.getUserId(), e);
			return null;
		}
	}

	/**
	 * The request's reference factory, whose parameters also name the instance of the system
	 * object ("inst"), which the window form sends back. References it makes are those of the
	 * request's factory.
	 */
	private static class WidgetReferenceFactory extends InetReferenceFactory {

		WidgetReferenceFactory(InetReferenceFactory factory) {
			super(factory.getObjectReferenceUri(), factory.getSourceId(), factory.getSourceInstance());
			// the factory's parameters, as its references carry them next to the object's own
			ObjectInetReference reference = factory.newObjectReference();
			for (Iterator i = reference.iterator(); i.hasNext();) {
				String name = (String) i.next();
				if (!name.equals("oid") && !name.equals("inst")) {
					addParameter(name, reference.getParameter(name));
				}
			}
		}

		public Map getParameters() {
			Map map = parameters == null ? new HashMap() : new HashMap(parameters);
			map.put("inst", String.valueOf(getSourceInstance()));
			return map;
		}
	}
}
