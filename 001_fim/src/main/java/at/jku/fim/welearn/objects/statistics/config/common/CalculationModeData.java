/*
 * Holds the preferred calculation base, STATIC or HIBERNATE, and resolves the mode actually used.
 * HIBERNATE is used only when it is preferred and AuditorFactory reports Hibernate auditing
 * enabled; otherwise STATIC is used. Only the preferred mode is persisted, by name, under the key
 * built from the "CALCMODE_" prefix.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;

import java.util.Map;

import org.apache.commons.lang.enums.Enum;
import org.apache.log4j.Logger;

public class CalculationModeData extends StatisticsConfigData {	
	
	public static class CalculationMode extends Enum {
		
		public static final CalculationMode STATIC = new CalculationMode("STATIC");
		
		public static final CalculationMode HIBERNATE = new CalculationMode("HIBERNATE");
		
		/**
		 * getEnum returns null for a name not registered on this class, and restoreState relies on
		 * that.
		 */
		public static CalculationMode forName(String name) {
			return (CalculationMode)getEnum(CalculationMode.class, name);
		}
		
		protected CalculationMode(String name) {
			super(name);
		}
	}
		
	private static final Logger logger = Logger.getLogger(CalculationModeData.class);
	
	private static final CalculationMode DEFAULT_MODE = CalculationMode.STATIC;
	
	private CalculationMode calculationMode;
	
	public CalculationModeData() {
		this(DEFAULT_MODE);
	}

	public CalculationModeData(CalculationMode cm) {
		calculationMode = cm;
	}
	
	public CalculationMode getPreferredCalculationMode() {
		return calculationMode;
	}
	/**
	 * A null argument is ignored, so the current mode is kept.
	 */
	public void setPreferredCalculationMode(CalculationMode cm) {
		if (cm!=null) {
		   calculationMode = cm;
		}
	}
	
	/**
	 * Example: preferred HIBERNATE with auditing disabled resolves to STATIC; preferred STATIC
	 * always resolves to STATIC.
	 */
	public CalculationMode getActualCalculationMode() {
		if (CalculationMode.HIBERNATE.equals(calculationMode) 
				&& AuditorFactory.isHibernateAuditingEnabled()) {
			return CalculationMode.HIBERNATE;
		} else {
			return CalculationMode.STATIC;
		}	
	}
	
	public boolean useHibernateActually() {
		return CalculationMode.HIBERNATE.equals(getActualCalculationMode());
	}
	
	public boolean useStaticCalcActually() {
		return CalculationMode.STATIC.equals(getActualCalculationMode());
	}

	/**
	 * Saves the preferred mode under "CALCMODE_MODE", so the HIBERNATE choice survives even while
	 * auditing is off.
	 */
	public void saveState(Map pm) {
		pm.put(getKeyName("MODE"),calculationMode.getName());
	}

	public void restoreState(Map pm) {
		// A missing key leaves the current mode unchanged, while an unknown name falls back to
		// DEFAULT_MODE; both cases are logged.
		Object serMode = pm.get(getKeyName("MODE"));
		if (serMode!=null) {
			CalculationMode cm = CalculationMode.forName((String)serMode);
			if (cm!=null) {
			   calculationMode = cm;
			} else {
				logger.error("Error while restoring data;" +
						" MODE not found;");
				// set default
				calculationMode = DEFAULT_MODE;
			}
		} else {
			logger.error("Error while restoring data;" +
					" MODE not found;");
		}
	}

	protected String getPersistenceKeyPrefix() {
		return "CALCMODE_";
	}
	
	/**
	 * Describes the resolved mode, not the preferred one.
	 */
	public String getTextualDescription() {
		if (useHibernateActually()) {
			return "Audited data is used for calculating this statistics.";
		} else {
			return "System object analysis is used for calculating this statistics.";
		}		
	}
}
