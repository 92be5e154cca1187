/*
 * A forum is written into a zip archive as linked static HTML pages. The forum page goes at path
 * plus the forum name plus ".html". A folder named after the forum oid holds the stylesheet, one
 * page per topic and one page per message at any reply depth. Each page is built as a string, with
 * inserted plain text HTML-escaped, then encoded as UTF-8 and written as one zip entry. Topic and
 * message pages link back to the forum and topic pages and list nested replies in an indented
 * table. IOExceptions are wrapped in ExportException.
 */
package at.jku.fim.welearn.objects.forum;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectUtilities;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.util.Formats;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public final class DiscussionForumExporter {
    private static final String CSS_FILE_NAME = "forum.css";
    /**
     * Every page of one export refers to this forum for its titles and back links.
     */
    private DiscussionForum forum;

    public DiscussionForumExporter(DiscussionForum forum) {
        this.forum = forum;
    }

    public void exportForum(ZipOutputStream zipout, Person user, String path) throws PersistenceException, AccessViolationException,
                                                                                     ExportException {
        // For example, path "export/" and an oid whose string is "42" give "export/42/". All topic
        // pages, message pages and the stylesheet go under that folder, while the forum page sits
        // beside it.
        String outPath = path + forum.getOid().toString() + "/";

        try {
            // Topic and message pages link back with "../" plus the escaped name plus ".html",
            // which resolves to this entry.
            ZipEntry ze = new ZipEntry(path + forum.getName() + ".html");
            zipout.putNextEntry(ze);

            String content = getForumPage(user);
            zipout.write(content.getBytes("UTF8"));

            zipout.closeEntry();
            // The forum entry is closed before the stylesheet is copied, because a zip stream
            // writes one entry at a time.
            SystemObjectHelper.copy(getCSSStream(), zipout, outPath, CSS_FILE_NAME);
        } catch (IOException ioe) {
            throw new ExportException(ioe);
        }

        // Topic pages are written only after the forum page and the stylesheet. A null topic list
        // means no topic pages are written.
        if (forum.getTopics() != null) {
            DiscussionTopic oneTopic = null;
            SystemObjectIterator iter = forum.getTopics().iterator();
            while (iter.hasNext()) {
                oneTopic = (DiscussionTopic) iter.next();
                exportTopic(oneTopic, zipout, user, outPath);
            }
        }
    }

    private InputStream getCSSStream() {
        // The resource is resolved relative to this class's package on the classpath. The stream
        // is null if the file is absent.
        return this.getClass().getResourceAsStream(CSS_FILE_NAME);
    }

    /**
     * The salt parameter is the oid folder built in exportForum, and the topic page is named by
     * its own oid.
     */
    private void exportTopic(DiscussionTopic topic, ZipOutputStream zipout, Person user, String salt) throws PersistenceException,
                                                                                                              AccessViolationException,
                                                                                                              ExportException {
        try {
            ZipEntry ze = new ZipEntry(salt + topic.getOid().toString() + ".html");
            zipout.putNextEntry(ze);

            String content = getTopicPage(topic, user);
            zipout.write(content.getBytes("UTF8"));

            zipout.closeEntry();
        } catch (IOException ioe) {
            throw new ExportException(ioe);
        }
        // The topic's messages are written after its page.
        exportMessages(topic, zipout, user, salt);
    }

    /**
     * This method and exportMessage call each other, so the export is depth-first. A message's
     * page is written before the pages of its replies. Every message lands in the same folder
     * regardless of depth, which is why links use bare oid file names.
     */
    private void exportMessages(DiscussionMessageContainer container, ZipOutputStream zipout, Person user, String salt) throws PersistenceException,
                                                                                                                               AccessViolationException,
                                                                                                                               ExportException {
        SystemObjectCollection messages = container.getMessages();
        if (messages != null && !messages.isEmpty()) {
            SystemObjectIterator iter = messages.iterator();
            while (iter.hasNext()) {
                exportMessage((DiscussionMessage) iter.next(), zipout, user, salt);
            }
        }
    }

    private void exportMessage(DiscussionMessage message, ZipOutputStream zipout, Person user, String salt) throws PersistenceException,
                                                                                                                   AccessViolationException,
                                                                                                                   ExportException {
        try {
            ZipEntry ze = new ZipEntry(salt + message.getOid().toString() + ".html");
            zipout.putNextEntry(ze);

            String content = getMessagePage(message, user);
            zipout.write(content.getBytes("UTF8"));

            zipout.closeEntry();
        } catch (IOException ioe) {
            throw new ExportException(ioe);
        }

        exportMessages(message, zipout, user, salt);
    }

    /**
     * This page sits one level above the oid folder, so the stylesheet link and the topic links
     * carry the oid folder prefix.
     */
    private String getForumPage(Person user) throws PersistenceException, AccessViolationException {
        String prefix = forum.getOid().toString() + "/";
        StringBuffer result = new StringBuffer();

        result.append("<html><head><title>").append(escape(forum.getTitle())).append("</title>\n");
        result.append("<link href=\"").append(forum.getOid().toString()).append("/").append(CSS_FILE_NAME).append("\" type=\"text/css\" rel=\"stylesheet\" />\n");
        result.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"></head>\n<body>\n");
        result.append("<h1 class=\"h1formatter\">").append(escape(forum.getTitle())).append("</h1>\n");
        // The description is inserted unescaped so that its markup renders. DiscussionForum
        // filters it with validateTags when it is set.
        result.append("<p class=\"description\">").append(forum.getDescription()).append("</p>\n");

        List topicList = SystemObjectUtilities.getList(forum.getTopics());
        if (topicList != null && topicList.size() > 0) {
            result.append("<h2 class=\"h2formatter\">Topics</h2>\n");
            result.append("<table  cellpadding=0 cellspacing=0>");
            result.append("<tr><th class=\"headings\">Title</th><th class=\"headings\">Messages</th><th class=\"headings\">Last updated</th></tr>\n");

            DiscussionTopic topic;
            // Topics are iterated from last to first, so they appear in reverse list order. For
            // example, topics A, B, C produce rows C, B, A.
            ListIterator iter = topicList.listIterator(topicList.size());
            while (iter.hasPrevious()) {
                topic = (DiscussionTopic) iter.previous();

                result.append("<tr>");

                result.append("<td class=\"topictitlecell\">");
                result.append("<a href=\"").append(prefix).append(topic.getOid().toString()).append(".html\">").append(escape(topic.getTitle())).append("</a></td>");

                result.append("<td class=\"messagescell\">").append(topic.getMessageCount(true)).append("</td>");

                // getModified is read as milliseconds since the epoch, which is what the
                // Date(long) constructor expects.
                result.append("<td class=\"datecell\">").append(Formats.DATE_AND_TIME.format(new Date(topic.getModified()))).append("</td>");

                result.append("</tr>\n");
            }
            result.append("</table>\n");
        }

        result.append("</body></html>");

        return result.toString();
    }

    /**
     * The topic page lives inside the oid folder, so the stylesheet link is bare and the forum
     * link climbs up with "../".
     */
    private String getTopicPage(DiscussionTopic topic, Person user) throws PersistenceException, AccessViolationException {
        StringBuffer result = new StringBuffer();

        result.append("<html><head><title>").append(escape(forum.getTitle())).append(" - ").append(escape(topic.getTitle())).append("</title>\n");
        result.append("<link href=\"").append(CSS_FILE_NAME).append("\" type=\"text/css\" rel=\"stylesheet\" />\n");
        result.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"></head>\n<body>\n");
        // The name is escaped inside the href. A browser decodes entities in attribute values, so
        // the link still matches the raw name used for the forum entry.
        result.append("<h1 class=\"h1formatter\"><a href=\"../").append(escape(forum.getName())).append(".html\">").append(escape(forum.getTitle())).append("</a></h1>\n");
        result.append("<h2 class=\"h2formatter\">").append(escape(topic.getTitle())).append("</h2>\n");
        result.append("<p class=\"description\">").append(topic.getDescription()).append("</p>\n");

        result.append(getMessageTable(topic, user));

        result.append("</body></html>");

        return result.toString();
    }

    private String getMessagePage(DiscussionMessage message, Person user) throws PersistenceException,
                                                                                 AccessViolationException {
        StringBuffer result = new StringBuffer();

        // getTopic must be non-null here, because it supplies both the title and the link to the
        // topic page.
        result.append("<html><head><title>").append(escape(forum.getTitle())).append(" - ").append(escape(message.getTopic().getTitle())).append(" - ").append(escape(message.getSubject())).append("</title>\n");
        result.append("<link href=\"").append(CSS_FILE_NAME).append("\" type=\"text/css\" rel=\"stylesheet\" />\n");
        result.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"></head>\n<body>\n");

        result.append("<h1 class=\"h1formatter\"><a href=\"../").append(escape(forum.getName())).append(".html\">").append(escape(forum.getTitle())).append("</a></h1>\n");
        result.append("<h2 class=\"h2formatter\"><a href=\"").append(message.getTopic().getOid().toString()).append(".html\">").append(escape(message.getTopic().getTitle())).append("</a></h2>\n");
        result.append("<h3>").append(escape(message.getSubject())).append("</h3>\n");
        // A message owner that is not a Person causes a ClassCastException.
        Person sender = (Person) message.getOwner();
        result.append("<p class=\"messageheader\">");
        result.append("Sender: ").append(escape(sender.getLastName())).append(" ").append(escape(sender.getFirstName())).append("<br/><br/>");
        // This date is written with Date.toString. The tables use Formats.DATE_AND_TIME instead.
        result.append("Sent on: ").append((new Date(message.getCreated()))).append("</p>\n");

        result.append("<p>").append(formatMessage(message.getBody())).append("</p>\n");

        // This table lists the message's replies and their nested replies, not its siblings.
        result.append(getMessageTable(message, user));

        result.append("</body></html>");

        return result.toString();
    }

    private String formatMessage(String input) {
        // Escaping happens before the tags are inserted, so the added br tags stay markup. For
        // example, "a<b\nc" becomes "a&lt;b\n<br>c". The body must be non-null, since replaceAll
        // runs on the escaped result.
        return escape(input).replaceAll("\n", "\n<br>");
    }

    /**
     * Escapes the five HTML special characters; for example, Tom & "Jerry" becomes Tom &amp;
     * &quot;Jerry&quot;. Null is returned as null, which StringBuffer.append writes as "null".
     */
    private static String escape(String input) {
        if (input == null)
            return null;
        StringBuffer out = new StringBuffer(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * A null container or one with no messages yields an empty string, so such pages carry no
     * table at all.
     */
    private String getMessageTable(DiscussionMessageContainer container, Person user) throws PersistenceException,
                                                                                             AccessViolationException {
        if (container == null)
            return "";
        SystemObjectCollection messages = container.getMessages();
        if (messages == null || messages.isEmpty())
            return "";

        StringBuffer result = new StringBuffer();

        result.append("<table cellpadding=0 cellspacing=0>");
        result.append("<tr><th class=\"headings\">Subject</th><th class=\"headings\">Sender</th><th class=\"headings\">Replies</th><th class=\"headings\">Last updated</th></tr>\n");
        addMessageRows(messages, result, 0);
        result.append("</table>\n");

        return result.toString();
    }

    /**
     * Rows are added depth-first: each message row is followed immediately by its replies at level
     * + 1. Each level adds two non-breaking spaces before the subject, so a reply to a reply, at
     * level 2, gets four. Since all pages share one folder, links are bare oid file names.
     */
    private void addMessageRows(SystemObjectCollection messages, StringBuffer result, int level) throws PersistenceException {
        if (messages == null || messages.isEmpty())
            return;

        SystemObjectIterator iter = messages.iterator();
        DiscussionMessage message;
        while (iter.hasNext()) {
            message = (DiscussionMessage) iter.next();

            result.append("<tr>");

            result.append("<td class=\"subjectcell\">");
            for (int i = 0; i < level; i++)
                result.append("&nbsp;&nbsp;");
            result.append("<a href=\"").append(message.getOid().toString()).append(".html\">").append(escape(message.getSubject())).append("</a></td>");

            Person sender = (Person) message.getOwner();
            result.append("<td class=\"sendercell\">").append(escape(sender.getLastName())).append(" ").append(escape(sender.getFirstName())).append("</td>");

            result.append("<td class=\"repliescell\">").append(message.getMessageCount(true)).append("</td>");

            result.append("<td class=\"datecell\">").append(Formats.DATE_AND_TIME.format(new Date(message.getModified()))).append("</td>");

            result.append("</tr>\n");

            // The recursion ends when a message's getMessages returns null or an empty collection.
            addMessageRows(message.getMessages(), result, level + 1);
        }
    }
}
