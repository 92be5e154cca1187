/*
 * Brings an installation up to release 2.2.0 in three steps that update runs in order. It adds
 * five pictograms and points the person icon at new images, ensures a Calendar template and seeds
 * the Forum template with a topic, then grants the owner user rights on /home. The first two steps
 * work on mutable instances of folders found from the root path and turn any exception into false.
 * The third builds an Execute command run as the system user, hands it to ChangeRight and reads
 * success from the command itself.
 */
package at.jku.fim.welearn.system.update;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.calendar.EventCalendar;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.forum.DiscussionTopic;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.objects.utilities.ChangeRight;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.Environment;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class contains the update steps specific to release 2.2.0 of
 * WeLearn Internet Desktop.
 */
public class Version_2_2_0 extends Version {

    private static final Logger logger = Logger.getLogger(Version_2_2_0.class);

    static final long serialVersionUID = 8728057568689097922L;

    public Version_2_2_0() {
        super(2,2,0);
    }

    public boolean update() {
        // Short-circuits: a failed step skips the steps after it, and the changes of earlier steps
        // are not rolled back.
        return (createIcons() && updateTemplateObjects() && fixRightsOfHome());
    }

    private boolean createIcons() {
        boolean result = true;
        try {
            SystemObject iconFolder = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject("/system/icons");
            if (iconFolder == null) {
                logger.error("Failed to locate the icons' folder ('/system/icons').");
                return false;
            }
            // All five icons are added to this mutable instance and confirmed against it by name.
            iconFolder = iconFolder.mutableInstance();

            Pictogram calendarIcon = new Pictogram();
            calendarIcon.setName("calendar.ico");
            calendarIcon.setSmallImage("calendar_16x16.gif");
            calendarIcon.setMediumImage("calendar_32x32.gif");
            calendarIcon.setLargeImage("calendar_48x48.gif");
            calendarIcon.setAcl(iconFolder);
            iconFolder.addChild(calendarIcon);

            // Each icon is confirmed by a lookup by name right after it is added. The first one
            // that is missing ends the step with false, so the icons after it are not created.
            if (iconFolder.findChild("calendar.ico") == null) {
                logger.error("Failed to add the Calendar icon.");
                return false;
            }

            Pictogram groupIcon = new Pictogram();
            groupIcon.setName("group.ico");
            groupIcon.setSmallImage("group_16x16.gif");
            groupIcon.setMediumImage("group_32x32.gif");
            groupIcon.setLargeImage("group_48x48.gif");
            groupIcon.setAcl(iconFolder);
            iconFolder.addChild(groupIcon);

            if (iconFolder.findChild("group.ico") == null) {
                logger.error("Failed to add the Group icon.");
                return false;
            }

            Pictogram uploadedFolderIcon = new Pictogram();
            uploadedFolderIcon.setName("uploadedFolder.ico");
            uploadedFolderIcon.setSmallImage("uploadedFolder_16x16.gif");
            uploadedFolderIcon.setMediumImage("uploadedFolder_32x32.gif");
            uploadedFolderIcon.setLargeImage("uploadedFolder_48x48.gif");
            uploadedFolderIcon.setAcl(iconFolder);
            iconFolder.addChild(uploadedFolderIcon);

            if (iconFolder.findChild("uploadedFolder.ico") == null) {
                logger.error("Failed to add the Uploaded Folder icon.");
                return false;
            }

            Pictogram infoBoardIcon = new Pictogram();
            infoBoardIcon.setName("infoboard.ico");
            infoBoardIcon.setSmallImage("infoboard_16x16.gif");
            infoBoardIcon.setMediumImage("infoboard_32x32.gif");
            infoBoardIcon.setLargeImage("infoboard_48x48.gif");
            infoBoardIcon.setAcl(iconFolder);
            iconFolder.addChild(infoBoardIcon);

            if (iconFolder.findChild("infoboard.ico") == null) {
                logger.error("Failed to add the InfoBoard icon.");
                return false;
            }

            Pictogram infoTextIcon = new Pictogram();
            infoTextIcon.setName("infotext.ico");
            infoTextIcon.setSmallImage("infotext_16x16.gif");
            infoTextIcon.setMediumImage("infotext_32x32.gif");
            infoTextIcon.setLargeImage("infotext_48x48.gif");
            infoTextIcon.setAcl(iconFolder);
            iconFolder.addChild(infoTextIcon);

            if (iconFolder.findChild("infotext.ico") == null) {
                logger.error("Failed to add the InfoText icon.");
                return false;
            }

            // An existing person icon keeps its name and gets new image files set on a mutable
            // instance. If there is none, this part is skipped and the step still succeeds. A
            // child with that name that is not a Pictogram throws ClassCastException, which the
            // catch below turns into false.
            Pictogram user = (Pictogram) iconFolder.findChild("person.ico");
            if (user != null) {
                user = (Pictogram) user.mutableInstance();
                user.setSmallImage("user_16x16.gif");
                user.setMediumImage("user_32x32.gif");
                user.setLargeImage("user_32x32.gif");
            }
        }
        catch(Exception e) {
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

            // Three outcomes: an EventCalendar named Calendar is left as it is, any other object
            // with that name fails the step, and no object at all leads to a new calendar template
            // that takes its ACL from the templates folder.
            SystemObject existingObj = templatesFolder.findChild("Calendar");
            if (existingObj != null) {
                if (!(existingObj instanceof EventCalendar)) {
                    logger.error("A template object named 'Calendar' already exists." +
                            " The object's type is: " + existingObj.getClass().getName());
                    return false;
                }
            } else {
                EventCalendar calendarTemplate = new EventCalendar();
                calendarTemplate.setName("Calendar");
                calendarTemplate.setAcl(templatesFolder);
                templatesFolder.addChild(calendarTemplate);
            }

            // Only a Forum template that is found gets updated. Its new initial topic takes its
            // ACL from the forum, along with the forum's owner, and is added as a child of the
            // forum.
            DiscussionForum forumTemplate = (DiscussionForum) templatesFolder.findChild("Forum");
            if (forumTemplate != null) {
                forumTemplate = (DiscussionForum) forumTemplate.mutableInstance();
                forumTemplate.setTitle("Sample forum title");
                forumTemplate.setDescription("Description of the thematic coverage of this discussion forum. ");

                DiscussionTopic initialTopic = new DiscussionTopic();
                initialTopic.setAcl(forumTemplate);
                initialTopic.setOwner(forumTemplate.getOwner());
                initialTopic.setTitle("Main discussion topic.");
                initialTopic.setDescription("The main discussion topic of this forum");
                forumTemplate.addChild(initialTopic);
            }
        } catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * Returns true when there is nothing to fix, when the grant is refused with an
     * AccessViolationException or when a path is invalid. It returns false for a persistence
     * failure or for a ChangeRight run that reports no success.
     */
    private boolean fixRightsOfHome() {
        SystemPath rootPath = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
        try {
            SystemObject home = rootPath.findObject("/home");
            SystemObject owner = rootPath.findObject("/users/owner");
            // Nothing to fix if either object is missing or of an unexpected type
            if (home == null || !(home instanceof Folder)) return true;
            if (owner == null || !(owner instanceof Person)) return true;

            // The command runs as the system user with the root folder as current path, set up the
            // same way as in Version.runUpdateScript.
            Execute cmd = new Execute();
            cmd.setCurrentPath(rootPath);
            Environment env = new Environment();
            env.setUserId(ObjectIdentifier.USER_SYSTEM);
            cmd.setEnvironment(env);
            // The parameters are positional: a leading "void" entry, then flag/value pairs naming
            // the person owner, the target /home and the rights string vrwx to grant.
            ArrayList params = new ArrayList();
            params.add("void");
            params.add("-person");
            params.add("owner");
            params.add("-what");
            params.add("/home");
            params.add("-grant");
            params.add("vrwx");
            cmd.setParameters(params);

            ChangeRight changeRight = new ChangeRight();
            try {
                changeRight.doCommand(cmd);
            } catch (AccessViolationException e) {
                logger.error(e);
                // A refused change is logged but treated as success, so it does not fail the
                // update.
                return true;
            }
            // Success is read from the command object after doCommand returns, and its result is
            // logged when the command failed.
            if (!cmd.isSuccessful()) {
                logger.error(cmd.getResult());
                return false;
            }
        } catch (PersistenceException e) {
            logger.error(e);
            return false;
        } catch (InvalidPathException e) {
            logger.error(e);
            // An invalid path is likewise treated as nothing to fix.
            return true;
        }
        return true;
    }

}
