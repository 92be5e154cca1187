package at.jku.fim.ims.cps2;

import at.jku.fim.ims.cps2.metadata.MetadataAccessor;
import at.jku.fim.ims.cps2.metadata.MetadataAccessorFactory;
import at.jku.fim.ims.cps2.metadata.NamespaceBase;
import at.jku.fim.ims.util.Indentation;
import at.jku.fim.ims.util.LanguageCode;

import org.apache.xml.serializer.OutputPropertiesFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.NodeCreateRule;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xalan.serialize.Serializer;
import org.apache.xalan.serialize.SerializerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Metadata implements Serializable
{
	/**
* For serialization
*/
	private static final long serialVersionUID = -5529722265148553370L;

	private String schema;

	private String schemaversion;

	/**
* The Element node that contains the metadata.
*/
	private Element metadataNode = null;

	private Log log = LogFactory.getLog(getClass());

	public String getSchema()
	{
		return this.schema;
	}

	public void setSchema(String s)
	{
		this.schema = s;
	}

	public String getSchemaversion()
	{
		return this.schemaversion;
	}

	public void setSchemaversion(String s)
	{
		this.schemaversion = s;
	}

	/**
* Returns the title contained in the metadata node for the designated
* language, as found by the metadata accessor for the node's namespace.
*
* @param language the language desired for the result or <code>null</code>
*   if any language matches or if the default language of the implementation
*   should be used.
*
* @return the title or <code>null</code> if none was found.
*/
	public String getTitle(LanguageCode language)
	{
		String result = null;
		MetadataAccessor mda;

		if (this.metadataNode != null)
		{
			if (this.metadataNode.getNamespaceURI() != null)
			{
				mda =
						MetadataAccessorFactory.getInstance().getAccessor(NamespaceBase.findNamespace(
								metadataNode.getNamespaceURI()));
				if (mda != null)
				{
					result = mda.getTitle(this.metadataNode, language);
				} // if mda
			} // if namespace
		} // if
		return result;
	} // getTitle

	/**
* Sets the lom metadata.
*
* @param metadataN the metadata node.
*/
	public void setMetadataNode(Element metadataN)
	{
		this.metadataNode = metadataN;
	} // setMetadataNode

	/**
* Returns the element with the metadata.
*
* @return the metadata node.
*/
	public Element getMetadataNode()
	{
		return this.metadataNode;
	} // getMetadataNode

	/**
* Returns the namespace of the metadata's root element.
*
* @return the namespace of the metadata's root element
*/
	public String getMetadataNamespaceURI()
	{
		// The result is null when no metadata element has been parsed.
		return (this.metadataNode != null ? this.metadataNode.getNamespaceURI() : null);
	} // getMetadataNamespace

	public String toString()
	{

		try
		{
			// toString() never throws. A transformation failure comes back as text describing the
			// exception.
			return this.toHtml(null);
		}
		catch (Exception e)
		{
			return "Error converting to HTML: " + e;
		}
	}

	public String toXmlString(Indentation indent)
	{
		StringBuffer result = new StringBuffer();
		StringBuffer tmp = new StringBuffer();
		indent.line(result, "<metadata>");
		if (this.schema != null)
		{
			tmp.append("<schema>").append(this.schema).append("</schema>");
			indent.line(result, tmp);
			tmp.setLength(0);
		}
		if (this.schemaversion != null)
		{
			tmp.append("<schemaversion>").append(this.schemaversion)
					.append("</schemaversion>");
			indent.line(result, tmp);
			tmp.setLength(0);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Properties props =
				OutputPropertiesFactory.getDefaultMethodProperties("xml");
		// suppress the declaration
		props.setProperty("omit-xml-declaration", "yes");
		Serializer ser = SerializerFactory.getSerializer(props);
		ser.setOutputStream(baos);

		try
		{
			if (this.metadataNode != null)
			{
				restoreXmlPrefix(this.metadataNode);
			}
			ser.asDOMSerializer().serialize(this.metadataNode);
			// baos.toString("UTF-8") decodes the bytes with the serializer's UTF-8 output encoding.
			result.append(new String(baos.toString("UTF-8")));
		}
		catch (IOException ioe)
		{
			// The error is only logged, and the closing tag is still written. The metadata element
			// stays balanced but holds no serialized node.
			log.error("Problem serializing metadata: " + ioe);
		}
		indent.line(result, "</metadata>");
		return result.toString();
	}

	/**
	 * The digester's NodeCreateRule creates attributes such as xml:lang by
	 * namespace and local name only; gives them back their 'xml' prefix, so
	 * that they are written as xml:lang rather than lang.
	 */
	private static void restoreXmlPrefix(Element element)
	{
		NamedNodeMap attributes = element.getAttributes();
		Attr[] all = new Attr[attributes.getLength()];
		for (int i = 0; i < all.length; i++)
		{
			all[i] = (Attr) attributes.item(i);
		}
		for (int i = 0; i < all.length; i++)
		{
			if ("http://www.w3.org/XML/1998/namespace".equals(all[i].getNamespaceURI())
					&& all[i].getPrefix() == null)
			{
				element.removeAttributeNode(all[i]);
				all[i].setPrefix("xml");
				element.setAttributeNodeNS(all[i]);
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				restoreXmlPrefix((Element) child);
			}
		}
	}

	/**
	 * Transforms the metadata node with the CombinedMetadata stylesheet
	 * and returns the result.
	 */
	public String toHtml(LanguageCode lang)
			throws TransformerConfigurationException, TransformerException
	{

		StringWriter sw = new StringWriter();
		if (this.metadataNode != null)
		{
			TransformerFactory factory = TransformerFactory.newInstance();
			// The stylesheet is loaded from the classpath root. Without a metadata node the result
			// is an empty string.
			Transformer transformer = factory.newTransformer(new StreamSource(this.getClass()
							.getClassLoader().getResourceAsStream(
									"CombinedMetadata.xslt")));
			// the stylesheet shows the strings in this language, if given
			if (lang != null)
			{
				transformer.setParameter("langToRender", lang.toString());
			}
			transformer.transform(new DOMSource(this.metadataNode), new StreamResult(sw));
		}
		return sw.toString();
	}

	/**
	 * Defines the digester rules for this class. The rule patterns are prefixed
	 * by the given pattern.
	 */
	public static void addDigesterRules(String prefix, Digester d)
	{

		// Create schema
		d.addCallMethod(prefix + "schema", "setSchema", 0);
		// set schema

		// Create schemaversion
		d.addCallMethod(prefix + "schemaversion", "setSchemaversion", 0);
		// set schemaversion
		try
		{
			// NodeCreateRule turns the matched subtree into a DOM Element and pushes it. The
			// addSetNext rules below pass it to setMetadataNode. Both record and lom are accepted,
			// and when both occur the later element replaces the earlier one.
			d.addRule(prefix + "record", new NodeCreateRule());
			// also accept a 'lom' root element
			d.addRule(prefix + "lom", new NodeCreateRule());
		}
		catch (ParserConfigurationException ex)
		{
			// If the rules cannot be built, the failure is only logged and the setNext rules are
			// still registered.
			LogFactory.getLog(Metadata.class)
					.error(ex);
		}
		d.addSetNext(prefix + "record", "setMetadataNode");
		// also accept a 'lom' root element
		d.addSetNext(prefix + "lom", "setMetadataNode");
	} //addDigesterRules
}
