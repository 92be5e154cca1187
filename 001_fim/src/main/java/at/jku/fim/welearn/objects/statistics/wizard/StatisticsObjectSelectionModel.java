/*
 * Narrows the inherited selection rule: an object is selectable only if the parent model accepts
 * it and its class is assignable to one of the statistics registry's object classes.
 */
package at.jku.fim.welearn.objects.statistics.wizard;

import at.jku.fim.welearn.objects.filemanager.util.DefaultSystemObjectSelectionModel;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry;
import at.jku.fim.welearn.objects.user.Person;

public class StatisticsObjectSelectionModel extends DefaultSystemObjectSelectionModel {

	/**
	 * Read once when the model is constructed.
	 */
	private final Class[] classesSupported = StatisticsRegistry.getRegisteredObjectClasses();
	
	public StatisticsObjectSelectionModel(Person person) {
		super(person);
	}
	
	public boolean isSelectable(Object object) {
		boolean result = super.isSelectable(object);
		if (result) {
			//check if there is a class assignable
			result = false;
			int i = 0;
			// Stops at the first matching class; an empty array leaves the result false.
			while(result == false && i < classesSupported.length) {
				result = result || (classesSupported[i++].isAssignableFrom(object.getClass()));
			} 
		}
		return result;
	}

}
