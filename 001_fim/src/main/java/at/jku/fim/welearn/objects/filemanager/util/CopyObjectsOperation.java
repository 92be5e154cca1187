/*
 * Copies each object of a list into one target container for a user, working through Operation's
 * completion and error callbacks. The target path is worked out once, then every element, which
 * must be a SystemObject, is copied by its own path. The first failure stops the loop; copies
 * already made stay, and fireError reports how many there were. A null list fires neither
 * callback.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.util.List;

import org.apache.log4j.Logger;

public class CopyObjectsOperation extends Operation {

    private static final Logger LOGGER =
            Logger.getLogger(CopyObjectsOperation.class);
    List objects;
    SystemPath sourcePath;
    SystemObject targetContainer;
    String targetContainerName;
    Person currentUser;
    // Number of objects copied so far
    int numObjectsCopied = 0;

    public CopyObjectsOperation(Window progressWindow,
            List objects,
            SystemPath sourcePath,
            SystemObject targetContainer,
            String targetContainerName,
            Person currentUser) {
        super(progressWindow);
        this.objects = objects;
        this.sourcePath = sourcePath;
        this.targetContainer = targetContainer;
        this.targetContainerName = targetContainerName;
        this.currentUser = currentUser;
    }

    public void start() {
        if (objects != null) {
            try {
                SystemPath targetContainerPath =
                        SystemObjectHelper.createPath(targetContainer);
                String targetContainerPathAsString = targetContainerPath.toString();
                // An element that is not a SystemObject fails the cast, which the catch reports
                // like any copy error.
                for (final Object object : objects) {
                    String objectPath = SystemObjectHelper.createPath(
                            (SystemObject) object).toString();
                    SystemObjectHelper.copySystemObject(objectPath,
                            targetContainerPathAsString, null,
                            false, targetContainerPath, currentUser);
                    numObjectsCopied++;
                }
                // The count is also the result value. For example, three objects copied give
                // "Copied 3 object(s) to …" with result 3.
                fireCompleted("Copied " + numObjectsCopied + " object(s) to "
                        + targetContainerName + ".", new Integer(numObjectsCopied));
            } catch (Exception e) {
                String message = "Error while copying: ";
                if (e.getMessage() != null) {
                    message += e.getMessage() + ". ";
                } else {
                    message += "One or more of the objects in the clipboard " +
                            "cannot be copied. ";
                }

                LOGGER.error(e);
                fireError(message + numObjectsCopied
                        + " objects(s) were copied before the error occured.",
                        new Integer(numObjectsCopied));
            }
        }
    }
}
