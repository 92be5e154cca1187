/*
 * Runs the repair tools as separate Java processes whose working directory is a copied web
 * application. An in-process server first deletes the window manager through the shell and is
 * stopped. The fixer then recreates the window manager under a given oid, Recover reads the stored
 * object back without changing it, and a missing file is reported. A launched platform process is
 * polled over HTTP until its desktop refers to that oid.
 */
package at.jku.fim.welearn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/**
 * The repair tools run from the command line in the web application folder, as the README shows.
 */
public class CommandLineToolsTest {

	private static ProcessBuilder java(File dir, String mainClass, String[] arguments) {
		// Uses the test's own Java binary and classpath; --add-opens opens java.lang to reflective
		// access from the classpath.
		List command = new ArrayList(Arrays.asList(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(), "--add-opens",
				"java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), mainClass}));
		command.addAll(Arrays.asList(arguments));
		// Standard error is merged into standard output, so one stream holds all the output.
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
	}

	private static String run(File dir, String mainClass, String argument) throws Exception {
		Process process = java(dir, mainClass, new String[] {argument}).start();
		// Reads until the process closes its output before waiting, so a full pipe cannot block
		// the child; the wait is limited to 60 seconds.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(output, process.waitFor(60, TimeUnit.SECONDS));
		return output;
	}

	@Test
	public void winmanFixerRecreatesTheWindowManagerAndRecoverRewritesIt() throws Exception {
		File webapp = PlatformStartTest.copyWebapp();
		Launcher.writeFirstRunConfiguration(webapp);
		Server server = Launcher.createServer(webapp, 0);
		server.start();
		try {
			// The shell runs in this JVM, which is why the server is started here; it is stopped
			// before the tools run.
			assertTrue(AdministrationJobsTest.shell("del /system/winman").isSuccessful());
		} finally {
			server.stop();
		}

		// The oid handed to the fixer; the stored file name and the desktop check below both use
		// it.
		String oid = "00000000000000000000000000000a001";
		String fixed = run(webapp, "at.jku.fim.welearn.system.WinmanFixer", oid);
		assertTrue(fixed, fixed.contains("Completed successfuly."));
		// Stored objects are files named with the oid in braces and a .ser suffix in the
		// persistence folder.
		File stored = new File(webapp, "WEB-INF/data/persistence/{" + oid + "}.ser");
		long size = stored.length();
		String recovered = run(webapp, "at.jku.fim.welearn.system.Recover", stored.getPath());
		assertTrue(recovered, recovered.contains("DefaultWindowManager"));
		// Recover only reads the file, so its size stays the same.
		assertEquals(size, stored.length());
		assertTrue(run(webapp, "at.jku.fim.welearn.system.Recover", "missing.ser").contains("'missing.ser' was not found."));

		// the platform starts again on the new window manager
		int port;
		// Binding port 0 yields a free port, which is released again so the launcher can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The launcher gets the current folder and the port; its output goes to launcher.log in
		// the web application folder.
		Process platform = java(webapp, "at.jku.fim.welearn.system.Launcher", new String[] {".", String.valueOf(port)}).redirectOutput(new File(webapp, "launcher.log")).start();
		// Closing its standard input makes any read from it end at once.
		platform.getOutputStream().close();
		try {
			String desktop = null;
			// Polls up to 150 times at 200 ms; an IOException means the platform is not listening
			// yet.
			for (int i = 0; i < 150 && desktop == null; i++) {
				try {
					desktop = PlatformStartTest.get("http://localhost:" + port + "/welearn", null);
				} catch (IOException notYet) {
					Thread.sleep(200);
				}
			}
			assertTrue(desktop, desktop.contains("oid=" + oid));
		} finally {
			// Stops the platform process and waits up to 30 seconds for it to end.
			platform.destroy();
			platform.waitFor(30, TimeUnit.SECONDS);
		}
	}
}
