package at.jku.fim.welearn.objects.statistics.util;

/**
 * Starts a new, named table in a textual statistics list. See
 * StatisticRenderingHelper.createTextualStatistics.
 */
public class TextStatSection {

	private String sectionName;

	public TextStatSection(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionName() {
		return sectionName;
	}
}
