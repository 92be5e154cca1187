package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.widgets.ui.Component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class encapsulates the Statistics objects for one title.
 *
 */
public class SingleStatistics {
	
	/**
	 * a string describing the dataset which the contained statistics implement.
	 */
	private String title;
	
	/**
	 * a string describing the following statistics.
	 */
	private String infoText;
	
	/**
	 * a vector containing the available alternative statistics for one title.
	 */
	private Vector alternatives = new Vector();
	
	
	/**
	 * Constuctor for one title with an optional first alternative statistics.
	 * Allows nulls.
	 * @param aTitle
	 * @param aStatistics the first alternative, added only if not null
	 * @param anInfoText
	 */
	public SingleStatistics(final String aTitle, final StatisticsAlternative aStatistics, final String anInfoText) {
		setTitle(aTitle);
		setInfoText(anInfoText);
		
		// A null first alternative leaves the list empty, and getDefaultStatistics then returns
		// null.
		if (aStatistics != null)
			alternatives.addElement(aStatistics);
	}
	/**
	 * Constuctor for one title with an optional first alternative statistics
	 * built from the given component and type.
	 * Allows nulls
	 * @param aTitle
	 * @param aComponent the component, added only if not null
	 * @param aType
	 * @param anInfoText
	 */
	public SingleStatistics(final String aTitle,
							final Component aComponent,
							final StatisticsAlternative.StatisticsTypeEnum aType,
						    final String anInfoText) {
		setTitle(aTitle);
		setInfoText(anInfoText);
		
		if (aComponent != null) {
			// aType is stored as given and may be null.
			final StatisticsAlternative anAlternative
				= new StatisticsAlternative(aComponent, aType);
			alternatives.addElement(anAlternative);
		}
	}
	/**
	 * Constuctor for one title with an empty list of alternative statistics
	 * that can be filled later.
	 * Allows nulls
	 * @param aTitle
	 * @param anInfoText
	 */
	public SingleStatistics(final String aTitle, final String anInfoText) {
		// With three arguments this calls the StatisticsAlternative constructor. Passing null
		// yields an empty list of alternatives.
		this(aTitle, null, anInfoText);
	}
	/**
	 * @return Returns the descriptionString.
	 */
	public String getInfoText() {
		return infoText;
	}
	/**
	 * @param descriptionString The descriptionString to set.
	 */
	public void setInfoText(final String descriptionString) {
		infoText = descriptionString;
	}
	/**
	 * @return Returns the alternatives.
	 */
	public List getStatisticsAlternatives() {
		// This is a shallow copy. Adding to or removing from the result leaves this object
		// unchanged, but the elements themselves are shared.
		return (List) alternatives.clone();
	}
	
	public StatisticsAlternative getItem(final int aPosition) {
		// Throws ArrayIndexOutOfBoundsException for a position outside 0 to size-1.
		return (StatisticsAlternative) alternatives.get(aPosition);
	}
	
	/**
	 * adds a StatisticsAlternative object to the list.
	 * @param aStatisticsAlternative
	 */
	public void addStatisticsAlternative(final StatisticsAlternative aStatisticsAlternative) {
		// Nulls are ignored, so every constructor and this method keep the list free of null
		// elements.
		if (aStatisticsAlternative != null)
			alternatives.addElement(aStatisticsAlternative);
	}
	
	/**
	 * return the number of items in the contained statistics alternatives.
	 * @return size of the contained statistics alternatives.
	 */
	public int getNumOfStatisticsAlternatives() {
		return alternatives.size();
	}
	
	/**
	 * return the default statistics i.e. the first item in alternativs..
	 * @return first of the list of alternative statistics
	 */
	public StatisticsAlternative getDefaultStatistics() {
		if (alternatives.size() > 0)
			return (StatisticsAlternative)alternatives.elementAt(0);
		else
			return null; // TODO should be an EmptyStatistics Object
	}
	
	/**
	 * returns all StatisticsAlternatives that match the given aStatisticsType.
	 * @param aStatisticsType
	 * @return the matching alternatives
	 */
	public List getStatisticsAlternativesByType(final StatisticsAlternative.StatisticsTypeEnum aStatisticsType) {
		final List aList = new ArrayList();
		
		for (Iterator iter = alternatives.iterator(); iter.hasNext(); ) {
			final StatisticsAlternative anAlternative = (StatisticsAlternative) iter.next();
			// equals is called on the given type, so a stored alternative may have a null
			// type. A null argument matches nothing.
			if (aStatisticsType != null && aStatisticsType.equals(anAlternative.getStatisticsType()))
				aList.add(anAlternative);
		}
		
		return aList;
	}
	
	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param theTitle The title to set.
	 */
	public void setTitle(final String theTitle) {
		title = theTitle;
	}

}
