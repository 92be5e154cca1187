package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.widgets.ui.Component;

/**
 * A statistics component together with the kind of statistics it shows.
 *
 */
public class StatisticsAlternative {

	/**
	 * Built on the commons-lang Enum. The constructor is private, so the constants below are the
	 * only instances.
	 */
	public final static class StatisticsTypeEnum 
	extends org.apache.commons.lang.enums.Enum {
		public final static StatisticsTypeEnum UNKNOWN
			= new StatisticsTypeEnum("UNKNOWN");
		public final static StatisticsTypeEnum BARCHART
			= new StatisticsTypeEnum("BARCHART");
		public final static StatisticsTypeEnum LINECHART
			= new StatisticsTypeEnum("LINECHART");
		public final static StatisticsTypeEnum DOTCHART
			= new StatisticsTypeEnum("DOTCHART");
		public final static StatisticsTypeEnum PIECHART	
			= new StatisticsTypeEnum("PIECHART");
		public final static StatisticsTypeEnum TABLE
			= new StatisticsTypeEnum("TABLE");
		
		/**
		 * Constructor.
		 * @param name
		 */
		private StatisticsTypeEnum(final String name) {
			super(name);
		}
		
		public static int getSize() {
			// Counts every constant registered for this class; with the constants above that is 6.
			return getEnumList(StatisticsTypeEnum.class).size();
		}
		
		/**
		 * returns the getName() begginning with an upper case letter.
		 * @return the name with only its first letter in upper case
		 */
		public String getNiceName() {
			// A null name or a name of one character is returned unchanged. Otherwise "BARCHART"
			// gives "Barchart" and "PIECHART" gives "Piechart".
			if (getName() == null || getName().length() <= 1) return getName();
			
			return ("" + getName().charAt(0)).toUpperCase()
				+ getName().toLowerCase().substring(1);
		}
	}
	
	/**
	 * a enum like type to identify the kind of the aStatistics.
	 */
	private StatisticsTypeEnum statisticsType;
	
	/**
	 * The statistics object
	 */
	private Component statistics;
	
	/**
	 * Constuctor.
	 * @param aStatistics containing a component (can be null).
	 * @param aStatisticsType the kind of statistics.
	 */
	public StatisticsAlternative(
			final Component aStatistics, 
			final StatisticsTypeEnum aStatisticsType) {
		// Both values are stored as given, and either may be null.
		statistics = aStatistics;
		statisticsType = aStatisticsType;
	}
	
	/**
	 * @return Returns the statistics.
	 */
	public Component getStatistics() {
		return statistics;
	}
	/**
	 * @param aComponent The statistics to set.
	 */
	public void setStatistics(final Component aComponent) {
		statistics = aComponent;
	}
	/**
	 * @return Returns the statisticsType.
	 */
	public StatisticsTypeEnum getStatisticsType() {
		return statisticsType;
	}
	/**
	 * @param theStatisticsType The statisticsType to set.
	 */
	public void setStatisticsType(final StatisticsTypeEnum theStatisticsType) {
		statisticsType = theStatisticsType;
	}

}
