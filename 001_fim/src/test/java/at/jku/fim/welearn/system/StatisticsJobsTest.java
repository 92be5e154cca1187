/*
 * Starts the web platform with database auditing, drives it over HTTP the way a browser does, and
 * checks the statistics it computes from the audit records. The class setup copies and configures
 * the web application and seeds users, groups, rights and course objects through a shell script.
 * It then performs a known set of logins, posts, events, package views and an upload. Each test
 * opens statistics through helpers built on submit, click and choose, which parse the HTML with
 * regular expressions and post the widget form back. All tests share one server, the base URL and
 * the login counter, and the wiping test runs last because of the name ordering.
 */
package at.jku.fim.welearn.system;

import static at.jku.fim.welearn.system.AdministrationJobsTest.popup;
import static at.jku.fim.welearn.system.PlatformStartTest.find;
import static at.jku.fim.welearn.system.PlatformStartTest.formAction;
import static at.jku.fim.welearn.system.PlatformStartTest.frame;
import static at.jku.fim.welearn.system.PlatformStartTest.get;
import static at.jku.fim.welearn.system.PlatformStartTest.topBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.cps.RoadmapViewAction;
import at.jku.fim.welearn.auditing.actions.cps.ShowRoadmapAction;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Execute;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The statistics of a started platform with database auditing, after a scripted set of actions
 * over HTTP: each family through the statistics wizard of the Control Panel, the single and the
 * saved multi statistics objects with their print view and charts, the rights of non-administrators,
 * and deleting the audit data (the last test, since it empties the records the others count).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatisticsJobsTest {

	private static Server server;
	/**
	 * Kernel servlet URL of the running server; helpers append query strings such as
	 * "?krnlcmd=operate&oid=..." to it.
	 */
	private static String base;
	/** Successful logins so far: each one is counted by the login statistics. */
	private static int logins;

	@BeforeClass
	public static void start() throws Exception {
		// Each run works on its own copy of the web application, so the settings edited below do
		// not leak into other runs.
		File webapp = PlatformStartTest.copyWebapp();
		Launcher.writeFirstRunConfiguration(webapp);
		File config = new File(webapp, Launcher.USER_CONFIG);
		String settings = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		// The option is inserted just before the closing main tag, which turns on the users' view
		// of who is online that the rights test opens as a student.
		Files.write(config.toPath(), settings.replace("</main>", "<user_options><who_is_online>true</who_is_online></user_options></main>")
				.getBytes(StandardCharsets.UTF_8));
		File cps = Files.createTempDirectory("cps").toFile();
		// A content package with two items titled Introduction and Appendix; item identifier I1 is
		// the one the roadmap audit record in the package test refers to.
		Files.write(new File(cps, "imsmanifest.xml").toPath(), ("<manifest identifier=\"M\"><organizations default=\"O\"><organization identifier=\"O\">"
				+ "<title>Course</title><item identifier=\"I1\"><title>Introduction</title></item><item identifier=\"I2\"><title>Appendix</title></item>"
				+ "</organization></organizations><resources/></manifest>").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets Jetty pick a free port, so the base URL can only be read after start.
		server = Launcher.createServer(webapp, 0);
		server.start();
		base = PlatformStartTest.base(server);
		String single = "mkobj at.jku.fim.welearn.objects.statistics.SingleStatisticsSystemObject /Courses/Java/";
		// Filled with the object name and the implementation class, so each single statistics
		// object is created by mkobj and then given its statistics class by setprop.
		String stats = "setprop /Courses/Java/%s statisticsClassName at.jku.fim.welearn.objects.statistics.impl.%s\n";
		// Creates three accounts, two of them in Students and all three in Users. The course
		// folder gets its own ACL: Students get rwxv and carl only rxv, which is why carl is
		// refused the poster statistics later. The script also creates the forum, calendar, board,
		// uploader, package and the three single statistics objects.
		Execute exec = AdministrationJobsTest.shell("adduser -l Meier -f Anna -login anna -pwd annapw -home /home\n"
				+ "adduser -l Huber -f Bert -login bert -pwd bertpw -home /home\nadduser -l Gruber -f Carl -login carl -pwd carlpw\n"
				+ "addgroup Students\nmember -g /groups/Students -l anna\nmember -g /groups/Students -l bert\n"
				+ "member -g /groups/Users -l anna\nmember -g /groups/Users -l bert\nmember -g /groups/Users -l carl\n"
				+ "mkdir /Courses/Java\nchgright -ownacl -what /Courses/Java\nchgright -grant rwxv -what /Courses/Java -group /groups/Students\n"
				+ "chgright -grant rxv -what /Courses/Java -person carl\n"
				+ "cp /system/templates/Forum /Courses/Java/Forum\ncp /system/templates/Calendar /Courses/Java/Calendar\n"
				+ "cp \"/system/templates/Message Board\" /Courses/Java/Board\nmkdir /Courses/Java/Uploads\n"
				+ "mkobj at.jku.fim.welearn.objects.file.FileUploader /Courses/Java/Uploads/Uploader\n"
				+ "mkobj at.jku.fim.welearn.objects.CpsView2 /Courses/Java/Package\nsetprop /Courses/Java/Package path " + cps.getPath() + "\n"
				+ single + "Logins\n" + String.format(stats, "Logins", "account.LoginStatistics")
				+ single + "Online\n" + String.format(stats, "Online", "account.UserWhoIsOnlineStatistics")
				+ single + "Posters\n" + String.format(stats, "Posters", "forum.TopPosterStatistics")
				+ "setprop /Courses/Java/Posters statisticsParameters MONITOROBJECT_PATH=/Courses/Java/Forum\n"
				+ "setprop /Courses/Java/Posters title \"Who writes\"");
		// The script output serves as the failure message.
		assertTrue((String) exec.getResult(), exec.isSuccessful());

		// the scripted actions
		login("admin", "welearn");
		// One failed attempt on an existing account and one on an unknown login give 2 failed
		// logins, 1 hacked account and 2 attempts from 127.0.0.1.
		assertTrue(login("anna", "wrong").contains("Login failed"));
		assertTrue(login("mallory", "x").contains("Login failed"));
		login("anna", "annapw");
		// The first regex group is the topic's href, which is then fetched.
		String topic = get(find(open("Forum"), "<a href=\"([^\"]+)\">Main discussion topic"), null);
		// The first post opens the new-message form and the second submits it, so the forum holds
		// one message from each student after the reply below.
		String posted = post(post(topic, "wlcmd=Post+a+new+message"), "subject=Hello&body=First&wlcmd=Add+this+message");
		String board = open("Board");
		post(get(find(board, "<a href=\"([^\"]+msgb_cmd=newMessage)\""), null), "title=Notice&body=Read+me&msgb_cmd=Post+this+message");
		String calendar = post(open("Calendar"), "wlcmd=Add+a+new+event");
		// The event date is today in the calendar's dd/MM/yyyy format, so today's access
		// statistics count it.
		post(calendar, "reccModeOld=-1&title=Exam&description=d&startTime=10:00&endTime=11:00&wlcmd=Add+this+event&date="
				+ new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		// The first student views Appendix and then Introduction; with the second student's
		// Appendix view below, this gives three item views by two users (Appendix 2, Introduction
		// 1).
		click(click(viewer(), "Appendix"), "Introduction");
		String uploader = open("Uploads/Uploader");
		assertTrue(upload(formAction(uploader), "notes.txt", "some notes").contains("File(s) uploaded"));
		login("bert", "bertpw");
		topic = get(find(open("Forum"), "<a href=\"([^\"]+)\">Main discussion topic"), null);
		posted = post(post(topic, "wlcmd=Post+a+new+message"), "subject=Reply&body=Second&wlcmd=Add+this+message");
		// Tags may sit between the anchor and the subject text, hence the non-capturing run of
		// tags before "Hello".
		String hello = find(posted, "<a href=\"([^\"]+)\">(?:<[^>]+>)*Hello<");
		get(hello, null);
		get(hello, null);
		click(viewer(), "Appendix");
		login("anna", "annapw");
		// The first student logs in again and ends the session through the top bar's Logout link.
		// That session lasts under a minute, while the second student's session is never ended and
		// stays in who-is-online.
		String logout = get((String) topBar(get(frame(get(base, null), "FRAME_TOP"), null)).get("Logout"), null);
		assertTrue(logout, logout.contains("User logged out successfully."));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void accountStatisticsCountTheLoginsAndFailedLogins() throws Exception {
		String page = general("Login Statistics");
		// controlPanel logs in as admin and counts that login before the statistics is computed,
		// so the expected number includes the login made to view it.
		assertTrue(page, text(click(page, "Table")).contains("# user logins " + today() + " " + logins + " "));
		page = general("Failed logins in timeline");
		page = tables(page);
		assertTrue(page, page.contains("# failed logins " + today() + " 2 ") && page.contains("# hacked accounts " + today() + " 1 "));
		assertTrue(tables(general("Top accounts targeted by failed login attempts")).contains("Number trials 1 anna 1 "));
		assertTrue(tables(general("Top origins of failed login attempts")).contains("Number trials 1 127.0.0.1 2 "));
		// anna's session ended by logout, shorter than a minute
		assertTrue(tables(general("Session duration statistics")).contains("#sessions 0 1 "));
		assertTrue(tables(general("Time spent in WeLearn")).contains("Maximal time of WeLearn usage " + today() + " 0 "));
		page = tables(general("Who is online? (administrator's view)"));
		assertTrue(page, page.contains("admin Administrator WeLearn ") && page.contains("bert Huber Bert "));
		page = tables(general("User account statistics"));
		assertTrue(page, page.contains("# Welearn accounts 7 ") && page.contains("# enabled accounts 4 "));
	}

	@Test
	public void boardAndCalendarStatisticsCountPostersAndAccesses() throws Exception {
		assertTrue(tables(object("Java/Board", "Most active posters")).contains("Number of messages 1 anna 1 "));
		String page = tables(object("Java/Board", "Active users (reading / posting users)"));
		assertTrue(page, page.contains("# writing users 1 ") && page.contains("1 anna ( Anna Meier) Number of postings: 1 "));
		// the event created in the calendar
		assertTrue(tables(object("Java/Calendar", "Access statistics")).contains("# Object accesses " + today() + " 1 "));
	}

	@Test
	public void calendarAccessStatisticsGroupedByWeek() throws Exception {
		// Switches the wizard's period grouping from days to weeks before finishing.
		String page = tables(click(choose(objectWizard("Java/Calendar", "Access statistics"), "Group by week"), "Finish"));
		// one period per week: the week of the year and its year, e.g. "Week 5 2027"
		assertTrue(page, page.matches(".*# Object accesses Week [1-9]\\d? \\d{4} 1 .*"));
	}

	@Test
	public void contentPackageStatisticsCountTheViewedItemsAndTheRoadmapOnceAPondLocationExists() throws Exception {
		String page = tables(object("Java/Package", "CPS access statistics"));
		assertTrue(page, page.contains("# CPS accesses " + today() + " 3 ") && page.contains("# accessing users " + today() + " 2 "));
		page = tables(object("Java/Package", "Top viewed items within CPS"));
		assertTrue(page, page.contains("Number of users 1 Appendix 2 2 Introduction 1 "));
		assertTrue(page, page.contains("Number of accesses 1 Appendix 2 2 Introduction 1 "));
		// Before a POND location object exists, the object tab does not offer the roadmap
		// statistics at all.
		assertTrue(!objectTypes("Java/Package").contains("Roadmap"));

		// the roadmap is shown by the POND agents, which the platform finds through its location object
		assertTrue(AdministrationJobsTest.shell("mkobj at.jku.fim.pondbridge.PONDLocation /system/PondLocation\n"
				+ "setprop /system/PondLocation PONDLocation http://localhost:1/pond").isSuccessful());
		CpsView2 cps = (CpsView2) AdministrationJobsTest.object("/Courses/Java/Package");
		ObjectIdentifier anna = AdministrationJobsTest.object("/users/anna").getOid();
		// The roadmap records are written straight to the auditor for the student's oid and the
		// package, because no POND agent runs to produce them.
		AuditorFactory.getAuditor().audit(new ShowRoadmapAction(anna, cps));
		AuditorFactory.getAuditor().audit(new RoadmapViewAction(anna, cps, "a.html", "I1", 0));
		assertTrue(tables(object("Java/Package", "Roadmap access statistics")).contains("# Roadmap accesses " + today() + " 1 "));
		assertTrue(tables(object("Java/Package", "Roadmap navigation statistics")).contains("# accessing users " + today() + " 1 "));
	}

	@Test
	public void folderStatisticsCountUploadsAndContributions() throws Exception {
		String page = tables(object("Java/Uploads", "Overview uploaded and created objects per user"));
		assertTrue(page, page.contains("# of uploaded files 1 "));
		page = tables(object("Java", "Students' contribution overview"));
		assertTrue(page, page.matches(".*anna \\(Meier Anna\\) Key Value Info # uploaded objects 1 .*# written forum messages 1 .*# written board messages 1 .*"));
		// the object dialog of each wizard opened the course folder
		page = tables(object("Java", "Course/Menu/Folder accesses"));
		// The container access count varies with the number of wizard dialogs opened, so only the
		// user count is fixed.
		assertTrue(page, page.matches(".*# Container accesses " + today() + " \\d+ .*# accessing users " + today() + " 1 .*"));
	}

	@Test
	public void forumStatisticsCountPostsAndReadersWithTheirOptions() throws Exception {
		// Both students posted once, so their order in the ranking is not fixed and the regex
		// allows either.
		assertTrue(tables(object("Java/Forum", "Top posting users")).matches(".*Number of postings 1 (anna 1 2 bert|bert 1 2 anna) 1 .*"));
		// readers and writers, drawn in the chart only: its image map holds the values
		String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		String usage = object("Java/Forum", "General forum usage");
		// The day's reader and writer counts, 1 and 2, are read from the title attributes of the
		// chart's image map areas.
		assertTrue(usage, usage.matches("(?s).*<area [^>]*title=\"" + day + " = 1\".*<area [^>]*title=\"" + day + " = 2\".*"));
		String page = tables(object("Java/Forum", "Top viewed topics"));
		assertTrue(page, page.contains("Number of reading users 1 Main discussion topic. 2 "));
		// the best one of the audited posts; without the group Students, none
		String wizard = objectWizard("Java/Forum", "Top posting users");
		wizard = choose(choose(wizard, "Best entries"), "Use audited data if available, otherwise do system object analysis");
		// The configuration field whose default value is 5 is set to 1, so the result lists one
		// row ("1 - 1 / 1").
		wizard = submit(wizard, find(wizard, "name=\"(wWdg_c\\d+)\" value=\"5\"") + "=1");
		assertTrue(tables(click(wizard, "Finish")).matches(".* 1 - 1 / 1 # User name Number of postings 1 (anna|bert) 1 .*"));
		wizard = choose(objectWizard("Java/Forum", "Top posting users"), "Enable group filtering (if disabled, no group filtering is done)");
		// Excluding Students removes both posters, which leaves an empty table.
		wizard = choose(choose(wizard, "Excluded"), "Students");
		assertTrue(tables(click(wizard, "Finish")).contains("No items to display."));
	}

	@Test
	public void forumTopViewedTopicsKeepTopicsWhoseShortenedTitlesMatch() throws Exception {
		assertTrue(AdministrationJobsTest.shell("cp /system/templates/Forum /Courses/Java/Talk").isSuccessful());
		login("admin", "welearn");
		String forum = open("Talk");
		for (int i = 0; i < 2; i++) {
			// Each loop step opens the add-topic form and submits it with a title that differs
			// only after its first 22 characters.
			forum = post(post(forum, "wlcmd=Add+a+new+topic"), "title=Questions+about+chapter+" + (i == 0 ? "one" : "two") + "&description=d&wlcmd=Add+this+topic");
		}
		// Both links are taken from the same forum page before either topic is read.
		String two = find(forum, "<a href=\"([^\"]+)\">Questions about chapter two");
		get(find(forum, "<a href=\"([^\"]+)\">Questions about chapter one"), null);
		get(two, null);
		// both titles shorten to "Questions about chapte...", and each topic keeps its own row
		String page = tables(object("Java/Talk", "Top viewed topics"));
		assertTrue(page, page.contains("Questions about chapte... 1 ") && page.contains("Questions about chapte... (2) 1 "));
	}

	@Test
	public void groupStatisticsCountTheMembers() throws Exception {
		assertTrue(tables(general("Users per group")).contains("# members Users 4 Students 2 Administrators 1 "));
		assertTrue(tables(general("Groups per user")).matches(".*anna \\(Meier Anna\\) (Students, Users|Users, Students) .*"));
	}

	@Test
	public void multiStatisticsObjectIsSavedExtendedPrintedAndItsChartsServed() throws Exception {
		String result = general("Failed logins in timeline");
		// The image URL is made absolute by removing the "/welearn/../" step, and its HTML-escaped
		// ampersands are turned back into "&".
		String chart = find(result, "<img border=\"0\" src=\"(http[^\"]+\\.png[^\"]*)\"").replace("/welearn/../", "/").replace("&amp;", "&");
		try (InputStream in = new URL(chart).openStream()) {
			// The bytes are read fully before decoding, and a 500-pixel width shows that a real
			// PNG chart was served.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
			assertEquals(500, image.getWidth());
		}
		String dialog = popup(click(result, "Save to Control Panel ..."));
		// The dialog's first text input takes the name; the Save button's command name is posted
		// as true.
		submit(dialog, find(dialog, "<input type=\"text\" name=\"([^\"]+)\"") + "=Hackers&" + button(dialog, "Save") + "=true");

		String page = click(controlPanel("Custom Statistics", "Hackers"), "Edit ON/OFF");
		String wizard = click(choose(click(page, "Add statistics"), "Users per group"), "Next >>");
		// Finish closes the wizard, Close its result, and Save stores the extended object.
		page = click(click(click(wizard, "Finish"), "Close"), "Save");
		page = controlPanel("Custom Statistics", "Hackers");
		assertTrue(text(page).matches(".*Failed logins in timeline .*Users per group .*"));
		String print = text(popup(click(page, "Print view")));
		assertTrue(print, print.contains("# failed logins " + today() + " 2 ") && print.contains("# members Users 4 Students 2 "));
		page = click(page, "Edit ON/OFF");
		String edit = popup(click(page, "Edit"));
		// Changes the saved object's grouping from its edit popup.
		click(click(choose(edit, "Group by month"), "Apply changes"), "Close");
		// Resubmitting the panel page with no extra fields reloads it, showing the aggregation
		// notice.
		assertTrue(text(submit(page, "")).contains("Data aggregation by month is done."));
	}

	@Test
	public void singleStatisticsObjectsShowWhatTheRightsManagerAllows() throws Exception {
		login("admin", "welearn");
		String page = open("Logins");
		assertTrue(text(click(page, "Table")).contains("# user logins " + today() + " " + logins + " "));
		assertTrue(text(popup(click(page, "Print ..."))).contains("# user logins " + today() + " " + logins + " "));
		login("anna", "annapw");
		assertTrue(text(open("Logins")).contains("You don't have the permission to execute this statistics."));
		// the users' view of who is online is switched on in the settings; anna may write the forum
		assertTrue(text(open("Online")).matches(".*List of online Users 1 - \\d / \\d .*anna Meier Anna .*"));
		assertTrue(text(open("Posters")).contains("Who writes"));
		assertTrue(tables(open("Posters")).matches(".*Number of postings 1 \\w+ 1 2 \\w+ 1 .*"));
		login("carl", "carlpw");
		assertTrue(text(open("Posters")).contains("You don't have the permission to execute this statistics."));
	}

	@Test
	public void wipingTheAuditDataInATimespanIsForAdministratorsOnly() throws Exception {
		login("anna", "annapw");
		// Operating the data manager as a student is refused before anything is deleted.
		assertTrue(text(get(base + "?krnlcmd=operate&oid=" + AdministrationJobsTest.object("/system/StatisticsDataManager").getOid(), null))
				.contains("You are not authorized to delete auditing data!"));
		String page = controlPanel("Audit Data", null);
		// The default timespan holds no records, so nothing is deleted.
		assertTrue(text(click(page, "Delete recorded data!")).contains("Specified period contains no data to delete"));
		page = click(controlPanel("Audit Data", null), "Delete records in timespan");
		// up to next year, since the end of the timespan has minutes only
		String end = find(page, "(?s)name=\"wWdg_c\\d+-year\".*name=\"(wWdg_c\\d+-year)\"");
		// Date.getYear returns years since 1900, so 1901 plus it is the year after the current
		// one.
		page = click(submit(page, end + "=" + (1901 + new Date().getYear())), "Delete recorded data!");
		String confirm = popup(page);
		int records = Integer.parseInt(find(text(confirm), "Are you sure you want to delete (\\d+) audited records"));
		// The setup alone writes more than 20 audit records, so a smaller count means the timespan
		// missed data.
		assertTrue(confirm, records > 20);
		click(confirm, "Yes");
		assertTrue(text(submit(page, "")).contains("Records successfully deleted!"));
		assertTrue(tables(general("Failed logins in timeline")).contains("# failed logins No items to display."));
	}

	// --- the browser ------------------------------------------------------------------------------

	/** Logs in through the top bar in a new browser session. */
	private static String login(String user, String password) throws Exception {
		String page = PlatformStartTest.login(base, user, password);
		// Only a page showing the logged-in banner counts as a login; failed attempts are not
		// counted.
		logins += page.contains("You are logged in as user:") ? 1 : 0;
		return page;
	}

	private static String open(String name) throws Exception {
		// Objects are opened by oid, looked up in the store under /Courses/Java.
		return get(base + "?krnlcmd=operate&oid=" + AdministrationJobsTest.object("/Courses/Java/" + name).getOid(), null);
	}

	private static String post(String page, String form) throws Exception {
		// Sends the given urlencoded fields to the page's form action.
		return get(formAction(page), form);
	}

	/** The menu frame of the content package viewer. */
	private static String viewer() throws Exception {
		// The package page is a frameset, and its first frame holds the item menu.
		return get(find(open("Package"), "<frame src=\"([^\"]+)\""), null);
	}

	private static String upload(String url, String name, String content) throws Exception {
		// The form action is HTML-escaped in the page, so "&amp;" must become "&" before the URL
		// is opened.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url.replace("&amp;", "&")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0undary");
		// Builds the multipart body by hand: a fuAction field set to Upload and a fuFile part
		// carrying the file, closed by the boundary with two trailing dashes.
		c.getOutputStream().write(("--B0undary\r\nContent-Disposition: form-data; name=\"fuAction\"\r\n\r\nUpload\r\n--B0undary\r\n"
				+ "Content-Disposition: form-data; name=\"fuFile\"; filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n" + content
				+ "\r\n--B0undary--\r\n").getBytes(StandardCharsets.UTF_8));
		// Reading the response sends the request and returns the result page.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Posts the page's widget form as a browser does, with the given fields added. */
	private static String submit(String page, String fields) throws Exception {
		// Fields passed by the caller come first and take precedence over the page's own values.
		StringBuffer form = new StringBuffer(fields);
		Matcher input = Pattern.compile("<input type=\"(hidden|text|radio|checkbox)\"([^>]*)>").matcher(page);
		while (input.find()) {
			Matcher name = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(input.group(2));
			// Hidden and text inputs are always sent, radio buttons and checkboxes only when
			// checked, and disabled inputs never.
			boolean sent = !input.group(2).contains(" disabled") && (input.group(1).matches("hidden|text") || input.group(2).contains(" checked"));
			// A page input is skipped when the caller already set that name. For example, with
			// fields "x=1" a hidden input named x is not added, because "&x=1" contains "&x=".
			if (sent && name.find() && !("&" + fields).contains("&" + name.group(1) + "=")) {
				// Values are unescaped from HTML and then URL-encoded, as a browser would send
				// them.
				form.append('&').append(name.group(1)).append('=').append(URLEncoder.encode(unescape(name.group(2)), "UTF-8"));
			}
		}
		// The lazy run of options reaches the first option marked selected in each select; its
		// value is appended without encoding.
		Matcher select = Pattern.compile("<select name=\"([^\"]+)\"[^>]*>\\s*(?:<option[^>]*>[^<]*</option>\\s*)*?<option value=\"([^\"]*)\" selected").matcher(page);
		while (select.find()) {
			form.append('&').append(select.group(1)).append('=').append(select.group(2));
		}
		return get(formAction(page), form.toString());
	}

	/** Clicks the button, link or tab of that label. */
	private static String click(String page, String label) throws Exception {
		// Links call command with a widget name and an optional argument; the argument is posted
		// as that name's value, and "true" is posted when it is missing.
		Matcher link = Pattern.compile("command\\('([^']+)'(?:, '([^']*)')?\\);\"[^>]*>" + Pattern.quote(label) + "</a>").matcher(page);
		if (link.find()) {
			return submit(page, link.group(1) + "=" + (link.group(2) == null ? "true" : link.group(2)));
		}
		// With no matching link, a button of that label must exist, or button fails the test.
		return submit(page, button(page, label) + "=true");
	}

	private static String button(String page, String label) {
		Matcher button = Pattern.compile("value=\"([^\"]*)\" onClick=\"javascript:command\\('([^']+)'\\);\"").matcher(page);
		while (button.find()) {
			// Button captions are HTML-escaped and may be padded, so they are unescaped and
			// trimmed before comparing.
			if (unescape(button.group(1)).trim().equals(label)) {
				return button.group(2);
			}
		}
		throw new AssertionError("no button " + label + " in " + text(page));
	}

	/** Checks the option or table row of that label. */
	private static String choose(String page, String label) throws Exception {
		// Matches a radio or checkbox whose label text follows it before the next input starts;
		// DOTALL lets the label sit on a later line.
		Matcher radio = Pattern.compile("<input type=\"(?:radio|checkbox)\" name=\"([^\"]+)\" value=\"([^\"]+)\"[^>]*>(?:(?!<input).)*?>\\s*"
				+ Pattern.quote(label) + "\\s*<", Pattern.DOTALL).matcher(page);
		assertTrue(label + " in " + text(page), radio.find());
		return submit(page, radio.group(1) + "=" + radio.group(2));
	}

	private static String unescape(String html) {
		// "&amp;" is replaced last, so "&amp;lt;" becomes the literal "&lt;" and is not unescaped
		// twice.
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String text(String page) {
		// Script blocks are removed whole and every tag becomes a space, with whitespace runs
		// collapsed to one space, so assertions can match table text word by word.
		return unescape(page.replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replace("&#160;", " ")).replaceAll("\\s+", " ");
	}

	private static String today() {
		// The statistics tables print dates without leading zeros, as in 5.3.2024 rather than
		// 05.03.2024.
		return new SimpleDateFormat("d.M.yyyy").format(new Date());
	}

	// --- the statistics ---------------------------------------------------------------------------

	/** Opens an entry of the Control Panel's System Statistics (or one below its entry) as admin. */
	private static String controlPanel(String label, String child) throws Exception {
		// The admin login is counted in logins like any other.
		login("admin", "welearn");
		String top = frame(get(base, null), "FRAME_TOP");
		// The Control Panel link in the top bar opens a frameset, and its first frame is the menu.
		String menu = get(find(get((String) topBar(get(top, null)).get("Control Panel"), null), "<frame src=\"([^\"]+)\""), null);
		menu = expand(menu, "System Statistics");
		// A child entry sits below its own entry, so that entry is expanded first and the child is
		// clicked instead.
		if (child != null) {
			menu = expand(menu, label);
			label = child;
		}
		// Clicking a menu entry answers with a script that replaces the location with a frameset,
		// whose second frame holds the content.
		String frameset = get(find(click(menu, label), "location.replace\\('([^']+)'"), null);
		return get(find(frameset, "<frame src=\"[^\"]+\"[^>]*>\\s*<frame src=\"([^\"]+)\""), null);
	}

	private static String expand(String menu, String label) throws Exception {
		// The expand command has an argument like "expand-3" and must be in the same table row as
		// the label.
		Matcher m = Pattern.compile("command\\('([^']+)', '(expand-\\d+)'\\);\">(?:(?!</tr>).)*?>" + Pattern.quote(label) + "</a>", Pattern.DOTALL)
				.matcher(menu);
		assertTrue(label, m.find());
		return submit(menu, m.group(1) + "=" + m.group(2));
	}

	/** The result of a general statistics made with the wizard's defaults. */
	private static String general(String label) throws Exception {
		// Picks the statistics type, goes one step on and finishes with the default settings.
		return click(click(choose(controlPanel("New Statistics", null), label), "Next >>"), "Finish");
	}

	/** The wizard's configuration step of a statistics on an object of the course. */
	private static String objectWizard(String path, String label) throws Exception {
		// Continues from the object tab once the object has been chosen.
		String wizard = objectTypesPage(path);
		return click(choose(wizard, label), "Next >>");
	}

	private static String object(String path, String label) throws Exception {
		return click(objectWizard(path, label), "Finish");
	}

	private static String objectTypes(String path) throws Exception {
		return text(objectTypesPage(path));
	}

	/** The wizard's object tab after the object at /Courses/path was chosen in its dialog. */
	private static String objectTypesPage(String path) throws Exception {
		String wizard = click(controlPanel("New Statistics", null), "Object Information");
		// The dialog opens in a popup and always starts from the Courses folder.
		String dialog = click(popup(click(wizard, "Select a statistics-aware WeLearn object")), "Courses");
		String[] names = path.split("/");
		// Every path part except the last is a folder that is opened; the last part is checked.
		// For "Java/Forum" this opens Java and checks Forum, and for "Java" the loop does nothing.
		for (int i = 0; i < names.length - 1; i++) {
			dialog = click(dialog, names[i]);
		}
		click(choose(dialog, names[names.length - 1]), "OK");
		// Resubmitting the wizard unchanged shows the tab updated with the chosen object.
		return submit(wizard, "");
	}

	/** The page's text with each tab shown as a table where it offers one, tabs split by " | ". */
	private static String tables(String page) throws Exception {
		StringBuffer all = new StringBuffer();
		// Tab 1 is always read, and tab n is read only while the page offers a "select:n" command.
		for (int tab = 1; tab == 1 || page.contains("'select:" + tab + "');"); tab++) {
			if (tab > 1) {
				page = submit(page, find(page, "command\\('([^']+)', 'select:" + tab + "'\\);") + "=select:" + tab);
			}
			// Tabs that offer a Table view are switched to it, so the numbers appear as text
			// rather than only in a chart.
			if (page.contains("class=\"button-caption\">Table</a>")) {
				page = click(page, "Table");
			}
			// The appended "Last calculation" makes the end index exist even on pages without it.
			// The start is "Barchart" where present, or the page start when indexOf returns -1.
			String text = text(page) + "Last calculation";
			all.append(tab > 1 ? "| " : "").append(text.substring(Math.max(0, text.indexOf("Barchart")), text.indexOf("Last calculation")));
		}
		return all.toString();
	}
}
