package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * A window of an {@link Application}: the root of the components one browser window or frame
 * shows. Each window has a name, unique within its application, that the rendered page sends
 * back in the parameter <code>wWin</code>.
 * <p>
 * A window can make the browser open resources in other browser windows ({@link #open(Resource)}),
 * and can once replace its whole output by another one ({@link #setFullOutput(SystemObjectOutput)}).
 * Border, width and height set the decorations and size of the browser window when the window
 * opens as a popup.
 */
public class Window extends Panel {

	/**
	 * Border codes: no decorations, minimal decorations, the browser's default.
	 */
	public static final int BORDER_NONE = 0;
	public static final int BORDER_MINIMAL = 1;
	public static final int BORDER_DEFAULT = 2;

	private Application application;

	private String name;

	/**
	 * The resources to open with the next output of this window.
	 */
	private List openList = new LinkedList();

	private SystemObjectOutput fullOutput;

	private Component focusedComponent;

	private String scrollX = "0";
	private String scrollY = "0";
	private String windowWidth;
	private boolean windowWidthRestoreEnabled = false;

	private int border = BORDER_DEFAULT;

	public Window() {
		this(null, null);
	}

	public Window(String caption) {
		this(caption, null);
	}

	public Window(String caption, Layout layout) {
		super(caption, layout);
	}

	public String getComponentType() {
		return "window";
	}

	/**
	 * Returns the application the window was added to, or <code>null</code>.
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * Called by the application the window is added to.
	 */
	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * A window is the window of its own components.
	 */
	public Window getWindow() {
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the address that shows this window, for the current request.
	 */
	public URL getURL() {
		ObjectInetReference reference = CommandManager.referenceFactory().newObjectReference();
		reference.addParameter("wWin", getName());
		try {
			return new URL(reference.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds this window to the current application; the window that handles the request opens it
	 * in a new browser window.
	 */
	public void open() {
		CommandManager.application().addWindow(this);
	}

	/**
	 * Opens the resource in a new browser window with the next output of this window.
	 */
	public void open(Resource resource) {
		open(resource, null);
	}

	/**
	 * Opens the resource in the browser window or frame of the given name with the next output of
	 * this window.
	 */
	public void open(Resource resource, String windowName) {
		open(resource, windowName, -1, -1, BORDER_DEFAULT);
	}

	/**
	 * Opens the resource in a browser window of the given name, size and border code.
	 */
	public void open(Resource resource, String windowName, int width, int height, int border) {
		openList.add(new OpenResource(resource, windowName, width, height, border));
	}

	/**
	 * Removes this window from its application.
	 */
	public void close() {
		if (application != null) {
			application.removeWindow(this);
		}
	}

	/**
	 * Returns the resources to open with the next output; the generator clears it.
	 */
	public List getOpenList() {
		return openList;
	}

	/**
	 * Returns the output that replaces the window's own output once, or <code>null</code>.
	 */
	public SystemObjectOutput getFullOutput() {
		return fullOutput;
	}

	public void setFullOutput(SystemObjectOutput fullOutput) {
		this.fullOutput = fullOutput;
	}

	/**
	 * Returns the component that gets the input focus with the next output, or <code>null</code>.
	 */
	public Component getFocusedComponent() {
		return focusedComponent;
	}

	public void setFocusedComponent(Component focusedComponent) {
		this.focusedComponent = focusedComponent;
	}

	public String getScrollX() {
		return scrollX;
	}

	public String getScrollY() {
		return scrollY;
	}

	/**
	 * Keeps the scroll position the browser sent; missing values keep the former one.
	 */
	public void setScrollPosition(String x, String y) {
		if (x != null && x.length() > 0) {
			scrollX = x;
		}
		if (y != null && y.length() > 0) {
			scrollY = y;
		}
	}

	/**
	 * Returns the width of the browser window as last sent, or <code>null</code>.
	 */
	public String getWindowWidth() {
		return windowWidth;
	}

	/**
	 * Keeps the width of the browser window the browser sent; a missing value keeps the former one.
	 */
	public void setWindowWidth(String width) {
		if (width != null && width.length() > 0) {
			windowWidth = width;
		}
	}

	/**
	 * Whether the browser window gets back its width after each request.
	 */
	public boolean isWindowWidthRestoreEnabled() {
		return windowWidthRestoreEnabled;
	}

	public void setWindowWidthRestoreEnabled(boolean windowWidthRestoreEnabled) {
		this.windowWidthRestoreEnabled = windowWidthRestoreEnabled;
	}

	/**
	 * Returns the border code of the browser window when this window opens as a popup.
	 */
	public int getBorder() {
		return border;
	}

	public void setBorder(int border) {
		this.border = border;
	}

	/**
	 * Replaces the layout, and so all contents, of the window.
	 */
	public void overwriteLayout(Layout layout) {
		setLayout(layout);
	}

	/**
	 * Called before the window is rendered; subclasses bring their contents up to date.
	 */
	public void updateState() {
	}

	/**
	 * A resource to open in a browser window.
	 */
	public static class OpenResource {

		private Resource resource;
		private String name;
		private int width;
		private int height;
		private int border;

		public OpenResource(Resource resource, String name, int width, int height, int border) {
			this.resource = resource;
			this.name = name;
			this.width = width;
			this.height = height;
			this.border = border;
		}

		public Resource getResource() {
			return resource;
		}

		/**
		 * Returns the name of the browser window, or <code>null</code>.
		 */
		public String getName() {
			return name;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int getBorder() {
			return border;
		}
	}
}
