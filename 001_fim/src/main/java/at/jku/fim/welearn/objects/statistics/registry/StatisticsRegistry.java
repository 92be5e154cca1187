package at.jku.fim.welearn.objects.statistics.registry;

import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.object.SystemObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds all registries in static fields filled by the static initializer when the class loads, so
 * every lookup below sees the categories and configs registered there, in registration order.
 */
public class StatisticsRegistry {

	/**
	 * Resolves and caches the Class through classForName on first use; every cached Class field in
	 * this class follows the same pattern.
	 */
	private static final Logger logger = Logger
	.getLogger(StatisticsRegistry.statisticsRegistryClass == null ? (StatisticsRegistry.statisticsRegistryClass = classForName("at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry")) : StatisticsRegistry.statisticsRegistryClass);
	
	/**
	 * Initialized before the static block at the end of the class runs, since static initializers
	 * execute in textual order; the registrations there depend on these vectors existing.
	 */
	protected static final Vector registeredCategories = new Vector();
	
	protected static final Vector registeredObjectClasses = new Vector();
	
	protected static final Vector registeredConfigEntries = new Vector();

	/**
	 * Registers a Statistics category with no supported objects.
	 * 
	 * @param className
	 * @param shortName
	 * @param description
	 */
	public static void registerCategoryClass(Class className, String shortName, String description){
		// A null supported class array means the category is valid for no object in
		// isCategoryClassValidForObject.
		registerCategoryClass(className, shortName, description, null);
	}
	
	/**
	 * Registers a Statistics category with its supported objects. Supported objects are
	 * loaded into a cache, so that it is possible to determine if a given object is
	 * supported by any statistics category.
	 * 
	 * @param className
	 * @param shortName
	 * @param description
	 * @param supportedObjectClasses
	 */
	public static void registerCategoryClass(Class className, String shortName, String description, Class[] supportedObjectClasses){
		if (className != null){
			// Only subtypes of StatisticsCategory are stored; anything else is logged and dropped.
			if ((statisticsCategoryClass == null ? (statisticsCategoryClass = classForName("at.jku.fim.welearn.objects.statistics.StatisticsCategory")) : statisticsCategoryClass).isAssignableFrom(className)){
				// Duplicate short names are not rejected; name lookups return the first registered
				// entry, so a later duplicate is never found by name.
				registeredCategories.addElement(new StatisticsRegistryCategoryEntry(shortName, description, className, supportedObjectClasses));
				if (supportedObjectClasses != null && supportedObjectClasses.length > 0){
					for (int i = 0; i < supportedObjectClasses.length; i++){
						// Keeps the object class cache free of duplicates: a class supported by
						// several categories (DiscussionForum by four) is stored once.
						if (!registeredObjectClasses.contains(supportedObjectClasses[i])){
							registeredObjectClasses.addElement(supportedObjectClasses[i]);
						}
					}
				}
			}
			else{
				logger.error("Tried to register statistics class " + className.toString() + " - class is not of type StatisticsCategory.");
			}
		}
		else{
			logger.error("Invalid class name when trying to register StatisticsCategory class");
		}
	}
	
	/**
	 * Determines, if a certain StatisticsCategory may be applied to a certain SystemObject.
	 * 
	 * @param statCatClass
	 * @param sysObjInst
	 * @return
	 */
	public static boolean isCategoryClassValidForObject(Class statCatClass, SystemObject sysObjInst){
		if (statCatClass != null && sysObjInst != null){
			for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
				StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
				// Only the first entry registered for this category class decides; later entries
				// with the same class are never consulted.
				if (entry.getStatCatClass().equals(statCatClass)){
					Class[] supportedObjectClasses = entry.getSupportedObjectClasses();
					if (supportedObjectClasses == null){
						return false;
					}
					for (int i = 0; i < supportedObjectClasses.length; i++){
						// Uses isAssignableFrom, so subclasses of a supported class count here,
						// unlike supportsObjectClass, which needs an exact match.
						if (supportedObjectClasses[i].isAssignableFrom(sysObjInst.getClass())){
							return true;
						}
					}
					return false;
				}
				
			}
		}
		// Also returned for null arguments and for category classes that were never registered.
		return false;
	}
	
	/**
	 * Returns all registered Statistics categories.
	 * 
	 * @return
	 */
	public static List getRegisteredCategoryClasses(){
		// Shallow copy: callers cannot change the registry list, but the entries themselves are
		// shared and mutable through their setters. The elements are
		// StatisticsRegistryCategoryEntry objects, not Class objects.
		return (List) registeredCategories.clone();
	}
	
	/**
	 * Returns a sorted list of names of the registered statistics categories the given person may access.
	 * Optionally, hibernate-dependent classes may be included. If an object class is given,
	 * only single object categories supporting that class are listed.
	 * 
	 * @param includeHibernateDependentClasses
	 * @return
	 */
	public static List getCategoryClassNames(boolean includeHibernateDependentClasses, Class objectClass, Person person){
		Vector classList = new Vector();
		for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
			StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
			// Categories implementing HibernateDependencyMarker are skipped unless the caller asks
			// for them.
			if (includeHibernateDependentClasses == false && (hibernateDependencyMarkerClass == null ? (hibernateDependencyMarkerClass = classForName("at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker")) : hibernateDependencyMarkerClass).isAssignableFrom(entry.getStatCatClass())){
				continue;
			}
			boolean monitorsSingleObject = (monitorSingleObjectInjectableClass == null ? (monitorSingleObjectInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable")) : monitorSingleObjectInjectableClass).isAssignableFrom(entry.getStatCatClass());
			// With no object class, only categories that do not monitor a single object are
			// listed. With an object class, only single-object categories whose supported classes
			// contain exactly that class are listed.
			if (objectClass != null || monitorsSingleObject){
				if (monitorsSingleObject == false || entry.supportsObjectClass(objectClass) == false){
					continue;
				}
			}
			// The object class passed here may be null; the listing depends on the rights manager
			// granting access to this person.
			if (StatisticsRightsManager.getInstance().checkAccess(entry.getStatCatClass(), objectClass, null, person)){
				classList.addElement(entry.getShortName());
			}
		}
		// Natural String order, which is case-sensitive: any upper-case initial sorts before any
		// lower-case one.
		Collections.sort(classList);
		return classList;
	}
	
	/**
	 * Returns the Class which corresponds to a certain registered shortName.
	 * 
	 * @param shortName
	 * @return
	 */
	public static Class getClassForName(String shortName){
		// First entry with an equal short name wins.
		for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
			StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
			if (entry.getShortName().equals(shortName)){
				return entry.getStatCatClass();
			}
		}
		// Returns null for unknown names, while the description and short name lookups below
		// return an empty string.
		logger.error("Statistics category not found - class not available");
		return null;
	}
	
	/**
	 * Returns the description which corresponds to a certain registered shortName.
	 * 
	 * @param shortName
	 * @return
	 */
	public static String getStatisticsDescription(String shortName){		
		for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
			StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
			if (entry.getShortName().equals(shortName)){
				return entry.getDescription();
			}
		}
		logger.error("Statistics category not found - no description available");
		return "";
	}	
	
	/**
	 * Returns the short name which corresponds to a certain given stat cat class.
	 * 
	 * @param statCatClass
	 * @return
	 */
	public static String getStatisticsShortName(Class statCatClass){
		for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
			StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
			if (entry.getStatCatClass().equals(statCatClass)){
				return entry.getShortName();
			}
		}
		logger.error("Statistics category not found - no short name available");
		return "";
	}	
	
	/**
	 * Returns a list of all registered object classes.
	 * 
	 * @return
	 */
	public static Class[] getRegisteredObjectClasses(){
		// The vector is final and never null; the result is a copy in registration order, or an
		// empty array when nothing was registered.
		if (registeredObjectClasses != null && registeredObjectClasses.size() > 0){
			Class[] retVal = new Class[registeredObjectClasses.size()];
			for (int i = 0; i < registeredObjectClasses.size(); i++){
				retVal[i] = (Class) registeredObjectClasses.elementAt(i);
			}
			return retVal;
		}
		else{
			return new Class[]{};
		}
	}	
	
	/**
	 * Registers a standardized statistics config class which provides extensible
	 * configuration data container on the fly.
	 *  
	 * @param injectableClass
	 * @param guiClass
	 */
	public static void registerConfig(Class injectableClass, Class guiClass, Method getDataMethod){
		// Checks run in this order: a null config class, then a gui class that must be non-null
		// and a subtype of AbstractStatisticsConfigGUI, then a config class that must be a subtype
		// of InjectableStatisticsConfig.
		if (injectableClass == null){
			logger.error("Tried to register statistics injectable configuration using empty class name");
		}
		else if (guiClass != null && (abstractStatisticsConfigGuiClass == null ? (abstractStatisticsConfigGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI")) : abstractStatisticsConfigGuiClass).isAssignableFrom(guiClass)){
			if ((injectableStatisticsConfigClass == null ? (injectableStatisticsConfigClass = classForName("at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig")) : injectableStatisticsConfigClass).isAssignableFrom(injectableClass)){
				if (getDataMethod != null){
					if ((statisticsConfigDataClass == null ? (statisticsConfigDataClass = classForName("at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData")) : statisticsConfigDataClass).isAssignableFrom(getDataMethod.getReturnType())
							&& getDataMethod.getParameterTypes().length == 0
							&& (statisticsConfigDataClass == null ? (statisticsConfigDataClass = classForName("at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData")) : statisticsConfigDataClass).isAssignableFrom(getDataMethod.getReturnType())){
						
					}
					else{
						logger.error("Tried to register statistics injectable configuration - method signature of specified 'getDataMethod' not applicable!");
					}
				}
				registeredConfigEntries.addElement(new StatisticsRegistryConfigEntry(injectableClass, guiClass, getDataMethod));
			}
			else{
				logger.error("Tried to register statistics injectable configuration - given statistics injectable configuration class must be of type InjectableStatisticsConfig");
			}
		}
		else{
			logger.error("Tried to register statistics injectable configuration - given gui class must be of type AbstractStatisticsConfigGUI");
		}
	}
	
	/**
	 * Returns a list of all registered injectable data container classes.
	 * 
	 * @return
	 */
	public static List getRegisteredConfigClasses(){
		// Shallow copy of the config entry list; the entries are StatisticsRegistryConfigEntry
		// objects and are shared with the registry.
		return (List) registeredConfigEntries.clone();
	}
	
	/**
	 * Returns a configuration gui, which is specific for a certain injectable data container.
	 * 
	 * @param injInst
	 * @return
	 */
	public static AbstractStatisticsConfigGUI getGuiForConfig(Class injInst){
		// The config class must be a subtype of InjectableStatisticsConfig; otherwise the error is
		// logged and null returned.
		if (injInst != null && (injectableStatisticsConfigClass == null ? (injectableStatisticsConfigClass = classForName("at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig")) : injectableStatisticsConfigClass).isAssignableFrom(injInst)){
			AbstractStatisticsConfigGUI retVal = null;
			for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
				StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
				// Exact class match; a subtype of a registered config class does not find its
				// entry.
				if (entry.getConfigClass().equals(injInst)){
					Class guiClass = entry.getGuiClass();
					try {
						// Builds a new GUI on every call through the gui class's no-argument
						// constructor.
						retVal = (AbstractStatisticsConfigGUI) guiClass.newInstance();
						// Unlike getAllGUIs, this GUI is bound to the config class before it is
						// returned.
						retVal.initConfigurationInterface(injInst);
						return retVal;
					} catch (InstantiationException e) {
						// If instantiation fails, the loop moves on to any later entry registered
						// for the same config class.
						logger.error(e);
					} catch (IllegalAccessException e) {
						logger.error(e);
					}
				}
			}
			// Reached only when no entry matched or every instantiation failed, so this is null.
			return retVal;
		}
		logger.error("Tried to determine configuration for statistics injectable configuration - given statistics injectable configuration class must be of type InjectableStatisticsConfig");
		return null;
	}	
	
	/**
	 * Returns a list of all registered config classes which are assignable from the given class.
	 * 
	 * @param instance
	 * @return
	 */
	public static Class[] getConfigClassesForCategoryClass(Class instance){
		if (instance == null){
			// Empty array, never null.
			return new Class[]{};
		}
		Vector tmpList = new Vector();
		for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
			StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
			// Keeps the config classes that the category class implements or extends, in
			// registration order.
			if (entry.getConfigClass().isAssignableFrom(instance)){
				tmpList.addElement(entry.getConfigClass());
			}
		}
		Class[] retVal = new Class[tmpList.size()];
		for (int i = 0; i < tmpList.size(); i++){
			retVal[i] = (Class) tmpList.elementAt(i);
		}
		return retVal;
	}
	
	/**
	 * Returns a list of all registered "getData" methods, for certain instance.
	 * 
	 * @param instance
	 * @return
	 */
	public static Method[] getGetDataMethodsForCategoryClass(Class instance){
		if (instance == null){
			return new Method[]{};
		}
		Vector tmpList = new Vector();
		for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
			StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
			// Same filter and order as getConfigClassesForCategoryClass, so both arrays have equal
			// length and matching positions.
			if (entry.getConfigClass().isAssignableFrom(instance)){
				tmpList.addElement(entry.getGetDataMethod());
			}
		}
		Method[] retVal = new Method[tmpList.size()];
		for (int i = 0; i < tmpList.size(); i++){
			retVal[i] = (Method) tmpList.elementAt(i);
		}
		return retVal;
	}	
	
	/**
	 * Returns the registered config entry for the given injectable interface class.
	 * 
	 * @param injInst
	 * @return
	 */
	private static StatisticsRegistryConfigEntry getInjectableEntryForClass(Class injInst){
		// Finds the first entry whose config class equals the argument exactly; null if none or if
		// the class is not an InjectableStatisticsConfig subtype.
		if (injInst != null && (injectableStatisticsConfigClass == null ? (injectableStatisticsConfigClass = classForName("at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig")) : injectableStatisticsConfigClass).isAssignableFrom(injInst)){
			for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
				StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
				if (entry.getConfigClass().equals(injInst)){
					return entry;
				}
			}
			return null;
		}
		return null;
	}	
	/**
	 * Returns the injectedData for a specific StatisticsCategory instance and the
	 * corresponding interface class, which has been used to inject the data.
	 *  
	 * @param statCatInst
	 * @param injInst
	 * @return
	 */
	public static StatisticsConfigData getInjectedDataForInstance(StatisticsCategory statCatInst, Class injInst){
		// Null inputs give null, not an exception.
		if (statCatInst == null || injInst == null){
			return null;
		}
		if ((injectableStatisticsConfigClass == null ? (injectableStatisticsConfigClass = classForName("at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig")) : injectableStatisticsConfigClass).isAssignableFrom(injInst)){
			StatisticsConfigData retVal = null;
			StatisticsRegistryConfigEntry entry = getInjectableEntryForClass(injInst);
			if (entry == null){
				return null;
			}
			try {
				// Invoked with no arguments. If the category instance does not implement the
				// method's declaring class, the failure is logged and null returned.
				retVal = (StatisticsConfigData) entry.getGetDataMethod().invoke(statCatInst);
			} catch (IllegalArgumentException e) {
				logger.error(e);
			} catch (IllegalAccessException e) {
				logger.error(e);
			} catch (InvocationTargetException e) {
				logger.error(e);
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Returns a list of all descriptions for a certain stat cat instance, which
	 * results from the listed config entries.
	 * 
	 * @param statCatInst
	 * @return
	 */
	public static String[] getInjectedDataDescriptionsForInstance(StatisticsCategory statCatInst){
		// Null gives an empty array.
		if (statCatInst == null){
			return new String[]{};
		}
		// Methods come in config registration order, so the descriptions keep that order.
		Method[] methodsToInvoke = getGetDataMethodsForCategoryClass(statCatInst.getClass());
		ArrayList descriptionList = new ArrayList();
		for (int i = 0; i < methodsToInvoke.length; i++){
			try {
				StatisticsConfigData data = ((StatisticsConfigData)methodsToInvoke[i].invoke(statCatInst));
				// Null data and null or empty descriptions are left out, so the result may be
				// shorter than the method list.
				if (data != null){
					String desc = data.getTextualDescription();
					if (desc != null && desc.length() > 0){
						descriptionList.add(desc);
					}
				}
			} catch (IllegalArgumentException e) {
				logger.error(e);
			} catch (IllegalAccessException e) {
				logger.error(e);
			} catch (InvocationTargetException e) {
				logger.error(e);
			}
		}
		String[] retVal = new String[descriptionList.size()];
		for (int i = 0; i < descriptionList.size(); i++){
			retVal[i] = (String) descriptionList.get(i);
		}
		return retVal;
	}	
	
	/**
	 * Calculates a description text of a statistics config.
	 * 
	 * @param statCatInst
	 * @return
	 */
	public static String getTextualConfigDescription(StatisticsCategory statCatInst){
		// An empty array yields an empty string.
		String[] descs = getInjectedDataDescriptionsForInstance(statCatInst);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < descs.length; i++){
			sb.append(descs[i]);
			// The separator only goes between parts: "A", "B", "C" gives "A B C".
			if (i+1 < descs.length){
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns a list of all available gui instances for a given stat cat.
	 * 
	 * @param statisticsCategory
	 * @return
	 */
	public static List getAllGUIs(Class statisticsCategory){
		// The class must be a StatisticsCategory subtype; otherwise the error is logged and null
		// returned, while a valid class with no matching configs gives an empty list.
		if (statisticsCategory != null && (statisticsCategoryClass == null ? (statisticsCategoryClass = classForName("at.jku.fim.welearn.objects.statistics.StatisticsCategory")) : statisticsCategoryClass).isAssignableFrom(statisticsCategory)){
			Vector guiList = new Vector();
			for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
				StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
				// One GUI per matching config entry: TopGUI is registered for three configs, so a
				// category implementing all three receives three TopGUI instances.
				if (entry.getConfigClass().isAssignableFrom(statisticsCategory)){
					Class guiClass = entry.getGuiClass();
					if (guiClass != null){
						try {
							// Returned uninitialized; initConfigurationInterface is not called
							// here.
							AbstractStatisticsConfigGUI guiInst = (AbstractStatisticsConfigGUI) guiClass.newInstance();
							guiList.addElement(guiInst);
						} catch (InstantiationException e) {
							// A GUI that cannot be created is logged and left out of the list.
							logger.error(e);
						} catch (IllegalAccessException e) {
							logger.error(e);
						}							
					}
				}
			}
			return guiList;
		}
		logger.error("Tried to determine configurations for statistics category - given statistics category may not be null and must be of type StatisticsCategory");
		return null;
	}
	
	/**
	 * Entry class.
	 * 
	 *
	 */
	public static class StatisticsRegistryCategoryEntry {
		
		private String shortName;
		
		private String description;
		
		private Class className;
		
		private Class[] supportedObjectClasses;
		
		public Class[] getSupportedObjectClasses() {
			return supportedObjectClasses;
		}

		public void setSupportedObjectClasses(Class[] supportedObjectClasses) {
			this.supportedObjectClasses = supportedObjectClasses;
		}

		/**
		 * Leaves the supported classes null, so supportsObjectClass is always false for this
		 * entry.
		 */
		public StatisticsRegistryCategoryEntry(String shortName, String description, Class className){
			this.shortName = shortName;
			this.description = description;
			this.className = className;
		}

		public StatisticsRegistryCategoryEntry(String shortName, String description, Class className, Class[] supportedObjectClasses){
			this.shortName = shortName;
			this.description = description;
			this.className = className;
			this.supportedObjectClasses = supportedObjectClasses;
		}

		public Class getStatCatClass() {
			return className;
		}

		public void setStatCatClass(Class className) {
			this.className = className;
		}
	
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getShortName() {
			return shortName;
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		public boolean supportsObjectClass(Class objectClass){
			// A null class or a missing supported class array never matches.
			if (objectClass == null || supportedObjectClasses == null){
				return false;
			}
			for (int i = 0; i < supportedObjectClasses.length; i++){
				// Exact equality: a subclass of a supported class does not match here.
				if (supportedObjectClasses[i].equals(objectClass)){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Entry class.
	 * 
	 *
	 */
	public static class StatisticsRegistryConfigEntry {

		/**
		 * Each config entry gets its own logger field.
		 */
		private final Logger logger = Logger
		.getLogger(statisticsRegistryConfigEntryClass == null ? (statisticsRegistryConfigEntryClass = classForName("at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry$StatisticsRegistryConfigEntry")) : statisticsRegistryConfigEntryClass);

		private Class configClass;
		
		private Class guiClass;
		
		private Method getDataMethod;
		
		public StatisticsRegistryConfigEntry(Class configClass, Class guiClass, Method getDataMethod) {
			this.configClass = configClass;
			this.guiClass = guiClass;
			setGetDataMethod(getDataMethod);
		}

		public Class getGuiClass() {
			return guiClass;
		}

		public void setGuiClass(Class guiClass) {
			this.guiClass = guiClass;
		}

		public Class getConfigClass() {
			return configClass;
		}

		public void setConfigClass(Class configClass) {
			this.configClass = configClass;
		}

		public Method getGetDataMethod() {
			return getDataMethod;
		}

		public void setGetDataMethod(Method getDataMethod) {
			if (getDataMethod == null){
				this.getDataMethod = null;
			}
			else{
				this.getDataMethod = getDataMethod;
			}
		}
		
		public StatisticsConfigData invokeGetDataMethod(StatisticsCategory statInst){
			StatisticsConfigData retVal = null;
			// Without a getter, or when the call fails, the result is null.
			if (getDataMethod != null){
				try {
					retVal = (StatisticsConfigData) getDataMethod.invoke(statInst);
				} catch (IllegalArgumentException e) {
					logger.error(e);
				} catch (IllegalAccessException e) {
					logger.error(e);
				} catch (InvocationTargetException e) {
					logger.error(e);
				}
			}
			return retVal;
		}
	}

	 /**
	  * These cache fields have no initializers on purpose: the logger initializer above already
	  * assigns statisticsRegistryClass, and an explicit "= null" here would run later in textual
	  * order and clear it again.
	  */
	 static Class statisticsRegistryClass;

	static Class statisticsRegistryConfigEntryClass;

	static Class statisticsCategoryClass;

	static Class statisticsConfigDataClass;

	static Class injectableStatisticsConfigClass;

	static Class abstractStatisticsConfigGuiClass;

	static Class hibernateDependencyMarkerClass;

	static Class monitorSingleObjectInjectableClass;

	static Class calculationModeGuiClass;

	static Class calculationModeInjectableClass;

	static Class topWorstInjectableClass;

	static Class topBestInjectableClass;

	static Class topGuiClass;

	static Class topInjectableClass;

	static Class selectGroupsGuiClass;

	static Class selectGroupsInjectableClass;

	static Class groupByPeriodGuiClass;

	static Class groupByPeriodInjectableClass;

	static Class timespanGuiClass;

	static Class timespanInjectableClass;

	static Class monitorSingleObjectGuiClass;

	static Class studentsObjectsStatisticsClass;

	static Class participantsStatisticsClass;

	static Class eventCalendarClass;

	static Class infoTextClass;

	static Class urlClass;

	static Class fileWrapperClass;

	static Class objAccessPerTimeStatisticsClass;

	static Class infoBoardClass;

	static Class messageBoardClass;

	static Class topParticipantsStatisticsClass;

	static Class objectsStatisticsClass;

	static Class menuClass;

	static Class folderClass;

	static Class openContainerStatisticsClass;

	static Class roadmapNavigationStatisticsClass;

	static Class roadmapViewStatisticsClass;

	static Class topAccItemStatisticsClass;

	static Class cpsView2Class;

	static Class cpsViewStatisticsClass;

	static Class topPosterStatisticsClass;

	static Class topTopicsStatisticsClass;

	static Class discussionForumClass;

	static Class messagesPerTimeStatisticsClass;

	static Class userWhoIsOnlineStatisticsClass;

	static Class whoIsOnlineStatisticsClass;

	static Class accountStatisticsClass;

	static Class topOriginFailedLoginStatisticsClass;

	static Class topFailedLoginStatisticsClass;

	static Class sessionDurationOverTimeStatisticsClass;

	static Class sessionDurationStatisticsClass;

	static Class loginStatisticsClass;

	static Class groupStatisticsClass;

	static Class membershipStatisticsClass;

	static Class failedLoginStatisticsClass;

	static {
		// register account statistics
		// register failed logins in timeline
		registerCategoryClass((failedLoginStatisticsClass == null ? (failedLoginStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.FailedLoginStatistics")) : failedLoginStatisticsClass), 
			"Failed logins in timeline", 
			"Shows the number of failed logins and hacked accounts in timeline.");

		// register number of groups for certain users
		registerCategoryClass((membershipStatisticsClass == null ? (membershipStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.group.MembershipStatistics")) : membershipStatisticsClass),
			"Groups per user",
			"Get an overview of selected users and their group memberships.");

		// register general group statistics
		registerCategoryClass((groupStatisticsClass == null ? (groupStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.group.GroupStatistics")) : groupStatisticsClass),
			"Users per group",
			"Get an overview of all WeLearn groups and their members.");
		
		// register login statistics of users
		registerCategoryClass((loginStatisticsClass == null ? (loginStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.LoginStatistics")) : loginStatisticsClass), 
			"Login Statistics", 
			"Number of logins in a certain period of time <ul>"
			+ "<li>Number of logins in specified period</li>"
			+ "<li>Number of users who logged in</li>"
			+ "</ul>");

		// register session duration statistics
		registerCategoryClass((sessionDurationStatisticsClass == null ? (sessionDurationStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.SessionDurationStatistics")) : sessionDurationStatisticsClass), 
			"Session duration statistics", 
			"This statistics shows the distribution of durations of sessions.");

		// register session duration over time statistics
		registerCategoryClass((sessionDurationOverTimeStatisticsClass == null ? (sessionDurationOverTimeStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.SessionDurationOverTimeStatistics")) : sessionDurationOverTimeStatisticsClass), 
			"Time spent in WeLearn", 
			"Shows some statistics about the length of WeLearn usage.");
		
		// register top failed login attempts
		registerCategoryClass((topFailedLoginStatisticsClass == null ? (topFailedLoginStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.TopFailedLoginStatistics")) : topFailedLoginStatisticsClass), 
			"Top accounts targeted by failed login attempts", 
			"This statistics lists the different accounts and the trials to login with wrong password.");

		// register top origins of failed login attempts
		registerCategoryClass((topOriginFailedLoginStatisticsClass == null ? (topOriginFailedLoginStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.TopOriginFailedLoginStatistics")) : topOriginFailedLoginStatisticsClass), 
			"Top origins of failed login attempts", 
			"This statistics lists the top hosts from where wrong passwords were entered.");
		
		
		// register account statistics
		registerCategoryClass((accountStatisticsClass == null ? (accountStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.AccountStatistics")) : accountStatisticsClass), 
			"User account statistics", 
			"Holds statistical infos about <ul>"
			+ "<li>user accounts and </li>"
			+ "<li>user authentication types</li>"
			+ "</ul>");
		
		// register who is online statistics for admin
		registerCategoryClass((whoIsOnlineStatisticsClass == null ? (whoIsOnlineStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.WhoIsOnlineStatistics")) : whoIsOnlineStatisticsClass), 
			"Who is online? (administrator's view)", 
			"Shows a configurable list of online users and their online time.");
		
		// register who is online statistics for users
		registerCategoryClass((userWhoIsOnlineStatisticsClass == null ? (userWhoIsOnlineStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.account.UserWhoIsOnlineStatistics")) : userWhoIsOnlineStatisticsClass), 
			"Who is online?", 
			"Shows a configurable list of online users.");
		
		
		// register forum statistics
		// messages overview
		registerCategoryClass((messagesPerTimeStatisticsClass == null ? (messagesPerTimeStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.forum.MessagesPerTimeStatistics")) : messagesPerTimeStatisticsClass), 
			"General forum usage", 
			"Shows following data in timeline <ul>"
			  + "<ul><li>Number of readers and active writers in forum</li>"
			  + "<li>Number of read and written messages</li>"
			  + "</ul>",
			  new Class[]{(discussionForumClass == null ? (discussionForumClass = classForName("at.jku.fim.welearn.objects.forum.DiscussionForum")) : discussionForumClass)});

		// top viewed topics
		registerCategoryClass((topTopicsStatisticsClass == null ? (topTopicsStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.forum.TopTopicsStatistics")) : topTopicsStatisticsClass), 
			"Top viewed topics", 
			"Lists the most popular topics.",
			new Class[]{(discussionForumClass == null ? (discussionForumClass = classForName("at.jku.fim.welearn.objects.forum.DiscussionForum")) : discussionForumClass)});

		// top posting users
		registerCategoryClass((topPosterStatisticsClass == null ? (topPosterStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.forum.TopPosterStatistics")) : topPosterStatisticsClass), 
			"Top posting users", 
			"Lists the top posters.",
			new Class[]{(discussionForumClass == null ? (discussionForumClass = classForName("at.jku.fim.welearn.objects.forum.DiscussionForum")) : discussionForumClass)});

		
		// register CPS statistics
		// cps access statistics
		registerCategoryClass((cpsViewStatisticsClass == null ? (cpsViewStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.cps.CpsViewStatistics")) : cpsViewStatisticsClass), 
			"CPS access statistics", 
			"<ul>"
			  + "<li>How many users have seen the CPS package</li>"
			  + "<li>How often was the CPS package accessed</li>"
			  + "</ul>",
			  new Class[]{(cpsView2Class == null ? (cpsView2Class = classForName("at.jku.fim.welearn.objects.CpsView2")) : cpsView2Class)});
			
		// top viewed items within CPS
		registerCategoryClass((topAccItemStatisticsClass == null ? (topAccItemStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.cps.TopAccItemStatistics")) : topAccItemStatisticsClass), 
			"Top viewed items within CPS", 
			"Which items in the CPS are most popular?",
			new Class[]{(cpsView2Class == null ? (cpsView2Class = classForName("at.jku.fim.welearn.objects.CpsView2")) : cpsView2Class)});
	
		// roadmap view statistics
		registerCategoryClass((roadmapViewStatisticsClass == null ? (roadmapViewStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.cps.RoadmapViewStatistics")) : roadmapViewStatisticsClass), 
			"Roadmap access statistics", 
			"<ul>"
			  + "<li>How many users have seen the corresponding roadmap</li>"
			  + "<li>How often was the roadmap been totally accessed</li>"
			  + "</ul>",
			  new Class[]{(cpsView2Class == null ? (cpsView2Class = classForName("at.jku.fim.welearn.objects.CpsView2")) : cpsView2Class)});
	

		// roadmap navigation statistics
		registerCategoryClass((roadmapNavigationStatisticsClass == null ? (roadmapNavigationStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.cps.RoadmapNavigationStatistics")) : roadmapNavigationStatisticsClass), 
			"Roadmap navigation statistics", 
			"<ul>"
			  + "<li>How many users have used the roadmap to navigate within the CPS package</li>"
			  + "<li>How many navigation actions were performed using the roadmap</li>"
			  + "</ul>",
			  new Class[]{(cpsView2Class == null ? (cpsView2Class = classForName("at.jku.fim.welearn.objects.CpsView2")) : cpsView2Class)});
		

		// menu, folder and course statistics
		// folder and menu contents statistics
		registerCategoryClass((openContainerStatisticsClass == null ? (openContainerStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.container.OpenContainerStatistics")) : openContainerStatisticsClass), 
			"Course/Menu/Folder accesses", 
			"<ul>"
			  + "<li>How many users have seen the contents of a Course/Folder/Menu</li>"
			  + "<li>How many times has a Course/Folder/Menu been seen.</li>"
			  + "</ul>",
			  new Class[]{(folderClass == null ? (folderClass = classForName("at.jku.fim.welearn.objects.Folder")) : folderClass), (menuClass == null ? (menuClass = classForName("at.jku.fim.welearn.objects.menus.Menu")) : menuClass)});

		
		// folder statistics
		// general folder statistics
		registerCategoryClass((objectsStatisticsClass == null ? (objectsStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.folder.ObjectsStatistics")) : objectsStatisticsClass),
			"Overview uploaded and created objects per user",
			"This statistics lists a textual summary of all contained objects and their owners.",
			new Class[]{(folderClass == null ? (folderClass = classForName("at.jku.fim.welearn.objects.Folder")) : folderClass), (menuClass == null ? (menuClass = classForName("at.jku.fim.welearn.objects.menus.Menu")) : menuClass)});
		
		
		// board statistics
		// top participants
		registerCategoryClass((topParticipantsStatisticsClass == null ? (topParticipantsStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.board.TopParticipantsStatistics")) : topParticipantsStatisticsClass),
			"Most active posters",
			"This statistics lists the active posters.",
			new Class[]{(messageBoardClass == null ? (messageBoardClass = classForName("at.jku.fim.welearn.objects.MessageBoard")) : messageBoardClass), (infoBoardClass == null ? (infoBoardClass = classForName("at.jku.fim.welearn.objects.InfoBoard")) : infoBoardClass)});
		
		
		// general statistics
		registerCategoryClass((objAccessPerTimeStatisticsClass == null ? (objAccessPerTimeStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.general.ObjAccessPerTimeStatistics")) : objAccessPerTimeStatisticsClass), 
			"Access statistics", 
			"This statistics shows the number of total accesses as well as the number of users accessing an object.",
			new Class[]{(messageBoardClass == null ? (messageBoardClass = classForName("at.jku.fim.welearn.objects.MessageBoard")) : messageBoardClass), 
							(discussionForumClass == null ? (discussionForumClass = classForName("at.jku.fim.welearn.objects.forum.DiscussionForum")) : discussionForumClass),
							(fileWrapperClass == null ? (fileWrapperClass = classForName("at.jku.fim.welearn.objects.file.FileWrapper")) : fileWrapperClass),
							(urlClass == null ? (urlClass = classForName("at.jku.fim.welearn.objects.Url")) : urlClass),
							(infoTextClass == null ? (infoTextClass = classForName("at.jku.fim.welearn.objects.InfoText")) : infoTextClass),
							(eventCalendarClass == null ? (eventCalendarClass = classForName("at.jku.fim.welearn.objects.calendar.EventCalendar")) : eventCalendarClass)
			});
		
		// board statistics
		registerCategoryClass((participantsStatisticsClass == null ? (participantsStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.board.ParticipantsStatistics")) : participantsStatisticsClass), 
			"Active users (reading / posting users)", 
			"This statistics lists the users of the board.",
			new Class[]{(messageBoardClass == null ? (messageBoardClass = classForName("at.jku.fim.welearn.objects.MessageBoard")) : messageBoardClass)});
		
		// students' contribution statistics
		registerCategoryClass((studentsObjectsStatisticsClass == null ? (studentsObjectsStatisticsClass = classForName("at.jku.fim.welearn.objects.statistics.impl.folder.StudentsObjectsStatistics")) : studentsObjectsStatisticsClass), 
				"Students' contribution overview", 
				"Analyze folder and calculate contribution for users.",
				new Class[]{(menuClass == null ? (menuClass = classForName("at.jku.fim.welearn.objects.menus.Menu")) : menuClass), 
								(folderClass == null ? (folderClass = classForName("at.jku.fim.welearn.objects.Folder")) : folderClass)});
		
		// register extensible and custom configurations
		try {
			// register monitored object config
			registerConfig((monitorSingleObjectInjectableClass == null ? (monitorSingleObjectInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable")) : monitorSingleObjectInjectableClass), 
					(monitorSingleObjectGuiClass == null ? (monitorSingleObjectGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectGUI")) : monitorSingleObjectGuiClass), 
					(monitorSingleObjectInjectableClass == null ? (monitorSingleObjectInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable")) : monitorSingleObjectInjectableClass).getMethod("getMonitoredObject"));
			
			// register timespan config
			registerConfig((timespanInjectableClass == null ? (timespanInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable")) : timespanInjectableClass), 
					(timespanGuiClass == null ? (timespanGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TimespanGUI")) : timespanGuiClass), 
					(timespanInjectableClass == null ? (timespanInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable")) : timespanInjectableClass).getMethod("getTimespanDefinition"));

			// register group by period config
			registerConfig((groupByPeriodInjectableClass == null ? (groupByPeriodInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable")) : groupByPeriodInjectableClass), 
					(groupByPeriodGuiClass == null ? (groupByPeriodGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodGUI")) : groupByPeriodGuiClass), 
					(groupByPeriodInjectableClass == null ? (groupByPeriodInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable")) : groupByPeriodInjectableClass).getMethod("getGroupByPeriodDefinition"));
			
			// register select groups config
			registerConfig((selectGroupsInjectableClass == null ? (selectGroupsInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable")) : selectGroupsInjectableClass), 
					(selectGroupsGuiClass == null ? (selectGroupsGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsGUI")) : selectGroupsGuiClass), 
					(selectGroupsInjectableClass == null ? (selectGroupsInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable")) : selectGroupsInjectableClass).getMethod("getSelectedGroupsDefinition"));

			// register Top config
			registerConfig((topInjectableClass == null ? (topInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopInjectable")) : topInjectableClass), 
					(topGuiClass == null ? (topGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopGUI")) : topGuiClass), 
					(topInjectableClass == null ? (topInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopInjectable")) : topInjectableClass).getMethod("getTopDefinition"));

			// register Top best config
			registerConfig((topBestInjectableClass == null ? (topBestInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable")) : topBestInjectableClass), 
					(topGuiClass == null ? (topGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopGUI")) : topGuiClass), 
					(topBestInjectableClass == null ? (topBestInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable")) : topBestInjectableClass).getMethod("getTopDefinition"));

			// register Top worst config
			registerConfig((topWorstInjectableClass == null ? (topWorstInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopWorstInjectable")) : topWorstInjectableClass), 
					(topGuiClass == null ? (topGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopGUI")) : topGuiClass), 
					(topWorstInjectableClass == null ? (topWorstInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.TopWorstInjectable")) : topWorstInjectableClass).getMethod("getTopDefinition"));
			
			// register calculation mode config
			registerConfig((calculationModeInjectableClass == null ? (calculationModeInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.CalculationModeInjectable")) : calculationModeInjectableClass),
					(calculationModeGuiClass == null ? (calculationModeGuiClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.CalculationModeGUI")) : calculationModeGuiClass),
					(calculationModeInjectableClass == null ? (calculationModeInjectableClass = classForName("at.jku.fim.welearn.objects.statistics.config.common.CalculationModeInjectable")) : calculationModeInjectableClass).getMethod("getCalcModeDefinition"));

		} catch (SecurityException e) {
			// Any failure here means the remaining registerConfig calls in the try block were
			// skipped: registrations stop at the first getter that cannot be found, and the
			// configs registered before it stay.
			logger.error(e);
		} catch (NoSuchMethodException e) {
			logger.error(e);
		}

		}

	/**
	 * Resolves a class by name. A missing class becomes a NoClassDefFoundError carrying the
	 * original exception as its cause, so a failure during the static block aborts class
	 * initialization instead of registering a partial set.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
	
}
