package at.jku.fim.welearn.objects.statistics.config;

import java.util.Map;

public abstract class StatisticsConfigData {
	
	/**
	 * Serializes the state of this object into the given map. The complete
	 * configuration data can be stored like that.
	 * @param pm A map to store data in.
	 */
	public abstract void saveState(Map pm);
	
	/**
	 * Restores the state of the configuration data given an existing 
	 * map object holding persistent data values.
	 * @param pm A map with persitent data values. 
	 */
	public abstract void restoreState(Map pm);
	
	protected abstract String getPersistenceKeyPrefix();
	
	/**
	 * Prepends the subclass prefix. For example, "CALCMODE_" with "MODE" gives "CALCMODE_MODE", so
	 * configurations sharing one map keep separate keys.
	 */
	protected final String getKeyName(String charKey) {
		StringBuffer sb = new StringBuffer();
		sb.append(getPersistenceKeyPrefix());
		sb.append(charKey);
		return sb.toString();
	}		
	
	public abstract String getTextualDescription();
}
