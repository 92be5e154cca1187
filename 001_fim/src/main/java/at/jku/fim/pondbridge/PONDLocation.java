package at.jku.fim.pondbridge;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;
import at.jku.fim.welearn.widgets.util.SystemObjectPropertyPanel;

import org.apache.log4j.Logger;

/**
 * This system object stores the URL to the POND agent system.
 */
public class PONDLocation extends SystemObject {

    /**
     * Fixed so that stored serialized instances stay readable after compatible changes to this
     * class.
     */
    static final long serialVersionUID = -4115504853917177603L;
    
	private String pondLocation = "http://localhost:8090/services/";
	/**
	 * Not serialized. After loading, window and label are null and are rebuilt on the next Operate
	 * command.
	 */
	private transient Window window = null;
	private transient Label label = null;
	
	/** This object's class logger. */
    private static final Logger logger = Logger.getLogger(PONDLocation.class);
    
	/**
	 * This <code>doCommand</code>-method will be called to show what
	 * operations can be applied to an object. In the case of this 
	 * <code>PondLocation</code> instance, we can only operate on this
	 * object and not execute it.
	 * @see #doCommand(Operate)
	 * @see SystemObject#doCommand(Capabilities)
	 * 
	 * @param cmd the <code>Capabilities</code> command
	 */
	public void doCommand(Capabilities cmd) {
		// The superclass sets its flags first; the three calls below then override them for this
		// object.
		super.doCommand(cmd);
		
		cmd.setOperable(true);
		cmd.setExecutable(false);
		cmd.setChgProperties(true);
	}
	
	/**
	 * By this <code>doCommand</code> we actually operate on this
	 * POND location object. A standard <code>window</code> will be
	 * created and set as the main window. It does simply
	 * show the location to the POND agent system.
	 * 
	 * @param cmd the <code>Operate</code> command
	 */
	public void doCommand(Operate cmd) 
			throws AccessViolationException, PersistenceException {
		// First we load the most recent version of this object
		// and then proceed with the operation.
		PersistenceManager pm = PersistenceManager.instance();
		// Refresh before building the text so the label shows the location last stored, not a
		// stale in-memory copy.
		pm.refresh(this);
		
		CommandManager cman = CommandManager.fromSession(cmd.getSession());

        // The window is created once per in-memory instance. label is set in the same block, so it
        // is non-null whenever window is.
        if (window == null) {
            window = new Window("POND Location");
            cman.getApplication(cmd, this).setMainWindow(window);
            label = new Label();
            window.addComponent(label);
        }

        String s = "The POND agentsystem is at the URL: " + pondLocation;
        // Set on every call so that a location changed since the window was built is still
        // displayed.
        label.setValue(s);
            
		cman.handle(cmd, this);
	}
	
	/**
	 * Creates the form in the properties dialog to input the location
	 * of the POND agent system. 
	 *
	 * @param dialog the dialog to create the form in
	 * @throws PersistenceException if an error occurs while accessing persistent storage
	 * @throws AccessViolationException if an operation is not supported by the object
	 */
	public void addObjectProperties(PropertiesDialog dialog) 
			throws PersistenceException, AccessViolationException {
		
		super.addObjectProperties(dialog);
		
		// "PONDLocation" is the bean property name of getPONDLocation/setPONDLocation; JavaBeans
		// keeps such a name unchanged when its first two letters are upper case.
		Form form = dialog.createBeanPropertySet(new String[]{"PONDLocation"});
		// Accepts values of 1 to 100 characters.
		StringValidator v = new StringValidator(1, 100, false, null);
		form.getField("PONDLocation").addValidator(v);
		form.getField("PONDLocation").setCaption("POND URL: ");
		
		dialog.addProperties("POND Location Properties", form);
	}
	
	/**
	 * This <code>doCommand</code> is handled by a form, which may be
	 * invoked when the user selects the properties dialog.
	 * @param cmd the command that is supposed to alter this object
	 */
	public void doCommand(ChangeProperties cmd) 
			throws PersistenceException, AccessViolationException {

	    // One properties window per object, e.g. an oid printing as 42 gives "42_props". The
	    // lookup below reuses that window on later commands instead of adding another.
	    String winnam = getOid().toString() + "_props";
	    
		// The following lines create the dialog which lets
		// you input the new properties.
		CommandManager cman = CommandManager.fromSession(cmd.getSession());
		Application app = cman.getApplication(cmd, this);
		Window w = app.getWindow(winnam);
		if (w == null) {
		    w = new Window(winnam);
		    w.setName(winnam);
		    w.setWidth(500);
		    w.setHeight(450);
		    w.setBorder(Window.BORDER_NONE);
		    app.addWindow(w);
		    
		    // Only the POND location is edited here.

			SystemObjectPropertyPanel p = 
			        new SystemObjectPropertyPanel(mutableInstance());
			p.addProperties("POND location", p.createBeanPropertySet(new String[]{"PONDLocation"}));
			w.addComponent(p);
		}
		
		cman.handle(cmd, this);
	}
	
	public String getPONDLocation() {
		return pondLocation;
	}
	
	public void setPONDLocation(String location)
		throws PersistenceException, AccessViolationException {
		
		PersistenceManager pm = PersistenceManager.instance();
		if (!location.endsWith("/"))
			location += "/";
		if (!location.startsWith("http://") && !location.startsWith("https://"))
			location = "http://" + location;
		pm.beginTransaction();
		boolean success = false;
		try  {
			// The field is assigned only after the lock succeeds. If lock throws, success stays
			// false and the transaction ends unsuccessfully.
			pm.lock(this);
			pondLocation = location;
			success = true;
		} finally {
			pm.endTransaction(success);
		}
	}

	/**
	 * This POND location object has a memento.
	 * @return a memento for this POND location object
	 */
	public Memento getMemento() {
		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}
	
	/**
	 * Copies all properties from the given memento to this
	 * POND location object.
	 * @param memento the memento with the properties
	 */
	public void setMemento(Memento memento) {
		// Accepts only mementos made by getMemento of this class; any other type throws
		// ClassCastException.
		MyMemento m = (MyMemento) memento;
		m.restore(this);
		super.setMemento(m.memento);
	}
	
	/**
	 * This memento keeps the state of the object in the most
	 * flat pack.
	 * 
	 */
	private static class MyMemento implements Memento {
		private String pondLocation;
		private Memento memento;
		
		private MyMemento(PONDLocation server, Memento mem) {
			memento = mem;
			// Strings are immutable, so sharing the reference keeps the snapshot unchanged.
			pondLocation = server.pondLocation;
		}
		
		private void restore(PONDLocation server) {
			server.pondLocation = pondLocation;
		}
	};
	
	/**
	 * This <code>toString</code> method returns the description of this
	 * POND location instance.
	 * @return a text description of this object
	 */
	public String toString() {
		String s = super.toString();
		s += " POND location=\"" + pondLocation + "\"";
		return s;
	}
}
