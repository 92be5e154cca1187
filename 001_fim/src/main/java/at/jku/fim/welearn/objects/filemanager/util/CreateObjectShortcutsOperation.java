/*
 * Puts a shortcut to each listed object into one target container for a user and reports the
 * result through Operation's callbacks. Hard links are copied instead of getting a shortcut. Both
 * kinds of result count as one shortcut each in the totals. The first failure ends the loop and
 * calls fireError with the count so far, keeping the results already made. A null list fires
 * neither callback.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.Operation;

import java.util.List;

import org.apache.log4j.Logger;

public class CreateObjectShortcutsOperation extends Operation {

    private static final Logger LOGGER =
            Logger.getLogger(CreateObjectShortcutsOperation.class);
    List objects;
    SystemPath sourcePath;
    SystemObject targetContainer;
    String targetContainerName;
    Person currentUser;
    // Number of Shortcuts created so far
    int numShortcutsCreated = 0;

    public CreateObjectShortcutsOperation(Window progressWindow,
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
                // Each element is cast to SystemObject, so a wrong element type fails here and is
                // reported through fireError.
                for (final Object object : objects) {
                    String objectPath = SystemObjectHelper.createPath(
                            (SystemObject) object).toString();
                    SystemObject systemObject = (SystemObject) object;
                    // Hard links are copied instead of getting a shortcut
                    if (systemObject instanceof HardLink) {
                        SystemObjectHelper.copySystemObject(objectPath,
                                targetContainerPathAsString, null,
                                false, targetContainerPath, currentUser);
                    } else {
                        SystemObjectHelper.createSystemObjectShortcut(objectPath,
                                targetContainerPathAsString, targetContainerPath, currentUser);
                    }
                    // Also counts hard-link copies, so the completion message counts them as
                    // shortcuts too.
                    numShortcutsCreated++;
                }
                // For example, two plain objects and one hard link give "Created 3 shortcut(s) in
                // …" with result 3.
                fireCompleted("Created " + numShortcutsCreated +
                        " shortcut(s) in " + targetContainerName + ".",
                        new Integer(numShortcutsCreated));
            } catch (Exception e) {
                LOGGER.error(e);
                // Reports the shortcuts made so far. For example, if the third of four fails, the
                // count is 2 and the result is 2.
                fireError("Error while creating shortcuts: " + e.getMessage() + ". " +
                        numShortcutsCreated + " shortcut(s) were created before "
                        + "the error occured.", new Integer(numShortcutsCreated));
            }
        }
    }
}
