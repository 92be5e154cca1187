package at.jku.fim.welearn.objects.winman;

import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.Task;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;

import org.apache.log4j.Logger;

/**
 * A collection of buttons for a set of objects.
 * 
 * <p>
 * This is the default implementation of a task bar for objects. It builds
 * references to switch to an object (as switchTo() on the window manager), to
 * stop it (as stop() on the window manager) or to start it (as start() on the
 * window manager).
 * </p>
 */
public class DefaultTaskBar extends SystemObject {
    static final long serialVersionUID = -301788677279214718L;
    private static Logger logger = Logger.getLogger(DefaultTaskBar.class);

    /**
     * Only operable. The operate output merely wraps this object, so nothing here can be browsed,
     * executed or streamed.
     */
    public void doCommand(Capabilities capabilities) {
	super.doCommand(capabilities);

	capabilities.setBrowsable(false);
	capabilities.setChgProperties(false);
	capabilities.setExecutable(false);
	capabilities.setOperable(true);
	capabilities.setStreamable(false);
    }

    public void doCommand(Operate operate) throws AccessViolationException, PersistenceException {
	// wrap an output element
	operate.setOutput(new SingleOutput(this));
    }

    /**
     * Constructs a task element.
     * 
     * <p>
     * The task element refers to the given object, includes icon and appearance
     * (label) for this object, and provides a stop button as closer.
     * </p>
     * 
     * @param op
     *            operate command object to get environment
     * @param so
     *            the object to represent in the task element
     * @return a task element configured for the given object
     */
    private Task getTask(Operate op, SystemObject so) {
	// build up the task structure
	Task task = new Task();

	// A null name still yields a visible, clickable label.
	task.setLabel(so.getName() == null ? "Untitled" : so.getName());

	// A missing icon is not fatal. The task is built without one and the failure is logged.
	try {
	    task.setIcon(Util.fetchIcon(op.getResourcePath(), so));
	} catch (Exception e) {
	    task.setIcon(null);
	    logger.error("Unable to retrieve the icon for the task bar item", e);
	}

	// Clicking the label sends a switch command to the window manager, and the closer below sends
	// a stop command.
	task.setReference(createSwitchToReference(op, so).toString());
	task.setTarget(WindowManager.TARGET_INNER);

	// build up the closer (an appropriate close icon)
	MenuItem closer = new MenuItem();

	// The resource path is prepended with no separator, so it must already end in one.
	Image closerImage = new Image(op.getResourcePath() + "standard/close_xp_blue_19x19.gif");
	closerImage.setAlternativeText("[X]");
	closer.setIcon(new Icon(closerImage));

	closer.setReference(createStopReference(op, so).toString());
	closer.setTarget(new Target(WindowManager.TARGET_INNER));

	task.setCloser(closer);

	return task;
    }

    /**
     * Addressed to the window manager's own instance taken from the active list. Only the oid is
     * sent, because no instance of the object exists yet.
     */
    ObjectInetReference createStartReference(Operate op, SystemObject toStart) {
	WindowManager windowManager = op.getEnvironment().getWindowManager();
	ObjectInetReference ref;

	ref = op.getReferenceFactory()
		.newObjectReference(windowManager.getOid(),
			op.getEnvironment().getActiveList().instance(windowManager.getSystemObject()));
	ref.addParameter(WindowManager.COMMAND_MONIKER, WindowManager.COMMAND_START);
	ref.addParameter(WindowManager.OBJECT_OID, toStart.getOid().toString());

	return ref;
    }

    /**
     * Switch and stop also send the instance number, since the same object may be active more than
     * once.
     */
    ObjectInetReference createSwitchToReference(Operate op, SystemObject toSwitch) {
	WindowManager windowManager = op.getEnvironment().getWindowManager();
	ObjectInetReference ref;

	ref = op.getReferenceFactory()
		.newObjectReference(windowManager.getOid(),
			op.getEnvironment().getActiveList().instance(windowManager.getSystemObject()));
	ref.addParameter(WindowManager.COMMAND_MONIKER, WindowManager.COMMAND_SWITCH);
	ref.addParameter(WindowManager.OBJECT_OID, toSwitch.getOid().toString());
	ref.addParameter(WindowManager.OBJECT_INSTANCE, String.valueOf(op.getEnvironment().getActiveList().instance(toSwitch)));

	return ref;
    }

    ObjectInetReference createStopReference(Operate op, SystemObject toStop) {
	WindowManager windowManager = op.getEnvironment().getWindowManager();
	ObjectInetReference ref;

	ref = op.getReferenceFactory()
		.newObjectReference(windowManager.getOid(),
			op.getEnvironment().getActiveList().instance(windowManager.getSystemObject()));
	ref.addParameter(WindowManager.COMMAND_MONIKER, WindowManager.COMMAND_STOP);
	ref.addParameter(WindowManager.OBJECT_OID, toStop.getOid().toString());
	ref.addParameter(WindowManager.OBJECT_INSTANCE, String.valueOf(op.getEnvironment().getActiveList().instance(toStop)));

	return ref;
    }
}
