/*
 * Specializes ObjAccessPerTimeStatistics by returning the action class name RoadmapViewAction and
 * the identifying word Roadmap Items, and implements PondDependencyMarker without adding methods.
 */
package at.jku.fim.welearn.objects.statistics.impl.cps;

import at.jku.fim.welearn.objects.statistics.impl.general.ObjAccessPerTimeStatistics;
import at.jku.fim.welearn.objects.statistics.util.PondDependencyMarker;

/**
 * For details, see documentation of superclass.
 * 
 */
public class RoadmapNavigationStatistics extends ObjAccessPerTimeStatistics
		implements PondDependencyMarker {

	protected String getActionClassName() {
		return "RoadmapViewAction";
	}

	protected String getIdentifyingWord() {
		return "Roadmap Items";
	}

}
