/*
 * Accepts text that java.net.URI can parse, which checks syntax only, not whether the target
 * exists. A parse failure is logged and reported as "Invalid format.", while success sets the
 * message to an empty string.
 */
package at.jku.fim.welearn.system.object.dialog;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class URISyntaxConstraint implements Constraint {

	private static final Logger logger = Logger.getLogger(URISyntaxConstraint.class);
	
	private String errorMsg = null;

	/**
	 * Creates a new URISyntaxConstraint object.
	 */
	public URISyntaxConstraint() {
	}
	
	public boolean check(String text) {
		try {
			new URI(text);
		} catch (URISyntaxException e) {
			logger.error(e);
			errorMsg = "Invalid format.";
			return false;
		}
		
		errorMsg = "";
		return true;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

}
