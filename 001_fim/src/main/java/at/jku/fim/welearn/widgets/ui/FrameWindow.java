package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A window that shows a frameset. Each frame shows either another window of the same application
 * or a resource. The windows of the frames belong to the application as long as the frame window
 * does.
 */
public class FrameWindow extends Window {

	private Frameset frameset = new Frameset();

	public FrameWindow(String caption) {
		super(caption);
	}

	public String getComponentType() {
		return "framewindow";
	}

	public Frameset getFrameset() {
		return frameset;
	}

	/**
	 * Adds the windows of the frames to the application.
	 */
	public void attach() {
		super.attach();
		for (Iterator i = frameset.getFrames().iterator(); i.hasNext();) {
			Frame frame = (Frame) i.next();
			if (frame.getWindow() != null) {
				getApplication().addWindow(frame.getWindow());
			}
		}
	}

	/**
	 * Removes the windows of the frames from the application.
	 */
	public void detach() {
		for (Iterator i = frameset.getFrames().iterator(); i.hasNext();) {
			Frame frame = (Frame) i.next();
			if (frame.getWindow() != null) {
				getApplication().removeWindow(frame.getWindow());
			}
		}
		super.detach();
	}

	/**
	 * A frame of the frameset.
	 */
	public class Frame {

		private Window window;
		private Resource resource;
		private String name;

		/**
		 * The size in the frameset: "*" for the free space, a percentage, or pixels.
		 */
		private String size = "*";

		private boolean resizable = true;

		Frame(Window window, Resource resource, String name) {
			this.window = window;
			this.resource = resource;
			this.name = name;
		}

		/**
		 * Returns the name of the frame: that of its window, or the name it was given.
		 */
		public String getName() {
			return window != null ? window.getName() : name;
		}

		/**
		 * Returns the window the frame shows, or <code>null</code>.
		 */
		public Window getWindow() {
			return window;
		}

		/**
		 * Returns the resource the frame shows, or <code>null</code>.
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * Returns the address of the window the frame shows, or <code>null</code>.
		 */
		public URL getURL() {
			return window != null ? window.getURL() : null;
		}

		/**
		 * Returns the size of the frame in the frameset.
		 */
		public String getWidth() {
			return size;
		}

		public boolean isResizable() {
			return resizable;
		}

		public void setResizable(boolean resizable) {
			this.resizable = resizable;
		}

		/**
		 * The frame takes the space the other frames leave.
		 */
		public void setFreeSize() {
			size = "*";
		}

		public void setRelativeSize(int percent) {
			size = percent + "%";
		}

		public void setAbsoluteSize(int pixels) {
			size = String.valueOf(pixels);
		}
	}

	/**
	 * The frames of a frame window, side by side or, when vertical, one below the other.
	 */
	public class Frameset extends Frame {

		private List frames = new ArrayList();

		private boolean vertical = false;

		private boolean bordered = true;

		Frameset() {
			super(null, null, null);
		}

		/**
		 * Returns the frames in their order.
		 */
		public List getFrames() {
			return Collections.unmodifiableList(frames);
		}

		public Frame getFrame(int index) {
			return (Frame) frames.get(index);
		}

		/**
		 * Returns the frame of the given name, or <code>null</code>.
		 */
		public Frame getFrame(String name) {
			for (Iterator i = frames.iterator(); i.hasNext();) {
				Frame frame = (Frame) i.next();
				if (name.equals(frame.getName())) {
					return frame;
				}
			}
			return null;
		}

		/**
		 * Adds a frame that shows the window; the window joins the application of the frame
		 * window.
		 */
		public Frame newFrame(Window window) {
			Frame frame = new Frame(window, null, null);
			frames.add(frame);
			if (getApplication() != null) {
				getApplication().addWindow(window);
			}
			return frame;
		}

		/**
		 * Adds a frame of the given name that shows the resource.
		 */
		public Frame newFrame(Resource resource, String name) {
			Frame frame = new Frame(null, resource, name);
			frames.add(frame);
			return frame;
		}

		public boolean removeFrame(Frame frame) {
			boolean removed = frames.remove(frame);
			if (removed && frame.getWindow() != null && getApplication() != null) {
				getApplication().removeWindow(frame.getWindow());
			}
			return removed;
		}

		/**
		 * Whether one frame is shown below the other.
		 */
		public boolean isVertical() {
			return vertical;
		}

		public void setVertical(boolean vertical) {
			this.vertical = vertical;
		}

		public boolean isBordered() {
			return bordered;
		}

		public void setBordered(boolean bordered) {
			this.bordered = bordered;
		}

		/**
		 * Whether one of the frames shows the window.
		 */
		public boolean containsWindow(Window window) {
			for (Iterator i = frames.iterator(); i.hasNext();) {
				if (((Frame) i.next()).getWindow() == window) {
					return true;
				}
			}
			return false;
		}
	}
}
