/*
 * Brings an installation up to release 2.2.1 by making sure a folder named announcements exists
 * under /system. update returns whatever createAnnouncementFolder returns.
 */
package at.jku.fim.welearn.system.update;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import org.apache.log4j.Logger;

/**
 * This class contains the update steps specific to release 2.2.1 of
 * WeLearn Internet Desktop.
 */
public class Version_2_2_1 extends Version {
    private static final Logger logger = Logger.getLogger(Version_2_2_1.class);

    static final long serialVersionUID = 8728057563389097922L;

    public Version_2_2_1() {
        super(2,2,1);
    }

    public boolean update() {
        boolean result = true;
        result = createAnnouncementFolder();
        return result;
    }

    /**
     * Create the /system/announcements folder unless it already exists.
     *
     * @return true if the folder exists afterwards, else false.
     */
    protected boolean createAnnouncementFolder() {
        // result starts at Error and serves as a marker. It becomes doesNotExist when the lookup
        // throws InvalidPathException or returns null, and an Error still left after the lookup
        // means a folder was found, so it becomes exists. For example, a found folder leaves -1,
        // which turns into 1, skips the creation and returns true.
        final int Error = -1;
        final int doesNotExist = 0;
        final int exists = 1;
        int result = Error;

        SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        SystemObject folder = null;
        try {
            folder = rootPath.findObject("/system/announcements");
        } catch (PersistenceException e) {
            // A persistence failure during the check returns false at once, before any creation is
            // tried.
            logger.error("Persistence Exception occurred while checking existance of /system/announcements folder", e);
            return false;
        } catch (InvalidPathException ipe) {
            result = doesNotExist;
        }
        if (folder == null) {
            result = doesNotExist;
        }
        if (result == Error) {
            result = exists;
        }
        if (result == doesNotExist) {
            folder = new Folder();
            try {
               folder.setName("announcements");
               // If /system cannot be found, the resulting exception is caught below and the
               // method returns false.
               SystemObject systemFolder = rootPath.findObject("/system").mutableInstance();
               folder.setAcl(systemFolder);
               systemFolder.addChild(folder);
               // The add is confirmed by looking the child up again by name.
               if (systemFolder.findChild("announcements") == null) {
                   logger.error("Failed to create /system/announcements folder");
                   return false;
               } else {
                   return true;
               }
            } catch (Exception e) {
                logger.error(e);
                return false;
            }
        }
        return true;
    }

}
