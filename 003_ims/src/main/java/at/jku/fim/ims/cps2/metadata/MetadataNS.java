/*
 * Constant metadata namespaces, one per IMS metadata version plus the LOM draft. Each is built
 * through NamespaceBase, so it is registered by its URI when this class loads.
 * MetadataAccessorFactory falls back to LOM_FINAL_DRAFT for a null namespace.
 */
package at.jku.fim.ims.cps2.metadata;

public class MetadataNS extends NamespaceBase {

  public static final MetadataNS IMS_1P1 = 
    new MetadataNS("http://www.imsproject.org/xsd/ims_md_rootv1p1");

  public static final MetadataNS IMS_1P2 = 
    new MetadataNS("http://www.imsproject.org/xsd/imsmd_rootv1p2");

  public static final MetadataNS IMS_1P2P1 = 
    new MetadataNS("http://www.imsglobal.org/xsd/imsmd_rootv1p2p1");

  public static final MetadataNS IMS_1P2P2 = 
    new MetadataNS("http://www.imsglobal.org/xsd/imsmd_v1p2");
  
  public static final MetadataNS LOM_FINAL_DRAFT =
    new MetadataNS("http://ltsc.ieee.org/xsd/LOMv1p0");

  protected MetadataNS(String uri) {
    super(uri);
  }
}
