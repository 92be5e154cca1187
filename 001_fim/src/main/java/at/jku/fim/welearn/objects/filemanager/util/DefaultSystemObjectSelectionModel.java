package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.widgets.ui.Table;

import org.apache.log4j.Logger;

/**
 * A selection model that restricts the objects that can be selected
 * according to the rights of the current user.
 */
public class DefaultSystemObjectSelectionModel implements Table.SelectionModel {

    private static final Logger LOGGER =
            Logger.getLogger(DefaultSystemObjectSelectionModel.class);
    /**
     * User defining the selectability of objects
     */
    private Person currentUser;

    public DefaultSystemObjectSelectionModel(Person currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Returns true for all objects that the current user has read or
     * change-rights rights to
     */
    public boolean isSelectable(Object itemId) {
        // Either right is enough. A persistence failure is logged and the object is treated as not
        // selectable. Item ids must be SystemObjects, or the cast throws.
        RightsManager rm = RightsManager.instance();
        try {
            if (rm.checkRead(currentUser, (SystemObject) itemId)
                    || rm.checkChangeRights(currentUser, (SystemObject) itemId)) {
                return true;
            }
        } catch (PersistenceException e) {
            LOGGER.error(e);
        }
        return false;
    }
}
