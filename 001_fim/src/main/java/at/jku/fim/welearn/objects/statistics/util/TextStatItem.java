package at.jku.fim.welearn.objects.statistics.util;

/**
 * One row of a textual statistics table: a key, its value, a description shown as a tooltip and
 * an optional additional info. See StatisticRenderingHelper.createTextualStatistics.
 */
public class TextStatItem {

	private String key;
	private String value;
	private String description;
	private String additionalInfo;

	public TextStatItem(String key, String value, String description) {
		this(key, value, description, null);
	}

	public TextStatItem(String key, String value, String description, String additionalInfo) {
		this.key = key;
		this.value = value;
		this.description = description;
		this.additionalInfo = additionalInfo;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}
}
