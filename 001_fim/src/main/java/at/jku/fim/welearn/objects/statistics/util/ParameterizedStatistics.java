/*
 * Pairs a SingleStatisticsConfiguration with one string-keyed HashMap of display options: a
 * visibility flag, an active number, and widths and heights per profile number and statistics ID.
 * Visibility and active number are stored only when they differ from their defaults, so a missing
 * entry means visible and 0. Width and height keys are built from the profile number and the
 * statistics ID.
 */
package at.jku.fim.welearn.objects.statistics.util;

import java.io.Serializable;
import java.util.HashMap;

public class ParameterizedStatistics implements Serializable
{
	private static final long serialVersionUID = -1247061940612274543L;
	
	public static final int DEFAULT_WIDTH = -1;
	public static final int DEFAULT_HEIGHT = -1;
	
	private static final String OPTION_VISIBLE = "VISIBLE";
	private static final String OPTION_ACTIVE_NR = "ACTIVE_NR";
	
	private SingleStatisticsConfiguration statistics;
	private HashMap options;
	
	public ParameterizedStatistics(){
		this(new SingleStatisticsConfiguration());
	}
	
	public ParameterizedStatistics(SingleStatisticsConfiguration statistics){
		this.statistics=statistics;
		options=new HashMap();
	}

	public HashMap getOptions()
	{
		return options;
	}

	public SingleStatisticsConfiguration getStatistics()
	{
		return statistics;
	}

	public void setStatistics(SingleStatisticsConfiguration statistics)
	{
		this.statistics = statistics;
	}
	
	/**
	 * Only the hidden state is stored; making it visible removes the key, so the default leaves no
	 * entry in the map.
	 */
	public void setVisible(boolean visible){
		if(visible){
			options.remove(OPTION_VISIBLE);
		}else{
			options.put(OPTION_VISIBLE,new Boolean(visible));
		}
	}
	
	/**
	 * Only a stored Boolean false counts as hidden; a missing entry or a value of another type
	 * reads as visible.
	 */
	public boolean isVisible(){
		Object o=options.get(OPTION_VISIBLE);
		if((o==null)||(!(o instanceof Boolean))||(((Boolean)o).booleanValue())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Zero or negative values remove the entry, so getActiveNr then returns 0.
	 */
	public void setActiveNr(int activeNr){
		if(activeNr > 0){
			options.put(OPTION_ACTIVE_NR,new Integer(activeNr));
		}else{
			options.remove(OPTION_ACTIVE_NR);
		}
	}
	
	public int getActiveNr(){
		Object o=options.get(OPTION_ACTIVE_NR);
		if((o!=null)&&(o instanceof Integer)){
			return ((Integer)o).intValue();
		}else{
			return 0;
		}
	}
	
	/**
	 * For example, profile 2 and ID "x" give "width_2_x"; the width and height prefixes keep the
	 * two kinds of key apart.
	 */
	private String buildWidthIdent(int profileNr, String statisticsID){
		return "width_" + profileNr + "_" + statisticsID;
	}
	private String buildHeightIdent(int profileNr, String statisticsID){
		return "height_" + profileNr + "_" + statisticsID;
	}
	
	public void setWidth(int profileNr,String statisticsID,int width){
		options.put(buildWidthIdent(profileNr,statisticsID),new Integer(width));
	}
	
	/**
	 * Returns DEFAULT_WIDTH (-1) when no width has been stored for this profile and ID.
	 */
	public int getWidth(int profileNr,String statisticsID){
		Object o=options.get(buildWidthIdent(profileNr,statisticsID));
		if(o==null){
			return DEFAULT_WIDTH;
		}else{
			return ((Integer)o).intValue();
		}
	}
	
	public void setHeight(int profileNr,String statisticsID,int height){
		options.put(buildHeightIdent(profileNr,statisticsID),new Integer(height));
	}
	
	public int getHeight(int profileNr,String statisticsID){
		Object o=options.get(buildHeightIdent(profileNr,statisticsID));
		if(o==null){
			return DEFAULT_HEIGHT;
		}else{
			return ((Integer)o).intValue();
		}
	}

}
