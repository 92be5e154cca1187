/*
 * Brings an installation up to release 2.1.0 by adding two pictograms to /system/icons and then
 * pruning and rewording the templates in /system/templates. update runs the two steps in order.
 * Each step looks up its folder from the root path, works on the mutable instance of that folder,
 * and turns any exception into a logged false instead of letting it escape.
 */
package at.jku.fim.welearn.system.update;

import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;

import org.apache.log4j.Logger;

/**
 * This class contains the update steps specific to release 2.1.0 of
 * WeLearn Internet Desktop.
 */
public class Version_2_1_0 extends Version {

    private static final Logger logger = Logger.getLogger(Version_2_1_0.class);

    static final long serialVersionUID = 841325714467195391L;

    public Version_2_1_0() {
        super(2,1,0);
    }

    public boolean update() {
        // Short-circuits, so the templates are touched only when both icons were added. A failed
        // template step does not undo the icons already added.
        return (createIcons() && updateTemplateObjects());
    }

    private boolean createIcons() {
        boolean result = true;
        try {
            SystemObject iconFolder = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject("/system/icons");
            if (iconFolder == null) {
                logger.error("Failed to locate the icons' folder ('/system/icons').");
                return false;
            }
            iconFolder = iconFolder.mutableInstance();

            Pictogram messageBoardIcon = new Pictogram();
            messageBoardIcon.setName("messageBoard.ico");
            messageBoardIcon.setSmallImage("messageBoard_16x16.gif");
            messageBoardIcon.setMediumImage("messageBoard_32x32.gif");
            messageBoardIcon.setLargeImage("messageBoard_48x48.gif");
            messageBoardIcon.setAcl(iconFolder);
            iconFolder.addChild(messageBoardIcon);

            // Looks the icon up again by name to confirm the add took effect; if it is missing,
            // the step ends with false before the second icon is tried.
            if (iconFolder.findChild("messageBoard.ico") == null) {
                logger.error("Failed to add the MessageBoard icon.");
                return false;
            }

            Pictogram hardLinkIcon = new Pictogram();
            hardLinkIcon.setName("hardLink.ico");
            hardLinkIcon.setSmallImage("hardLink_16x16.gif");
            hardLinkIcon.setMediumImage("hardLink_32x32.gif");
            hardLinkIcon.setLargeImage("hardLink_48x48.gif");
            hardLinkIcon.setAcl(iconFolder);
            iconFolder.addChild(hardLinkIcon);

            if (iconFolder.findChild("hardLink.ico") == null) {
                logger.error("Failed to add the HardLink icon.");
                return false;
            }
        }
        catch(Exception e) {
            // Any exception, from the folder lookup or from addChild alike, is logged and reported
            // as false.
            logger.error(e);
            result = false;
        }
        return result;
    }

    private boolean updateTemplateObjects() {
        boolean result = true;
        try {
            SystemObject templatesFolder = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject("/system/templates");
            if (templatesFolder == null) {
                logger.error("Failed to locate the templates' folder ('/system/templates').");
                return false;
            }
            templatesFolder = templatesFolder.mutableInstance();

            // Templates are removed in list order, and the first one still present afterwards
            // stops the step, leaving later names untouched. A name that is already absent counts
            // as removed.
            String[] objectsToDelete = new String[] {"HelloWorld", "Desktop", "User", "Group"};
            for (int iObj = 0; iObj < objectsToDelete.length; iObj++)
            {
                if (!removeChild(templatesFolder, objectsToDelete[iObj])) {
                    return false;
                }
            }

            // The Forum template is optional and is reworded only when found. A child named Forum
            // of another type throws ClassCastException, which the catch below turns into false.
            DiscussionForum forumTemplate = (DiscussionForum) templatesFolder.findChild("Forum");
            if (forumTemplate != null) {
                forumTemplate = (DiscussionForum) forumTemplate.mutableInstance();
                forumTemplate.setTitle("Sample forum title");
                forumTemplate.setDescription("Description of the thematic coverage of this discussion forum. " +
                        "Don't forget to add discussion topics to the forum!");
            }
        } catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * Removes the named child if it is present, then checks by name that it is gone. It returns
     * true both after a removal and when the child never existed, and exceptions from the folder
     * calls propagate to the caller's catch.
     */
    private boolean removeChild(SystemObject parent, String childName) throws Exception {
        SystemObject child = parent.findChild(childName);
        if (child != null) {
            parent.removeChild(child.mutableInstance());
        }
        if (parent.findChild(childName) != null) {
            logger.error("Failed to remove child name '" + childName + "' from " + parent.getName() + ".");
            return false;
        }

        return true;
    }

}
