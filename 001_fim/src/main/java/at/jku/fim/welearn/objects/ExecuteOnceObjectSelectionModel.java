/*
 * Offers for selection only the non-menu, non-folder system objects that the "Users" group may
 * both see and execute. The constructor looks that group up once, from the root folder through
 * "/groups". isSelectable then checks each candidate against it with the rights manager.
 */
package at.jku.fim.welearn.objects;

import at.jku.fim.welearn.objects.filemanager.util.DefaultSystemObjectSelectionModel;
import at.jku.fim.welearn.objects.menus.Menu;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;

import org.apache.log4j.Logger;

class ExecuteOnceObjectSelectionModel extends DefaultSystemObjectSelectionModel {

    private static final Logger logger = Logger.getLogger(ExecuteOnceObjectSelectionModel.class);
    /**
     * Stays null if the lookup fails, and then isSelectable rejects every object.
     */
    private SystemObject usersGroup = null;

    public ExecuteOnceObjectSelectionModel() {
        super(null);
        // Any failure while resolving the path is only logged, so the model is still built, but it
        // selects nothing.
        try {
            String parentPath = null;
            SystemPath currentDir = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
            currentDir.changeDirectory("/groups");
            usersGroup = currentDir.findObject("Users");
        } catch (Exception e) {
            logger.error(e);
        }
    }

    public boolean isSelectable(Object obj) {
        // Non-SystemObject values are rejected as well as everything when the group is missing.
        if (usersGroup != null && obj instanceof SystemObject) {
            if (obj instanceof Menu || obj instanceof Folder) {
                return false;
            }

            boolean isSelectable = false;
            RightsManager rm = RightsManager.instance();
            try {
                // Both rights must hold; a persistence error is logged and leaves the result
                // false.
                isSelectable = rm.checkVisible(usersGroup, (SystemObject) obj) && rm.checkExecute(usersGroup, (SystemObject) obj);
            } catch (PersistenceException ex) {
                logger.error(ex);
            }
            return isSelectable;
        }
        return false;
    }
}
