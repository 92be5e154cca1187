package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.util.Formats;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is used to model a timespan within a set of data should be taken into account during
 * the calculation of a statistic.
 * 
 */
public class TimespanData extends StatisticsConfigData {
	/**
	 * Data class, static: shared by all instances; only restoreState writes to it.
	 */
	private static final Logger logger = Logger.getLogger(TimespanData.class);

	/**
	 * The type of timespan which is defined in this object
	 */
	private TimespanMode timespanMode;

	/**
	 * Start date, used for EXPLICIT_START_END and ROLLING
	 */
	private Date startDate;

	/**
	 * End date, used for EXPLICIT_START_END and ROLLING
	 */
	private Date endDate;

	/**
	 * Descriptor for the rolling mode, only used form TIMESPAN_ROLLING
	 */
	private RollingMode rollingMode;

	/**
	 * Descriptor for the rolling value, only used form TIMESPAN_ROLLING
	 */
	private int rollingValue;

	/**
	 * Set given Calendar to midnight: 00:00:00.000 of its current day.
	 * 
	 * @param calendar
	 */
	private static void setCalendarToMidnight(Calendar calendar) {
		// Only the time-of-day fields change. Year, month, day and time zone of the calendar stay
		// as they are.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Create a new instance of this object
	 */
	public TimespanData() {
		init();
	}

	/**
	 * Default-initialization of a fresh object
	 */
	private void init() {
		// These defaults serve new objects and are the fallback whenever restoreState meets
		// invalid data. rollingValue is not touched here, so after a fallback it keeps whatever
		// value it already had.
		timespanMode = TimespanData.TimespanMode.EXPLICIT_START_END;
		rollingMode = TimespanData.RollingMode.DAYS;
		// default to explicit start and end: today from midnight until 23:59:59.999
		Calendar cal = Calendar.getInstance();
		setCalendarToMidnight(cal);
		startDate = cal.getTime();
		// A second calendar for the same day. The end is the last millisecond of today, so the
		// default span covers the whole current day.
		cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		endDate = cal.getTime();
	}

	/**
	 * Return the start date, depending on the current timespan-mode.
	 * <p>
	 * <table>
	 * <tr>
	 * <td>NO_TIMESPAN_RESTRICTION</td>
	 * <td>midnight of the current day and month in 1971</td>
	 * </tr>
	 * <tr>
	 * <td>TIMESPAN_EXPLICIT_START_END</td>
	 * <td>explicitly set start date</td>
	 * </tr>
	 * <tr>
	 * <td>TIMESPAN_ROLLING</td>
	 * <td>calculated start date, starting currently</td>
	 * </tr>
	 * </table>
	 * 
	 */
	public Date getStartDate() {
		// Callers get a copy, so they cannot change the stored start. Without restriction, 1971
		// serves as a lower bound. On 29 February the lenient calendar turns 29.02.1971 into
		// 01.03.1971.
		if (!TimespanData.TimespanMode.NO_TIMESPAN_RESTRICTION.equals(timespanMode)) {
			return (Date) startDate.clone();
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, 1971);
			setCalendarToMidnight(cal);
			return cal.getTime();
		}
	}

	/**
	 * Explicitly set the start date of the timespan
	 * 
	 * @param date
	 *            start date
	 */
	public void setStartDate(Date date) {
		// A copy is kept, so later changes to the caller's Date do not alter this timespan. A null
		// date throws NullPointerException.
		this.startDate = (Date) date.clone();
	}

	/**
	 * Return the end date, depending on the current timespan-mode.
	 * <p>
	 * <table>
	 * <tr>
	 * <td>NO_TIMESPAN_RESTRICTION</td>
	 * <td>midnight of the current day and month in 2200</td>
	 * </tr>
	 * <tr>
	 * <td>TIMESPAN_EXPLICIT_START_END</td>
	 * <td>explicitly set end date</td>
	 * </tr>
	 * <tr>
	 * <td>TIMESPAN_ROLLING</td>
	 * <td>calculated end date, equal to currently</td>
	 * </tr>
	 * </table>
	 * 
	 */
	public Date getEndDate() {
		// Without restriction the stored endDate is ignored. The year 2200 upper bound is computed
		// fresh on each call.
		if (!TimespanData.TimespanMode.NO_TIMESPAN_RESTRICTION.equals(timespanMode)) {
			return (Date) endDate.clone();
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, 2200);
			setCalendarToMidnight(cal);
			return cal.getTime();
		}
	}

	/**
	 * Explicitly set the end date of the timespan
	 * 
	 * @param date
	 *            end date
	 */
	public void setEndDate(Date date) {
		this.endDate = (Date) date.clone();
	}

	/**
	 * Return the current value defined for rolling timespans
	 */
	public int getRollingValue() {
		return rollingValue;
	}

	/**
	 * Set the rolling timespan to a new value. Automatically refreshes the date information.<br>
	 * If you want also to change the rolling-mode, use <code>setRollingMode(newmode, value)</code>
	 * which calculates the correct dates in the correct order.
	 * 
	 * @param rollingValue
	 *            the rollingValue to set
	 * @see #setRollingMode(TimespanData.RollingMode, int)
	 */
	public void setRollingValue(int rollingValue) {
		// The refresh only recalculates dates when the timespan mode is already ROLLING, so set
		// the mode before calling this.
		this.rollingValue = rollingValue;
		refreshRollingDateInformation();
	}

	/**
	 * Complete setting of parameters for rolling timespans
	 * 
	 * @param rollingMode
	 * @param rollingValue
	 * @param startDate
	 *            if rollingMode is not RollingMode.FIXED_STARTDATE the actual start date is
	 *            calculated automatically
	 * @see #refreshRollingDateInformation()
	 */
	private void setRollingMode(TimespanData.RollingMode rollingMode, int rollingValue, Date startDate) {
		// All three fields are set before the refresh, so the new start comes from the new mode
		// and value together. For FIXED_STARTDATE the refresh leaves the given start as it is and
		// only moves the end to now.
		this.rollingMode = rollingMode;
		this.rollingValue = rollingValue;
		this.startDate = startDate;
		refreshRollingDateInformation();
	}

	/**
	 * Sets the current rolling mode
	 * 
	 * @param rolling
	 *            new rolling mode
	 * @see #setRollingMode(TimespanData.RollingMode, int, Date) setRollingMode(newMode, newValue,
	 *      startDate)
	 */
	public void setRollingMode(TimespanData.RollingMode rolling) {
		setRollingMode(rolling, this.rollingValue, this.startDate);
	}

	/**
	 * Set both, the rolling mode (weeks, days, etc) and the rolling value (how many weeks, days,
	 * etc).
	 * 
	 * @param rolling
	 *            new rolling mode
	 * @param value
	 *            new rolling value
	 * @see #setRollingMode(TimespanData.RollingMode, int, Date) setRollingMode(newMode, newValue,
	 *      startDate)
	 */
	public void setRollingMode(TimespanData.RollingMode rolling, int value) {
		setRollingMode(rolling, value, this.startDate);
	}

	/**
	 * Set new rolling mode and explicit start date. (rollingValue stays unchanged.)
	 * 
	 * @param rolling
	 *            new rolling mode
	 * @param date
	 *            new startdate
	 * @see #setRollingMode(TimespanData.RollingMode, int, Date) setRollingMode(newMode, newValue,
	 *      startDate)
	 */
	public void setRollingMode(TimespanData.RollingMode rolling, Date date) {
		setRollingMode(rolling, this.rollingValue, date);
	}

	/**
	 * Returns the rolling mode currently defined for rolling timespans
	 */
	public TimespanData.RollingMode getRollingMode() {
		return rollingMode;
	}

	/**
	 * Returns the current timespan mode
	 */
	public TimespanData.TimespanMode getTimespanMode() {
		return timespanMode;
	}

	/**
	 * Set the current timespan mode
	 * 
	 * @param timespanMode
	 *            new timespan mode
	 */
	public void setTimespanMode(TimespanData.TimespanMode timespanMode) {
		this.timespanMode = timespanMode;
	}

	/**
	 * Re-calculate the dates before/after a statistic is calculated. If the configuration is not
	 * rollign-mode, nothing is to be recalculated.
	 */
	public void refreshRollingDateInformation() {
		// Only ROLLING recalculates; other modes keep their stored dates. In ROLLING the end is
		// always the current moment.
		if (timespanMode == TimespanMode.ROLLING) {
			Calendar cal = Calendar.getInstance();
			endDate = Calendar.getInstance().getTime();

			// set start
			if (rollingMode == RollingMode.MINUTES) {
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// A value of 1 means the current minute only. At 10:37:25 with value 5 the start
				// becomes 10:33:00. Values below 1 move the start into the future.
				cal.add(Calendar.MINUTE, -(rollingValue - 1));
				startDate = cal.getTime();
			} else if (rollingMode == RollingMode.DAYS) {
				setCalendarToMidnight(cal);
				// Value 1 means today from midnight. Value 3 on a Wednesday gives Monday 00:00 of
				// the same week.
				cal.add(Calendar.DAY_OF_MONTH, -(rollingValue - 1));
				startDate = cal.getTime();
			} else if (rollingMode == RollingMode.WEEKS) {
				setCalendarToMidnight(cal);
				// Steps back at most six days, to the Monday of the current week.
				while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}
				// Value 1 keeps this Monday. Value 2 on a Wednesday gives the Monday of the
				// previous week, 00:00.
				cal.add(Calendar.DAY_OF_MONTH, -(rollingValue - 1) * 7);
				startDate = cal.getTime();
			} else if (rollingMode == RollingMode.MONTHS) {
				setCalendarToMidnight(cal);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				// Value 3 in May gives 1 March 00:00. Month arithmetic rolls into the previous
				// year where needed, so value 3 in January gives 1 November.
				cal.add(Calendar.MONTH, -(rollingValue - 1));
				startDate = cal.getTime();
			}
		}
	}

	/**
	 * Saves the current state of the timespan definition to a map. This method is used e.g. to
	 * persistently save statistics configurations in a database.
	 * <p>
	 * 
	 * @param result
	 *            map receiving the parameters of this timespan
	 * @see #restoreState(Map)
	 */
	public void saveState(Map result) {
		// Dates are stored as Date objects and the rolling value as a String; restoreState accepts
		// exactly these types. Without restriction only the mode is stored.
		result.put(getKeyName("MODE"), timespanMode.getName());
		if (TimespanMode.EXPLICIT_START_END.equals(timespanMode)) {
			result.put(getKeyName("STARTDATE"), startDate);
			result.put(getKeyName("ENDDATE"), endDate);
		} else if (TimespanMode.ROLLING.equals(timespanMode)) {
			result.put(getKeyName("ROLLINGMODE"), rollingMode.getName());
			if (RollingMode.FIXED_STARTDATE.equals(rollingMode)) {
				result.put(getKeyName("STARTDATE"), startDate);
			} else {
				result.put(getKeyName("ROLLINGVALUE"), String.valueOf(rollingValue));
			}
		} else if (timespanMode == TimespanMode.NO_TIMESPAN_RESTRICTION) {
			// nothing to do
		}
	}

	/**
	 * Restore the state of the object from a previously stored map.
	 * 
	 * @param state
	 *            the state to restore, a map previously filled by a call to saveState
	 */
	public void restoreState(Map state) {
		// try to restore mode
		Object mode = state.get(getKeyName("MODE"));
		// A missing MODE keeps the current mode and still restores the keys for that mode. An
		// unknown mode name resets everything to the defaults.
		if (mode != null && mode instanceof String) {
			timespanMode = TimespanMode.forName((String) mode);
			if (timespanMode == null) {
				// invalid timespan in stored map, go to fallback to default initialization
				logger.error("Error while restoring data; Invalid data for MODE found!");
				init();
				return;
			}
		} else {
			// mode not stored, keep the current mode
			logger.error("Error while restoring data; MODE not found");
		}

		if (TimespanMode.EXPLICIT_START_END.equals(timespanMode)) {
			// try to restore start date
			Object startdate = state.get(getKeyName("STARTDATE"));
			if (startdate != null && startdate instanceof Date) {
				// start restored, try to restore end
				startDate = (Date) startdate;
				Object enddate = state.get(getKeyName("ENDDATE"));
				if (enddate != null && enddate instanceof Date) {
					// end restored, we're ready
					endDate = (Date) enddate;
				} else {
					logger.error("Error while restoring data; ENDDATE not found or invalid!");
					init();
					return;
				}
			} else {
				logger.error("Error while restoring data; STARTDATE not found or invalid!");
				init();
				return;
			}
		} else if (TimespanMode.ROLLING.equals(timespanMode)) {
			// try to restore rolling mode
			Object rollingmode = state.get(getKeyName("ROLLINGMODE"));
			// Restoring does not recalculate rolling dates; they change only on a later
			// refreshRollingDateInformation call.
			if (rollingmode != null && rollingmode instanceof String) {
				rollingMode = RollingMode.forName((String) rollingmode);
				if (rollingMode == null) {
					logger.error("Error while restoring data; Invalid data for ROLLINGMODE found!");
					init();
					return;
				}
				// mode restored, now try to restore either startdate or rollingvalue
				if (RollingMode.FIXED_STARTDATE.equals(rollingMode)) {
					// take startdate
					Object startdate = state.get(getKeyName("STARTDATE"));
					if (startdate != null && startdate instanceof Date) {
						startDate = (Date) startdate;
					} else {
						logger.error("Error while restoring data; STARTDATE not found or invalid!");
						init();
						return;
					}
				} else {
					// try to take rolling value
					Object value = state.get(getKeyName("ROLLINGVALUE"));
					if (value != null && value instanceof String) {
						try {
							// Any parse failure, such as a non-numeric string, resets the object
							// to the defaults.
							rollingValue = Integer.parseInt((String) value);
						} catch (Exception e) {
							logger.error("Error while restoring data; ROLLINGVALUE is not an Integer!");
							init();
							return;
						}
					} else {
						logger.error("Error while restoring data; ROLLINGVALUE not found or invalid!");
						init();
						return;
					}
				}
			} else {
				logger.error("Error while restoring data; Invalid data for ROLLINGMODE found!");
				init();
				return;
			}
		} else if (TimespanMode.NO_TIMESPAN_RESTRICTION.equals(timespanMode)) {
			// nothing more to do

		}
	}

	/**
	 * Return the key to be used for all persistent references
	 */
	protected String getPersistenceKeyPrefix() {
		return "TIMESPAN_";
	}

	/**
	 * Return a textual description of this object
	 */
	public String getTextualDescription() {
		if (TimespanMode.NO_TIMESPAN_RESTRICTION.equals(timespanMode)) {
			return "All recorded data without time restriction is used.";
		} else if (TimespanMode.EXPLICIT_START_END.equals(timespanMode)) {
			// get start and end date
			return "Recorded data beween " + Formats.DATE_AND_TIME.format(getStartDate()) + " and "
					+ Formats.DATE_AND_TIME.format(getEndDate()) + " is used.";
		} else {
			// rolling mode
			if (RollingMode.FIXED_STARTDATE.equals(rollingMode)) {
				return "All recorded data between " + Formats.DATE_AND_TIME.format(getStartDate()) + " and now is used";
			} else {
				// This branch handles every mode other than the two above. Example: 3 with DAYS
				// gives "Data recorded in the last 3 days is used."
				return "Data recorded in the last " + rollingValue + " " + rollingMode.getName().toLowerCase()
						+ " is used.";
			}
		}
	}

	/**
	 * Enumeration for timespans for statistics, currently
	 * <ul>
	 * <li>NO_TIMESPAN_RESTRICTION: use all data recorded until now</li>
	 * <li>EXPLICIT_START_END: use data recorded in the explicitly defined timespan</li>
	 * <li>ROLLING: use data recorded in a rolling timespan (from/to deduced from current time -/+ a
	 * relative interval)</li>
	 * </ul>
	 * <p>
	 * The parameters needed for each timespan-type (i.e. start-date for EXPLICIT_START_END or
	 * rolling-mode/rolling-timespan for ROLLING) have to be set to the timespan-data object through
	 * the corresponding mehthod calls!
	 * 
	 * 
	 */
	public final static class TimespanMode extends org.apache.commons.lang.enums.Enum {
		/**
		 * saveState persists these names and forName looks them up on restore. Renaming one makes
		 * stored configurations fall back to the defaults.
		 */
		public final static TimespanMode NO_TIMESPAN_RESTRICTION = new TimespanMode("NO_TIMESPAN_RESTRICTION");
		public final static TimespanMode EXPLICIT_START_END = new TimespanMode("EXPLICIT_START_END");
		public final static TimespanMode ROLLING = new TimespanMode("ROLLING");

		/**
		 * Return the enum for the given name
		 * 
		 * @param name
		 *            the name of the requested item
		 * @return enum or <code>null</code> if the name does not exist
		 */
		public static TimespanMode forName(String name) {
			// Unknown names yield null, which restoreState treats as invalid data.
			return (TimespanMode) getEnum(TimespanMode.class, name);
		}

		/**
		 * Creates a new enum with the given name
		 * 
		 * @param name
		 *            directive name
		 */
		private TimespanMode(String name) {
			super(name);
		}
	}

	/**
	 * Enumeration for the units a rolling timespan can use when calculating the start-date from the
	 * rollingValue.
	 * <ul>
	 * <li>FIXED_STARTDATE: calculate the rolling value with exactly the given start date and use
	 * all data recorded until now</li>
	 * <li>MINUTES: x minutes before now (now is the current minute from 0th second onwards)</li>
	 * <li>DAYS: x days before now (now is the current day from midnight onwards)</li>
	 * <li>WEEKS: x weeks before this week (the week starts with monday)</li>
	 * <li>MONTHS: x months before this month (the needed start-date is calculated automatically by
	 * first day of month)</li>
	 * </ul>
	 * <p>
	 * This setting is only used for timespans defined in the TimespanMode.ROLLING.
	 * 
	 * 
	 */
	public final static class RollingMode extends org.apache.commons.lang.enums.Enum {
		/**
		 * These names are persisted and shown lowercased in the textual description, so renaming
		 * one breaks stored configurations.
		 */
		public final static RollingMode FIXED_STARTDATE = new RollingMode("FIXED_STARTDATE");
		public final static RollingMode MINUTES = new RollingMode("MINUTES");
		public final static RollingMode DAYS = new RollingMode("DAYS");
		public final static RollingMode WEEKS = new RollingMode("WEEKS");
		public final static RollingMode MONTHS = new RollingMode("MONTHS");

		/**
		 * Return the enum for the given name
		 * 
		 * @param name
		 *            the name of the requested item
		 * @return enum or <code>null</code> if the name does not exist
		 */
		public static RollingMode forName(String name) {
			return (RollingMode) getEnum(RollingMode.class, name);
		}

		/**
		 * Creates a new enum with the given name
		 * 
		 * @param name
		 *            directive name
		 */
		protected RollingMode(String name) {
			super(name);
		}
	}
}
