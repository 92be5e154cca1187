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
import at.jku.fim.welearn.objects.statistics.calc.account.CalcFailedLoginData;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcLoginPerTimeData;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcSessionDurationData;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcSessionDurationPerTimeData;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcTopFailedLoginData;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcTopOriginFailedLoginData;
import at.jku.fim.welearn.objects.statistics.calc.account.CalcWhosOnlineData;
import at.jku.fim.welearn.objects.statistics.calc.cps.CalcTopAccessedItemsData;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcGeneralOverTimeForumData;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcHibernateTopPostersData;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcMessagesPerTimeData;
import at.jku.fim.welearn.objects.statistics.calc.forum.CalcTopTopicsData;
import at.jku.fim.welearn.objects.statistics.calc.general.CalcGeneralObjectAccessData;
import at.jku.fim.welearn.objects.statistics.calc.general.CalcObjAccessesPerTimeData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodData.AggregationMode;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectData;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanData;
import at.jku.fim.welearn.objects.statistics.config.common.TopData;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

/**
 * Auditing through AuditorFactory as the Kernel configures it: to the internal HSQLDB file
 * database, read back by the statistics; to the console; strict and lenient failures.
 */
public class AuditingTest {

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

	private static GroupByPeriodData period(AggregationMode mode) {
		GroupByPeriodData g = new GroupByPeriodData();
		g.setAggregationMode(mode);
		return g;
	}

	@Test
	public void databaseAuditingLandsInTheFileAndFeedsEveryStatistics() throws Exception {
		if (!PersistenceManager.isInitialized()) {
			PersistenceManager.setBasicIo(new DiskManager(Files.createTempDirectory("store").toFile()));
		}
		File dir = Files.createTempDirectory("audit").toFile();
		String url = "jdbc:hsqldb:" + dir.getPath() + "/AuditingData";
		BaseConfiguration c = config("database", "strict", url);
		AuditorFactory.configure(c);
		assertTrue(AuditorFactory.isHibernateAuditingEnabled());
		Auditor auditor = AuditorFactory.getAuditor();

		ObjectIdentifier u1 = new ObjectIdentifier(), u2 = new ObjectIdentifier(), u3 = new ObjectIdentifier();
		Date now = new Date();
		DiscussionForum forum = new DiscussionForum();
		DiscussionTopic topic = new DiscussionTopic();
		DiscussionMessage message = new DiscussionMessage();
		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		pm.ensurePersisted(topic);
		pm.endTransaction(true);
		CpsView2 cps = new CpsView2();
		Folder folder = new Folder();
		MessageBoard board = new MessageBoard();

		auditor.audit(new Auditable[] { new LoginAction(u1), new LoginAction(u1), new LoginAction(u2), new LoginAction(u3) });
		auditor.audit(new LogoutAction(u1, LogoutAction.EXPLICIT_SESSION_TERMINATION, new Date(now.getTime() - 120000), now));
		auditor.audit(new LogoutAction(u2, LogoutAction.TIMEOUT_SESSION_TERMINATION, new Date(now.getTime() - 300000), now));
		auditor.audit(new FailedLoginAction(u1, "alice", "********", "h1", "Local user authentication failed - wrong password"));
		auditor.audit(new FailedLoginAction(u1, "alice", "********", "h2", "Local user authentication failed - wrong password"));
		auditor.audit(new FailedLoginAction(null, "nobody", "********", "h1", "Username unknown"));
		auditor.audit(new ForumCreateMessageAction(u1, forum, topic, message));
		auditor.audit(new ForumViewMessageAction(u2, forum, topic, message));
		auditor.audit(new ForumViewMessageAction(u2, forum, topic, message));
		auditor.audit(new ForumViewTopicAction(u2, forum, topic));
		auditor.audit(new ForumViewTopicAction(u3, forum, topic));
		auditor.audit(new CPSItemViewAction(u1, cps, "a.html", "i1", 0));
		auditor.audit(new RoadmapViewAction(u2, cps, "a.html", "i1", 0));
		auditor.audit(new CPSItemViewAction(u1, cps, "b.html", "i2", 0));
		auditor.audit(new OpenContainerAction(u1, folder, "From menu"));
		auditor.audit(new OpenContainerAction(u1, folder, "From the filemanager"));
		auditor.audit(new RefreshBoardAction(u2, board));
		// the other kinds, on objects no statistics below looks at
		auditor.audit(java.util.Arrays.asList(new Auditable[] { new ViewObjectAction(u1, new Folder(), "From menu"),
				new UploadObjectAction(u1, new Folder(), new FileWrapper()), new PasswordChangeAction(new Person()),
				new PersonalPageViewAction(u1, new CpsView2()), new ShowRoadmapAction(u1, new CpsView2()),
				new CreateForumAction(u1, new DiscussionForum()), new ForumViewAction(u1, new DiscussionForum()),
				new CalendarCreateEventAction(u1, new EventCalendar(), new Event()) }));

		// the rows are in the database files: close the database and open it again
		Connection con = DriverManager.getConnection(url, "sa", "");
		con.createStatement().execute("SHUTDOWN");
		con.close();
		AuditorFactory.configure(c);
		con = DriverManager.getConnection(url, "sa", "");
		ResultSet rs = con.createStatement().executeQuery("SELECT count(*) FROM USER_ACTION");
		rs.next();
		assertEquals(28, rs.getInt(1));
		con.close();

		TimespanData span = new TimespanData();
		span.setStartDate(new Date(now.getTime() - 3600000));
		span.setEndDate(new Date(now.getTime() + 3600000));
		MonitorSingleObjectData forumData = new MonitorSingleObjectData(forum);

		CalcLoginPerTimeData logins = new CalcLoginPerTimeData(span, period(AggregationMode.DAY));
		assertTrue(logins.refresh());
		CalcLoginPerTimeData.LoginDataStruct day = (CalcLoginPerTimeData.LoginDataStruct) logins.getLoginData().get(0);
		assertEquals(1, logins.getLoginData().size());
		assertEquals(4, day.getNumLogins());
		assertEquals(3, day.getNumUniqueLogins());

		CalcFailedLoginData failed = new CalcFailedLoginData(span, period(AggregationMode.WEEK));
		assertTrue(failed.refresh());
		CalcFailedLoginData.FailedLoginDataStruct week = (CalcFailedLoginData.FailedLoginDataStruct) failed.getFailedLoginData().get(0);
		assertEquals(3, week.getNumLogins());
		assertEquals(1, week.getNumDistinctUsers());

		CalcSessionDurationData durations = new CalcSessionDurationData(span);
		assertTrue(durations.refresh());
		Map minutes = new HashMap();
		minutes.put(new Integer(2), new Integer(1));
		minutes.put(new Integer(5), new Integer(1));
		assertEquals(minutes, durations.getSessionDurationDistribution());

		CalcSessionDurationPerTimeData sessions = new CalcSessionDurationPerTimeData(span, period(AggregationMode.MONTH));
		assertTrue(sessions.refresh());
		CalcSessionDurationPerTimeData.SessionDataStruct month = (CalcSessionDurationPerTimeData.SessionDataStruct) sessions
				.getSessionDurationData().iterator().next();
		assertEquals(2, month.getNumUsers());
		assertEquals(300, month.getMaxLoginTime());

		CalcTopFailedLoginData topFailed = new CalcTopFailedLoginData(span, new TopData(TopData.TopMode.BEST, 5), new SelectGroupsData());
		assertTrue(topFailed.refresh());
		CalcTopFailedLoginData.TopFailedLoginData hacked = (CalcTopFailedLoginData.TopFailedLoginData) topFailed.getFailedLoginData().get(0);
		assertEquals(1, topFailed.getFailedLoginData().size());
		assertEquals("alice", hacked.getUsername());
		assertEquals(u1, hacked.getUserId());
		assertEquals(2, hacked.getNumOfHacks());

		CalcTopOriginFailedLoginData origins = new CalcTopOriginFailedLoginData(span, new TopData(TopData.TopMode.BEST, 5));
		assertTrue(origins.refresh());
		Map hosts = new HashMap();
		for (Iterator it = origins.getFailedLoginData().iterator(); it.hasNext();) {
			CalcTopOriginFailedLoginData.TopHackingOriginData o = (CalcTopOriginFailedLoginData.TopHackingOriginData) it.next();
			hosts.put(o.getHost(), new Integer(o.getNumOfHacks()));
		}
		assertEquals(new Integer(2), hosts.get("h1"));
		assertEquals(new Integer(1), hosts.get("h2"));

		CalcWhosOnlineData online = new CalcWhosOnlineData();
		assertTrue(online.refresh());
		assertEquals(1, online.getOnlineUsers().size());

		CalcTopAccessedItemsData items = new CalcTopAccessedItemsData(new MonitorSingleObjectData(cps), span, new TopData(TopData.TopMode.BEST, 5));
		assertTrue(items.refresh());
		Map itemUsers = new HashMap();
		for (Iterator it = items.getTopAccessedItems().iterator(); it.hasNext();) {
			CalcTopAccessedItemsData.AccessedItem i = (CalcTopAccessedItemsData.AccessedItem) it.next();
			itemUsers.put(i.getItemId(), i.getNumOfUsers() + "/" + i.getNumOfAccesses());
		}
		assertEquals("2/2", itemUsers.get("i1"));
		assertEquals("1/1", itemUsers.get("i2"));

		CalcMessagesPerTimeData messages = new CalcMessagesPerTimeData(forumData, span, period(AggregationMode.DAY));
		assertTrue(messages.refresh());
		CalcMessagesPerTimeData.MessagesPerTime perDay = (CalcMessagesPerTimeData.MessagesPerTime) messages.getMessagesPerTime().get(0);
		assertEquals(2, perDay.getNumOfReadMessages());
		assertEquals(1, perDay.getNumOfReadingUsers());
		assertEquals(1, perDay.getNumOfWrittenMessages());

		CalcGeneralOverTimeForumData general = new CalcGeneralOverTimeForumData(forumData, span);
		assertTrue(general.refresh());
		assertEquals(2, general.getNumOfReadMessages());
		assertEquals(1, general.getNumOfDistinctReadMessages());
		assertEquals(1, general.getNumOfWritingUsers());

		CalcTopTopicsData topTopics = new CalcTopTopicsData(forumData, span, new TopData(TopData.TopMode.BEST, 5), true);
		assertTrue(topTopics.refresh());
		CalcTopTopicsData.TopTopicData viewed = (CalcTopTopicsData.TopTopicData) topTopics.getTopTopicsData().get(0);
		assertEquals(2, viewed.getNumOfViewingUsers());
		assertEquals(topic.getOid(), viewed.getTopic().getOid());

		CalcHibernateTopPostersData posters = new CalcHibernateTopPostersData(forumData, span, new TopData(TopData.TopMode.BEST, 5), new SelectGroupsData());
		assertTrue(posters.refresh());
		assertEquals(1, posters.getTopPosters().size());

		CalcObjAccessesPerTimeData opened = new CalcObjAccessesPerTimeData("OpenContainerAction", new MonitorSingleObjectData(folder), span,
				period(AggregationMode.MONTH));
		assertTrue(opened.refresh());
		CalcObjAccessesPerTimeData.AccessesPerTime accesses = (CalcObjAccessesPerTimeData.AccessesPerTime) opened.getAccessesPerTime().get(0);
		assertEquals(2, accesses.getNumOfTotalAccesses());
		assertEquals(1, accesses.getNumOfAccessingUsers());

		// polymorphic: every forum action counts as an access to the forum
		CalcObjAccessesPerTimeData forumAccesses = new CalcObjAccessesPerTimeData("TransitiveUserAction", forumData, span,
				period(AggregationMode.DAY));
		assertTrue(forumAccesses.refresh());
		accesses = (CalcObjAccessesPerTimeData.AccessesPerTime) forumAccesses.getAccessesPerTime().get(0);
		assertEquals(5, accesses.getNumOfTotalAccesses());
		assertEquals(3, accesses.getNumOfAccessingUsers());

		CalcGeneralObjectAccessData readers = new CalcGeneralObjectAccessData("RefreshBoardAction", new MonitorSingleObjectData(board), span, false);
		assertTrue(readers.refresh());
		assertEquals(1, readers.getNumOfAccessingUsers());
		assertEquals(1, readers.getNumOfTotalAccesses());

		// shutdown deregisters the driver, so a database test must be the last one to use it
		AuditorFactory.shutdown();
	}

	@Test
	public void consoleAuditingPrintsEachAction() {
		AuditorFactory.configure(config("console", "lenient", null));
		ObjectIdentifier user = new ObjectIdentifier();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AuditorFactory.getAuditor().audit(new Auditable[] { new LoginAction(user), new FailedLoginAction(null, "bob", "********", "h1", "Username unknown") });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.indexOf("User logged in") >= 0 && text.indexOf(user.toString()) >= 0);
		assertTrue(text, text.indexOf("Username unknown") >= 0 && text.indexOf("bob") >= 0);
	}

	@Test
	public void strictPolicyRethrowsAFailedAuditAndLenientGoesOn() throws Exception {
		// no database behind the driver: every audit fails
		BaseConfiguration c = config("database", "strict", "jdbc:hsqldb:mem:unused");
		c.setProperty("auditing.database.connection.driver", "no.such.Driver");
		AuditorFactory.configure(c);
		try {
			AuditorFactory.getAuditor().audit(new LoginAction(new ObjectIdentifier()));
			fail("strict auditing must rethrow the failure");
		} catch (AuditingException expected) {
		}
		c.setProperty("auditing.policy", "lenient");
		AuditorFactory.configure(c);
		AuditorFactory.getAuditor().audit(new LoginAction(new ObjectIdentifier()));
	}
}
