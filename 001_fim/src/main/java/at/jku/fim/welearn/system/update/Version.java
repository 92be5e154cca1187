package at.jku.fim.welearn.system.update;

import at.jku.fim.welearn.objects.Shell;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.Environment;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**    
 *   WeLearn System Object - System Version Information
 * <br/><br/>
 * A System Object to store information about an installed WeLearn System's Version
 * that is comprised of a major, a minor, and a revision number as well
 * as an optional designation. This class acts as a generic super class for
 * the information about each WeLearn release; release specific update tasks
 * belong into a derived Version_&lt;major&gt;_&lt;minor&gt;_&lt;revision&gt;
 * class that overrides the update() method.
 ******************************************************************************/
public class Version extends SystemObject implements Comparable {

	/**
	 * Kept fixed so that serialized Version objects stay readable after this class changes.
	 */
	static final long serialVersionUID = 5433549548615623031L;
		
	private static final Logger logger = Logger.getLogger(Version.class);
	
	/**
	 * VERSION_PATH and VERSION_OBJECT name the location of the stored version object, as a folder
	 * and an object name.
	 */
	public static final String VERSION_PATH = "/system";
	public static final String VERSION_OBJECT = "version";
	
	protected int majorVersion;
	protected int minorVersion;	
	protected int revision;
	protected String designation;
	
	/**
	 * Both transient fields are not serialized, so they are null after restoring until
	 * setServletContext and setLog are called again.
	 */
	protected transient ServletContext servletContext = null;
	protected transient StringBuffer log = null;

	/**
	 * Constructor, creates an instance of the version class that is comprised
	 * of a major, a minor and as well of a revision version.
	 * 
	 * @param major the major number of the version.
	 * @param minor the minor number of the version.
	 * @param revision the revision number of the version.
	 */
	protected Version( int major, int minor, int revision ) {
		this( major, minor, revision, null );
	}
	
	/**
	 * Constructor, creates an instance of that class has major, a minor, as well
	 * as a revision version number together with an additional designation.
	 * 
	 * @param major the major number of the WeLearn version.
	 * @param minor the minor number of the WeLearn version.
	 * @param revision the revision number of the WeLearn version.
	 * @param designation the designation of the WeLearn version.
	 */
	protected Version( int major, int minor, int revision, String designation ) {
		majorVersion = major;
		minorVersion = minor;
		this.revision = revision;
		this.designation = designation;
	}

	/**
	 * Prepare the list of allowed or forbidden commands that are allowed for
	 * the implementing system object.
	 * 
	 * @param ability the list of allowed or forbidden commands.
	 */
	public final void doCommand(Capabilities ability) {
		// Only the operate command stays enabled, so the version can be viewed but not edited,
		// copied, browsed, executed or streamed.
		super.doCommand(ability);
		ability.setChgProperties(false);
		ability.setDuplicable(false);
		ability.setBrowsable(false);
		ability.setExecutable(false);
		ability.setOperable(true);
	    ability.setStreamable(false);
	}

	/**
	 * Perform the operate command.
	 * <br>
	 * When performed, the giver of the commands expects some sort of Graphical
	 * User Interface that will be rendered by the command manager.
	 * 
	 * @param op the Operate command to be performed.
	 */
	public final void doCommand(Operate op) {
		CommandManager mgr = CommandManager.fromSession(op.getSession());
		Application app = mgr.getApplication(op, this);
				
		// The window is built only on the first operate for this application; later operates reuse
		// it, so a changed version shows only in a new application.
		if (app.getMainWindow() == null) {
			Window main = createInterface();
			try {
				Pictogram p = Util.fetchPictogram(this);
				if (p != null) {
					main.setIcon(new ThemeResource("pictogram/" + p.getSmallImage()));
				}
			}
			catch (PersistenceException e) {
				// A missing or unreadable pictogram leaves the window without an icon, but the
				// window is still shown.
				logger.error(e);
			}
			app.setMainWindow(main);
		}
		mgr.handle(op, this);
	}

	/**
	 * Create the graphical user interface to be presented to the user when
	 * issuing an Operate command to the version information.
	 * 
	 * @return the main window that should be presented to the user.
	 */
	private Window createInterface() {
		Window main = new Window("WeLearn Version Information");
		Label info = new Label("Installed WeLearn Version", this.toString());
		main.addComponent(info);
		return main;
	}

	/**
	 * Check whether this version is newer than the version that is passed
	 * in as parameter.
	 * 
	 * @param thatVersion the version to be checked.
	 * @return true if this version is newer, else false.
	 */
	public final boolean isNewerThan( Version thatVersion ) {
		// Equal versions give false, because only a positive comparison counts as newer.
		return (this.compareTo(thatVersion) > 0);
	}
	
	/**
	 * Perform the update. Normally, when deriving this class, one would have to
	 * run one or several update scripts.
	 * 
	 * @return true if the update script was successful, else false.
	 */
	public boolean update() {
		// The base release has nothing to migrate; subclasses override this and return false to
		// report a failed step.
		return true;
	}
		
	/**
	 * Run the specified update script at the given location. The path is
	 * resolved relative to the servlet context if one is set.
	 * 
	 * @param relativeScriptPath the path to the shell to be run.
	 * @param log the log to record all messages to, maybe incomplete.
	 * @return true if the shell was successful performed, else false.
	 */
	protected boolean runUpdateScript( String relativeScriptPath, StringBuffer log ) {
		return runUpdateScript(relativeScriptPath, null, log);
	}

	/**
	 * Protected method to run any update-shell script with a parameter lists
	 * that is passed in as name/value pairs that will be added to the set
	 * of macros before the actual shell gets executed.
	 *  
	 * @param relativeScriptPath the actual shell to be executed.
	 * @param parameter the list of name/value parameter.
	 * @param log the log to store all outgoing messages to, might be partial.  
	 * @return true if the update process executed successfully.
	 */
	protected boolean runUpdateScript( String relativeScriptPath, Map parameter, StringBuffer log ) {
		// A null map becomes an empty one, so the macro loop below runs zero times.
		if (parameter == null) {
			parameter = new HashMap();
		}		
		if (servletContext != null) {
			// Without a servlet context, the path is used as given and resolved against the
			// process working directory.
			relativeScriptPath = servletContext.getRealPath(relativeScriptPath);
		}
	    File script = new File(relativeScriptPath);
		String scriptString = new String();
		try {
		    BufferedReader reader = new BufferedReader( new FileReader(script) );
		    try {
		    String line = reader.readLine();
		    while (line != null) {
			    // Every line ends in "\n" whatever the file used, so the shell always sees Unix
			    // line endings.
			    scriptString += line + "\n";
			    line = reader.readLine();
		    }
		    }
		    finally {
		        reader.close();
		    }
		}
		catch (FileNotFoundException e) {
			logger.error("update-script '" + relativeScriptPath + "' not found");
			return false;
		}
		catch (IOException e) {
			logger.error("error reading update-script", e);
			return false;		    			
		}
				
		// The script runs as the system user with the root folder as its current path.
		Environment env = new Environment();
		env.setUserId(ObjectIdentifier.USER_SYSTEM);
		Execute execute = new Execute();
		execute.setEnvironment(env);
		execute.setCurrentPath(new SystemPath(ObjectIdentifier.ROOT_FOLDER));
		List params = new ArrayList();
		params.add("shell");
		params.add(scriptString);
		execute.setParameters(params);
		Shell processor = new Shell();		
		// Add macro parameters
		Map macros = processor.getMacros();
		Iterator iterator = parameter.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next(); 
			macros.put(key, parameter.get(key));
		}
		try {
			// The log parameter, not the log field, receives the shell output. A null log only
			// skips the recording.
			processor.doCommand(execute);
			if (log != null) {
				log.append(processor.getLog());
			}
		}
		catch (Exception e) {
			logger.error(e);
			if (log != null) {
				// Shell output up to the exception is kept, so the log shows how far the script
				// got.
				log.append(processor.getLog());
			}
			return false;
		}
		
		// A script can finish without throwing and still fail; that outcome is only reported
		// through isSuccessful.
		if (!execute.isSuccessful()) {
			logger.error("error executing update-script: " + (String) execute.getResult());
			if (log != null) {
				log.append("\n\nError while running update script: " + execute.getResult());
			}
			return false;
		}
		return true;
	}
	
    /**
     * Create an appropriate Memento for this system object that can later
     * on be reinstantiated by calling the setMemento method.
     *
     * @return the created Memento.
     */
    public final Memento getMemento() {
    	Memento parent = super.getMemento();        
    	return new MyMemento(this, parent);
    }

    /**
     * Restore this system object from the given Memento and pass the
     * wrapped Memento on to the super class.
     *
     * @param memento the Memento that should now set anew. 
     */
    public final void setMemento( Memento memento ) {
        // Only mementos made by getMemento are accepted; any other Memento throws
        // ClassCastException.
        MyMemento myMemento = (MyMemento) memento;
        // Only the three numbers are restored here; the designation keeps the value this instance
        // already has.
        myMemento.restore(this);
        super.setMemento(myMemento.memento);
    }

	/**
	 * Update the log to be appended after a shell has been executed.
	 * 
	 * @param log the log to be set.
	 */
	public void setLog( StringBuffer log ) {
		this.log = log;
	}

	/**
	 * Set the servlet context for usage with deriving update classes that need
	 * a servlet context.
	 * 
	 * @param context the context to be set.
	 */
	public void setServletContext( ServletContext context ) {
		servletContext = context;
	}
	
	/**
	 * Return the servlet context in case derived classes may need to refer to
	 * the servlet context.
	 * 
	 * @return the servlet context.
	 */
	protected ServletContext getServletContext() {
		return servletContext;
	}
	
	/**
	 * Return the log to be appended after a shell has been executed.
	 * 
	 * @return the log to be set.
	 */
	public StringBuffer getLog() {
		return log;
	}
	
	/**
	 * Return a readable representation of this version, including the
	 * designation if one is set.
	 */
	public String toString() {
		// For example, 2.1.0 with designation "beta" gives "WeLearn v.2.1.0 beta"; without one it
		// gives "WeLearn v.2.1.0".
		return "WeLearn v." + majorVersion + "." + minorVersion + "." + revision + 
		(designation == null ? "" : " " + designation);
	}

    /**    
     * A Memento that stores the current process version. 
     */
    private static class MyMemento implements Memento {
        
        private int majorVersion;
        private int minorVersion;
        private int revision;
        private Memento memento;

        /**
         * Constructor, creates an instance of that class with the version
         * numbers of the given version and the super class Memento.
         * 
         * @param version this current version instance.
         * @param memento the current system object Memento
         */
        private MyMemento( Version version, Memento memento ) {
        	this.memento = memento;
            this.majorVersion = version.majorVersion;
            this.minorVersion = version.minorVersion;
            this.revision	  = version.revision;
        }

        /**
         * Restore the version numbers of the given version from this Memento.
         * 
         * @param version this current version instance.
         */
        private void restore( Version version ) {
        	version.majorVersion = this.majorVersion;
        	version.minorVersion = this.minorVersion;
        	version.revision	 = this.revision;        	
        }
    }

    /**
     * Compare this version number of the release (comprised of major-, minor- 
     * and revision number as well as a (maybe supressed) designation with the
     * one passed in as the parameter.
     * <br><br>
     * The single elements of the version are compared with a greater scaling 
     * on the major-, a lower scaling on the minor- and the lowest on the
     * revision version. Last compared the designation. The higher the 
     * version the higher becomes the diffenence.
     * 
     * @param object the object to be compared, must be a Version instance.
     */
    public final int compareTo( Object object ) {
        // Passing anything but a Version throws ClassCastException.
        Version other = (Version) object;
        // Weighted key: 2.1.0 is 20100 and 2.0.5 is 20005, a difference of 95. The order only
        // follows the components while minor and revision stay below 100.
        int crit1 = this.majorVersion * 10000 + this.minorVersion * 100 + this.revision;
        int crit2 = other.majorVersion * 10000 + other.minorVersion * 100 + other.revision;
        int result = crit1 - crit2;
        if (result != 0) {
            return result;
        }
        
        // A designated version ranks above the same numbers without one. Two designations are
        // compared as strings.
        if (this.designation != null) {
        	if (other.designation == null) {
        		return 1;
        	}
        	return this.designation.compareTo(other.designation);
        }
        else {
        	return (other.designation == null) ? 0 : -1;
        }
    }    

}
