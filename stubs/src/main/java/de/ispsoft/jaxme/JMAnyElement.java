/*
 * Stand-in for the de.ispsoft.jaxme runtime (JaxMe 1), which no registry serves: only the members
 * that the platform's generated beans in at.jku.fim.welearn.objects.file.xml call.
 */
package de.ispsoft.jaxme;

import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of the beans that stand for an XML element. Subclasses hold the child elements in fields
 * and override the hooks for lookup, validation and output.
 */
public class JMAnyElement implements Cloneable {

	private String namespaceURI;
	private String localName;

	public JMAnyElement(String namespaceURI, String localName) {
		this.namespaceURI = namespaceURI;
		this.localName = localName;
	}

	/**
	 * @return the value of the named child element, or null if this bean has no such child.
	 */
	public Object getElement(String namespaceURI, String localName) {
		return null;
	}

	/**
	 * Checks this element; subclasses check their children afterwards.
	 *
	 * @param parentContext the path of the parent element, used in messages.
	 */
	public void validate(String parentContext) throws ValidationException {
		validateMe(parentContext, null);
	}

	/**
	 * Checks the required children of this element; this element has none.
	 */
	protected void validateMe(String parentContext, Locator locator) throws ValidationException {
	}

	/**
	 * @return the path of a child below the given parent path, as used in messages.
	 */
	protected String getContext(String parentContext, String name) {
		return (parentContext == null || parentContext.length() == 0) ? name : parentContext + "/" + name;
	}

	/**
	 * Writes this element and its children as SAX events.
	 *
	 * @param nested false if this element is the document, which is then started and ended too.
	 */
	public void toSAX(ContentHandler handler, NamespaceSupport namespaces, boolean nested) throws SAXException {
		if (!nested) {
			handler.startDocument();
		}
		handler.startElement(namespaceURI, localName, localName, new AttributesImpl());
		childsToSAX(handler, namespaces);
		handler.endElement(namespaceURI, localName, localName);
		if (!nested) {
			handler.endDocument();
		}
	}

	/**
	 * Writes the children of this element; this element has none.
	 */
	protected void childsToSAX(ContentHandler handler, NamespaceSupport namespaces) throws SAXException {
	}

	/**
	 * Writes a child element that holds only text.
	 */
	protected void childToSAX(String namespaceURI, String localName, String value, ContentHandler handler,
			NamespaceSupport namespaces) throws SAXException {
		handler.startElement(namespaceURI, localName, localName, new AttributesImpl());
		handler.characters(value.toCharArray(), 0, value.length());
		handler.endElement(namespaceURI, localName, localName);
	}

	/**
	 * @return a shallow copy; subclasses copy their child beans.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * @return the namespace prefixes and URIs, in pairs, that this element uses.
	 */
	public String[] getPrefixList() {
		return new String[0];
	}
}
