package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Command object that creates a new group in the groups folder.
 */
public class AddGroup extends SystemObject
{
    /* Constants and Variables ****************************************************************************************/
    
    /** Generated Java serial version identifier:
     */
    static final long serialVersionUID = 3605379575617787866L;

    private static final Logger logger = Logger.getLogger(AddGroup.class);
    
    public final static String DEFAULT_NAME = "addgroup";     // WeLearnFS administrative command
    
    
    /* Constructors ***************************************************************************************************/
    
    public AddGroup() 
    {
        super();
    }
    
    
    /* Command Processing *********************************************************************************************/
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Capabilities)
     */
    public void doCommand(Capabilities c)
    {
        super.doCommand(c);
        c.setExecutable(true);
    }
    
    /* (non-Javadoc)
     * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Execute)
     */
    public void doCommand(Execute e) 
    throws PersistenceException, AccessViolationException
    {
        List params = e.getParameters();
        /* Parse the parameter list: */
        String groupName;
        e.setSuccessful(false);
        try 
        {
            groupName = (String) params.get(1);
        } 
        catch (Exception exc) 
        {
            e.setResult(usage(params));
            return;
        }
        /* Get the groups folder */
        PersistenceManager pm = PersistenceManager.instance();
        SystemObject root = pm.load(ObjectIdentifier.GROUPS_FOLDER, true);
        if (root.findChild(groupName) != null)
        {
            e.setResult("Add group failed: There exists already a group with the specified name.\n" + usage(params));
            return;
        }
        if (!RightsManager.instance().checkWrite(e.getUserId(), root))
        {
            e.setResult("The current user is not allowed to create groups.");
            e.setSuccessful(false);
            return;
        }
        
        /* Create a new Group and add it to the groups folder */
        Group student = new Group();
        student.setName(groupName);
        student.setOwner(pm.load(e.getUserId()));
        student.setAcl(root);
        root.addChild(student);
        e.setSuccessful(true);
    }

    private String usage(List params) 
    {
        String ret = null;
        try 
        {
            // Try to get the command name from the parameter list:
            ret = (String) params.get(0);
        } 
        catch (Exception exc) { /* ignored */ }
        // If none was found, use the default command name:
        if (ret == null)
        {
            ret = DEFAULT_NAME;
        }
        return "Usage: " + ret + " NAME";
    }

}
