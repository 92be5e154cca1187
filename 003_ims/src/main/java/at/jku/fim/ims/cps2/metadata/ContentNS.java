package at.jku.fim.ims.cps2.metadata;

/**
 * Represents the namespace of the IMS Content Package v1.1, v1.1.2 and v1.1.3.
 */
public class ContentNS 
extends NamespaceBase 
{
	/**
	 * Namespace URI of the IMS Content Package 1.1.1.
	 */
	public static final ContentNS IMS_1P1P1 = new ContentNS("http://www.imsproject.org/xsd/ims_cp_rootv1p1");
	
	/**
	 * Namespace URI of the IMS Content Package 1.1.2.
	 */
	public static final ContentNS IMS_1P1P2 = new ContentNS("http://www.imsproject.org/xsd/imscp_rootv1p1p2");
	
	/**
	 * Namespace URI of the IMS Content Package 1.1.3.
	 */
	public static final ContentNS IMS_1P1P3 = new ContentNS("http://www.imsglobal.org/xsd/imscp_v1p1");
	
	/**
	 * Creates a namespace object with the specified namespace URI.
	 * 
	 * @param uri the namespace URI
	 */
	protected ContentNS(String uri) {
		// Protected, so outside this package and its subclasses only the three namespace constants
		// above can be used.
		super(uri);
	}

}
