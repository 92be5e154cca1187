package at.jku.fim.welearn.system.object.dialog;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that tags found by the regex are properly nested: each end tag must close the most
 * recently opened start tag.
 */
public class HTMLConstraint implements Constraint {

	private String regex;
	/**
	 * Holds the closing form of each open start tag. It is emptied before every failing return, so
	 * each call to check starts with an empty stack.
	 */
	private Stack tags = new Stack();
	private String errorMsg;

	/**
	 * Creates a new HTMLConstraint object.
	 *
	 * @param regex
	 */
	public HTMLConstraint(String regex) {
		this.regex = regex;
	}

	/**
	 * Creates a new HTMLConstraint object.
	 */
	public HTMLConstraint() {
	}

	/**
	 * Add a slash character to the whole tag.
	 * 
	 * @param tag Original tag: <p>
	 * 
	 * @return Slashed tag: </p>
	 */
	private String addSlash(String tag) {
		// Inserts a slash after every '<', e.g. "<b>" becomes "</b>".
		return tag.replaceAll("<", "</");
	}

	/**
	 * Check the given text for valid HTML tags.
	 * 
	 * @see at.jku.fim.welearn.system.object.dialog.Constraint#check(java.lang.String)
	 */
	public boolean check(String text) {

		//Abbort if there is nothing to check.
		if (text == null)
			return true;

		//Abbort if there is nothing to check for.
		if (regex.length() == 0)
			return true;

		//Create the pattern and matcher.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);

		//Check result: find all start tags and stores them to a stack. If there is a end tag found, compare them with the top of the stack.
		//If there is one end tag too much, then there wasn't a start tag. If there is one too less, then there has to be a end-tag. So check with regex and push to stack.
		while (m.find()) {
			String item = m.group();
			// Any match containing '/' counts as an end tag. It must equal the top entry exactly,
			// e.g. "<p>" pushes "</p>", so only "</p>" closes it.
			if (item.indexOf('/') > -1) {
				if (!tags.isEmpty()
						&& item
								.compareTo(tags.pop().toString()) == 0)
					continue;

				//If Error Occurs:
				errorMsg = "Invalid HTML End-Tags!";
				tags.clear();
				return false;
			}
			// Start tags are stored already in closing form so an end tag can be compared
			// directly.
			tags.push(addSlash(item));
		}

		//If there are non-matching Start-Tags:
		if (!tags.isEmpty()) {
			// Leftover entries are start tags that never got an end tag.
			errorMsg = "Not enough HTML End-Tags!";
			tags.clear();
			return false;
		}
		return true;
	}

	/**
	 * @see at.jku.fim.welearn.system.object.dialog.Constraint#getErrorMessage()
	 */
	public String getErrorMessage() {
		return errorMsg;
	}

	/**
	 * Get the regex used to check text.
	 * 
	 * @return Regular Expression
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * Set the regex how text should be checked.
	 * 
	 * @param regex
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}
}
