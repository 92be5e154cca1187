package at.jku.fim.welearn.widgets.event;

import at.jku.fim.welearn.widgets.terminal.SystemError;
import at.jku.fim.welearn.widgets.ui.AbstractField;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.ComponentContainer;
import at.jku.fim.welearn.widgets.ui.CustomComponent;
import at.jku.fim.welearn.widgets.ui.Form;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Event processor that delivers request parameters to the Components.
 * <p>
 * The EventManager
 * <ul>
 * <li>processes all objects that can handle events, by recursively asking all widget elements whether they are relevant
 * for the current event parameters or not and sending the event parameters to the {@code handleParameters} method of
 * those widgets that are relevant
 * <li>sorts the relevant widgets by their dependencies, so that the {@code handleParameters} method of a widget is
 * invoked after those of the widgets it depends on.
 * </ul>
 */
public class EventManager {

	/**
	 * The Logger used for logging
	 */
	private static final Logger LOGGER = Logger.getLogger(EventManager.class);

	/**
	 * Creates an EventManager.
	 */
	public EventManager() {
		// do nothing
	}

	/**
	 * Processes all request parameters, by recursively asking all widget elements whether they are relevant for the
	 * current event parameters or not and sending the event parameters to the {@code handleParameters} method of those
	 * widgets that are relevant. If the {@code handleParameters} method of an {@code AbstractField} throws an exception,
	 * it will be shown as component error attached to the field.
	 *
	 * @param params
	 *            Map holding name/value pairs of event parameters
	 * @param root
	 *            root component to which the parameters will be matched
	 */
	public void handleEvents(Map params, Component root) {
		// With no parameters or no tree to search, no handler is called.
		if (params == null || params.isEmpty() || root == null) {
			return;
		}

		// 1. find all widgets that have direct dependencies to params
		Set widgets = new HashSet();
		// The set removes duplicates but keeps no tree order. Step 2 orders the widgets by
		// dependencies only.
		findWidgetsWithEvents(widgets, params, root);

		// 2. sort found widgets respecting their dependencies
		List sortedWidgets = getDependencySortedWidgets(widgets);

		// 3. call handleParameters for all relevant widgets
		Component currentComponent = null;
		for (Iterator i = sortedWidgets.iterator(); i.hasNext();) {
			currentComponent = (Component) i.next();
			// A failing handler is logged and does not stop the remaining widgets from receiving
			// the parameters.
			try {
				currentComponent.handleParameters(params);
			} catch (Exception e) {
				LOGGER.warn("While " + currentComponent + " was handling request parameters", e);
				// Only fields can show the error. Exceptions from other component types are only
				// logged.
				if (AbstractField.class.isAssignableFrom(currentComponent.getClass())) {
					AbstractField f = (AbstractField) currentComponent;
					// An existing SystemError is attached as it is, and anything else is wrapped.
					if (e instanceof SystemError) {
						f.setComponentError((SystemError) e);
					} else {
						f.setComponentError(new SystemError(e));
					}
				}
			}
		}

	}

	/**
	 * Find all components and subcomponents that are relevant for the specified parameters and add them to the
	 * specified widgets set.
	 *
	 * @param widgets
	 *            Set holding all components that are relevant for the specified parameters.
	 * @param params
	 *            Map holding name/value pairs of parameters
	 * @param parent
	 *            root component to which the parameter map is matched
	 */
	private void findWidgetsWithEvents(Set widgets, Map params, Component parent) {

		Class parentClass = parent.getClass();

		// The branches are exclusive and checked in this order, so a component that is both a
		// container and a Form is walked only as a container. A Form is searched through its
		// layout.
		if (ComponentContainer.class.isAssignableFrom(parentClass)) {

			ComponentContainer container = (ComponentContainer) parent;
			Component c = null;
			for (Iterator i = container.getComponentIterator(); i.hasNext();) {
				c = (Component) i.next();
				findWidgetsWithEvents(widgets, params, c);
			}

		} else if (Form.class.isAssignableFrom(parentClass)) {

			Form form = (Form) parent;
			findWidgetsWithEvents(widgets, params, form.getLayout());

		} else if (CustomComponent.class.isAssignableFrom(parentClass)) {

			CustomComponent custom = (CustomComponent) parent;
			// A custom component without a composition root has no children to search.
			if (custom.getCompositionRoot() != null) {
				findWidgetsWithEvents(widgets, params, custom.getCompositionRoot());
			}

		}

		// children have been visited, now check the parent itself
		if (parent.relevantParameters(params)) {
			widgets.add(parent);
		}

	}

	/**
	 * Return a list of widgets sorted by their dependencies on other widgets. The dependencies are defined by all the
	 * components' getDirectDependencies() method.
	 *
	 * @param compSet
	 *            Set holding all relevant components
	 * @return a List of widgets sorted by their dependencies
	 */
	private List getDependencySortedWidgets(Set compSet) {

		// Components without dependencies go first, in set order. Each other component gets its
		// transitive dependency set stored in deps. It is then inserted right after the last of
		// those dependencies already in the list.
		List sorted = new LinkedList();
		Map deps = new HashMap();
		LinkedList queue = new LinkedList();

		for (Iterator i = compSet.iterator(); i.hasNext();) {
			Component comp = (Component) i.next();
			if (comp == null) {
				continue;
			}
			Set dep = comp.getDirectDependencies();
			if (dep == null || dep.isEmpty()) {
				sorted.add(comp);
				continue;
			} else if (deps.get(comp) == null) {
				// check all dependant components
				queue.clear();
				queue.add(comp);
				Set allDep = new HashSet();
				// Breadth-first walk over getDirectDependencies. allDep marks visited components,
				// so a cycle ends the walk instead of looping.
				while (!queue.isEmpty()) {
					Component curr = (Component) queue.removeFirst();
					if (!allDep.contains(curr)) {
						allDep.add(curr);
						// A component already resolved in deps contributes its stored closure
						// instead of being walked again.
						if (deps.containsKey(curr)) {
							// known subcomponent
							allDep.addAll((Set) deps.get(curr));
						} else {
							Set directDep = curr.getDirectDependencies();
							if (directDep != null && !directDep.isEmpty()) {
								for (Iterator subiter = directDep.iterator(); subiter.hasNext();) {
									Object sub = subiter.next();
									if (sub == null || allDep.contains(sub)) {
										continue;
									}
									// Dependencies outside compSet are walked too. They only pass
									// on their own dependencies and never appear in the result.
									queue.addLast(sub);
								}
							}
						}
					}
				}
				// The walk adds the starting component first. It is removed so it does not count
				// as its own dependency.
				allDep.remove(comp);
				deps.put(comp, allDep);
			}
		}

		Set depKeys = deps.keySet();
		for (Iterator i = depKeys.iterator(); i.hasNext();) {
			Component comp = (Component) i.next();
			Set dep = (Set) deps.get(comp);
			int maxIndex = -1;
			for (Iterator depi = dep.iterator(); depi.hasNext();) {
				Object depobj = depi.next();
				// A dependency not in the list gives -1. Example: with sorted [A, B], if C depends
				// on B and on an absent X, then maxIndex is 1 and C goes to index 2. A component
				// whose dependencies are all absent goes to index 0.
				int index = sorted.lastIndexOf(depobj);
				if (index > maxIndex) {
					maxIndex = index;
				}
			}
			// The position is computed against the list as it stands now, so it depends on which
			// components were inserted earlier in keySet order.
			sorted.add(maxIndex + 1, comp);
		}

		return sorted;
	}

}
