package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.personal.PersonalPageViewAction;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.forum.DiscussionForumUtilities;
import at.jku.fim.welearn.objects.pages.DefaultPageManager;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectArrayList;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.reference.collections.SystemObjectList;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.engine.html.HTMLUtilities;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * EventCalendar implements a basic interface for retrieving events.
 * The Events have to be created separately and then appended to the EventCalendar
 * using addEvent() method. Typical operation of the EventCalendar would be to
 * retrieve the events occurring on a specfic day.
 **/
public class EventCalendar extends SystemObject implements Serializable
	/*[ZCLASS=EventCalendar]*/
{
  /**
   * Keep this value unchanged while serialized calendars must still deserialize.
   */
  static final long serialVersionUID = 5261096393180734906L;
	
  //logging
  private static final Logger logger = Logger.getLogger(EventCalendar.class);

  // constant definitions
  private static final String DIALOG          = "CalendarDialog";
  private static final String DLG_TITLE       = "CalendarDialog_Title";
  private static final String DLG_DESCRIPTION = "CalendarDialog_Description";

  
  // transient variables
  private transient DefaultPageManager pageManager = null;

  // persistent fields of this class
  private String title = "Untitled";
  private String description = "";

  private PersistenceManager PM()
  {
    return PersistenceManager.instance();
  }

  public EventCalendar()
  {
    super();
  }

  /**
   * Returns the title/name of this calendar
   *
   * @return the title
   */
  public String getTitle()
  {
    return this.title;
  }

  /**
   * Method: setTitle/CHG_PRO
   *
   * @param title the title of this calendar
   * @throws PersistenceException thrown if Persistence Layer is unavailable
   * @throws AccessViolationException thrown if the user does not have appropriate
   *         rights to trigger this action 
   */
  public void setTitle(String title) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try {
      PM().lock(this);
      this.title = title;
      successful = true;
    } finally {
      PM().endTransaction(successful);
    }
  }

  /**
   * Gets the description of this calendar
   * 
   * @return the description
   */
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Method: setDescription/CHG_PRO
   *
   * @param description the description of this calendar
   * @throws PersistenceException thrown if Persistence Layer is unavailable
   * @throws AccessViolationException thrown if the user does not have appropriate
   *         rights to trigger this action 
   */
  public void setDescription(String description) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try 
    {
      PM().lock(this);
      // The description passes through HTMLUtilities.validateTags; the title is stored as given.
      this.description = HTMLUtilities.validateTags(description);
      successful = true;
    }
    finally {
      PM().endTransaction(successful);
    }
  }

  /**
   * Adds an event
   *
   * @param ev    event which shall be added
   * @throws PersistenceException thrown if Persistence Layer is unavailable
   * @throws AccessViolationException thrown if the user does not have appropriate
   *         rights to trigger this action
   **/
  public void addEvent(Event ev) throws PersistenceException, AccessViolationException
  {
    addChild(ev);
  }

  /**
   *
   * @return a SystemObjectList containing Event objects
   * @throws PersistenceException thrown if Persistence Layer is unavailable
   * @throws AccessViolationException thrown if the user does not have appropriate
   *         rights to trigger this action 
   */
  public SystemObjectList getEvents() throws PersistenceException, AccessViolationException
  {
    // Returns null, not an empty list, when there are no children, so callers must check for null.
    if (getChildren() == null)
    {
      return null;
    }
    else
    {
      return new SystemObjectArrayList(null, getChildren() );
    }
  }

  /**
   * @param ev the event that should be removed
   * @throws PersistenceException thrown if Persistence Layer is unavailable
   * @throws AccessViolationException thrown if the user does not have appropriate
   *         rights to trigger this action 
   */
  public void removeEvent(Event ev) throws PersistenceException, AccessViolationException
  {
    if ( getChildren() != null ) getChildren().remove(ev);
  }

  /**
   * Returns a collection of all the events that occur on the given date
   *
   * Note:   events without a time defined will be placed at the *beginning* of this collection
   *         while events with an start time set will be sorted by their startTime.
   *         This means that events with start times not defined are *NOT* sorted!
   *
   * @param day the day to look up
   *
   * @return Collection of the Event objects at the given time.
   */
  public Collection getEventsOn(Calendar day)
  {
    List coll = new ArrayList();
    int index;

    if ( getChildren() != null ) {
      SystemObjectIterator e = getChildren().iterator();
      try {
        Object event = null;
        while ( e.hasNext() ) {
          event = e.next();

          if(((Event)event).containsDate(day)) {
            if (((Event)event).getStartTime() == null) {
              coll.add(0, event);
            } else {
              // insert after all untimed events and all events starting earlier
              for(index = 0; index < coll.size(); index++) {
                if( ((Event)coll.get(index)).getStartTime() != null
                    && ((Event)coll.get(index)).getStartTime().compareTo( ((Event)event).getStartTime() ) >= 0 ) {
                  break;
                }
              }
              coll.add(index, event);
            }
          }

        }
      } catch (PersistenceException pex) {
        logger.error( /*NOI18N*/ "Error while iterating over events", pex );
      }
    }

    return coll;
  }

  /**
   * A private class providing snap shot capability for this class.
   * Currently this private class gets a memento of its super class and stores
   * it to allow restoring its state.
   */
  private static class MyMemento implements Memento
  {
    private String      title;
    private String      description;
    private Memento     soMemento;

    private MyMemento(EventCalendar originator, Memento soMem)
    {
      soMemento = soMem;
      title = originator.title;
      description = originator.description;
    }

    private void restore(EventCalendar originator)
    {
      originator.title = title;
      originator.description = description;
    }
  }

  /**
   * setMemento lets this objects state be set to the snapshot
   * taken in getMemento.
   */
  public void setMemento(Memento mem)
  {
    MyMemento m = (MyMemento)mem;
    m.restore(this);
    super.setMemento(m.soMemento);
  }

  /**
   * getMemento returns a snap shot of this object.
   */
  public Memento getMemento()
  {
    Memento soMem = super.getMemento();
    MyMemento m = new MyMemento(this, soMem);
    return m;
  }

  public void doCommand(Capabilities c)
  {
    super.doCommand(c);
    c.setOperable(true);
    c.setStreamable(false);
    c.setExecutable(true);
    c.setChgProperties(true);
  }

  /**
    The Operate command executes the rendering process. To do this the method uses the
    PageManager handle method which returns the appropriate rendering
    objects. These are added to a SingleOutput object which is finally
    set to the Operate command.
  */
  public void doCommand(Operate o) throws AccessViolationException, PersistenceException
  {
    // The refresh comes before the read check, so both the check and the rendering see current
    // state.
    PM().refresh(this);
    if (!SystemObjectHelper.ensureUserCanRead(o, this)) {
      return;
    }
    
    // A page view is audited only when the parameter, trimmed, equals "true" ignoring case.
    String tmp = o.getParameter("invokedFromPersonalPage"); /*NOI18N*/  
    if (tmp != null && "true".equalsIgnoreCase(tmp.trim())) {
      AuditorFactory.getAuditor().audit(new PersonalPageViewAction( DiscussionForumUtilities.retrieveUser(o).getOid(), this));
    }
    
    //check if recration required
    if("true".equalsIgnoreCase(o.getParameter("recreate"))) {
      // close all pages currently open
      if(pageManager != null) {
        // With "recreate" the old pages are closed and a fresh manager with a new main page is
        // built below.
        pageManager.closeAll();
        pageManager = null;
      }
    }
    
    if (pageManager == null)
    {
      pageManager = new DefaultPageManager();
      pageManager.setMainPage(new MainCalendarPage(this));
    }

    // The OID is loaded, but the event page opens only when the object is an Event among this
    // calendar's children; any other result is logged and ignored.
    String selection = o.getParameter( "subselection" ); /*NOI18N*/
    if ( selection != null && selection.trim().length() > 0 )  {
      Event subEvent = null;
      try {
        SystemObject result = PersistenceManager.instance().load( new ObjectIdentifier( selection.trim() ) );
        if ( result != null && result instanceof Event && containsEvent( result ) ) {
          subEvent = (Event)result;
        } else {
          logger.error( /*NOI18N*/ "Could not find event with OID "+selection );
        }
      } catch ( PersistenceException e ) {
        logger.error( /*NOI18N*/ "Could not load event", e );
      } catch ( InvalidOidException ioe ) {
        logger.error( /*NOI18N*/ "Could not load event", ioe );
      }
      if(subEvent != null) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(subEvent.getDate().getDate());
        pageManager.openNewPage(new ShowEventPage(subEvent, c));
      }
    }

    // get rendering pieces from pagemanager and add them to our SingleOutput
    SingleOutput output = new SingleOutput(this);
    output.addElement(pageManager.handle(o));

    // this output have to be set to the invocation
    o.setOutput(output);
  }

  /**
   * Matches either the same instance or an equal OID, since a freshly loaded object may be a
   * different instance from the stored child.
   */
  private boolean containsEvent(SystemObject candidate) throws PersistenceException
  {
    if ( getChildren() == null ) {
      return false;
    }
    SystemObjectIterator it = getChildren().iterator();
    while ( it.hasNext() ) {
      Object child = it.next();
      if ( child == candidate
           || ( child instanceof SystemObject && ((SystemObject)child).getOid().equals( candidate.getOid() ) ) ) {
        return true;
      }
    }
    return false;
  }

  public void doCommand(GetStream s) throws AccessViolationException, PersistenceException
  {
    PM().refresh(this);
    if (!SystemObjectHelper.ensureUserCanRead(s, this)) {
      return;
    }
    // A manager created here has no main page set, unlike the one built for Operate.
    if (pageManager == null) {
      pageManager = new DefaultPageManager();
    }
    // the output have to be set to the GetStream-object
    s.setOutput(pageManager.handle(s));
  }

  public void doCommand(Execute e)
  {
    // get calendar properties
    String resultString = /*NOI18N*/"Title: "+getTitle()+"\n";
    resultString += /*NOI18N*/"Description: "+getDescription()+"\n";

    // append all parameters
    Collection c = e.getParameters();
    if(c != null) {
      int i = 0; // it is just used to get each parameter separately
      for(Iterator it = c.iterator(); it.hasNext();) {
        resultString += /*NOI18N*/ "param("+i+"): ";
        try {
          resultString += (String)it.next();
        }
        catch(ClassCastException ex){
          resultString += /*NOI18N*/"(not a String object)";
        }
        resultString += /*NOI18N*/"\n";
        i++;
      }
    }
    // set final result to the invocation
    e.setResult(new String(resultString));
  }

  public void addObjectProperties(PropertiesDialog pd) throws PersistenceException, AccessViolationException
	/*[ZMETHOD=ChgProperties]*/
  {
    super.addObjectProperties(pd);

    String [] fieldNames = {
      /*NOI18N*/ "title",
      /*NOI18N*/ "description"
  };

  Form beans = pd.createBeanPropertySet(fieldNames);
    pd.addProperties(/*NOI18N*/"Calendar Properties",beans);

    // The title validator is given the bounds 1 and 256.
    beans.getField(/*NOI18N*/"title").addValidator(new StringValidator(1,256,false,null));
    ((TextField) beans.getField(/*NOI18N*/"title")).setColumns(40);
    ((TextField) beans.getField(/*NOI18N*/"title")).setWysiwygEditingEnabled(true);

    TextField tf = (TextField)beans.getField(/*NOI18N*/"description");
    tf.setWysiwygEditingEnabled(true);
    tf.setReadThrough(true);
    tf.setColumns(40);
    tf.setRows(5);
  }

  public void doCommand(ChangeProperties chgProp) throws PersistenceException, AccessViolationException
	/*[ZMETHOD=ChgProperties]*/
  {
    super.doCommand(chgProp);

    // An init request only builds the dialog; an applied request writes the values back. Any other
    // state changes nothing here.
    if(chgProp.isInit())
    {
      addDialog(chgProp);
    }
    else if(chgProp.isApplied())
    {
      exchangeProperties(chgProp);
    }
  }

  private void addDialog(ChangeProperties chgProp)
  {
    SingleDialog dlg = new SingleDialog(DIALOG, "Calendar properties");
    dlg.addElement(new EditLine(DLG_TITLE,    "Title:",       getTitle()));
    dlg.addElement(new EditLine(DLG_DESCRIPTION, "Description:", getDescription()));
    chgProp.addDialog(dlg);
  }

  /**
   * The values go through the public setters, so each runs in its own transaction and the
   * description is tag-validated.
   */
  private void exchangeProperties(ChangeProperties chgProp) throws PersistenceException, AccessViolationException
  {
    SingleDialog dlg = chgProp.findDialog(DIALOG);
    setTitle( ((EditLine)dlg.findDialogElement(DLG_TITLE)).getText() );
    setDescription( ((EditLine)dlg.findDialogElement(DLG_DESCRIPTION)).getText() );
  }

  public void export(ZipOutputStream zos, Person user, String directoryPrefix) throws PersistenceException, AccessViolationException, ExportException
  {
    // Without read rights the method returns silently; nothing is written and no exception is
    // thrown.
    if( !RightsManager.instance().checkRead( user, this ) )
    {
      return;
    }  
    // The refresh runs after the rights check, so the exporter works on current state.
    PersistenceManager.instance().refresh(this);  
    EventCalendarExporter ece = new EventCalendarExporter(this);
    ece.exportCalendar(zos, user, directoryPrefix);
  }


}
