/*
 * Holds the period used to group statistic data: DAY, WEEK or MONTH, with DAY as the default. From
 * that choice it derives a date format, a unit name and a tick unit through the groupBy* checks.
 * The mode is persisted by name under "GROUPBYPERIOD_VALUE".
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.util.Formats;

import java.text.DateFormat;
import java.util.Map;

import org.apache.commons.lang.enums.Enum;
import org.apache.log4j.Logger;

public class GroupByPeriodData extends StatisticsConfigData {
	
	public static final class AggregationMode extends Enum {

		public static final AggregationMode DAY = new AggregationMode("DAY");

		public static final AggregationMode WEEK = new AggregationMode("WEEK");

		public static final AggregationMode MONTH = new AggregationMode("MONTH");
		
		public static AggregationMode forName(String name) {
			return (AggregationMode)getEnum(AggregationMode.class, name);
		}
		
		private AggregationMode(String name) {
			super(name);
		}
	}
	
	private static final Logger logger = Logger.getLogger(
			GroupByPeriodData.class);
	
	
	private AggregationMode aggregationMode = AggregationMode.DAY;
	
	public AggregationMode getAggregationMode() {
		return aggregationMode;
	}
	/**
	 * Accepts null, in which case every groupBy* check returns false and the derived values take
	 * their fallback branches.
	 */
	public void setAggregationMode(AggregationMode aggregationMode) {
		this.aggregationMode = aggregationMode;
	}
	
	public boolean groupByDay() {
		return AggregationMode.DAY.equals(aggregationMode);
	}

	public boolean groupByWeek() {
		return AggregationMode.WEEK.equals(aggregationMode);
	}

	public boolean groupByMonth() {
		return AggregationMode.MONTH.equals(aggregationMode);
	}
	
	/**
	 * Example: WEEK gives WEEK_AND_YEAR; any value other than DAY or WEEK, including null, gives
	 * MONTH_AND_YEAR.
	 */
	public DateFormat getSuitableDateFormat() {
		if (groupByDay()) {
			return Formats.DATE;
		} else if (groupByWeek()) {
			return Formats.WEEK_AND_YEAR;
		} else { 
			return Formats.MONTH_AND_YEAR;
		}
	}

	/**
	 * Returns an empty string when the mode is none of the three.
	 */
	public String getAggregationUnitName() {
		if (groupByDay()) {
			return "Day";
		} else if (groupByWeek()) {
			return "Week";
		} else if (groupByMonth()) {
			return "Month";
		}
		return "";
	}
	
	
	/**
	 * DAY gives 2, WEEK and MONTH give 1, and any other value falls back to 2.
	 */
	public int getDateTickUnit() {
		if (groupByDay()) {
			return 2;
		} else if (groupByWeek()) {
			return 1;
		} else if (groupByMonth()) {
			return 1;
		}
		return 2;
	}	
	
	public void saveState(Map pm) {
		pm.put(getKeyName("VALUE"),aggregationMode.getName());
	}

	/**
	 * The instanceof check also rejects null; a missing or non-String value keeps the current
	 * mode, while an unknown name resets it to DAY, and both cases are logged.
	 */
	public void restoreState(Map pm) {
		Object val = pm.get(getKeyName("VALUE"));
		if (val!=null && val instanceof String) {
			aggregationMode = AggregationMode.forName((String)val);
			if (aggregationMode==null) {
				logger.error("Error while restoring data; VALUE corrupt.");
				// set default
				aggregationMode = AggregationMode.DAY;
			}
		} else {
			logger.error("Error while restoring data; VALUE not found.");
		}
		
	}

	protected String getPersistenceKeyPrefix() {
		return "GROUPBYPERIOD_";
	}
	
	/**
	 * Example: WEEK produces "Data aggregation by week is done."
	 */
	public String getTextualDescription() {
		return "Data aggregation by " + getAggregationUnitName().toLowerCase() 
		       + " is done.";
	}
}
