/*
 * Validates text against optional rules tested in a fixed order: maximum length, minimum length,
 * required prefix, then forbidden characters. The first rule that fails records its message and
 * returns false. For example, with maxLength 10 and minLength 3, "ab" passes the length cap but
 * fails with "Input string is too short! (minimum length: 3 chars)".
 */
package at.jku.fim.welearn.system.object.dialog;

import java.util.ArrayList;
import java.util.Iterator;

public class TextConstraint implements Constraint {
	/**
	 * Both length fields start at this value, which means no bound is applied.
	 */
	private static final int UNDEFINED = -1;

	private int minLength = -1;
	private int maxLength = -1;
	private String startsWith = null;
	private ArrayList illegalChars;
	private String errorMsg = null;

	public TextConstraint() {
	}

	public TextConstraint(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * The argument order is maximum first, then minimum.
	 */
	public TextConstraint(int maxLength, int minLength) {
		this.maxLength = maxLength;
		this.minLength = minLength;
	}

	public TextConstraint(int maxLength, int minLength, String startsWith) {
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.startsWith = startsWith;
	}
	
	public TextConstraint(String startsWith) {
		this.startsWith = startsWith;
	}

	public boolean check(String text) {
		if (maxLength != UNDEFINED) {
			// A null text never exceeds the maximum, but it fails a set minimum or prefix rule
			// below.
			if (text != null && text.length() > maxLength) {
				errorMsg = "Input string is too long! (maximum length: " +
						maxLength + " chars)";
				return false;
			}
		}
		
		if (minLength != UNDEFINED) {
			if (text == null || text.length() < minLength) {
				errorMsg = "Input string is too short! (minimum length: " +
						minLength + " chars)";
				return false;
			}
		}
		
		if (startsWith != null) {
			if (text == null || ! text.startsWith(startsWith)) {
				errorMsg = "Input is incorrect, string must start with '" + startsWith + "'";
				return false;
			}
		}
		
		if (illegalChars != null) {
			for (Iterator it = illegalChars.iterator(); it.hasNext();) {
				Character character = (Character) it.next();
				
				if (text.indexOf(character.charValue()) >= 0) {
					errorMsg = "The character '" + character + "' is not allowed in names!";
					return false; 
				}
			}
		}
		
		return true;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getStartsWith() {
		return startsWith;
	}

	public void setStartsWith(String startsWith) {
		this.startsWith = startsWith;
	}

	
	/**
	 * @param c
	 */
	public void addChar(char c) {
		// The list is created on the first call; characters are tested in the order they were
		// added, so the earliest added one that occurs in the text is reported.
		if (illegalChars == null)
			illegalChars = new ArrayList();
		
		illegalChars.add(new Character(c));
	}
}
