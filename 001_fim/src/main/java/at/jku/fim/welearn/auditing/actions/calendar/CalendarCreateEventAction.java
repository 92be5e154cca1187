/*
 * Audits a user creating a calendar event. The calendar becomes the inherited target object, while
 * the created event's class and OID are kept in this class's own fields. toString appends those
 * two values after the inherited user and target details.
 */
package at.jku.fim.welearn.auditing.actions.calendar;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.calendar.Event;
import at.jku.fim.welearn.objects.calendar.EventCalendar;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * User has created an event in the calendar view.
 *
 */
public class CalendarCreateEventAction extends TransitiveUserAction
{

    /**
     * Package-private, so classes in this package can read or change it without the setters.
     */
    Class itemClass;
    ObjectIdentifier itemOID;


    protected CalendarCreateEventAction()
    {
        super();
    }


    /**
     * Both calendar and event are dereferenced, so neither may be null. The description stays null
     * and the timestamp is the current time.
     */
    public CalendarCreateEventAction( ObjectIdentifier userId, EventCalendar calendar, Event event )
    {
        super( userId, calendar );
        this.setItemClass( event.getClass() );
        this.setItemId( event.getOid() );
    }


    public String getActionName()
    {
        return "User created a calendar event";
    }


    public Class getItemClass()
    {
        return itemClass;
    }


    public ObjectIdentifier getItemId()
    {
        return itemOID;
    }


    protected void setItemClass( Class itemClass )
    {
        this.itemClass = itemClass;
    }


    protected void setItemId( ObjectIdentifier oid )
    {
        this.itemOID = oid;
    }


    public String toString()
    {
        return new StringBuffer()
            .append( super.toString() )
            .append( " [Event class: " )
            .append( this.getItemClass() )
            .append( "] [Event OID: " )
            .append( this.getItemId() )
            .append( "]" )
            .toString();
    }
}
