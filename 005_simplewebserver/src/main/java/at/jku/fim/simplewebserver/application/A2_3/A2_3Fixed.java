/*
 * Same guestbook flow as the unescaped page: each request stores "msg" when "action" is "add" in
 * any case, then lists all entries and an entry form. Messages are stored raw and HTML-escaped
 * only when rendered, so the stored text stays as entered. It keeps its own GuestBook, separate
 * from the other guestbook page.
 */
package at.jku.fim.simplewebserver.application.A2_3;

import at.jku.fim.simplewebserver.SimpleWebServer;
import org.apache.commons.lang.StringEscapeUtils;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class A2_3Fixed extends ApplicationBase {
    private static final String TITLE = "A2_3: Stored XSS Guestbook Fixed";

    /**
     * Lives as long as this object and is shared across all requests to this path.
     */
    private final GuestBook guestbook = new GuestBook();

    public A2_3Fixed(SimpleWebServer sws) {
        super(sws);
    }

    @Override
    public boolean handlesRequest(String host, String path) {
        return "/A2_3/guestbookfixed.html".equalsIgnoreCase(path);
    }

    @Override
    public void doApplication(OutputStream out, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {
        out.write("HTTP/1.0 200 OK\n".getBytes());
        if (cookie != null) {
            // Written before the blank line so the cookie stays among the headers.
            out.write(CookieManager.getSetCookieHeader(cookie).getBytes());
        }
        out.write("\n".getBytes());

        out.write(new String("<html>\n" + "<head>\n" + "  <title>" + TITLE + "</title>\n" + "</head>\n" + "<body>\n" + "\n").getBytes());

        String action = params.get("action");
        if ("add".equalsIgnoreCase(action)) {
            // Storing precedes listing, so a newly added entry shows in the same response.
            addGuestBookEntry(params);
        }

        listGuestBook(out);

        out.write(new String("\n" + "</body>\n" + "</html>\n").getBytes());
    }

    private void addGuestBookEntry(Map<String, String> params) {
        String msg = params.get("msg");
        // Whitespace-only input like "  " is dropped; accepted text is stored untrimmed.
        if (msg != null && msg.trim().length() > 0) {
            guestbook.add(msg);
        }
    }

    private void listGuestBook(OutputStream out) throws IOException {
        out.write(new String("<h1>" + TITLE + "</h1>\n" + "<form method='get' action=''>\n" + "<table border='1'>\n" + "  <caption>Guestbook</caption>\n"
                + "  <tbody>\n" + "    <tr><th>Date</th><th>Message</th></tr>\n").getBytes());

        String entryTemplate = "    <tr><td>{0,date} {0,time}</td><td>\n" + "    {1}" + "    </td></tr>\n";
        for (GuestBook.GuestBookEntry entry : guestbook) {
            Date date = entry.getDate();
            // escapeHtml turns characters such as <, >, & and " into entities, e.g. "<b>" becomes
            // "&lt;b&gt;", so the browser shows the text literally.
            String msg = StringEscapeUtils.escapeHtml(entry.getMsg());

            // MessageFormat fills {0} with the date and time in the default locale and {1} with
            // the escaped message.
            out.write(MessageFormat.format(entryTemplate, date, msg).getBytes());
        }

        out.write("  </tbody>\n".getBytes());
        out.write(new String("  <tfoot>\n" + "    <tr><td>Your Message:</td><td>\n"
                + "    <textarea name='msg' cols='50' rows='5'></textarea>\n" + "    </td></tr>\n"
                + "    <tr><td colspan='2' align='right'><input type='submit' name='action' value='Add'></input></td></tr>\n" + "  </tfoot>")
                        .getBytes());
        out.write(new String("</table>\n" + "</form>\n").getBytes());
    }
}
