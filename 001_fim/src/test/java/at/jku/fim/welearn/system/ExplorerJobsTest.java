/*
 * Runs the Explorer and the file objects of a started platform end to end over HTTP, as a browser
 * would. Each test logs in as admin through explorer. It then chains click, select, confirm and
 * popup, which scrape widget field names out of the HTML string they are given and post the page's
 * form through post, returning the next page as a string. All tests share the one server and its
 * copied webapp, so each works in its own folder under /home/admin. Assertions check the returned
 * HTML and also the server side, read through object, the audit log, RightsManager and the stored
 * files.
 */
package at.jku.fim.welearn.system;

import static at.jku.fim.welearn.system.AdministrationJobsTest.object;
import static at.jku.fim.welearn.system.PlatformStartTest.all;
import static at.jku.fim.welearn.system.PlatformStartTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Explorer and the file objects on a started platform, driven over HTTP as admin the way the
 * browser sends the widget forms: browsing, filters, clipboard, delete, upload, new objects,
 * rights, properties, export, file views, zip archives, mini-sites and content packages.
 */
public class ExplorerJobsTest {

	/** A content package of one page. */
	private static final String MANIFEST = "<manifest identifier=\"W\" xmlns=\"http://www.imsglobal.org/xsd/imscp_v1p1\"><organizations default=\"O\">"
			+ "<organization identifier=\"O\"><title>Water</title><item identifier=\"I\" identifierref=\"R\"><title>Intro</title></item></organization>"
			+ "</organizations><resources><resource identifier=\"R\" type=\"webcontent\" href=\"intro.html\"><file href=\"intro.html\"/></resource>"
			+ "</resources></manifest>";

	/**
	 * The copied webapp the server runs on; tests also write files into it directly, beside the
	 * server.
	 */
	private static File webapp;
	private static Server server;
	/**
	 * Address of the platform; tests append query strings to it and replace its "/welearn" part to
	 * reach static resources.
	 */
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// The first-run configuration is written into the copy before the server is built on it.
		webapp = PlatformStartTest.copyWebapp();
		Launcher.writeFirstRunConfiguration(webapp);
		// Port 0 is passed, so the address is not fixed and base is read from the server once it
		// has started.
		server = Launcher.createServer(webapp, 0);
		server.start();
		base = PlatformStartTest.base(server);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Only the server is stopped; the copied webapp is left in place.
		server.stop();
	}

	@Test
	public void browseUpRootHomeRefreshAndPathBar() throws Exception {
		String page = explorer();
		assertTrue(page, page.contains("<div class=\"label\"><b>admin</b></div>"));
		// Audit count taken before Up, so the next assertion can check that the move added exactly
		// one OpenContainerAction entry.
		int opened = audited("OpenContainerAction");
		page = click(page, "Up");
		assertEquals(opened + 1, audited("OpenContainerAction"));
		assertTrue(page, page.contains("class=\"button-link\">admin<"));
		// The root button has an icon and no caption, so click cannot find it; its field is found
		// by the icon path and posted with "true", the value click sends for buttons.
		page = post(page, new Object[] {find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button\"><img border=\"0\" src=\"resources/filemanager/root_active"), "true"});
		assertTrue(page, page.contains("class=\"button-link\">Courses<") && page.contains("class=\"button-link\">system<"));
		page = click(click(page, "system"), "templates");
		assertTrue(page, page.contains("class=\"button-link\">Forum<"));
		// Clicking "system" in the path bar of the templates page must lead back to a listing that
		// contains templates; page itself is left on templates.
		assertTrue(click(page, "system").contains("class=\"button-link\">templates<"));
		page = click(page, "Home");
		assertFalse(page, page.contains("Fresh"));
		// The folder is made outside the Explorer, so only Refresh can bring it into the listing,
		// while the earlier assertion proves it was not shown before.
		shell("mkdir /home/admin/Fresh");
		assertTrue(click(page, "Refresh").contains("class=\"button-link\">Fresh<"));
	}

	@Test
	public void uploadNewFolderAndNewObjectFromTheTemplates() throws Exception {
		int audited = audited("UploadObjectAction");
		// explorer creates the missing folder through the shell before opening it.
		String page = upload(explorer("/home/admin/New"), "notes.txt", "text/plain", "hello explorer\n".getBytes());
		assertTrue(page, page.contains("Upload complete."));
		FileWrapper notes = (FileWrapper) object("/home/admin/New/notes.txt");
		assertEquals("hello explorer\n", new String(Files.readAllBytes(notes.getFile().toPath())));
		// the file is stored once, under a name of its own with the sent extension
		assertTrue(notes.getFile().getName().endsWith(".txt") && !new File(notes.getFile().getParentFile(), "notes.txt").exists());
		assertEquals(audited + 1, audited("UploadObjectAction"));
		// A non-ASCII name survives because post writes the multipart headers, filename included,
		// as UTF-8.
		assertTrue(upload(page, "\u00dcbung.txt", "text/plain", "x".getBytes()).contains(">\u00dcbung.txt<"));
		assertTrue(object("/home/admin/New/\u00dcbung.txt") != null);
		// Two templates are created in turn; the inner call returns the page the outer one
		// continues from.
		page = newObject(newObject(page, "Folder"), "Forum");
		assertEquals("Folder", object("/home/admin/New/Folder").getClass().getSimpleName());
		assertEquals("DiscussionForum", object("/home/admin/New/Forum").getClass().getSimpleName());
		assertTrue(page, page.contains("class=\"button-link\">Forum<"));
	}

	@Test
	public void copyCutPasteAndPasteAsShortcut() throws Exception {
		shell("mkdir /home/admin/Clip\nmkdir /home/admin/Clip/A\nmkdir /home/admin/Clip/B");
		String page = upload(explorer("/home/admin/Clip"), "copy.txt", "text/plain", "copied bytes".getBytes());
		// The clipboard outlives navigation: Copy is pressed in Clip and Paste in A, reached by
		// clicking A's name.
		page = click(click(select(page, "copy.txt"), "Copy"), "A");
		page = click(page, "Paste");
		assertTrue(page, page.contains("Copied 1 object(s) to /home/admin/Clip/A."));
		File original = ((FileWrapper) object("/home/admin/Clip/copy.txt")).getFile(), copy = ((FileWrapper) object("/home/admin/Clip/A/copy.txt")).getFile();
		// A copy gets its own stored file, while a move keeps the original one, as checked further
		// down.
		assertFalse(original.equals(copy));
		assertEquals("copied bytes", new String(Files.readAllBytes(copy.toPath())));

		// Up returns to Clip, where copy.txt still sits, before it is cut and pasted into B.
		page = click(click(select(click(page, "Up"), "copy.txt"), "Cut"), "B");
		page = click(page, "Paste");
		assertTrue(page, page.contains("Moved 1 object(s) to /home/admin/Clip/B."));
		assertNull(object("/home/admin/Clip/copy.txt"));
		assertEquals(original, ((FileWrapper) object("/home/admin/Clip/B/copy.txt")).getFile());

		// After the paste the page lists B, so copy.txt is ticked there, copied, and pasted into A
		// as a shortcut.
		page = click(click(click(select(page, "copy.txt"), "Copy"), "Up"), "A");
		page = click(page, "Shortcut");
		assertTrue(page, page.contains("Created 1 shortcut(s) in /home/admin/Clip/A."));
		assertEquals("HardLink", object("/home/admin/Clip/A/Shortcut to copy.txt").getClass().getSimpleName());
	}

	@Test
	public void deleteAndProtectedObjectsAreRefused() throws Exception {
		shell("mkdir /home/admin/Del\nmkdir /home/admin/Del/Trash\nmkdir /home/admin/Del/Kept");
		// a tick does not outlive its folder: nothing is selected after Up, and back in the folder only Trash is
		String page = click(select(explorer("/home/admin/Del"), "Kept"), "Up");
		// A Delete caption appears only while a row is ticked, so its absence shows the tick on
		// Kept was dropped.
		assertFalse(page, page.contains("class=\"button-caption\">Delete</a>"));
		page = click(select(click(page, "Del"), "Trash"), "Delete");
		page = confirm(page, "Yes");
		assertTrue(page, page.contains("Deleted 1 object(s) from /home/admin/Del."));
		assertNull(object("/home/admin/Del/Trash"));
		assertTrue(object("/home/admin/Del/Kept") != null);
		// Back at the root through its icon button, so the system folder can be reached.
		page = post(page, new Object[] {find(page, "command\\('(wWdg_c\\d+)'\\);\" class=\"button\"><img border=\"0\" src=\"resources/filemanager/root_active"), "true"});
		page = click(select(click(page, "system"), "templates"), "Delete");
		page = confirm(page, "Yes");
		// Refusal is reported on the page after Yes is answered, and the object stays in place.
		assertTrue(page, page.contains("The object 'templates' is a system object and cannot be deleted."));
		assertTrue(object("/system/templates") != null);
	}

	@Test
	public void filterByNameSizeAndDate() throws Exception {
		// The two uploads differ in size, 10 bytes against 2048, so each filter can tell them
		// apart.
		String page = upload(explorer("/home/admin/Filter"), "small.txt", "text/plain", new byte[10]);
		page = click(upload(page, "big.txt", "text/plain", new byte[2048]), "Filtering");
		// The name field is found by the label text in front of it, since its widget number is not
		// fixed.
		String name = find(page, "items whose name contains the string </span>\\s*</td><td>\\s*<input type=\"text\" name=\"(wWdg_c\\d+)\"");
		page = click(page, "Apply name filter", new Object[] {name, "big"});
		assertTrue(page, page.contains(">big.txt<") && !page.contains(">small.txt<"));
		// Filter tabs are picked by the caption their command carries, so click matches "select:3"
		// with its tab pattern.
		page = click(click(page, "Clear all filters"), "select:3");
		String mode = find(page, "<select name=\"(wWdg_c\\d+_value)\" size=\"1\">\\s*<option value=\"1\" selected>at least");
		String size = find(page, "name=\"(wWdg_c\\d+)\" value=\"0\" size=\"5\"");
		String natives = find(page, "name=\"(wWdg_c\\d+_value)\" value=\"true\" checked></input>Always include");
		// Replacing the box's name in the HTML stops post from sending it, which unticks "Always
		// include"; mode 1 ("at least") with size 1 then keeps big.txt and drops small.txt.
		page = click(page.replace(natives, "unchecked"), "Apply size filter", new Object[] {mode, "1", size, "1"});
		assertTrue(page, page.contains(">big.txt<") && !page.contains(">small.txt<"));
		page = click(click(page, "Clear all filters"), "select:2");
		String years = "name=\"(wWdg_c\\d+-year)\"";
		// Radio value 2 is chosen, and the first two year fields matched are both set to 2000;
		// files uploaded during the test then fall outside, and the list is empty.
		page = click(page, "Apply date filter", new Object[] {find(page, "type=\"radio\" name=\"(wWdg_c\\d+_value)\" value=\"2\""), "2",
				find(page, years), "2000", all(page, years).get(1), "2000"});
		assertTrue(page, page.contains("No items to display."));
	}

	@Test
	public void rightsDialogGrantsDeniesResetsAndRemoves() throws Exception {
		shell("mkdir /home/admin/Rights\nmkdir /home/admin/Rights/R");
		SystemObject users = object("/groups/Users");
		// Precondition: Users cannot yet write to R, so the grant below is what makes the later
		// check pass.
		assertFalse(RightsManager.instance().checkWrite(users, object("/home/admin/Rights/R")));
		String dialog = popup(click(select(explorer("/home/admin/Rights"), "R"), "Rights"));
		// Only when the dialog offers "Set own rights" is it pressed first, before entries can be
		// changed.
		if (dialog.contains("value=\"Set own rights\"")) {
			dialog = click(dialog, "Set own rights");
		}
		dialog = click(select(dialog, "Users"), "Modify");
		List rights = all(dialog, "<select name=\"(wWdg_c\\d+_value)\"");
		// The row's selects are set by position: index 2 to 3 and index 1 to 1, which the next two
		// checks show as write granted and read not.
		dialog = click(dialog, "Apply changes", new Object[] {rights.get(2), "3", rights.get(1), "1"});
		assertTrue(dialog, RightsManager.instance().checkWrite(users, object("/home/admin/Rights/R")));
		assertFalse(RightsManager.instance().checkRead(users, object("/home/admin/Rights/R")));
		dialog = click(select(dialog, "owner"), "Modify");
		dialog = click(dialog, "Apply changes", new Object[] {all(dialog, "<select name=\"(wWdg_c\\d+_value)\"").get(2), "1"});
		// For the owner entry, index 2 set to 1 makes checkPermissionFull return -1 for WRITE.
		assertEquals(-1, RightsManager.instance().checkPermissionFull(object("/users/owner"), object("/home/admin/Rights/R"), Permission.WRITE));
		// The dialog is reopened from a fresh Explorer session, then Users is modified again with
		// the values swapped, which reverses both rights.
		dialog = click(select(popup(click(select(explorer("/home/admin/Rights"), "R"), "Rights")), "Users"), "Modify");
		rights = all(dialog, "<select name=\"(wWdg_c\\d+_value)\"");
		dialog = click(dialog, "Apply changes", new Object[] {rights.get(2), "2", rights.get(1), "3"});
		assertFalse(dialog, RightsManager.instance().checkWrite(users, object("/home/admin/Rights/R")));
		assertTrue(RightsManager.instance().checkRead(users, object("/home/admin/Rights/R")));
		dialog = click(select(dialog, "Users"), "Remove");
		assertFalse(dialog, dialog.contains(">Users<") || RightsManager.instance().checkRead(users, object("/home/admin/Rights/R")));
		// a person gets rights of their own
		SystemObject everybody = object("/users/everybody");
		assertFalse(RightsManager.instance().checkRead(everybody, object("/home/admin/Rights/R")));
		// Users are added in a second popup; its result is dropped, and re-posting the dialog with
		// no fields fetches it with the new entry.
		click(select(popup(click(dialog, "Add user(s)")), "everybody"), "   OK   ");
		dialog = click(select(post(dialog, new Object[0]), "everybody"), "Modify");
		// Index 1 set to 3 gives everybody read access; the returned page is not needed.
		click(dialog, "Apply changes", new Object[] {all(dialog, "<select name=\"(wWdg_c\\d+_value)\"").get(1), "3"});
		assertTrue(RightsManager.instance().checkRead(everybody, object("/home/admin/Rights/R")));
	}

	@Test
	public void propertiesRenameAndExportTheSelectionToAZip() throws Exception {
		// Note sits inside Exported, so the export must carry nested objects into the zip.
		shell("mkdir /home/admin/Props\nmkdir /home/admin/Props/Exported\nmkobj at.jku.fim.welearn.objects.InfoText /home/admin/Props/Exported/Note");
		String page = upload(explorer("/home/admin/Props"), "draft.txt", "text/plain", "draft".getBytes());
		String dialog = popup(click(select(page, "draft.txt"), "Properties"));
		// The name field is found by its current value and sent with the new one; the OK answer's
		// page is dropped.
		click(dialog, "   OK   ", new Object[] {find(dialog, "name=\"(wWdg_c\\d+)\" value=\"draft.txt\""), "final.txt"});
		assertNull(object("/home/admin/Props/draft.txt"));
		// Re-posting the Explorer page with no fields shows its state after the popup has closed.
		page = post(page, new Object[0]);
		assertTrue(page, page.contains(">final.txt<"));
		// Both rows are ticked in one request; select then expects four fields.
		page = click(select(page, "final.txt", "Exported"), "Export");
		// Export answers with a script that opens the download window; the first openWindow found
		// gives its address.
		HttpURLConnection download = open(find(page, "\n\\s*openWindow\\('([^']+)'"));
		assertEquals("application/zip", download.getContentType());
		assertTrue(download.getHeaderField("Content-Disposition").contains("Exported from WeLearn"));
		ZipInputStream zip = new ZipInputStream(download.getInputStream());
		List names = new ArrayList();
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			names.add(e.getName());
			if (e.getName().equals("final.txt")) {
				// readAllBytes on a ZipInputStream reads only the current entry, so this is
				// final.txt's content alone.
				assertEquals("draft", new String(zip.readAllBytes()));
			}
		}
		// Note is matched as a substring of the joined names, since its entry name may carry more
		// than the path.
		assertTrue(names.toString(), names.contains("final.txt") && names.toString().contains("Exported/Note"));
	}

	@Test
	public void viewAndDownloadTextHtmlAndImageFiles() throws Exception {
		byte[] gif = image(Color.BLUE);
		String page = upload(explorer("/home/admin/View"), "plain.txt", "text/plain", "plain text".getBytes());
		// page.html points at logo.gif by a relative link, which is resolved against the page's
		// own address below.
		page = upload(upload(page, "logo.gif", "image/gif", gif), "page.html", "text/html", "<img src=\"logo.gif\">".getBytes());
		HttpURLConnection text = open(view(page, "plain.txt"));
		assertEquals("text/plain", text.getContentType());
		assertEquals("plain text", new String(text.getInputStream().readAllBytes()));
		HttpURLConnection html = open(view(explorer("/home/admin/View"), "page.html"));
		assertEquals("<img src=\"logo.gif\">", new String(html.getInputStream().readAllBytes()));
		// The sibling file is served from the same place as the HTML view, with its bytes
		// unchanged.
		assertArrayEquals(gif, open(new URL(html.getURL(), "logo.gif").toString()).getInputStream().readAllBytes());
		// An image view is an HTML page, so the picture is fetched through its img tag.
		String image = PlatformStartTest.get(view(explorer("/home/admin/View"), "logo.gif"), null);
		assertArrayEquals(gif, open(find(image, "<img border=\"0\" src=\"([^\"]+)\"")).getInputStream().readAllBytes());
		// The forced download link is taken from the Explorer page, and its reply must name an
		// attachment.
		HttpURLConnection download = open(find(page, "openWindow\\('([^']+/plain.txt\\?[^']+forceDownload=true)'"));
		assertTrue(download.getHeaderField("Content-Disposition").startsWith("attachment"));
		assertEquals("plain text", new String(download.getInputStream().readAllBytes()));
	}

	@Test
	public void theImageFilterMarksShortcutsDisabledCopiedAndCutImages() throws Exception {
		// The test image goes straight into the served resources, so the image filter can be tried
		// without an object.
		Files.write(new File(webapp, "resources/explorer-test.gif").toPath(), image(Color.BLUE));
		String url = base.replace("/welearn", "/resources/explorer-test.gif");
		BufferedImage plain = ImageIO.read(open(url).getInputStream());
		String[] variants = {"imgtrx_shortcut", "imgtrx_disabled", "imgtrx_copied", "imgtrx_cut"};
		// Expected colour of the top-left pixel per variant; for the second variant the check is
		// only that the blue has changed.
		int[] corners = {0x0000ff, 0, 0x009900, 0x990000};
		for (int i = 0; i < variants.length; i++) {
			BufferedImage marked = ImageIO.read(open(url + "?" + variants[i] + "=1").getInputStream());
			assertEquals(plain.getWidth(), marked.getWidth());
			// The mask drops alpha so only RGB is compared.
			int pixel = marked.getRGB(0, 0) & 0xffffff;
			assertTrue(variants[i] + ": " + Integer.toHexString(pixel), i == 1 ? pixel != corners[0] : pixel == corners[i]);
		}
		// Every variant requested should leave a file in the cache folder, hence at least one per
		// variant.
		assertTrue(new File(webapp, "resources-cache").list().length >= variants.length);
	}

	@Test
	public void zipListDownloadExpandToAMiniSiteImportAndContentPackage() throws Exception {
		// Names and contents alternate; the zip has no folder entries, so the listing must derive
		// sub/ and img/ from the paths.
		byte[] site = zip(new String[] {"index.html", "<a href=\"sub/\u00dcber.html\">u</a>", "sub/\u00dcber.html", "umlaut page", "img/x.txt", "x"});
		String page = upload(explorer("/home/admin/Zip"), "site.zip", "application/zip", site);
		String archive = PlatformStartTest.get(view(page, "site.zip"), null);
		assertTrue(archive, archive.contains(">sub/<") && archive.contains(">img/<") && archive.contains(">index.html<"));
		String sub = click(archive, "sub/");
		assertTrue(sub, sub.contains(">\u00dcber.html<"));
		// The download must give back the uploaded archive byte for byte.
		assertArrayEquals(site, open(find(click(archive, "Download ZIP file"), "\n\\s*openWindow\\('([^']+)'")).getInputStream().readAllBytes());

		assertTrue(click(archive, "Expand to Mini Site").contains("Mini Site: site"));
		assertTrue(click(archive, "Import to WeLearn").contains("was imported to"));
		HttpURLConnection index = open(view(explorer("/home/admin/Zip"), "Mini Site: site"));
		assertTrue(new String(index.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("sub/\u00dcber.html"));
		// The link is requested with Ü in UTF-8 percent encoding, %C3%9C, which the mini-site must
		// map to the stored name.
		assertEquals("umlaut page", new String(open(new URL(index.getURL(), "sub/%C3%9Cber.html").toString()).getInputStream().readAllBytes()));

		// Import built a folder tree of objects named after the archive, with the non-ASCII name
		// intact.
		assertEquals("umlaut page", new String(Files.readAllBytes(((FileWrapper) object("/home/admin/Zip/site/sub/\u00dcber.html")).getFile().toPath())));

		byte[] water = zip(new String[] {"imsmanifest.xml", MANIFEST, "intro.html", "Water intro"});
		String cps = PlatformStartTest.get(view(upload(explorer("/home/admin/Zip"), "water.zip", "application/zip", water), "water.zip"), null);
		assertTrue(click(cps, "Expand to CPS package").contains("was expanded to"));
		// Expanding a zip that carries imsmanifest.xml gives a CpsView2 object.
		assertEquals("CpsView2", object("/home/admin/Zip/CPS Package: water").getClass().getSimpleName());
		String viewer = PlatformStartTest.get(view(explorer("/home/admin/Zip"), "CPS Package: water"), null);
		assertEquals("Water intro", new String(open(find(viewer, "<frame src=\"([^\"]+/intro.html)\"")).getInputStream().readAllBytes()));
	}

	@Test
	public void aContentPackageFolderOfAnEarlierVersionIsShownByItsFileHandler() throws Exception {
		// The package folder is written under the uploads directly, and a FileWrapper of type
		// application/x-cps is put on it, bypassing upload.
		File dir = new File(webapp, "WEB-INF/data/uploads/legacy-package");
		dir.mkdirs();
		Files.write(new File(dir, "imsmanifest.xml").toPath(), MANIFEST.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "intro.html").toPath(), "Water intro".getBytes());
		String page = explorer("/home/admin/Legacy");
		FileWrapper legacy = new FileWrapper(dir, "application/x-cps");
		// The wrapper takes its access rules from the folder it is added to, and is added under a
		// unique name.
		legacy.setAcl(object("/home/admin/Legacy"));
		at.jku.fim.welearn.util.SystemObjectHelper.addWithUniqueName(object("/home/admin/Legacy"), legacy, "Water package");
		// Refresh is needed because the object was added behind the open Explorer page.
		String frames = PlatformStartTest.get(view(click(page, "Refresh"), "Water package"), null);
		// The first frame is the tree; its script lists each item as a title followed by its
		// address.
		String tree = PlatformStartTest.get(all(frames, "<frame src=\"([^\"]+)\"").get(0).toString(), null);
		assertEquals("Water intro", new String(open(find(tree, "\\['Intro','([^']+)'")).getInputStream().readAllBytes()));
	}

	@Test
	public void theOpenDialogOfOtherToolsReturnsTheChosenObject() throws Exception {
		// Rules is placed where the run-once wizard's open dialog is expected to offer it.
		shell("mkobj at.jku.fim.welearn.objects.InfoText /system/runOnce/objects/Rules");
		// Only the login matters here; the returned page is not used.
		explorer();
		// The wizard is reached by operating the Control Panel menu entry through its oid.
		String wizard = PlatformStartTest.get(base + "?krnlcmd=operate&wWinUpdate=true&oid=" + object("/system/topmenu/Control Panel/New Run-Once Object").getOid(), null);
		String dialog = popup(click(wizard, "Select the already existing object"));
		click(select(dialog, "Rules"), "  OK  ");
		// Re-posting the wizard after the dialog closes shows the chosen object's name.
		assertTrue(post(wizard, new Object[0]).contains("Rules</i>"));
	}

	@Test
	public void miniSiteFilesUploadedRenamedReplacedCopiedMovedAndDeleted() throws Exception {
		String page = upload(explorer("/home/admin/Mini"), "mini.zip", "application/zip", zip(new String[] {"index.html", "home", "sub/a.txt", "a"}));
		click(PlatformStartTest.get(view(page, "mini.zip"), null), "Expand to Mini Site");
		String properties = popup(click(select(explorer("/home/admin/Mini"), "Mini Site: mini"), "Properties"));
		String files = popup(click(properties, "Manage files"));
		// The site's files live in a folder named by the mini-site's oid plus ".dir", beside the
		// zip's stored file.
		File dir = new File(((FileWrapper) object("/home/admin/Mini/mini.zip")).getFile().getParentFile(), object("/home/admin/Mini/Mini Site: mini").getOid() + ".dir");
		files = upload(files, "extra.txt", "text/plain", "first".getBytes());
		assertEquals("first", new String(Files.readAllBytes(new File(dir, "extra.txt").toPath())));
		// Uploading the same name again raises a question; Yes replaces the content.
		confirm(upload(files, "extra.txt", "text/plain", "second".getBytes()), "Yes");
		assertEquals("second", new String(Files.readAllBytes(new File(dir, "extra.txt").toPath())));
		// Answering No opens a rename dialog, where the field is found by its old name and given a
		// new one.
		String rename = click(popup(upload(files, "extra.txt", "text/plain", "third".getBytes())), "No");
		rename = click(rename, "OK", new Object[] {find(rename, "type=\"text\" name=\"(wWdg_c\\d+)\" value=\"extra.txt\""), "third.txt"});
		assertTrue(rename, new File(dir, "third.txt").exists());
		assertEquals("third", new String(Files.readAllBytes(new File(dir, "third.txt").toPath())));

		// The file manager is reloaded after the popups, then index.html is copied into sub.
		files = click(click(click(select(post(files, new Object[0]), "index.html"), "Copy"), "sub"), "Paste");
		assertEquals("home", new String(Files.readAllBytes(new File(dir, "sub/index.html").toPath())));
		// Clicking the site's name in the path bar returns to its top folder.
		files = click(click(click(select(click(files, "Mini Site: mini"), "third.txt"), "Cut"), "sub"), "Paste");
		assertTrue(new File(dir, "sub/third.txt").exists() && !new File(dir, "third.txt").exists());
		confirm(click(select(files, "a.txt"), "Delete"), "Yes");
		assertFalse(new File(dir, "sub/a.txt").exists());
	}

	@Test
	public void miniSiteCopyAndDeleteAnsweredNoAreCompleted() throws Exception {
		String page = upload(explorer("/home/admin/MiniNo"), "no.zip", "application/zip", zip(new String[] {"index.html", "home", "sub/index.html", "kept"}));
		click(PlatformStartTest.get(view(page, "no.zip"), null), "Expand to Mini Site");
		String files = popup(click(popup(click(select(explorer("/home/admin/MiniNo"), "Mini Site: no"), "Properties")), "Manage files"));
		File dir = new File(((FileWrapper) object("/home/admin/MiniNo/no.zip")).getFile().getParentFile(), object("/home/admin/MiniNo/Mini Site: no").getOid() + ".dir");
		// sub/index.html already exists, so the paste asks; No leaves the old content and reports
		// 0 copied.
		files = confirm(click(click(click(select(files, "index.html"), "Copy"), "sub"), "Paste"), "No");
		assertTrue(files, files.contains("Copied 0 file(s) to"));
		assertEquals("kept", new String(Files.readAllBytes(new File(dir, "sub/index.html").toPath())));
		files = click(select(click(files, "Mini Site: no"), "sub"), "Delete");
		// Deleting a folder asks twice; Yes to the first and No to the second leaves the file and
		// reports 0 deleted.
		click(click(popup(files), "Yes"), "No");
		files = post(files, new Object[0]);
		assertTrue(files, files.contains("Deleted 0 file(s) from"));
		assertTrue(new File(dir, "sub/index.html").exists());
	}

	@Test
	public void deletingALinkedFolderOfAMiniSiteKeepsWhatTheLinkPointsTo() throws Exception {
		String page = upload(explorer("/home/admin/MiniLink"), "link.zip", "application/zip", zip(new String[] {"index.html", "home"}));
		click(PlatformStartTest.get(view(page, "link.zip"), null), "Expand to Mini Site");
		File dir = new File(((FileWrapper) object("/home/admin/MiniLink/link.zip")).getFile().getParentFile(), object("/home/admin/MiniLink/Mini Site: link").getOid() + ".dir");
		File elsewhere = new File(webapp, "elsewhere");
		elsewhere.mkdir();
		Files.write(new File(elsewhere, "other.txt").toPath(), "other".getBytes());
		// A symbolic link inside the site points at a folder outside it.
		Files.createSymbolicLink(new File(dir, "linked").toPath(), elsewhere.toPath());
		String files = popup(click(popup(click(select(explorer("/home/admin/MiniLink"), "Mini Site: link"), "Properties")), "Manage files"));
		files = click(select(files, "linked"), "Delete");
		// Both questions are answered Yes: the link is removed, and the folder it points to keeps
		// its file.
		click(click(popup(files), "Yes"), "Yes");
		assertFalse(new File(dir, "linked").exists());
		assertTrue(new File(elsewhere, "other.txt").exists());
	}

	/** Logs in as admin in a new browser session and returns the Explorer's window on the home folder. */
	private static String explorer() throws Exception {
		return explorer(null);
	}

	/** The same, opened on the folder, which is made if it is missing. */
	private static String explorer(String folder) throws Exception {
		// The folder is created through the shell only when missing, so repeated calls reuse it.
		if (folder != null && object(folder) == null) {
			shell("mkdir " + folder);
		}
		// Each call logs in again, so each page chain starts in its own session.
		String welcome = PlatformStartTest.login(base, "admin", "welearn");
		// The welcome page redirects by script; mncd on that address opens the Explorer on the
		// folder.
		String frames = PlatformStartTest.get(find(welcome, "document.location.href=\"([^\"]+)\"") + (folder == null ? "" : "&mncd=" + folder), null);
		return PlatformStartTest.get(find(frames, "<frame src=\"([^\"]+)\""), null);
	}

	private static String upload(String page, String name, String type, byte[] content) throws Exception {
		page = click(page, "Upload");
		// A file field is passed as {name, type, bytes}, which post writes as a file part.
		return click(page, "Start uploading", new Object[] {find(page, "<input type=\"file\" name=\"(wWdg_c\\d+)\""), new Object[] {name, type, content}});
	}

	private static String newObject(String page, String template) throws Exception {
		page = click(page, "New Object");
		// The template's option value is found by its caption and sent as the value of the list.
		return click(page, "Create", new Object[] {find(page, "<select name=\"(wWdg_c\\d+_value)\""), find(page, "<option value=\"(\\d+)\">" + template + "<")});
	}

	/** Ticks the rows of the names in the table, as ticking a box submits the form. */
	private static String select(String page, String name) throws Exception {
		return select(page, name, null);
	}

	private static String select(String page, String name, String other) throws Exception {
		List fields = new ArrayList();
		// Each checkbox or radio is matched together with the rest of its row up to </tr>, which
		// holds the name shown.
		for (Matcher m = Pattern.compile("<input type=\"(?:checkbox|radio)\" name=\"(wWdg_c\\d+_value)\" value=\"(\\d+)\"[^>]*>((?:(?!</tr>).)*)", Pattern.DOTALL).matcher(page); m.find();) {
			// Inputs are stripped from the row, then the name must stand alone between > and <, so
			// "copy.txt" does not also match "Shortcut to copy.txt".
			if (m.group(3).replaceAll("<input[^>]*>", "").matches("(?s).*>(" + Pattern.quote(name) + (other == null ? "" : "|" + Pattern.quote(other)) + ")<.*")) {
				fields.add(m.group(1));
				fields.add(m.group(2));
			}
		}
		// Exactly one row per name must match: 2 fields for one name, 4 for two, else the test
		// fails naming the row.
		assertEquals(name, other == null ? 2 : 4, fields.size());
		return post(page, fields.toArray());
	}

	/** Clicks the button, link or tab of the caption; the ticked rows stay ticked. */
	private static String click(String page, String caption) throws Exception {
		return click(page, caption, new Object[0]);
	}

	private static String click(String page, String caption, Object[] fields) throws Exception {
		// Tabs call command with an _action field and their caption, which is sent as that field's
		// value.
		Matcher tab = Pattern.compile("command\\('(wWdg_c\\d+_action)', '" + Pattern.quote(caption) + "'\\)").matcher(page);
		// Buttons come either as links with a button- class or as inputs whose value is the
		// caption; the group that matched gives the field name.
		Matcher button = Pattern.compile("command\\('(wWdg_c\\d+)'\\);\" class=\"button-(?:caption|link|link-inline)\">" + Pattern.quote(caption) + "<"
				+ "|value=\"" + Pattern.quote(caption) + "\" onClick=\"javascript:command\\('(wWdg_c\\d+)'\\)").matcher(page);
		List all = new ArrayList(java.util.Arrays.asList(fields));
		if (tab.find()) {
			all.add(tab.group(1));
			all.add(caption);
		} else {
			// A caption that is neither a tab nor a button fails the test, showing the page.
			assertTrue(caption + " in " + page, button.find());
			all.add(button.group(1) != null ? button.group(1) : button.group(2));
			all.add("true");
		}
		return post(page, all.toArray());
	}

	/** Answers the question in the popup the page opens, and returns the page after the popup has closed. */
	private static String confirm(String page, String answer) throws Exception {
		// Re-posting the page with no fields returns it as it stands after the popup was answered.
		click(popup(page), answer);
		return post(page, new Object[0]);
	}

	private static String popup(String page) throws Exception {
		// The last openWindow on the page is the popup it has just opened.
		return PlatformStartTest.get(all(page, "\n\\s*openWindow\\('([^']+)'").get(all(page, "\n\\s*openWindow\\('([^']+)'").size() - 1).toString(), null);
	}

	/** The address of the object's own frame after clicking its name in the Explorer. */
	private static String view(String page, String name) throws Exception {
		// Clicking a name opens a frameset whose second frame shows the object.
		return all(click(page, name), "<frame src=\"([^\"]+)\"").get(1).toString();
	}

	/**
	 * Sends the widget form of the page as the browser does (multipart): the given name, value
	 * pairs (a value {file name, content type, bytes} is a file) and the page's hidden and text
	 * fields, ticked boxes and selected options of other names.
	 */
	private static String post(String page, Object[] fields) throws IOException {
		// given holds the caller's names and values; a page field whose name is among them is
		// skipped, so given values override the page's.
		List form = new ArrayList(java.util.Arrays.asList(fields)), given = new ArrayList(form);
		// Alternatives: a hidden or text input; a ticked box or radio with a word value; a select
		// with its selected option, or else its first option.
		Matcher m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]+)\" value=\"([^\"]*)\"|name=\"([^\"]+)\" value=\"(\\w+)\"[^>]*checked"
				+ "|<select name=\"([^\"]+)\"[^>]*>((?:(?!</select>).)*?<option value=\"([^\"]*)\" selected|\\s*<option value=\"([^\"]*)\")", Pattern.DOTALL).matcher(page);
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(3) != null ? m.group(3) : m.group(5);
			if (!given.contains(name)) {
				form.add(name);
				// Values come from HTML, so &amp; is turned back into & before sending.
				form.add((m.group(1) != null ? m.group(2) : m.group(3) != null ? m.group(4) : m.group(7) != null ? m.group(7) : m.group(8)).replace("&amp;", "&"));
			}
		}
		HttpURLConnection c = (HttpURLConnection) new URL(PlatformStartTest.formAction(page).replace("&amp;", "&")).openConnection();
		c.setDoOutput(true);
		// The fixed boundary XyZ frames each part; the closing line with -- ends the body.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			for (int i = 0; i < form.size(); i += 2) {
				Object[] file = form.get(i + 1) instanceof Object[] ? (Object[]) form.get(i + 1) : null;
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + form.get(i) + "\""
						+ (file != null ? "; filename=\"" + file[0] + "\"\r\nContent-Type: " + file[1] : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				// File parts carry their raw bytes; other values go as UTF-8 text.
				out.write(file != null ? (byte[]) file[2] : form.get(i + 1).toString().getBytes(StandardCharsets.UTF_8));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Any reply other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Links from the HTML still carry &amp;, and relative ones may contain /welearn/../, which
		// is folded away before the request.
		HttpURLConnection c = (HttpURLConnection) new URL(url.replace("&amp;", "&").replace("/welearn/../", "/")).openConnection();
		// A reply other than 200 fails, naming the address.
		assertEquals(url, 200, c.getResponseCode());
		return c;
	}

	private static void shell(String script) throws Exception {
		// The shell script must succeed, or the test stops here.
		assertTrue(AdministrationJobsTest.shell(script).isSuccessful());
	}

	private static int audited(String action) throws Exception {
		// Audit entries are counted per action; callers compare counts taken before and after.
		return AdministrationJobsTest.audits(action).size();
	}

	/** A 16 x 16 GIF of one colour. */
	private static byte[] image(Color color) throws IOException {
		// TYPE_INT_RGB has no alpha, so every pixel holds the one colour.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 16, 16);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", bytes);
		return bytes.toByteArray();
	}

	/** A zip of the names and contents, without folder entries. */
	private static byte[] zip(String[] entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Entries come in name, content pairs, so the array length must be even.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		// Closing writes the zip's directory, so the bytes are complete only after this.
		zip.close();
		return bytes.toByteArray();
	}
}
