package at.jku.fim.ims.cps2;

import at.jku.fim.ims.util.Indentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.digester.Digester;

/***************************************************************************
 * Represents (logical) organizations defined in the manifest
 * =========================================================================
 * Implements the IMS Content Packaging concept.
 * 
 * This is a bean-like data object used to store the information
 */
public class Organizations implements Serializable {

    /**
     *  Serialization version
     */
    private static final long serialVersionUID = -5777519251602941404L;

	/**
	 * The default organization identifier -- used when the client does not
	 * specify an organization
	 */
	private String theDefault;
	
	/**
	 * List of all organizations defined in the manifest. The list will never 
	 * be null
	 */
	private List organizations = new ArrayList();  

	/**
	 * @return Default organization identifier. May be null if not found in the 
	 * data
	 */
	public String getDefault() {
		return theDefault;
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param s
	 */
	public void setDefault(String s) {
		theDefault = s;
	}

	/**
	 * @param n
	 * @return Organization definition
	 */
	public Organization getOrganization(int n) {
		return ((Organization) organizations.get(n));
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param n
	 * @param organization
	 */
	public void setOrganization(int n, Organization organization) {
		organizations.set(n, organization);
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param organization 
	 */
	public void addOrganization(Organization organization) {
		organizations.add(organization);
	}

	/**
	 * @return iterator of all organizations in this manifest
	 */
	public ListIterator organizationIterator() {
		return (organizations.listIterator());
	}

	/**
	 * Selects the appropriate organization (by identifier)
	 * Uses the default organization when no other was specified
	 * 
	 * @param organizationIdent Specifies the organization that should be used
	 *        May be null to use the default organization 
	 * @return null if that organization does not exist 
	 */
	public Organization getOrganization(String organizationIdent) {
		/* get the identifier used for the organizations lookup
		 * || use this order: 
		 * (1) from provided parameter
		 * (2) default organization 
		 * (3) first organization defined in the list
		 * (implicitly)
		 */
		String org_id = organizationIdent;
		// The lookup identifier is chosen in this order: the argument, then the default, then the
		// first organization's identifier. A default that names no existing organization gives
		// null; it never falls back to the first entry.
		if (org_id == null)
			org_id = theDefault;
		if (org_id == null) {
			// With no argument, no default and an empty list there is nothing to match, so null is
			// returned here.
			if (organizations.size() < 1)
				return (null);
			org_id = 
				((Organization) organizations.get(0)).getIdentifier();
		}

		// look for the requested organization
		Organization organization = null;
		ListIterator iterator = organizations.listIterator();
		// The loop stops at the first match, so when two identifiers differ only in case, the
		// earlier organization wins.
		while ((organization == null) && iterator.hasNext()) {
			Organization organ = (Organization) iterator.next();
			// Matching ignores case: "ORG1" finds an organization declared as "org1".
			if (organ.getIdentifier().equalsIgnoreCase(org_id))
				organization = organ;
		}

		// done
		return (organization);
	}

    /**
     *  @return XML representation of this class
     */
	public String toXmlString(Indentation indent) {
		StringBuffer xml = new StringBuffer();
		StringBuffer tag = new StringBuffer();
		
		tag.append("<organizations");
		// The default attribute is written as stored and left out entirely when null.
		if (theDefault != null) {
			tag.append(" default=\"");
			tag.append(theDefault);
			tag.append('"');
		}
		tag.append('>');
		// The opening tag is written at the outer level and the children one level deeper. The
		// decrease before the closing tag keeps the pair aligned.
		indent.line(xml, tag);
		indent.increase();
		tag.setLength(0);
		
		for (ListIterator iterator = organizations.listIterator(); 
			     iterator.hasNext(); )
			xml.append(((Organization) iterator.next()).toXmlString(indent));	

		indent.decrease();
		indent.line(xml, "</organizations>");

		// done
		return(xml.toString());
	}

    /**
     * Add Digester rules
     * 
     * @param pattern
     * @param digester
     */
    public static void addDigesterRules(final String pattern, final Digester digester) {
        // The pattern is concatenated directly, so it must end with "/", e.g.
        // "manifest/organizations/" gives "manifest/organizations/organization". Digester runs the
        // set-next call at the element's end, so each organization is added with its nested
        // content already parsed.
        digester.addObjectCreate(pattern + "organization", Organization.class);
        digester.addSetProperties(pattern + "organization");
        Organization.addDigesterRules(pattern + "organization" + "/", digester);
        digester.addSetNext(pattern + "organization", "addOrganization");
    }
}
