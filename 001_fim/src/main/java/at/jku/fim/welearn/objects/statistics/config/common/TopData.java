/*
 * Holds a statistic's filter mode (best, worst or none) together with an entry count. It also
 * moves both values into and out of a map for persistence. saveState writes the mode's name and
 * the count as an Integer, and restoreState reads them back. The nested TopMode enumeration
 * supplies the three modes, and setState turns a null mode into NONE.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;

import java.util.Map;

import org.apache.commons.lang.enums.Enum;
import org.apache.log4j.Logger;

public class TopData extends StatisticsConfigData {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TopData.class);
	
	/**
	 * The no-arg constructor gives NONE with a count of 5. The count is kept while the mode is
	 * NONE, even though getTextualDescription does not use it then.
	 */
	private static final int DEFAULT_VALUE = 5;
	private static final TopMode DEFAULT_STATE = TopMode.NONE;
	
	private TopMode state;
	private int     value;
	
	public TopData() {
		this(DEFAULT_STATE, DEFAULT_VALUE);
	}
	
	public TopData(TopMode state, int value) {
		setState(state);
		setValue(value);
	}
	
	public TopMode getState() {
		return state;
	}
	
	public boolean isBest() {
		return TopMode.BEST.equals(state);
	}
	
	public boolean isWorst() {
		return TopMode.WORST.equals(state);
	}
	
	public boolean isNone() {
		return TopMode.NONE.equals(state);
	}
	
	/**
	 * A null mode is stored as NONE, so state is never null after this setter runs, and isNone
	 * then returns true.
	 */
	public void setState(TopMode state) {
		if ( state == null ) {
			this.state = TopMode.NONE;
		} else {
			this.state = state;
		}
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	@SuppressWarnings("unchecked")
	public void saveState(Map responseData) {
		responseData.put(getKeyName("STATE"), state.getName());
		responseData.put(getKeyName("VALUE"), new Integer(value));
	}
	
	/**
	 * A missing key is logged and leaves its field unchanged. The count may be an Integer or a
	 * String. A String that does not parse sets the count to 0, and a value of any other type is
	 * silently ignored.
	 */
	public void restoreState(Map responseData) {
		Object obj = responseData.get(getKeyName("STATE"));
		if ( obj != null ) {
			state = TopMode.forName((String) obj);
		} else {
			logger.error("Error while restoring data; STATE not found;");
		}
		
		obj = responseData.get(getKeyName("VALUE"));
		if ( obj != null ) {
			if ( obj instanceof Integer ) {
				value = ((Integer) obj).intValue();
			} else if ( obj instanceof String ) {
				try {
					value = Integer.parseInt((String) obj);
				} catch ( Exception ex ) {
					value = 0;
				}
			}
		} else {
			logger.error("Error while restoring data; VALUE not found;");
		}
	}
	
	/**
	 * Overrides the superclass's persistence prefix for this data with TOP_.
	 */
	protected String getPersistenceKeyPrefix() {
		return "TOP_";
	}
	
	/**
	 * NONE yields an empty string, and any other mode that is not BEST falls to the WORST text.
	 * For example, BEST with a count of 5 gives "TOP 5 are used in calculation."
	 */
	public String getTextualDescription() {
		if ( isNone() ) {
			return "";
		} else {
			if ( isBest() ) {
				return "TOP " + value + " are used in calculation.";
			} else {
				return "WORST " + value + " are used in calculation.";
			}
		}
	}
	
	public static class TopMode extends Enum {
		public static final TopMode BEST = new TopMode("BEST");
		public static final TopMode WORST = new TopMode("WORST");
		public static final TopMode NONE = new TopMode("NONE");
		
		/**
		 * Looks the constant up by its registered name through the commons-lang Enum registry, so
		 * "WORST" returns WORST.
		 */
		public static TopMode forName(String name) {
			return (TopMode) getEnum(TopMode.class, name);
		}
		
		protected TopMode(String state) {
			super(state);
		}
	}
}
