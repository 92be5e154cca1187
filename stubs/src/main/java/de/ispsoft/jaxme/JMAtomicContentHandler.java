/*
 * Stand-in for the de.ispsoft.jaxme runtime (JaxMe 1), which no registry serves: only the members
 * that the platform's generated beans in at.jku.fim.welearn.objects.file.xml call.
 */
package de.ispsoft.jaxme;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads an element that holds only text; the result is that text.
 */
public class JMAtomicContentHandler extends ObservedHandler {

	private StringBuffer text = new StringBuffer();
	private int level = 0;

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (level++ > 0) {
			throw new ValidationException("Unexpected element " + qName + " in a text element");
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		level--;
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public Object getResultNode() {
		return text.toString().trim();
	}
}
