/*
 * Stand-in for the de.ispsoft.jaxme runtime (JaxMe 1), which no registry serves: only the members
 * that the platform's generated beans in at.jku.fim.welearn.objects.file.xml call.
 */
package de.ispsoft.jaxme;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads an element with child elements into a bean. The element's start event creates the bean
 * through newResultNode; each child element is read by the handler newContentHandler returns for
 * it, and that handler is given to processResultNode once the child has ended.
 */
public abstract class JMContentHandler extends ObservedHandler {

	private JMAnyElement resultNode;
	private String context;
	private ObservedHandler child;
	private int level = 0;

	/**
	 * @return the bean for the element with the given name.
	 */
	protected abstract JMAnyElement newResultNode(String namespaceURI, String localName) throws ValidationException;

	/**
	 * @return the handler for a child element; no child element is known here.
	 */
	protected ObservedHandler newContentHandler(String namespaceURI, String localName) throws SAXException {
		throw new ValidationException("Unexpected element " + getContext(localName));
	}

	/**
	 * Takes the result of a child element's handler; no child element is known here.
	 */
	protected void processResultNode(ObservedHandler handler) throws SAXException {
		throw new ValidationException("Unexpected element in " + context);
	}

	/**
	 * @return the path of a child of the element being read, as used in messages.
	 */
	protected String getContext(String name) {
		return context + "/" + name;
	}

	public Object getResultNode() {
		return resultNode;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		if (level == 0) {
			resultNode = newResultNode(namespaceURI, name);
			context = name;
		}
		else {
			if (level == 1) {
				child = newContentHandler(namespaceURI, name);
			}
			child.startElement(namespaceURI, name, qName, attributes);
		}
		level++;
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		level--;
		if (level > 0) {
			child.endElement(namespaceURI, localName, qName);
			if (level == 1) {
				processResultNode(child);
				child = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (child != null) {
			child.characters(ch, start, length);
		}
	}
}
