/*
 * Records which StatisticsCategory class to create, the parameter map used to initialise it, and a
 * user title and description. createInstance builds the class reflectively through its no-argument
 * constructor and passes the parameters to initStatisticsCategory. The result is cached in a
 * transient field that getInstance returns, so getInstance gives null until createInstance
 * succeeds.
 */
package at.jku.fim.welearn.objects.statistics.util;

import at.jku.fim.welearn.objects.statistics.StatisticsCategory;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * A statistic configuration defines a class to instantiate and its
 * parameters to be set for initialization  
 * <p>
 * 
 */
public class SingleStatisticsConfiguration implements Serializable {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 4416759644935376670L;
	private static final Logger logger = Logger
			.getLogger(SingleStatisticsConfiguration.class);

	private Class categoryClass;
	private HashMap statisticsParameters = new HashMap();
	private String userTitle;
	private String userDescription;

	/**
	 * Transient, so it is not serialized; after deserialization it stays null until createInstance
	 * runs again.
	 */
	private transient StatisticsCategory instance = null;

	public SingleStatisticsConfiguration() {
		super();
	}

	public SingleStatisticsConfiguration(Class categoryClass,
			HashMap statisticsParameters) {
		super();
		this.categoryClass = categoryClass;
		this.statisticsParameters = statisticsParameters;
	}

	public Class getCategoryClass() {
		return categoryClass;
	}

	public void setCategoryClass(Class categoryClass) {
		this.categoryClass = categoryClass;
	}

	public HashMap getStatisticsParameters() {
		return statisticsParameters;
	}

	public void setStatisticsParameters(HashMap statisticsParameters) {
		this.statisticsParameters = statisticsParameters;
	}

	public StatisticsCategory getInstance() {
		return instance;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public String getUserTitle() {
		return userTitle;
	}

	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	public StatisticsCategory createInstance() {
		// The old instance is cleared first, so a failed attempt leaves getInstance returning null
		// rather than an earlier object.
		instance = null;
		// create an instance of the configured statistics class
		if (this.categoryClass == null) {
			logger
					.error("Cannot create statistics instance - no StatisticsCategory class defined!");
			return instance;
		}
		// A null map is replaced by an empty one and stored back, so initStatisticsCategory always
		// receives a map.
		if (statisticsParameters == null) {
			statisticsParameters = new HashMap();
		}
		// InstantiationException and IllegalAccessException are logged and leave instance null, so
		// initialisation is skipped and null is returned. A class that does not implement
		// StatisticsCategory fails the cast instead.
		try {
			instance = (StatisticsCategory) categoryClass.newInstance();
		} catch (InstantiationException e) {
			logger.error(e);
		} catch (IllegalAccessException e) {
			logger.error(e);
		}
		if (instance != null) {
			instance.initStatisticsCategory(statisticsParameters);
		}
		return instance;
	}
}
