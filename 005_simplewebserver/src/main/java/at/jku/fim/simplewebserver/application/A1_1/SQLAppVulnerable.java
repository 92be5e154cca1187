/*
 * Looks up users for paths under /A1_1/insecure/. It builds the WHERE clause as text from every
 * request parameter, each as name = 'value', joined with AND, and inserts names and values as
 * received. Database setup, reset and HTML framing follow the same order as in the
 * prepared-statement lookup. The built statement is echoed HTML-escaped, then run through a plain
 * Statement, and the matching rows are printed as a table.
 */
package at.jku.fim.simplewebserver.application.A1_1;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class SQLAppVulnerable extends SQLApp {

	private String selectStmntBeginning = "SELECT * FROM tbl_user WHERE ";
	private String selectStmntEnd = ";";

	public SQLAppVulnerable(SimpleWebServer server){
		super(server);
	}
	
	@Override
	public void doApplication(OutputStream resStream, String host, String path, Cookie cookie,
			HashMap<String, String> params) throws Exception {
		this.responseStream = resStream;
		
		//setup DB if necessary
		if(con == null) {
			try {
				setUpDatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			resetDatabase();
		}
		
		printHTMLHeader();
		if(path.endsWith("/resetDB")){
			resetDatabase();
			this.responseStream.write("<p>Database successfully restored to initial values!</p>".getBytes());
			printHTMLFooter();
			return;
		}
		
		String statement = selectStmntBeginning;
		Iterator<String> iter = params.keySet().iterator();
		// For user_id=2 and lastname=x the result is SELECT * FROM tbl_user WHERE user_id = '2'
		// AND lastname = 'x'; clause order follows HashMap iteration, not request order. With no
		// parameters the text ends in "WHERE ;", which is invalid SQL, and its error is printed by
		// the catch.
		while(iter.hasNext()){
			String name = iter.next();
			statement += name + " = '" + params.get(name) + "'";
			// AND is added only when another parameter follows, so the last clause has none.
			if(iter.hasNext()){
				statement += " AND ";
			}
		}
		
		statement += selectStmntEnd;
		// Only the echoed copy is escaped; the query itself runs with the unescaped string.
		this.responseStream.write((new String(escapeHtml(statement)+"<br><br>")).getBytes());
		
		// Try-with-resources closes the result set and then the statement, even on an exception.
		try(Statement con_stmt = con.createStatement();
			ResultSet res = con_stmt.executeQuery(statement)){
			
			responseStream.write("<table border=\"1\"><tr><th>user_id</th><th>firstname</th><th>lastname</th></tr>".getBytes());
			while(res.next()){
				responseStream.write((new String("<tr><td>"+res.getString("user_id")+"</td>")).getBytes());
				responseStream.write((new String("<td>"+res.getString("firstname")+"</td>")).getBytes());
				responseStream.write((new String("<td>"+res.getString("lastname")+"</td></tr>")).getBytes());
			}
			responseStream.write("</table>".getBytes());
		} catch (Exception e) {
			printExceptionStackTraceInHTML(e);
			e.printStackTrace(System.out);
		}
		
		printHTMLFooter();
	}

	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A1_1/insecure/");
	}

	private static String escapeHtml(String s) {
		// "&" is replaced first so the &lt; and &gt; produced next are not turned into &amp;lt;
		// and &amp;gt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
