package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.objects.statistics.config.common.MonitorSingleObjectInjectable;
import at.jku.fim.welearn.objects.statistics.config.common.TimespanInjectable;
import at.jku.fim.welearn.objects.statistics.impl.account.UserWhoIsOnlineStatistics;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRegistry;
import at.jku.fim.welearn.objects.statistics.registry.StatisticsRightsManager;
import at.jku.fim.welearn.objects.statistics.util.HibernateDependencyMarker;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.Panel;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * This class defines:<BR>
 * <ul>
 * <li>the base class for every statistics category
 * <li>one method <a href="#refresh()">refresh()</a>, which has to be called explicitly when one wants to show the
 * calculated data
 * <li>a method <a href="#reset()">reset()</a>, which is called from <a
 * href="#refresh()">refresh()</a>, and resets the local data used for the statistics, before doRefresh() is called
 * <li>the abstract method <a href="#doRefresh()">doRefresh()</a>, which is called from <a
 * href="#refresh()">refresh()</a>, and defined in subclass, to refresh the local data used for the statistics
 * after reset has been called
 * </ul>
 * 
 * Every subclass of this class has to :<BR>
 * <ul>
 * <li>implement the method <a href="#reset()">reset()</a>, which removes all dynamic content (e.g. lists) and the
 * method <a href="#doRefresh()">doRefresh()</a>, which must repopulate the dynamic parts (list etc.) of its instances.
 * Both methods will be called explicitly from <a href="#refresh()">refresh()</a>
 * <li>implement the method <a href="#getStatisticsReports()">getStatisticsReports()</a> to return the current
 * statistics of this instance, as a composition of all report elements
 * </ul>
 */
public abstract class StatisticsCategory {
   /**
    * Set at the start of every refresh(), before the checks, so it records the attempt even when
    * doRefresh() is skipped; null until the first refresh().
    */
   private Date lastRefreshDate;

   // //////////////////////////// HELPER FIELDS ////////////////////////////////
   private static SingleStatistics NO_HIBERNATE_INFO = null;

   private static SingleStatistics NO_PERMISSION_INFO = null;

   private static SingleStatistics NO_SUITABLEOBJECT_INFO = null;

   private static SingleStatistics WHO_IS_ONLINE_NOT_ALLOWED = null;
   static {
      // The four placeholder reports are built once and shared by every category instance.
      // getAllStatisticsReports() returns one of them in place of the real reports when a
      // precondition fails.
      Panel panel;
      Label label;

      panel = new Panel();
      label = new Label("Statistics cannot be calculated",
            "<br/><b>This statistics needs data from a database, which is not configured. <br/>So this statistics cannot be calculated.</b>",
            3);
      label.setIcon(new ThemeResource("statistics/error.gif"));
      panel.addComponent(label);
      NO_HIBERNATE_INFO = new SingleStatistics("No Hibernate Auditing support available", panel,
            StatisticsAlternative.StatisticsTypeEnum.TABLE, "");

      panel = new Panel();
      label = new Label("Statistics will not be calculated",
            "<br/><b>You don't have the permission to execute this statistics.</b>", 3);
      label.setIcon(new ThemeResource("statistics/error.gif"));
      panel.addComponent(label);
      NO_PERMISSION_INFO = new SingleStatistics("Not enough permissions", panel,
            StatisticsAlternative.StatisticsTypeEnum.TABLE, "");

      panel = new Panel();
      label = new Label("Statistics cannot be calculated",
            "<br/><b>The object the statistics is calculated on does not exist any longer or is of wrong type.</b>",
            3);
      label.setIcon(new ThemeResource("statistics/error.gif"));
      panel.addComponent(label);
      NO_SUITABLEOBJECT_INFO = new SingleStatistics("Object does not exists any longer / object of wrong type", panel,
            StatisticsAlternative.StatisticsTypeEnum.TABLE, "");

      panel = new Panel();
      label = new Label("'Who is online' cannot be shown",
            "<br/><b>The WeLearn administrator has not allowed seeing who-is-online for non-administrator users.</b>",
            3);
      label.setIcon(new ThemeResource("statistics/error.gif"));
      panel.addComponent(label);
      WHO_IS_ONLINE_NOT_ALLOWED = new SingleStatistics("Not enough permissions to see who is online.", panel,
            StatisticsAlternative.StatisticsTypeEnum.TABLE, "");
   }

   
   /**
    * Must be set before refresh() or getAllStatisticsReports() is called. The who-is-online check
    * calls isMemberOf on it, and it is passed to checkAccess.
    */
   private Person currentUser;


   /**
    * Decides whether doRefresh() may run. It makes the same object-type, Hibernate and access
    * checks as getAllStatisticsReports(), but not the who-is-online check, so such a category may
    * still calculate while showing only the placeholder.
    */
   private boolean doActualCalculation() {
      // if the statistics is dependent on a MonitoredObject, check if type of
      // object is valid for this statistics
      if (MonitorSingleObjectInjectable.class.isAssignableFrom(this.getClass())) {
         MonitorSingleObjectInjectable msoInj = (MonitorSingleObjectInjectable) this;
         // When called from refresh(), the monitored object has already been refreshed, so the
         // type check sees its current state.
         SystemObject monObj = msoInj.getMonitoredObject().getMonitoredObject();

         if (StatisticsRegistry.isCategoryClassValidForObject(this.getClass(), monObj) == false) {
            return false;
         }
      }

      // if the statistics is dependent on Hibernate, check if hibernate is
      // initialized
      if (HibernateDependencyMarker.class.isAssignableFrom(this.getClass()) && (AuditorFactory.isHibernateAuditingEnabled() == false)) {
         return false;
      }

      // check user rights for accessing this statistics in this context
      if (StatisticsRightsManager.getInstance().checkAccess(this, currentUser) == false) {
         return false;
      }

      return true;
   }

   /**
    * This method resets and refreshes all statistics data which is stored in classes which inherit from this class. It
    * is important to mention that on each refresh, all data which had been calculated before will be rigorously thrown
    * away and replaced with new data. This is why the instances returned here are only snapshots as in the moment of
    * request...
    */
   public final void refresh() {
      // refresh
      lastRefreshDate = Calendar.getInstance().getTime();
      // Reset comes before the checks, so a category that fails them holds emptied data rather
      // than results from an earlier refresh.
      reset();

      // The monitored object and the rolling timespan are refreshed before doActualCalculation()
      // and doRefresh(), so both the checks and the calculation use current values.
      if (MonitorSingleObjectInjectable.class.isAssignableFrom(this.getClass())) {
         MonitorSingleObjectInjectable msoInj = (MonitorSingleObjectInjectable) this;
         msoInj.getMonitoredObject().refreshSystemObject();
      }

      if (TimespanInjectable.class.isAssignableFrom(this.getClass())) {
         TimespanInjectable tInj = (TimespanInjectable) this;
         tInj.getTimespanDefinition().refreshRollingDateInformation();
      }

      // do only actual calculation if possible ...
      if (doActualCalculation()) {
         // call specific behavior of classes derived from this classe
         doRefresh();
      }
   }

   /**
    * This method recalculates all statistics data which is stored in classes which inherit from this class.
    */
   protected abstract void doRefresh();

   /**
    * This method resets all statistics data which is stored in classes which inherit from this class.
    */
   protected abstract void reset();

   // //////////////////////////////// GETTER / SETTER ///////////////////////////////////

   public Date getLastRefreshDate() {
      return lastRefreshDate;
   }

   public Person getCurrentUser() {
      return currentUser;
   }

   public void setCurrentUser(Person user) {
      currentUser = user;
   }
   
   // //////////////////////////////// STATISTICS REPORTS ///////////////////////////////////

   /**
    * This method has to be implemented by each instance, to return an array of the currently calculated statistics.
    * This has to include only the references, data must not be copied here! In derived instances, lists are filled
    * within doRefresh(), but it is no problem to create the composite data structure SingleStatistics[] inside the
    * implementation here.
    * 
    * @return an array of the currently calculated statistics, encapsulated in a data structure as defined in
    *         <a href="SingleStatistics.html">SingleStatistics</a>
    */
   public abstract SingleStatistics[] getStatisticsReports();

   /**
    * This returns the statistics calculated after the last refresh of this category.
    * It assures that every calculated category has some kind of output, e.g. "you don't have
    * rights to execute this category".
    * 
    * @see getStatisticsReports
    */
   public SingleStatistics[] getAllStatisticsReports() {
      // Checks run in this order and the first failure returns a one-element array with its
      // placeholder. getStatisticsReports() is reached only when all of them pass. Here the
      // Hibernate check precedes the object-type check, the reverse of doActualCalculation().
      if (UserWhoIsOnlineStatistics.class.isAssignableFrom(this.getClass())) {
         // Throws if currentUser was never set. Members of "Administrators" always pass; others
         // pass only when the rights manager enables who-is-online for non-admins.
         if (!currentUser.isMemberOf("Administrators") && !StatisticsRightsManager.getInstance().whoIsOnlineForNonAdminsEnabled()) {
            return new SingleStatistics[] { WHO_IS_ONLINE_NOT_ALLOWED };
         }
      }

      if (HibernateDependencyMarker.class.isAssignableFrom(this.getClass())) {
         if (AuditorFactory.isHibernateAuditingEnabled() == false) {
            return new SingleStatistics[] { NO_HIBERNATE_INFO };
         }
      }

      if (MonitorSingleObjectInjectable.class.isAssignableFrom(this.getClass())) {
         MonitorSingleObjectInjectable msoInj = (MonitorSingleObjectInjectable) this;
         SystemObject monObj = msoInj.getMonitoredObject().getMonitoredObject();

         if (StatisticsRegistry.isCategoryClassValidForObject(this.getClass(), monObj) == false) {
            return new SingleStatistics[] { NO_SUITABLEOBJECT_INFO };
         }
      }

      if (StatisticsRightsManager.getInstance().checkAccess(this, currentUser) == false) {
         return new SingleStatistics[] { NO_PERMISSION_INFO };
      }

      return getStatisticsReports();
   }

   // //////////////////// INITIALIZATION of category, STATE HANDILING //////////

   /**
    * This method gets the ConfigData objects for this spezific category class and initializes them if possible from the
    * stored state in the provided state Map. Category classes derived from StatisticsParameterizable has to override
    * the init() method, to populates their parameters from the Map.
    * 
    * @param state
    */
   public final void initStatisticsCategory(final Map state) {
      // reset the local data first
      reset();

      // go through all registered config classes and get the matching
      // ConfigObjects here
      // then reload their state from the state Map
      for (Iterator i = StatisticsRegistry.getRegisteredConfigClasses().iterator(); i.hasNext();) {
         // Every registered config class is visited; only those this category's class extends or
         // implements are restored.
         StatisticsRegistry.StatisticsRegistryConfigEntry configEntry = (StatisticsRegistry.StatisticsRegistryConfigEntry) i.next();

         // only if the registered config Class is superclass of this category
         // objects class, we restore its state here
         if (configEntry.getConfigClass().isAssignableFrom(this.getClass())) {
            // A null config data object is skipped, so its state is left untouched.
            StatisticsConfigData statisticsConfigData = configEntry.invokeGetDataMethod(this);

            if (statisticsConfigData != null) {
               statisticsConfigData.restoreState(state);
            }
         }
      }

      // this method reloads the state from a map which was stored by callig
      // storeState() while this instance object was configured
      // the state can either be NULL (if the instance was created
      // programatically!) or contain the state as stored from a earlier call to
      // store(...) here
      init(state);
   }

   /**
    * This method stores the state of all initialized parameters of this category and stores it into the State Map,
    * thereby enabling persistence. Category classes derived from
    * StatisticsParameterizable has to override the store() method
    * to populate the Map with their specific information
    * 
    * @param state
    */
   public final void storeStatisticsCategory(final Map state) {
      // go through all registered config classes and load their corresponding
      // ConfigObjects here
      for (Iterator i = StatisticsRegistry.getRegisteredConfigClasses().iterator(); i.hasNext();) {
         // Same selection as in initStatisticsCategory(), so exactly the config objects restored
         // there are saved here.
         StatisticsRegistry.StatisticsRegistryConfigEntry configEntry = (StatisticsRegistry.StatisticsRegistryConfigEntry) i.next();

         // only if the registered config Class is superclass of this instance,
         // we call something here
         if (configEntry.getConfigClass().isAssignableFrom(this.getClass())) {
            StatisticsConfigData statisticsConfigData = configEntry.invokeGetDataMethod(this);

            // this is also the right time to synchronize the data from the state
            // holders of the config object into the state Map
            if (statisticsConfigData != null) {
               statisticsConfigData.saveState(state);
            }
         }
      }

      // call store(..) here to allow storage of useful data for a spezific
      // category instance
      store(state);
   }

   // //////////////////// Object Specific behaviour of store() and init() methods /////////


   /**
    * Initialize the members of this instance using the map.
    * Category classes derived from StatisticsParameterizable will override
    * this method to populate their parameters from the Map.
    * 
    * @param state
    */
   protected void init(final Map state) {
      // implemented here as NOOP, since most of the implementations 
      // will have no parameterized arguments
   }

   /**
    * This method stores the state of all initialized parameters of this category and stores it into the State Map,
    * thereby enabling persistence.
    * Category classes derived from StatisticsParameterizable will override this method
    * to populate the Map with their specific information
    * 
    * @param state
    */
   protected void store(final Map state) {
      // implemented here as NOOP, since most of the implementations 
      // will have no parameterized arguments 
   }

}
