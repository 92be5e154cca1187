package at.jku.fim.ims.cps2;

import at.jku.fim.ims.cps2.metadata.HasMetadata;
import at.jku.fim.ims.cps2.metadata.HasTitle;
import at.jku.fim.ims.util.Indentation;
import at.jku.fim.ims.util.LanguageCode;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.LogFactory;

/***************************************************************************
 * Represents a content package resource (also called package item) defined in the manifest
 * =========================================================================
 * Implements the IMS Content Packaging concept.
 * 
 * This is a bean-like data object used to store the information
 */
public class Resource implements Serializable, HasMetadata, HasTitle {

    /**
     *  Serialization version
     */
    private static final long serialVersionUID = -3048579012853777397L;

   	// the resource's identifier
	private String identifier;

	// the resource's type
	private String type;

	/* a resource can be associated with the address of an external file or
	 * point to a file or folder within the content package. Backslashes are
	 * stored as forward slashes.
	 */
	private String href;
	
	// not real manifest data, this is the base for the resource
	private String base = null;
	
	// metadata describing the resource
	private Metadata metadata;

	// NOT OFFICIAL MANIFEST DATA: specifies the resources section
	// the resource belongs to
	private Resources parent = null;

	/* a resource entity will contain data describing at least one physical 
	 * file. This data may be directly inline, as is the case in an 
	 * html document hosted  by the package, or only associated by the 
	 * location of more descriptive data, as is the case in XMI data that 
	 * extends outside of the package
	 */
	private List files = new ArrayList();  // resource can have 0 or more files

	/* a resource entity can be dependent upon other instructional resources
	 * in the course in order to function correctly
	 */
	private List dependencies = new ArrayList(); // can have 0 or more depends
	
	/**
	 * Digester's object-create rule instantiates this class through its no-argument constructor.
	 */
	public Resource() {
		return;
	}
	
	// NOT ACCORDING TO IMS SPEC //
	/**
	 * Sets the parent resources section
	 * @param resources
	 */
	public void setParentResources(Resources resources) {
		// The parent can be set only once. Adding the same resource to a second section therefore
		// throws here.
		if (resources == null)
			throw (new IllegalArgumentException("Parent resources must be provided"));
		if (parent != null)
			throw (new IllegalArgumentException("Parent resources already set"));
		parent = resources;
		return;
	}

	// NOT ACCORDING TO IMS SPEC //
	/**
	 * Gets parent resources section
	 * @return null or the parent resources the resource belongs to
	 */
	public Resources getParentResources() {
		return(parent);
	}


	/**
	 * @return identifier Identifier of the resource
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param s Identifer to set for the resource
	 */
	public void setIdentifier(String s) {
		identifier = s;
	}

	/**
	 * @return Resource type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param s	Type designator to set for the resource
	 */
	public void setType(String s) {
		type = s;
	}
	
	/**
	 * @return Base URI
	 */
	public String getBase() {
		return (base);
	}

	/**
	 * Normally only called by the Digester
	 * 
	 * @param s	Base URI 
	 */
	public void setBase(String s) {
		base = s;
	}
	
	/**
	 * @return resource location (as given in the href attribute)
	 */
	public String getHref() {
		return (href);
	}
	
	/**
	 * Gets the final URI. Considers parent structure.
	 * The final URI is relative to the top-level manifest base, if one is
	 * declared.
	 * 
	 * TODO: use appropriate URI methods instead of simply appending parameters
	 * 
	 * @param queryParamsonly A list of query parameters only, with no leading '?'
	 * 
	 * @return Final URI to address this resource
	 */
	public URI getURI(String queryParamsonly) {
		// href is null only if setHref was never called, because setHref stores "" for null.
		if (href == null) {
			// don't carry `null' around
			return (URI.create(""));
		}
		
		// get the final url
		String url = href;

   	    // query could start with `?' or `&' or not at all
		if (queryParamsonly != null) {
			// Every leading '?' and '&' is stripped, e.g. "?&a=1" becomes "a=1".
			String qp = queryParamsonly.trim();
			while (qp.startsWith("?") || qp.startsWith("&"))
				qp = qp.substring(1);
			// A fragment is dropped when href already has one: "x.html#a" plus "#b" stays
			// "x.html#a".
			if (qp.startsWith("#")) {
				/* a fragment is only appended if `url' does not already
				 * contain a fragment reference */
				if (url.indexOf("#") < 0)
					url += qp;
			}
			else {
				// append additional query parameters ahead of any fragment
				int hash = url.indexOf("#");
				String frag = (hash >= 0) ? url.substring(hash) : "";
				if (hash >= 0)
					url = url.substring(0, hash);
				if ((url.indexOf("?") >= 0) && (qp.length() > 0))
					url += "&";
				else if (qp.length() > 0)
					url += "?";
				url += qp + frag;
			}
		}

		// escape spaces and turn backslashes into slashes to get a well-formed URI
		URI myhref = null;
		try {
			// Only spaces are escaped. Any other character that java.net.URI rejects surfaces as
			// an unchecked RuntimeException.
			myhref = new URI(url.replaceAll(" ", "%20").replaceAll("\\\\", "/"));
		}
		catch (URISyntaxException e) {
			throw (new RuntimeException(e));
		}

		/* combine the resource's base with the bases of the resources
		 * section and of all enclosing manifests until the URI is absolute
		 */
		myhref = doResolve(base, myhref);
		// This dereferences the parent, so getURI needs the resource added to a Resources section
		// first. Bases are applied innermost first: the resource, then the section, then each
		// enclosing manifest, stopping as soon as the URI is absolute.
		myhref = doResolve(parent.getBase(), myhref);
		for (Manifest anyParent = parent.getParentManifest(); 
		     (anyParent != null) && (myhref.isAbsolute() == false); 
		     anyParent = anyParent.getParentManifest())
			myhref = doResolve(anyParent.getBase(), myhref);

		/* if we have an absolute URI, try to make it relative to the base
		 * of the top-level manifest
		 */
		if (myhref.isAbsolute()) {
			URI realHref = null;
			for (Manifest anyParent = parent.getParentManifest(); 
			     anyParent != null; 
			     anyParent = anyParent.getParentManifest()) {
				// top-level manifest that has a base declared
				if ((anyParent.getParentManifest() == null) && 
				    (anyParent.getBase() != null)) {
				    try {
				    	// try to create the URI
						realHref = new URI(anyParent.getBase());
					}
					catch (URISyntaxException e) {
						LogFactory.getLog(getClass()).warn("Could not parse base URI: " + e.toString());
					}
				}
			}
			if (realHref != null) {
				// compare to the `myhref' URI, perhaps it is a subpart of this URI 
				myhref = realHref.relativize(myhref);  
			}
		}

		// done
		return (myhref.normalize());
	}
	
	/**
	 * Sets up the resource URI based on another URI (normally, base plus href)
	 * 
	 * @param base
	 * @param resource
	 * @return URI 
	 */
	private static URI doResolve(String base, URI resource)
	{
	    // base (maybe empty string or null)
	    String myBase = base;
	    // A null or absolute resource, or a null or empty base, is returned unchanged.
	    URI oBase = null;

	    // we only need to resolve if resource is relative and the base is not
	    // empty
	    if ((resource == null) || resource.isAbsolute()) {
	        return resource;
	    }
	    
	    if ((myBase == null) || (myBase.length() == 0)) {
	        return resource;	
	    }
	    try {
	    	// Only spaces are escaped in the base; backslashes are left as they are here.
	    	myBase = myBase.replaceAll(" ", "%20");
	        oBase = new URI(myBase);
	    } catch (URISyntaxException ex) {
	        throw new RuntimeException(ex);
	    }
	    // URI.resolve replaces the base's last segment. Base "lessons/" with "p1.html" gives
	    // "lessons/p1.html", but base "lessons" gives just "p1.html".
	    return oBase.resolve(resource);
	}

	/**
	 * Sets the resource location
	 * 
	 * @param s	The URL or filename for the static URI
	 */
	public void setHref(String s) {
		// Backslashes become forward slashes, e.g. "img\a.png" becomes "img/a.png"; null is stored
		// as "".
		if (s != null)
			href = s.replace('\\', '/');
		else
			href = "";
	}
	
	/**
	 * @return Metadata object associated with the resource
	 */
	public Metadata getMetadata() {
		return metadata;
	}
	
	/**
	 * @param metadata
	 */
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * Returns the file object
	 * 
	 * @param n
	 * @return File at a specific index
	 */
	public File getFile(int n) {
		return (File)files.get(n);
	}
	
	/**
	 * @param n
	 * @param file
	 */
	public void setFile(int n, File file) {
		files.set(n, file);
	}
	
	/**
	 * @param file
	 */
	public void addFile(File file) {
		// The file is appended before its parent is set.
		files.add(file);
		
		// set the parent
		file.setParentResource(this);
	}
	
	/**
	 * @return iterator for all files
	 */
	public ListIterator fileIterator() {
		return (files.listIterator());
	}
	
	/**
	 * @param n
	 * @return Dependency
	 */
	public Dependency getDependency(int n) {
		return (Dependency)dependencies.get(n);
	}
	
	/**
	 * @param n
	 * @param dependency
	 */
	public void setDependency(int n, Dependency dependency) {
		dependencies.set(n, dependency);
	}
	
	/**
	 * @param dependency
	 */
	public void addDependency(Dependency dependency) {
		dependencies.add(dependency);
	}

	/**
	 * @return iterator for all dependencies
	 */
	public ListIterator dependencyIterator() {
		return (dependencies.listIterator());
	}

	/**
	 * @return XML representation of this class
	 */
	public String toXmlString(Indentation indent) {
		StringBuffer xml = new StringBuffer();
		StringBuffer tag = new StringBuffer();
		
		// Attributes are left out when null. The base is never written. Children are written in
		// this order: metadata, files, dependencies.
		tag.append("<resource");
		if (identifier != null) {
			tag.append(" identifier=\"");
			tag.append(identifier);
			tag.append('"');
		}
		if (type != null) {
			tag.append(" type=\"");
			tag.append(type);
			tag.append('"');
		}
		if (href != null) {
			tag.append(" href=\"");
			tag.append(Item.escapeXml(href));
			tag.append('"');
		}
		tag.append(">");
		indent.line(xml, tag);
		indent.increase();
		tag.setLength(0);

		if (metadata != null) 
			xml.append(metadata.toXmlString(indent));
		
		for (ListIterator iterator = files.listIterator(); 
		     iterator.hasNext();)
			xml.append(((File) iterator.next()).toXmlString(indent));

		for (ListIterator iterator = dependencies.listIterator(); 
	    	 iterator.hasNext();)
		    xml.append(((Dependency) iterator.next()).toXmlString(indent));
	
		indent.decrease();
		indent.line(xml, "</resource>");
		return(xml.toString());
	}

    /**
     *  @return Title of the resource, may be null
     */
	public String getTitle(LanguageCode language) {
		String title = null;
		if (metadata != null)
			title = metadata.getTitle(language);
		return (title);
	}

    /**
     *  Add Digester rules 
     *  
     * @param pattern
     * @param digester
     */
	public static void addDigesterRules(final String pattern, final Digester digester) {
		// The pattern must end with "/". Unlike file and dependency, metadata gets no
		// set-properties rule, so attributes on the metadata element are not copied.
		digester.addObjectCreate(pattern + "file", File.class);
	    digester.addSetProperties(pattern + "file");
	    File.addDigesterRules(pattern + "file/", digester);
	    digester.addSetNext(pattern + "file", "addFile");
	    digester.addObjectCreate(pattern + "dependency", Dependency.class);
	    digester.addSetProperties(pattern + "dependency");
	    Dependency.addDigesterRules(pattern + "dependency/", digester);
	    digester.addSetNext(pattern + "dependency", "addDependency");
	    digester.addObjectCreate(pattern + "metadata", Metadata.class);
	    Metadata.addDigesterRules(pattern + "metadata/", digester);
	    digester.addSetNext(pattern + "metadata", "setMetadata");
	}
}
