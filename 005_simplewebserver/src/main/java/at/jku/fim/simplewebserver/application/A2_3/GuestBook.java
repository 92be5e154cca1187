/*
 * Keeps guestbook messages in insertion order, stamping each with the time it was added, and lets
 * callers iterate over them.
 */
package at.jku.fim.simplewebserver.application.A2_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GuestBook implements Serializable, Iterable<GuestBook.GuestBookEntry> {
    public static class GuestBookEntry implements Serializable {
        private static final long serialVersionUID = -4508279464302741862L;

        /**
         * Set when the entry is constructed, so it records when add was called.
         */
        private final Date date = new Date();
        private final String msg;

        public GuestBookEntry(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public Date getDate() {
            return date;
        }
    }

    private static final long serialVersionUID = -6588351926618394952L;

    private final List<GuestBookEntry> entries = new ArrayList<GuestBookEntry>();

    public void add(String msg) {
    	this.entries.add(new GuestBookEntry(msg));
    }

    public Iterator<GuestBookEntry> iterator() {
        // Returns the list's own iterator, so iteration sees entries in the order they were added.
        return this.entries.iterator();
    }
}
