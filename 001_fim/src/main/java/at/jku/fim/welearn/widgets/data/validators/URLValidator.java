package at.jku.fim.welearn.widgets.data.validators;

import at.jku.fim.welearn.widgets.data.Validator;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of a {@code Validator} capable of validating URL strings.
 * <p>
 * A string without a protocol is also accepted when it forms a valid URL with the {@code http://} prefix.
 */
public class URLValidator implements Validator {

	/**
	 * @throws InvalidValueException
	 * @see at.jku.fim.welearn.widgets.data.Validator#validate(java.lang.Object)
	 */
	public void validate(Object value) throws InvalidValueException {
		if (value == null || value.toString().trim().length() == 0) {
			throw new InvalidValueException("The URL string cannot be empty");
		}
		try {
			// The URL is built only to see whether it parses. No connection is opened.
			new URL(value.toString());
		} catch (MalformedURLException e) {
			try {
				new URL("http://" + value.toString());
			} catch (MalformedURLException e2) {
				throw new InvalidValueException("Invalid URL string. " + e2.getMessage());
			}
		}
	}

	public boolean isValid(Object value) {
		try {
			validate(value);
			return true;
		} catch (InvalidValueException e) {
			return false;
		}
	}

}
