/*
 * Translates text written through it into a regular expression, one character at a time. '*' and
 * '?' become wildcard patterns, listed regex metacharacters are escaped with a backslash, and all
 * other characters pass to the wrapped writer unchanged.
 */
package at.jku.fim.welearn.objects.utilities;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes wildcard patterns as regular expressions.
 */
public class RegexWriter extends FilterWriter {

	public RegexWriter(Writer writer) {
		super(writer);
	}

	
	public void write(int c) throws IOException {
		switch(c){
		// A '*' matches any run of characters, including an empty one.
		case '*':			
			out.write(".*");
			break;
		case '?':
			out.write(".{1}+");
			break;
		case '.':
			out.write("\\.");
			break;
		case '\\':
			out.write("\\\\"); // write 2x \
			break;
		case '(':
			out.write("\\(");
			break;
		case ')':
			out.write("\\)");
			break;
		case '[':
			out.write("\\[");
			break;
		case ']':
			out.write("\\]");
			break;
		case '{':
			out.write("\\{");
			break;
		case '}':
			out.write("\\}");
			break;
		case '^':
			out.write("\\^");
			break;
		case '$':
			out.write("\\$");
			break;
		case '|':
			out.write("\\|");
			break;
		case '+':
			out.write("\\+");
			break;
		default:
			out.write(c);
		}
	}

	/**
	 * Overridden so that array writes also go through write(int) per character. FilterWriter would
	 * otherwise hand them to the wrapped writer untranslated; the String variant below does the
	 * same for strings.
	 */
	public void write(char[] str, int start, int length) throws IOException {		
		for(int i=start; i<start+length; i++){
			write(str[i]);
		}
	}
	
	public void write(String str, int start, int length) throws IOException {
		for(int i=start; i<start+length; i++){
			write((int)str.charAt(i));
		}
	}
	
	
}
