/*
 * Tests CPSParser against the sample package in src/test/resources. Each test starts from a
 * Manifest freshly parsed by the @Before method. The tests check traversal order, lookups that
 * reach into the submanifest, URI resolution against the base values, titles per language, the
 * metadata accessor chosen for each version, and HTML rendering. Tests that need altered input
 * write copies into a TemporaryFolder, so the resource file itself is never changed. The
 * round-trip tests serialize with toXmlString and parse again. The validation test configures the
 * digester before calling parse().
 */
package at.jku.fim.ims.cps2;

import static org.junit.Assert.*;

import at.jku.fim.ims.cps2.metadata.MetadataAccessor;
import at.jku.fim.ims.cps2.metadata.MetadataAccessorFactory;
import at.jku.fim.ims.cps2.metadata.NamespaceBase;
import at.jku.fim.ims.util.Indentation;
import at.jku.fim.ims.util.LanguageCode;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * Parses the test package (two organizations, nested items, a submanifest,
 * metadata of all five versions in two languages) through CPSParser.
 */
public class CPSParserTest
{
  /**
   * Language codes passed to the title and keyword lookups; some tests also pass null where no
   * language is chosen.
   */
  private static final LanguageCode EN = new LanguageCode("en");
  private static final LanguageCode DE = new LanguageCode("de");

  /**
   * Files from tmp.newFile are removed after each test, and a name can be created only once per
   * test, which is why the loops and the two-file tests use distinct names.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Manifest manifest;

  /**
   * Runs before every test, so setBase and setHref calls in one test never leak into another.
   */
  @Before
  public void parse() throws Exception
  {
    manifest = new CPSParser(new java.io.File(
        "src/test/resources/package/imsmanifest.xml")).parse();
  }

  /**
   * Turns a raw iterator of Item objects into their identifiers in iteration order, so whole
   * traversal orders can be compared as lists; any element that is not an Item fails the cast.
   */
  private static List ids(Iterator items)
  {
    List result = new ArrayList();
    while (items.hasNext())
    {
      result.add(((Item)items.next()).getIdentifier());
    }
    return result;
  }

  @Test
  public void parsesTreeOnceInDocumentOrder()
  {
    assertEquals("MAN1", manifest.getIdentifier());
    assertEquals("1.0", manifest.getVersion());
    assertEquals("ORG1", manifest.findDefaultOrganization().getIdentifier());
    Organization org1 = manifest.getOrganizations().getOrganization(0);
    // itemIterator yields only the organization's top-level items, while recursiveItemIterator
    // walks depth first: I1, its child I1_1, grandchild I1_1_1, then I2.
    assertEquals(Arrays.asList(new String[] {"I1", "I2"}), ids(org1.itemIterator()));
    assertEquals(Arrays.asList(new String[] {"I1", "I1_1", "I1_1_1", "I2"}),
        ids(org1.recursiveItemIterator()));
    // T1 and T2 come from the second organization; S1 is found by findItemWithIdentifier in
    // another test but is absent here, so this iterator stays within this manifest's organizations
    // and skips the submanifest.
    assertEquals(Arrays.asList(new String[] {"I1", "I1_1", "I1_1_1", "I2", "T1", "T2"}),
        ids(manifest.getRecursiveItemIterator()));

    Item hidden = manifest.findItemWithIdentifier("I1_1_1");
    assertFalse(hidden.isVisible());
    assertTrue(manifest.findItemWithIdentifier("I1_1").isVisible());
    assertEquals("?step=1", manifest.findItemWithIdentifier("I1_1").getParameters());
    assertEquals("Hidden note", hidden.getTitle(DE));

    Resource res1 = manifest.findResourceWithIdentifier("RES1");
    // Files come back in document order and there are exactly two, which the final hasNext check
    // proves.
    ListIterator files = res1.fileIterator();
    assertEquals("intro.html", ((File)files.next()).getHref());
    assertEquals("img/logo.gif", ((File)files.next()).getHref());
    assertFalse(files.hasNext());
    assertEquals("RES3", ((Dependency)res1.dependencyIterator().next()).getIdentifierref());

    assertEquals(1, manifest.submanifestCount());
    Manifest sub = manifest.getManifest(0);
    // The submanifest points back to the very same top Manifest object, not a copy.
    assertSame(manifest, sub.getParentManifest());
    assertEquals("sub/", sub.getBase());
    assertEquals("content/", manifest.getResources().getBase());
  }

  @Test
  public void findsAcrossSubmanifests()
  {
    // Every find method is called on the top manifest, yet SUBRES, S1 and SUBORG live in the
    // submanifest, so these lookups search nested manifests as well.
    Manifest sub = manifest.findSubmanifestWithIdentifier("SUB1");
    assertSame(sub, manifest.findResourceWithIdentifier("SUBRES").getParentResources().getParentManifest());
    assertEquals("S1", manifest.findItemWithIdentifier("S1").getIdentifier());
    Organization suborg = manifest.findOrganization("SUBORG");
    assertSame(sub, manifest.findSubmanifestOfOrg(suborg));
    // The href is matched in its unencoded form, with a literal space.
    assertEquals("RES2", manifest.findResourceWithHref("lesson 1/page.html").getIdentifier());
    // Unknown identifiers yield null instead of an exception.
    assertNull(manifest.findResourceWithIdentifier("NONE"));
    assertNull(manifest.findItemWithIdentifier("NONE"));
  }

  @Test
  public void resolvesHrefsAndFilesAgainstBases()
  {
    Resource res2 = manifest.findResourceWithIdentifier("RES2");
    // Trace: content/ from the resources base, then lessons/, the space in "lesson 1" encoded as
    // %20, and the item parameters ?step=1 appended last.
    assertEquals("content/lessons/lesson%201/page.html?step=1",
        res2.getURI(manifest.findItemWithIdentifier("I1_1").getParameters()).toString());
    // A File URI is built the same way but carries no item parameters.
    assertEquals("content/lessons/lesson%201/page.html",
        ((File)res2.fileIterator().next()).getURI().toString());
    Resource res1 = manifest.findResourceWithIdentifier("RES1");
    ListIterator files = res1.fileIterator();
    files.next();
    // The second file of RES1 only gains the resources base content/.
    assertEquals("content/img/logo.gif", ((File)files.next()).getURI().toString());

    // with an absolute top-level base, URIs come out relative to it
    manifest.setBase("file:/courses/sample/");
    File glossary = (File)manifest.findResourceWithIdentifier("SUBRES").fileIterator().next();
    // The submanifest base sub/ still prefixes the href.
    assertEquals("sub/glossary.html", glossary.getURI().toString());
  }

  @Test
  public void readsTitlesInChosenLanguage()
  {
    // The manifest holds one title string per language; each code selects its own.
    assertEquals("Beispielkurs", manifest.getTitle(DE));
    assertEquals("Sample course", manifest.getTitle(EN));
    Item lesson = manifest.findItemWithIdentifier("I1_1");
    assertEquals("Lektion eins", lesson.getTitle(DE));
    assertEquals("Lesson one", lesson.getTitle(EN));
    // Null is accepted, and for this item the English string is expected.
    assertEquals("Lesson one", lesson.getTitle(null));
    // a title element wins over the metadata
    assertEquals("Introduction", manifest.findItemWithIdentifier("I1").getTitle(DE));
    assertEquals("Anhang", manifest.getManifest(0).getTitle(DE));
    // no string in that language
    assertNull(manifest.findItemWithIdentifier("T2").getTitle(DE));
  }

  /**
   * Picks the accessor class from the namespace URI of the metadata element, through the factory's
   * shared instance, so each metadata version is read by its own accessor.
   */
  private static MetadataAccessor accessor(Metadata md)
  {
    return MetadataAccessorFactory.getInstance().getAccessor(
        NamespaceBase.findNamespace(md.getMetadataNamespaceURI()));
  }

  @Test
  public void readsMetadataOfEachVersion()
  {
    // Five metadata blocks in five versions: the root, LOM on I1_1, v1.2 on T1, v1.2.1 on T2 and
    // v1.1 on the submanifest.
    Metadata root = manifest.getMetadata();
    Metadata lom = manifest.findItemWithIdentifier("I1_1").getMetadata();
    Metadata v12 = manifest.findItemWithIdentifier("T1").getMetadata();
    Metadata v121 = manifest.findItemWithIdentifier("T2").getMetadata();
    Metadata v11 = manifest.getManifest(0).getMetadata();

    assertEquals("IMS Content", root.getSchema());
    assertEquals("1.1.3", root.getSchemaversion());
    assertEquals("IMSv1p2p2Accessor", accessor(root).getClass().getSimpleName());
    assertEquals("LOMFinalDraftAccessor", accessor(lom).getClass().getSimpleName());
    assertEquals("IMSv1p2Accessor", accessor(v12).getClass().getSimpleName());
    assertEquals("IMSv1p2p1Accessor", accessor(v121).getClass().getSimpleName());
    assertEquals("IMSv1p1Accessor", accessor(v11).getClass().getSimpleName());

    assertEquals("Rundgang", v12.getTitle(DE));
    assertEquals("Style", v121.getTitle(EN));
    assertEquals("Appendix", v11.getTitle(EN));

    // Keywords come back as arrays holding only the strings of the requested language.
    assertArrayEquals(new String[] {"Wasser"}, accessor(root).getKeywords(root.getMetadataNode(), DE));
    assertArrayEquals(new String[] {"river"}, accessor(lom).getKeywords(lom.getMetadataNode(), EN));
    assertArrayEquals(new String[] {"Fluss"}, accessor(v11).getKeywords(v11.getMetadataNode(), DE));
    assertEquals(2, accessor(root).getLanguages(root.getMetadataNode()).length);

    // Aggregation levels are read once through Manifest and once directly through the accessors of
    // item metadata.
    assertEquals(3, manifest.getAggregationLevel());
    assertEquals(1, manifest.getManifest(0).getAggregationLevel());
    assertEquals(1, accessor(lom).getAggregationLevel(lom.getMetadataNode()));
    assertEquals(2, accessor(v12).getAggregationLevel(v12.getMetadataNode()));

    assertArrayEquals(new String[] {"science/water"},
        manifest.findItemWithIdentifier("I1_1").getTaxonPath("subjects"));
    assertArrayEquals(new String[] {"science/rivers"},
        manifest.findItemWithIdentifier("T1").getTaxonPath("subjects"));
    // A taxonomy source that does not match gives an empty array, while I1 gives null, so callers
    // must handle both.
    assertEquals(0, manifest.findItemWithIdentifier("T1").getTaxonPath("other").length);
    assertNull(manifest.findItemWithIdentifier("I1").getTaxonPath("subjects"));
  }

  @Test
  public void rendersMetadataAsHtmlInChosenLanguage() throws Exception
  {
    Metadata root = manifest.getMetadata();
    // The German rendering must contain the German title, omit the English one and be laid out as
    // a table; toString, in contrast, keeps the English string.
    String german = root.toHtml(DE);
    assertTrue(german, german.indexOf("Beispielkurs") >= 0);
    assertTrue(german, german.indexOf("Sample course") < 0);
    assertTrue(german, german.indexOf("<table") >= 0);
    assertTrue(root.toString().indexOf("Sample course") >= 0);
  }

  @Test
  public void serializedManifestParsesToSameTree() throws Exception
  {
    java.io.File copy = tmp.newFile("imsmanifest.xml");
    // The serialized tree is written as UTF-8 and reparsed through the String path constructor;
    // the assertions compare order, hidden flag, titles and the dependency with the first parse.
    Writer out = new OutputStreamWriter(new FileOutputStream(copy), "UTF-8");
    out.write(manifest.toXmlString(new Indentation()));
    out.close();

    Manifest again = new CPSParser(copy.getPath()).parse();
    assertEquals(ids(manifest.getRecursiveItemIterator()), ids(again.getRecursiveItemIterator()));
    assertFalse(again.findItemWithIdentifier("I1_1_1").isVisible());
    assertEquals("Lektion eins", again.findItemWithIdentifier("I1_1").getTitle(DE));
    assertEquals("Anhang", again.getManifest(0).getTitle(DE));
    assertEquals("RES3", ((Dependency)again.findResourceWithIdentifier("RES1")
        .dependencyIterator().next()).getIdentifierref());
  }

  @Test
  public void serializedManifestKeepsAmpersandsAndLessThanSigns() throws Exception
  {
    // String.replace changes every occurrence, so both the resource href and its file href become
    // q&a.css. The regex also removes the schemaLocation attribute.
    String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
        "src/test/resources/package/imsmanifest.xml")), "UTF-8")
        .replace("<title>Introduction</title>", "<title>Questions &amp; answers</title>")
        .replace("parameters=\"?step=1\"", "parameters=\"?step=1&amp;view=full\"")
        .replace("<title>Course</title>", "<title>Course &lt;1&gt;</title>")
        .replace("href=\"style.css\"", "href=\"q&amp;a.css\"")
        .replaceFirst("xsi:schemaLocation=\"[^\"]*\"", "");
    java.io.File file = tmp.newFile("special.xml");
    Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    out.write(text);
    out.close();
    java.io.File copy = tmp.newFile("imsmanifest.xml");
    out = new OutputStreamWriter(new FileOutputStream(copy), "UTF-8");
    // The first parse decodes &amp; and &lt;. Serializing and parsing again must yield the same
    // decoded text, which holds only if toXmlString escapes these characters again.
    out.write(new CPSParser(file).parse().toXmlString(new Indentation()));
    out.close();

    Manifest again = new CPSParser(copy.getPath()).parse();
    assertEquals("Questions & answers", again.findItemWithIdentifier("I1").getTitle(null));
    assertEquals("?step=1&view=full", again.findItemWithIdentifier("I1_1").getParameters());
    assertEquals("Course <1>", again.findDefaultOrganization().getTitle(null));
    Resource res3 = again.findResourceWithIdentifier("RES3");
    assertEquals("q&a.css", res3.getHref());
    assertEquals("q&a.css", ((File)res3.fileIterator().next()).getHref());
  }

  @Test
  public void queryParametersGoBeforeTheFragment()
  {
    Resource res1 = manifest.findResourceWithIdentifier("RES1");
    res1.setHref("intro.html#top");
    // Given parameters without a leading '?' get one, and they are placed before the fragment:
    // intro.html#top plus step=1 gives content/intro.html?step=1#top.
    assertEquals("content/intro.html?step=1#top", res1.getURI("step=1").toString());
    res1.setHref("intro.html?lang=de");
    // An href that already has a query, combined with blank parameters, stays
    // content/intro.html?lang=de.
    assertEquals("content/intro.html?lang=de", res1.getURI(" ").toString());
  }

  @Test
  public void validatesAgainstSchemataSetByCaller() throws Exception
  {
    String valid = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
        "src/test/resources/package/imsmanifest.xml")), "UTF-8");
    // the schema locations as the converter sets them, before parse()
    String schemata = "http://www.imsglobal.org/xsd/imscp_v1p1 "
        + getClass().getClassLoader().getResource("schemata/CP_1.1.3/imscp_v1p1p3.xsd")
        + " http://www.imsproject.org/xsd/ims_md_rootv1p1 "
        + getClass().getClassLoader().getResource("schemata/CP_1.1.1/ims_md_rootv1p1.xsd");
    valid = valid.replaceFirst("xsi:schemaLocation=\"[^\"]*\"", "");
    // The second copy drops S1's identifier attribute, so it should produce one validation error
    // while the first produces none; the expected count equals i.
    String[] manifests = {valid, valid.replace("<item identifier=\"S1\"", "<item")};
    for (int i = 0; i < manifests.length; i++)
    {
      java.io.File file = tmp.newFile("imsmanifest" + i + ".xml");
      Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
      out.write(manifests[i]);
      out.close();
      CPSParser parser = new CPSParser(file);
      final List errors = new ArrayList();
      // Collects errors instead of failing, so parse() still returns the manifest and the count
      // can be checked afterwards.
      parser.getDigester().setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
      {
        public void error(org.xml.sax.SAXParseException e)
        {
          errors.add(e.getMessage());
        }
      });
      parser.getDigester().setProperty(
          "http://apache.org/xml/properties/schema/external-schemaLocation", schemata);
      assertEquals("MAN1", parser.parse().getIdentifier());
      assertEquals(errors.toString(), i, errors.size());
    }
  }

  @Test(expected = SAXException.class)
  public void malformedManifestFails() throws Exception
  {
    java.io.File bad = tmp.newFile("imsmanifest.xml");
    Writer out = new OutputStreamWriter(new FileOutputStream(bad), "UTF-8");
    // The organizations element is never closed, so the XML is not well formed and parse throws
    // SAXException.
    out.write("<manifest identifier=\"M\"><organizations></manifest>");
    out.close();
    new CPSParser(bad).parse();
  }
}
