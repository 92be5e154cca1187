/*
 * Starts one platform with an upload size limit and builds a course tree with one setup script:
 * menus, templates, a link, shortcuts, a desktop and a task bar. Then it logs in as admin. Tests
 * drive the content objects over HTTP in that cookie session and check pages, exports and audit
 * counts. Widget pages are forms whose buttons are named by command ids. The helpers find an id by
 * pattern, then post it as "=true" together with the page's hidden fields. Objects and audit
 * records persist across tests, so counts refer to objects that only one test creates.
 */
package at.jku.fim.welearn.system;

import static at.jku.fim.welearn.system.AdministrationJobsTest.object;
import static at.jku.fim.welearn.system.AdministrationJobsTest.text;
import static at.jku.fim.welearn.system.PlatformStartTest.all;
import static at.jku.fim.welearn.system.PlatformStartTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The content objects on a started platform, driven over HTTP as admin: forum, calendar, message
 * board, info board and announcements, links, menus, run-once objects and the window manager.
 */
public class ContentJobsTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		File webapp = PlatformStartTest.copyWebapp();
		Launcher.writeFirstRunConfiguration(webapp);
		File config = new File(webapp, Launcher.USER_CONFIG);
		// Inserts max_size 1 right after the opening uploads tag; the upload test treats it as a 1
		// MB limit.
		java.nio.file.Files.write(config.toPath(), new String(java.nio.file.Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
				.replace("<uploads>", "<uploads><max_size>1</max_size>").getBytes(StandardCharsets.UTF_8));
		server = Launcher.createServer(webapp, 0);
		server.start();
		// Reads the port chosen by the first connector.
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/welearn";
		String M = "at.jku.fim.welearn.objects.menus.", O = "at.jku.fim.welearn.objects.";
		// Copies of the templates fill the menu C1. The link points back at the platform with
		// "?linked", setpos puts it first, and the sub-menu holds HelloWorld and a shortcut to the
		// forum. The desktop links HelloWorld and the version object.
		shell("mkobj " + M + "Menu /Courses/C1\ncp /system/templates/Forum /Courses/C1/Forum\n"
				+ "cp /system/templates/Calendar /Courses/C1/Calendar\ncp \"/system/templates/Message Board\" /Courses/C1/Board\n"
				+ "cp \"/system/templates/Info Board\" /Courses/C1/Infos\ncp \"/system/templates/Info Text\" /Courses/C1/Infos/Note\n"
				+ "setprop /Courses/C1/Infos/Note title Exams\n"
				+ "cp /system/templates/Link /Courses/C1/Link\nsetprop /Courses/C1/Link url " + base + "?linked\n"
				+ "mkobj " + M + "Menu /Courses/C1/Sub\nmkobj " + O + "HelloWorld /Courses/C1/Sub/Hello\n"
				+ "ln /Courses/C1/Forum /Courses/C1/Sub/Shortcut\nsetpos /Courses/C1 Link 0\n"
				+ "mkobj at.jku.fim.pondbridge.PONDLocation /Courses/C1/Pond\nmkobj " + O + "HelloWorld /Courses/Greeting\n"
				+ "mkobj " + M + "Desktop /Courses/Desk\nln /Courses/C1/Sub/Hello /Courses/Desk/Hello\nln /system/version /Courses/Desk/Version\n"
				+ "mkobj at.jku.fim.welearn.objects.winman.SimpleTaskBar /Courses/Tasks");
		// Admin session cookie, kept in the default CookieHandler, for the tests that do not log
		// in themselves.
		login();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void forumTopicsMessagesAttachmentSortingAndExport() throws Exception {
		// a new forum from the template, made in the Explorer beside the one the setup copied
		String page = explorer(new String[] {"Courses", "C1"});
		// New Object opens a type list; the Forum option and Create are posted in one request.
		page = widget(page, PlatformStartTest.find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button-caption\">New Object<") + "=true");
		widget(page, PlatformStartTest.find(page, "<select name=\"(wWdg_c\\d+_value)\"") + "=" + PlatformStartTest.find(page, "<option value=\"(\\d+)\">Forum")
				+ "&" + PlatformStartTest.find(page, "value=\"Create\" onClick=\"javascript:command\\('(\\w+)'") + "=true");
		// A Forum already exists in C1, so the new one is named "Forum (1)".
		String forum = open("/Courses/C1/Forum (1)");
		// Dropping the rc parameter makes one URL reusable for every later forum command.
		String url = PlatformStartTest.formAction(forum).replaceAll("&rc=\\d+", "");
		for (int i = 0; i < 2; i++) {
			get(url, "wlcmd=" + enc("Add a new topic"));
			forum = get(url, "wlcmd=" + enc("Add this topic") + "&title=" + (i == 0 ? "Alpha" : "Beta") + "&description=Topic" + i);
		}
		// Topics are listed newest first, followed by the main discussion topic.
		assertEquals("[Beta, Alpha, Main discussion topic.]", all(forum, "dfShowTopic[^>]*>([^<]+)<").toString());
		String beta = PlatformStartTest.find(forum, "selectedTopic=(\\w+)&[^>]*>Beta<");
		get(url, "wlcmd=" + enc("Remove selected") + "&selectedTopic=" + beta);
		// Remove selected asks first; Remove this topic confirms.
		forum = get(url, "wlcmd=" + enc("Remove this topic"));
		assertEquals("[Alpha, Main discussion topic.]", all(forum, "dfShowTopic[^>]*>([^<]+)<").toString());

		get(PlatformStartTest.find(forum, "href=\"([^\"]+)\">Alpha<"), null);
		File notes = File.createTempFile("notes", ".txt");
		java.nio.file.Files.write(notes.toPath(), "attached notes".getBytes(StandardCharsets.UTF_8));
		String topic = null;
		for (int i = 0; i < 2; i++) {
			get(url, "wlcmd=" + enc("Post a new message"));
			// Two messages with the same attachment are sent as multipart posts.
			topic = multipart(url, new Object[] {"subject", i == 0 ? "Hello" : "Apple", "body", "Message " + i, "attachment", notes, "wlcmd", "Add this message"});
		}
		String message = get(PlatformStartTest.find(topic, "href=\"([^\"]+)\">Hello<"), null);
		assertTrue(message, text(message).contains("Message 0"));
		// The attachment is served under wldata with the uploaded content.
		assertEquals("attached notes", get(PlatformStartTest.find(message, "href=\"([^\"]+/wldata/[^\"]+)\""), null));
		get(url, "wlcmd=" + enc("Post a new reply"));
		multipart(url, new Object[] {"subject", "Re: Hello", "body", "A reply", "wlcmd", "Add this message"});
		get(url, "wlcmd=dfReturnToTopic");
		// Sorting by subject lists only the topic's two messages, not the reply.
		assertEquals("[Apple, Hello]", all(get(url, "wlcmd=dfSortBy&sortingOrder=subjectAscending"), "dfShowMessage[^>]*>([^<]+)<").toString());
		assertEquals("[Hello, Apple]", all(get(url, "wlcmd=dfSortBy&sortingOrder=subjectDescending"), "dfShowMessage[^>]*>([^<]+)<").toString());
		// Two messages and one reply; no other test creates forum messages.
		assertEquals(3, audited("ForumCreateMessageAction"));

		List entries = export("/Courses/C1/Forum (1)");
		// the forum's page, its style sheet, two topics and three messages
		assertEquals(entries.toString(), 7, entries.size());
		assertTrue(entries.toString(), entries.get(0).equals("Forum (1).html") && ((String) entries.get(1)).endsWith("/forum.css"));
	}

	@Test
	public void calendarWeeklyEventWithAnExcludedDayAndExport() throws Exception {
		String url = PlatformStartTest.formAction(open("/Courses/C1/Calendar")).replaceAll("&rc=\\d+", "");
		get(url, "wlcmd=" + enc("Add a new event"));
		// Dates are day/month/year. The reccMode and reccWeekly values are the form's recurrence
		// settings.
		String event = "&title=Lecture&description=Weekly&date=07%2F12%2F2026&enddate=31%2F01%2F2027&startTime=10%3A00&endTime=12%3A00"
				+ "&reccModeOld=1&reccMode=1&reccWeekly=2&reccModExclusions=1";
		get(url, "wlcmd=" + enc("Define recurrences") + event);
		// With exclusions requested, adding the event shows the list of recurrent dates, eight of
		// them.
		String exclusions = get(url, "wlcmd=" + enc("Add this event") + event);
		List dates = all(exclusions, "<option value=\"(\\d+)\">");
		assertEquals(8, dates.size());
		// Excluding the third offered date moves it into the excluded dates.
		exclusions = get(url, "wlcmd=" + enc("--> exclude date -->") + "&recurrentDates=" + dates.get(2));
		assertTrue(text(exclusions), text(exclusions).contains("Excluded dates 21/12/2026"));
		get(url, "wlcmd=" + enc("Close Page"));

		String december = get(url, "wlcmd=Change&cYear=2026&cMonth=11");
		List shown = all(december, "(cSelectedEvent=[^\"]+)\"");
		// The month view shows three occurrences; the second has its details opened.
		assertEquals(3, shown.size());
		String details = text(get(url, "wlcmd=cShowEvent&" + shown.get(1)));
		// Seven recurrences remain of eight after one exclusion.
		assertTrue(details, details.contains("Monday, 14/12/2026, 10:00-12:00") && details.contains("Number of recurrences: 7"));
		assertEquals(1, audited("CalendarCreateEventAction"));

		List entries = export("/Courses/C1/Calendar");
		// Four entries, with the style sheet second and the recurrence icon third.
		assertTrue(entries.toString(), entries.size() == 4 && ((String) entries.get(1)).endsWith("calendar.css")
				&& ((String) entries.get(2)).endsWith("recurrence.gif"));
	}

	@Test
	public void messageBoardPostDeleteSortAndAutoRefresh() throws Exception {
		// The board's base URL comes from its newMessage link, without rc.
		String url = PlatformStartTest.find(open("/Courses/C1/Board"), "href=\"([^\"]+)&msgb_cmd=newMessage\"").replaceAll("&rc=\\d+", "");
		for (int i = 1; i <= 3; i++) {
			// Each body holds a web address inside an attribute, to check that it is not turned
			// into a link.
			post(get(url + "&msgb_cmd=newMessage", null), "msgb_cmd=" + enc("Post this message") + "&title=Post" + i + "&body=" + enc("<span title=\"see http://example.org/\">Body" + i + "</span>"));
		}
		String board = get(url + "&msgb_cmd=refresh", null);
		assertEquals("[Post3, Post2, Post1]", all(text(board), "(Post\\d)").toString());
		// a web address in an attribute of the body's markup stays in the attribute
		assertTrue(board, board.contains("<span title=\"see http://example.org/\">Body1</span>"));
		// the newest post comes first, with its delete link
		String confirm = get(PlatformStartTest.find(board, "href=\"([^\"]+msgb_cmd=delete)\""), null);
		assertTrue(confirm, text(confirm).contains("remove the message entitled 'Post3'"));
		// The confirmation page carries the message's id in the hidden delObj field.
		board = post(confirm, "msgb_cmd=" + enc("Remove this message") + "&delObj=" + PlatformStartTest.find(confirm, "name=\"delObj\" value=\"(\\w+)\""));
		assertEquals("[Post2, Post1]", all(text(board), "(Post\\d)").toString());
		assertEquals("[Post1, Post2]", all(text(get(url + "&msgb_cmd=sortAscending", null)), "(Post\\d)").toString());
		// Auto-refresh adds a setTimeout reload script; switching it off removes it.
		assertTrue(get(url + "&msgb_cmd=autorefreshing_on", null).contains("setTimeout('window.location.href"));
		assertFalse(get(url + "&msgb_cmd=autorefreshing_off", null).contains("setTimeout('window.location.href"));
		assertTrue(audited("RefreshBoardAction") > 0);
	}

	@Test
	public void infoBoardAnnouncementLinkAndShortcut() throws Exception {
		String board = open("/Courses/C1/Infos");
		// The note is shown under the title set in setup, with the template's default text.
		assertTrue(board, board.contains(">Exams<") && text(board).contains("Exams Text of this information."));
		List entries = export("/Courses/C1/Infos");
		assertTrue(entries.toString(), entries.contains("Infos.html") && entries.size() == 2);
		// The link object shows its URL in a frame.
		assertTrue(open("/Courses/C1/Link").contains("<frame src=\"" + base + "?linked\">"));
		assertTrue(text(open("/Courses/C1/Sub/Shortcut")).contains("Forum: Sample forum title"));

		String wizard = controlPanel("New Announcement");
		List fields = all(wizard, "<(?:input type=\"text\"|textarea ) name=\"(wWdg_c\\d+)\"");
		// The first three fields are the name, title and text of the announcement.
		String done = widget(wizard, fields.get(0) + "=exam&" + fields.get(1) + "=Exam+week&" + fields.get(2) + "=No+lectures&"
				+ PlatformStartTest.find(wizard, "value=\"\\s+Finish\\s+\" onClick=\"javascript:command\\('(\\w+)'") + "=true");
		assertTrue(text(done), text(done).contains("Announcement ' exam ' was successfully created"));
		// A session with no login shows the announcement on the login page. login then restores
		// the admin session before the assertion.
		CookieHandler.setDefault(new CookieManager());
		String loginPage = text(get((String) topBar().get("Login"), null));
		login();
		assertTrue(loginPage, loginPage.contains("Exam week") && loginPage.contains("No lectures"));
	}

	@Test
	public void infoBoardWithAnInfoTextWithoutMessageIsExported() throws Exception {
		shell("cp \"/system/templates/Info Board\" /Courses/Blank\nmkobj at.jku.fim.welearn.objects.InfoText /Courses/Blank/Note");
		List entries = export("/Courses/Blank");
		assertTrue(entries.toString(), entries.contains("Blank.html"));
	}

	@Test
	public void desktopHelloWorldVersionAndPondLocation() throws Exception {
		String desktop = open("/Courses/Desk");
		// The desktop lists its two links in order.
		assertEquals("[Hello, Version]", all(desktop, "<a href=\"[^\"]+\">([^<]+)</a>").toString());
		assertTrue(text(get(PlatformStartTest.find(desktop, "<a href=\"([^\"]+)\">Hello<"), null)).contains("Hello, world!"));
		// its properties dialog sets the message and its color
		String hello = base + "?oid=" + object("/Courses/Greeting").getOid();
		// krnlcmd=chgprp opens the properties dialog; a reply that closes the window means it was
		// accepted.
		assertTrue(post(get(hello + "&inst=-1&krnlcmd=chgprp", null), "soname=Hello&soicon=--&hwmsg=Good+morning&hwcol=1&submit=OK").contains("self.close()"));
		assertTrue(get(hello + "&inst=-1", null).contains("<span style=\"color:#FF0000\">Good morning</span>"));
		String version = text(get(PlatformStartTest.find(desktop, "<a href=\"([^\"]+)\">Version<"), null));
		assertTrue(version, version.contains("Installed WeLearn Version") && version.contains("2.3.1"));

		// the properties window of the POND location is one window, found again by its name
		String oid = object("/Courses/C1/Pond").getOid().toString();
		// The properties window is named oid_props whatever inst is given, so the second request
		// finds the same window.
		String props = get(base + "?krnlcmd=chgprp&oid=" + oid + "&inst=-1", null);
		assertTrue(props, props.contains("name=\"wWin\" value=\"" + oid + "_props\"") && props.contains("value=\"http://localhost:8090/services/\""));
		assertTrue(get(base + "?krnlcmd=chgprp&oid=" + oid + "&inst=1", null).contains("name=\"wWin\" value=\"" + oid + "_props\""));
		props = properties("Pond");
		// The second text field of the dialog is the agent system address; the location's page
		// then shows it.
		widget(props, all(props, "<input type=\"text\" name=\"(wWdg_c\\d+)\"").get(1) + "=pond.example%3A8090&"
				+ PlatformStartTest.find(props, "value=\"   OK   \" onClick=\"javascript:command\\('(\\w+)'") + "=true");
		assertTrue(text(get(base + "?oid=" + oid + "&inst=1", null)).contains("The POND agentsystem is at the URL: http://pond.example:8090/"));
	}

	@Test
	public void courseMenuWithSubMenuReorderedEntriesAndExplorer() throws Exception {
		String outer = open("/Courses/C1");
		// The menu page is a frameset whose mnframe1 is the tree.
		String frames = get(PlatformStartTest.find(outer, "<frame src=\"([^\"]+)\""), null);
		String menu = get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+mnframe1)\""), null);
		// setpos put the link first
		assertEquals("[Link, Forum, Calendar, Board, Infos, Sub, Pond]", all(menu, "class=\"button-link\">([^<]+)<").toString());
		menu = click(menu, "Sub");
		assertEquals("[Hello, Shortcut]", all(menu, "class=\"button-link\">([^<]+)<").toString());
		// The opened sub-menu is marked selected in the tree.
		assertTrue(menu, menu.contains("class=\"tree-sub-selected\">Sub<"));
		frames = clicked(menu, "Hello");
		// The chosen entry is shown in the mnframe2 frame.
		assertTrue(text(get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\" name=\"\\w+_mnframe2\""), null)).contains("Hello, world!"));
		menu = get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+mnframe1)\""), null);
		assertTrue(audited("OpenContainerAction") > 0 && audited("ViewObjectAction") > 0);
		String upload = get(PlatformStartTest.find(clicked(menu, "Upload"), "<frame src=\"([^\"]+)\" name=\"\\w+_mnframe2\""), null);
		String field = PlatformStartTest.find(upload, "type=\"file\" name=\"(\\w+)\"");
		String start = PlatformStartTest.find(upload, "value=\"Start uploading\" onClick=\"javascript:command\\('(\\w+)'");
		// a file over the upload limit of 1 MB is refused, and nothing is added
		File large = File.createTempFile("large", ".txt");
		java.nio.file.Files.write(large.toPath(), new byte[2 * 1024 * 1024]);
		// 2 MiB exceeds the limit, so the upload is answered with 413 and nothing is added.
		multipart(PlatformStartTest.formAction(upload), new Object[] {"wWin", "mnframe2", field, large, start, "true"}, 413);
		File notes = File.createTempFile("notes", ".txt");
		multipart(PlatformStartTest.formAction(upload), new Object[] {"wWin", "mnframe2", field, notes, start, "true"});
		// Reloads the tree frame from its form action, without rc, to see the added file.
		menu = get(PlatformStartTest.find(menu, "<form action=\"([^\"]+)\"").replaceAll("&rc=\\d+", ""), null);
		assertEquals("[Hello, Shortcut, " + notes.getName() + "]", all(menu, "class=\"button-link\">([^<]+)<").toString());

		// Manage opens the Explorer on the current sub-menu.
		String explorer = PlatformStartTest.find(clicked(menu, "Manage"), "<frame src=\"([^\"]+)\" name=\"\\w+_mnframe2\"");
		explorer = get(explorer, null);
		assertTrue(explorer, explorer.contains("<b>Sub</b>") && explorer.contains(">Hello<") && explorer.contains(">Shortcut<"));
	}

	@Test
	public void runOnceInfoTextShownOnceAfterLogin() throws Exception {
		String wizard = controlPanel("New Run-Once Info Text");
		List fields = all(wizard, "<(?:input type=\"text\"|textarea ) name=\"(wWdg_c\\d+)\"");
		// Also posts the field whose true option is checked in the wizard.
		String done = widget(wizard, fields.get(0) + "=welcome&" + fields.get(1) + "=Welcome&" + fields.get(2) + "=Read+this+once&"
				+ PlatformStartTest.find(wizard, "name=\"(wWdg_c\\d+_value)\" value=\"true\" checked") + "=true&"
				+ PlatformStartTest.find(wizard, "value=\"\\s+Finish\\s+\" onClick=\"javascript:command\\('(\\w+)'") + "=true");
		assertTrue(text(done), text(done).contains("First Login Message ' welcome ' was successfully created"));

		// After login the page redirects to the run-once object before the desktop.
		String frames = get(PlatformStartTest.find(login(), "document.location.href=\"([^\"]+execOnceObjToShow_0[^\"]+)\""), null);
		// the top bar offers only Logout until the message is accepted
		assertEquals("[Logout]", topBar().keySet().toString());
		frames = get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\""), null);
		assertTrue(text(get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\" name=\"\\w+_execOnceFrame2\""), null)).contains("Welcome Read this once"));
		String question = get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\" name=\"\\w+_execOnceFrame1\""), null);
		String accepted = widget(question, PlatformStartTest.find(question, "value=\"Accept\" onClick=\"javascript:command\\('(\\w+)'") + "=true");
		// Accepting answers with a redirect; afterwards the full top bar is back and later logins
		// go straight to the desktop.
		assertTrue(accepted, accepted.contains("document.location.href"));
		assertTrue(topBar().containsKey("Explorer"));
		assertFalse(login().contains("execOnceObjToShow"));
	}

	@Test
	public void windowManagerStartsSwitchesAndStopsWindowsFromTheTaskBar() throws Exception {
		// A fresh login so the window manager's list starts from this session.
		login();
		assertTrue(get((String) topBar().get("Explorer"), null).contains("<title>Explorer</title>"));
		// the task bar starts its first child, switches to an active object and stops it (X)
		String tasks = open("/Courses/Tasks");
		// The Explorer is the active window, shown in brackets with a stop link.
		assertTrue(tasks, tasks.matches("(?s).*\\(\\s*Explorer\\s*\\[\\s*<a href=\"[^\"]+wlwm_stop.*"));
		assertTrue(text(get(PlatformStartTest.find(tasks, "<a href=\"([^\"]+wlwm_start[^\"]+)\"[^>]*>Hello World<"), null)).contains("Hello, world!"));
		tasks = open("/Courses/Tasks");
		// Starting Hello World from the task bar makes it the active window.
		assertTrue(tasks, tasks.matches("(?s).*\\(\\s*Hello World\\s*\\[.*"));
		assertTrue(get(PlatformStartTest.find(tasks, "<a href=\"([^\"]+wlwm_switch[^\"]+)\"[^>]*>Explorer<"), null).contains("<title>Explorer</title>"));
		get(PlatformStartTest.find(open("/Courses/Tasks"), "Explorer\\s*\\[\\s*<a href=\"([^\"]+wlwm_stop[^\"]+)\""), null);
		tasks = text(open("/Courses/Tasks"));
		assertTrue(tasks, tasks.contains("Hello World") && !tasks.contains("Explorer"));
	}

	@Test
	public void contentPackageTreeItemsAndMetadata() throws Exception {
		File cps = java.nio.file.Files.createTempDirectory("cps").toFile();
		// The manifest has one item with a nested child, each pointing at its own page, and a
		// title in its metadata.
		java.nio.file.Files.write(new File(cps, "imsmanifest.xml").toPath(), ("<manifest identifier=\"M\" xmlns=\"http://www.imsglobal.org/xsd/imscp_v1p1\""
				+ " xmlns:imsmd=\"http://www.imsglobal.org/xsd/imsmd_v1p2\"><metadata><schema>IMS Content</schema><schemaversion>1.1.3</schemaversion>"
				+ "<imsmd:lom><imsmd:general><imsmd:title><imsmd:langstring>Java course</imsmd:langstring></imsmd:title></imsmd:general></imsmd:lom>"
				+ "</metadata><organizations default=\"O\"><organization identifier=\"O\"><title>Java</title><item identifier=\"I1\" identifierref=\"R1\">"
				+ "<title>Intro</title><item identifier=\"I2\" identifierref=\"R2\"><title>Details</title></item></item></organization></organizations>"
				+ "<resources><resource identifier=\"R1\" type=\"webcontent\" href=\"intro.html\"/><resource identifier=\"R2\" type=\"webcontent\""
				+ " href=\"details.html\"/></resources></manifest>").getBytes(StandardCharsets.UTF_8));
		java.nio.file.Files.write(new File(cps, "intro.html").toPath(), "Introduction page".getBytes(StandardCharsets.UTF_8));
		java.nio.file.Files.write(new File(cps, "details.html").toPath(), "Details page".getBytes(StandardCharsets.UTF_8));
		shell("mkobj at.jku.fim.welearn.objects.CpsView2 /Courses/C1/Package\nsetprop /Courses/C1/Package path \"" + cps.getPath() + "\"");

		String frames = open("/Courses/C1/Package");
		// The viewer's output frame shows the first item's page.
		assertEquals("Introduction page", get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\" name=\"\\w+_output\""), null));
		String tree = get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\""), null);
		String expand = PlatformStartTest.find(tree, "command\\('(wWdg_c\\d+)_action', 'expand-1'\\)");
		// expand-1 opens the first item, and its child can then be selected by its select id.
		tree = widget(tree, expand + "=true&" + expand + "_action=expand-1");
		String details = widget(tree, expand + "=true&" + expand + "_action=" + PlatformStartTest.find(tree, "'(select-\\d+)'\\);\" class=\"tree-sub\">Details<"));
		assertEquals("Details page", get(PlatformStartTest.find(details, "openWindow\\('([^']+)'"), null));
		assertTrue(audited("CPSItemViewAction") > 0);
		String metadata = widget(details, PlatformStartTest.find(details, "command\\('(wWdg_c\\d+)'\\);\" class=\"button-link\">Manifest metadata<") + "=true");
		metadata = text(get(PlatformStartTest.find(metadata, "openWindow\\('([^']+)'"), null));
		assertTrue(metadata, metadata.contains("title Java course"));
		// the Explorer's properties dialog of the package manages its files
		String properties = properties("Package");
		// Manage files opens a window that lists the package's files.
		String files = widget(properties, PlatformStartTest.find(properties, "value=\"Manage files\" onClick=\"javascript:command\\('(\\w+)'") + "=true");
		files = text(get(PlatformStartTest.find(files, "openWindow\\('([^']+)'"), null));
		assertTrue(files, files.contains("Manage files for CPS package: Package") && files.contains("intro.html") && files.contains("imsmanifest.xml"));
	}

	@Test
	public void contentPackageFilesAddedRemovedAndReplacedWithTheUpdateWizard() throws Exception {
		File cps = java.nio.file.Files.createTempDirectory("cps").toFile(), upload = File.createTempFile("new", ".html");
		new File(cps, "pics").mkdir();
		String[] files = {"imsmanifest.xml", "<manifest identifier=\"M\" xmlns=\"http://www.imsglobal.org/xsd/imscp_v1p1\"><organizations default=\"O\"><organization identifier=\"O\">"
				+ "<item identifier=\"I\" identifierref=\"R\"><title>Intro</title></item></organization></organizations><resources><resource identifier=\"R\""
				+ " type=\"webcontent\" href=\"intro.html\"/></resources></manifest>", "intro.html", "Old intro", "pics/old.txt", "old"};
		for (int i = 0; i < files.length; i += 2) {
			java.nio.file.Files.write(new File(cps, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		java.nio.file.Files.write(upload.toPath(), "New page".getBytes(StandardCharsets.UTF_8));
		shell("mkobj at.jku.fim.welearn.objects.CpsView2 /Courses/C1/Updated\nsetprop /Courses/C1/Updated path \"" + cps.getPath() + "\"");
		// the Explorer's properties dialog of the package opens the wizard in a window of its own; each start is a new wizard
		String properties = properties("Updated");
		// The wizard's URL comes from the openWindow call; each fetch of it starts a new wizard.
		String start = PlatformStartTest.find(widget(properties, PlatformStartTest.find(properties, "value=\"Update package\" onClick=\"javascript:command\\('(\\w+)'") + "=true"), "openWindow\\('([^']+)'");
		String next = "&next=" + enc("    Next >>    "), finish = "finish=" + enc("     Finish    ");
		// Add: operation, then the target folder, then the upload, then Finish.
		String wizard = post(post(get(start, null), "wzcps_operation=wzcps_opAdd" + next), "wzcps_location=%2Fpics" + next);
		wizard = post(multipart(PlatformStartTest.formAction(wizard), new Object[] {"wzcps_upload", upload, "next", "    Next >>    "}), finish);
		assertTrue(text(wizard), text(wizard).contains("The following file was added to your package: /pics/" + upload.getName()));
		post(wizard, "cancel=" + enc("     Close     "));
		// Remove: operation, file, Finish.
		wizard = post(post(post(get(start, null), "wzcps_operation=wzcps_opRemove" + next), "wzcps_file=%2Fpics%2Fold.txt" + next), finish);
		assertTrue(text(wizard), text(wizard).contains("The following file was removed from your package: /pics/old.txt"));
		// Replace: the upload overwrites intro.html, the page the viewer shows.
		wizard = post(post(get(start, null), "wzcps_operation=wzcps_opReplace" + next), "wzcps_file=%2Fintro.html" + next);
		post(multipart(PlatformStartTest.formAction(wizard), new Object[] {"wzcps_upload", upload, "next", "    Next >>    "}), finish);

		// pics now holds only the added file, since old.txt was removed.
		assertEquals("[" + upload.getName() + "]", java.util.Arrays.asList(new File(cps, "pics").list()).toString());
		assertEquals("New page", new String(java.nio.file.Files.readAllBytes(new File(cps, "pics/" + upload.getName()).toPath()), StandardCharsets.UTF_8));
		// the viewer serves the replaced page
		assertEquals("New page", get(PlatformStartTest.find(open("/Courses/C1/Updated"), "<frame src=\"([^\"]+)\" name=\"\\w+_output\""), null));
	}

	/** Clicks the button or link with the caption in the menu's tree frame and returns the tree frame. */
	private static String click(String menu, String caption) throws Exception {
		// The click's result is ignored; the tree frame is then fetched again from the menu's own
		// form action.
		clicked(menu, caption);
		return get(PlatformStartTest.find(menu, "<form action=\"([^\"]+)\"").replaceAll("&rc=\\d+", ""), null);
	}

	/** Clicks the button or link with the caption in the menu's tree frame and returns the menu's frameset. */
	private static String clicked(String menu, String caption) throws Exception {
		// The widget reply only holds a location.replace script, which leads to the menu's
		// frameset.
		String reload = widget(menu, PlatformStartTest.find(menu, "command\\('(wWdg_c\\d+)'\\);\" class=\"button-(?:link|caption)\">" + caption + "<") + "=true");
		return get(PlatformStartTest.find(reload, "location.replace\\('([^']+)'"), null);
	}

	/** The entries of the top bar of this session. */
	private static Map topBar() throws Exception {
		// The top bar is read again each time, so it reflects the current session.
		return PlatformStartTest.topBar(get(PlatformStartTest.frame(get(base, null), "FRAME_TOP"), null));
	}

	/** Opens the Control Panel from the top bar, selects the entry and returns the page that opens beside the tree. */
	private static String controlPanel(String entry) throws Exception {
		String frames = get((String) topBar().get("Control Panel"), null);
		String tree = get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\" name=\"\\w+_cplframe1\""), null);
		// The entry is matched by its caption at the top level of the tree; its select id is
		// posted as the action.
		Matcher item = Pattern.compile("command\\('(wWdg_c\\d+)_action', '(select-\\d+)'\\);\" class=\"tree-menu-top\">" + entry + "<").matcher(tree);
		assertTrue(tree, item.find());
		String reload = widget(tree, item.group(1) + "=true&" + item.group(1) + "_action=" + item.group(2));
		frames = get(PlatformStartTest.find(reload, "location.replace\\('([^']+)'"), null);
		return get(PlatformStartTest.find(frames, "<frame src=\"([^\"]+)\" name=\"\\w+_cplframe2\""), null);
	}

	/** Posts the widget form of the page with its hidden fields and the given ones. */
	private static String widget(String page, String formData) throws Exception {
		StringBuffer form = new StringBuffer(formData);
		// Unlike submit in AdministrationJobsTest, only hidden fields are added and the caller's
		// fields are not checked for duplicates.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			form.append('&').append(hidden.group(1)).append('=').append(enc(hidden.group(2)));
		}
		return post(page, form.toString());
	}

	private static void shell(String script) throws Exception {
		// The shell runs in this JVM against the platform started here; a failing script fails the
		// test.
		at.jku.fim.welearn.system.object.command.Execute exec = AdministrationJobsTest.shell(script);
		assertTrue((String) exec.getResult(), exec.isSuccessful());
	}

	private static String login() throws Exception {
		// A new cookie store means a new session, which then logs in as admin.
		CookieHandler.setDefault(new CookieManager());
		String form = get((String) topBar().get("Login"), null);
		return get(PlatformStartTest.formAction(form), "User=admin&Password=welearn");
	}

	/** Opens the object at the path in this session, as a link by its oid does. */
	private static String open(String path) throws Exception {
		// inst=-1 opens the object as a link by its oid does.
		return get(base + "?oid=" + object(path).getOid() + "&inst=-1", null);
	}

	/** Sends a command to the object's page or widget form: a POST to the page's (first) form. */
	private static String post(String page, String formData) throws Exception {
		// Posts to the action of the page's first form.
		return get(PlatformStartTest.formAction(page), formData);
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Audit records of the action class written so far. */
	private static int audited(String action) throws Exception {
		// Counts records in the audit store that the platform writes to.
		return AdministrationJobsTest.audits(action).size();
	}

	/** The names of the entries of the zip that the Explorer exports for the object. */
	private static List export(String path) throws Exception {
		// For "/Courses/C1/Forum (1)" the folder is "/Courses/C1", the folders are Courses and C1,
		// and the name is "Forum (1)". A path directly under the root leaves an empty folder, and
		// substring(1) then fails.
		String folder = path.substring(0, path.lastIndexOf('/'));
		String page = explorerAction(explorer(folder.substring(1).split("/")), path.substring(folder.length() + 1), "Export");
		// The export's download URL comes from the openWindow call containing "Exported".
		URL url = new URL(PlatformStartTest.find(page, "openWindow\\('([^']+Exported[^']+)'"));
		List names = new ArrayList();
		try (ZipInputStream in = new ZipInputStream(url.openStream())) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		return names;
	}

	/** Opens the Explorer from the top bar and goes from the root down into the folders. */
	private static String explorer(String[] folders) throws Exception {
		String page = get((String) topBar().get("Explorer"), null);
		// Starts at the root button, then follows each folder link by its caption.
		page = widget(page, PlatformStartTest.find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button\"><img border=\"0\" src=\"resources/filemanager/root_active.gif") + "=true");
		for (int i = 0; i < folders.length; i++) {
			page = widget(page, PlatformStartTest.find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button-link\">" + folders[i] + "<") + "=true");
		}
		return page;
	}

	/** Opens the properties dialog of the object in /Courses/C1 from the Explorer. */
	private static String properties(String name) throws Exception {
		// Only objects in /Courses/C1 can be reached this way.
		String page = explorerAction(explorer(new String[] {"Courses", "C1"}), name, "Properties");
		return get(PlatformStartTest.find(page, "openWindow\\('([^']+_properties)'"), null);
	}

	/** Selects the object in the Explorer's listing and clicks the tool bar button. */
	private static String explorerAction(String page, String name, String button) throws Exception {
		// The tempered part allows no other _value field before the name, so the selection field
		// belongs to that row.
		Matcher box = Pattern.compile("(?s)name=\"(wWdg_c\\d+_value)\" value=\"(\\d+)\"(?:(?!_value\").)*?class=\"button-link\">" + Pattern.quote(name) + "<").matcher(page);
		assertTrue(page, box.find());
		String selection = box.group(1) + "=" + box.group(2) + "&";
		// Selects first, then clicks the tool-bar button with the selection sent again.
		page = widget(page, selection);
		return widget(page, selection + PlatformStartTest.find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button-caption\">" + button + "<") + "=true");
	}

	/** POSTs multipart form data (name, value pairs; a File value is sent as an upload). */
	private static String multipart(String url, Object[] fields) throws IOException {
		return multipart(url, fields, 200);
	}

	/** POSTs multipart form data and expects the given status; a page only with 200. */
	private static String multipart(String url, Object[] fields, int status) throws IOException {
		// Form actions are HTML-escaped, so &amp; is undone before the URL is opened.
		HttpURLConnection c = (HttpURLConnection) new URL(url.replace("&amp;", "&")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			// fields alternates name and value and so must have even length; a File value is sent
			// as a text/plain upload under its own file name.
			for (int i = 0; i < fields.length; i += 2) {
				boolean file = fields[i + 1] instanceof File;
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
						+ (file ? "; filename=\"" + ((File) fields[i + 1]).getName() + "\"\r\nContent-Type: text/plain" : "")
						+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(file ? java.nio.file.Files.readAllBytes(((File) fields[i + 1]).toPath()) : ((String) fields[i + 1]).getBytes(StandardCharsets.UTF_8));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// The closing boundary ends the body.
			out.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(status, c.getResponseCode());
		// The body is read only for 200, since HttpURLConnection throws on getInputStream for
		// error statuses.
		if (status != 200) {
			return null;
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
