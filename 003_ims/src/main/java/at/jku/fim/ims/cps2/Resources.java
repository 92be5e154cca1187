package at.jku.fim.ims.cps2;

import at.jku.fim.ims.util.Indentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.digester.Digester;

/***************************************************************************
 * Represents (logical) resources defined in the manifest
 * =========================================================================
 * Implements the IMS Content Packaging concept.
 * 
 * This is a bean-like data object used to store the information
 */
public class Resources implements Serializable {

    /**
     *  Serialization version
     */
    private static final long serialVersionUID = -192710458348580493L;

	// list of package resources (files)
	private List resources = new ArrayList(60);

	// a table used to lookup resources by resource id
	private Hashtable resourceTable = new Hashtable(60);
	
	/**
	 * Backslashes are turned into forward slashes by setBase; null is kept as null.
	 */
	private String baseURL = null;

	// not real manifest data, but we store in which manifest we are
	// should only be set once
	private Manifest parent = null;

	/**
	 * Sets the parent manifest. This method is not part of IMS data
	 * specification; it sets the parent manifest in a valid 
	 * instance
	 * 
	 * @param parentManifest	Parent Manifest object for resource (to 
	 *                           which the resources belongs) 
	 */
	public void setParentManifest(Manifest parentManifest) {
		if (parentManifest == null)
			throw (new IllegalArgumentException("Parent manifest must be provided"));
		if (parent != null)
			throw (new IllegalArgumentException("Parent manifest already set"));
		parent = parentManifest;
		return;
	}

	// GET parent manifest //
	/**
	 * This method is not part of IMS specification; it can be used in a
	 * valid instance to get the parent manifest
	 * 
	 * @return Parent Manifest object for for resource (to which the resources 
	 * belongs) 
	 */
	public Manifest getParentManifest() {
		return(parent);
	}

	/**
	 * @param n Get resource by number (index)
	 */
	public Resource getResource(int n) {
		return ((Resource) resources.get(n));
	}

	/**
	 * @param identifierRef Get resource by reference identifier of resource 
	 */
	public Resource getResource(String identifierRef) {
		// Null is rejected explicitly, since a Hashtable lookup with a null key would throw
		// NullPointerException.
		if (identifierRef == null)
			throw(new IllegalArgumentException("Cannot get resource: IdentifierRef missing"));
		// The lookup is case-sensitive, unlike organization lookup. Resources with a null or empty
		// identifier are not in the table and can be reached only by index.
		return ((Resource) resourceTable.get(identifierRef));
	}

	/**
	 *  Normally only called by the Digester
	 * 
	 * @param n	Index
	 * @param resource
	 */
	public void setResource(int n, Resource resource) {
		// This replaces the list entry without setting the resource's parent section.
		Resource old = (Resource) resources.set(n, resource);
		if ((old != null) && (old.getIdentifier() != null) &&
				(resourceTable.get(old.getIdentifier()) == old))
			resourceTable.remove(old.getIdentifier());
		if ((resource.getIdentifier() != null) && 
				(resource.getIdentifier().length() > 0))
			resourceTable.put(resource.getIdentifier(), resource);
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param resource
	 */
	public void addResource(Resource resource) {
		resources.add(resource);
		// The identifier must already be set at this point. Digester satisfies this, because
		// set-properties runs at the element's start and addResource at its end. With duplicate
		// identifiers the later resource replaces the earlier one in the table, while both stay in
		// the list.
		if ((resource.getIdentifier() != null) && 
				(resource.getIdentifier().length() > 0))
			resourceTable.put(resource.getIdentifier(), resource);
		
		// not data in manifest, but let the resource know its parent resources section
		resource.setParentResources(this);
	}

	/**
	 * @return Iterator of all resources
	 */
	public ListIterator resourceIterator() {
		return (resources.listIterator());
	}
	
	/**
	 * @return base URI
	 */
	public String getBase() {
		return (baseURL);
	}

	/**
	 * @param s	String representing URL of base 
	 */
	public void setBase(String s) 
	{		
		if (s != null)
			baseURL = s.replace('\\', '/');
		else
			baseURL = s;
	}
	
    /**
     *  @return XML representation of this class
     */
	public String toXmlString(Indentation indent) {
		StringBuffer xml = new StringBuffer(); 
		
		indent.line(xml, "<resources>");
		indent.increase();
		Resource resource;
		for (
		    ListIterator iterator = resources.listIterator(); 
		    iterator.hasNext();
		   )
		{
			resource = (Resource)iterator.next();
			xml.append(resource.toXmlString(indent));
		}
		indent.decrease();
		indent.line(xml, "</resources>");
		
		// done
		return(xml.toString());
	}

    /**
     *  Add Digester rules 
     *  
     * @param pattern
     * @param digester
     */
	public static void addDigesterRules(final String pattern, final Digester digester) {
		// The pattern must end with "/", e.g. "manifest/resources/" gives
		// "manifest/resources/resource". The set-next rule is registered last, so the resource is
		// added only after its attributes and children are in place.
		digester.addObjectCreate(pattern + "resource", Resource.class);
	    digester.addSetProperties(pattern + "resource");
	    
	    // rules for resource include...  
	    Resource.addDigesterRules(pattern + "resource" + "/", digester);
	    
	    digester.addSetNext(pattern + "resource", "addResource");
	}
}
