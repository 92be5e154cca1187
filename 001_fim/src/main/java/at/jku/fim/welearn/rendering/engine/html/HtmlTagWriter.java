/*
 * Writes a character stream in which a few bare formatting tags pass straight to the wrapped
 * writer and all other text is cleaned by HTMLUtilities. Characters from a '<' up to the next '>'
 * gather in tagBuffer. Other characters gather in webBuffer, which is cleaned and written at each
 * space, at each '<', and at the end of a bulk write or flush.
 */
package at.jku.fim.welearn.rendering.engine.html;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class HtmlTagWriter extends FilterWriter {
	public HtmlTagWriter(Writer out) {
        super(out);
    }
    public static final String regex = "</?[bui]>";

    final private static String BOLD_OPEN = "<b>";
    final private static String BOLD_CLOSE = "</b>";
    final private static String ITALIC_OPEN = "<i>";
    final private static String ITALIC_CLOSE = "</i>";
    final private static String UNDER_OPEN = "<u>";
    final private static String UNDER_CLOSE = "</u>";
	/**
	 * Compared ignoring case, so "<B>" passes, but "<b class=x>" or "< b>" does not.
	 */
	private static String tags[] = {
        BOLD_OPEN,
        BOLD_CLOSE,
        ITALIC_OPEN,
        ITALIC_CLOSE,
        UNDER_OPEN,
        UNDER_CLOSE
    };
    /**
     * Holds a tag from its '<'. While it is non-empty, webBuffer stays empty, because starting or
     * extending a tag first flushes pending text.
     */
    private String tagBuffer = "";
    private String webBuffer = "";

    private void writeBuffer() throws IOException
    {

        for (int i = 0; i < tagBuffer.length(); ++i) {
            out.write(tagBuffer.charAt(i));
        }
        tagBuffer = "";
    }
    /**
     * Tags are validated before links are made, so the anchor tags added by createLinks are not
     * dropped by validateTags, whose allowed list has no "a".
     */
    private void checkWeb() throws IOException
    {
        webBuffer = HTMLUtilities.validateTags (webBuffer);
        webBuffer = HTMLUtilities.createLinks (webBuffer);
        webBuffer = HTMLUtilities.convertNewlines (webBuffer);
        for (int i = 0; i < webBuffer.length(); ++i) {
            out.write(webBuffer.charAt(i));
        }

        webBuffer = "";
    }
    public void write(int c) throws IOException {

        if (c == '>') {
           if (tagBuffer.length() != 0) {
                int i = 0;
                tagBuffer += (char) c;
                // The loop stops once a match has emptied tagBuffer through writeBuffer.
                for(;tagBuffer.length() != 0 && i < tags.length; ++i)
                    if (tags[i].equalsIgnoreCase(tagBuffer)) {
                        writeBuffer();
                    }

                // A tag that matched none of the six goes to webBuffer, where it is cleaned like
                // text.
                if (tagBuffer.length() != 0) {
                    webBuffer += tagBuffer;
                    tagBuffer = "";
                }
           }else {
                webBuffer += (char) c;
           }
		}else if (c == '<') {
            if (webBuffer.length() != 0) {
                checkWeb();
            }
            if (tagBuffer.length() != 0) {
                writeBuffer();
                tagBuffer += (char) c;
           } else {
                tagBuffer += (char) c;
           }
        } else if (tagBuffer.length() != 0) {
            if (webBuffer.length() != 0) {
                checkWeb();
            }
            tagBuffer += (char) c;
        }else {
            webBuffer += (char) c;
            // A space ends a chunk, so link detection sees whole words.
            if (c == ' ') {
                checkWeb();
            }
        }
	}
    public void write(char[] cs, int offset, int len) throws IOException{

            for (int i = offset; i < offset + len; ++i) {
                write(cs[i]);
            }

            // After a bulk write, an unfinished tag such as "<b" is written raw rather than kept
            // for the next call.
            if (tagBuffer.length() != 0) {
                writeBuffer();
            } else checkWeb();
            }
    public void write(final String aString, final int offset, final int len) throws IOException
    {
        for (int i = offset; i < offset + len; ++i) {
            write(aString.charAt(i));
        }
        if (tagBuffer.length() != 0) {
            writeBuffer();
        } else checkWeb();
    }

    public void flush() throws IOException
    {
        if (tagBuffer.length() != 0) {
            writeBuffer();
        } else checkWeb();
        super.flush();
    }
    public void close() throws IOException
    {
        flush();
        super.close();
    }

    /** For testing */
    public static void main(String[] args) throws IOException {
        System.out.println("HtmlWriter test:");
        PrintWriter out = new PrintWriter(System.out);
        HtmlWriter writer = new HtmlWriter(out);
		writer.write("<u><b>   ok@mail.example <i>Hello, World</b></i> http://www.site.example <</u>");
        writer.flush();
    }
}
