package at.jku.fim.welearn.system.update;

import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Brings an installed system up to the release of this code. The version stored at
 * /system/version is compared with every release, and the update of each newer release
 * runs in order. The newest release that was updated successfully is then stored in
 * place of the old version object, so each update runs once.
 */
public class Updater {

	private static final Logger logger = Logger.getLogger(Updater.class);

	/**
	 * Every release, oldest first.
	 */
	private static final Class[] RELEASES = {
		Version_2_0_0.class, Version_2_1_0.class, Version_2_1_1.class, Version_2_2_0.class,
		Version_2_2_1.class, Version_2_3_0_Beta1.class, Version_2_3_0_final.class, Version_2_3_1.class
	};

	/**
	 * Runs the updates of all releases newer than the installed one. A missing version object
	 * means a system set up by this release, so only the newest version is stored. The first
	 * failing update stops the run; it is tried again on the next start.
	 *
	 * @param context the servlet context the update scripts are resolved against.
	 */
	public static void update(ServletContext context) {
		try {
			SystemObject folder = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject(Version.VERSION_PATH, true);
			Version installed = (Version) folder.findChild(Version.VERSION_OBJECT);
			Version reached = null;
			for (int i = 0; i < RELEASES.length; i++) {
				Version release = (Version) RELEASES[i].newInstance();
				if (installed == null) {
					reached = release;
				}
				else if (release.isNewerThan(installed)) {
					logger.info("updating to " + release);
					release.setServletContext(context);
					boolean success = release.update();
					if (release.getLog() != null) {
						logger.info(release.getLog());
					}
					if (!success) {
						logger.error("update to " + release + " failed");
						break;
					}
					reached = release;
				}
			}
			if (reached != null) {
				if (installed != null) {
					folder.removeChild(installed.mutableInstance());
				}
				reached.setName(Version.VERSION_OBJECT);
				reached.setAcl(folder);
				folder.addChild(reached);
				logger.info("installed version: " + reached);
			}
		}
		catch (Exception e) {
			logger.error("version update failed", e);
		}
	}
}
