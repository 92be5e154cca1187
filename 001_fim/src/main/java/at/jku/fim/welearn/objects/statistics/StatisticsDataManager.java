/*
 * Builds a dialog window that lets members of the "Administrators" group delete audited UserAction
 * and SystemAction records from the Hibernate auditing database. Records can be deleted either all
 * before a chosen date or within a chosen timespan, depending on the selected tab.
 * createMainWindow checks authorization and whether Hibernate auditing is enabled, then builds the
 * tabs, date fields and a delete button. The button validates the input and counts matching
 * records, then opens a confirmation dialog whose YES answer reaches doDelete. Outcomes travel
 * through the shared msg field, which refresh shows in resultPanel and then empties.
 */
package at.jku.fim.welearn.objects.statistics;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.hibernate.HibernateUtil;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.transientservice.TransientService;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.DateField;
import at.jku.fim.welearn.widgets.ui.Dialog;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.MessageDialog;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TabSheet;
import at.jku.fim.welearn.widgets.ui.Window;

import java.util.Calendar;
import java.util.Date;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;

public class StatisticsDataManager implements TransientService {

   private static final Logger logger = Logger.getLogger(StatisticsDataManager.class);

   // GUI Components
   private Panel resultPanel;

   /**
    * The selected tab of this sheet decides the mode for validInput, getStartDate and getEndDate;
    * it and the date fields stay null unless the user is authorized and auditing is enabled.
    */
   private TabSheet tab;

   private Panel obsoletePanel;

   private Panel deletePeriodPanel;

   private DateField obsoleteDateField;

   private DateField periodStartField;

   private DateField periodEndField;

   // Messages
   private String msg;

   /**
    * resultPanel is created here rather than in createMainWindow because refresh uses it on every
    * path, including the unauthorized and auditing-disabled windows.
    */
   public StatisticsDataManager() {
      resultPanel = new Panel("Result");
      msg = "";
   }

   /**
    * Any exception during the lookup is logged and treated as not authorized. This includes a
    * failed load, a failed cast, or a missing group.
    */
   private boolean isAuthorized(ObjectIdentifier userId) {
      try {
         Person person = (Person) PersistenceManager.instance().load(userId);
         SystemPath systemPath = new SystemPath(ObjectIdentifier.GROUPS_FOLDER);
         Group adminGroup = (Group) systemPath.findObject("Administrators");
         if (person.isMemberOf(adminGroup)) {
            return true;
         }
         else {
            return false;
         }
      }
      catch (Exception ex) {
         logger.error(ex);
         return false;
      }
   }

   /**
    * Create the main Dialog window for deleting statistics data.
    */
   public Window createMainWindow(Application application, Operate reference) {
      final Window main = new Window("Delete statistics data");

      // Only when both checks pass are the tabs and button built; otherwise the window holds just
      // an explanatory label.
      if (isAuthorized(reference.getUserId())) {
         if (!AuditorFactory.isHibernateAuditingEnabled()) {
            Label text = new Label("<font color=\"gray\"><strong>Auditing to database is disabled!</strong> <p>No connection data to database is specified.</p></font>", 3);
            text.setStyle("highlight");
            main.addComponent(text);
         }
         else {
            // display the results of action here
            main.addComponent(resultPanel);
            // the tabsheet containing the panels with the tabs
            tab = new TabSheet();

            // Panel 1: Choose date prior to which everything is deleted
            obsoletePanel = new Panel("Specify the date prior to which all recorded data is being deleted");
            obsoleteDateField = new DateField("Delete all audited data prior to");
            obsoleteDateField.setStyle("calendar");
            obsoleteDateField.setResolution(2);
            obsoleteDateField.setImmediate(true);
            // now becomes local midnight on the first day of the current month; for example, the
            // 17th at 14:30 becomes the 1st at 00:00. It is the default for both the obsolete date
            // and the period start.
            Calendar now = Calendar.getInstance();
            setCalendarToMidnight(now);
            now.set(Calendar.DATE, 1); // set date to first of month
            obsoleteDateField.setValue(now.getTime());
            obsoletePanel.addComponent(obsoleteDateField);

            // Panel 2: Choose time span to delete
            deletePeriodPanel = new Panel("Specify the timespan of the data being deleted.");
            OrderedLayout inputFieldPanel = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);

            periodStartField = new DateField("Start of timespan");
            periodStartField.setStyle("calendar");
            periodStartField.setResolution(2);
            periodStartField.setImmediate(true);
            periodStartField.setValue(now.getTime());
            inputFieldPanel.addComponent(periodStartField);

            periodEndField = new DateField("End of timespan");
            periodEndField.setStyle("calendar");
            periodEndField.setResolution(2);
            periodEndField.setImmediate(true);
            // The end default keeps the current time of day, unlike the start, which is at
            // midnight.
            periodEndField.setValue(Calendar.getInstance().getTime());
            // The validator sits on the end field but reads both fields, so validInput checks the
            // whole pair through periodEndField.isValid(). Because before() is strict, equal start
            // and end are rejected.
            periodEndField.addValidator(new Validator() {
               public void validate(Object value) throws InvalidValueException {
                  if (!isValid(value)) {
                     throw new InvalidValueException("Startdate must be before enddate!");
                  }
               }

               public boolean isValid(Object value) {
                  if (((Date) periodStartField.getValue()).before((Date) periodEndField.getValue())) {
                     return true;
                  }
                  else {
                     return false;
                  }
               }
            });
            inputFieldPanel.addComponent(periodEndField);

            deletePeriodPanel.addComponent(inputFieldPanel);

            // Put the panels into tabs
            tab.addTab(obsoletePanel, "Delete all records prior to date", null);
            tab.addTab(deletePeriodPanel, "Delete records in timespan", null);
            main.addComponent(tab);

            // Action buttons
            Button execButton = new Button("Delete recorded data!");
            execButton.addListener(new Button.ClickListener() {
               public void buttonClick(Button.ClickEvent event) {
                  if (validInput()) {
                     // A result of -1 means the count failed; getNumOfRecordsToDelete has already
                     // put the database error into msg, so neither branch below runs.
                     int numOfRecords = getNumOfRecordsToDelete();
                     if (numOfRecords == 0) {
                        msg = "Specified period contains no data to delete";
                     }
                     else if (numOfRecords > 0) {
                        // ask the user for confirmation before deleting
                        MessageDialog confirm = new MessageDialog(main, "Delete audited Data?",
                              "<font color=red><strong>If you don't have a backup of the auditing database, the recorded data <BR>in the specified period "
                                    + "will be deleted forever!</strong></font>"
                                    + "Are you sure you want to delete " + String.valueOf(numOfRecords)
                                    + " audited records?", 3, 20);
                        // The confirmation handler is given as this object plus the method name
                        // "doDelete", so that method must keep its name and public signature.
                        confirm.open(StatisticsDataManager.this, "doDelete");
                     }
                     // The else case is handled in getNumOfRecordsToDelete
                     // else we had an exception and the error msg is displayed
                  }
                  else {
                     msg = "Incorrect configuration!";
                  }
                  // On the confirm path msg is still empty, so this hides the result panel until
                  // doDelete reports.
                  refresh();
               }
            });
            OrderedLayout toolbarLayout = new OrderedLayout(OrderedLayout.ORIENTATION_HORIZONTAL);
            toolbarLayout.setStyle("toolbar");
            toolbarLayout.addHorizontalGlue();
            toolbarLayout.addComponent(execButton);
            main.addComponent(toolbarLayout);
         }
      }
      else {
         Label text = new Label(
               "<font color=\"red\"><strong>You are not authorized to delete auditing data!</strong> <p>Only members of group Administratos may do this.</p></font>",
               3);
         text.setStyle("highlight");
         main.addComponent(text);
      }
      // msg is empty on first display, so this call leaves the result panel hidden.
      refresh();
      return main;
   }

   /**
    * Check if the selected tab has validated input when necessary
    * 
    * @return true when input is sufficient to execute the action, else false.
    */
   private final boolean validInput() {
      // Only the timespan tab needs validation; the obsolete-date tab has a single field and
      // always passes.
      if (tab.getSelectedTab() == deletePeriodPanel) {
         return periodEndField.isValid();
      }
      else {
         return true;
      }
   }

   /**
    * Get the startDate for the selected action.
    * 
    * @return Date object describing the startDate
    */
   private final Date getStartDate() {
      if (tab.getSelectedTab() == deletePeriodPanel) {
         return (Date) periodStartField.getValue();
      }
      else {
         // In the obsolete-date mode the lower bound keeps today's month and day at midnight but
         // with the year set to 1970. The bound is therefore that day in 1970, not the first of
         // January.
         Calendar c = Calendar.getInstance();
         setCalendarToMidnight(c);
         c.set(Calendar.YEAR, 1970);
         return c.getTime();
      }
   }

   /**
    * Get the endDate for the selected action.
    * 
    * @return Date object describing the endDate
    */
   private final Date getEndDate() {
      if (tab.getSelectedTab() == deletePeriodPanel) {
         return (Date) periodEndField.getValue();
      }
      else {
         // In the obsolete-date mode the upper bound is the chosen date itself, so records from
         // that date onward stay.
         return (Date) obsoleteDateField.getValue();
      }
   }

   /**
    * Delete the (confirmed by the user) audited data in the selected timespan.
    * Operates on hibernate audited data.
    * 
    * @param event
    */
   public void doDelete(Dialog.DialogEvent event) {
      Transaction tx = null;
      Session session = null;
      // Any answer other than YES skips the deletion; session then stays null, so only refresh
      // runs below.
      if (MessageDialog.YES.equals(event.getReturnValue()))
         try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            // Delete HQL style
            session.delete("FROM UserAction ua WHERE ua.timestamp > ? AND ua.timestamp < ?", new Date[] { getStartDate(), getEndDate() }, new Type[] { Hibernate.TIMESTAMP,
                  Hibernate.TIMESTAMP });
            session.delete("FROM SystemAction sa WHERE sa.timestamp > ? AND sa.timestamp < ?", new Date[] { getStartDate(), getEndDate() }, new Type[] { Hibernate.TIMESTAMP,
                  Hibernate.TIMESTAMP });
            // Both deletes share one transaction, so a failure in either rolls back both record
            // types together.
            tx.commit();
            msg = "Records successfully deleted!";
         }
         catch (HibernateException e) {
            logger.error(e);
            msg = "Error while accessing database: " + e.getMessage();
            // no transaction to roll back if it could not be started
            if (tx != null) {
               try {
                  tx.rollback();
               }
               catch (HibernateException e1) {
                  logger.error(e1);
               }
            }
         }
      // This runs after both success and failure; the session variable only tells whether
      // HibernateUtil handed out a session that now needs closing.
      if (session != null) {
         try {
            HibernateUtil.closeSession();
         }
         catch (HibernateException e) {
            logger.error(e);
         }
      }
      refresh();
   }

   /**
    * Calculate the number of records which are in the selected timespan.
    * 
    * @return the number of records in the specified timespan if there is no
    *         Error -1 if there is an error
    */
   private int getNumOfRecordsToDelete() {
      // ret sums matching UserAction and SystemAction records. For example, 3 user actions and 5
      // system actions give 8.
      int ret = 0;
      Session session = null;
      try {
         session = HibernateUtil.getSession();
         Query query = session.createQuery("FROM UserAction ua WHERE ua.timestamp > :start AND ua.timestamp < :end");
         query.setTimestamp("start", getStartDate());
         query.setTimestamp("end", getEndDate());
         // The count is taken by loading every matching record and taking the list size.
         ret += query.list().size();

         query = session.createQuery("FROM SystemAction sa WHERE sa.timestamp > :start AND sa.timestamp < :end");
         query.setTimestamp("start", getStartDate());
         query.setTimestamp("end", getEndDate());
         ret += query.list().size();
      }
      catch (HibernateException e) {
         logger.error(e);
         msg = "Error while accessing database: " + e.getMessage();
         // On any database error the partial sum is discarded and -1 is returned as the error
         // marker.
         ret = -1;
      }
      if (session != null) {
         try {
            HibernateUtil.closeSession();
         }
         catch (HibernateException e) {
            logger.error(e);
         }
      }
      return ret;
   }

   /**
    * Update the UI and display the message text if there is one.
    */
   private void refresh() {
      // Earlier output is always removed first, so only the latest message is ever shown.
      resultPanel.removeAllComponents();
      if (msg != null && msg.length() > 0) {
         Label label = new Label(msg);
         resultPanel.addComponent(label);
         resultPanel.setVisible(true);
      }
      else {
         resultPanel.setVisible(false);
      }
      // msg is cleared after display, so each message appears once and a later refresh without a
      // new message hides the panel.
      msg = "";
   }

   /**
    * Changes the given calendar in place: it zeroes the time fields and keeps the year, month and
    * day.
    */
   private static void setCalendarToMidnight(java.util.Calendar calendar) {
      // reset calendar to local midnight time
      calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
      calendar.set(java.util.Calendar.MINUTE, 0);
      calendar.set(java.util.Calendar.SECOND, 0);
      calendar.set(java.util.Calendar.MILLISECOND, 0);
   }

}
