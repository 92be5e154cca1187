/*
 * Stand-in for the de.ispsoft.jaxme runtime (JaxMe 1), which no registry serves: only the members
 * that the platform's generated beans in at.jku.fim.welearn.objects.file.xml call.
 */
package de.ispsoft.jaxme;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A document that does not fit the bean classes.
 */
public class ValidationException extends SAXParseException {

	public ValidationException(String message) {
		super(message, null);
	}

	public ValidationException(String message, Locator locator) {
		super(message, locator);
	}
}
