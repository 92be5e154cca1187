/*
 * Escapes each '<' and '>' as the numeric references &#60; and &#62; and passes every other
 * character unchanged to the wrapped writer, so no markup in the stream reaches the output as a
 * tag.
 */
package at.jku.fim.welearn.rendering.engine.html;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class HtmlWriter extends FilterWriter {
	public HtmlWriter(Writer out) {
        super(out);
    }


    public void write(int c) throws IOException {
        switch (c) {
        	case '>':
        		out.write("&#62;");
        		break;
        	case '<':
        		out.write("&#60;");
        		break;
        	default:
        		out.write(c);
        		break;
        }
	}
    /**
     * Bulk writes go one character at a time through write(int), so they are escaped the same way.
     */
    public void write(char[] cs, int offset, int len) throws IOException{
    	for (int i = offset; i < offset + len; ++i)
    		write(cs[i]);
    }
    public void write(final String aString, final int offset, final int len) throws IOException
    {
    	for (int i = offset; i < offset + len; ++i)
    		write(aString.charAt(i));
    }

    /** For testing */
    public static void main(String[] args) throws IOException {
        System.out.println("HtmlWriter test:");
        PrintWriter out = new PrintWriter(System.out);
        HtmlWriter writer = new HtmlWriter(out);
		writer.write("This is a simple test with <tags>.");
        writer.flush();
    }
}
