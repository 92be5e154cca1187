package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.cps2.CPSParser;
import at.jku.fim.ims.cps2.Manifest;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.util.LanguageCode;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Holds data about a manifest file (its path and name of the contents page
 * document).
 * 
 * <p><strong>Compliance:</strong>
 * <ul>
 *   <li>cloneable</li>
 *   <li>serializable</li>
 * </ul>
 *
 */
public class ManifestData implements Serializable, Cloneable {

    //**************************************
    //**** Attributes
    /** Contains the relative path to the manifest file. */
    private String manifestPath;
    
    /** Contains the path to the contents page. */
    private String contentsPagePath = "";

    /**
     * Contains the manifest file, if it is already parsed.
     */
    private transient Manifest manifest;

    /**
     * Contains the id of the organization that should be used for generation.
     */
    private String orgToRender = null;
    
    /**
     * Contains the alternating list of organization ids and titles for all
     * available organizations in the manifest that has been associated with
     * this ManifestData object.
     */
    private Vector organizations = null;
    
    /**
     * The parsed manifest is transient, so after deserialization getManifest returns null until
     * doParse runs again.
     */
    private static final long serialVersionUID = -1578921619606441871L;


    //***************************************
    //**** Constructors
    /** Constructs a new, empty ManifestData object. */
    public ManifestData() {}

    
    /**
     * Constructs a new ManifestData object for the provided parameters.
     * @param path The path to the manifest, must not be <code>null</code> or empty
     * @param contentsPage The path to the contents page, may be <code>null</code>
     * @throws IllegalArgumentException If manifest path is <code>null</code> or empty
     */
    public ManifestData(String path, String contentsPage) {
        // Whitespace-only paths are rejected and the path is stored trimmed. Unlike setPath, this
        // neither converts separators nor checks for the imsmanifest.xml suffix.
        if (path == null || path.trim().length() < 1) {
            throw new IllegalArgumentException("Path to manifest must be provided!");
        }
        manifestPath = path.trim();
        // A null contentsPage keeps the "" default; no setter here stores null in
        // contentsPagePath.
        if (contentsPage != null) contentsPagePath = contentsPage.trim();
    }

    
    /**
     * Constructs a new ManifestData object for the provided parameters. This
     * keeps a reference to the provided Manifest.
     * @param manifest The parsed manifest to use
     * @param contentsPage The path to the contents page, may be <code>null</code>
     */
    public ManifestData(Manifest manifest, String contentsPage) {
        // This constructor leaves manifestPath null, so getPath and toString return null for such
        // an object.
        if (manifest == null) {
            throw new IllegalArgumentException("Manifest must be provided!");
        }
        this.manifest = manifest;
        if (contentsPage != null) contentsPagePath = contentsPage.trim();
    }


    //***************************************
    //**** Java Bean convention foo
    /** 
     * Gets the contained path. This reflects a path relative to one of the 
     * repositories.
     * @return The contained path
     */
    public String getPath() {return manifestPath;}

    
    /** 
     * Sets the contained path to manifest file.
     * @param manifestPath The contained path to manifest file. Must end on "/imsmanifest.xml"
     */
    public void setPath(String manifestPath) {
        if (manifestPath == null || manifestPath.trim().length() < 1) {
            throw new IllegalArgumentException("Path to manifest must be provided!");
        }
        // Forward slashes become the platform separator before the suffix test, so
        // "a/b/imsmanifest.xml" passes on every platform. The test ignores case, so
        // ".../IMSMANIFEST.XML" is accepted too.
        String path = manifestPath.replace('/', File.separatorChar);
        if (!path.toLowerCase().endsWith(File.separatorChar + "imsmanifest.xml")) {
            throw new IllegalArgumentException("Path to manifest must end with '/imsmanifest.xml'!");
        }
        this.manifestPath = path;
    }


    /** 
     * Gets the contents page, if any was specified.
     * @return The contents page
     */
    public String getContentsPage() {return contentsPagePath;}

    
    /** 
     * Sets the contents page.
     * @param contentsPage The contents page
     */
    public void setContentsPage(String contentsPage) {
        if (contentsPage == null || contentsPage.trim().length() <= 0) {
            contentsPagePath = "";
        } else {
            // The value is trimmed before separators are converted; a blank or null argument gives
            // "".
            contentsPagePath = contentsPage.trim().replace('/', File.separatorChar);
        }
    }


    /**
     * Gets a previously parsed manifest file.
     * @return The manifest file as Manifest instance
     */
    public Manifest getManifest() {return manifest;}


    /**
     * Gets the id of the organization to render.
     * @return The organization to render
     */
    public String getOrganizationToRender() {return orgToRender;}
    
    
    /**
     * Sets the organization to render.
     * @param org Set <code>null</code> for default
     */
    public void setOrganizationToRender(String org) {orgToRender = org;}
    
    //***************************************
    //**** Other methods
    /**
     * Performs the parsing of the manifest file.
     * @param log The log to use for parsing
     * @throws IOException if an IO problem occurs.
     * @throws SAXException if manifest file is not well formed or doesn't validate to the specified schemata.
     */
    public void doParse(Log log) throws IOException, SAXException {
        // The old result is dropped first, so if parsing throws, getManifest returns null rather
        // than a stale manifest.
        if (manifest != null) manifest = null;
        
        // Creating parser
        CPSParser parser = new CPSParser(manifestPath);
        Digester digester = parser.getDigester();
        // Each pair maps a namespace to a schema file loaded from the class path. getURL returns
        // null for a missing file, and StringBuffer appends that as the text "null".
        digester.setLogger(log);
        
        // Setting schemata
        digester.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
            new StringBuffer()
                .append("http://www.imsproject.org/xsd/ims_cp_rootv1p1 ").append(getURL("schemata/CP_1.1.1/ims_cp_rootv1p1.xsd"))
                .append(" http://www.imsproject.org/xsd/imscp_rootv1p1p2 ").append(getURL("schemata/CP_1.1.2/imscp_rootv1p1p2.xsd"))
                .append(" http://www.imsglobal.org/xsd/imscp_v1p1 ").append(getURL("schemata/CP_1.1.3/imscp_v1p1p3.xsd"))
                .append(" http://www.imsproject.org/xsd/ims_md_rootv1p1 ").append(getURL("schemata/CP_1.1.1/ims_md_rootv1p1.xsd"))
                .append(" http://www.imsproject.org/xsd/imsmd_rootv1p2 ").append(getURL("schemata/MD_1.2/imsmd_rootv1p2.xsd"))
                .append(" http://www.imsglobal.org/xsd/imsmd_rootv1p2p1 ").append(getURL("schemata/MD_1.2.1/imsmd_rootv1p2p1.xsd"))
                .append(" http://www.imsglobal.org/xsd/imsmd_v1p2 ").append(getURL("schemata/MD_1.2.2/imsmd_v1p2p2.xsd"))
                .toString());
        
        // Doing parsing
        manifest = parser.parse();
    }
    
    
    // Helper: resolves a class path resource to its URL string, or null if not found
    private String getURL(String resource) {
        // Returns null when the resource is not on the class path.
        String res = null;
        URL url = getClass().getClassLoader().getResource(resource);
        if (url != null) res = url.toString();
        return res;
    }

    /**
     * Returns the contained path as string.
     * @return The contained path
     */
    public String toString() {return manifestPath;}


    /**
     * Only manifestPath, manifest and contentsPagePath are compared; orgToRender and organizations
     * are ignored.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ManifestData)) return false;
        
        ManifestData other = (ManifestData) obj;
        
        return ((other.manifestPath == null ? manifestPath == null : 
                other.manifestPath.equals(manifestPath)) &&
                (other.manifest == null ? manifest == null : 
                other.manifest.equals(manifest)) &&
                (other.contentsPagePath == null ? contentsPagePath == null : 
                other.contentsPagePath.equals(contentsPagePath))
               ); 
    }

	/**
	 * Uses the same three fields as equals, so equal objects get equal hashes; a null field adds
	 * 0.
	 */
	public int hashCode() {
        int res = 0;
        if (manifestPath != null) res += manifestPath.hashCode();
        if (contentsPagePath != null) res += contentsPagePath.hashCode();
        if (manifest != null) res += manifest.hashCode();
		return res;
	}

	// Retrieves the list of organizations
	public Vector retrieveOrganizations(LanguageCode lang)
	{
		// The list is built once and cached. A parse failure still caches the empty list, so later
		// calls neither retry nor show the error again.
		if (organizations == null)
		{
			organizations = new Vector();
			
	        // Parse the manifest file.
	        if (manifestPath != null) try
	        {
	            // Errors are reported in a modal message dialog, so this call belongs on the GUI
	            // side.
	            doParse(LogFactory.getLog("OrganizationDeriving"));
	        }
	        catch (Exception e)
	        {
	        	// Display an error message.
	            JOptionPane.showMessageDialog(null, 
	                    			    	  Resources.getMessage("guiconvert.manifestdata.errorRetrievingOrganizationList", e.toString()),
	                    			    	  Resources.getMessage("guiconvert.manifestdata.errorRetrievingOrganizationListTitle"),
	                    			    	  JOptionPane.ERROR_MESSAGE);
	        }
	        // manifest is null here if parsing failed, which leaves the list empty.
	        if (manifest != null) addOrganizations(organizations, manifest, lang);
		}
		return organizations;
	}

	// Helper: Build list of all organizations
	private void addOrganizations(Vector orgs, Manifest manifest, LanguageCode lang)
	{
		// Builds a flat, alternating list. For example, two organizations give [id1, title1, id2,
		// title2]. Nested manifests follow, depth first, after this manifest's own organizations.
		Organization cur;
		String    title;

		for (ListIterator iter = manifest.getOrganizations().organizationIterator(); iter.hasNext();)
		{
			cur = (Organization) iter.next();
			orgs.add(cur.getIdentifier());
			title = cur.getTitle(lang);
			// Keeps the id/title pairing intact when no title exists for the language.
			if (title == null) title = "Organization";
			orgs.add(title);
		}

		for (ListIterator iter = manifest.manifestIterator(); iter.hasNext();)
		{
			addOrganizations(orgs, (Manifest) iter.next(), lang);
		}
	}
	
	/**
	 * Returns a shallow copy of this object.
	 * @return The created copy
	 */
	public ManifestData copy()
	{
		// Goes through the path constructor, so a null or blank manifestPath throws
		// IllegalArgumentException. The parsed manifest is not carried over. The organizations
		// Vector is new, but its elements are shared.
		ManifestData res = new ManifestData(manifestPath, contentsPagePath);
		res.orgToRender = orgToRender;
		if (organizations != null) res.organizations = new Vector(organizations);
		return res;
	}
}
