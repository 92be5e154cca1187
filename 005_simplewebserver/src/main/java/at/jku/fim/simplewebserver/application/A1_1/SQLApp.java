/*
 * Shared base for the two user-lookup handlers. It keeps one static JDBC connection used by every
 * instance, loads the HSQLDB driver, and rebuilds and seeds tbl_user with five rows. It also
 * writes the HTML header, the footer and exception traces. setUpDatabase only loads the driver,
 * and the connection is opened by resetDatabase, so con stays null until the first reset.
 * Subclasses must set responseStream before calling resetDatabase or any output helper, because
 * they all write to it.
 */
package at.jku.fim.simplewebserver.application.A1_1;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class SQLApp extends ApplicationBase {

	public SQLApp(SimpleWebServer server){
		super(server);
	}

	//########################################################
	//database stuff
	//########################################################
	public static Connection con = null;

	protected static void setUpDatabase() throws IOException {
		// Once a connection exists, the driver is already loaded and nothing more is needed.
		if(con != null) {
			return;
		}

		//load the driver
		try {
			// Loading the class registers the driver so DriverManager can serve jdbc:hsqldb URLs.
			// A missing class is only printed to System.out and is not rethrown.
			Class.forName("org.hsqldb.jdbc.JDBCDriver" );
		} catch (ClassNotFoundException e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Each subclass sets this per request, so it holds the stream of the latest request handled by
	 * that instance.
	 */
	protected OutputStream responseStream = null;

	protected void resetDatabase() throws IOException {
		//get a connection
		try {
			// Every reset opens a new connection and stores it in the shared static con, which all
			// later queries in both subclasses use.
			con = DriverManager.getConnection("jdbc:hsqldb:mydatabase", "SA", "");

			try (Statement stmt = con.createStatement()) {
				//drop table (if exists)
				stmt.executeUpdate("drop table if exists tbl_user");

				//create table again
				stmt.executeUpdate("create table tbl_user (user_id int NOT NULL, "+
						"firstname varchar(45), "+
						"lastname varchar(45), "+
						"PRIMARY KEY (user_id))");

				//add some values
				stmt.executeUpdate("insert into tbl_user (user_id, firstname, lastname) "
						+ "values (1, 'anna', 'berger')");
				stmt.executeUpdate("insert into tbl_user (user_id, firstname, lastname) "
						+ "values (2, 'hagbard', 'celine')");
				stmt.executeUpdate("insert into tbl_user (user_id, firstname, lastname) "
						+ "values (3, 'stella', 'maris')");
				stmt.executeUpdate("insert into tbl_user (user_id, firstname, lastname) "
						+ "values (4, 'john', 'dillinger')");
				stmt.executeUpdate("insert into tbl_user (user_id, firstname, lastname) "
						+ "values (5, 'george', 'dorn')");
			}
		} catch (SQLException e) {
			// A failure is written into the HTML response as well as to System.out.
			printExceptionStackTraceInHTML(e);
			e.printStackTrace(System.out);
		}
	}

	protected void printExceptionStackTraceInHTML(Exception e) throws IOException {
		// A cause line is written only when a cause exists, followed by one <br>-ended line per
		// stack frame.
		if(e.getCause() != null){
			responseStream.write((new String(e.getCause()+"<br>")).getBytes());
		}
		StackTraceElement[] stack = e.getStackTrace();
		for(StackTraceElement s : stack) {
			responseStream.write((new String(s.toString()+"<br>")).getBytes());
		}
	}

	//########################################################
	//html stuff
	//########################################################
	protected void printHTMLHeader() throws IOException {
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		responseStream.write("\n".getBytes());
		responseStream.write("<html>\n<head>\n<title>SQL-Statement:</title>\n</head>\n<body>".getBytes());
	}

	/**
	 * The relative link ../ leads one level above the current path.
	 */
	protected void printHTMLFooter() throws IOException {
		responseStream.write(("<br />"+
				"<a href=\"../\">Go back</a>").getBytes());
		responseStream.write("\n</body>\n</html>".getBytes());
	}
}
