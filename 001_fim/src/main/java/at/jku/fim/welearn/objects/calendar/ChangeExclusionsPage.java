/*
 * Lets a user move dates of a recurring event between a list of its occurrences and a list of its
 * excluded dates. The show method builds a form with two multi-select boxes whose option values
 * are epoch milliseconds as strings. The onInitialize method maps the submit-button texts to
 * doExclude, doInclude and doCancel. The exclude and include commands first copy the selected
 * values into the two array fields through retrieveAndValidate. They then handle each date in its
 * own transaction: the event is locked and its recurrence exclusions are changed. Validation
 * problems go into generalError, which the next show renders once and then clears.
 */
package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.objects.pages.AbstractPage;
import at.jku.fim.welearn.objects.pages.WLCommand;
import at.jku.fim.welearn.objects.pages.WLCommandException;
import at.jku.fim.welearn.objects.pages.WLPageUtilities;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.advanced.EmbeddedInfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * The dialogue is for adding/deleting exclusions to an event.
 */
public class ChangeExclusionsPage extends AbstractPage
{
	/*
	 * Errors, label names and command names
	 */
	protected static final String ERROR_NO_DATE_SELECTED = "Please select a date first.";
	/**
	 * Each message is stored in generalError by a command and rendered as an error row by the next
	 * call to show.
	 */
	protected static final String ERROR_NO_RECURRENCE_LEFT = "At least one recurrence instance must remain.";
	protected static final String ERROR_NO_RECURRENCES = "An internal error happened. This event does not have any recurrences.";
	protected static final String ERROR_INTERNAL_WHILE_CHANGING = "An internal error happened while processing the event. If the problem persists, please contact your system administrator";
	
	protected static final String ITEM_LABEL_RECURRENT_DATE = "Dates of recurrence";
	protected static final String ITEM_LABEL_EXCLUDED_DATE = "Excluded dates";
	protected static final String ITEM_LABEL_EXCLUDE = "--> exclude date -->";
	protected static final String ITEM_LABEL_INCLUDE = "<-- include date <--";
	protected static final String ITEM_LABEL_CANCEL = "Close Page";
	/**
	 * These names become the request parameter names of the two select boxes, which
	 * retrieveAndValidate reads back.
	 */
	protected static final String ITEM_NAME_RECC_BOX = "recurrentDates";
	protected static final String ITEM_NAME_EXCLUSION_BOX = "excludedDates";
	protected static final String ITEM_NAME_EVENT_FORM = "changeExclusionsForm";
	
	/**
	 * The command keys are the same strings as the button labels given to getSubmitFormButton in
	 * show.
	 */
	protected static final String COMMAND_DO_EXCLUDE = "--> exclude date -->";
	protected static final String COMMAND_DO_INCLUDE = "<-- include date <--";
	protected static final String COMMAND_CANCEL = "Close Page";
	protected static final String COMMAND_RETURN_TO_CALENDAR = "cReturnToCalendar";
	
	protected static final String TEXT_EVENT_FORM_TITLE = "Change exclusion settings";
	protected static final String TEXT_HOLD_CTRL = "Hint: Hold [CTRL] to select more than one item.";
	protected static final String TEXT_NO_EXCLUSION_DEFINED = "There is currently no exclusion defined";

	/**
	 * Holds at most one pending message; show prints it and resets it to null, so each message
	 * appears only once.
	 */
	private String generalError = null;
	private Event event;
	/**
	 * Selected values from the last request, as millisecond strings; null when the matching box
	 * had no selection.
	 */
	private String[] reccurrentDates;
	private String[] excludedDates;

	
	/**
	 * Constructs the page for managing event exclusions.
	 *
	 * @param event The event whose exclusions shall be managed
	 */
	public ChangeExclusionsPage( Event event )
	{
		this.event = event;
	}

	/**
	 * Initializes this page. Here, all mappings from html form inputs to commands
	 * are registered.
	 *
	 * @see at.jku.fim.welearn.objects.pages.AbstractPage#onInitialize()
	 */
	public void onInitialize()
	{
		// Each mapping routes a command key to the method of this page with the same purpose.
		addMapping( COMMAND_DO_INCLUDE, new WLCommand() {
			public void invoke( 
			    final Operate operate 
			) throws WLCommandException {
				doInclude( operate );
			}
		});
		
		addMapping( COMMAND_DO_EXCLUDE, new WLCommand() {
			public void invoke( 
			    final Operate operate 
			) throws WLCommandException {
				doExclude( operate );
			}
		});

		addMapping( COMMAND_CANCEL, new WLCommand() {
			public void invoke( 
			    final Operate operate 
			) throws WLCommandException {
				doCancel( operate );
			}
		});

	}

	/**
	 * Exclude a selected recurrence
	 * 
	 * @param operate Holds parameters for the command
	 */
	void doExclude( final Operate operate ) throws WLCommandException
	{
		Event event = this.event;

		// This must run before the checks below, because it refreshes both arrays from the current
		// request.
		if( !retrieveAndValidate( operate ) )
			return;

		// The array is null or empty when no date in the left box was selected.
		if( reccurrentDates == null || reccurrentDates.length < 1 )
		{
			generalError = ERROR_NO_DATE_SELECTED;
			return;
		}

		// Selecting every occurrence would exclude all of them. For example, with 5 occurrences,
		// selecting 5 is rejected, while selecting 4 leaves one.
		if( reccurrentDates.length == event.getAllOccurrences().size() )
		{
			generalError = ERROR_NO_RECURRENCE_LEFT;
			return;
		}

		if( event.getRecurrences() == null )
		{
			generalError = ERROR_NO_RECURRENCES;
			return;
		}

		// Each date gets its own transaction, so dates handled before a failing one have already
		// gone through endTransaction.
		for( int i = 0; i < reccurrentDates.length; i++ )
		{
			Calendar date = Calendar.getInstance();
			date.clear();
			// The string is the millisecond value that show put into the option. A non-numeric
			// value makes Long.parseLong throw NumberFormatException.
			date.setTimeInMillis( Long.parseLong( reccurrentDates[ i ] ) );

			/*
			 * Exclude this recurrence instance from the event.
			 */
			PersistenceManager pm = PersistenceManager.instance();
			// The flag stays false if lock or excludeDay throws, so endTransaction learns whether
			// the change completed.
			boolean succ = false;
			try
			{
				pm.beginTransaction();
				pm.lock( event );
				event.getRecurrences().excludeDay( date );
				succ = true;
			}
			catch( PersistenceException pe )
			{
				throw new WLCommandException( pe );
			}
			catch( AccessViolationException ave )
			{
				throw new WLCommandException( ave );
			}
			finally
			{
				try
				{
					// This runs in finally, so the transaction is ended on both the success path
					// and the exception path. An exception thrown here replaces any exception
					// already in flight.
					pm.endTransaction( succ );
				}
				catch( Throwable t )
				{
					throw new WLCommandException( t );
				}
			}
		}

	}

	/**
	 * Give one or more of the excluded dates a recurrence again
	 * 
	 * @param operate Holds parameters for the command
	 */
	void doInclude( final Operate operate ) throws WLCommandException
	{
		
		Event event = this.event;
		
		if( !retrieveAndValidate( operate ) )
			return;
		
		// There is no check on the number of remaining occurrences here, because including a date
		// only adds occurrences back.
		if( excludedDates == null || excludedDates.length < 1 )
		{
			generalError = ERROR_NO_DATE_SELECTED;
			return;
		}
		
		if( event.getRecurrences() == null )
		{
			generalError = ERROR_NO_RECURRENCES;
			return;
		}
		
		
		for( int i = 0; i < excludedDates.length; i++ )
		{
			Calendar date = Calendar.getInstance();
			date.clear();
			// The value is parsed from the exclusion box option, which show filled with
			// millisecond strings.
			date.setTimeInMillis( Long.parseLong(
					excludedDates[ i ] ) );
		
			/*
			 * Include this recurrence instance to the event.
			 */
			PersistenceManager pm = PersistenceManager.instance();
			boolean succ = false;
			try
			{
				pm.beginTransaction();
				pm.lock( event );
				// The matching lock and endTransaction calls bracket this change exactly as in
				// doExclude.
				event.getRecurrences().removeExcludedDate( date );
				succ = true;
			}
			catch( PersistenceException pe )
			{
				throw new WLCommandException( pe );
			}
			catch( AccessViolationException ave )
			{
				throw new WLCommandException( ave );
			}
			finally
			{
				try
				{
					pm.endTransaction( succ );
				}
				catch( Throwable th )
				{
					throw new WLCommandException( th );
				}
			}
		}
	}


	/**
	 * Return to the calendar editor.
	 * 
	 * @param operate Holds parameters for the command
	 */
	void doCancel( final Operate operate ) 
	{
		// The page is closed without reading the form, so any unsubmitted selection is discarded.
		pageManager.closePage( this );
	}

	/**
	 * Show this page
	 * 
	 * @param operate Holds data about the show operation
	 * @return The output element for this page
	 */
	public OutputElement show( final Operate operate )
	{
		/*
		 * Show event's calendar if possible.
		 */
		EventCalendar cal = CalendarUtilities.getCalendarFromEvent( event );
		// The link text falls back to a fixed label when no calendar can be found for the event.
		Link retToCalLink = WLPageUtilities.getCommandLink(
				operate
			,	COMMAND_RETURN_TO_CALENDAR
			,	cal == null ? "Return to calendar" : cal.getTitle() 
		);	

		Container container = new Container();
		container.addElement( WLPageUtilities.getTopBarText( "Calendar: " ) );
		container.addElement( retToCalLink );
		container.addElement( 
			WLPageUtilities.getTopBarText( " / " + event.getTitle() ) );
		
		Container rightSide = new Container();
		// The rightSide container is passed in here before it is filled; the spacer and the form
		// are added to it afterwards.
		OutputElement topBar = WLPageUtilities.getTopBar(
				container
			,	cal
			,	rightSide
		);
		
		// Add a spacer
		rightSide.addElement( new Break() );

		Form form = WLPageUtilities.getForm( 
				operate
			,	ITEM_NAME_EVENT_FORM
			,	"POST"
		);
		InfoBox groupBox = new EmbeddedInfoBox();
		groupBox.setTitle( TEXT_EVENT_FORM_TITLE );
		form.addElement( groupBox );
		
		Table formTable = WLPageUtilities.getFormTable( null );
		groupBox.addElement( new Break() );
		groupBox.addElement( formTable );
		
		// The pending message is printed once and then cleared, so reloading the page does not
		// show it again.
		if( generalError != null )
		{
			formTable.addRow( WLPageUtilities.getErrorFormRow( generalError ) );
			generalError = null;
		}
		/*
		 * Create table to display the recurrences and buttons to exclude or 
		 * include them
		 */
		Table table = new Table();
		groupBox.addElement( table );
		table.setWidth( "100%" );
		
		/*
		 * Add List-box for available recurrences
		 */
		Row row = new Row();
		table.addRow( row );
		// When getAllOccurrences returns null, the iterator stays null and the left box is
		// rendered with no options.
		SortedSet recurrences = event.getAllOccurrences();
		Iterator it = null;
		if( recurrences != null )
			it = recurrences.iterator();
		// Create the select box which takes all recurrences of this event
		Cell cell = new Cell();
		cell.setHorizontalAlign( HorizontalAlign.CENTER );
		cell.setVerticalAlign( VerticalAlign.MIDDLE );
		cell.addElement( new Text( ITEM_LABEL_RECURRENT_DATE ) );
		cell.addElement( new Break() );
		// The box is 20 rows high and allows multiple selection, which is why the CTRL hint is
		// added below.
		Select select = new Select( ITEM_NAME_RECC_BOX , 20, true );
		if( recurrences != null )
		{
			while( it.hasNext() )
			{
				Calendar date = Calendar.getInstance();
				date.clear();
				date.setTimeInMillis( ((Date)it.next()).getTime() );
				// The label is the date formatted with DATE_FORMAT, and the value is the
				// millisecond count that doExclude parses back into a Calendar.
				select.addOption( new Option( 
					CalendarUtilities.DATE_FORMAT.format( date.getTime() ) 
				,	date.getTimeInMillis() + ""
				) );
			}
		}
		cell.addElement( select );
		row.addCell( cell );

		/*
		 * Add buttons to exclude or include dates
		 */
		cell = new Cell();
		cell.setHorizontalAlign( HorizontalAlign.CENTER );
		cell.setVerticalAlign( VerticalAlign.MIDDLE );
		cell.addElement( WLPageUtilities
				.getSubmitFormButton( COMMAND_DO_EXCLUDE ) );
		// The include button appears only when at least one exclusion exists, because the right
		// box is rendered only in that case.
		if( event.getRecurrences().getExclusions().size() > 0 )
		{
			cell.addElement( new Break() );
			cell.addElement( new Break() );
			cell.addElement( WLPageUtilities
					.getSubmitFormButton( COMMAND_DO_INCLUDE ) );
		}
		row.addCell( cell );
		
		/*
		 * Add List-box for already excluded dates
		 */
		cell = new Cell();
		cell.setHorizontalAlign( HorizontalAlign.CENTER );
		cell.setVerticalAlign( VerticalAlign.MIDDLE );
		SortedSet exclusions = event.getRecurrences().getExclusions();
		// Without exclusions a plain text replaces the select box, so no excludedDates parameter
		// can be submitted.
		if( exclusions != null && exclusions.size() > 0 )
		{
			cell.addElement( new Text( ITEM_LABEL_EXCLUDED_DATE ) );
			cell.addElement( new Break() );
			it = exclusions.iterator();
			select = new Select( ITEM_NAME_EXCLUSION_BOX , 20, true );
			while( it.hasNext() )
			{
				Calendar date = Calendar.getInstance();
				date.clear();
				date.setTimeInMillis( ((Date)it.next()).getTime() );
				select.addOption( new Option( 
					CalendarUtilities.DATE_FORMAT.format( date.getTime() ) 
					,	date.getTimeInMillis() + "" 
				) );
			}
			cell.addElement( select );
		}
		else
			cell.addElement( new Text( TEXT_NO_EXCLUSION_DEFINED ) );
		row.addCell( cell );
		
		/*
		 * Add the help text for ctrl key
		 */
		cell = new Cell();
		// The hint cell spans the three cells of the row above: the occurrences box, the buttons
		// and the exclusions box.
		cell.setColspan( 3 );
		cell.setHorizontalAlign( HorizontalAlign.CENTER );
		cell.addElement( new HtmlText( "<i>" + TEXT_HOLD_CTRL + "</i>" ) );
		table.addRow( new Row( cell ) );
		
		// Add buttons
		form.addElement( WLPageUtilities.getRightAligned( 
			WLPageUtilities.getSubmitFormButton( ITEM_LABEL_CANCEL ) ) );
		
		// Add the form
		rightSide.addElement( form );
		
		// The returned top bar wraps rightSide, which by this point holds the spacer and the
		// filled form.
		return topBar;
	}

	/**
	 * Retrieves exclusions and validates all properties.
	 *
	 * @param operate Holds all used parameters of the command
	 * @return true if all given data was valid, false if there was an
	 * 		error in the data
	 */
	private boolean retrieveAndValidate( final Operate operate )
	{
		//Get all parameters
		reccurrentDates = operate.getParameters( ITEM_NAME_RECC_BOX );
		excludedDates = operate.getParameters( ITEM_NAME_EXCLUSION_BOX );

		return true;
	}

}
