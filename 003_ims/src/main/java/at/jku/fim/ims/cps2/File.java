package at.jku.fim.ims.cps2;

import at.jku.fim.ims.util.Indentation;

import java.io.Serializable;
import java.net.URI;

import org.apache.commons.digester.Digester;

/***************************************************************************
 * Represents a file of a content package resource (the 'file' element)
 * =========================================================================
 * Implements the IMS Content Packaging concept.
 *
 * This is a bean-like data object used to store the information
 */
public class File implements Serializable {

    /**
     *  Serialization version
     */
    private static final long serialVersionUID = 4409158203650941287L;

	// location of the file, relative to the base of the resource
	private String href;

	// NOT OFFICIAL MANIFEST DATA: the resource the file belongs to
	private Resource parent = null;

	/**
	 * @return file location (as given in the href attribute)
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Normally only called by the Digester
	 *
	 * @param s file location
	 */
	public void setHref(String s) {
		href = s;
	}

	// NOT ACCORDING TO IMS SPEC //
	/**
	 * Sets the resource the file belongs to
	 * @param resource
	 */
	public void setParentResource(Resource resource) {
		parent = resource;
	}

	/**
	 * Gets the final URI. The href is resolved against the base of the
	 * resource, of its resources section and of all enclosing manifests, in
	 * the same way as the href of a resource.
	 *
	 * @return Final URI to address this file
	 */
	public URI getURI() {
		// a resource standing in for this file in the same resources section
		Resource location = new Resource();
		location.setHref(href);
		location.setBase(parent.getBase());
		location.setParentResources(parent.getParentResources());
		return (location.getURI(null));
	}

	/**
	 * @return XML representation of this class
	 */
	public String toXmlString(Indentation indent) {
		StringBuffer tag = new StringBuffer();
		tag.append("<file");
		if (href != null) {
			tag.append(" href=\"");
			tag.append(Item.escapeXml(href));
			tag.append('"');
		}
		tag.append("/>");
		return (indent.line(tag));
	}

    /**
     *  Add Digester rules: the href is set by the rules of the resource,
     *  the file has no further children used here.
     *
     * @param pattern
     * @param digester
     */
	public static void addDigesterRules(final String pattern, final Digester digester) {
		return;
	}
}
