/*
 * Event keeps one calendar entry's title, description, date, start and end times and optional
 * Recurrences as persistent fields. Each setter runs its assignment inside a PersistenceManager
 * transaction: begin, lock this object, assign, then end with a success flag. Getters read fields
 * directly without a transaction. Date queries go to Recurrences when one is set and otherwise
 * compare against the single EventDate. The memento pairs all six fields with the superclass
 * snapshot so both can be restored together.
 */
package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.objects.pages.DefaultPageManager;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Event represents an event in an EventCalendar.
 *
 * This class supports single events (satisfy the methods getStartTime/setStartTime) 
 * as well as reccurrant events.
 */
public class Event extends SystemObject implements Serializable
{
  static final long serialVersionUID = 3445039673466509164L;
	
  //logging  
  private static final Logger logger = Logger.getLogger(EventCalendar.class);

  // constant definitions
  private static final String DIALOG             = "EventDialog";
  private static final String DLG_TITLE          = "EventDialog_Title";
  private static final String DLG_DESCRIPTION    = "EventDialog_Description";
 
  // transient variables
  private transient DefaultPageManager pageManager = null;

  // persistent fields of this class
  private String      title       = "Untitled";
  private String      description = "";
  private EventDate   date        = null;
  private EventTime   startTime   = null;
  private EventTime   endTime     = null;
  private Recurrences recurrences = null;

  /**
   * Looks up the singleton on every call, so the event holds no field referring to the persistence
   * layer.
   */
  private PersistenceManager PM()
  {
    return PersistenceManager.instance();
  }

  public Event() 
  {
    super();
  }

  public String getTitle()
  { 
    return this.title;
  }

  public void setTitle( String title ) throws PersistenceException, AccessViolationException
  {
    // Same pattern as the other setters: if lock throws, successful stays false and the finally
    // block still ends the transaction, passing false.
    PM().beginTransaction();
    boolean successful = false;
    try 
    {
      // The lock comes before the write, so the field changes only after the lock call has
      // returned normally.
      PM().lock( this );
      this.title = title;
      successful = true;
    }
    finally 
    {
      PM().endTransaction( successful );
    }
  }  
  
  public String getDescription()
  { 
    return this.description;
  }

  public void setDescription( String description ) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try 
    {
      PM().lock( this );
      this.description = description;
      successful = true;
    }
    finally 
    {
      PM().endTransaction( successful );
    }
  }

  public EventTime getStartTime()
  {
    return startTime;
  }
  
  public void setStartTime( EventTime startTime ) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try 
    {
      PM().lock( this );
      this.startTime = startTime;
      successful = true;
    }
    finally 
    {
      PM().endTransaction( successful );
    }
  }

  public EventTime getEndTime()
  {
    return endTime;
  }
  
  public void setEndTime( EventTime endTime ) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try 
    {
      PM().lock( this );
      this.endTime = endTime;
      successful = true;
    }
    finally 
    {
      PM().endTransaction( successful );
    }
  }

  public EventDate getDate()
  {
    return this.date;
  }
  
  public void setDate( EventDate date ) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try 
    {
      PM().lock( this );
      this.date = date;
      successful = true;
    }
    finally 
    {
      PM().endTransaction( successful );
    }
  }

  public Recurrences getRecurrences()
  {
    return this.recurrences;
  }
 
  public void setRecurrences( Recurrences r ) throws PersistenceException, AccessViolationException
  {
    PM().beginTransaction();
    boolean successful = false;
    try {
      PM().lock( this );
      recurrences = r;
      successful = true;
    } finally {
      PM().endTransaction( successful );
    }
  }

  public void excludeOccurrence( Date d ) throws PersistenceException, AccessViolationException
  {
    // With no recurrences this returns without opening a transaction.
    if ( recurrences == null ){
      return;
    }

    PM().beginTransaction();
    boolean successful = false;
    try {
      PM().lock( this );
      recurrences.excludeDay( d );
      successful = true;
    } finally {
      PM().endTransaction( successful );
    }
  }
  
  public SortedSet getAllOccurrences()
  {
    // A new set is built and returned on each call, and it is empty for a non-recurrent event even
    // when a date is set.
    TreeSet days = new TreeSet();
    if ( recurrences != null ) {
      // The query spans the recurrences' own start and end, so every occurrence between those
      // bounds is collected.
      SortedSet sl = recurrences.getOccurrencesBetween( recurrences.getStartTime(), recurrences.getEndTime() );
      if ( sl != null ) {
        days.addAll( sl );
      }
    }
    return days;
  }
  
  public boolean isReccurrent()
  {
    return recurrences != null;
  }
  
  public boolean containsDate( Calendar c )
  {
    if ( c == null ) {
      return false;
    }
    
    if ( recurrences != null ){
      // For a recurrent event the query window runs from 23:59 on the day before c to 00:00 on the
      // day after c. Because clear() leaves AM set, HOUR 23 moves the time 23 hours past midnight.
      Calendar start = Calendar.getInstance();
      start.clear();
      start.set( c.get( Calendar.YEAR ), c.get( Calendar.MONTH ), c.get( Calendar.DAY_OF_MONTH ) );
      start.add( Calendar.DAY_OF_MONTH, -1 );
      start.set( Calendar.HOUR, 23 );
      start.set( Calendar.MINUTE, 59 );

      Calendar end = Calendar.getInstance();
      end.clear();
      end.set( c.get( Calendar.YEAR ), c.get( Calendar.MONTH ), c.get( Calendar.DAY_OF_MONTH ) );
      end.add( Calendar.DAY_OF_MONTH, 1 );
      end.set( Calendar.HOUR, 0 );
      end.set( Calendar.MINUTE, 0 );
  
      // The day counts as contained whenever getOccurrencesBetween returns any non-null set.
      return recurrences.getOccurrencesBetween( start.getTime(), end.getTime() ) != null;
      }
    else
    {
      // Compares only the year, month and day fields; Calendar.MONTH is zero-based, so a match
      // needs EventDate.getMonth() to use the same base. A null date gives false.
      return date != null && c.get( Calendar.YEAR ) == date.getYear() && c.get( Calendar.MONTH ) == date.getMonth() && c.get( Calendar.DAY_OF_MONTH ) == date.getDay();
    }
  }
  
  /**
   * Holds the same object references as the event, not copies, so restoring reassigns those
   * references and does not capture state held inside them.
   */
  private static class MyMemento implements Memento
  {
    private String      title;
    private String      description;
    private EventDate   date;
    private EventTime   startTime;
    private EventTime   endTime;
    private Recurrences recurrences;
    
    private Memento soMemento;

    private MyMemento(Event originator, Memento soMem)
    {
      soMemento = soMem;

      title       = originator.title;
      description = originator.description;
      date        = originator.date;
      startTime   = originator.startTime;
      endTime     = originator.endTime;
      recurrences = originator.recurrences;
    }

    private void restore(Event originator)
    {
      originator.title       = title;
      originator.description = description;
      originator.date        = date;
      originator.startTime   = startTime;
      originator.endTime     = endTime;
      originator.recurrences = recurrences;
    }
  }

  public void setMemento(Memento mem) 
  {
    // A memento of any other class fails this cast with ClassCastException; this object's fields
    // are restored before the nested snapshot goes to the superclass.
    MyMemento m = (MyMemento)mem;
    m.restore(this);
    super.setMemento(m.soMemento);
  }


  public Memento getMemento()
  {
    // The superclass snapshot is taken first and stored inside MyMemento, so setMemento can pass
    // it back.
    Memento soMem = super.getMemento();
    MyMemento m = new MyMemento(this,soMem);
    return m;
  }

  public void doCommand(Capabilities capabilities)
  {
    // The superclass sets the capabilities first; the three calls below then force operate,
    // execute and change-properties to false whatever it chose.
    super.doCommand(capabilities);
    capabilities.setOperable(false);
    capabilities.setExecutable(false); // overwrite behaviour of doCommand(execute)
    capabilities.setChgProperties(false);
  }


}
