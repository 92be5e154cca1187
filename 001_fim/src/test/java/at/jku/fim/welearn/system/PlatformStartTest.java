/*
 * Starts the platform in embedded Jetty from a temporary copy of the web application and checks it
 * over HTTP by scraping the returned HTML with regular expressions, following frame sources,
 * top-bar links and form actions as a browser would. The tests share the static server, its webapp
 * folder and its base URL, all set by start(). A process-wide cookie manager carries the session
 * cookie from one get call to the next. firstStart writes the first-run configuration before the
 * first start. The restart test stops the shared server and starts a new one on the same folder,
 * which replaces server and base for any test that runs after it.
 */
package at.jku.fim.welearn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.auditing.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.hsqldb.jdbc.JDBCDriver;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the web application in Jetty on loopback, as the start command does on a first run, and
 * drives it over HTTP like a browser: the desktop, the top bar, login, the Explorer and logout.
 */
public class PlatformStartTest {

	/**
	 * Temporary copy that keeps its written configuration and stored data across restarts within
	 * this class.
	 */
	private static File webapp;
	private static Server server;
	/**
	 * Recomputed on each start, because port 0 lets the server take a different free port every
	 * time.
	 */
	private static String base;

	@BeforeClass
	public static void firstStart() throws Exception {
		// Without a default cookie handler, HttpURLConnection would drop the session cookie and
		// each request would start a new session.
		CookieHandler.setDefault(new CookieManager());
		webapp = copyWebapp();
		// The first-run configuration must be in place before the server starts, or the Kernel
		// shows the configuration error that the next test expects.
		assertTrue(Launcher.writeFirstRunConfiguration(webapp));
		start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void withoutUserConfigTheKernelShowsTheConfigurationError() throws Exception {
		// copyWebapp leaves out USER_CONFIG, so this copy runs with no user configuration at all.
		File unconfigured = copyWebapp();
		Server other = Launcher.createServer(unconfigured, 0);
		other.start();
		try {
			String page = get(base(other), null);
			assertTrue(page, page.contains("WeLearn Configuration Error"));
		} finally {
			other.stop();
		}
		// Showing the error page must not create a data directory.
		assertFalse(new File(unconfigured, "WEB-INF/data").exists());
	}

	@Test
	public void desktopLoginExplorerAndLogout() throws Exception {
		String top = frame(get(base, null), "FRAME_TOP");
		Map items = topBar(get(top, null));
		assertEquals("[Help, Login]", items.keySet().toString());

		String login = get((String) items.get("Login"), null);
		// The count of 1 below holds only if no other failed login reached this database first.
		String refused = get(formAction(login), "User=admin&Password=wrong");
		assertTrue(refused, refused.contains("Login failed"));
		assertEquals(1, HibernateUtil.getSession().find("from FailedLoginAction").size());
		HibernateUtil.closeSession();

		// Posts to the form on the refusal page, still in the same session.
		String welcome = get(formAction(refused), "User=admin&Password=welearn");
		assertTrue(welcome, welcome.contains("You are logged in as user:"));
		// TreeMap keys are sorted, so the labels are compared in alphabetical order.
		assertEquals("[Control Panel, Explorer, Help, Logout, My Settings]", topBar(get(top, null)).keySet().toString());

		// the Explorer opens on the user's home; its root button lists "/"
		String explorer = get(find(welcome, "document.location.href=\"([^\"]+)\""), null);
		String window = get(find(explorer, "<frame src=\"([^\"]+)\""), null);
		assertTrue(window, window.contains(">admin<"));
		// Captures the widget id of the command whose button shows the root_active.gif image.
		String root = find(window, "command\\('(wWdg_c\\d+)'\\);\" class=\"button\"><img border=\"0\" src=\"resources/filemanager/root_active.gif");
		// The form carries the root button's id set to true, plus every hidden input of the
		// window. Only the values are URL-encoded.
		StringBuffer form = new StringBuffer(root + "=true");
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(window);
		while (hidden.find()) {
			form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		}
		String listing = get(formAction(window), form.toString());
		for (Iterator i = java.util.Arrays.asList(new String[] {"users", "groups", "system", "home", "skel", "Courses"}).iterator(); i.hasNext();) {
			String name = (String) i.next();
			assertTrue(name, listing.contains(">" + name + "<"));
		}

		String logout = get((String) topBar(get(top, null)).get("Logout"), null);
		assertTrue(logout, logout.contains("User logged out successfully."));
		// A freshly fetched frameset must show the anonymous top bar again.
		assertEquals("[Help, Login]", topBar(get(frame(get(base, null), "FRAME_TOP"), null)).keySet().toString());
	}

	@Test
	public void aSecondStartReusesTheStoredTree() throws Exception {
		// Only the server stops; the webapp folder and its data stay for the restart.
		server.stop();
		// The Kernel's shutdown deregisters the JDBC driver, which a new JVM would load afresh.
		DriverManager.registerDriver(new JDBCDriver());
		start();
		// login installs a new cookie manager, so no cookie from the earlier session is sent.
		String welcome = login(base, "admin", "welearn");
		assertTrue(welcome, welcome.contains("You are logged in as user:"));
		get((String) topBar(get(frame(get(base, null), "FRAME_TOP"), null)).get("Logout"), null);
	}

	private static void start() throws Exception {
		server = Launcher.createServer(webapp, 0);
		server.start();
		base = base(server);
	}

	/**
	 * The address of the platform that the server runs.
	 */
	static String base(Server server) {
		// The first connector reports the port it actually bound after port 0 was requested.
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/welearn";
	}

	/**
	 * A copy of the web application folder without the settings and data of a run in place.
	 */
	static File copyWebapp() throws IOException {
		final Path source = new File("src/main/webapp").toPath();
		final Path target = Files.createTempDirectory("webapp");
		try (Stream files = Files.walk(source)) {
			for (Iterator i = files.iterator(); i.hasNext();) {
				Path file = (Path) i.next();
				// Forward slashes keep the prefix checks below working on Windows paths.
				String name = source.relativize(file).toString().replace('\\', '/');
				// startsWith also skips any entry whose path merely begins with "WEB-INF/data" or
				// "resources-cache".
				if (name.equals(Launcher.USER_CONFIG) || name.startsWith("WEB-INF/data") || name.startsWith("resources-cache")) {
					continue;
				}
				// Files.walk yields each directory before its contents, so the directory exists
				// before its files are copied into it.
				if (Files.isDirectory(file)) {
					Files.createDirectories(target.resolve(name));
				} else {
					Files.copy(file, target.resolve(name), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return target.toFile();
	}

	/**
	 * GETs the page, or POSTs the form data if given; the session cookie is kept.
	 */
	static String get(String url, String formData) throws IOException {
		// Links scraped from HTML carry &amp; entities, which must become plain ampersands before
		// the URL is requested.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("&amp;", "&")).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(60000);
		if (formData != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(formData.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request. Any status other than 200 fails the test, with the
		// URL as the message.
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Logs in through the top bar's Login in a new browser session.
	 */
	static String login(String base, String user, String password) throws IOException {
		CookieHandler.setDefault(new CookieManager());
		String login = get((String) topBar(get(frame(get(base, null), "FRAME_TOP"), null)).get("Login"), null);
		// Only the password is URL-encoded. The user name goes into the form as given.
		return get(formAction(login), "User=" + user + "&Password=" + URLEncoder.encode(password, "UTF-8"));
	}

	static String find(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		// On no match, the failure message includes the whole page to help diagnosis.
		assertTrue(regex + " in " + page, m.find());
		return m.group(1);
	}

	/** The first group of each match of the pattern in the page. */
	static List all(String page, String regex) {
		List found = new ArrayList();
		for (Matcher m = Pattern.compile(regex).matcher(page); m.find();) {
			found.add(m.group(1));
		}
		return found;
	}

	/**
	 * Matches only when src comes before name in the frame tag.
	 */
	static String frame(String frameset, String name) {
		return find(frameset, "<frame src=\"([^\"]+)\" name=\"" + name + "\"");
	}

	static String formAction(String page) {
		return find(page, "<form action=\"([^\"]+)\"");
	}

	/**
	 * The entries of the top bar, by label, with the links they open.
	 */
	static Map topBar(String page) {
		Map items = new TreeMap();
		// Top-bar entries are recognized as links whose text sits in a bold span. For a repeated
		// label, the last link wins.
		Matcher m = Pattern.compile("<a href=\"([^\"]+)\"[^>]*><span style=\"font-weight:bold\">([^<]+)</span>").matcher(page);
		while (m.find()) {
			items.put(m.group(2), m.group(1));
		}
		return items;
	}
}
