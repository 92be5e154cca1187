package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.RightAlignedContainer;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Calendar;

/**
 * Page used for deleting an event.
 */
public class RemoveEventPage extends AbstractPage
{
	/* UI labels */
	protected static final String TEXT_CONFIRM_EVENT_REMOVE =
		"Are you sure you want to remove this event?";
	protected static final String TEXT_WHAT_TO_REMOVE =
		"Do you want to remove all recurrences of this event?";
	protected static final String TEXT_EVENT_FORM_TITLE =
		"Remove event";

	/**
	 * Error-Message: internal error occured
	 */
	protected static final String ERROR_INTERNAL_WHILE_REMOVING =
		"An internal error happened while the event was being removed. If the problem persists, " +
		"please contact your system administrator";

	/** Form-Label event title */
	protected static final String ITEM_LABEL_EVENT_TITLE =
		"Event Title:";
	/** Form-Label event description */
	protected static final String ITEM_LABEL_EVENT_DESCRIPTION =
		"Event Description:";
	/** Form-Label event date/time */
	protected static final String ITEM_LABEL_EVENT_DATE =
		"Event Date/Time:";
	/** Button label: remove event */
	protected static final String ITEM_LABEL_DO_REMOVE_EVENT =
		"Remove selected event";
	/** Button label: remove all reccurences */
	protected static final String ITEM_LABEL_DO_REMOVE_RECURRENCES =
		"Also remove all recurrences";
	/** Button label: cancel */
	protected static final String ITEM_LABEL_CANCEL_REMOVE_EVENT =
		"Cancel";

	/**
	 *  Event-Form name
	 */
	protected static final String ITEM_NAME_EVENT_FORM =
		"EventRemoveForm";
	/**
	 *  Event Title name
	 */
	protected static final String ITEM_NAME_EVENT_TITLE =
		"title";
	/**
	 *  Event Description name
	 */
	protected static final String ITEM_NAME_EVENT_DESCRIPTION =
		"description";

	/**
	 *  Name for command "remove event"
	 */
	protected static final String COMMAND_DO_REMOVE_EVENT =
		"Remove selected event";
	/**
	 *  Name for command "remove recurrences"
	 */
	protected static final String COMMAND_DO_REMOVE_RECURRENCES =
		"Also remove all recurrences";
	/**
	 *  Name for command "cancel remove event"
	 */
	protected static final String COMMAND_CANCEL_REMOVE_EVENT =
		"Cancel";
	/**
	 *  Name for command "return to calendar"
	 */
	protected static final String COMMAND_RETURN_TO_CALENDAR =
		"cReturnToCalendar";

	/** general error string */
	private String generalError = null;

	/** Event object candidate which is to be deleted */
	private Event event = null;

	/** Day on which the event is to be deleted */
	private Calendar day = null;

	/**
	 * Remove-Page constructor.
	 */
	public RemoveEventPage(Event event, Calendar day)
	{
		this.event = event;
		this.day = day;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.Openable#onInitialize()
	 */
	public void onInitialize()
	{
		addMapping(COMMAND_DO_REMOVE_EVENT, new WLCommand()
		{
			public void invoke(Operate op)
				throws WLCommandException
			{
				doRemoveEvent(op);
			}
		});
		addMapping(COMMAND_DO_REMOVE_RECURRENCES, new WLCommand()
		{
			public void invoke(Operate op)
				throws WLCommandException
			{
				doRemoveAllRecurrences(op);
			}
		});
		addMapping(COMMAND_CANCEL_REMOVE_EVENT, new WLCommand()
		{
			public void invoke(Operate op)
			{
				doCancelRemoveEvent(op);
			}
		});
	}

	/**
	 * Action method on "remove event" command
	 * @param op Operate-Object
	 */
	void doRemoveEvent(Operate op) throws WLCommandException
	{
		EventCalendar calendar;
		try
		{
			event = (Event) event.mutableInstance();
			// determine if single or all occurrences of an event are to be removed
			if (event.isReccurrent() &&
				event.getAllOccurrences()!=null &&
				event.getAllOccurrences().size()>1)
			{
				// recurrent event with several occurrences -> exclude the day
				event.excludeOccurrence(CalendarUtilities.buildDay(day.getTime()));
			}
			else
			{
				calendar = (EventCalendar) event.getParent();
				if (calendar!=null)
				{
					calendar = (EventCalendar) calendar.mutableInstance();
					calendar.removeEvent(event);
				}
			}
		}
		catch (PersistenceException e)
		{
			generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(e);
		}
		catch (AccessViolationException e)
		{
			generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(e);
		}
		pageManager.returnToPageOfType(MainCalendarPage.class);
	}

	/**
	 * Action method on "remove recurrences" command
	 * @param op Operate-Object
	 */
	void doRemoveAllRecurrences(Operate op) throws WLCommandException
	{
		EventCalendar calendar;
		try
		{
			event = (Event) event.mutableInstance();
			// all occurrences -> remove the event
			calendar = (EventCalendar) event.getParent();
			if (calendar!=null)
			{
				calendar = (EventCalendar) calendar.mutableInstance();
				calendar.removeEvent(event);
			}
		}
		catch (PersistenceException e)
		{
			generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(e);
		}
		catch (AccessViolationException e)
		{
			generalError = ERROR_INTERNAL_WHILE_REMOVING;
			throw new WLCommandException(e);
		}
		pageManager.returnToPageOfType(MainCalendarPage.class);
	}

	/**
	 * Action method on "cancel remove event" command
	 * @param op Operate-Object
	 */
	void doCancelRemoveEvent(Operate op)
	{
		pageManager.closePage(this);
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.rendering.RenderableObject#show(at.jku.fim.welearn.system.object.command.Operate)
	 */
	public OutputElement show(Operate op)
	{
		// get event data for output
		String headline = event.getTitle();
		String description = event.getDescription();
		String parentLinkName;
		EventCalendar par = CalendarUtilities.getCalendarFromEvent(event);
		if (par!=null)
			parentLinkName = par.getTitle();
		else
			parentLinkName = "Return to calendar";

		// create link to parent calendar
		Link parentLink = WLPageUtilities.getCommandLink(op, COMMAND_RETURN_TO_CALENDAR, parentLinkName);

		// now create form
		Container top = new Container();
		OutputElement topBarPlain = WLPageUtilities.getTopBarText("Calendar: ");
		top.addElement(topBarPlain);
		top.addElement(parentLink);
		OutputElement topBarPlain2;
		topBarPlain2 = WLPageUtilities.getTopBarText(" / " + event.getTitle());
		top.addElement(topBarPlain2);

		// ... create content-element
		Container mainContent = new Container();
		// build the top-bar
		OutputElement topBar = WLPageUtilities.getTopBar(top, par, mainContent);
		mainContent.addElement(new Break());

		// create form
		Form singleEventForm = WLPageUtilities.getForm(op, ITEM_NAME_EVENT_FORM, "POST");

		// we use an info-box to display
		InfoBox ib = new EmbeddedInfoBox();
		ib.setTitle(TEXT_CONFIRM_EVENT_REMOVE);
		singleEventForm.addElement(ib);

		// create the form-table
		Table formTable = WLPageUtilities.getFormTable(null);
		ib.addElement(formTable);

		// show error if needed
		if (generalError != null)
		{
			formTable.addRow(WLPageUtilities.getErrorFormRow(generalError));
			generalError = null;
		}

		// prepare date info
		String dateInfo = null;
		if (event.getRecurrences() == null)
		{
			dateInfo = (event.getDate()==null?"":event.getDate().toString() + "  ") +
				(event.getStartTime()==null?"":"starttime: "+event.getStartTime().toString() + "  ") +
				(event.getEndTime()==null?"":"endtime: "+event.getEndTime() + ": ");
		}
		else
		{
			dateInfo = CalendarUtilities.DATE_FORMAT.format(day.getTime()) + " # " +
				(event.getStartTime()==null?"":"starttime: "+event.getStartTime().toString() + "  ") +
				(event.getEndTime()==null?"":"endtime: "+event.getEndTime() + ": ") +
				"  (part of recurrence from " +
				CalendarUtilities.DATE_FORMAT.format(event.getRecurrences().getStartTime()) +
				" to " +
				CalendarUtilities.DATE_FORMAT.format(event.getRecurrences().getEndTime()) +
				")";
		}

		// put the info to the table
		formTable.setCssClass("eventheader");
		formTable.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_EVENT_DATE, dateInfo));
		formTable.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_EVENT_TITLE, headline));
		formTable.addRow(WLPageUtilities.getHtmlTextFormRow(ITEM_LABEL_EVENT_DESCRIPTION, description));

		// now add the submit-buttons
		RightAlignedContainer raClose = new RightAlignedContainer();
		Submit sbRemove = WLPageUtilities.getSubmitFormButton(COMMAND_DO_REMOVE_EVENT);
		Submit sbCancel = WLPageUtilities.getSubmitFormButton(COMMAND_CANCEL_REMOVE_EVENT);
		raClose.addElement(sbRemove);
		if (event.isReccurrent() &&
			event.getAllOccurrences().size()>1)
		{
			Submit sbRemoveRecc = WLPageUtilities.getSubmitFormButton(COMMAND_DO_REMOVE_RECURRENCES);
			raClose.addElement(sbRemoveRecc);
			raClose.addElement(sbCancel);
			singleEventForm.addElement(raClose);
		}
		else
		{
			raClose.addElement(sbCancel);
			singleEventForm.addElement(raClose);
		}

		// add event-data to content-area
		mainContent.addElement(singleEventForm);

		// return top-bar
		return topBar;
	}
}
