package at.jku.fim.simplewebserver.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.jku.fim.simplewebserver.SimpleWebServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives each exercise through the two servers of ExampleServer, on a free port of
 * 127.0.0.1 and 127.0.0.2; the requests name the hosts as the README does (port 8080),
 * so the host folder www/127_0_0_1-8080 is served. The test keeps cookies as a browser.
 */
public class ExampleServerTest {
	/**
	 * Sent only as the Host header; the socket itself always goes to serverA's real address and
	 * port.
	 */
	private static final String HOST_A = "127.0.0.1:8080";
	private static SimpleWebServer serverA;
	/**
	 * Also the loop flag of startServers: it stays null until both servers have bound in the same
	 * try.
	 */
	private static SimpleWebServer serverB;
	/**
	 * Name to value in insertion order; putting an existing name replaces its value but keeps its
	 * place in the Cookie line.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	@BeforeClass public static void startServers() throws Exception {
		for (int tries = 0; serverB == null; tries++) {
			ServerSocket probe = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
			int port = probe.getLocalPort();
			probe.close();
			serverA = new SimpleWebServer();
			serverA.setPort(port);
			serverB = new SimpleWebServer();
			// Only serverB is given an address here.
			serverB.setIP("127.0.0.2");
			serverB.setPort(port);
			try {
				serverA.init(null, null, null);
				serverB.init(null, null, null);
			} catch (java.io.IOException e) {
				// stop skips a null socket, so this works whether serverA bound or not; resetting
				// serverB to null keeps the loop going.
				stop(serverA);
				serverB = null;
				if (tries == 5) throw e;
			}
		}
		// getDeclaredMethod with setAccessible reaches the method even if it is not public; the
		// null receiver works only because the method is static.
		Method add = ExampleServer.class.getDeclaredMethod("addApplications", SimpleWebServer.class, SimpleWebServer.class);
		add.setAccessible(true);
		add.invoke(null, serverA, serverB);
		// Daemon threads let the JVM exit after the tests even if a server thread is still
		// blocked.
		serverA.setDaemon(true);
		serverB.setDaemon(true);
		serverA.start();
		serverB.start();
	}

	@AfterClass public static void stopServers() throws Exception {
		stop(serverA);
		stop(serverB);
	}

	/**
	 * interrupt does not wake a thread blocked in ServerSocket.accept, so the private serverSocket
	 * field is read by reflection and closed; a server whose init failed may have no socket yet.
	 */
	private static void stop(SimpleWebServer server) throws Exception {
		server.interrupt();
		Field socket = SimpleWebServer.class.getDeclaredField("serverSocket");
		socket.setAccessible(true);
		if (socket.get(server) != null) ((ServerSocket)socket.get(server)).close();
	}

	/**
	 * Each test starts as a fresh browser, so logins, visit counts and session ids do not carry
	 * over.
	 */
	@Before public void newBrowser() {
		cookies.clear();
	}

	/** GET from the server at ip, as a browser that sends and keeps cookies */
	private String get(SimpleWebServer server, String host, String path) throws Exception {
		// One connection per request; the response is read until the server closes the stream.
		Socket socket = new Socket(server.getIP(), server.getPort());
		try {
			// A 10 second read timeout makes a hung server fail the test instead of blocking it.
			socket.setSoTimeout(10000);
			StringBuffer request = new StringBuffer("GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n");
			// All cookies go in one line, for example {SessionID=x, user=admin} becomes "Cookie:
			// SessionID=x; user=admin" ending in CRLF.
			if (!cookies.isEmpty()) {
				request.append("Cookie: ");
				for (Iterator<Map.Entry<String, String>> iter = cookies.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<String, String> cookie = iter.next();
					request.append(cookie.getKey()).append('=').append(cookie.getValue()).append(iter.hasNext() ? "; " : "\r\n");
				}
			}
			OutputStream out = socket.getOutputStream();
			// The extra CRLF is the blank line that ends the request headers.
			out.write((request + "\r\n").getBytes());
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream; with a non-empty buffer a blocking read never
			// returns 0, so "> 0" ends the loop only at the end.
			for (int n; (n = in.read(buffer)) > 0;) response.write(buffer, 0, n);
			String res = response.toString("UTF-8");
			// Only the header block is searched: the substring ends after the first "\n" of the
			// "\n\n" separator, so a "Set-Cookie:" inside a page body is ignored. Group 1 is the
			// name, group 2 the value up to ';' or line end, group 3 the attributes. Without a
			// blank line indexOf gives -1 and the searched text is empty.
			Matcher setCookie = Pattern.compile("(?m)^Set-Cookie: ([^=]+)=([^;\n]*)(.*)$").matcher(res.substring(0, res.indexOf("\n\n") + 1));
			while (setCookie.find()) {
				Matcher expires = Pattern.compile("Expires=([^;]+)").matcher(setCookie.group(3));
				// An Expires before now, such as "Thu, 01 Jan 1970 00:00:00 GMT", deletes the
				// cookie the way a browser does on logout; any other Set-Cookie adds or replaces
				// the value.
				if (expires.find() && new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(expires.group(1)).before(new Date()))
					cookies.remove(setCookie.group(1));
				else cookies.put(setCookie.group(1), setCookie.group(2));
			}
			return res;
		} finally {
			// Runs also when reading or cookie parsing throws, so no socket stays open.
			socket.close();
		}
	}

	/**
	 * Sends the request to serverA under HOST_A; only site B in the CSRF test and the TestApp test
	 * call the three-argument form.
	 */
	private String get(String path) throws Exception {
		return get(serverA, HOST_A, path);
	}

	/**
	 * With limit -1 split keeps trailing empty pieces, so n occurrences always give n+1 pieces,
	 * e.g. "<tr>a<tr>" splits into "", "a", "" and counts 2; Pattern.quote makes part literal.
	 */
	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test public void staticFilesAndSessionCookie() throws Exception {
		String index = get("/");
		// The first request carries no cookie, so the response must set SessionID, with Expires,
		// Path and Domain in the order getSetCookieHeader writes them.
		assertTrue(index.startsWith("HTTP/1.0 200 OK\nSet-Cookie: SessionID="));
		assertTrue(index.matches("(?s).*; Expires=\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT; Path=/; Domain=127.0.0.1\n\n<html>.*"));
		assertTrue(index.contains("Web security exercises"));
		assertTrue(get("/index.html?lang=de").contains("Web security exercises"));
		assertTrue(get("/nothing.html").startsWith("HTTP/1.0 404 Not Found"));
		// A path climbing out of the host folder with ".." must get 404 like a missing file.
		assertTrue(get("/../pom.xml").startsWith("HTTP/1.0 404 Not Found"));
	}

	@Test public void sqlInjection() throws Exception {
		String injection = "?lastname=berger%27%20OR%20%271%27=%271";
		String insecure = get("/A1_1/insecure/" + injection);
		// The quotes in the parameter close the string literal, so the OR clause makes the
		// condition true for every row; 6 rows against 2 for a plain name shows the widened
		// result.
		assertTrue(insecure.contains("SELECT * FROM tbl_user WHERE lastname = 'berger' OR '1'='1';"));
		assertEquals(6, count(insecure, "<tr>"));
		assertEquals(2, count(get("/A1_1/insecure/?lastname=berger"), "<tr>"));
		assertEquals(2, count(get("/A1_1/insecure/?firstname=anna&lastname=berger"), "<tr>"));
		String secure = get("/A1_1/secure/?user_id=3");
		assertTrue(secure.contains("<td>stella</td>"));
		assertEquals(2, count(secure, "<tr>"));
		// The secure query takes user_id as a value, so the appended "OR 1=1" yields no rows at
		// all.
		assertEquals(0, count(get("/A1_1/secure/?user_id=3%20OR%201=1"), "<tr>"));
		assertTrue(get("/A1_1/secure/resetDB").contains("Database successfully restored"));
	}

	@Test public void commandInjection() throws Exception {
		String input = "?param=hello%20%26%20echo%20injected";
		String insecure = get("/A1_2/CmdEchoApp/" + input);
		// %26 decodes to '&', and the insecure app's output shows a second line from the appended
		// echo; the secure app must print only hello.
		assertTrue(insecure.contains("hello<br>\ninjected<br>"));
		String secure = get("/A1_2/SecureCmdEchoApp/" + input);
		assertTrue(secure.contains("hello<br>"));
		assertFalse(secure.contains("injected"));
	}

	@Test public void storedAndReflectedXss() throws Exception {
		String message = "?action=Add&msg=%3Cb%3Estored%3C%2Fb%3E";
		assertTrue(get("/A2_3/guestbook.html" + message).contains("<b>stored</b>"));
		// The message appears again without the msg parameter, so the guestbook keeps it across
		// requests.
		assertTrue(get("/A2_3/guestbook.html").contains("<b>stored</b>"));
		String fixed = get("/A2_3/guestbookfixed.html" + message);
		assertTrue(fixed.contains("&lt;b&gt;stored&lt;/b&gt;"));
		assertFalse(fixed.contains("<b>stored"));

		assertTrue(get("/A2_4/xss/").contains("<input name=\"userName\"/>"));
		String name = "?userName=%3Cscript%3Ealert(1)%3C/script%3E";
		assertTrue(get("/A2_4/xss/" + name).contains("Hello <script>alert(1)</script>"));
		// With secure=on the name comes back URL-encoded, so no script tag reaches the page.
		assertTrue(get("/A2_4/xss/" + name + "&secure=on").contains("Hello %3Cscript%3Ealert%281%29%3C%2Fscript%3E"));
	}

	@Test public void insecureDirectObjectReferences() throws Exception {
		assertTrue(get("/A4_8/insecure/").contains("name='password'"));
		assertTrue(get("/A4_8/insecure/?user=alice&password=nothing").contains("Login error"));
		String accounts = get("/A4_8/insecure/?user=alice&password=wonderland");
		assertTrue(accounts.contains("<a href=\"?account=1001\">") && accounts.contains("<a href=\"?account=1002\">"));
		// Logged in as alice, the insecure app shows bob's account 1003 simply by its number.
		assertTrue(get("/A4_8/insecure/?account=1003").contains("Account 1003 (Girokonto) of bob"));

		// New session for the secure variant, which links accounts by a per-user index (2 stands
		// for Sparbuch 1002) and refuses both the raw number and an index alice lacks.
		cookies.clear();
		assertTrue(get("/A4_8/secure/?user=alice&password=wonderland").contains("<a href=\"?account=2\">Sparbuch 1002</a>"));
		assertTrue(get("/A4_8/secure/?account=2").contains("Account 1002 (Sparbuch) of alice"));
		assertTrue(get("/A4_8/secure/?account=1003").contains("Unknown account"));
		assertTrue(get("/A4_8/secure/?account=3").contains("Unknown account"));
		get("/A4_8/secure/?logout=");
		// After logout the session no longer opens an account and the login form returns.
		assertTrue(get("/A4_8/secure/?account=1").contains("name='password'"));
	}

	/** the visitor of site A views site B, whose image makes a transfer on site A */
	private String visitSiteBFrom(String siteA) throws Exception {
		// Follows a browser through the chain: site A links to site B with a target, site B embeds
		// an image pointing back at site A, and loading that image sends site A's session cookie.
		// The cookie map is not split by host, so the request to site B carries site A's cookies
		// too.
		String page = get(siteA);
		Matcher link = Pattern.compile("href=\"http://127.0.0.2:8080(/A5_9/siteB/\\?target=[^\"]+)\"").matcher(page);
		assertTrue(link.find());
		String siteB = get(serverB, "127.0.0.2:8080", link.group(1));
		Matcher image = Pattern.compile("<img src=\"http://127.0.0.1:8080([^\"]+)\"").matcher(siteB);
		assertTrue(image.find());
		get(image.group(1).replace("&amp;", "&"));
		return get(siteA);
	}

	@Test public void csrfWithImage() throws Exception {
		String after = visitSiteBFrom("/A5_9/siteA/");
		// Plain site A takes the image request as a transfer: 1000 less 100 gives 900.
		assertTrue(after.contains("Your balance: 900 EUR"));
		assertTrue(after.contains("<li>100 EUR to mallory</li>"));

		cookies.clear();
		String nonceAfter = visitSiteBFrom("/A5_9/siteANonce/");
		// The nonce site keeps 1000 and refuses the bare transfer, but accepts one that carries
		// the nonce from its own form: 1000 less 50 gives 950.
		assertTrue(nonceAfter.contains("Your balance: 1000 EUR"));
		assertTrue(get("/A5_9/siteANonce/?action=transfer&to=mallory&amount=100").contains("Transfer refused"));
		Matcher nonce = Pattern.compile("name='nonce' value='(\\w+)'").matcher(nonceAfter);
		assertTrue(nonce.find());
		assertTrue(get("/A5_9/siteANonce/?action=transfer&to=bob&amount=50&nonce=" + nonce.group(1)).contains("Your balance: 950 EUR"));
	}

	@Test public void errorMessages() throws Exception {
		assertTrue(get("/A6_12/insecure").contains("?action=download&file=file_1.txt"));
		assertTrue(get("/A6_12/insecure?action=download&file=file_1.txt").endsWith("Content-Disposition: attachment; filename=file_1.txt\n\nA document for download.\n"));
		assertTrue(get("/A6_12/secure?action=download&file=file_1.txt").endsWith("\n\nA document for download.\n"));
		// Without the file parameter the insecure app prints the exception class and stack text;
		// the secure app shows only its generic message, also for a path leaving the download
		// folder.
		assertTrue(get("/A6_12/insecure?action=download").contains("<h2>class java.lang.NullPointerException</h2>at.jku.fim"));
		String secure = get("/A6_12/secure?action=download");
		assertTrue(secure.contains("Es ist ein Problem aufgetreten"));
		assertFalse(secure.contains("Exception"));
		assertTrue(get("/A6_12/secure?action=download&file=file_1.txt/../../../pom.xml").contains("Es ist ein Problem aufgetreten"));
	}

	@Test public void passwordsInCookies() throws Exception {
		assertTrue(get("/A7_13/insecure/?user=admin&password=wrong").contains("Login error"));
		String login = get("/A7_13/insecure/?user=admin&password=123456");
		// The insecure login puts the plain password in a cookie.
		assertTrue(login.contains("\nSet-Cookie: password=123456; "));
		assertEquals("admin", cookies.get("user"));
		String session = cookies.get("SessionID");
		assertTrue(get("/A7_13/insecure/").contains("Welcome admin"));
		assertTrue(get("/A7_13/insecure/?logout=").contains("name='password'"));
		// Logout must expire user and password and hand out a new SessionID, so the earlier
		// session no longer says Welcome.
		assertFalse(cookies.containsKey("user") || cookies.containsKey("password"));
		assertFalse(session.equals(cookies.get("SessionID")));
		assertFalse(get("/A7_13/insecure/").contains("Welcome"));

		cookies.clear();
		get("/A7_13/secure/?user=user1&password=test");
		// The secure variant stores a user id and a 40 hex digit hash in place of the plain
		// password, and that pair alone logs the user in.
		assertEquals("99998", cookies.get("userId"));
		assertEquals("a9644165c0f2e32161601551569ca460782fb56c", cookies.get("password"));
		assertTrue(get("/A7_13/secure/").contains("Welcome user1"));
	}

	@Test public void xorVersusSaltedHash() throws Exception {
		assertTrue(get("/A7_14/insecure/").contains("name=\"mode\" value=\"login\""));
		assertTrue(get("/A7_14/insecure/register.html?mode=register&user=carol&password=abc").contains("genau 6 Zeichen"));
		assertTrue(get("/A7_14/insecure/register.html?mode=register&user=carol&password=abcdef").contains("erfolgreich registriert"));
		// Characters are XORed pairwise: 'a' 0x61 XOR '1' 0x31 is 0x50 'P', and likewise for
		// 'b'^'2' and 'c'^'3', giving PPP.
		assertTrue(get("/A7_14/insecure/xor.html?mode=calculate&value1=abc&value2=123").contains("abc XOR 123PPP"));
		// The insecure password file is served openly and lists the newly registered carol.
		assertTrue(get("/A7_14/insecure/private/passwords.html").contains("carol"));

		assertTrue(get("/A7_14/secure/xor.html").contains("name=\"value2\""));
		assertTrue(get("/A7_14/secure/index.html?mode=login&user=alice&password=qwertz").contains("Hallo alice!"));
		assertTrue(get("/A7_14/secure/index.html?mode=login&user=alice&password=qwertx").contains("Fehlerhafter Login"));
		assertTrue(get("/A7_14/secure/register.html?mode=register&user=alice&password=x").contains("bereits vergeben"));
		assertTrue(get("/A7_14/secure/register.html?mode=register&user=dora&password=pw").contains("erfolgreich registriert"));
		assertTrue(get("/A7_14/secure/index.html?mode=login&user=dora&password=pw").contains("Hallo dora!"));
		String file = get("/A7_14/secure/private/passwords.html");
		// The secure file has a salt column next to each user, including the new dora.
		assertTrue(file.contains("<td>Salz</td>") && file.contains("<td align=\"center\">dora</td>"));
		assertTrue(get("/A7_14/secure/xor.html?mode=calculate&value1=abc&value2=12").contains("gleiche L"));
	}

	@Test public void fixedVersusRandomSalt() throws Exception {
		// A name from nanoTime keeps registration from colliding with a user left by an earlier
		// run.
		String user = "u" + System.nanoTime();
		for (String kind : new String[] {"fixed", "random"}) {
			assertTrue(get("/A7_15/" + kind + "Salt.html").contains("action=\"/A7_15/" + kind + "\""));
			assertTrue(get("/A7_15/" + kind).contains("LOGIN FAILED"));
			assertTrue(get("/A7_15/" + kind + "?username=" + user + "&password=pw&register=true").contains("Successfully added new user!"));
			assertTrue(get("/A7_15/" + kind + "?username=" + user + "&password=pw").contains("Welcome <b>" + user + "</b>"));
			assertTrue(get("/A7_15/" + kind + "?username=" + user + "&password=px").contains("LOGIN FAILED"));
		}
	}

	@Test public void restrictedUrlAccess() throws Exception {
		// The insecure admin page is served without any login.
		assertTrue(get("/A8_16/insecure/admin.html").contains("Only for the administrator"));
		assertTrue(get("/A8_16/insecure/index.html?user=root&pwd=x&submit=submit").contains("Username/password is not valid"));
		assertTrue(get("/A8_16/insecure/index.html?user=root&pwd=admin&submit=submit").contains("You are in"));

		// The secure variant asks for credentials on the admin page itself.
		assertTrue(get("/A8_16/secure/admin.html").contains("<form method=\"GET\" action=\"admin.html\">"));
		assertTrue(get("/A8_16/secure/admin.html?user=root&pwd=admin&submit=submit").contains("Only for the administrator"));

		// secure2 redirects to index.html by a meta refresh; after logging in there the admin page
		// opens in the same session.
		assertTrue(get("/A8_16/secure2/admin.html").contains("url=index.html"));
		assertTrue(get("/A8_16/secure2/index.html?user=root&pwd=x&submit=submit").contains("<form method=\"GET\" action=\"index.html\">"));
		assertTrue(get("/A8_16/secure2/index.html?user=root&pwd=admin&submit=submit").contains("Only for the administrator"));
		assertTrue(get("/A8_16/secure2/admin.html").contains("Only for the administrator"));
	}

	@Test public void openRedirects() throws Exception {
		// The insecure app redirects to any host named in pg.
		assertTrue(get("/A10_20/insecure/?pg=evil.example/phish").startsWith("HTTP/1.0 301 MOVED PERMANENTLY\nLocation: http://evil.example/phish\n"));
		assertTrue(get("/A10_20/secure/?pg=evil.example/phish").contains("Unauthorised Redirect"));
		String page = get("/A10_20/secure/");
		// Only a pg value the secure page itself generated is followed, so it is read from the
		// page and requested unchanged.
		Matcher terms = Pattern.compile("href=\"(\\?pg=[^\"]+agb.html)\"").matcher(page);
		assertTrue(terms.find());
		assertTrue(get("/A10_20/secure/" + terms.group(1)).contains("Location: http://127.0.0.1:8080/A10_20/secure/agb.html\n"));
		assertTrue(get("/A10_20/secure/agb.html").contains("general terms of contracts"));
	}

	@Test public void testAppCountsTheVisitsOfASession() throws Exception {
		SimpleWebServer server = new SimpleWebServer();
		server.addApplication(new TestApp(server));
		// Same port probing as startServers, without retries, for a server that has only TestApp.
		ServerSocket probe = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		server.setPort(probe.getLocalPort());
		probe.close();
		server.init(null, null, null);
		server.setDaemon(true);
		server.start();
		try {
			// The parameter value comes back HTML-escaped, and the first visit of a new session
			// counts 1.
			assertTrue(get(server, "127.0.0.1", "/any/path?a=%3Cb%3E").contains("Path: /any/path<br />Visit count: 1<br />Parameters:<br />&nbsp;&nbsp;&nbsp;a = &lt;b&gt;<br />"));
			assertTrue(get(server, "127.0.0.1", "/any/other").contains("Visit count: 2<br />"));
			cookies.clear();
			// Without cookies the server starts a new session, so the count restarts at 1.
			assertTrue(get(server, "127.0.0.1", "/any/path").contains("Visit count: 1<br />"));
		} finally {
			// Closes the socket even when an assertion fails, so the port is freed.
			stop(server);
		}
	}
}
