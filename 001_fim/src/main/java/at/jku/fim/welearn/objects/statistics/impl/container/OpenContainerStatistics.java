/*
 * Specializes ObjAccessPerTimeStatistics only through its two overrides, returning the action
 * class name OpenContainerAction and the identifying word Container.
 */
package at.jku.fim.welearn.objects.statistics.impl.container;

import at.jku.fim.welearn.objects.statistics.impl.general.ObjAccessPerTimeStatistics;

// for details, see documentation of super class
public class OpenContainerStatistics extends ObjAccessPerTimeStatistics {

	protected String getActionClassName() {
		return "OpenContainerAction";
	}

	protected String getIdentifyingWord() {
		return "Container";
	}

}
