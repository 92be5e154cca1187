/*
 * Deletes each object of a collection from a given path for a user and reports through Operation's
 * callbacks. A null or empty collection returns at once without firing any callback. The first
 * failed delete logs the object's name, fires an error with the count deleted so far and stops.
 * Only a run with no failures reaches fireCompleted.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.util.Collection;

import org.apache.log4j.Logger;

public class DeleteObjectsOperation extends Operation {

    private static final Logger LOGGER =
            Logger.getLogger(DeleteObjectsOperation.class);
    // Objects to be deleted
    Collection objects;
    // Path from which to delete them
    SystemPath currentPath;
    Person currentUser;

    public DeleteObjectsOperation(Window progressWindow,
            Collection objects,
            SystemPath currentPath,
            Person currentUser) {
        super(progressWindow);
        this.objects = objects;
        this.currentPath = currentPath;
        this.currentUser = currentUser;
    }

    public void start() {
        // Local, so every call to start counts from zero.
        int numDeleted = 0;
        if (objects == null || objects.isEmpty()) {
            return;
        }
        for (final Object object : objects) {
            // Each delete has its own try block, so the error can name the object that failed.
            try {
                SystemObjectHelper.deleteSystemObject((SystemObject) object,
                        currentPath, currentUser);
                numDeleted++;
            } catch (Exception e) {
                LOGGER.error("Unable to delete object: " +
                        ((SystemObject) object).getName(), e);
                String message;
                if (e.getMessage() != null) {
                    message = "Error while deleting: " + e.getMessage() + ". ";
                } else {
                    message = "Error while deleting. ";
                }
                fireError(message + numDeleted + " object(s) were deleted before " +
                        "the error occured.", new Integer(numDeleted));
                // Returning here keeps fireCompleted from also being fired after an error.
                return;
            }
        }
        // For example, two deletions give "Deleted 2 object(s) from " plus the path, with result
        // 2.
        fireCompleted("Deleted " + numDeleted + " object(s) from " +
                currentPath.toString() + ".", new Integer(numDeleted));
    }
}
