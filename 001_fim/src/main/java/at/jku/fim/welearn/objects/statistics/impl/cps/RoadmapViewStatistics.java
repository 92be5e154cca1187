package at.jku.fim.welearn.objects.statistics.impl.cps;

import at.jku.fim.welearn.objects.statistics.impl.general.ObjAccessPerTimeStatistics;
import at.jku.fim.welearn.objects.statistics.util.PondDependencyMarker;

/**
 * This class represents the main entry point when requesting statistic data of
 * the number of roadmap accesses. For more details, see documentation of super
 * class.
 * 
 */
public class RoadmapViewStatistics extends ObjAccessPerTimeStatistics implements
		PondDependencyMarker {

	/**
	 * Counts "ShowRoadmapAction", which differs from the "RoadmapViewAction" counted by
	 * RoadmapNavigationStatistics.
	 */
	protected String getActionClassName() {
		return "ShowRoadmapAction";
	}

	/**
	 * Word that labels the roadmap view statistics.
	 */
	protected String getIdentifyingWord() {
		return "Roadmap";
	}

}
