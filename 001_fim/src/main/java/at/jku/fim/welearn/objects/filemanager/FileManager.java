/*
 * Serves a file explorer as a system object. The constructor loads the root folder into a
 * reference owned by this object. An Operate request that has no "ofm" parameter and is not a
 * widget request gets an outer frame whose reference points back here with "ofm"="show". Every
 * other Operate request, and each GetStream request, is passed to the session's CommandManager.
 * Before that hand-off, Operate makes sure the application has a window named "FILEMANAGER" and
 * applies any "mncd" directory to it. getMemento wraps the superclass memento together with the
 * root reference's memento, and setMemento expects that wrapper back.
 */
package at.jku.fim.welearn.objects.filemanager;

import at.jku.fim.welearn.objects.filemanager.util.SystemObjectManagerWindow;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.SystemObjectReference;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class FileManager extends SystemObject {
	
    static final long serialVersionUID = 1345936305248304280L;
	private static final Logger LOGGER = Logger.getLogger(FileManager.class);
	/**
	 * Request parameter that marks the inner frame request; when it is missing on a non-widget
	 * request, the outer frame is built instead.
	 */
	private static final String FILEMANAGER = "ofm";
    private static final String OUTER_FRAME = "ofm_outer";

    /**
     * Set once in the constructor and carried through MyMemento; every window made by
     * createMainWindow is rooted at the object it points to.
     */
    private SystemObjectReference rootReference;

    /**
     * Loads the root folder and wraps it in a reference owned by this object. Persistence and
     * access errors are logged and rethrown as IllegalStateException.
     */
    public FileManager() {

    	final PersistenceManager persistenceManager = PersistenceManager.instance();

    	try {
			SystemObject rootFolder = persistenceManager.load(ObjectIdentifier.ROOT_FOLDER);
	        rootReference = new SystemObjectReference(this);
	        rootReference.set(rootFolder);

		} catch (PersistenceException e) {
			LOGGER.error(e);
			throw new IllegalStateException(e);
		} catch (AccessViolationException e) {
			LOGGER.error(e);
			throw new IllegalStateException(e);
		}
    }



    /**
     * Keeps whatever the superclass sets and additionally marks the object as operable.
     */
    public void doCommand(Capabilities capabilities) {
    	super.doCommand(capabilities);
    	capabilities.setOperable(true);
	}

	/**
	 * Works in two steps: the first request yields only the frame, and the frame's reference
	 * carries "ofm"="show", so the follow-up request takes the else branch and reaches the command
	 * manager.
	 */
	public void doCommand( Operate operate )
		throws AccessViolationException, PersistenceException 
	{
        String fileManager = operate.getParameter(FILEMANAGER);

        if( fileManager == null && !Util.isWidgetRequest( operate ) ) {
			MultiOutput multiOutput = new MultiOutput(this);
			multiOutput.setTitle("Explorer");
			multiOutput.setVertical(true);
			multiOutput.setBordered(false);
			MultiOutputPart multiOutputPart = new MultiOutputPart();
			multiOutputPart.setResizable(false);
            multiOutputPart.setSize("100%,0");
			multiOutputPart.setName(OUTER_FRAME);

			ObjectInetReference outerFrameRef = operate.newObjectReference();
            outerFrameRef.addParameter( FILEMANAGER, "show" );

			// The start directory is passed on to the frame request.
			String directory = operate.getParameter("mncd");
			if(directory != null && directory.length() > 0) {
				outerFrameRef.addParameter("mncd",directory);
			}

            CommandManager.addWindowUpdating(outerFrameRef);
			multiOutputPart.setInetReference(outerFrameRef);
			multiOutput.addPart(multiOutputPart);
			operate.setOutput(multiOutput);

		} else {
            // Window setup happens before handle is called, so the handler always finds a
            // "FILEMANAGER" window in the application.
            CommandManager commandManager = CommandManager.fromSession( operate.getSession() );

            Application application = commandManager.getApplication( operate, this );
            // The lookup and creation run under the application's lock, so two concurrent requests
            // for the same application cannot both find no window and each create one.
            synchronized (application) {
                Window main = application.getWindow("FILEMANAGER");
                if (main == null) {
                    main = createMainWindow();
                    application.setMainWindow(main);
                }
            }
			String directory = operate.getParameter("mncd");
			// A missing or empty "mncd" leaves the window's current directory untouched.
			if(directory != null && directory.length() > 0) {
				Window window = application.getWindow("FILEMANAGER");
				if(window != null) {
					// If the window registered under "FILEMANAGER" is some other kind, every
					// window is removed and replaced by a fresh manager window opened at the
					// requested directory.
					if(window instanceof SystemObjectManagerWindow) {
						((SystemObjectManagerWindow) window).setCurrentDirectory(directory);
					} else {
						// Walks a copy of the window collection, so removing windows does not
						// change the collection being iterated.
						for(Iterator i = new LinkedList(application.getWindows()).iterator(); i.hasNext();) {
							application.removeWindow((Window) i.next());
						}
						
						SystemObjectManagerWindow managerWindow = createMainWindow();
						application.setMainWindow(managerWindow);
						managerWindow.setCurrentDirectory(directory);
					}
				}
			}

			commandManager.handle( operate, this );
		}
	}

	/**
	 * The name set here is the key that doCommand uses to look the window up, so the two must
	 * match.
	 */
	private SystemObjectManagerWindow createMainWindow() throws PersistenceException
	{
        SystemObjectManagerWindow window = new SystemObjectManagerWindow("Explorer", rootReference.get());
        window.setName("FILEMANAGER");
        window.setIcon( new ExternalResource( "resources/filemanager/filemanager.gif" ) );
		return window;
	}

	/**
	 * Stream requests skip the window setup and go straight to the session's command manager.
	 */
	public void doCommand( GetStream getStream ) throws PersistenceException, AccessViolationException
	{
		CommandManager commandManager = CommandManager.fromSession( getStream.getSession() );
		commandManager.handle( getStream, this );
	}
	
	/**
	 * Casts without checking, so any memento not produced by getMemento throws ClassCastException;
	 * the root reference is restored before the superclass state.
	 */
	public void setMemento(Memento memento) {
		MyMemento myMemento = (MyMemento) memento;
		myMemento.restore(this);
		super.setMemento(myMemento.memento);
	}

	public Memento getMemento() {
		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}

	/**
	 * Pairs the superclass memento with a snapshot of the root reference, taken when the wrapper
	 * is constructed.
	 */
	private static class MyMemento implements Memento {
		private Memento memento;
		private Memento rootRefferenceMemento;

		private MyMemento(FileManager fileManager, Memento memento) {
			this.memento = memento;
			this.rootRefferenceMemento = fileManager.rootReference.getMemento(); 
		}
		
		private void restore(FileManager fileManager) {
			fileManager.rootReference.setMemento(this.rootRefferenceMemento);
		}
	}
}
