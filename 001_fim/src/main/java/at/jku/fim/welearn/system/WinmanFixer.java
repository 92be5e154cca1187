package at.jku.fim.welearn.system;

import at.jku.fim.welearn.objects.Shell;
import at.jku.fim.welearn.objects.winman.DefaultWindowManager;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.persistence.disk.DiskManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Execute;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationFactory;

/**
 * This class is a small utility used to replace the Window Manager object.  It simply recreates
 * the object with the specified ID at the usual location, i.e., in the /system/ directory as a
 * winman.  It also executes a shell script to set rights on it.
 */
public class WinmanFixer {
	
	private static final String DEFAULT_WINDOW_MANAGER = "/system/winman";
	
	/**
	 * Locking timeout used when the configuration has no main.persistence.locking_timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 5000;
	
	private static final String USER_CONFIG_FILENAME = "user.config";

	private static final String MAIN_CONFIG_FILENAME = "config.xml";

	private Configuration configuration;
	
	/**
	 * Instances are created only by main.
	 */
	private WinmanFixer() { }
	
	
	/**
	 * The constructor is private, so only WinmanFixer can create keys to pass to specialObject.
	 */
	public class AccessKey {
		private AccessKey() { }
	}
	
	private void fixWinman(String oid) throws Exception {
		SystemObject systemFolder = null;
	
		// 1. Get System folder
		SystemPath sp = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		// A mutable instance is needed because a child is added to it below.
		systemFolder = sp.findObject("/system", true);
		
		// 2. Create Window Manager
		AccessKey ak = new AccessKey();
	    // Created with the identifier from the command line rather than a newly generated one.
	    DefaultWindowManager winman = (DefaultWindowManager)SystemObject.specialObject(
    		DefaultWindowManager.class, 
			new ObjectIdentifier(oid), 
			ak);
	    winman.setName("winman");
		winman.setOwner(PersistenceManager.instance().load(ObjectIdentifier.USER_SYSTEM));
		winman.setAcl(systemFolder);

		// Name and owner are set before the object is linked into /system.
		systemFolder.addChild(winman);
		
		// 3. Execute shell call
		String program = "shell";
		// Each line is one shell command. The path must match the name set above and its location
		// under /system.
		String param   = "changeright -what \"/system/winman\" -ownacl\n" +
						 "changeright -what \"/system/winman\" -group   \"/groups/Administrators\"  "+
										"-reset  rwxv\n" + 
						 "changeright -what \"/system/winman\" -group   \"/groups/Administrators\"  " +
										"-reset  chgrights\n" +
						 "changeright -what \"/system/winman\" -group   \"/groups/Users\"           " +
				        	  			"-reset  rwxv\n" + 
						 "changeright -what \"/system/winman\" -group   \"/groups/Users\"" +
		        	  					"\t\t     -reset  chgrights\n";
		
		Environment        env     = null;
		env = new Environment();
		// Runs as the system user so that changing rights is permitted.
		env.setUserId(ObjectIdentifier.USER_SYSTEM);
		Execute cmd=new Execute();
		cmd.setEnvironment(env);
		cmd.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		List params = new ArrayList();
		
		params.add(program);
		params.add(param);
		cmd.setParameters(params);
		
		Shell shell=new Shell();
		shell.doCommand(cmd);
		
		// A failed script is reported through an exception carrying the command's result.
		if (!cmd.isSuccessful()) { 
			throw new Exception("Error executing script: " + 
					  (String)cmd.getResult());
		} 
	}
	
	/**
	 * Paths are relative to the working directory. The user configuration is only checked for
	 * existence; only system/config.xml is parsed.
	 */
	private void loadConfiguration() throws InvalidConfigurationException {
        // try to find the WeLearn user configuration file
        File confDir = new File("conf");
        File userConfFile = new File(confDir, USER_CONFIG_FILENAME);
        if (!userConfFile.exists()) {
            throw new InvalidConfigurationException("Unable to find the user configuration file: "
                    + userConfFile.toString());
        }

        // parse the main configuration file
        File systemDir = new File("system");
        ConfigurationFactory configFactory = new ConfigurationFactory();
        File mainConfFile = new File(systemDir, MAIN_CONFIG_FILENAME);
        if (!mainConfFile.exists()) {
            throw new InvalidConfigurationException("Unable to load configuration file: "
                    + mainConfFile.getAbsolutePath());
        }
        try {
            configFactory.setConfigurationURL(mainConfFile.toURL());
        }
        catch (MalformedURLException e) {
            throw new InvalidConfigurationException("Unable to load configuration file: "
                    + mainConfFile.getAbsolutePath(), e);
        }

        Configuration configuration;
        try {
            configuration = configFactory.getConfiguration();
        }
        catch (ConfigurationException e) {
            throw new InvalidConfigurationException("Unable to load configuration file: "
                    + mainConfFile.getAbsolutePath(), e);
        }
        
        // The field is assigned only after parsing succeeded.
        this.configuration = configuration;
	}

    
    /**
     * Initializes the PersistenceManager with the values from the main configuration file.
     * 
     * @throws ServletException if the creation of the {@link at.jku.fim.welearn.persistence.disk.DiskManager DiskManager}
     * 		caused a {@link PersistenceException}.
     */
    private void initPm() throws ServletException {
        // Returns at once if already initialized, leaving the existing settings in place.
        if (PersistenceManager.isInitialized())
            return;

        // Reads the configuration, so loadConfiguration must run first.
        File persistencePath = new File(configuration.getString("main.persistence.path"));
        boolean caching = configuration.getBoolean("main.persistence.cache");
        DiskManager basicIo;
        try {
            basicIo = new DiskManager(persistencePath);
            basicIo.setCachingEnabled(caching);
        }
        catch (PersistenceException e1) {
            throw new ServletException("Error initializing PersistenceManager", e1);
        }
        

        // Falls back to 5000 when the key is absent.
        int lockingTimeout = configuration.getInt("main.persistence.locking_timeout",
                DEFAULT_TIMEOUT);
        
        PersistenceManager.setBasicIo(basicIo);
        PersistenceManager.setLockingTimeout(lockingTimeout);
    }

    
    /**
     * Main method - entry point of the WinmanFixer
     * @param args command line arguments; the first one is the oid of the new window manager
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception {
		
		// usage: WinmanFixer <oid>
    	if (args.length < 1) {
    		// Only the first argument is used; any further ones are ignored.
    		System.err.println("Usage:\n" +
    				"\tWinmanFixer <oid>\n\n");
    		return;
    	}
		
    	WinmanFixer fixer = new WinmanFixer();
    	
		// initialize
    	fixer.loadConfiguration();
		fixer.initPm();
		fixer.fixWinman(args[0]);
		
		System.out.println("Completed successfuly.");
	}
	
}
