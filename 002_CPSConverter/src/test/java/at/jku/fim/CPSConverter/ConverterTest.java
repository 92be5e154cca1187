/*
 * Converts a small sample package and checks the files written; copyPackage copies it into a
 * temporary folder at the start of every test. One test runs the command-line entry point. Three
 * change the copy and run Converter through convertToZip, which returns the logged warnings. One
 * renders a single navigation template with HTMLManifestRenderer.
 */
package at.jku.fim.CPSConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.utils.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Conversion of the sample package with the default templates, in batch mode and through the
 * converter with a reference check.
 */
public class ConverterTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed name water in
     * copyPackage never clashes between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolved against the working directory, so the tests must run from the module folder.
     */
    private static final String TEMPLATES = new File("templates/default").getAbsolutePath() + File.separator;

    /** Copies the sample package into a new folder and returns that folder. */
    private File copyPackage() throws Exception {
        File dir = tmp.newFolder("water");
        File src = new File("src/test/resources/package");
        // Files.copy creates no parent folders, so img must exist before img/drop.gif is copied.
        new File(dir, "img").mkdir();
        String[] names = { "imsmanifest.xml", "intro.html", "rivers.html", "img/drop.gif" };
        for (int i = 0; i < names.length; i++) {
            Files.copy(new File(src, names[i]).toPath(), new File(dir, names[i]).toPath());
        }
        return dir;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void batchModeWritesPagesRoadmapIndexAndZip() throws Exception {
        File dir = copyPackage();
        // user.home points at an empty folder for this run, and it stays changed for later tests
        // in the same JVM.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // Output goes into the package folder itself, so index.htm, the roadmap images and
        // Water.zip are read from dir below.
        GUIConvert.main(new String[] { "-g", "-m", new File(dir, "imsmanifest.xml").getPath(), "-t", TEMPLATES,
                "-o", dir.getPath() + File.separator, "-s", "Water", "-z" });

        String index = read(new File(dir, "index.htm"));
        // indexOf gives -1 when the text is missing. The check > 0 also fails on a match at offset
        // 0, and the page text is the failure message.
        assertTrue(index, index.indexOf("<a href=\"intro.html\" target=\"_self\">") > 0);
        assertTrue(index, index.indexOf("Rivers</a>") > 0);
        assertTrue(index, index.indexOf("<area shape=\"rect\" href=\"intro.html\"") > 0);
        assertTrue(new File(dir, "ConverterFiles/roadmap_simple.png").length() > 0);
        assertTrue(new File(dir, "ConverterFiles/roadmap_sugiyama.png").length() > 0);
        String keywords = read(new File(dir, "keywords.htm"));
        assertTrue(keywords, keywords.indexOf("river</dt>\n<dd class=\"KeywordIndex_Reference\"><a href=\"rivers.html\">") > 0);
        assertTrue(read(new File(dir, "Contents_0.htm")).indexOf("<dd>Wasser</dd>") > 0);
        assertTrue(read(new File(dir, "metadata_2.htm")).indexOf("<dd>river</dd>") > 0);

        ZipFile zip = new ZipFile(new File(dir, "Water.zip"));
        assertNotNull(zip.getEntry("index.htm"));
        assertNotNull(zip.getEntry("img/drop.gif"));
        assertNotNull(zip.getEntry("ConverterFiles/roadmap_simple.png"));
        zip.close();
    }

    /** Converts the package in dir into Water.zip and returns the warnings logged. */
    private static List convertToZip(File dir) throws Exception {
        // Unlike the batch test, the output directory has no trailing separator; the callers open
        // Water.zip, named after the title.
        ConfigurationData config = new ConfigurationData();
        config.setTemplateDir(TEMPLATES);
        config.setOutputDir(dir.getPath());
        config.setTitle("Water");
        config.setZipFiles(true);
        config.addManifest(new ManifestData(new File(dir, "imsmanifest.xml").getPath(), null));
        final List warnings = new ArrayList();
        // The override stores messages of level warn, error or fatal instead of printing them, and
        // lower levels are dropped.
        SimpleLog log = new SimpleLog("test") {
            protected void log(int type, Object message, Throwable t) {
                if (type >= SimpleLog.LOG_LEVEL_WARN) {
                    warnings.add(message);
                }
            }
        };

        new Converter(config, log, false).doConvert();
        return warnings;
    }

    @Test
    public void referenceCheckReportsMissingFileAndLeavesItOutOfTheZip() throws Exception {
        File dir = copyPackage();
        // Removes the image, so the reference check has exactly one missing file to report.
        new File(dir, "img/drop.gif").delete();
        List warnings = convertToZip(dir);

        String missing = new File(dir, "img/drop.gif").getPath();
        assertEquals(1, warnings.size());
        // Matched by prefix: the text "File not found: " plus the path built from dir, with
        // anything after it allowed.
        assertTrue(warnings.toString(), warnings.get(0).toString().startsWith("File not found: " + missing));
        ZipFile zip = new ZipFile(new File(dir, "Water.zip"));
        assertNotNull(zip.getEntry("intro.html"));
        assertEquals(null, zip.getEntry("img/drop.gif"));
        zip.close();
        assertFalse(new File(dir, "img/drop.gif").exists());
    }

    @Test
    public void navigationTagEndingWithAParameterNameStillRenders() throws Exception {
        File dir = copyPackage();
        ConfigurationData config = new ConfigurationData();
        config.setOutputDir(dir.getPath() + File.separator);
        ManifestData manifest = new ManifestData(new File(dir, "imsmanifest.xml").getPath(), null);
        manifest.doParse(new SimpleLog("test"));
        config.addManifest(manifest);
        // the frame is named "content", the name of the optional parameter looked up after it
        String template = "<!-- NAVIGATION type=html target=content -->\n";

        // The template comes from an in-memory stream, and the result is written as nav.htm into
        // the output directory.
        new HTMLManifestRenderer(config, new SimpleLog("test")).render(new ManifestData[] { manifest }, null,
                new BufferedInputStream(new ByteArrayInputStream(template.getBytes("UTF-8"))), 0, "nav.htm");

        String nav = read(new File(dir, "nav.htm"));
        assertTrue(nav, nav.indexOf("<a href=\"intro.html\" target=\"content\">") > 0);
    }

    @Test
    public void fileWithAPlusInItsNameGoesIntoTheZip() throws Exception {
        File dir = copyPackage();
        // A copy of the image with '+' in its name, and a rivers.html that refers only to that
        // copy.
        Files.copy(new File(dir, "img/drop.gif").toPath(), new File(dir, "img/drop+1.gif").toPath());
        Files.write(new File(dir, "rivers.html").toPath(),
                "<html><body><h1>Rivers</h1><img src=\"img/drop+1.gif\"></body></html>".getBytes("UTF-8"));
        List warnings = convertToZip(dir);

        // No warning means the reference check found the file under its exact name, with the '+'
        // not taken as a space.
        assertEquals(warnings.toString(), 0, warnings.size());
        ZipFile zip = new ZipFile(new File(dir, "Water.zip"));
        assertNotNull(zip.getEntry("img/drop+1.gif"));
        zip.close();
    }

    @Test
    public void rootRelativeLinkInAPageOfASubfolderIsTakenFromThePackageRoot() throws Exception {
        File dir = copyPackage();
        // rivers.html links more/lakes.html, which refers to /img/lake.gif. The leading slash must
        // resolve from the package root to dir/img/lake.gif, not to more/img/lake.gif.
        new File(dir, "more").mkdir();
        Files.copy(new File(dir, "img/drop.gif").toPath(), new File(dir, "img/lake.gif").toPath());
        Files.write(new File(dir, "rivers.html").toPath(),
                "<html><body><a href=\"more/lakes.html\">Lakes</a></body></html>".getBytes("UTF-8"));
        Files.write(new File(dir, "more/lakes.html").toPath(),
                "<html><body><img src=\"/img/lake.gif\"></body></html>".getBytes("UTF-8"));
        List warnings = convertToZip(dir);

        assertEquals(warnings.toString(), 0, warnings.size());
        ZipFile zip = new ZipFile(new File(dir, "Water.zip"));
        assertNotNull(zip.getEntry("more/lakes.html"));
        // Expected only when lakes.html is reached through the link and its root-relative image is
        // found.
        assertNotNull(zip.getEntry("img/lake.gif"));
        zip.close();
    }
}
