/*
 * Builds a small disk store and checks two start-up services against it: the version updater and
 * the file settings. The class setup makes sure the root folder, /system and /system/FileSettings
 * exist, and reuses a store already initialized in the same JVM. The child helper adds only
 * missing children, so repeated setup and tests leave one object per name. Both services get a
 * proxy ServletContext that answers only getRealPath, resolving paths under a given directory.
 */
package at.jku.fim.welearn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.file.ImageFileHandler;
import at.jku.fim.welearn.objects.file.ZipFileHandler;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.persistence.disk.DiskManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.Acl;
import at.jku.fim.welearn.system.update.Updater;
import at.jku.fim.welearn.system.update.Version_2_2_0;
import at.jku.fim.welearn.system.update.Version_2_2_1;
import at.jku.fim.welearn.system.update.Version_2_3_1;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start-up services that work on the stored system: version updates and file settings.
 */
public class StoredServicesTest {

	private static PersistenceManager pm;

	/** Opens a store with /, /system and /system/FileSettings, as the first start makes them. */
	@BeforeClass
	public static void openStore() throws Exception {
		if (!PersistenceManager.isInitialized()) {
			// A new temporary disk store is set only when no other test has initialized the
			// persistence manager yet.
			PersistenceManager.setBasicIo(new DiskManager(Files.createTempDirectory("store").toFile()));
		}
		pm = PersistenceManager.instance();
		// The root is stored with an empty ACL only when the store does not already hold it.
		if (!pm.getPmDirector().biosIsStored(ObjectIdentifier.ROOT_FOLDER)) {
			SystemObject folder = SystemObject.createRootFolder();
			folder.setAcl(new Acl());
			pm.storeRoot(folder);
		}
		SystemObject system = child(pm.load(ObjectIdentifier.ROOT_FOLDER, true), "system", new Folder());
		if (!pm.getPmDirector().biosIsStored(ObjectIdentifier.FILE_SETTINGS)) {
			// The Kernel.AccessKey constructor is not accessible from here, so reflection builds
			// the key needed to create the special object with its fixed FileSettings oid.
			Constructor key = Kernel.AccessKey.class.getDeclaredConstructor(new Class[] {Kernel.class});
			key.setAccessible(true);
			child(system, "FileSettings", SystemObject.specialObject(FileSettings.class, ObjectIdentifier.FILE_SETTINGS,
					key.newInstance(new Object[] {new Kernel()})));
		}
	}

	private static SystemObject child(SystemObject parent, String name, SystemObject object) throws Exception {
		// Works on a mutable instance of the parent. When a child of that name exists, the given
		// object is ignored and the existing child is returned.
		parent = parent.mutableInstance();
		if (parent.findChild(name) == null) {
			object.setName(name);
			// The new child takes its ACL from the parent.
			object.setAcl(parent);
			parent.addChild(object);
		}
		return parent.findChild(name).mutableInstance();
	}

	private static SystemObject system() throws Exception {
		// Looked up again on each call, so a test sees the stored state after an update.
		return new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject("/system", true);
	}

	/** A web application in dir, as far as the services ask for it. */
	private static ServletContext webapp(final File dir) {
		return (ServletContext) Proxy.newProxyInstance(StoredServicesTest.class.getClassLoader(),
				new Class[] {ServletContext.class},
				(proxy, method, args) -> "getRealPath".equals(method.getName()) ? new File(dir, (String) args[0]).getPath() : null);
	}

	@Test
	public void updateAppliesEachNewerVersionOnceAndStopsAtAFailingOne() throws Exception {
		// Version 2.2.0 is the starting point, so each newer update applies.
		child(system(), "version", new Version_2_2_0());
		File webapp = Files.createTempDirectory("webapp").toFile();

		// The 2.3.0 update scripts are missing: 2.2.1 runs and is stored, 2.3.0-beta1 fails.
		Updater.update(webapp(webapp));
		assertTrue(system().findChild("version") instanceof Version_2_2_1);
		SystemObject announcements = system().findChild("announcements");
		// The announcements object shows that the 2.2.1 update ran.
		assertNotNull(announcements);

		new File(webapp, "system").mkdirs();
		String[] scripts = {"update-2.3.0-beta1.scr", "update-2.3.0-final.scr", "update-2.3.1.scr"};
		for (int i = 0; i < scripts.length; i++) {
			Files.write(new File(webapp, "system/" + scripts[i]).toPath(), "# nothing to change\n".getBytes());
		}
		// Announcements is removed, so a second run of 2.2.1 would be seen when the object is
		// created again.
		system().removeChild(announcements.mutableInstance());
		Updater.update(webapp(webapp));
		assertTrue(system().findChild("version") instanceof Version_2_3_1);
		assertNull("2.2.1 ran again", system().findChild("announcements"));
	}

	@Test
	public void fileSettingsMapExtensionsToTypesPictogramsAndHandlers() throws Exception {
		Pictogram image = new Pictogram();
		child(child(system(), "icons", new Folder()), "image.ico", image);
		FileSettings settings = (FileSettings) pm.load(ObjectIdentifier.FILE_SETTINGS, true);
		// Reads the mapping tables from the project's own web application directory.
		settings.initialize(webapp(new File("src/main/webapp")));
		settings = FileSettings.instance();

		// The extension lookup ignores case, so "JPG" maps like "jpg".
		assertEquals("image/jpeg", settings.getTypeForExtension("JPG"));
		assertNull(settings.getTypeForExtension("unknown"));
		assertEquals("ZIP Archive", settings.getFriendlyNameForExtension("zip"));
		// An image type with no mapping of its own falls back to the pictogram stored at
		// /system/icons/image.ico.
		assertEquals(image.getOid(), settings.getPictogramForType("image/x-unlisted").getOid());

		File dir = Files.createTempDirectory("uploads").toFile();
		File photo = new File(dir, "photo.png");
		File archive = new File(dir, "a.zip");
		photo.createNewFile();
		archive.createNewFile();
		// With no type given, the content type is derived from the extension; the zip file gives
		// an alias type that comes back as application/zip.
		FileWrapper png = new FileWrapper(photo, null);
		FileWrapper zip = new FileWrapper(archive, "application/x-zip-compressed");
		assertEquals("image/png", png.getContentType());
		assertEquals("application/zip", zip.getContentType());
		assertEquals("/system/icons/image.ico", settings.getPictogram((SystemObject) png));
		assertSame(ImageFileHandler.class, settings.getFileHandler(png).getClass());
		assertSame(ZipFileHandler.class, settings.getFileHandler(zip).getClass());
	}
}
