package at.jku.fim.welearn.objects.utilities;

import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.JCrypt;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Command object that creates a new user, optionally with a home directory.
 */
public class AddUser extends SystemObject
{
    /* Generated Java serial version identifier:
     */
    static final long serialVersionUID = 5200792643194940221L;

    private static final Logger logger = Logger.getLogger(AddUser.class);

    public static final String DEFAULT_NAME = "adduser";     // WeLearnFS administrative command

    private transient String firstName   = null;
    private transient String lastName    = null;
    private transient String login       = null;
    private transient String password    = null;
    private transient SystemObject homeParent = null;
    private transient String skelPath = null;
    private transient String homeDirPath = null;
    
    public AddUser() 
    {
        super();
    }
    
    public void doCommand(Capabilities c)
    {
        super.doCommand(c);
        c.setExecutable(true);
    }
    
    public void doCommand(Execute e) 
    throws PersistenceException, AccessViolationException
    {
        // Interpret command parameters and check whether a person with the same login already exists:
        e.setSuccessful(true);   // be optimistic
        interpretParameters(e);
        if (!e.isSuccessful()) return;    // the result was set in interpretParameters()
        if (login == null)
        {
            e.setSuccessful(false);
            e.setResult("Add user failed: login must be specified\n" + usage(e.getParameters()));
            return;
        }
        e.setSuccessful(false);
        // Get the parent folder and check whether an object with the same name already exists:
        PersistenceManager pm = PersistenceManager.instance();
        SystemObject root = pm.load(ObjectIdentifier.USERS_FOLDER, true);
        if (root.findChild(login) != null)
        {
            e.setSuccessful(false);
            e.setResult("Add user failed: There exists already an user with the specified login name.\n" + usage(e.getParameters()));
            return;
        }
        // Create a new Person, add it to the parent folder and supply the default access rights:
        if (!RightsManager.instance().checkWrite(e.getUserId(), root))
        {
            e.setResult("The current user is not allowed to create user.");
            e.setSuccessful(false);
            return;
        }
        Person student = new Person();
        student.setName(login);
        student.setFirstName(firstName);
        student.setLastName(lastName);
        student.setLogin(login);
        if (password != null) student.setPassword(JCrypt.encrypt(password));
        student.setOwner(pm.load(e.getUserId()));
        student.setAcl(root);
        // Perform the operations in a transaction in order to be able to roll back in case of errors.
        pm.beginTransaction();
        boolean success = false;
        try 
        {
            // Add the object to the parent folder. If the home directory path was specified,
            // either create a Folder named after the login in the designated parent,
            // or copy the contents of the skeleton directory as new home directory.
            if (homeDirPath != null) 
            {
                student.setHomeDirectory(homeDirPath + "/" + login);
                root.addChild(student);
                if (skelPath == null) 
                {
                    /* Create a folder named after the new user.
                     */
                    Folder home = new Folder();
                    home.setName(login);
                    home.setOwner(student);
                    home.setAcl(homeParent);
                    homeParent.addChild(home);
                } 
                else 
                {
                    SystemPath sp = e.getCurrentPath();
                    Execute e2 = new Execute();
                    e2.setEnvironment(e.getEnvironment());
                    e2.setSession(e.getSession());
                    e2.setCurrentPath(sp);
                    e2.setSuccessful(true);
                    Stack params = new Stack();
                    params.push("void");    // placeholder for the command name
                    e2.setParameters(params);
                    Copy myCopy = new Copy();
                    params.push(skelPath);
                    params.push(homeDirPath + "/" + login);
                    params.push("-keeprights");
                    params.push("-owner");
                    params.push(login);
                    myCopy.doCommand(e2);
                    if (!e2.isSuccessful())
                    {
                        e.setResult("Add user failed: the home directory could not be created from the skeleton directory.");
                        return;
                    }
                }
            } 
            else 
            {
                root.addChild(student);
            }
            success = true;    // work fine
            e.setSuccessful(true);
        }
        finally 
        {
            pm.endTransaction(success);
        }
        e.setSuccessful(true);
    }
    
    private void interpretParameters(Execute e) throws PersistenceException
    {
        SystemPath sp = e.getCurrentPath();
        String cwd = sp.toString();
        List params = e.getParameters();
        Iterator iterator = params.iterator();
        boolean error = false;
        // Skip the command name if present:
        if (iterator.hasNext()) iterator.next();
        // Interpret parameters and set the options:
        while (iterator.hasNext() && !error)
        {
            String param = (String) iterator.next();
            if ("-f".equals(param))
            {
                if (iterator.hasNext()) this.firstName = (String) iterator.next();
                else error = true;
            }
            else if ("-l".equals(param))
            {
                if (iterator.hasNext()) lastName = (String) iterator.next();
                else error = true;
            }
            else if ("-login".equals(param))
            {
                if (iterator.hasNext()) this.login = (String) iterator.next();
                else error = true;
            }
            else if ("-pwd".equals(param))
            {
                if (iterator.hasNext()) password = (String) iterator.next();
                else error = true;
            }
            else if ("-home".equals(param))
            {
                if (iterator.hasNext())
                {
                    String path = (String) iterator.next();
                    try 
                    {
                        homeParent = sp.findObject(path, true);
                        sp.changeDirectory(path);
                        homeDirPath = sp.toString();
                        sp.changeDirectory(cwd);
                    } 
                    catch (InvalidPathException exc) 
                    {
                        error = true;
                    }
                } 
                else error = true;
            }
            else if ("-skel".equals(param))
            {
                if (iterator.hasNext())
                {
                    String path = (String) iterator.next();
                    try 
                    {
                        sp.changeDirectory(path);
                        skelPath = sp.toString();
                        sp.changeDirectory(cwd);
                    } 
                    catch (InvalidPathException exc) 
                    {
                        error = true;
                    }
                } 
                else error = true;
            }
            else error = true;
        }
        if (error || (params.size() < 2)) 
        {
            e.setSuccessful(false);
            e.setResult(usage(params));
        }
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
       return "Usage: " + ret + " -l LASTNAME -f FIRSTNAME -login LOGIN -pwd PASSWORD -home PATH -skel PATH";
    }
}
