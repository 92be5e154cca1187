package at.jku.fim.welearn.rendering.engine.html;

import java.text.Collator;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.Stack;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Substitution;
import org.apache.oro.text.regex.Util;

/**
 * Utility methods for applying HTML markup for text to display on the web.
 *
 */
public class HTMLUtilities  {
	// list of allowed HTML tags. This list should be sorted
	// in ascending, alphabetical order.
	protected static final String [] allowedTags =
		new String[] {
			"b",
			"br",
			"code",
			"div",
			"em",
			"font",
			"h1",
			"h2",
			"h3",
			"h4",
			"h5",
			"h6",
			"hr",
			"i",
			"li",
			"ol",
			"p",
			"pre",
			"span",
			"strong",
			"u",
			"ul"
		};


    // list of allowed URL schemes
    protected final static String [] allowedURLSchemes =
        new String[] { "http", "https", "ftp" };


    protected final static String tagPatternStr = "<(/?)(\\w+)((\"(\\\\[\\s\\S]|[^\"\\\\])*\"|\'(\\\\[\\s\\S]|[^'\\\\])*'|[^>\"'])*)>|(<)|(>)";
    protected final static int TAG_SLASH_GROUP = 1;
    protected final static int TAG_NAME_GROUP = 2;
    protected final static int TAG_ATTRIBUTES_GROUP = 3;
    protected final static int TAG_LESS_THAN_GROUP = 7;
    protected final static int TAG_GREATER_THAN_GROUP = 8;
    protected final static String urlPatternStr = "([a-zA-Z][0-9a-zA-Z+\\-\\.]*)://([0-9a-zA-Z;/?:@&=+$\\-_!~*'()%]|(\\.\\b))+(#([0-9a-zA-Z;/?:@&=+$\\-_!~*'()%]|(\\.\\b))+)?";
    protected final static int URL_SCHEME_GROUP = 1;
    protected final static String emailPatternStr = "[\\w]+[\\.\\w-]*@[\\w-]{2,}(\\.[\\w-]{2,})+";
    protected final static String newlinePatternStr = "(\r\n|\r|\n)";
    private final static String attributePatternStr = "([\\w\\-:]+)(\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?";


    protected final static Pattern tagPattern;
    protected final static Pattern urlPattern;
    protected final static Pattern emailPattern;
    protected final static Pattern newlinePattern;
    private final static Pattern attributePattern;

    protected final static Collator caseInsensitiveStringComparator = Collator.getInstance();

    static {
        try {
            Perl5Compiler compiler = new Perl5Compiler();
            tagPattern = compiler.compile(tagPatternStr,
                                          Perl5Compiler.CASE_INSENSITIVE_MASK | Perl5Compiler.MULTILINE_MASK);
            urlPattern = compiler.compile(urlPatternStr,
                                          Perl5Compiler.CASE_INSENSITIVE_MASK | Perl5Compiler.MULTILINE_MASK);
            emailPattern = compiler.compile(emailPatternStr,
                                            Perl5Compiler.CASE_INSENSITIVE_MASK | Perl5Compiler.MULTILINE_MASK);
            newlinePattern = compiler.compile(newlinePatternStr,
                                              Perl5Compiler.CASE_INSENSITIVE_MASK | Perl5Compiler.MULTILINE_MASK);
            attributePattern = compiler.compile(attributePatternStr,
                                                Perl5Compiler.CASE_INSENSITIVE_MASK | Perl5Compiler.MULTILINE_MASK);
        }
        catch (MalformedPatternException e) {
            // should never happen!
            throw new RuntimeException(e);
        }

        // the html tags and url schemes are case insensitive.
        caseInsensitiveStringComparator.setStrength(Collator.PRIMARY);

        // sort the list of allowed tags to enable binary searching
        Arrays.sort(allowedTags);

        // sort the list of allowed URL schemes to enable binary searching
        Arrays.sort(allowedURLSchemes);
    }

    // disable instantiation
    protected HTMLUtilities() {
    }

    /**
     * Rebuilds the attribute list of a tag, dropping event handler attributes
     * and values that carry script.
     */
    private static String filterAttributes(String attributes) {
        if (attributes == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        PatternMatcher matcher = new Perl5Matcher();
        PatternMatcherInput input = new PatternMatcherInput(attributes);
        while (matcher.contains(input, attributePattern)) {
            MatchResult m = matcher.getMatch();
            String name = m.group(1);
            String value = null;
            if (m.group(2) != null) {
                value = m.group(3) != null ? m.group(3)
                        : (m.group(4) != null ? m.group(4) : m.group(5));
                if (value == null) {
                    value = "";
                }
            }
            if (name.toLowerCase().startsWith("on")) {
                continue;
            }
            if (value != null) {
                String normalized = value.replaceAll("[\\s\\x00-\\x1f\\\\]", "").toLowerCase();
                if (normalized.indexOf("javascript:") >= 0
                        || normalized.indexOf("vbscript:") >= 0
                        || normalized.indexOf("expression(") >= 0
                        || normalized.indexOf("&#") >= 0) {
                    continue;
                }
            }
            result.append(' ');
            result.append(name);
            if (value != null) {
                result.append("=\"");
                result.append(value.replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
                result.append('"');
            }
        }
        return result.toString();
    }


    /**
     * Locates and cleans all HTML tags. The types of tags allowed are found
     * inside of the allowedTags data structure. Tags not in this list will be
     * discarded.
     * <p>
     * In addition, problems with unclosed and closed tags are resolved. For
     * example, if the text included started '<strong><em>Foo!</strong>...',
     * this method will return '<strong><em>Foo!</em></strong><em>...'.
     *
     * @param text the text to format for HTML display.
     * @return the converted text.
     */
    public static String validateTags(String text) {
        if (text == null) {
            return null;
        }

        PatternMatcher matcher = new Perl5Matcher();
        TagHandler tagHandler = new TagHandler();
        text = Util.substitute(matcher, tagPattern, tagHandler, text, Util.SUBSTITUTE_ALL);
        return tagHandler.postProcess(text);
    }

    /**
     * Converts URLs and email addresses into clickable links.
     *
     * @param text the text to format for HTML display.
     * @return the converted text.
     */
    public static String createLinks(String text) {
        PatternMatcher matcher = new Perl5Matcher();
        URLHandler urlHandler = new URLHandler();
        EmailHandler emailHandler = new EmailHandler();
        text = Util.substitute(matcher, urlPattern, urlHandler, text, Util.SUBSTITUTE_ALL);
        text = urlHandler.postProcess(text);
        text = Util.substitute(matcher, emailPattern, emailHandler, text, Util.SUBSTITUTE_ALL);
        return emailHandler.postProcess(text);
    }

    /**
     * Converts newline characters into HTML br tags.
     *
     * @param text the text to format for HTML display.
     * @return the converted text.
     */
    public static String convertNewlines(String text) {
        PatternMatcher matcher = new Perl5Matcher();
        NewLineHandler newLineHandler = new NewLineHandler();
        text = Util.substitute(matcher, newlinePattern, newLineHandler, text, Util.SUBSTITUTE_ALL);
        return newLineHandler.postProcess(text);
    }


    protected static class TagHandler implements Substitution {
        protected Stack openTags = new Stack();

        public void appendSubstitution(StringBuffer sb, MatchResult match, int substitutionCount,
                                       PatternMatcherInput input, PatternMatcher pm, Pattern pattern)
        {
            if (match.group(TAG_LESS_THAN_GROUP) != null ||
                match.group(TAG_GREATER_THAN_GROUP) != null)
            {
                if (match.group(TAG_LESS_THAN_GROUP) != null) {
                    sb.append("&lt;");
                }
                else {
                    sb.append("&gt;");
                }
            }
            else {
                String tagName = match.group(TAG_NAME_GROUP);
                if (tagName != null) {
                    // if its a valid tag, we append it. Otherwise, we drop it.
                    int tag = Arrays.binarySearch(allowedTags, tagName,
                                                  caseInsensitiveStringComparator);
                    if (tag >= 0) {
                        String startOrEndSlash = match.group(TAG_SLASH_GROUP);
                        if (startOrEndSlash != null && startOrEndSlash.length() > 0) {
                            // if this is a close tag, handle it:
                            closeTag(sb, tagName, match.group(TAG_ATTRIBUTES_GROUP));
                        }
                        else {
                            // if this is an open tag, handle it:
                            openTag(sb, tagName, match.group(TAG_ATTRIBUTES_GROUP));
                        }
                    }
                }
                else {
                    sb.append("***** ");
                    sb.append(match.toString());
                    sb.append(" *****");
                }
            }
        }

        protected void openTag(StringBuffer sb, String tagName, String attributes) {
            attributes = filterAttributes(attributes);
            sb.append('<');
            sb.append(tagName);
            if (attributes != null) {
                sb.append(attributes);
            }
            sb.append('>');
            Tag t = new Tag(tagName, attributes);
            if (!tagName.equalsIgnoreCase("br") && !tagName.equalsIgnoreCase("hr")) {
                openTags.push(t);
            }
        }

        protected void closeTag(StringBuffer sb, String tagName, String attributes) {
            // if there is nothing in the stack, this close tag can be ignored
            if (openTags.isEmpty()) {
                return;
            }
            // if the tag is closed correctly, handle it easily.
            if ( ((Tag)openTags.peek()).name.equalsIgnoreCase(tagName)) {
                sb.append("</");
                sb.append(tagName);
                sb.append('>');
                openTags.pop();
                return;
            }
            else {
                // walk backwards up the stack, looking for this tag.
                ListIterator liter = openTags.listIterator(openTags.size());
                Tag tag = null;
                while (liter.hasPrevious()) {
                    Tag thisTag = (Tag)liter.previous();
                    if (thisTag.name.equalsIgnoreCase(tagName)) {
                        tag = thisTag;
                        break;
                    }
                }
                // if we found the open tag for this close tag, close everything up to
                // this point. If not, do nothing.
                if (tag != null) {
                    // traverse tags in LIFO order, and close them all until we hit the
                    // matching open tag.
                    liter = openTags.listIterator(openTags.size());
                    Tag tmpTag = null;
                    StringBuffer openTagsResetBuf = new StringBuffer();
                    while (liter.hasPrevious() && tmpTag != tag) {
                        tmpTag = (Tag)liter.previous();
                        sb.append("</");
                        sb.append(tmpTag.name);
                        sb.append('>');

                        // Regenerate the open tags for later use in 'reseting'
                        // them after this close.
                        if (tmpTag != tag) {
                            openTagsResetBuf.insert(0, '>');
                            if (attributes != null) {
                                openTagsResetBuf.insert(0, tmpTag.attributes);
                            }
                            openTagsResetBuf.insert(0, tmpTag.name);
                            openTagsResetBuf.insert(0, '<');
                        }
                    }
                    // now, open everything back up. Note that this StringBuffer
                    // has the tags in reverse order than they were in the last stack.
                    sb.append(openTagsResetBuf);

                    // now, remove the old close tag from the stack
                    openTags.remove(tag);
                }
                else {
                    // if we found no matching open tag, toss this close tag.
                    return;
                }
            }
        }

        /**
         * Adds close tags as necessary for all unclosed open tags.
         *
         * @param text output so far.
         * @return output followed by necessary close tags.
         */
        String postProcess(String text) {
            StringBuffer sb = new StringBuffer();
            if (!openTags.isEmpty()) {
                while (!openTags.isEmpty()) {
                    Tag tag = (Tag)openTags.pop();
                    sb.append("</");
                    sb.append(tag.name);
                    sb.append('>');
                }
                text = text + sb.toString();
            }
            return text;
        }
    }


    protected static class Tag {
        protected String name;
        protected String attributes;

        public Tag(String name, String attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    protected static class EmailHandler implements Substitution {
        public void appendSubstitution(StringBuffer sb, MatchResult match, int substitutionCount,
                                       PatternMatcherInput input, PatternMatcher pm, Pattern pattern)
        {
            if (!withinAnchor(input)) {
                sb.append("<a href=\"mailto:");
                sb.append(match.toString());
                sb.append("\">");
                sb.append(match.toString());
                sb.append("</a>");
            }
            else {
                sb.append(match.toString());
            }
        }

        private boolean withinAnchor(PatternMatcherInput input) {
            String preMatch = input.preMatch();
            int openTagIndex = preMatch.lastIndexOf("<a");
            int closeTagIndex = preMatch.lastIndexOf("</a>");
            if (openTagIndex >= 0 && closeTagIndex < openTagIndex) {
                return true;
            }
            else {
                return false;
            }
        }

        String postProcess(String text) {
            return text;
        }
    }


    protected static class URLHandler implements Substitution {
        public void appendSubstitution(StringBuffer sb, MatchResult match, int substitutionCount,
                                       PatternMatcherInput input, PatternMatcher pm, Pattern pattern)
        {
            // Before creating a link, make sure this URL contains an allowed
            // URL scheme and does not stand inside a tag (in an attribute value).
            String scheme = match.group(URL_SCHEME_GROUP);
            int schemeIndex = Arrays.binarySearch(allowedURLSchemes, scheme,
                                                  caseInsensitiveStringComparator);
            String preMatch = input.preMatch();
            if (schemeIndex >= 0 && preMatch.lastIndexOf('<') <= preMatch.lastIndexOf('>')) {
                // Strip punctuation from end of the URL if it has any (eg. a
                // URL at the end of a sentence or inside parentheses).
                // Unfortunately, not as simple as quitting when the first
                // punctuation is hit since we allow numerous punctuation
                // characters inside valid URLs.
                String urlString = match.toString();
                String puncStr = "";
                if (isLastCharacterPunctuation(urlString)) {
                    puncStr = urlString.substring(urlString.length() - 1);
                    urlString = urlString.substring(0, urlString.length() - 1);
                }
                sb.append("<a href=\"");
                sb.append(urlString);
                sb.append("\">");
                sb.append(urlString);
                sb.append("</a>");
                sb.append(puncStr);
            }
            else {
                sb.append(match.toString());
            }
        }

        String postProcess(String text) {
            return text;
        }

        private boolean isLastCharacterPunctuation(String text) {
            if (text == null || text.length() < 1) {
                return false;
            }

            char lastChar = text.charAt(text.length() - 1);
            switch (lastChar) {
                case '.':
                case ';':
                case '!':
                case '?':
                case '(':
                case ')':
                    return true;
                default:
                    return false;
            }
        }
    }


    protected static class NewLineHandler implements Substitution {
        public void appendSubstitution(StringBuffer sb, MatchResult match, int substitutionCount,
                                       PatternMatcherInput input, PatternMatcher pm, Pattern pattern)
        {
            sb.append("<br>");
        }

        String postProcess(String text) {
            return text;
        }
    }
}
