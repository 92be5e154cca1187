package at.jku.fim.welearn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.objects.Shell;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.user.ldap.LdapTestDirectory;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration and system jobs on a started platform whose settings point at an LDAP
 * directory on loopback: the shell and its commands, users, groups, rights, logins and logouts.
 */
public class AdministrationJobsTest {

	private static InMemoryDirectoryServer ldap;
	private static File webapp;
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		ldap = LdapTestDirectory.start(0);
		webapp = PlatformStartTest.copyWebapp();
		Launcher.writeFirstRunConfiguration(webapp);
		File config = new File(webapp, Launcher.USER_CONFIG);
		String settings = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replace("</welearn>",
				"<ldap><type>other</type><server>localhost:" + ldap.getListenPort() + "</server><context>" + LdapTestDirectory.PEOPLE
				+ "</context><username>cn=admin," + LdapTestDirectory.BASE + "</username><password>admin</password></ldap></welearn>");
		Files.write(config.toPath(), settings.getBytes(StandardCharsets.UTF_8));
		server = Launcher.createServer(webapp, 0);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/welearn";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		ldap.shutDown(true);
	}

	/** Runs the script as the user "system" in "/", as the Kernel runs its setup script. */
	static Execute shell(String script) throws Exception {
		Environment env = new Environment();
		env.setUserId(ObjectIdentifier.USER_SYSTEM);
		Execute exec = new Execute();
		exec.setEnvironment(env);
		exec.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		exec.setParameters(new ArrayList(Arrays.asList(new String[] {"shell", script})));
		new Shell().doCommand(exec);
		return exec;
	}

	static String ls(String pattern) throws Exception {
		Execute exec = shell("ls \"" + pattern + "\"");
		assertTrue((String) exec.getResult(), exec.isSuccessful());
		return ((String) exec.getResult()).trim();
	}

	static SystemObject object(String path) throws Exception {
		return new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject(path);
	}

	/** Logs in through the top bar's Login in a new browser session. */
	static String login(String user, String password) throws Exception {
		CookieHandler.setDefault(new CookieManager());
		String top = PlatformStartTest.frame(PlatformStartTest.get(base, null), "FRAME_TOP");
		String form = PlatformStartTest.get((String) PlatformStartTest.topBar(top).get("Login"), null);
		return PlatformStartTest.get(PlatformStartTest.formAction(form), "User=" + user + "&Password=" + password);
	}

	@Test
	public void shellCommandsForUsersGroupsRightsAndObjects() throws Exception {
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
		assertTrue((String) exec.getResult(), ((String) exec.getResult()).matches("(?s)Object has its own acl.*Students: \\s*Granted: rxv.*carl: \\s*Granted: -\\s*Denied: w.*"));

		assertEquals("admin, anna", ls("/users/a*"));
		assertEquals("Outro, Start", ls("/Courses/Java/*"));
		assertEquals("Link", ls("/home/anna/*"));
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

		exec = shell("if nexists /nothing\nmkdir /a\nelse\nendif\nendif");
		assertEquals("endif expected!", exec.getResult());
		exec = shell("mkdir /Courses/Java\nmkdir /b");
		assertFalse(exec.isSuccessful());
		assertEquals("", ls("/b"));
	}
}
