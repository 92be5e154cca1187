/*
 * Writes archives with the project's ZipOutputStream, or with a code page 437 stream, and reads
 * them back through the project's ZipFile. It also checks that a file holding plain text is
 * rejected with the package's ZipException.
 */
package at.jku.fim.utils.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void roundTripKeepsNamesSizesAndContents() throws Exception {
        File file = tmp.newFile("a.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry("dir/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("dir/Übung.txt"));
        out.write("grüß".getBytes("UTF-8"));
        out.closeEntry();
        out.close();

        ZipFile zip = new ZipFile(file);
        Enumeration e = zip.entries();
        // Entries come back in write order; dir/ counts as a directory because its name ends with
        // '/'.
        assertEquals(true, ((ZipEntry) e.nextElement()).isDirectory());
        ZipEntry entry = (ZipEntry) e.nextElement();
        assertEquals("dir/Übung.txt", entry.getName());
        // grüß is 6 bytes in UTF-8: g and r take one byte each, and ü and ß take two each.
        assertEquals(6, entry.getSize());
        InputStream in = zip.getInputStream(zip.getEntry("dir/Übung.txt"));
        assertEquals("grüß", new String(in.readAllBytes(), "UTF-8"));
        assertNull(zip.getEntry("missing"));
        zip.close();
    }

    @Test
    public void readsNamesThatAreNotUtf8() throws Exception {
        File file = tmp.newFile("dos.zip");
        // The name is written in code page 437 without the UTF-8 flag, so it must come back
        // through the constructor's code page 437 retry.
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(file), Charset.forName("Cp437"));
        out.putNextEntry(new java.util.zip.ZipEntry("Größe.txt"));
        out.close();

        ZipFile zip = new ZipFile(file);
        assertEquals("Größe.txt", ((ZipEntry) zip.entries().nextElement()).getName());
        zip.close();
    }

    /**
     * expected requires this subclass, so a plain java.util.zip.ZipException from the second open
     * would fail the test; ZipFile wraps that exception in this one.
     */
    @Test(expected = ZipException.class)
    public void rejectsAFileThatIsNoArchive() throws Exception {
        File file = tmp.newFile("no.zip");
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a zip archive at all".getBytes());
        out.close();
        new ZipFile(file);
    }
}
