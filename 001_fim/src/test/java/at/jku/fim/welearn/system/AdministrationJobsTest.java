/*
 * Starts one platform for the whole class and checks its administration jobs in two ways. The
 * platform is a Jetty server on a copied web application, with an in-memory LDAP directory written
 * into its settings and two zip packages to deploy. Some steps run shell scripts in-process as the
 * system user and inspect objects by path. Others act as a browser over HTTP: login, start,
 * submit, button, row and popup, with audit records read through Hibernate. login must run before
 * start, because it sets the top-frame URL that start reads. All tests share the server, its
 * objects and its audit records, so each test uses names of its own.
 */
package at.jku.fim.welearn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.auditing.actions.general.LogoutAction;
import at.jku.fim.welearn.auditing.hibernate.HibernateUtil;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.objects.Shell;
import at.jku.fim.welearn.objects.UploadedFolder;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.utilities.ChangeRight;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.ldap.LdapTestDirectory;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.system.update.Updater;
import at.jku.fim.welearn.system.update.Version_2_3_1;
import at.jku.fim.welearn.util.ldap.LdapGlobalConfig;
import at.jku.fim.welearn.wldm.WeLearn21xObjectUpdate;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.BaseConfiguration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration and system jobs on a started platform whose settings point at an LDAP
 * directory on loopback: the shell and its commands, users, groups, rights, the wizards, logins
 * and logouts, and the content packages deployed at the start.
 */
public class AdministrationJobsTest {

	/**
	 * In-memory directory; its listen port goes into the settings and into the LDAP import form.
	 */
	private static InMemoryDirectoryServer ldap;
	/**
	 * Copy of the web application the server runs from; the migration test reads its persistence
	 * folder.
	 */
	private static File webapp;
	private static Server server;
	/**
	 * Root URL of the running platform.
	 */
	private static String base;
	/**
	 * URL of the top-bar frame of the latest login session; start uses it, so it needs a prior
	 * login.
	 */
	private static String top;
	/**
	 * Last page fetched while waiting for deployment; the content package test reads its report.
	 */
	private static String deployment;

	@BeforeClass
	public static void start() throws Exception {
		// The directory's real port is read back with getListenPort, so nothing depends on a fixed
		// port.
		ldap = LdapTestDirectory.start(0);
		webapp = PlatformStartTest.copyWebapp();
		Launcher.writeFirstRunConfiguration(webapp);
		File config = new File(webapp, Launcher.USER_CONFIG);
		// Inserts an ldap element just before the closing welearn tag, so the platform binds to
		// the test directory as the admin entry. Without that closing tag the replace changes
		// nothing and the settings have no LDAP part.
		String settings = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replace("</welearn>",
				"<ldap><type>other</type><server>localhost:" + ldap.getListenPort() + "</server><context>" + LdapTestDirectory.PEOPLE
				+ "</context><username>cn=admin," + LdapTestDirectory.BASE + "</username><password>admin</password></ldap></welearn>");
		Files.write(config.toPath(), settings.getBytes(StandardCharsets.UTF_8));
		// a content package and a mini site to deploy
		new File(webapp, "deploy").mkdir();
		// The manifest path is relative to the working directory, so the test has to run from its
		// module folder.
		zip(new File(webapp, "deploy/Intro.zip"), "imsmanifest.xml", Files.readAllBytes(new File("../003_ims/src/test/resources/package/imsmanifest.xml").toPath()));
		zip(new File(webapp, "deploy/Site.zip"), "index.html", "<html><body>Mini site</body></html>".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the connector choose a port; base is then derived from the started server.
		server = Launcher.createServer(webapp, 0);
		server.start();
		base = PlatformStartTest.base(server);
		// requests see the deployment's progress until it has finished and is confirmed
		for (int i = 0; i < 100 && !(deployment = PlatformStartTest.get(base, null)).contains("has finished"); i++) {
			Thread.sleep(200);
		}
		// Confirming the report lets the following requests reach the desktop instead of the
		// report.
		PlatformStartTest.get(base, "Confirm=OK");
	}

	/**
	 * Writes a zip with one entry; closing the stream in try-with-resources writes the zip's
	 * central directory.
	 */
	private static void zip(File file, String entry, byte[] content) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the server first so that no request is still using the directory; shutDown(true)
		// also closes open connections.
		server.stop();
		ldap.shutDown(true);
	}

	/** Runs the script as the user "system" in "/", as the Kernel runs its setup script. */
	static Execute shell(String script) throws Exception {
		// The script runs as the system user with "/" as current folder, so relative paths in it
		// resolve from the root.
		Environment env = new Environment();
		env.setUserId(ObjectIdentifier.USER_SYSTEM);
		Execute exec = new Execute();
		exec.setEnvironment(env);
		exec.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		// The parameters act as a command line: "shell" and the script as one argument. The
		// fixed-size Arrays.asList is copied into an ArrayList.
		exec.setParameters(new ArrayList(Arrays.asList(new String[] {"shell", script})));
		// Runs to the end before returning; callers read the output or error text from getResult
		// and the outcome from isSuccessful.
		new Shell().doCommand(exec);
		return exec;
	}

	static String ls(String pattern) throws Exception {
		Execute exec = shell("ls \"" + pattern + "\"");
		assertTrue((String) exec.getResult(), exec.isSuccessful());
		return ((String) exec.getResult()).trim();
	}

	static SystemObject object(String path) throws Exception {
		// Resolves an absolute path from the root folder; callers cast the result to the type they
		// expect.
		return new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject(path);
	}

	/** Logs in through the top bar's Login in a new browser session. */
	static String login(String user, String password) throws Exception {
		// A fresh CookieManager drops the previous session cookie, so each login starts a new
		// browser session.
		CookieHandler.setDefault(new CookieManager());
		// Stores the top frame of this session in top for later start calls.
		top = PlatformStartTest.frame(PlatformStartTest.get(base, null), "FRAME_TOP");
		String form = PlatformStartTest.get((String) PlatformStartTest.topBar(PlatformStartTest.get(top, null)).get("Login"), null);
		// Only the password is URL-encoded, because generated passwords can contain reserved
		// characters.
		return PlatformStartTest.get(PlatformStartTest.formAction(form), "User=" + user + "&Password=" + URLEncoder.encode(password, "UTF-8"));
	}

	static boolean loggedIn(String page) {
		// Marker text that the page shows after a successful login.
		return page.contains("You are logged in as user:");
	}

	static String start(String path) throws Exception {
		return start(path, "");
	}

	/** Opens the object as the top bar opens its entries: through the window manager. */
	static String start(String path, String parameters) throws Exception {
		// The top bar's Help link serves as a template for a window-manager URL. Only its wlwm_oid
		// value is swapped for the target's oid.
		String bar = PlatformStartTest.get(top, null);
		String link = (String) PlatformStartTest.topBar(bar).get("Help");
		assertTrue(top + bar, link != null);
		// parameters are appended as they are, so they must start with "&", as in "&mncd=/users".
		String page = PlatformStartTest.get(link.replaceFirst("wlwm_oid=[0-9a-f]+", "wlwm_oid=" + object(path).getOid()) + parameters, null);
		Matcher frame = Pattern.compile("<frame src=\"([^\"]+)\"").matcher(page);
		// A frameset is followed to its first frame; any other page is returned unchanged.
		return frame.find() ? PlatformStartTest.get(frame.group(1), null) : page;
	}

	/** Posts the page's form with its hidden and filled text fields and the given fields. */
	static String submit(String page, String fields) throws Exception {
		// The caller's fields come first. Each hidden or text input is appended only if the caller
		// has not already set it. Prefixing "&" lets the first field match too: with fields "a=1",
		// an input named a is skipped.
		StringBuffer data = new StringBuffer(fields);
		// Only inputs written with type, name and value in this order are matched.
		Matcher m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			if (!("&" + fields).contains("&" + m.group(1) + "=")) {
				// Values in the page are HTML-escaped, so &amp; is turned back into & before
				// URL-encoding.
				data.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2).replace("&amp;", "&"), "UTF-8"));
			}
		}
		return PlatformStartTest.get(PlatformStartTest.formAction(page), data.toString());
	}

	/** The command of the widget button or tool button with this label. */
	static String button(String page, String label) {
		// Tries a widget button whose value is the label, then a tool-bar caption link. Either way
		// it returns "wWdg_cN=true", which presses it. Labels must be given as the HTML shows
		// them, for example "Next &gt;&gt;".
		Matcher m = Pattern.compile("value=\"\\s*" + Pattern.quote(label) + "\\s*\" onClick=\"javascript:command\\('(wWdg_c\\d+)'").matcher(page);
		return m.find() ? m.group(1) + "=true" : PlatformStartTest.find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button-caption\">" + Pattern.quote(label) + "<") + "=true";
	}

	/** The selection field and value of the table row showing this text. */
	static String row(String page, String text) {
		// The tempered ((?!<input).)* allows no other input between the selection field and the
		// text, so the match stays within one row. The result, such as "wWdg_c7_value=3", selects
		// that row when posted.
		Matcher m = Pattern.compile("(?s)name=\"(wWdg_c\\d+_value)\" value=\"(\\d+)\"((?!<input).)*>" + Pattern.quote(text) + "<").matcher(page);
		assertTrue(text + " in " + page, m.find());
		return m.group(1) + "=" + m.group(2);
	}

	static String popup(String page) throws Exception {
		// Follows the URL of the first openWindow call on the page.
		return PlatformStartTest.get(PlatformStartTest.find(page, "openWindow\\('([^']+)'"), null);
	}

	static String text(String page) {
		// Turns tags into spaces and collapses whitespace, so "<td>Moser</td><td>Max</td>" becomes
		// " Moser Max " and text can be matched across cells.
		return page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}

	static List audits(String query) throws Exception {
		try {
			// A bare entity name becomes "from Name"; a full select query is passed unchanged.
			return HibernateUtil.getSession().find(query.startsWith("select") ? query : "from " + query);
		} finally {
			// Closing the session after every query means the next query sees records written in
			// the meantime.
			HibernateUtil.closeSession();
		}
	}

	@Test
	public void shellCommandsForUsersGroupsRightsAndObjects() throws Exception {
		// Users, groups and objects are built in one script. One user is added to Students and
		// removed again, and the copy is moved into a home and then deleted by the if branch. The
		// Start object is deleted by a nested shell and restored from its shortcut by resurrect.
		// The final showright prints the course's ACL, which is the script's result.
		Execute exec = shell("adduser -l Meier -f Anna -login anna -pwd annapw -home /home\n"
				+ "adduser -l Huber -f Bert -login bert -pwd bertpw -home /home\n"
				+ "adduser -l Gruber -f Carl -login carl -pwd carlpw\n"
				+ "addgroup Students\naddgroup Tutors\n"
				+ "member -g /groups/Students -l anna\nmember -g /groups/Students -l bert\nmember -g /groups/Tutors -l carl\n"
				+ "member -r -g /groups/Students -l bert\n"
				+ "mkdir /Courses/Java\n"
				+ "mkobj at.jku.fim.welearn.objects.InfoText /Courses/Java/Intro\n"
				+ "cp /Courses/Java/Intro /Courses/Java/Copy\nmv /Courses/Java/Copy /home/anna\nln /Courses/Java/Intro /home/anna/Link\n"
				+ "mkobj at.jku.fim.welearn.objects.InfoText /Courses/Java/Outro\nsetpos /Courses/Java Outro 0\n"
				+ "setprop /Courses/Java/Intro name Start\n"
				+ "chgright -ownacl -what /Courses/Java\nchgright -grant rxv -what /Courses/Java -group /groups/Students\n"
				+ "chgright -deny w -what /Courses/Java -person carl\n"
				+ "define T /home/anna\nif exists $T$/Copy\nlog INFO \"copy found\"\ndel $T$/Copy\nelse\nmkdir /wrong\nendif\n"
				+ "shell \"del /Courses/Java/Start\"\n"
				+ "resurrect -shortcut /home/anna/Link /Courses/Java\n"
				+ "showright /Courses/Java");
		assertTrue((String) exec.getResult(), exec.isSuccessful());
		// The showright output must list the course's own ACL, the grant for Students and the
		// denial of write for one person.
		assertTrue((String) exec.getResult(), ((String) exec.getResult()).matches("(?s)Object has its own acl.*Students: \\s*Granted: rxv.*carl: \\s*Granted: -\\s*Denied: w.*"));

		// Only the start is checked, because other tests add users whose logins also begin with
		// "a".
		assertTrue(ls("/users/a*").startsWith("admin, anna"));
		// setpos moved Outro ahead of Start, which is the Intro object renamed by setprop and
		// later resurrected.
		assertEquals("Outro, Start", ls("/Courses/Java/*"));
		assertEquals("Link", ls("/home/anna/*"));
		// /wrong exists only if the else branch ran, so an empty listing shows that the if branch
		// was taken.
		assertEquals("", ls("/wrong"));
		Person anna = (Person) object("/users/anna");
		Person bert = (Person) object("/users/bert");
		Person carl = (Person) object("/users/carl");
		assertEquals(object("/home/anna"), anna.getHomeDirectory());
		assertTrue(((Group) object("/groups/Students")).containsMember(anna));
		assertFalse(((Group) object("/groups/Students")).containsMember(bert));
		assertTrue(((Group) object("/groups/Tutors")).containsMember(carl));

		// the course's own ACL, inherited by the objects in it
		RightsManager rm = RightsManager.instance();
		SystemObject outro = object("/Courses/Java/Outro");
		assertTrue(rm.checkRead(anna, outro));
		assertFalse(rm.checkWrite(anna, outro));
		assertFalse(rm.checkRead(bert, outro));
		assertFalse(rm.checkWrite(carl, object("/Courses/Java")));

		// A script with one endif too many fails with this text as its result.
		exec = shell("if nexists /nothing\nmkdir /a\nelse\nendif\nendif");
		assertEquals("endif expected!", exec.getResult());
		assertEquals("Usage: setpos CONTAINER OBJECT POSITION", shell("setpos /Courses").getResult());
		// mkdir on an existing path fails and stops the script, so the later mkdir /b never runs.
		exec = shell("mkdir /Courses/Java\nmkdir /b");
		assertFalse(exec.isSuccessful());
		assertEquals("", ls("/b"));
		// a group name that is taken
		assertFalse(shell("addgroup Students").isSuccessful());
		String groups = ls("/groups/*");
		// indexOf equal to lastIndexOf means Students is listed only once.
		assertEquals(groups, groups.indexOf("Students"), groups.lastIndexOf("Students"));
	}

	/**
	 * The timeout ends the test after a minute if the self-referencing macro keeps the script from
	 * returning.
	 */
	@Test(timeout = 60000)
	public void shellScriptWithAMacroThatHoldsItsOwnNameAndAFalseIfOnItsLastLine() throws Exception {
		// The macro's value refers to its own name; the script must still end and succeed.
		Execute exec = shell("define DIR \"$DIR$/sub\"\nlog INFO $DIR$");
		assertTrue((String) exec.getResult(), exec.isSuccessful());
		// the skipped block reaches the end of the script without an exception
		shell("if exists /nothing");
	}

	@Test
	public void localLoginsDisabledAccountsAndLogoutsAreAudited() throws Exception {
		assertTrue(shell("adduser -l Lenz -f Lea -login lea -pwd leapw\nadduser -l Vogt -f Veit -login veit -pwd veitpw\nmember -g /groups/Users -l lea").isSuccessful());
		// Earlier tests may already have written failed logins, so the count is taken as a
		// baseline first.
		int failed = audits("FailedLoginAction").size();
		assertFalse(loggedIn(login("lea", "wrong")));
		assertTrue(loggedIn(login("lea", "leapw")));
		// Logs out through the Logout entry of the top bar of the session just opened.
		String logout = PlatformStartTest.get((String) PlatformStartTest.topBar(PlatformStartTest.get(top, null)).get("Logout"), null);
		assertTrue(logout, logout.contains("User logged out successfully."));

		// the administrator makes veit inactive in his properties in the Explorer
		login("admin", "welearn");
		// The Explorer opens directly in /users through the mncd parameter.
		String users = start("/system/topmenu/Explorer", "&mncd=/users");
		String veit = row(users, "veit");
		// The row is selected first and then sent again with the Properties button, as the page
		// expects.
		users = submit(users, veit);
		String properties = popup(submit(users, button(users, "Properties") + "&" + veit));
		assertTrue(properties, properties.contains("checkbox") && properties.contains(">Active<"));
		// submit sends only hidden and text fields, and an unchecked checkbox is not posted, so
		// pressing OK clears Active.
		submit(properties, button(properties, "OK"));
		assertFalse(((Person) object("/users/veit")).isEnabled());
		assertFalse(loggedIn(login("veit", "veitpw")));
		// Two failed logins were added: the wrong password and the login of the inactive account.
		assertEquals(failed + 2, audits("FailedLoginAction").size());

		// a session that times out is logged out as well
		assertTrue(loggedIn(login("lea", "leapw")));
		SessionHandler sessions = ((WebAppContext) server.getHandler()).getSessionHandler();
		((DefaultSessionIdManager) server.getSessionIdManager()).getSessionHouseKeeper().setIntervalSec(1);
		// After the fresh login the cookie store holds this session's cookie; its value is mapped
		// to the session id.
		HttpCookie cookie = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0);
		HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(cookie.getValue()));
		session.setMaxInactiveInterval(1);
		// complete releases the request's hold on the session so that the housekeeper may expire
		// it.
		sessions.complete(session);
		List kinds = null;
		// Polls up to 50 times at 200 ms until two logout records exist, ordered by time.
		for (int i = 0; i < 50 && (kinds = audits("select l.terminationType from LogoutAction l order by l.timestamp")).size() < 2; i++) {
			Thread.sleep(200);
		}
		// The explicit logout comes first, then the one caused by the timeout.
		assertEquals(Arrays.asList(new Integer[] {LogoutAction.EXPLICIT_SESSION_TERMINATION, LogoutAction.TIMEOUT_SESSION_TERMINATION}), kinds);
	}

	@Test
	public void ldapImportAndLdapLoginsInBothModesWithLocalFallback() throws Exception {
		// The captions are sent with the padding spaces that the buttons carry.
		String next = "next=" + URLEncoder.encode("    Next >>    ", "UTF-8");
		String finish = "finish=" + URLEncoder.encode("     Finish    ", "UTF-8");
		// max is imported with his directory password; lisa keeps authenticating at the directory
		login("admin", "welearn");
		String page = submit(start("/system/topmenu/Control Panel/Import Users from LDAP"), next + "&ldapMethod=ldapMethodImport");
		// Import mode: the password is taken from the userPassword attribute, and the filter
		// selects one user by uid.
		page = submit(page, next + "&ldapServer=localhost:" + ldap.getListenPort() + "&ldapConnUsername=cn%3Dadmin%2Cdc%3Dexample%2Cdc%3Dorg"
				+ "&ldapConnPassword=admin&ldapUsernameKey=uid&ldapPasswordMethod=ldapPasswordMethodImport&ldapPasswordKey=userPassword"
				+ "&ldapFirstnameKey=givenName&ldapLastnameKey=sn&ldapFilter=(uid%3Dmax)&ldapContext=" + URLEncoder.encode(LdapTestDirectory.PEOPLE, "UTF-8"));
		// The preview row lists last name, first name, login and imported password.
		assertTrue(text(page), text(page).contains("Moser Max max maxpw"));
		// Finish adds the Users group and a home folder.
		page = submit(submit(page, next), finish + "&ldapModifyHome=yes&ldapGroups=Users");
		assertTrue(text(page), text(page).contains("Moser Max max maxpw created"));
		submit(page, "cancel=" + URLEncoder.encode("     Close     ", "UTF-8"));

		// Authenticate mode starts with the bind user from the settings already filled in.
		page = submit(start("/system/topmenu/Control Panel/Import Users from LDAP"), next + "&ldapMethod=ldapMethodAuthenticate");
		assertTrue(text(page), text(page).contains("Username to bind against LDAP: cn=admin,dc=example,dc=org"));
		page = submit(submit(page, next + "&ldapFilter=(uid%3Dlisa)"), next);
		// With local authentication off and a local password added, the page shows a generated
		// password, which the next line reads.
		page = submit(page, finish + "&ldapModifyHome=yes&ldapGroups=Users&ldapLocalAuth=no&ldapAddLocalAuth=yes");
		String local = PlatformStartTest.find(text(page), "Lang Lisa lisa (\\S+) created");
		assertTrue(((Group) object("/groups/Users")).containsMember((Person) object("/users/lisa")));

		// the settings name a server looked up with a bind user and the user's password attribute
		assertTrue(loggedIn(login("lisa", "lisapw")));
		assertTrue(text(login("lisa", local)), text(login("lisa", local)).contains("LDAP user authentication was not successful"));
		// Active Directory: the user is found by principal name and binds with his own DN
		BaseConfiguration settings = new BaseConfiguration();
		settings.setProperty("ldap.type", "active_directory");
		settings.setProperty("ldap.server", "localhost:" + ldap.getListenPort());
		settings.setProperty("ldap.context", LdapTestDirectory.PEOPLE);
		settings.setProperty("ldap.username", "cn=admin," + LdapTestDirectory.BASE);
		settings.setProperty("ldap.password", "admin");
		settings.setProperty("ldap.userprincipal_template", "$USERNAME$@example.org");
		LdapGlobalConfig.initialize(settings);
		assertTrue(loggedIn(login("lisa", "lisapw")));
		// Another user's directory password is refused.
		assertFalse(loggedIn(login("lisa", "maxpw")));
		// an unreachable directory lets lisa in with her local password, the imported max anyway
		settings.setProperty("ldap.server", "localhost:1");
		LdapGlobalConfig.initialize(settings);
		// Without the directory, the user who authenticates there gets in only with the local
		// password; the imported user logs in with the imported one.
		assertFalse(loggedIn(login("lisa", "lisapw")));
		assertTrue(loggedIn(login("lisa", local)));
		assertTrue(loggedIn(login("max", "maxpw")));
	}

	@Test
	public void userListFromCsvWithABadRow() throws Exception {
		login("admin", "welearn");
		// Each row is login;password;last name;first name;groups. The third row lacks required
		// fields, so the page reports empty fields.
		String page = submit(start("/system/topmenu/Control Panel/Add Users from a List"), "next=" + URLEncoder.encode("    Next >>    ", "UTF-8")
				+ "&addusersDataSource=fromTextArea&addusersTextarea=" + URLEncoder.encode("eva;evapw;Ebner;Eva;Users\nfritz;?;Fuchs;Fritz;Users;Administrators\n;nopw;;Broken", "UTF-8"));
		assertTrue(page, text(page).contains("Some required fields are empty!"));
		// Removes the broken row by its selection value, found by the text after it in the same
		// row.
		page = submit(page, "adduserDelSelected=" + URLEncoder.encode("Remove selected users from list", "UTF-8") + "&adduserImportDelUser=" + PlatformStartTest.find(page, "(?s)value=\"(\\d+)\">((?!<input).)*Broken"));
		// The row with "?" as password gets one shown on the page, which the test reads back for
		// the login below.
		String fritz = PlatformStartTest.find(text(page), "Fuchs Fritz fritz (\\S+) ");
		// Next and then Finish, with home folders created.
		page = submit(submit(page, "next=" + URLEncoder.encode("    Next >>    ", "UTF-8")), "finish=" + URLEncoder.encode("     Finish    ", "UTF-8") + "&adduserModifyHome=yes");
		assertTrue(text(page), text(page).contains("Ebner Eva eva evapw Users created"));
		// Only the row that lists Administrators puts its user into that group.
		assertTrue(((Group) object("/groups/Administrators")).containsMember((Person) object("/users/fritz")));
		assertFalse(((Group) object("/groups/Administrators")).containsMember((Person) object("/users/eva")));
		assertEquals(object("/home/eva"), ((Person) object("/users/eva")).getHomeDirectory());
		assertTrue(loggedIn(login("fritz", fritz)));
		assertTrue(loggedIn(login("eva", "evapw")));
	}

	@Test
	public void userAndGroupWizardsAndTheGroupManager() throws Exception {
		login("admin", "welearn");
		String page = start("/system/topmenu/Control Panel/Add User");
		List fields = new ArrayList();
		// Collects the wizard's text and password fields in page order, each ending with "=" so
		// that a value can be appended.
		for (Matcher m = Pattern.compile("<input type=\"(?:text|password)\" name=\"(wWdg_c\\d+)\"").matcher(page); m.find();) {
			fields.add(m.group(1) + "=");
		}
		// The order is taken to be login, password, repeated password, last name, first name.
		page = submit(page, button(page, "Next &gt;&gt;") + "&" + fields.get(0) + "dora&" + fields.get(1) + "dorapw&" + fields.get(2) + "dorapw&"
				+ fields.get(3) + "Dorn&" + fields.get(4) + "Dora");
		page = submit(page, button(page, "Finish"));
		assertTrue(text(page), text(page).contains("Wizard finished Login dora Last name Dorn First name Dora Home folder /home/dora"));

		page = start("/system/topmenu/Control Panel/Add Group");
		page = submit(page, button(page, "Next &gt;&gt;") + "&" + PlatformStartTest.find(page, "<input type=\"text\" name=\"(wWdg_c\\d+)\"") + "=Readers");
		// Add user opens a selection popup; OK with the row selected adds that user to the group.
		String select = popup(submit(page, button(page, "Add user")));
		submit(select, button(select, "OK") + "&" + row(select, "dora"));
		// Posting the wizard page again with no extra fields lets it show the member added in the
		// popup before Finish.
		page = submit(page, "");
		page = submit(page, button(page, "Finish"));
		assertTrue(text(page), text(page).contains("Wizard finished Name Readers"));
		Group readers = (Group) object("/groups/Readers");
		assertTrue(readers.containsMember((Person) object("/users/dora")));

		// the group's own window removes the member after asking
		page = start("/groups/Readers");
		// Selects the member's row in the group's own window, then sends the selection again with
		// Remove member.
		page = submit(page, row(page, "dora"));
		String ask = popup(submit(page, button(page, "Remove member") + "&" + row(page, "dora")));
		assertTrue(text(ask), text(ask).contains("You are about to remove the 1 member(s) selected."));
		submit(ask, button(ask, "OK"));
		assertFalse(((Group) object("/groups/Readers")).containsMember((Person) object("/users/dora")));
		// Removing the user from the group keeps the account, so the login still works.
		assertTrue(loggedIn(login("dora", "dorapw")));
	}

	@Test
	public void legacyUserManagerAndChangingTheOwnPassword() throws Exception {
		// The legacy user manager does not exist until this test creates it.
		assertTrue(shell("mkobj at.jku.fim.welearn.objects.user.UserManager /system/UserManager").isSuccessful());
		login("admin", "welearn");
		String page = submit(start("/system/UserManager"), "umselected=umadduser");
		// The manager's form takes names, login, password and an e-mail address in one post.
		page = submit(page, "umfirst=Gina&umlast=Graf&umlogin=gina&umpwd=ginapw&umemail=gina%40example.org&submit=OK");
		assertTrue(page, page.contains("Adding user finshed"));
		assertTrue(ls("/users/g*").startsWith("gina"));

		// The new user is added to Users before logging in.
		assertTrue(shell("member -g /groups/Users -l gina").isSuccessful());
		assertTrue(loggedIn(login("gina", "ginapw")));
		page = start("/system/topmenu/My Settings/Change Password");
		// The three password fields come in the order current, new and repeated. Each find moves
		// to the next one.
		Matcher fields = Pattern.compile("<input type=\"password\" name=\"(wWdg_c\\d+)\"").matcher(page);
		StringBuffer form = new StringBuffer(button(page, "Change password"));
		for (String value : new String[] {"ginapw", "newpw1", "newpw1"}) {
			fields.find();
			form.append('&').append(fields.group(1)).append('=').append(value);
		}
		assertTrue(text(submit(page, form.toString())).contains("The user password has been changed."));
		assertFalse(loggedIn(login("gina", "ginapw")));
		assertTrue(loggedIn(login("gina", "newpw1")));
		// Exactly one record, so no other test in this class changes a password.
		assertEquals(1, audits("PasswordChangeAction").size());
	}

	@Test
	public void contentPackagesDeployedAtTheStartAndMigratedFromAnOldUploadsFolder() throws Exception {
		// The deployment report that setup kept.
		assertTrue(text(deployment), text(deployment).contains("Deployed 'Intro.zip' to '/Courses' as 'Intro'"));
		// The package without a manifest became an uploaded folder.
		assertTrue(object("/Courses/Site") instanceof UploadedFolder);
		// mutableInstance gives an instance whose path may be changed.
		CpsView2 course = (CpsView2) object("/Courses/Intro").mutableInstance();
		File uploads = new File(course.getPath()).getParentFile();
		// The temporary folder has the same name as the package folder, as an older uploads folder
		// would have held it.
		File old = new File(Files.createTempDirectory("uploads21").toFile(), new File(course.getPath()).getName());
		old.mkdir();
		Files.copy(new File(course.getPath(), "imsmanifest.xml").toPath(), new File(old, "imsmanifest.xml").toPath());
		course.setPath(old.getPath());

		new WeLearn21xObjectUpdate().update(new File(webapp, "WEB-INF/data/persistence"), uploads);
		// The update points the package at the folder of that name inside the current uploads
		// folder.
		assertEquals(new File(uploads, old.getName()).getPath(), ((CpsView2) object("/Courses/Intro")).getPath());
	}

	@Test
	public void versionUpdatesOfA221InstallationRunTheirScripts() throws Exception {
		// Removes the objects that the version scripts create and installs the 2.2.1 version
		// object, so the updater treats the platform as that version.
		assertTrue(shell("del /system/sbin/changeright\ndel \"/system/topmenu/Control Panel/New Run-Once Object\"\ndel /system/version\n"
				+ "mkobj at.jku.fim.welearn.system.update.Version_2_2_1 /system/version").isSuccessful());
		// After the scripts have run, the version object is the 2.3.1 one and the removed objects
		// exist again.
		Updater.update(((WebAppContext) server.getHandler()).getServletContext());
		assertTrue(object("/system/version") instanceof Version_2_3_1);
		assertTrue(object("/system/sbin/changeright") instanceof ChangeRight);
		assertTrue(object("/system/topmenu/Control Panel/New Run-Once Object") != null);
	}

	@Test
	public void adduserWithARelativeHomeAndSkeletonLeavesTheShellInItsFolder() throws Exception {
		// The relative home "home" lies under "/"; afterwards the script is still in "/", so Later
		// is created at the root.
		assertTrue(shell("adduser -l Ott -f Olga -login olga -pwd olgapw -home home\nmkdir Later").isSuccessful());
		assertEquals("", ls("/home/Later"));
		// Listing the folder itself prints its name with a colon and, being empty, nothing else.
		assertEquals("Later:", ls("/Later"));
		// The skeleton folder's content is copied into the new home, as the listing of the home
		// shows.
		Execute exec = shell("mkdir /Skeleton\nmkobj at.jku.fim.welearn.objects.InfoText /Skeleton/Welcome\n"
				+ "adduser -l Pohl -f Paul -login paul -pwd paulpw -home home -skel Skeleton");
		assertTrue((String) exec.getResult(), exec.isSuccessful());
		assertEquals("Welcome", ls("/home/paul/*"));
	}

	@Test
	public void mvRefusesAFolderHoldingAnObjectOfTheSameName() throws Exception {
		assertTrue(shell("mkdir /Drafts\nmkdir /Final\nmkobj at.jku.fim.welearn.objects.InfoText /Drafts/Notes\n"
				+ "mkobj at.jku.fim.welearn.objects.InfoText /Final/Notes").isSuccessful());
		// The target already holds an object named Notes, so mv fails and both folders keep their
		// own.
		assertFalse(shell("mv /Drafts/Notes /Final").isSuccessful());
		assertEquals("Notes", ls("/Drafts/*"));
		assertEquals("Notes", ls("/Final/*"));
	}
}
