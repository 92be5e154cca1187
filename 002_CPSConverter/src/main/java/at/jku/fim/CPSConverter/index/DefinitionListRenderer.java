package at.jku.fim.CPSConverter.index;

import java.io.PrintWriter;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * Subclass of IndexRenderer that creates a simple definition list of the found keywords
 * 
 *
 */
public class DefinitionListRenderer extends IndexRenderer {
	/**
	 * type of converter, can be html, dhtml or applet
	 */
	private String type;

	/**
	 * Create a Renderer to create a simple definition list
	 * @param config the configuration
	 * @param log the logger to be used
	 * @param index the index to render
	 * @param type type of converter whose index is to be rendered (html, dhtml or applet)
	 */
	public DefinitionListRenderer(IndexData config, Log log, Index index, String type) {
		super(config, log, index);
		// Only "html", "dhtml" and "applet" are accepted, in any case. A null type is rejected, so
		// render() can call equalsIgnoreCase on it without a null check.
		if (type == null || (!type.equalsIgnoreCase("html") && 
				!type.equalsIgnoreCase("dhtml") &&
				!type.equalsIgnoreCase("applet")))
			throw new IllegalArgumentException("Illegal type!");
		
		this.type = type;
	}
	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.index.IndexRenderer#render(java.io.PrintWriter)
	 */
	public void render(PrintWriter out) {
		Iterator iter = getIndex().sortedKeywords();
		out.println("<dl class=\"KeywordIndex_DefinitionList\">");
		while (iter.hasNext()) {
			KWEntry entry = (KWEntry)iter.next();
			out.print("<dt class=\"KeywordIndex_Keyword\">" + escapeHtml(entry.getKeyword()) + "</dt>\n");
			Iterator refIter = entry.sortedReferences();
			while (refIter.hasNext()) {
				KWReference ref = (KWReference)refIter.next();
				out.print("<dd class=\"KeywordIndex_Reference\">");
				// Applet and dhtml output links through gotoLink with the reference number. The
				// URI is JS-escaped first and then HTML-escaped, because the href attribute is
				// HTML-decoded before the script sees the string.
				if (type.equalsIgnoreCase("applet") || type.equalsIgnoreCase("dhtml"))
					out.print("<a href=\"javascript:gotoLink(" + ref.getNumber() + ",'" + escapeHtml(escapeJsString(ref.getURI())) + "');\">" + escapeHtml(ref.getTitle()) + "</a>");
				else
					out.print("<a href=\"" + escapeHtml(ref.getURI()) + "\">" + escapeHtml(ref.getTitle()) + "</a>");
				out.print("</dd>\n");
			}
		}
		out.println("</dl>");
	}

	private static String escapeHtml(String s) {
		// A null argument becomes the text "null", so a null keyword or title is printed as that
		// word rather than failing.
		String str = String.valueOf(s);
		StringBuffer buf = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String escapeJsString(String s) {
		String str = String.valueOf(s);
		StringBuffer buf = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '%' || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				buf.append("\\u");
				// A char is at most 0xFFFF, so the hex string is 1 to 4 digits and only needs left
				// padding with zeros.
				for (int j = hex.length(); j < 4; j++)
					buf.append('0');
				buf.append(hex);
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

}
