package at.jku.fim.welearn.objects.winman;

import at.jku.fim.welearn.objects.HelloWorld;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A collection of buttons for a set of objects.
 * 
 * <p>
 * This is a simple implementation of an objects task bar. In contrast to other
 * implementations this task bar does not provide a task element but simple
 * links to represent an object.
 * </p>
 * 
 * <p>
 * The first link allows the start of the first child object, the following
 * links switch to an active object and the X stops the object (if you choose
 * more than one object to start within a session additional links for all
 * started objects are provided).
 * </p>
 */
public class SimpleTaskBar extends SystemObject {

    static final long serialVersionUID = 7606360193095188547L;
    private static final Logger logger = Logger.getLogger(SimpleTaskBar.class);

    // create a default object
    public SimpleTaskBar() {
	SystemObject hello_world = new HelloWorld();

	try {
	    hello_world.setName("Hello World");
	    addChild(hello_world);
	} catch (Throwable e) {
	    // setName and addChild failures surface unchecked because this constructor declares no
	    // exceptions.
	    throw new RuntimeException(e);
	}
    }

    public void doCommand(Capabilities capabilities) {
	super.doCommand(capabilities);

	capabilities.setOperable(true);
	capabilities.setExecutable(false);
	capabilities.setChgProperties(false);
	capabilities.setStreamable(false);
    }

    public void doCommand(Operate operate) throws AccessViolationException, PersistenceException {
	// reload this object's state
	PersistenceManager.instance().refresh(this);
	SingleOutput outputElement = new SingleOutput(this);
	Link link;

	// build a preface
	outputElement.addElement(new Text("<<< "));

	// build the link to start the first child and add it to the output
	link = new Link();
	// Requires at least one child. Only the first child gets a start link, and any others are
	// never shown here.
	SystemObject object = getChildren().iterator().next();
	link.setElement(new Text(object.getName() == null ? "Untitled" : object.getName()));
	link.setReference(createStartReference(operate, object).toString());
	link.setTarget(new Target(WindowManager.TARGET_INNER));

	outputElement.addElement(link);

	// build an epilogue
	outputElement.addElement(new Text(" >>>"));

	WindowManager windowManager = operate.getEnvironment().getWindowManager();
	Collection<SystemObject> availableObjects = operate.getEnvironment().getActiveList().getActiveObjects();

	// The window manager is itself in the active list. Removing it keeps it from getting a button
	// of its own.
	availableObjects.remove(windowManager.getSystemObject());

	SystemObject mainObject = windowManager.getMainObject();

	// build the remaining structure
	for (SystemObject hit : availableObjects) {
	    // Identity comparison. The main object gets a plain label plus stop link, because
	    // switching to it would change nothing.
	    if (hit == mainObject) {
		outputElement.addElement(getSelectedObjectButton(operate, hit));
	    } else {
		outputElement.addElement(getAvailableObjectButton(operate, hit));
	    }
	}

	// set the output
	operate.setOutput(outputElement);
    }

    /**
     * Renders as " (Name [X] ) ", with the name linking to switch and X linking to stop.
     */
    private OutputElement getAvailableObjectButton(Operate op, SystemObject hit) {
	Link switchTo = new Link();
	switchTo.setElement(new Text(hit.getName() == null ? "Untitled" : hit.getName()));
	switchTo.setReference(createSwitchToReference(op, hit).toString());
	switchTo.setTarget(new Target(WindowManager.TARGET_INNER));

	Link stop = new Link();
	stop.setElement(new Text("X"));
	stop.setReference(createStopReference(op, hit).toString());
	stop.setTarget(new Target(WindowManager.TARGET_INNER));

	Container container = new Container();
	container.addElement(new Text(" ("));
	container.addElement(switchTo);
	container.addElement(new Text(" ["));
	container.addElement(stop);
	container.addElement(new Text("] ) "));

	return container;
    }

    /**
     * Same layout as the available-object button, but the name is plain text.
     */
    private OutputElement getSelectedObjectButton(Operate op, SystemObject hit) {
	// just add a text tag to the output
	Text asText = new Text(hit.getName() == null ? "Untitled" : hit.getName());

	Link stop = new Link();
	stop.setElement(new Text("X"));
	stop.setReference(createStopReference(op, hit).toString());
	stop.setTarget(new Target(WindowManager.TARGET_INNER));

	Container container = new Container();
	container.addElement(new Text(" ("));
	container.addElement(asText);
	container.addElement(new Text(" ["));
	container.addElement(stop);
	container.addElement(new Text("] ) "));

	return container;
    }

    /**
     * Start sends only OBJECT_OID. Switch and stop add OBJECT_INSTANCE taken from the active list.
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
