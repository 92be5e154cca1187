package at.jku.fim.welearn.objects.statistics.impl.cps;

import at.jku.fim.welearn.objects.statistics.impl.general.ObjAccessPerTimeStatistics;

/**
 * This class represents the main entry point when requesting statistic data
 * about all access to a CPS. For more details, see documentation of super
 * class.
 * 
 */
public class CpsViewStatistics extends ObjAccessPerTimeStatistics {

	/**
	 * Accesses are counted for the "CPSItemViewAction" action class.
	 */
	protected String getActionClassName() {
		return "CPSItemViewAction";
	}

	/**
	 * Word that labels the CPS statistics.
	 */
	protected String getIdentifyingWord() {
		return "CPS";
	}

}
