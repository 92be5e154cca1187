/*
 * Decides whether a person may view a statistics category. The class has one lazily created
 * instance and a static Configuration, shared by all callers and set via setGlobalConfiguration,
 * which holds the who-is-online option. The two-argument checkAccess pulls the monitored object
 * out of categories that implement MonitorSingleObjectInjectable and passes it to the
 * four-argument check. That check denies a null user or class, requires a POND location for
 * POND-dependent classes, and requires write rights for monitored objects. For other classes it
 * admits administrators, non-administrators to who-is-online only when the option is on, and
 * anyone to the buddy monitor.
 */
package at.jku.fim.welearn.objects.statistics.registry;

import at.jku.fim.pondbridge.PONDLocationProvider;
import at.jku.fim.welearn.objects.statistics.StatisticsCategory;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.impl.account.BuddyWhoIsOnlineStatistics;
import at.jku.fim.welearn.objects.statistics.impl.account.UserWhoIsOnlineStatistics;
import at.jku.fim.welearn.objects.statistics.util.PondDependencyMarker;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.RightsManager;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public class StatisticsRightsManager {

	private static final Logger logger = Logger.getLogger(StatisticsRightsManager.class);
	
	private static StatisticsRightsManager instance = null;
	/**
	 * Stays null until setGlobalConfiguration is called, and whoIsOnlineForNonAdminsEnabled then
	 * answers false.
	 */
	private static Configuration globalConfiguration = null;
	
	
	/**
	 * Singleton -&gt; private construktor
	 */
	private StatisticsRightsManager() {
	}	
	

	public static void setGlobalConfiguration(Configuration cfg) {
		globalConfiguration = cfg;
	}


	public static StatisticsRightsManager getInstance() {
		if(instance == null) 
			instance = new StatisticsRightsManager();			
		return instance;
	}	
	
	
	public boolean whoIsOnlineForNonAdminsEnabled() {
		if(globalConfiguration != null)
			return globalConfiguration.getBoolean("main.user_options.who_is_online", false);
		else
			return false;
	}
	
	
	public boolean checkAccess(StatisticsCategory category, Person user) {
		Class mod_class = MonitorSingleObjectInjectable.class;
		SystemObject mod_obj = null;
		if(mod_class.isAssignableFrom(category.getClass()))
			mod_obj = ((MonitorSingleObjectInjectable)category).getMonitoredObject().getMonitoredObject();
		// The monitored class is passed as null, so a monitored category with no object is denied
		// at the "no monitored object specified" check.
		return checkAccess(category.getClass(), null, mod_obj, user);
	}	
	

	public boolean checkAccess(Class autSecondaryClass, Class moClass, Object moInstance, Person user) {
		
		if(user == null || autSecondaryClass == null)
			return false;
		
		// # PONDBridging
		if(PondDependencyMarker.class.isAssignableFrom(autSecondaryClass)) {
			// A missing POND location denies access before any role check, so it applies to
			// administrators too.
			if(PONDLocationProvider.getPONDLocation() == null)
				return false;			
		}
		
		// # approve depending on singleobject
		if(MonitorSingleObjectInjectable.class.isAssignableFrom(autSecondaryClass)) {
			if(moClass == null && moInstance == null)
				// # no monitored object specified
				return false;
			else if(moInstance != null) {
				if(moInstance.getClass() == null) {}
			}
			
			// When only the class is given, access is granted with no check on the user.
			if(moInstance == null) {
				// # only the class of the monitored object is specified: access is granted
				return true;
			} else {
				RightsManager rMan = RightsManager.instance();
				boolean ret = false;
				try {
					// Viewing requires write rights on the monitored object. If the rights lookup
					// throws PersistenceException, the error is logged and ret stays false, so
					// access is denied.
					ret = rMan.checkWrite(user, (SystemObject)moInstance);
				} catch (PersistenceException e) {
					StatisticsRightsManager.logger.error(e);
				}
				return ret;
			}
		} else {
			// # approve according to user type
			if(user.isMemberOf("Administrators"))				
				// # Administrators are always allowed to view data
				return true;
			else if(UserWhoIsOnlineStatistics.class.isAssignableFrom(autSecondaryClass)) {
				// # special case: 'who is online' is enabled via system options for non-administrators
				return whoIsOnlineForNonAdminsEnabled();
			} else if(BuddyWhoIsOnlineStatistics.class.isAssignableFrom(autSecondaryClass))
				// # special case: users have always access to the 'buddies who are online' monitor
				return true;
			else 
				return false;
		}
		
	}	

}
