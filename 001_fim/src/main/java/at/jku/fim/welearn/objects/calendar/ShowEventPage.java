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
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;

/**
 * This page displays  an event
 */
public class ShowEventPage extends AbstractPage
{
	/**
	 * Error-Message: generic error occured
	 */
	protected static final String ERROR_PERSISTENCE_EXCEPTION =
		"An internal error occured while loading / storing objects to disk. If this problem" +
		" persists, please contact your system administrator";

	/** Form-Label event title */
	protected static final String ITEM_LABEL_EVENT_TITLE =
		"Event Title:";
	/** Form-Label event description */
	protected static final String ITEM_LABEL_EVENT_DESCRIPTION =
		"Event Description:";
	/** Form-Label event date */
	protected static final String ITEM_LABEL_EVENT_DATE =
		"Event Date/Time:";
	/** Form-Label event start */
	protected static final String ITEM_LABEL_EVENT_STARTTIME =
		"Event starts at:";
	/** Form-Label event end */
	protected static final String ITEM_LABEL_EVENT_ENDTIME =
		"Event ends at:";
	/** Form-Label for the list of occurrences */
	protected static final String ITEM_LABEL_RECC =
		"Occurrences:";
	/** Button label: show all occurrences */
	protected static final String ITEM_LABEL_RECC_SHOWALL =
		"Show all occurrence dates";
	/** Button label: close */
	protected static final String ITEM_LABEL_CLOSE =
		"Close";
	/** Link text - edit event */
	protected static final String ITEM_LABEL_EDIT_EVENT =
		"Edit event data";
	/** Link text - remove event */
	protected static final String ITEM_LABEL_REMOVE_EVENT =
		"Remove event";
	/** Link text - edit recurrence exclusions */
	protected static final String ITEM_LABEL_MOD_EXCL =
		"Edit recurrence exclusions";

	/**
	 *  Event-Form name
	 */
	protected static final String ITEM_NAME_EVENT_FORM =
		"EventShowForm";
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
	 *  Name for command "close"
	 */
	protected static final String COMMAND_CLOSE =
		"Close";
	/**
	 *  Name for command "return to calendar"
	 */
	protected static final String COMMAND_RETURN_TO_CALENDAR =
		"cReturnToCalendar";
	/**
	 *  Name for command "show all occurrences"
	 */
	protected static final String COMMAND_SHOW_OCCURRENCES =
		"Show all occurrence dates";
	/**
	 *  Name for command "edit event"
	 */
	protected static final String COMMAND_EDIT_EVENT =
		"Edit event data";
	/**
	 *  Name for command "remove event"
	 */
	protected static final String COMMAND_REMOVE_EVENT =
		"Remove event";
	/**
	 *  Name for command "modify exclusions"
	 */
	protected static final String COMMAND_MOD_EXCL =
		"Edit recurrence exclusions";

	/* UI labels */
	protected static final String TEXT_EVENT_FORM_TITLE =
		"Details of selected event";
	protected static final String TEXT_SHOW_DETAILS =
		"Show details of an event";
	protected static final String TEXT_RECC_INFO =
		"Recurrence info";
	protected static final String TEXT_RECC =
		"This event is part of a recurrence";
	protected static final String TEXT_RECC_PATTERN =
		"Recurrence pattern: ";
	protected static final String TEXT_RECC_START =
		"Start of recurrence period: ";
	protected static final String TEXT_RECC_END =
		"End of recurrence period: ";
	protected static final String TEXT_RECC_NUM =
		"Number of recurrences: ";

	/** general error string */
	private String generalError = null;

	/** Event to display */
	private Event event = null;

	/** Day for which we are to display the event */
	private Calendar day = null;

	/**
	 * flag indicating whether all occurrence of this event are to be displayed
	 */
	private boolean showAllRecurrences = false;

	/** reference to the rights manager object. */
	protected RightsManager RM = RightsManager.instance();

	/**
	 * Show-Page constructor.
	 * @param event the event to display
	 */
	public ShowEventPage(Event event, Calendar day)
	{
		this.event = event;
		this.day = day;
	}

	/**
	 *
	 * @see at.jku.fim.welearn.system.object.Openable#onInitialize()
	 */
	public void onInitialize()
	{
		addMapping(COMMAND_CLOSE, new WLCommand()
		{
			public void invoke(Operate op) throws WLCommandException
			{
				doCloseWindow(op);
			}
		});
		addMapping(COMMAND_SHOW_OCCURRENCES, new WLCommand()
		{
			public void invoke(Operate op) throws WLCommandException
			{
				showAllRecurrences = true;
			}
		});
		addMapping(COMMAND_EDIT_EVENT, new WLCommand()
		{
			public void invoke(Operate op) throws WLCommandException
			{
				doEditEvent(op);
			}
		});
		addMapping(COMMAND_REMOVE_EVENT, new WLCommand()
		{
			public void invoke(Operate op) throws WLCommandException
			{
				doRemoveEvent(op);
			}
		});
		addMapping(COMMAND_MOD_EXCL, new WLCommand()
		{
			public void invoke(Operate op) throws WLCommandException
			{
				doModifyExclusions(op);
			}
		});
	}

	/**
	 * OnClick handler for edit-button
	 * @param op Operate-Object
	 */
	protected void doEditEvent(Operate op)
	{
		// open edit page here
		pageManager.openNewPage(new EditAddEventPage(event));
	}

	/**
	 * OnClick handler for remove-button
	 * @param op Operate-Object
	 */
	protected void doRemoveEvent(Operate op)
	{
		pageManager.openNewPage(new RemoveEventPage(event, day));
	}

	/**
	 * OnClick handler for modify-exclusions-button
	 * @param op Operate-Object
	 */
	protected void doModifyExclusions(Operate op)
	{
		pageManager.openNewPage(new ChangeExclusionsPage(event));
	}

	/**
	 * CloseWindow-action method
	 * @param op Operate-Object
	 */
	void doCloseWindow(Operate op)
	{
		pageManager.closePage(this);
	}

	/**
	 * Show method
	 * @param op Operate-Object
	 */
	public OutputElement show(Operate op)
	{
		ObjectIdentifier userId = op.getUserId();
		EventCalendar par = CalendarUtilities.getCalendarFromEvent(event);

		// >> render top-bar
		String parentLinkName;
		if (par!=null)
			parentLinkName = par.getTitle();
		else
			parentLinkName = "Return to calendar";

		// create link to parent calendar
		Link parentLink = WLPageUtilities.getCommandLink(op, COMMAND_RETURN_TO_CALENDAR, parentLinkName);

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

		// create form
		Form form = WLPageUtilities.getForm(op, ITEM_NAME_EVENT_FORM, "POST");

		// draw particular header separately
		StringBuffer dateInfo = new StringBuffer();
		if (event.getStartTime()!=null)
		{
			dateInfo.append(", " + event.getStartTime());
			if (event.getEndTime()!=null)
				dateInfo.append("-" + event.getEndTime());
		}

		Table h1 = new Table();
		h1.setCssClass("calendarheader");
		h1.setWidth("100%");
		h1.setCellpadding(0);
		h1.setCellspacing(0);
		Row r = new Row();
		h1.addRow(r);
		Cell c = new Cell();
		c.setWidth("5%");
		c.setNowrap(true);
		Span s = new Span(new Text(event.getTitle()), "h1");
		c.addElement(s);
		r.addCell(c);

		// build particular (individual) header
		HtmlText headerText = new HtmlText(CalendarUtilities.NAME_WEEKDAYS[day.get(Calendar.DAY_OF_WEEK)] +
			", " + CalendarUtilities.DATE_FORMAT.format(day.getTime()) + dateInfo.toString());

		// create header
		OutputElement header = WLPageUtilities.getHeader(op.getResourcePath() + "calendar/event.gif", " ", h1, headerText, null);
		form.addElement(header);
		form.addElement(new Break());

		// we use an info box to display an information to the user
		InfoBox ib = new EmbeddedInfoBox();
		ib.setTitle(TEXT_EVENT_FORM_TITLE);
		form.addElement(ib);

		// create the form-table
		Table formTable = WLPageUtilities.getFormTable(null);
		formTable.setCssClass("eventheader");

		// display edit and remove event buttons if user has permission to do so
		boolean userHasPermission = false;
		try
		{
			userHasPermission = RM.checkPermission(userId, par, Permission.EDIT) ||
			                    RM.checkPermission(userId, event, Permission.EDIT);
			if (userHasPermission)
			{
				// the user may edit, so we add the change buttons
				RightAlignedContainer editContainer = new RightAlignedContainer();
				editContainer.addElement(WLPageUtilities.getSubmitFormButton(COMMAND_EDIT_EVENT));
				editContainer.addElement(WLPageUtilities.getSubmitFormButton(COMMAND_REMOVE_EVENT));

				ib.addElement(editContainer);
			}
			else
			{
				ib.addElement(new Break());
			}
		}
		catch (PersistenceException pe)
		{
			generalError = ERROR_PERSISTENCE_EXCEPTION;
		}

		ib.addElement(formTable);

		// show error if needed
		if (generalError != null)
		{
			formTable.addRow(WLPageUtilities.getErrorFormRow(generalError));
			generalError = null;
		}

		// put the rest of the data to the table
		formTable.addRow(WLPageUtilities.getSimpleTextFormRow(ITEM_LABEL_EVENT_TITLE, event.getTitle()));
		formTable.addRow(WLPageUtilities.getHtmlTextFormRow(ITEM_LABEL_EVENT_DESCRIPTION, event.getDescription()));
		formTable.addRow(WLPageUtilities.getHtmlTextFormRow(ITEM_LABEL_EVENT_STARTTIME,
			event.getStartTime()!=null?event.getStartTime().toString():"---"));
		formTable.addRow(WLPageUtilities.getHtmlTextFormRow(ITEM_LABEL_EVENT_ENDTIME,
			event.getEndTime()!=null?event.getEndTime().toString():"---"));

		if (event.getRecurrences()!=null)
		{
			// we use an info box to display recurrence informations
			InfoBox ibRecurrences = new EmbeddedInfoBox();
			ibRecurrences.setTitle(TEXT_RECC_INFO);
			if (showAllRecurrences && event.getRecurrences()==null)
			{
				ibRecurrences.addElement(new Break());
			}
			else
			{
				RightAlignedContainer aEditRecurrences = new RightAlignedContainer();

				// if there are recurrences, we add a modify-exclusions link
				if (event.getRecurrences()!=null)
					aEditRecurrences.addElement(WLPageUtilities.getSubmitFormButton(COMMAND_MOD_EXCL));

				// if all occurrences are not shown, we display the button which enables this too
				if (!showAllRecurrences)
					aEditRecurrences.addElement(WLPageUtilities.getSubmitFormButton(COMMAND_SHOW_OCCURRENCES));

				// now add this area to the infobox we just created
				ibRecurrences.addElement(aEditRecurrences);
			}
			// now add the infobox to us
			form.addElement(new Break());
			form.addElement(ibRecurrences);

			Recurrences rc = event.getRecurrences();

			// create the form-table
			Table formTableRecc = WLPageUtilities.getFormTable(null);
			formTableRecc.setCssClass("eventheader");
			ibRecurrences.addElement(formTableRecc);

			// put the rest of the data to the table
			Cell cDescri = new Cell();
			cDescri.setColspan(2);
			cDescri.addElement(new Text(TEXT_RECC));
			formTableRecc.addRow(new Row(cDescri));
			formTableRecc.addRow(WLPageUtilities.getSimpleTextFormRow(TEXT_RECC_PATTERN,
				CalendarUtilities.getRecurrenceDescription(rc)));
			formTableRecc.addRow(WLPageUtilities.getSimpleTextFormRow(TEXT_RECC_START,
				CalendarUtilities.DATE_FORMAT.format(rc.getStartTime())));
			formTableRecc.addRow(WLPageUtilities.getSimpleTextFormRow(TEXT_RECC_END,
				CalendarUtilities.DATE_FORMAT.format(rc.getEndTime())));
			formTableRecc.addRow(WLPageUtilities.getSimpleTextFormRow(TEXT_RECC_NUM,
				"" + event.getAllOccurrences().size()));

			// if all occurrence dates are to be shown
			if (showAllRecurrences)
			{
				// now we construct a table with all occurrences in it
				Table tbOccurrences = new Table();
				tbOccurrences.setBorder(1);
				tbOccurrences.setCellpadding(4);
				tbOccurrences.setCellspacing(1);

				for (Date occur : (SortedSet<Date>)(event.getAllOccurrences()))
				{
					Row newOcc = new Row();
					Cell one = new Cell();
					Text oneText = new Text(CalendarUtilities.DATE_FORMAT.format(occur));
					one.addElement(oneText);
					newOcc.addCell(one);
					tbOccurrences.addRow(newOcc);
				}
				// now we have all the occurrences in the table
				formTableRecc.addRow(WLPageUtilities.getElementFormRow(ITEM_LABEL_RECC, tbOccurrences));
			}
		}

		// now add the closing option
		RightAlignedContainer raClose = new RightAlignedContainer();
		form.addElement(new Break());
		form.addElement(raClose);
		raClose.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CLOSE));

		// add form to content-area
		mainContent.addElement(form);

		// return top-bar
		return topBar;
	}
}
