/*
 * Each test builds settings with config, hands them to AuditorFactory.configure and then audits
 * through the auditor the factory returns, so each test runs on whatever the last configure call
 * set up. The database test writes to an HSQLDB file database in a temporary directory and counts
 * the rows after closing and reopening it. The console test captures standard output. The third
 * test names a driver class that does not exist and compares the strict and lenient policies on
 * the failing audit. The database test ends with AuditorFactory.shutdown.
 */
package at.jku.fim.welearn.auditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.jku.fim.welearn.auditing.actions.board.RefreshBoardAction;
import at.jku.fim.welearn.auditing.actions.calendar.CalendarCreateEventAction;
import at.jku.fim.welearn.auditing.actions.cps.CPSItemViewAction;
import at.jku.fim.welearn.auditing.actions.cps.RoadmapViewAction;
import at.jku.fim.welearn.auditing.actions.cps.ShowRoadmapAction;
import at.jku.fim.welearn.auditing.actions.forum.CreateForumAction;
import at.jku.fim.welearn.auditing.actions.forum.ForumCreateMessageAction;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewAction;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewMessageAction;
import at.jku.fim.welearn.auditing.actions.forum.ForumViewTopicAction;
import at.jku.fim.welearn.auditing.actions.general.FailedLoginAction;
import at.jku.fim.welearn.auditing.actions.general.LoginAction;
import at.jku.fim.welearn.auditing.actions.general.LogoutAction;
import at.jku.fim.welearn.auditing.actions.general.OpenContainerAction;
import at.jku.fim.welearn.auditing.actions.general.PasswordChangeAction;
import at.jku.fim.welearn.auditing.actions.general.UploadObjectAction;
import at.jku.fim.welearn.auditing.actions.general.ViewObjectAction;
import at.jku.fim.welearn.auditing.actions.personal.PersonalPageViewAction;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.MessageBoard;
import at.jku.fim.welearn.objects.calendar.Event;
import at.jku.fim.welearn.objects.calendar.EventCalendar;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.persistence.disk.DiskManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

/**
 * Auditing through AuditorFactory as the Kernel configures it: to the internal HSQLDB file
 * database (the statistics that read it back are tested on the started platform, in
 * StatisticsJobsTest); to the console; strict and lenient failures.
 */
public class AuditingTest {

	/**
	 * Builds the settings AuditorFactory.configure reads: the auditing type and policy, plus an
	 * internal HSQLDB database with the HSQL dialect, the HSQLDB driver and the user sa at the
	 * given URL. The database keys are set even for console auditing, where the URL is null.
	 */
	private static BaseConfiguration config(String type, String policy, String url) {
		BaseConfiguration c = new BaseConfiguration();
		c.setProperty("auditing.type", type);
		c.setProperty("auditing.policy", policy);
		c.setProperty("auditing.database.internal", "true");
		c.setProperty("auditing.database.hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect");
		c.setProperty("auditing.database.connection.driver", "org.hsqldb.jdbcDriver");
		c.setProperty("auditing.database.connection.url", url);
		c.setProperty("auditing.database.connection.user", "sa");
		c.setProperty("auditing.database.connection.password", "");
		return c;
	}

	@Test
	public void databaseAuditingOfEveryActionLandsInTheFile() throws Exception {
		// Sets up the persistence manager over a new temporary directory only if nothing has
		// initialized it yet, so this test does not depend on which test ran before it.
		if (!PersistenceManager.isInitialized()) {
			PersistenceManager.setBasicIo(new DiskManager(Files.createTempDirectory("store").toFile()));
		}
		File dir = Files.createTempDirectory("audit").toFile();
		// A jdbc:hsqldb: URL with a path names a file database, so the audited rows end up in
		// files beginning with AuditingData in the temporary directory.
		String url = "jdbc:hsqldb:" + dir.getPath() + "/AuditingData";
		BaseConfiguration c = config("database", "strict", url);
		AuditorFactory.configure(c);
		assertTrue(AuditorFactory.isHibernateAuditingEnabled());
		Auditor auditor = AuditorFactory.getAuditor();

		ObjectIdentifier user = new ObjectIdentifier();
		Date now = new Date();
		DiscussionForum forum = new DiscussionForum();
		DiscussionTopic topic = new DiscussionTopic();
		CpsView2 cps = new CpsView2();
		// one action of each kind, through each of the auditor's methods
		auditor.audit(new Auditable[] { new LoginAction(user), new FailedLoginAction(null, "nobody", "********", "h1", "Username unknown") });
		// The session start lies 300000 ms, that is five minutes, before its end.
		auditor.audit(new LogoutAction(user, LogoutAction.TIMEOUT_SESSION_TERMINATION, new Date(now.getTime() - 300000), now));
		// Fifteen actions go through the list form of audit, after two through the array form and
		// one through the single form.
		auditor.audit(java.util.Arrays.asList(new Auditable[] { new ForumCreateMessageAction(user, forum, topic, new DiscussionMessage()),
				new ForumViewMessageAction(user, forum, topic, new DiscussionMessage()), new ForumViewTopicAction(user, forum, topic),
				new CPSItemViewAction(user, cps, "a.html", "i1", 0), new RoadmapViewAction(user, cps, "a.html", "i1", 0),
				new OpenContainerAction(user, new Folder(), "From menu"), new RefreshBoardAction(user, new MessageBoard()),
				new ViewObjectAction(user, new Folder(), "From menu"),
				new UploadObjectAction(user, new Folder(), new FileWrapper()), new PasswordChangeAction(new Person()),
				new PersonalPageViewAction(user, new CpsView2()), new ShowRoadmapAction(user, new CpsView2()),
				new CreateForumAction(user, new DiscussionForum()), new ForumViewAction(user, new DiscussionForum()),
				new CalendarCreateEventAction(user, new EventCalendar(), new Event()) }));

		// the rows are in the database files: close the database and open it again
		Connection con = DriverManager.getConnection(url, "sa", "");
		// SHUTDOWN closes the database and writes its content to its files, so the rows counted
		// below are read back from the files.
		con.createStatement().execute("SHUTDOWN");
		con.close();
		// The same configuration is applied again after the shutdown, and the new connection opens
		// the database from its files.
		AuditorFactory.configure(c);
		con = DriverManager.getConnection(url, "sa", "");
		ResultSet rs = con.createStatement().executeQuery("SELECT count(*) FROM USER_ACTION");
		rs.next();
		// Two actions in the array, one logout and fifteen in the list give 18 rows, one for each
		// action.
		assertEquals(18, rs.getInt(1));
		con.close();

		// shutdown deregisters the driver, so a database test must be the last one to use it
		AuditorFactory.shutdown();
	}

	@Test
	public void consoleAuditingPrintsEachAction() {
		// Console auditing needs no database, so the URL is null.
		AuditorFactory.configure(config("console", "lenient", null));
		ObjectIdentifier user = new ObjectIdentifier();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The auto-flushing stream catches everything the auditor prints. System.out is put back
		// in the finally block, so a failing audit does not leave the output captured for later
		// tests.
		System.setOut(new PrintStream(printed, true));
		try {
			AuditorFactory.getAuditor().audit(new Auditable[] { new LoginAction(user), new FailedLoginAction(null, "bob", "********", "h1", "Username unknown") });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// The captured text is the assertion message, so a failure shows what was printed.
		assertTrue(text, text.indexOf("User logged in") >= 0 && text.indexOf(user.toString()) >= 0);
		assertTrue(text, text.indexOf("Username unknown") >= 0 && text.indexOf("bob") >= 0);
	}

	@Test
	public void strictPolicyRethrowsAFailedAuditAndLenientGoesOn() throws Exception {
		// no database behind the driver: every audit fails
		BaseConfiguration c = config("database", "strict", "jdbc:hsqldb:mem:unused");
		// A driver class that cannot be loaded makes each audit fail, whatever the URL.
		c.setProperty("auditing.database.connection.driver", "no.such.Driver");
		AuditorFactory.configure(c);
		try {
			AuditorFactory.getAuditor().audit(new LoginAction(new ObjectIdentifier()));
			// This is reached only if audit returned normally, which the strict policy must not
			// do.
			fail("strict auditing must rethrow the failure");
		} catch (AuditingException expected) {
		}
		// Under the lenient policy the same failing audit must return normally; the test fails if
		// it throws.
		c.setProperty("auditing.policy", "lenient");
		AuditorFactory.configure(c);
		AuditorFactory.getAuditor().audit(new LoginAction(new ObjectIdentifier()));
	}
}
