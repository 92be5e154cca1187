/*
 * Edits the title and description of an event calendar through a form. The constructor copies the
 * calendar's current values into fields, and show renders those fields as inputs together with any
 * pending error rows. The doEditCalendar command reads the submitted values and rejects an empty
 * title. It then writes both values through the calendar's mutableInstance and closes the page.
 * Cancel closes the page without changing anything.
 */
package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

public class EditCalendarPage extends AbstractPage
{
	/*
	 * Labels and text
	 */
	protected static final String ERROR_EMPTY_CALENDAR_TITLE = 
			"The calendar's title cannot be empty. Please provide a title to proceed.";
	protected static final String ERROR_EMPTY_CALENDAR_DESCRIPTION = 
			"The calendar's desription cannot be empty. Please provide a description to proceed.";
	protected static final String ERROR_ACCESS_VIOLATION = 
			"Your user account is not authorized to modify this calendar.";
	protected static final String ERROR_INTERNAL_WHILE_UPDATING = 
			"An internal error occured while the calendar was being updated. Please try again with " +
			"different settings, if possible. If the problem persists, please contact your system " +
			"administrator";
	protected static final String ITEM_LABEL_CALENDAR_TITLE = "Title:";
	protected static final String ITEM_LABEL_CALENDAR_DESCRIPTION = "Description:";
	protected static final String ITEM_LABEL_DO_EDIT_CALENDAR = "Update this calendar";
	protected static final String ITEM_LABEL_CANCEL_EDIT_CALENDAR = "Cancel";
	protected static final String ITEM_NAME_CALENDAR_FORM = "CalendarEditForm";
	protected static final String ITEM_NAME_CALENDAR_TITLE = "title";
	protected static final String ITEM_NAME_CALENDAR_DESCRIPTION = "description";
	protected static final String COMMAND_DO_EDIT_CALENDAR = "Update this calendar";
	protected static final String COMMAND_CANCEL_EDIT_CALENDAR = "Cancel";
	protected static final String TEXT_CALENDAR_FORM_TITLE = "Calendar properties";
	protected static final String TEXT_DEFAULT_CALENDAR_TITLE = "Calendar title";
	protected static final String TEXT_DEFAULT_CALENDAR_DESCRIPTION = "Calendar description";

	/**
	 * Errors - one general and one for each field
	 */
	private String titleError = null;
	private String descriptionError = null;
	private String generalError = null;

	/**
	 * The calendar
	 */
	private EventCalendar calendar;
	
	/**
	 * Calendar's properties
	 */
	private String calendarTitle = TEXT_DEFAULT_CALENDAR_TITLE;
	private String calendarDescription = TEXT_DEFAULT_CALENDAR_DESCRIPTION;
	
	/**
	 * Constructor
	 */
	public EditCalendarPage( EventCalendar calendar )
	{
		// Reading title and description here means the calendar must not be null.
		this.calendar = calendar;
		
		this.calendarTitle = calendar.getTitle();
		this.calendarDescription = calendar.getDescription();
	}

	/**
	 * Initializes this page. Here, all mappings from html form inputs to commands
	 * are registered.
	 * 
	 * @see at.jku.fim.welearn.objects.pages.AbstractPage#onInitialize()
	 */
	public void onInitialize()
	{
		// Both command keys equal the labels of the submit buttons built in show.
		addMapping( COMMAND_DO_EDIT_CALENDAR, new WLCommand() {
				public void invoke( 
				    final Operate operate 
				) throws WLCommandException 
				{
					doEditCalendar( operate );
				}
			});

		addMapping( COMMAND_CANCEL_EDIT_CALENDAR, new WLCommand() {
				public void invoke( 
					final Operate operate 
				) throws WLCommandException 
				{
					doCancelEditCalendar( operate );
				}
			});
	}

	/**
	 * Command to edit this calendar.
	 * 
	 * @param operate Operation data. 
	 */
	void doEditCalendar( final Operate operate ) throws WLCommandException 
	{
		// Retrieve data
		//
		calendarTitle = operate.getParameter( ITEM_NAME_CALENDAR_TITLE );
		calendarDescription = operate.getParameter( ITEM_NAME_CALENDAR_DESCRIPTION );
		
		// Validate data
		if( calendarTitle == null || calendarTitle.length() == 0 )
		{
			// On an empty title the page stays open and the field reverts to the stored title. The
			// submitted description is kept for redisplay.
			this.titleError = ERROR_EMPTY_CALENDAR_TITLE;
			calendarTitle = this.calendar.getTitle();
			return;
		}
		if( calendarDescription == null || calendarDescription.length() == 0 )
		{
			// Description may also be empty.
			calendarDescription = "";
		}

		// Update the calendar's properties
		//
		try
		{
			// Changes go to the object returned by mutableInstance, not directly to the calendar
			// field.
			EventCalendar cal = (EventCalendar)this.calendar.mutableInstance();
			cal.setTitle( calendarTitle );
			cal.setDescription( calendarDescription );
		}
		catch( PersistenceException pe )
		{
			// The message is set before the exception is thrown, so it appears if this page is
			// shown again.
			generalError = ERROR_INTERNAL_WHILE_UPDATING;
			throw new WLCommandException( pe );
		}
		catch( AccessViolationException ave )
		{
			generalError = ERROR_ACCESS_VIOLATION;
			throw new WLCommandException( ave );
		}

		// Just close the "edit calendar" page.
		//
		pageManager.closePage( this );
	}

	/**
	 * Cancels the "edit calendar" dialogue 
	 * @param operate operation data
	 */
	void doCancelEditCalendar( final Operate operate ) 
	{
		// The form values are ignored and the calendar is left unchanged.
		pageManager.closePage( this );
	}
	
	/**
	 * Shows this page
	 * @param operate
	 * @return Output element for the "edit calendar" page
	 */
	public OutputElement show( final Operate operate )
	{
		Container container = new Container();
		// The heading uses the stored title, not the possibly edited calendarTitle field.
		container.addElement( WLPageUtilities.getTopBarText( "Calendar: " + this.calendar.getTitle() ) );

		Container rightSide = new Container();
		
		OutputElement topBar = WLPageUtilities.getTopBar( container, calendar, rightSide );
		rightSide.addElement( new Break() );
		
		InfoBox groupBox = new EmbeddedInfoBox();
		groupBox.setTitle( TEXT_CALENDAR_FORM_TITLE );
		rightSide.addElement( groupBox );
		
		Form form = WLPageUtilities.getForm( 
				operate
			,	ITEM_NAME_CALENDAR_FORM
			,	"POST" 
		);
		
		groupBox.addElement( new Break() );
		groupBox.addElement( form );
		
		Table formTable = WLPageUtilities.getFormTable( null );
		formTable.setWidth( "100" );
		form.addElement( formTable );
		
		// A general error is listed before the field errors, and each is cleared after it is
		// rendered once.
		if( generalError != null )
		{
			formTable.addRow( WLPageUtilities.getErrorFormRow( this.generalError ) );
			generalError = null;
		}

		// Title
		//
		if( titleError != null )
		{
			formTable.addRow( WLPageUtilities.getErrorFormRow( titleError ) );
			titleError = null;
		}
		// The input is prefilled with calendarTitle, which holds either the stored title or the
		// last accepted submission.
		formTable.addRow( WLPageUtilities.getTextInputFormRow( 
				ITEM_LABEL_CALENDAR_TITLE
			,	ITEM_NAME_CALENDAR_TITLE
			,	calendarTitle )
        );

		//
		// Description
		//
		if( descriptionError != null )
		{
			formTable.addRow( WLPageUtilities.getErrorFormRow( descriptionError ) );
			descriptionError = null;
		}
		formTable.addRow( WLPageUtilities.getTextAreaFormRow( 
				ITEM_LABEL_CALENDAR_DESCRIPTION
			,	ITEM_NAME_CALENDAR_DESCRIPTION
			,	calendarDescription 
			,	true
			,	operate.getReferenceFactory() 
		) );
		
		//
		// Save button and "Cancel" button
		//
		formTable.addRow( WLPageUtilities.getButtonFormRow( 
			WLPageUtilities.getSubmitFormButton( 
				ITEM_LABEL_DO_EDIT_CALENDAR ) 
		,	WLPageUtilities.getSubmitFormButton( 
				ITEM_LABEL_CANCEL_EDIT_CALENDAR
		) ) );
		
		return topBar;
	}
}
