package at.jku.fim.welearn.auditing;

/**
 * This class will be used to determine if the given class is audit-able or not.
 * If the <code>auditingEnabledForClass</code> method of this class returns true,
 * events of this class will be stored by the auditing mechanism.
 */
public class AuditorCategoryFilter {

	private static AuditorCategoryFilter instance = null;
	
	/** Get the AuditorCategoryFilter */
	public static AuditorCategoryFilter getInstance(){
		// Created on the first call; later calls return the same instance.
		if(instance == null){
			instance = new AuditorCategoryFilter();
		}
		return instance;
	}
	
	/**
	 * This method will be used by the auditing mechanism to check if the given class
	 * is audit-able or not. Currently every class is audit-able.
	 * 
	 * @param clazz The class which should be checked for audit-ability
	 * @return True if the class is audit-able, false if not.
	 */
	public boolean auditingEnabledForClass(Class clazz) {
		// Returns true for every argument, so this filter excludes no class.
		return true;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private AuditorCategoryFilter(){
		
	}
}
