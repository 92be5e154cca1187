package at.jku.fim.ims.cps2;

import at.jku.fim.ims.util.Indentation;

import java.io.Serializable;

import org.apache.commons.digester.Digester;

/***************************************************************************
 * Represents a dependency of a resource on another resource
 * =========================================================================
 * Implements the IMS Content Packaging concept.
 *
 * This is a bean-like data object used to store the information
 */
public class Dependency implements Serializable {

    /**
     *  Serialization version
     */
    private static final long serialVersionUID = -6201394738129012840L;

	// the identifier of the resource depended on
	private String identifierref;

	/**
	 * @return identifier of the resource depended on
	 */
	public String getIdentifierref() {
		return identifierref;
	}

	/**
	 * Normally only called by the Digester
	 *
	 * @param s identifier of the resource depended on
	 */
	public void setIdentifierref(String s) {
		identifierref = s;
	}

	/**
	 * @return XML representation of this class
	 */
	public String toXmlString(Indentation indent) {
		StringBuffer tag = new StringBuffer();
		tag.append("<dependency");
		if (identifierref != null) {
			tag.append(" identifierref=\"");
			tag.append(identifierref);
			tag.append('"');
		}
		tag.append("/>");
		return (indent.line(tag));
	}

    /**
     *  Add Digester rules: a dependency has no child elements, its
     *  attributes are set by the rules of the resource.
     *
     * @param pattern
     * @param digester
     */
	public static void addDigesterRules(final String pattern, final Digester digester) {
		return;
	}
}
