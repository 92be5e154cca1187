package at.jku.fim.ims.cps2;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Parses the manifest of a content package (imsmanifest.xml) into a
 * {@link Manifest}, including nested submanifests.
 * <p>
 * The parser is namespace aware and validates against XML schemas: those
 * named in the manifest, or those set as a parser property on the digester
 * returned by {@link #getDigester()} before {@link #parse()} is called.
 * </p>
 */
public class CPSParser
{
  /**
   * The manifest file
   */
  private java.io.File manifestFile;

  /**
   * The digester holding the rules
   */
  private Digester digester = new Digester();

  /**
   * Creates a parser for the given manifest file.
   *
   * @param manifestPath the path of the manifest file.
   */
  public CPSParser(String manifestPath)
  {
    this(new java.io.File(manifestPath));
  } //constructor

  /**
   * Creates a parser for the given manifest file.
   *
   * @param manifestFile the manifest file.
   */
  public CPSParser(java.io.File manifestFile)
  {
    this.manifestFile = manifestFile;
    digester.setNamespaceAware(true);
    digester.setValidating(true);
    try
    {
      digester.setFeature("http://apache.org/xml/features/validation/schema", true);
    }
    catch (ParserConfigurationException ex)
    {
      LogFactory.getLog(getClass()).warn("No schema validation: " + ex);
    }
    catch (SAXException ex)
    {
      LogFactory.getLog(getClass()).warn("No schema validation: " + ex);
    }

    // the top-level manifest and nested manifests; xml:base sets the base
    digester.addObjectCreate("manifest", Manifest.class);
    digester.addSetProperties("manifest");
    digester.addObjectCreate("*/manifest/manifest", Manifest.class);
    digester.addSetProperties("*/manifest/manifest");
    digester.addSetNext("*/manifest/manifest", "addManifest");
    // once for all levels: the item rules match at any depth
    Manifest.addDigesterRules("*/manifest/", digester);
  } //constructor

  /**
   * Returns the digester, e.g. to set a logger or parser properties.
   *
   * @return the digester used for parsing.
   */
  public Digester getDigester()
  {
    return digester;
  } //getDigester

  /**
   * Parses the manifest file.
   *
   * @return the top-level manifest.
   * @throws IOException if the file or a schema it names cannot be read.
   * @throws SAXException if the manifest is not well formed; validation
   *   errors are only logged.
   */
  public Manifest parse()
    throws IOException, SAXException
  {
    return (Manifest)digester.parse(manifestFile);
  } //parse
}
