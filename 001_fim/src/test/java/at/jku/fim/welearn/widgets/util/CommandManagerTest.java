/*
 * Drives a widget interface through simulated HTTP requests and checks the HTML pages, raw output
 * and streamed resources that CommandManager produces for them. A parameter map is wrapped in a
 * proxy HttpServletRequest inside an Operate that carries the test's session and a reference
 * factory for instance 1. serve runs the static NOTES object on that request and renders its
 * output with StandardDesign. Notes builds its main window only when the application has none yet,
 * so later requests in the same session reach the same widgets and their IDs. NOTES is shared by
 * all tests, so its widget fields point to the widgets of whichever application last built a main
 * window.
 */
package at.jku.fim.welearn.widgets.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.engine.html.StandardDesign;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.DummyHttpSession;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.StreamResource;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.FrameWindow;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Link;
import at.jku.fim.welearn.widgets.ui.TextField;
import at.jku.fim.welearn.widgets.ui.Window;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Requests with real parameters run through a widget interface as the system objects build theirs.
 */
public class CommandManagerTest {

	/**
	 * Every request of one test uses this session, so CommandManager.fromSession finds the same
	 * manager and application each time.
	 */
	private final HttpSession session = new DummyHttpSession();

	/**
	 * A system object with a widget interface: a text field, a button that saves it and one that
	 * opens a window with a link to a resource of the application.
	 */
	private static class Notes extends SystemObject {
		/**
		 * These fields are set by serve when the main window is built; changedTo and saved record
		 * what the listeners saw, so the test can check them.
		 */
		TextField text;
		Button save;
		Button details;
		String changedTo;
		String saved;

		void serve(Operate operate) {
			CommandManager manager = CommandManager.fromSession(operate.getSession());
			Application application = manager.getApplication(operate, this);
			// The window is built only on the first request of an application. Rebuilding it later
			// would create new components, and the widget IDs already sent in the page would no
			// longer match them.
			if (application.getMainWindow() == null) {
				Window main = new Window("Notes");
				text = new TextField("Text");
				text.addListener(new Property.ValueChangeListener() {
					public void valueChange(Property.ValueChangeEvent event) {
						changedTo = (String) event.getProperty().getValue();
					}
				});
				save = new Button("Save", new Button.ClickListener() {
					public void buttonClick(Button.ClickEvent event) {
						saved = (String) text.getValue();
					}
				});
				// The test relies on this dependency: the text's new value is applied before the
				// click is handled, so the save listener reads "draft" rather than the old value.
				save.dependsOn(text);
				details = new Button("Details", this, "openDetails");
				main.addComponent(text);
				main.addComponent(save);
				main.addComponent(details);
				application.setMainWindow(main);
			}
			// handle runs after the window exists, so the request's parameters are applied to
			// these widgets and the resulting page is set as the operate's output.
			manager.handle(operate, this);
		}

		public void openDetails() {
			final Window window = new Window("Details");
			// The text is read only when the stream is requested, so the report reflects the
			// text's value at download time, "Report on draft" in the test.
			window.addComponent(new Link("Report", new StreamResource(new StreamResource.StreamSource() {
				public InputStream getStream() {
					return new ByteArrayInputStream(("Report on " + text.getValue()).getBytes());
				}
			}, "report.txt", CommandManager.application())));
			window.addComponent(new Button("Close", window, "close"));
			// The window is not rendered in this response: the test expects an openWindow script
			// now and the window's content on the next request.
			window.open();
		}
	}

	private Operate request(Map parameters) {
		return request(session, factory(), parameters);
	}

	/**
	 * A request of the session with the parameters (each name to a String or String[]), as the Kernel hands it on.
	 */
	public static Operate request(HttpSession session, InetReferenceFactory factory, Map parameters) {
		// Each value is normalized to a String[] so one map can answer both the single-value and
		// the multi-value lookups; for example "draft" becomes {"draft"}.
		final Map values = new HashMap();
		for (Object name : parameters.keySet()) {
			Object value = parameters.get(name);
			values.put(name, value instanceof String[] ? value : new String[] { (String) value });
		}
		// Any method other than getParameterNames and getParameterMap is treated as a lookup by
		// the name in args[0]. getParameterValues returns the whole array; every other such call,
		// such as getParameter, returns the first value, or null if the name is absent.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(CommandManagerTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getParameterNames")) {
							return Collections.enumeration(values.keySet());
						}
						if (method.getName().equals("getParameterMap")) {
							return values;
						}
						String[] value = (String[]) values.get(args[0]);
						if (method.getName().equals("getParameterValues")) {
							return value;
						}
						return value == null ? null : value[0];
					}
				});
		Operate operate = new Operate();
		operate.setSession(session);
		operate.setRequest(request);
		operate.setReferenceFactory(factory);
		return operate;
	}

	/**
	 * The factory the Kernel makes for instance 1 of an object.
	 */
	private static InetReferenceFactory factory() {
		// The instance number 1 here is what the page must show in its inst field and what appears
		// as "/1/" in the resource path the test asserts.
		return new InetReferenceFactory(URI.create("http://localhost/welearn/welearn"), NOTES.getOid(), 1) {
			{
				addParameter("rc", "2");
				addParameter("krnlcmd", "operate");
			}
		};
	}

	private static final Notes NOTES = new Notes();

	/**
	 * The writer is flushed before the buffer is read; otherwise text still held in the
	 * PrintWriter would be missing from the page.
	 */
	public static String html(SystemObjectOutput output) {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		output.accept(new StandardDesign(), writer);
		writer.flush();
		return out.toString();
	}

	/**
	 * Parameters come as name, value pairs; for example {"wWin", "w", "x", "true"} becomes
	 * {wWin=w, x=true}. An empty array gives a first visit with no parameters.
	 */
	private String serve(String[] parameters) {
		Map map = new HashMap();
		for (int i = 0; i < parameters.length; i += 2) {
			map.put(parameters[i], parameters[i + 1]);
		}
		Operate operate = request(map);
		NOTES.serve(operate);
		return html(operate.getOutput());
	}

	/**
	 * This is the form name the page uses for a widget; the test uses it both to find
	 * command('...') in the page and to send values back.
	 */
	public static String id(at.jku.fim.welearn.widgets.ui.Component c) {
		return "wWdg_" + c.getID().toStringForm();
	}

	@Test
	public void aWidgetWindowRunsThroughItsRequests() throws Exception {
		// A request without parameters builds the main window and renders it with the hidden
		// window and instance fields.
		String page = serve(new String[0]);
		Window main = NOTES.text.getWindow();
		assertTrue(page, page.contains("widgets/common/widgets.js"));
		assertTrue(page, page.contains("\"wWin\" value=\"" + main.getName() + "\""));
		assertTrue(page, page.contains("\"inst\" value=\"1\""));
		assertTrue(page, page.contains("command('" + id(NOTES.save) + "')"));

		// the click is handled after the text it depends on
		serve(new String[] { "wWin", main.getName(), id(NOTES.text), "draft", id(NOTES.save), "true" });
		assertEquals("draft", NOTES.text.getValue());
		assertEquals("draft", NOTES.changedTo);
		assertEquals("draft", NOTES.saved);

		// a window opened by a listener opens in the browser and renders on the next request
		page = serve(new String[] { "wWin", main.getName(), id(NOTES.details), "true" });
		Window details = null;
		// The request with an empty map serves only to look up this session's application; the
		// Details window is found by its caption.
		for (Object w : CommandManager.fromSession(session).getApplication(request(new HashMap()), NOTES).getWindows()) {
			if ("Details".equals(((Window) w).getCaption())) {
				details = (Window) w;
			}
		}
		// The click response carries a script that opens the new window's URL with its wWin, not
		// the window's content.
		assertTrue(page, page.contains("openWindow('http://localhost/welearn/welearn?") && page.contains("wWin=" + details.getName()));
		page = serve(new String[] { "wWin", details.getName() });
		// The link's path is built from the object's oid, instance 1 and APP/1/report.txt; the
		// GetStream below asks for the same data path.
		assertTrue(page, page.contains("Details") && page.contains("/welearn/../wldata/" + NOTES.getOid() + "/1/APP/1/report.txt"));

		// the application serves the resource the link leads to
		GetStream stream = new GetStream();
		stream.setSession(session);
		stream.setReferenceFactory(factory());
		stream.setDataPath("APP/1/report.txt");
		CommandManager.fromSession(session).handle(stream, NOTES);
		RawOutput raw = (RawOutput) stream.getOutput();
		assertEquals("text/plain", raw.getContentType());
		// One read into a 100-byte buffer is enough for the 15 bytes of "Report on draft".
		byte[] contents = new byte[100];
		assertEquals("Report on draft", new String(contents, 0, raw.getStream().read(contents)));

		// the closed popup closes its browser window and refreshes the main window
		Button close = null;
		// Close is the only button in the Details layout, so the last Button found is it.
		for (java.util.Iterator i = details.getLayout().getComponentIterator(); i.hasNext();) {
			Object c = i.next();
			if (c instanceof Button) {
				close = (Button) c;
			}
		}
		page = serve(new String[] { "wWin", details.getName(), id(close), "true" });
		assertTrue(page, page.contains("window.close()"));
		// After the popup closes, a request that still names it renders the main window instead.
		assertTrue(page, serve(new String[] { "wWin", details.getName() }).contains("\"wWin\" value=\"" + main.getName() + "\""));
	}

	@Test
	public void aMainWindowThatClosesShowsItsLastOutput() throws Exception {
		serve(new String[0]);
		final Window main = NOTES.text.getWindow();
		// This listener is added alongside the original save listener on this session's main
		// window.
		NOTES.save.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// The full output set before close is what the closing main window returns, so the
				// response arrives as RawOutput rather than a rendered page.
				main.setFullOutput(at.jku.fim.welearn.util.Util.getEmptyPage(CommandManager.systemObject(), "Done."));
				main.close();
			}
		});
		Map click = new HashMap();
		click.put("wWin", main.getName());
		click.put(id(NOTES.save), "true");
		Operate operate = request(click);
		NOTES.serve(operate);
		byte[] contents = new byte[1000];
		int length = ((RawOutput) operate.getOutput()).getStream().read(contents);
		assertTrue(new String(contents, 0, length).contains("Done."));
	}

	@Test
	public void aFrameWhoseFramesetChangesReloadsTheFrameset() {
		// The frameset holds the menu window and an external frame named right; the anonymous
		// Notes below uses it as its main window.
		final FrameWindow frames = new FrameWindow("Frames");
		final Window menu = new Window("Menu");
		frames.getFrameset().newFrame(menu);
		frames.getFrameset().newFrame(new ExternalResource("http://localhost/blank"), "right");
		Button show = new Button("Show", new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// Frame 1 is the external frame. Replacing it changes the frameset, which the
				// click's response must reload.
				frames.getFrameset().removeFrame(frames.getFrameset().getFrame(1));
				frames.getFrameset().newFrame(new ExternalResource("http://localhost/other"), "right");
			}
		});
		menu.addComponent(show);
		Label stay = new Label("stays");
		menu.addComponent(stay);
		Notes notes = new Notes() {
			void serve(Operate operate) {
				CommandManager manager = CommandManager.fromSession(operate.getSession());
				Application application = manager.getApplication(operate, this);
				if (application.getMainWindow() == null) {
					application.setMainWindow(frames);
				}
				manager.handle(operate, this);
			}
		};
		Operate operate = request(new HashMap());
		notes.serve(operate);
		String page = html(operate.getOutput());
		// The first page is the frameset itself: it refers to the menu by its wWin and to the
		// external URL.
		assertTrue(page, page.contains("wWin=" + menu.getName()) && page.contains("http://localhost/blank"));

		Map click = new HashMap();
		click.put("wWin", menu.getName());
		operate = request(click);
		notes.serve(operate);
		assertTrue(html(operate.getOutput()).contains("Menu"));

		click.put(id(show), "true");
		operate = request(click);
		notes.serve(operate);
		page = html(operate.getOutput());
		// Because the frameset changed, the menu frame's response replaces the parent location
		// with the frames window's URL instead of rendering the menu again.
		assertTrue(page, page.contains("parent.location.replace('http://localhost/welearn/welearn?") && page.contains("wWin=" + frames.getName()));
	}
}
