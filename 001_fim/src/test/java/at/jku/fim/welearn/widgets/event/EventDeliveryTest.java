/*
 * Checks EventManager and EventRouter. handleEvents passes request parameters only to enabled
 * components whose name, "wWdg_" plus the id, appears in them, and it runs a component's
 * dependencies first. An exception from one component is recorded on it as a SystemError, and the
 * other components still run. The router calls listener methods by name, passing the event when an
 * overload takes it and nothing when the method has no parameters.
 */
package at.jku.fim.welearn.widgets.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.jku.fim.welearn.widgets.terminal.SystemError;
import at.jku.fim.welearn.widgets.ui.AbstractComponent;
import at.jku.fim.welearn.widgets.ui.AbstractComponentContainer;
import at.jku.fim.welearn.widgets.ui.AbstractField;
import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Request parameters reach the components they name, in dependency order, and listeners are called by name.
 */
public class EventDeliveryTest {

	/**
	 * Components in the order their handleParameters ran.
	 */
	private final List handled = new ArrayList();

	private class Part extends AbstractField {
		boolean fails;

		public String getComponentType() {
			return "textfield";
		}

		public void handleParameters(Map parameters) {
			handled.add(this);
			if (fails) {
				throw new IllegalStateException("bad input");
			}
		}
	}

	/**
	 * The container keeps its own child list because it must supply getComponentIterator.
	 */
	private static class Box extends AbstractComponentContainer {
		private List children = new ArrayList();

		public String getComponentType() {
			return "box";
		}

		public void addComponent(Component c) {
			children.add(c);
			super.addComponent(c);
		}

		public Iterator getComponentIterator() {
			return children.iterator();
		}
	}

	private static String name(Component c) {
		return "wWdg_" + c.getID().toStringForm();
	}

	@Test
	public void parametersReachTheirComponentsInDependencyOrder() {
		Box root = new Box();
		Part button = new Part();
		Part table = new Part();
		Part other = new Part();
		// "c7" must not take the parameters of "c70"
		Part prefix = new Part();
		Part longer;
		// Creates throwaway parts until one's id string is the prefix part's id with a 0 appended;
		// only the last of them is added to the tree.
		do {
			longer = new Part();
		} while (!longer.getID().toStringForm().equals(prefix.getID().toStringForm() + "0"));
		root.addComponent(button);
		root.addComponent(table);
		root.addComponent(other);
		root.addComponent(prefix);
		root.addComponent(longer);
		button.dependsOn(table);
		// The dependency makes table run before button, even though table then throws.
		table.fails = true;

		Map params = new HashMap();
		params.put(name(button), "true");
		params.put(name(table) + "_value", "3");
		params.put(name(other) + "-year", "2008");
		params.put(name(longer) + "_value", "x");
		// Disabled, so its "-year" parameter is expected to be ignored.
		other.setEnabled(false);
		new EventManager().handleEvents(params, root);

		// table, button and longer ran; other is disabled, and prefix got no parameter of its own.
		assertEquals(3, handled.size());
		assertTrue(handled.indexOf(table) < handled.indexOf(button));
		assertTrue(handled.contains(longer));
		assertTrue(table.getErrorMessage() instanceof SystemError);
		assertEquals("bad input", ((SystemError) table.getErrorMessage()).getCause().getMessage());
	}

	public static class Target {
		List calls = new ArrayList();

		public void refilter() {
			calls.add("refilter");
		}

		public void openFile(EventObject other) {
			calls.add("other");
		}

		public void openFile(Component.Event event) {
			calls.add("event");
		}

		public void fail(Component.Event event) {
			throw new IllegalArgumentException("refused");
		}
	}

	@Test
	public void listenersAreCalledByNameWithOrWithoutTheEvent() {
		AbstractComponent source = new Part();
		Target target = new Target();
		EventRouter router = new EventRouter();
		router.addListener(Component.Event.class, target, "refilter");
		router.addListener(Component.Event.class, target, "openFile");

		// Trace: this event reaches refilter and the openFile(Component.Event) overload. The plain
		// EventObject reaches no listener registered for Component.Event. After the removal only
		// openFile runs.
		router.fireEvent(new Component.Event(source));
		router.fireEvent(new EventObject(source));
		router.removeListener(Component.Event.class, target, "refilter");
		router.fireEvent(new Component.Event(source));

		assertEquals("[refilter, event, event]", target.calls.toString());

		router.addListener(Component.Event.class, target, "fail");
		try {
			// The listener's exception comes back with its own type and message.
			router.fireEvent(new Component.Event(source));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("refused", e.getMessage());
		}
	}

}
