/*
 * Keeps a process-wide catalogue of statistics categories and injectable configuration types,
 * filled by the static initializer when the class is first loaded. Each category entry pairs a
 * StatisticsCategory class with a short display name, an HTML-capable description and, optionally,
 * the SystemObject classes it can monitor; those object classes are also collected, without
 * duplicates, into a separate list. Each config entry pairs an InjectableStatisticsConfig
 * interface with a GUI class and a no-argument getter that yields StatisticsConfigData. Callers
 * look categories up by short name or class, filter them by object type, Hibernate dependence and
 * access rights, and use reflection to build config GUIs and to read each category instance's
 * injected config data and descriptions.
 */
package at.jku.fim.welearn.objects.statistics.registry;

import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.InfoBoard;
import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.MessageBoard;
import at.jku.fim.welearn.objects.Url;
import at.jku.fim.welearn.objects.calendar.EventCalendar;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.objects.menus.Menu;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.config.AbstractStatisticsConfigGUI;
import at.jku.fim.welearn.objects.statistics.config.InjectableStatisticsConfig;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeGUI;
import at.jku.fim.welearn.objects.statistics.config.common.CalculationModeInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodGUI;
import at.jku.fim.welearn.objects.statistics.config.common.GroupByPeriodInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectGUI;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsGUI;
import at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanGUI;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopBestInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopGUI;
import at.jku.fim.welearn.objects.statistics.config.common.TopInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TopWorstInjectable;
import at.jku.fim.welearn.objects.statistics.impl.account.AccountStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.FailedLoginStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.LoginStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.SessionDurationOverTimeStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.SessionDurationStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.TopFailedLoginStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.TopOriginFailedLoginStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.UserWhoIsOnlineStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.WhoIsOnlineStatistics;
import at.jku.fim.welearn.objects.statistics.impl.board.ParticipantsStatistics;
import at.jku.fim.welearn.objects.statistics.impl.board.TopParticipantsStatistics;
import at.jku.fim.welearn.objects.statistics.impl.container.OpenContainerStatistics;
import at.jku.fim.welearn.objects.statistics.impl.cps.CpsViewStatistics;
import at.jku.fim.welearn.objects.statistics.impl.cps.RoadmapNavigationStatistics;
import at.jku.fim.welearn.objects.statistics.impl.cps.RoadmapViewStatistics;
import at.jku.fim.welearn.objects.statistics.impl.cps.TopAccItemStatistics;
import at.jku.fim.welearn.objects.statistics.impl.folder.ObjectsStatistics;
import at.jku.fim.welearn.objects.statistics.impl.folder.StudentsObjectsStatistics;
import at.jku.fim.welearn.objects.statistics.impl.forum.MessagesPerTimeStatistics;
import at.jku.fim.welearn.objects.statistics.impl.forum.TopPosterStatistics;
import at.jku.fim.welearn.objects.statistics.impl.forum.TopTopicsStatistics;
import at.jku.fim.welearn.objects.statistics.impl.general.ObjAccessPerTimeStatistics;
import at.jku.fim.welearn.objects.statistics.impl.group.GroupStatistics;
import at.jku.fim.welearn.objects.statistics.impl.group.MembershipStatistics;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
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
 * Only static members, so the registry is a single shared state for the whole class loader; the
 * nested entry classes are public because copies of the entry lists are handed out to callers.
 */
public class StatisticsRegistry {

	private static final Logger logger = Logger
	.getLogger(StatisticsRegistry.class);
	
	/**
	 * Category entries in registration order. Lookups by short name or class scan this list and
	 * return the first match, so if a name or class is registered twice, the later entry is never
	 * found. These fields are declared above the static block, and static initializers run in
	 * textual order, so they exist before the registrations run.
	 */
	protected static final Vector registeredCategories = new Vector();
	
	/**
	 * Distinct SystemObject classes named by any category, kept in first-seen order; it only
	 * grows, and registerCategoryClass adds each class once.
	 */
	protected static final Vector registeredObjectClasses = new Vector();
	
	/**
	 * Config entries in registration order; the index-by-index match between the class list and
	 * the method list returned further down depends on this single ordering.
	 */
	protected static final Vector registeredConfigEntries = new Vector();

	/**
	 * Registers a Statistics category with no supported objects.
	 * 
	 * @param className
	 * @param shortName
	 * @param description
	 */
	public static void registerCategoryClass(Class className, String shortName, String description){
		// A null object-class array means isCategoryClassValidForObject always answers false for
		// this category and supportsObjectClass never matches it.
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
		// Invalid input is only logged, never thrown, so a bad registration in the static block
		// does not stop the registrations after it.
		if (className != null){
			if (StatisticsCategory.class.isAssignableFrom(className)){
				// No duplicate check is made here, unlike for the object classes below; the array
				// is stored by reference, not copied.
				registeredCategories.addElement(new StatisticsRegistryCategoryEntry(shortName, description, className, supportedObjectClasses));
				if (supportedObjectClasses != null && supportedObjectClasses.length > 0){
					for (int i = 0; i < supportedObjectClasses.length; i++){
						// Vector.contains compares with equals, which for Class objects is
						// identity, so Folder and Menu are kept once each even though several
						// categories list them.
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
		// Gives false for null arguments, for a class that was never registered, and for a
		// category registered without object classes.
		if (statCatClass != null && sysObjInst != null){
			for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
				StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
				// Only the first entry for the class is checked; the method returns from inside
				// this branch, so later entries with the same class are ignored.
				if (entry.getStatCatClass().equals(statCatClass)){
					Class[] supportedObjectClasses = entry.getSupportedObjectClasses();
					if (supportedObjectClasses == null){
						return false;
					}
					for (int i = 0; i < supportedObjectClasses.length; i++){
						// A subclass check, so an instance of any subclass of a listed class is
						// accepted. supportsObjectClass, by contrast, needs exact equality.
						if (supportedObjectClasses[i].isAssignableFrom(sysObjInst.getClass())){
							return true;
						}
					}
					return false;
				}
				
			}
		}
		return false;
	}
	
	/**
	 * Returns all registered Statistics categories.
	 * 
	 * @return
	 */
	public static List getRegisteredCategoryClasses(){
		// Vector.clone is a shallow copy: callers may add to or remove from the list without
		// touching the registry, but the entry objects and their setters are shared.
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
		// Gives back a new list on each call.
		Vector classList = new Vector();
		for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
			StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
			// Categories that implement HibernateDependencyMarker are skipped unless the caller
			// asks for them.
			if (includeHibernateDependentClasses == false && HibernateDependencyMarker.class.isAssignableFrom(entry.getStatCatClass())){
				continue;
			}
			// Chooses between single-object and general categories. With a null objectClass, only
			// categories that are not single-object pass, because supportsObjectClass(null) is
			// false. With an objectClass, only single-object categories listing that exact class
			// pass. Example: for Folder.class, a category implementing
			// MonitorSingleObjectInjectable whose supported array holds Folder and Menu is kept,
			// and a general category is dropped.
			boolean monitorsSingleObject = MonitorSingleObjectInjectable.class.isAssignableFrom(entry.getStatCatClass());
			if (objectClass != null || monitorsSingleObject){
				if (monitorsSingleObject == false || entry.supportsObjectClass(objectClass) == false){
					continue;
				}
			}
			// The rights manager gets the category class, the object class (possibly null), a null
			// third argument and the person; only entries it accepts contribute their short name.
			if (StatisticsRightsManager.getInstance().checkAccess(entry.getStatCatClass(), objectClass, null, person)){
				classList.addElement(entry.getShortName());
			}
		}
		// Natural String order, which is case-sensitive, so uppercase initials sort before
		// lowercase ones.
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
		// Exact, case-sensitive match on the short name; when nothing matches, the result is null
		// after an error is logged, so callers must check for null.
		for (Iterator iter = registeredCategories.iterator(); iter.hasNext();) {
			StatisticsRegistryCategoryEntry entry = (StatisticsRegistryCategoryEntry) iter.next();
			if (entry.getShortName().equals(shortName)){
				return entry.getStatCatClass();
			}
		}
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
		// Same scan as getClassForName, but a missing name gives an empty string rather than null.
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
		// Reverse lookup by class equality; an unregistered class gives an empty string, so this
		// cannot tell "no name" apart from a category registered with an empty name.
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
		// The list never shrinks, so the size check only chooses between a copied array and an
		// empty one. Example: after the static block alone, the array holds 10 classes in
		// first-seen order, starting with DiscussionForum and CpsView2 and ending with
		// EventCalendar.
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
		// The GUI class must extend AbstractStatisticsConfigGUI and the injectable must extend
		// InjectableStatisticsConfig; if either check fails, only an error is logged and nothing
		// is registered.
		if (injectableClass == null){
			logger.error("Tried to register statistics injectable configuration using empty class name");
		}
		else if (guiClass != null && AbstractStatisticsConfigGUI.class.isAssignableFrom(guiClass)){
			if (InjectableStatisticsConfig.class.isAssignableFrom(injectableClass)){
				// A null getter passes the class checks and is stored as null in the entry.
				if (getDataMethod != null){
					if (StatisticsConfigData.class.isAssignableFrom(getDataMethod.getReturnType())
							&& getDataMethod.getParameterTypes().length == 0
							&& StatisticsConfigData.class.isAssignableFrom(getDataMethod.getReturnType())){
						
					}
					else{
						logger.error("Tried to register statistics injectable configuration - method signature of specified 'getDataMethod' not applicable!");
					}
				}
				// The entry is added once both class checks have passed; the method check above
				// only writes to the log.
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
		// Shallow copy, as for the category list: the entries are shared, the list is not.
		return (List) registeredConfigEntries.clone();
	}
	
	/**
	 * Returns a configuration gui, which is specific for a certain injectable data container.
	 * 
	 * @param injInst
	 * @return
	 */
	public static AbstractStatisticsConfigGUI getGuiForConfig(Class injInst){
		// The argument is the injectable interface class itself, not a category or GUI class, and
		// it is matched by equality. TopGUI is registered for three injectables, and each call
		// still gives a fresh instance initialized for the requested interface.
		if (injInst != null && InjectableStatisticsConfig.class.isAssignableFrom(injInst)){
			AbstractStatisticsConfigGUI retVal = null;
			for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
				StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
				if (entry.getConfigClass().equals(injInst)){
					Class guiClass = entry.getGuiClass();
					try {
						// Needs a public no-argument constructor. If instantiation fails, the
						// error is logged and the loop moves on to any later entry for the same
						// interface, so the result is null only when none succeeds.
						retVal = (AbstractStatisticsConfigGUI) guiClass.newInstance();
						// Initialization happens before the GUI is returned; an unchecked
						// exception from it is not caught here and reaches the caller.
						retVal.initConfigurationInterface(injInst);
						return retVal;
					} catch (InstantiationException e) {
						logger.error(e);
					} catch (IllegalAccessException e) {
						logger.error(e);
					}
				}
			}
			return retVal;
		}
		// Reached for null or non-injectable arguments; a valid but unregistered interface instead
		// gives the null from above without this message.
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
		// Selects every registered interface that the category class implements, directly or
		// through a superclass or superinterface. Example: a category implementing
		// TimespanInjectable and CalculationModeInjectable gets those two classes, Timespan first,
		// because that is the registration order.
		if (instance == null){
			return new Class[]{};
		}
		Vector tmpList = new Vector();
		for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
			StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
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
		// Uses the same filter and order as getConfigClassesForCategoryClass, so element i here is
		// the getter registered with class element i there.
		if (instance == null){
			return new Method[]{};
		}
		Vector tmpList = new Vector();
		for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
			StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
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
		// Exact-match twin of the lookup in getGuiForConfig; it returns the first entry registered
		// for the interface, or null.
		if (injInst != null && InjectableStatisticsConfig.class.isAssignableFrom(injInst)){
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
		// Returns null for null arguments, for non-injectable or unregistered interfaces, and
		// whenever the reflective call fails.
		if (statCatInst == null || injInst == null){
			return null;
		}
		if (InjectableStatisticsConfig.class.isAssignableFrom(injInst)){
			StatisticsConfigData retVal = null;
			StatisticsRegistryConfigEntry entry = getInjectableEntryForClass(injInst);
			if (entry == null){
				return null;
			}
			try {
				// The Method comes from the interface, so it can be invoked on any implementing
				// instance. If statCatInst does not implement the interface, invoke throws
				// IllegalArgumentException, which is logged below and leaves the result null.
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
		if (statCatInst == null){
			return new String[]{};
		}
		// Each config interface the instance's runtime class implements contributes at most one
		// description, in registration order.
		Method[] methodsToInvoke = getGetDataMethodsForCategoryClass(statCatInst.getClass());
		ArrayList descriptionList = new ArrayList();
		for (int i = 0; i < methodsToInvoke.length; i++){
			try {
				StatisticsConfigData data = ((StatisticsConfigData)methodsToInvoke[i].invoke(statCatInst));
				// Null data and empty or null descriptions are dropped, so the array can be
				// shorter than the number of matching configs.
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
		// Joins the descriptions with single spaces and no trailing space. Example: "A" and "B"
		// give "A B", one description is returned unchanged, and none give an empty string.
		String[] descs = getInjectedDataDescriptionsForInstance(statCatInst);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < descs.length; i++){
			sb.append(descs[i]);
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
		// Unlike getGuiForConfig, the GUIs here are created but never passed through
		// initConfigurationInterface. Invalid input gives null rather than an empty list.
		if (statisticsCategory != null && StatisticsCategory.class.isAssignableFrom(statisticsCategory)){
			Vector guiList = new Vector();
			for (Iterator iter = registeredConfigEntries.iterator(); iter.hasNext();){
				StatisticsRegistryConfigEntry entry = ((StatisticsRegistryConfigEntry) iter.next());
				// Same subtype filter as getConfigClassesForCategoryClass. A category implementing
				// several of the Top injectables therefore gets several separate TopGUI instances,
				// one per interface, in registration order.
				if (entry.getConfigClass().isAssignableFrom(statisticsCategory)){
					Class guiClass = entry.getGuiClass();
					if (guiClass != null){
						try {
							// A failed instantiation is logged and that GUI is left out; the rest
							// are still built.
							AbstractStatisticsConfigGUI guiInst = (AbstractStatisticsConfigGUI) guiClass.newInstance();
							guiList.addElement(guiInst);
						} catch (InstantiationException e) {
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
		
		/**
		 * Held by reference from registration, so the setter and any change to the caller's
		 * original array affect later support checks.
		 */
		private Class[] supportedObjectClasses;
		
		public Class[] getSupportedObjectClasses() {
			return supportedObjectClasses;
		}

		public void setSupportedObjectClasses(Class[] supportedObjectClasses) {
			this.supportedObjectClasses = supportedObjectClasses;
		}

		/**
		 * Leaves the supported classes null, which means the category supports no object class.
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

		/**
		 * Exact class equality, so a subclass of Folder does not match a Folder entry here, while
		 * it does in isCategoryClassValidForObject.
		 */
		public boolean supportsObjectClass(Class objectClass){
			if (objectClass == null || supportedObjectClasses == null){
				return false;
			}
			for (int i = 0; i < supportedObjectClasses.length; i++){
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
		 * A logger per instance, used only by invokeGetDataMethod.
		 */
		private final Logger logger = Logger
		.getLogger(StatisticsRegistry.StatisticsRegistryConfigEntry.class);

		/**
		 * The InjectableStatisticsConfig interface this entry stands for; config lookups compare
		 * it by equality or test category classes against it.
		 */
		private Class configClass;
		
		private Class guiClass;
		
		/**
		 * A no-argument getter declared on the config interface; it may be null when registration
		 * passed no method.
		 */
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
		
		/**
		 * Returns null when no getter is stored or when the reflective call fails; failures are
		 * logged, never thrown.
		 */
		public StatisticsConfigData invokeGetDataMethod(StatisticsCategory statInst){
			StatisticsConfigData retVal = null;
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

	static {
		// register account statistics
		// register failed logins in timeline
		registerCategoryClass(FailedLoginStatistics.class, 
			"Failed logins in timeline", 
			"Shows the number of failed logins and hacked accounts in timeline.");

		// register number of groups for certain users
		registerCategoryClass(MembershipStatistics.class,
			"Groups per user",
			"Get an overview of selected users and their group memberships.");

		// register general group statistics
		registerCategoryClass(GroupStatistics.class,
			"Users per group",
			"Get an overview of all WeLearn groups and their members.");
		
		// register login statistics of users
		registerCategoryClass(LoginStatistics.class, 
			"Login Statistics", 
			"Number of logins in a certain period of time <ul>"
			+ "<li>Number of logins in specified period</li>"
			+ "<li>Number of users who logged in</li>"
			+ "</ul>");

		// register session duration statistics
		registerCategoryClass(SessionDurationStatistics.class, 
			"Session duration statistics", 
			"This statistics shows the distribution of durations of sessions.");

		// register session duration over time statistics
		registerCategoryClass(SessionDurationOverTimeStatistics.class, 
			"Time spent in WeLearn", 
			"Shows some statistics about the length of WeLearn usage.");
		
		// register top failed login attempts
		registerCategoryClass(TopFailedLoginStatistics.class, 
			"Top accounts targeted by failed login attempts", 
			"This statistics lists the different accounts and the trials to login with wrong password.");

		// register top origins of failed login attempts
		registerCategoryClass(TopOriginFailedLoginStatistics.class, 
			"Top origins of failed login attempts", 
			"This statistics lists the top hosts from where wrong passwords were entered.");
		
		
		// register account statistics
		registerCategoryClass(AccountStatistics.class, 
			"User account statistics", 
			"Holds statistical infos about <ul>"
			+ "<li>user accounts and </li>"
			+ "<li>user authentication types</li>"
			+ "</ul>");
		
		// register who is online statistics for admin
		registerCategoryClass(WhoIsOnlineStatistics.class, 
			"Who is online? (administrator's view)", 
			"Shows a configurable list of online users and their online time.");
		
		// register who is online statistics for users
		registerCategoryClass(UserWhoIsOnlineStatistics.class, 
			"Who is online?", 
			"Shows a configurable list of online users.");
		
		
		// register forum statistics
		// messages overview
		registerCategoryClass(MessagesPerTimeStatistics.class, 
			"General forum usage", 
			"Shows following data in timeline <ul>"
			  + "<ul><li>Number of readers and active writers in forum</li>"
			  + "<li>Number of read and written messages</li>"
			  + "</ul>",
			  new Class[]{DiscussionForum.class});

		// top viewed topics
		registerCategoryClass(TopTopicsStatistics.class, 
			"Top viewed topics", 
			"Lists the most popular topics.",
			new Class[]{DiscussionForum.class});

		// top posting users
		registerCategoryClass(TopPosterStatistics.class, 
			"Top posting users", 
			"Lists the top posters.",
			new Class[]{DiscussionForum.class});

		
		// register CPS statistics
		// cps access statistics
		registerCategoryClass(CpsViewStatistics.class, 
			"CPS access statistics", 
			"<ul>"
			  + "<li>How many users have seen the CPS package</li>"
			  + "<li>How often was the CPS package accessed</li>"
			  + "</ul>",
			  new Class[]{CpsView2.class});
			
		// top viewed items within CPS
		registerCategoryClass(TopAccItemStatistics.class, 
			"Top viewed items within CPS", 
			"Which items in the CPS are most popular?",
			new Class[]{CpsView2.class});
	
		// roadmap view statistics
		registerCategoryClass(RoadmapViewStatistics.class, 
			"Roadmap access statistics", 
			"<ul>"
			  + "<li>How many users have seen the corresponding roadmap</li>"
			  + "<li>How often was the roadmap been totally accessed</li>"
			  + "</ul>",
			  new Class[]{CpsView2.class});
	

		// roadmap navigation statistics
		registerCategoryClass(RoadmapNavigationStatistics.class, 
			"Roadmap navigation statistics", 
			"<ul>"
			  + "<li>How many users have used the roadmap to navigate within the CPS package</li>"
			  + "<li>How many navigation actions were performed using the roadmap</li>"
			  + "</ul>",
			  new Class[]{CpsView2.class});
		

		// menu, folder and course statistics
		// folder and menu contents statistics
		registerCategoryClass(OpenContainerStatistics.class, 
			"Course/Menu/Folder accesses", 
			"<ul>"
			  + "<li>How many users have seen the contents of a Course/Folder/Menu</li>"
			  + "<li>How many times has a Course/Folder/Menu been seen.</li>"
			  + "</ul>",
			  new Class[]{Folder.class, Menu.class});

		
		// folder statistics
		// general folder statistics
		registerCategoryClass(ObjectsStatistics.class,
			"Overview uploaded and created objects per user",
			"This statistics lists a textual summary of all contained objects and their owners.",
			new Class[]{Folder.class, Menu.class});
		
		
		// board statistics
		// top participants
		registerCategoryClass(TopParticipantsStatistics.class,
			"Most active posters",
			"This statistics lists the active posters.",
			new Class[]{MessageBoard.class, InfoBoard.class});
		
		
		// general statistics
		registerCategoryClass(ObjAccessPerTimeStatistics.class, 
			"Access statistics", 
			"This statistics shows the number of total accesses as well as the number of users accessing an object.",
			new Class[]{MessageBoard.class, 
							DiscussionForum.class,
							FileWrapper.class,
							Url.class,
							InfoText.class,
							EventCalendar.class
			});
		
		// board statistics
		registerCategoryClass(ParticipantsStatistics.class, 
			"Active users (reading / posting users)", 
			"This statistics lists the users of the board.",
			new Class[]{MessageBoard.class});
		
		// students' contribution statistics
		registerCategoryClass(StudentsObjectsStatistics.class, 
				"Students' contribution overview", 
				"Analyze folder and calculate contribution for users.",
				new Class[]{Menu.class, 
								Folder.class});
		
		// register extensible and custom configurations
		try {
			// register monitored object config
			registerConfig(MonitorSingleObjectInjectable.class, 
					MonitorSingleObjectGUI.class, 
					MonitorSingleObjectInjectable.class.getMethod("getMonitoredObject"));
			
			// register timespan config
			registerConfig(TimespanInjectable.class, 
					TimespanGUI.class, 
					TimespanInjectable.class.getMethod("getTimespanDefinition"));

			// register group by period config
			registerConfig(GroupByPeriodInjectable.class, 
					GroupByPeriodGUI.class, 
					GroupByPeriodInjectable.class.getMethod("getGroupByPeriodDefinition"));
			
			// register select groups config
			registerConfig(SelectGroupsInjectable.class, 
					SelectGroupsGUI.class, 
					SelectGroupsInjectable.class.getMethod("getSelectedGroupsDefinition"));

			// register Top config
			registerConfig(TopInjectable.class, 
					TopGUI.class, 
					TopInjectable.class.getMethod("getTopDefinition"));

			// register Top best config
			registerConfig(TopBestInjectable.class, 
					TopGUI.class, 
					TopBestInjectable.class.getMethod("getTopDefinition"));

			// register Top worst config
			registerConfig(TopWorstInjectable.class, 
					TopGUI.class, 
					TopWorstInjectable.class.getMethod("getTopDefinition"));
			
			// register calculation mode config
			registerConfig(CalculationModeInjectable.class,
					CalculationModeGUI.class,
					CalculationModeInjectable.class.getMethod("getCalcModeDefinition"));

		} catch (SecurityException e) {
			// Class.getMethod throws as soon as one getter name is missing, so every
			// registerConfig call after the failing one in this try block is skipped, and only one
			// error is logged.
			logger.error(e);
		} catch (NoSuchMethodException e) {
			// The category registrations above sit outside this try, so they are already in place
			// whatever happens to the config registrations.
			logger.error(e);
		}

		}

	
}
