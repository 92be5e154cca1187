/*
 * Drives a form page that creates a calendar event or edits an existing one, with optional daily,
 * weekly, monthly or yearly recurrence stored as a six-field cron-style string. The constructors
 * seed the page's fields in one of three ways: empty, from a chosen start date, or by decoding an
 * existing event and its recurrence pattern. onInitialize binds the submitted command names to
 * handlers. On each submission the request parameters are copied into those same fields;
 * retrieveAndValidate turns them into dates and times and records per-field messages, and
 * calculateRecurrences builds the pattern for doAddEvent or doChangeEvent. show() renders the
 * fields and pending messages back into the form, clears each message once shown, and carries the
 * current recurrence mode in a hidden field so a failed save can restore it.
 */
package at.jku.fim.welearn.objects.calendar;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.calendar.CalendarCreateEventAction;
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
import at.jku.fim.welearn.rendering.elements.basic.CheckBox;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontStyle;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalRule;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.Link;
import at.jku.fim.welearn.rendering.elements.basic.Option;
import at.jku.fim.welearn.rendering.elements.basic.RadioButton;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Select;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The page object lives across requests. Its fields hold the form state between one show() and the
 * next submitted command, so every handler reads and writes them in place rather than passing
 * values around.
 */
public class EditAddEventPage extends AbstractPage {
    /**
     * Used only to log failed audit calls, which never stop a save from completing or the page
     * from closing.
     */
    private static final Logger logger = Logger.getLogger(EditAddEventPage.class);

    /**
     * User-visible captions; the add or edit heading is picked in show() by whether eventToChange
     * is null.
     */
    protected static final String TEXT_EVENT_FORM_ADD_TITLE = "New event";
    protected static final String TEXT_EVENT_FORM_EDIT_TITLE = "Edit event";
    protected static final String TEXT_EVENT_DATE_TITLE = "Date definition";
    protected static final String TEXT_EVENT_TIME_TITLE = "Time definition";
    protected static final String TEXT_EVENT_RECURRENCE_TITLE = "Recurrence definition";
    protected static final String TEXT_DEFAULT_EVENT_TITLE = "Untitled event";
    protected static final String TEXT_DEFAULT_EVENT_DESCRIPTION = "Description of this event.";
    protected static final String TEXT_NO_RECURRENCE = "There are currently no recurrences defined.";
    protected static final String TEXT_RECC_MODE_DAILY = "Daily";
    protected static final String TEXT_RECC_MODE_WEEKLY = "Weekly";
    protected static final String TEXT_RECC_MODE_MONTHLY = "Monthly";
    protected static final String TEXT_RECC_MODE_YEARLY = "Per year";
    protected static final String TEXT_RECC_CHANGING_HINT_EXCLUSIONS = "Changing any property in the recurrence-settings causes loss of all defined exclusion-dates!";
    protected static final String TEXT_RECC_CHANGE_PATTERN_TO = "Change recurrence pattern to ";

    /**
     * Messages stored into the per-field error fields by validation and by the save handlers, then
     * rendered by show() above the matching input.
     */
    protected static final String ERROR_EMPTY_EVENT_TITLE = "The event's title cannot be empty. Please provide a title to proceed.";
    protected static final String ERROR_EMPTY_EVENT_DESCRIPTION = "The event's desription cannot be empty. Please provide a description to proceed.";
    protected static final String ERROR_EMPTY_EVENT_DATE = "The event's date cannot be empty. Please provide a date to proceed.";
    /**
     * Matches the year bounds checked for both the start date and the recurrence end date in
     * retrieveAndValidate.
     */
    protected static final String ERROR_DATE_OUT_OF_RANGE = "You must select a year between 1970 and 2100";
    protected static final String ERROR_EMPTY_EVENT_DATE_START = "You must provide a start date for the recurrence period.";
    protected static final String ERROR_EMPTY_EVENT_DATE_END = "You must provide an end date for the recurrence period.";
    protected static final String ERROR_INVALID_DATE_FORMAT = "The date format is invalid. Please use the following format for inputing dates: dd-mm-yyyy (e.g., 18-11-2005).";
    protected static final String ERROR_NO_OCCURRENCE = "The event must have at least one occurrence";
    protected static final String ERROR_INVALID_TIME_FORMAT = "The time format is invalid. Please use the following format for inputing times: HH:mm (e.g., 13:30).";
    protected static final String ERROR_ENDTIME_WITHOUT_STARTTIME = "You cannot specify an endtime without a starttime.";
    protected static final String ERROR_ACCESS_VIOLATION = "Your user account is not authorized to modify this calendar.";
    protected static final String ERROR_STARTTIME_AFTER_ENDTIME = "End time must be after the specified start time";
    protected static final String ERROR_STARTDATE_AFTER_ENDDATE = "End date must be after the specified start date";
    protected static final String ERROR_INTERNAL_WHILE_ADDING = "An internal error happened while the new event was being added to the calendar. Please try again. If the problem persists, please contact your system administrator";
    protected static final String ERROR_RECC_NO_WEEKDAY_SELECTED = "No day of week selected.";
    protected static final String ERROR_RECC_GENERAL = "General error while processing recurrence parameters.";
    protected static final String ERROR_NO_PERMISSION = "You don't have the permission for this action.";

    protected static final String ITEM_LABEL_EVENT_TITLE = "Title:";
    protected static final String ITEM_LABEL_EVENT_DESCRIPTION = "Description:";
    /**
     * The date labels only describe the expected text to the user; the actual parsing is done with
     * CalendarUtilities.DATE_FORMAT.
     */
    protected static final String ITEM_LABEL_EVENT_DATE = "Date (dd/mm/yyyy):";
    protected static final String ITEM_LABEL_EVENT_DATEFROM = "From (dd/mm/yyyy):";
    protected static final String ITEM_LABEL_EVENT_DATETO = "To (dd/mm/yyyy):";
    protected static final String ITEM_LABEL_EVENT_TIME_START = "Starts at (hh:mm):";
    protected static final String ITEM_LABEL_EVENT_TIME_END = "Ends at (hh:mm):";
    protected static final String ITEM_LABEL_EVENT_REPEAT = "Repeat:";
    protected static final String ITEM_LABEL_DO_ADD_EVENT = "Add this event";
    protected static final String ITEM_LABEL_DO_CHANGE_EVENT = "Save changes";
    protected static final String ITEM_LABEL_CANCEL_ADD_EVENT = "Cancel";
    protected static final String ITEM_LABEL_ACTIVATE_RECURRENCES = "Define recurrences";
    protected static final String ITEM_LABEL_DEACTIVATE_RECURRENCES = "Deactivate recurrences";
    protected static final String ITEM_LABEL_CHANGE_RECC_MODE = "Change recurrence pattern";
    protected static final String ITEM_LABEL_MODIFY_EXCLUSIONS = "Modify exclusion dates afterwards: ";

    /**
     * Request parameter names. show() writes inputs under these names and retrieveActualValues
     * reads them back, so both sides use the same constant.
     */
    protected static final String ITEM_NAME_EVENT_FORM = "eventEntryForm";
    protected static final String ITEM_NAME_EVENT_TITLE = "title";
    protected static final String ITEM_NAME_EVENT_DESCRIPTION = "description";
    protected static final String ITEM_NAME_EVENT_DATE = "date";
    protected static final String ITEM_NAME_EVENT_ENDDATE = "enddate";
    protected static final String ITEM_NAME_EVENT_TIME_START = "startTime";
    protected static final String ITEM_NAME_EVENT_TIME_END = "endTime";
    protected static final String ITEM_NAME_EVENT_REPEAT = "repeat";
    protected static final String ITEM_NAME_RECC_MODE = "reccMode";
    protected static final String ITEM_NAME_RECC_MODEOLD = "reccModeOld";
    /**
     * Checkbox name; a posted value of "1" means the exclusion-date page is opened after a
     * successful save.
     */
    protected static final String ITEM_NAME_RECC_MODEXCL = "reccModExclusions";
    /**
     * Multi-valued parameter with one entry per checked weekday, read with getParameters rather
     * than getParameter.
     */
    protected static final String ITEM_NAME_RECC_WEEKLY = "reccWeekly";
    protected static final String ITEM_NAME_RECC_MONTHLY = "reccMonthly";
    protected static final String ITEM_NAME_RECC_MONTHLY_DAY = "reccMonthlyDayOfMonth";
    protected static final String ITEM_NAME_RECC_MONTHLY_WEEKNUM = "reccMonthlyWeekNum";
    protected static final String ITEM_NAME_RECC_MONTHLY_DOW = "reccMonthlyDayOfWeek";
    protected static final String ITEM_NAME_RECC_YEARLY = "reccYearly";
    protected static final String ITEM_NAME_RECC_YEARLY_DAY = "reccYearlyDay";
    protected static final String ITEM_NAME_RECC_YEARLY_DOW = "reccYearlyDoW";
    protected static final String ITEM_NAME_RECC_YEARLY_WEEKNUM = "reccYearlyWeekNum";
    protected static final String ITEM_NAME_RECC_YEARLY_MONTH = "reccYearlyMonth";
    protected static final String ITEM_NAME_RECC_YEARLY_MONTH2 = "reccYearlyMonth2";

    /**
     * Option and radio values posted back by the recurrence controls and compared during
     * validation, during decoding in the edit constructor and when the cron string is built.
     */
    protected static final String ITEM_VALUE_RECC_MONTHLY_DAY = "reccMonthlyDay";
    protected static final String ITEM_VALUE_RECC_MONTHLY_DOW = "reccMonthlyDoW";
    protected static final String ITEM_VALUE_RECC_YEARLY_DAY = "reccYearlyDay";
    protected static final String ITEM_VALUE_RECC_YEARLY_MONTH = "reccYearlyMonth";
    protected static final String ITEM_VALUE_RECC_YEARLY_DOW = "reccYearlyDoW";
    /**
     * Day-of-month choice that calculateRecurrences turns into the cron token L, and that an L in
     * a stored pattern is decoded back into.
     */
    protected static final String ITEM_VALUE_RECC_LASTDAY = "reccLastDay";
    /**
     * Week-of-month choices; calculateRecurrences maps the first four to the suffixes #1 to #4 and
     * the last one to L.
     */
    protected static final String ITEM_VALUE_RECC_FIRSTWEEK = "reccFirstWeek";
    protected static final String ITEM_VALUE_RECC_SECONDWEEK = "reccSecondWeek";
    protected static final String ITEM_VALUE_RECC_THIRDWEEK = "reccThirdWeek";
    protected static final String ITEM_VALUE_RECC_FOURTHWEEK = "reccFourthWeek";
    protected static final String ITEM_VALUE_RECC_LASTWEEK = "reccLastWeek";

    /**
     * Command names hold the same text as the matching ITEM_LABEL_ captions passed to
     * getSubmitFormButton in show().
     */
    protected static final String COMMAND_DO_ADD_EVENT = "Add this event";
    protected static final String COMMAND_DO_CHANGE_EVENT = "Save changes";
    protected static final String COMMAND_CANCEL_ADD_EVENT = "Cancel";
    /**
     * Used for the link back to the calendar in the top bar of show().
     */
    protected static final String COMMAND_RETURN_TO_CALENDAR = "cReturnToCalendar";
    protected static final String COMMAND_DEACTIVATE_RECURRENCES = "Deactivate recurrences";
    protected static final String COMMAND_ACTIVATE_RECURRENCES = "Define recurrences";
    protected static final String COMMAND_CHANGE_RECC_MODE = "Change recurrence pattern";

    /**
     * Mode codes. Their decimal strings travel through the mode select and the reccModeOld hidden
     * field, and changeReccMode turns them back into codes; NONE, -1, means a single non-repeating
     * event.
     */
    protected static final int RECURRENCE_MODE_NONE = -1;
    protected static final int RECURRENCE_MODE_DAILY = 0;
    protected static final int RECURRENCE_MODE_WEEKLY = 1;
    protected static final int RECURRENCE_MODE_MONTHLY = 2;
    protected static final int RECURRENCE_MODE_YEARLY = 3;

    /** Background color for currently activated recc section */
    public static final Color RECC_ACTIVATED_BG_COLOR = new Color(255,255,204); // ffffcc

    /** Font for header text */
    public static final Font RECC_HEADER_TEXT_FONT = new Font(new Color(0,0,0), FontWeight.BOLD);

    /** Font for current textual information */
    public static final Font RECC_CURRENT_TEXT_FONT = new Font(FontStyle.ITALIC);

    /**
     * One-shot message shown at the top of the first form section and cleared by show() after
     * rendering; the edit constructor also sets it when a stored pattern cannot be decoded.
     */
    private String generalError = null;

    /**
     * Each field-level message follows the same cycle: set during validation, rendered once above
     * its input by show(), then reset to null.
     */
    private String titleError = null;

    private String descriptionError = null;

    private String dateError = null;

    private String endDateError = null;

    private String startTimeError = null;

    private String endTimeError = null;

    /**
     * Shown under the recurrence mode selector; show() renders and clears it only while a
     * recurrence mode is active.
     */
    private String recurrenceError = null;

    /**
     * Null in add mode. When set, the page edits this event in place and show() offers the
     * save-changes button instead of the add button.
     */
    private Event eventToChange = null;

    /**
     * Target of the permission checks and of addEvent; in edit mode it is looked up from the event
     * itself.
     */
    private EventCalendar calendar;

    /**
     * These defaults fill the form for a fresh event and are put back by validation whenever the
     * submitted title or description is empty.
     */
    private String eventTitle = TEXT_DEFAULT_EVENT_TITLE;

    private String eventDescription = TEXT_DEFAULT_EVENT_DESCRIPTION;

    /**
     * Raw form text of the date; eventDate holds its parsed value and is filled only by
     * retrieveAndValidate. When recurring, it is the start of the recurrence period.
     */
    private String eventDateStr = "";

    private java.util.Date eventDate = null;

    /**
     * End of the recurrence period, used only while a recurrence mode is active; eventEndDate is
     * its parsed value.
     */
    private String eventEndDateStr = "";

    private java.util.Date eventEndDate = null;

    /**
     * Raw start and end time text; the Date fields below are filled by retrieveAndValidate and
     * stay null when the text is empty.
     */
    private String eventStartTimeStr = "";

    private java.util.Date eventStartTime = null;

    private String eventEndTimeStr = "";

    private java.util.Date eventEndTime = null;

    /**
     * Value of the mode select, read only by the change-recurrence-pattern command.
     */
    private String recurrenceModeStr = null;

    /**
     * Mode the form was rendered with, posted back from the hidden field and used to restore
     * recurrenceMode after a failed save.
     */
    private String recurrenceModeOldStr = null;

    /**
     * Current mode. It is changed only by the edit constructor, the recurrence commands and
     * changeReccMode, never by retrieveActualValues, so validation runs against the mode the form
     * was last rendered with.
     */
    private int recurrenceMode = RECURRENCE_MODE_NONE;

    /**
     * Weekday numbers as strings in Calendar.DAY_OF_WEEK numbering, e.g. {"2","4"} for Monday and
     * Wednesday, matching the weekly checkbox values.
     */
    private String[] reccWeeklyDoW = null;

    /**
     * Chosen monthly variant, either ITEM_VALUE_RECC_MONTHLY_DAY or ITEM_VALUE_RECC_MONTHLY_DOW;
     * any other value fails validation.
     */
    private String reccMonthly = null;

    /**
     * Day number text such as "15" or ITEM_VALUE_RECC_LASTDAY, used by the monthly day-of-month
     * variant.
     */
    private String reccMonthlyDayStr = null;

    /**
     * Week-of-month value and weekday number used by the monthly weekday variant.
     */
    private String reccMonthlyWeekNumStr = null;

    private String reccMonthlyDoWStr = null;

    /**
     * Chosen yearly variant, either ITEM_VALUE_RECC_YEARLY_DAY or ITEM_VALUE_RECC_YEARLY_DOW.
     */
    private String reccYearly = null;

    private String reccYearlyDayStr = null;

    /**
     * Month "1" to "12" for the yearly date variant; the weekday variant keeps its own month in
     * reccYearlyMonth2Str because both rows are rendered with separate selects.
     */
    private String reccYearlyMonthStr = null;

    private String reccYearlyWeekNumStr = null;

    private String reccYearlyDoWStr = null;

    private String reccYearlyMonth2Str = null;

    /**
     * Posted value of the manage-exclusions checkbox; null when the box was not checked.
     */
    private String reccModExclStr = null;

    /**
     * Add mode with an empty date field and the default title and description.
     */
    public EditAddEventPage(EventCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public EditAddEventPage(EventCalendar calendar, Calendar startDate) {
        this(calendar);

        // Only the date part of the given Calendar is formatted into the date field; the time
        // fields stay empty.
        this.eventDateStr = CalendarUtilities.DATE_FORMAT.format(startDate.getTime());
    }

    /**
     * Edit mode: copies the event's values into the form fields and decodes its recurrence pattern
     * into the matching mode and pattern fields.
     */
    public EditAddEventPage(Event eventToChange) {
        super();

        this.eventToChange = eventToChange;
        this.calendar = CalendarUtilities.getCalendarFromEvent(eventToChange);
        this.eventTitle = eventToChange.getTitle();
        this.eventDescription = eventToChange.getDescription();

        // For recurring events the date field shows the start of the recurrence period instead of
        // the single stored date.
        Date dateToUse = null;
        if (eventToChange.getRecurrences() != null) {
            dateToUse = eventToChange.getRecurrences().getStartTime();
        } else {
            dateToUse = eventToChange.getDate().getDate();
        }

        if (dateToUse != null) {
            this.eventDateStr = CalendarUtilities.DATE_FORMAT.format(dateToUse);
        }
        // The end-date field is filled only when the event has a recurrence with an end time.
        if (eventToChange.getRecurrences() != null && eventToChange.getRecurrences().getEndTime() != null) {
            this.eventEndDateStr = CalendarUtilities.DATE_FORMAT.format(eventToChange.getRecurrences().getEndTime());
        }
        if (eventToChange.getStartTime() != null) {
            // The toString text goes straight into the time field and has to parse with
            // TIME_FORMAT on the next save, or validation reports a format error.
            this.eventStartTimeStr = eventToChange.getStartTime().toString();
        }
        if (eventToChange.getEndTime() != null) {
            this.eventEndTimeStr = eventToChange.getEndTime().toString();
        }

        // DETERMINING RECURRENCE PATTERN
        if (eventToChange.getRecurrences() != null) {
            // get the cron expression
            String cron = eventToChange.getRecurrences().getCronExpression();
            // Output buffers that decodeCronPattern fills with the day-of-month, month and
            // day-of-week fields; the returned code says which pattern shape was recognised.
            StringBuffer dayOfMonthBuf = new StringBuffer();
            StringBuffer monthBuf = new StringBuffer();
            StringBuffer dayOfWeekBuf = new StringBuffer();
            int result = CalendarUtilities.decodeCronPattern(cron, dayOfMonthBuf, monthBuf, dayOfWeekBuf);
            // Zero or negative means the pattern could not be read. The message is set and, since
            // no branch below matches, the mode stays NONE; codes above 6 also leave it NONE,
            // without a message.
            if (result <= 0) {
                this.generalError = "Internal error while reading recurrence definition";
            }
            if (result == 1) {
                this.recurrenceMode = RECURRENCE_MODE_DAILY;
            }
            else if (result == 2) {
                this.recurrenceMode = RECURRENCE_MODE_WEEKLY;
                // we have to fill up the weekdays
                StringTokenizer st = new StringTokenizer(dayOfWeekBuf.toString(), ",");
                // Splits the day-of-week field on commas, e.g. "2,4,6" gives three entries, which
                // check the matching weekday boxes in showWeeklyRecurrence.
                reccWeeklyDoW = new String[st.countTokens()];
                int nPos = 0;
                while (st.hasMoreTokens()) {
                    reccWeeklyDoW[nPos++] = st.nextToken();
                }
            }
            else if (result == 3) {
                this.recurrenceMode = RECURRENCE_MODE_MONTHLY;
                this.reccMonthly = ITEM_VALUE_RECC_MONTHLY_DAY;
                // Any L in the day-of-month field selects the last-day option; otherwise the field
                // text, e.g. "15", is used as the day number.
                if (dayOfMonthBuf.indexOf("L") >= 0) {     // last day of month
                    this.reccMonthlyDayStr = ITEM_VALUE_RECC_LASTDAY;
                } else {
                    this.reccMonthlyDayStr = dayOfMonthBuf.toString();
                }
            }
            else if (result == 4) {
                this.recurrenceMode = RECURRENCE_MODE_MONTHLY;
                this.reccMonthly = ITEM_VALUE_RECC_MONTHLY_DOW;
                // The first character is taken as the weekday digit, the same layout
                // calculateRecurrences writes, e.g. "3#2" gives weekday "3".
                this.reccMonthlyDoWStr = "" + dayOfWeekBuf.charAt(0);
                if (dayOfWeekBuf.indexOf("L") >= 0) {   // last week
                    this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_LASTWEEK;
                } else {
                    // The third character is the occurrence digit: in "3#2" it is '2', giving the
                    // second week. Any other character falls back to the first week.
                    switch (dayOfWeekBuf.charAt(2)) {
                        case '1':
                            this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_FIRSTWEEK;
                            break;
                        case '2':
                            this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_SECONDWEEK;
                            break;
                        case '3':
                            this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_THIRDWEEK;
                            break;
                        case '4':
                            this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_FOURTHWEEK;
                            break;
                        default:
                            this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_FIRSTWEEK;
                            break;
                    }
                }
            }
            else if (result == 5) {
                // Yearly by date: the month text goes into the first month select and the day is
                // decoded the same way as in the monthly date variant.
                this.recurrenceMode = RECURRENCE_MODE_YEARLY;
                this.reccYearly = ITEM_VALUE_RECC_YEARLY_DAY;
                this.reccYearlyMonthStr = monthBuf.toString();
                if (dayOfMonthBuf.indexOf("L") >= 0) {     // last day of month
                    this.reccYearlyDayStr = ITEM_VALUE_RECC_LASTDAY;
                } else {
                    this.reccYearlyDayStr = dayOfMonthBuf.toString();
                }
            }
            else if (result == 6) {
                // Yearly by weekday: decoded like the monthly weekday variant, but into the yearly
                // fields and the second month select.
                this.recurrenceMode = RECURRENCE_MODE_YEARLY;
                this.reccYearly = ITEM_VALUE_RECC_YEARLY_DOW;
                this.reccYearlyMonth2Str = monthBuf.toString();
                this.reccYearlyDoWStr = "" + dayOfWeekBuf.charAt(0);
                if (dayOfWeekBuf.indexOf("L") >= 0) {   // last week
                    this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_LASTWEEK;
                } else {
                    switch (dayOfWeekBuf.charAt(2)) {
                        case '1':
                            this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_FIRSTWEEK;
                            break;
                        case '2':
                            this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_SECONDWEEK;
                            break;
                        case '3':
                            this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_THIRDWEEK;
                            break;
                        case '4':
                            this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_FOURTHWEEK;
                            break;
                        default:
                            this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_FIRSTWEEK;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Binds each command name to its handler. The three recurrence commands do not save anything;
     * they only update state for the next show().
     */
    public void onInitialize() {
        this.addMapping(COMMAND_DO_ADD_EVENT, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                doAddEvent(operate);
            }
        });

        this.addMapping(COMMAND_DO_CHANGE_EVENT, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                doChangeEvent(operate);
            }
        });

        this.addMapping(COMMAND_CANCEL_ADD_EVENT, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                cancelAddEvent(operate);
            }
        });

        this.addMapping(COMMAND_ACTIVATE_RECURRENCES, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                // The typed values are read first so that switching recurrence on keeps what the
                // user already entered in the other fields.
                retrieveActualValues(operate);
                // Activation always starts in weekly mode; prefillData then checks the weekday of
                // the entered date.
                recurrenceMode = RECURRENCE_MODE_WEEKLY;
                prefillData();
            }
        });

        this.addMapping(COMMAND_DEACTIVATE_RECURRENCES, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                retrieveActualValues(operate);
                // Only the mode flag changes; the pattern fields keep their values but are no
                // longer shown or validated.
                recurrenceMode = RECURRENCE_MODE_NONE;
            }
        });

        this.addMapping(COMMAND_CHANGE_RECC_MODE, new WLCommand() {
            public void invoke(Operate operate) throws WLCommandException {
                retrieveActualValues(operate);
                // Applies the mode picked in the select, which show() fills only with modes other
                // than the current one.
                changeReccMode(recurrenceModeStr);
            }
        });
    }

    /**
     * Seeds the fields of the current recurrence mode from the start date, overwriting earlier
     * pattern choices for that mode. Without a date that parses, it uses January, day 1 and
     * Monday.
     */
    private void prefillData() {
        int cMonth = 1;
        int cDay = 1;
        int cDoW = Calendar.MONDAY;

        boolean gotData = false;
        if (eventDateStr != null && eventDateStr.length() > 0) {
            java.util.Date myDate = null;
            // A date that does not parse is ignored here and the defaults are kept; validation
            // reports the format error on save.
            try {
                myDate = CalendarUtilities.DATE_FORMAT.parse(eventDateStr);
                gotData = true;
            } catch (Exception ex) {
            }

            if (gotData) {
                // we have the date
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(myDate.getTime());
                // Calendar months are zero-based, so one is added to match the "1" to "12" values
                // of the month selects.
                cMonth = c.get(Calendar.MONTH) + 1;
                cDay = c.get(Calendar.DAY_OF_MONTH);
                cDoW = c.get(Calendar.DAY_OF_WEEK);
            }
        }

        // we make a "guess" if it is a recurring event, so we pre-fill the
        // values
        if (this.recurrenceMode == RECURRENCE_MODE_WEEKLY) {
            // Weekly starts with exactly one checked day, the weekday of the start date, replacing
            // any earlier selection.
            this.reccWeeklyDoW = new String[1];
            this.reccWeeklyDoW[0] = "" + cDoW;
        } else if (this.recurrenceMode == RECURRENCE_MODE_MONTHLY) {
            this.reccMonthlyDayStr = "" + cDay;
            this.reccMonthlyDoWStr = "" + cDoW;
            // The week of the month follows from the day number in blocks of seven. For example,
            // the 18th on a Friday gives day "18", weekday Calendar.FRIDAY and the third week;
            // days from the 22nd on map to the last week.
            if (cDay <= 7) {
                this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_FIRSTWEEK;
            } else if (cDay <= 14) {
                this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_SECONDWEEK;
            } else if (cDay <= 21) {
                this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_THIRDWEEK;
            } else {
                this.reccMonthlyWeekNumStr = ITEM_VALUE_RECC_LASTWEEK;
            }
        } else if (this.recurrenceMode == RECURRENCE_MODE_YEARLY) {
            // Both month fields get the same value so either yearly variant starts on the start
            // date's month.
            this.reccYearlyMonthStr = "" + cMonth;
            this.reccYearlyMonth2Str = "" + cMonth;
            this.reccYearlyDayStr = "" + cDay;
            this.reccYearlyDoWStr = "" + cDoW;
            if (cDay <= 7) {
                this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_FIRSTWEEK;
            } else if (cDay <= 14) {
                this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_SECONDWEEK;
            } else if (cDay <= 21) {
                this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_THIRDWEEK;
            } else {
                this.reccYearlyWeekNumStr = ITEM_VALUE_RECC_LASTWEEK;
            }
        }
    }

    /**
     * Convenience method for changing the mode of the recurrence.
     * 
     * @param inputMode
     */
    private void changeReccMode(String inputMode) throws WLCommandException {
        // Compares the input with the decimal form of each mode, e.g. "2" selects MONTHLY; null or
        // unknown text yields NONE. prefillData then refills the pattern fields for the chosen
        // mode.
        if (Integer.toString(RECURRENCE_MODE_DAILY).equals(inputMode)) {
            this.recurrenceMode = RECURRENCE_MODE_DAILY;
        } else if (Integer.toString(RECURRENCE_MODE_WEEKLY).equals(inputMode)) {
            this.recurrenceMode = RECURRENCE_MODE_WEEKLY;
        } else if (Integer.toString(RECURRENCE_MODE_MONTHLY).equals(inputMode)) {
            this.recurrenceMode = RECURRENCE_MODE_MONTHLY;
        } else if (Integer.toString(RECURRENCE_MODE_YEARLY).equals(inputMode)) {
            this.recurrenceMode = RECURRENCE_MODE_YEARLY;
        } else {
            this.recurrenceMode = RECURRENCE_MODE_NONE;

        }

        this.prefillData();
    }

    /**
     * @return <code>true</code> if recurrent event, <code>false</code>
     *         otherwise
     */
    private boolean isReccurrent() {
        return this.recurrenceMode != RECURRENCE_MODE_NONE;
    }

    /**
     * Calculates the recurrences from the data in this object.
     * 
     * @return a {@link Recurrences} object for a recurrent event or
     *         <code>null</code> if no recurrent event
     * @throws ParseException If there's an error parsing the recurrences expression.
     * @throws WLCommandException If there's an error when calculating the recurrences.
     */
    private Recurrences calculateRecurrences() throws ParseException, WLCommandException {
        // Reads only state set by retrieveAndValidate, so it is meant to run after validation has
        // passed; returns null when the mode is NONE.
        Recurrences recc = null;
        if (this.recurrenceMode == RECURRENCE_MODE_DAILY) {
            // The fields are seconds, minutes, hours, day of month, month and day of week. Every
            // pattern here uses the same fixed 0 0 12 time prefix; the event's own start and end
            // times are stored separately as EventTime.
            recc = new Recurrences(this.eventDate, this.eventEndDate, "0 0 12 * * ?"); // 12
                                                                                        // o'clock
        } else if (this.recurrenceMode == RECURRENCE_MODE_WEEKLY) {
            // The handlers return before this point when validation found no weekday, so this
            // guard is reached only on other call paths.
            if (reccWeeklyDoW == null)
                throw new WLCommandException("No correct weekdays given");
            // Joins the weekday numbers with commas, e.g. {"2","4"} becomes "2,4" and the pattern
            // "0 0 12 ? * 2,4".
            String xDays = "";
            for (int x = 0; x < this.reccWeeklyDoW.length; x++) {
                xDays += this.reccWeeklyDoW[x];
                if (x < this.reccWeeklyDoW.length - 1)
                    xDays += ",";
            }
            recc = new Recurrences(this.eventDate, this.eventEndDate, "0 0 12 ? * " + xDays); // 12
                                                                                                // o'clock
        } else if (this.recurrenceMode == RECURRENCE_MODE_MONTHLY) {
            if (ITEM_VALUE_RECC_MONTHLY_DAY.equals(this.reccMonthly)) {
                String dayOfMonth = this.reccMonthlyDayStr;
                // Date variant: day "15" gives "0 0 12 15 * ?", and the last-day choice gives "0 0
                // 12 L * ?".
                if (ITEM_VALUE_RECC_LASTDAY.equals(this.reccMonthlyDayStr))
                    dayOfMonth = "L";
                recc = new Recurrences(this.eventDate, this.eventEndDate, "0 0 12 " + dayOfMonth + " * ?"); // 12
                                                                                                            // o'clock
            } else {
                String dayOfWeek = null;
                String weekNum = null;
                // The week choice becomes a suffix on the weekday: #1 to #4 for the nth
                // occurrence, L for the last. Any value not matched here also ends up as L.
                if (ITEM_VALUE_RECC_FIRSTWEEK.equals(this.reccMonthlyWeekNumStr))
                    weekNum = "#1";
                else if (ITEM_VALUE_RECC_SECONDWEEK.equals(this.reccMonthlyWeekNumStr))
                    weekNum = "#2";
                else if (ITEM_VALUE_RECC_THIRDWEEK.equals(this.reccMonthlyWeekNumStr))
                    weekNum = "#3";
                else if (ITEM_VALUE_RECC_FOURTHWEEK.equals(this.reccMonthlyWeekNumStr))
                    weekNum = "#4";
                else
                    weekNum = "L";
                dayOfWeek = this.reccMonthlyDoWStr;
                // For example, weekday "3" in the second week gives "0 0 12 ? * 3#2".
                recc = new Recurrences(this.eventDate, this.eventEndDate, "0 0 12 ? * " + dayOfWeek + weekNum); // 12
                                                                                                                // o'clock
            }
        }

        else if (this.recurrenceMode == RECURRENCE_MODE_YEARLY) {
            if (ITEM_VALUE_RECC_YEARLY_DAY.equals(this.reccYearly)) {
                String dayOfMonth = null;
                String month = null;
                // Yearly date variant: day "15" of month "3" gives "0 0 12 15 3 ?", and the
                // last-day choice puts L in the day field.
                if (ITEM_VALUE_RECC_LASTDAY.equals(reccYearlyDayStr))
                    dayOfMonth = "L";
                else
                    dayOfMonth = reccYearlyDayStr;
                month = this.reccYearlyMonthStr;
                recc = new Recurrences(this.eventDate, this.eventEndDate, "0 0 12 " + dayOfMonth + " " + month + " ?"); // 12
                                                                                                                        // o'clock
            } else {
                // The weekday variant leaves the day-of-month field as ? because the day comes
                // from the weekday field.
                String dayOfMonth = "?";
                String month = null;
                String weekNum = null;
                if (ITEM_VALUE_RECC_FIRSTWEEK.equals(this.reccYearlyWeekNumStr))
                    weekNum = "#1";
                else if (ITEM_VALUE_RECC_SECONDWEEK.equals(this.reccYearlyWeekNumStr))
                    weekNum = "#2";
                else if (ITEM_VALUE_RECC_THIRDWEEK.equals(this.reccYearlyWeekNumStr))
                    weekNum = "#3";
                else if (ITEM_VALUE_RECC_FOURTHWEEK.equals(this.reccYearlyWeekNumStr))
                    weekNum = "#4";
                else
                    weekNum = "L";
                String dayOfWeek = this.reccYearlyDoWStr;
                month = this.reccYearlyMonth2Str;
                // For example, the last weekday "6" in month "11" gives "0 0 12 ? 11 6L".
                recc = new Recurrences(this.eventDate, this.eventEndDate, "0 0 12 " + dayOfMonth + " " + month + " "
                        + dayOfWeek + weekNum); // 12
                                                // o'clock
            }
        }

        return recc;
    }

    /**
     * Saves the form into eventToChange. On invalid input it restores the rendered mode and
     * returns so show() can redisplay the messages. On success it audits, closes the page and may
     * open the exclusion editor.
     */
    void doChangeEvent(Operate operate) throws WLCommandException {
        // Set only once the recurrence part has been stored; it alone decides whether the page
        // closes.
        boolean worked = false;

        if (!retrieveAndValidate(operate)) {
            // Validation does not touch recurrenceMode. This resets it from the hidden field and
            // re-runs prefillData, which refills the pattern fields from the entered date.
            changeReccMode(this.recurrenceModeOldStr);
            return;
        }

        // check for edit access to the calendar or the event
        try {
            RightsManager rm = RightsManager.instance();
            ObjectIdentifier oidUser = operate.getUserId();
            // Editing needs EDIT on either the calendar or the event itself; lacking it on both,
            // the method returns with a message before anything is changed.
            if (!rm.checkPermission(oidUser, this.calendar, Permission.EDIT)
                    && !rm.checkPermission(oidUser, this.eventToChange, Permission.EDIT)) {
                this.generalError = ERROR_NO_PERMISSION;
                return;
            }

            // From here on, title, description, date and times are written into the event before
            // the recurrence checks below run.
            this.eventToChange.setTitle(eventTitle);
            this.eventToChange.setDescription(eventDescription);
            this.eventToChange.setDate(new EventDate(this.eventDate));
            if (eventStartTime != null) {
                // Hour and minute are read from the parsed time in the default calendar, e.g.
                // 13:30 becomes EventTime(13, 30).
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setTime(eventStartTime);
                this.eventToChange
                        .setStartTime(new EventTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            } else {
                // An emptied time field removes the previously stored start time; the end time
                // below is handled the same way.
                this.eventToChange.setStartTime(null);
            }
            if (eventEndTime != null) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setTime(eventEndTime);
                this.eventToChange
                        .setEndTime(new EventTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            } else {
                this.eventToChange.setEndTime(null);
            }

            // recurrence
            if (!isReccurrent()) {
                // set recurrence pattern to NULL if no recc. anymore
                this.eventToChange.setRecurrences(null);
                // Dropping the pattern counts as success even when the event had a recurrence
                // before.
                worked = true;
            } else // we have a recc. pattern
            {
                try {
                    Recurrences recc = calculateRecurrences();
                    Recurrences oldRecc = this.eventToChange.getRecurrences();

                    // check if we have any occurrences for this recurrence
                    // pattern
                    Event tempEvent = new Event();
                    // A separate Event is used to count the occurrences of the new pattern without
                    // changing eventToChange's own recurrence first.
                    tempEvent.setRecurrences(recc);

                    // A pattern with no occurrence is rejected with a message and the page stays
                    // open.
                    if (tempEvent.getAllOccurrences().size() <= 0) {
                        this.generalError = ERROR_NO_OCCURRENCE;
                    } else {
                        // check if only the recurrence period changed
                        if (oldRecc != null
                                && recc.getCronExpression().equals(oldRecc.getCronExpression())) {
                            // An unchanged cron string means only the period changed. The existing
                            // Recurrences object is then updated in place inside a transaction
                            // instead of being replaced by recc.
                            PersistenceManager pm = PersistenceManager.instance();
                            boolean successful = false;
                            try {
                                pm.beginTransaction();
                                // The event is locked before its recurrence is modified, and
                                // endTransaction in the finally block receives whether both
                                // setters completed.
                                pm.lock(this.eventToChange);
                                this.eventToChange.getRecurrences().setStartTime(this.eventDate);
                                this.eventToChange.getRecurrences().setEndTime(this.eventEndDate);
                                successful = true;
                            } catch (PersistenceException pex) {
                                throw new WLCommandException(pex);
                            } catch (AccessViolationException ex) {
                                throw new WLCommandException(ex);
                            } finally {
                                try {
                                    pm.endTransaction(successful);
                                } catch (Throwable ex) {
                                    throw new WLCommandException(ex);
                                }
                            }
                        } else {
                            // we have to set the recurrences only
                            this.eventToChange.setRecurrences(recc);
                        }

                        // finish up
                        worked = true;
                    }
                } catch (ParseException pex) {
                    throw new WLCommandException(pex);
                }
            }
        } catch (PersistenceException pex) {
            // Persistence and access failures set a message for the page and are then rethrown
            // wrapped in WLCommandException.
            this.generalError = ERROR_INTERNAL_WHILE_ADDING;
            throw new WLCommandException(pex);
        } catch (AccessViolationException aex) {
            this.generalError = ERROR_ACCESS_VIOLATION;
            throw new WLCommandException(aex);
        }

        if (worked) {
            // do auditing
            try {
                // Edits are recorded with the same CalendarCreateEventAction type used for adding;
                // an audit failure is only logged.
                AuditorFactory.getAuditor().audit(
                        new CalendarCreateEventAction(CalendarUtilities.retrieveUser(operate).getOid(), this.calendar,
                                this.eventToChange));
            } catch (Exception ex) {
                logger.error("Could not audit changing a calendar event", ex);
            }

            // close page if everything worked fine
            this.pageManager.closePage(this);

            // check if we have to change exclusion dates
            if (this.reccModExclStr != null && this.reccModExclStr.equals("1")) {
                // Opens the exclusion editor for the saved event when the checkbox posted "1";
                // this page has already been closed at this point.
                this.pageManager.openNewPage(new ChangeExclusionsPage(this.eventToChange));
            }
        }
    }

    /**
     * Creates a new event in this.calendar. worked starts true and is cleared only when the
     * recurrence pattern yields no occurrence.
     */
    void doAddEvent(Operate operate) throws WLCommandException {
        boolean worked = true;

        if (!retrieveAndValidate(operate)) {
            changeReccMode(this.recurrenceModeOldStr);
            return;
        }

        Event newEvent = null;

        // check for access to the calendar
        try {
            RightsManager rm = RightsManager.instance();
            ObjectIdentifier oidUser = operate.getUserId();
            // Adding needs WRITE on the calendar, while editing accepts EDIT on the calendar or
            // the event.
            if (!rm.checkPermission(oidUser, this.calendar, Permission.WRITE)) {
                this.generalError = ERROR_NO_PERMISSION;
                return;
            }

            // retrieve the user
            newEvent = new Event();
            // The submitting user becomes the owner of the new event.
            newEvent.setOwner(CalendarUtilities.retrieveUser(operate));
            newEvent.setTitle(eventTitle);
            newEvent.setDescription(eventDescription);
            newEvent.setDate(new EventDate(this.eventDate));
            // Times are set only when entered, since a new event has none to clear.
            if (eventStartTime != null) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setTime(eventStartTime);
                newEvent.setStartTime(new EventTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            }
            if (eventEndTime != null) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setTime(eventEndTime);
                newEvent.setEndTime(new EventTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            }
            // recurrence
            if (isReccurrent()) {
                try {
                    Recurrences recc = calculateRecurrences();
                    // The pattern is attached before counting because getAllOccurrences is asked
                    // on the new event itself.
                    newEvent.setRecurrences(recc);

                    // check if we have any occurrences for this recurrence
                    // pattern
                    if (newEvent.getAllOccurrences().size() <= 0) {
                        worked = false;
                        this.generalError = ERROR_NO_OCCURRENCE;
                        // On an empty pattern the recurrence is removed again and the event is not
                        // added; the form stays open with the message.
                        newEvent.setRecurrences(null);
                    }
                } catch (ParseException pex) {
                    throw new WLCommandException(pex);
                }
            }

            // Reached with a pattern that has occurrences, or with no pattern at all. The ACL is
            // set from the calendar before the event is added to it.
            if (worked) {
                // set parent calendar
                newEvent.setAcl(this.calendar);
                this.calendar.addEvent(newEvent);
            }
        } catch (PersistenceException pex) {
            this.generalError = ERROR_INTERNAL_WHILE_ADDING;
            throw new WLCommandException(pex);
        } catch (AccessViolationException aex) {
            this.generalError = ERROR_ACCESS_VIOLATION;
            throw new WLCommandException(aex);
        }

        if (worked) {
            // do auditing
            try {
                // An audit failure is only logged; the page still closes and the event stays
                // added.
                AuditorFactory.getAuditor().audit(
                        new CalendarCreateEventAction(CalendarUtilities.retrieveUser(operate).getOid(), this.calendar,
                                newEvent));
            } catch (Exception ex) {
                logger.error("Could not audit creating a calendar event", ex);
            }

            // close page if everything worked fine
            this.pageManager.closePage(this);

            // check if we have to change exclusion dates
            if (this.reccModExclStr != null && this.reccModExclStr.equals("1")) {
                // yes, the user has enabled "manage exclusions" after adding
                // this event
                this.pageManager.openNewPage(new ChangeExclusionsPage(newEvent));
            }
        }
    }

    /**
     * Discards everything entered; nothing is validated or saved.
     */
    void cancelAddEvent(Operate operate) {
        // just close this page
        this.pageManager.closePage(this);
    }

    /**
     * Word inserted into the "Recurrence on X base" text of show(). show() calls it only while a
     * mode is active, e.g. WEEKLY gives "weekly".
     */
    private String decodeRecurrenceMode(int mode) {
        switch (mode) {
            case RECURRENCE_MODE_DAILY:
                return "daily";
            case RECURRENCE_MODE_WEEKLY:
                return "weekly";
            case RECURRENCE_MODE_MONTHLY:
                return "monthly";
            case RECURRENCE_MODE_YEARLY:
                return "yearly";
            case RECURRENCE_MODE_NONE:
                return "no";
            default:
                return "none";
        }
    }

    /**
     * Overwrites every form field with the request parameters, so a missing parameter becomes
     * null. The parsed Date fields and recurrenceMode are left unchanged.
     */
    private void retrieveActualValues(Operate operate) {
        eventTitle = operate.getParameter(ITEM_NAME_EVENT_TITLE);
        eventDescription = operate.getParameter(ITEM_NAME_EVENT_DESCRIPTION);
        eventDateStr = operate.getParameter(ITEM_NAME_EVENT_DATE);
        eventEndDateStr = operate.getParameter(ITEM_NAME_EVENT_ENDDATE);
        eventStartTimeStr = operate.getParameter(ITEM_NAME_EVENT_TIME_START);
        eventEndTimeStr = operate.getParameter(ITEM_NAME_EVENT_TIME_END);
        recurrenceModeStr = operate.getParameter(ITEM_NAME_RECC_MODE);
        recurrenceModeOldStr = operate.getParameter(ITEM_NAME_RECC_MODEOLD);
        // An unchecked checkbox is not posted, which leaves reccModExclStr null.
        reccModExclStr = operate.getParameter(ITEM_NAME_RECC_MODEXCL);

        ///// recurrence retrieving
        // recurrence weekly
        reccWeeklyDoW = operate.getParameters(ITEM_NAME_RECC_WEEKLY);
        // recurrence monthly
        reccMonthly = operate.getParameter(ITEM_NAME_RECC_MONTHLY);
        reccMonthlyDayStr = operate.getParameter(ITEM_NAME_RECC_MONTHLY_DAY);
        reccMonthlyWeekNumStr = operate.getParameter(ITEM_NAME_RECC_MONTHLY_WEEKNUM);
        reccMonthlyDoWStr = operate.getParameter(ITEM_NAME_RECC_MONTHLY_DOW);
        // recurrence yearly
        reccYearly = operate.getParameter(ITEM_NAME_RECC_YEARLY);
        reccYearlyDayStr = operate.getParameter(ITEM_NAME_RECC_YEARLY_DAY);
        reccYearlyMonthStr = operate.getParameter(ITEM_NAME_RECC_YEARLY_MONTH);
        reccYearlyWeekNumStr = operate.getParameter(ITEM_NAME_RECC_YEARLY_WEEKNUM);
        reccYearlyDoWStr = operate.getParameter(ITEM_NAME_RECC_YEARLY_DOW);
        reccYearlyMonth2Str = operate.getParameter(ITEM_NAME_RECC_YEARLY_MONTH2);
    }

    /**
     * True only for the five week values offered by getWeeknumSelect; null gives false.
     */
    private boolean checkValidWeekNum(String inStr) {
        return (ITEM_VALUE_RECC_FIRSTWEEK.equals(inStr) || ITEM_VALUE_RECC_SECONDWEEK.equals(inStr)
                || ITEM_VALUE_RECC_THIRDWEEK.equals(inStr) || ITEM_VALUE_RECC_FOURTHWEEK.equals(inStr) || ITEM_VALUE_RECC_LASTWEEK
                .equals(inStr));
    }

    /**
     * Accepts the seven Calendar.DAY_OF_WEEK numbers, SUNDAY 1 to SATURDAY 7; null or non-numeric
     * text makes parseInt throw, which gives false.
     */
    private boolean checkValidWeekDay(String inStr) {
        try {
            int dummy = Integer.parseInt(inStr);
            return (dummy == Calendar.MONDAY || dummy == Calendar.TUESDAY || dummy == Calendar.WEDNESDAY || dummy == Calendar.THURSDAY
                    || dummy == Calendar.FRIDAY || dummy == Calendar.SATURDAY || dummy == Calendar.SUNDAY);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts "1" to "12", the values of getMonthSelect; anything else, including null, gives
     * false.
     */
    private boolean checkValidMonth(String inStr) {
        try {
            int dummy = Integer.parseInt(inStr);
            return dummy >= 1 && dummy <= 12;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts the last-day value or a number 1 to 31, matching the day select options.
     */
    private boolean checkValidDay(String inStr) {
        if (ITEM_VALUE_RECC_LASTDAY.equals(inStr))
            return true;
        try {
            int dummy = Integer.parseInt(inStr);
            return dummy >= 1 && dummy <= 31;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the request and checks every field, continuing after a failed check so all messages
     * show at once. Returns false if any check failed. On success, eventDate, eventEndDate,
     * eventStartTime and eventEndTime hold the parsed values that the save handlers use.
     */
    private boolean retrieveAndValidate(Operate operate) {
        boolean allFine = true;

        retrieveActualValues(operate);

        // Title check
        if (eventTitle == null || eventTitle.length() == 0) {
            this.titleError = ERROR_EMPTY_EVENT_TITLE;
            // The default text is put back so the form is redisplayed with a value in the field.
            this.eventTitle = TEXT_DEFAULT_EVENT_TITLE;
            allFine = false;
        }

        // Description check
        if (eventDescription == null || eventDescription.length() == 0) {
            this.descriptionError = ERROR_EMPTY_EVENT_DESCRIPTION;
            this.eventDescription = TEXT_DEFAULT_EVENT_DESCRIPTION;
            allFine = false;
        }

        // Date check
        if (eventDateStr != null && eventDateStr.length() != 0) {
            // parse start date
            try {
                // A date that parses can still be rejected by the year range, e.g. a year of 2150.
                this.eventDate = CalendarUtilities.DATE_FORMAT.parse(eventDateStr);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(this.eventDate.getTime());
                if (c.get(Calendar.YEAR) < 1970 || c.get(Calendar.YEAR) > 2100) {
                    this.dateError = ERROR_DATE_OUT_OF_RANGE;
                    allFine = false;
                }
            } catch (ParseException pex) {
                this.dateError = ERROR_INVALID_DATE_FORMAT;
                allFine = false;
            }
        } else {
            // An empty date gets a different message depending on whether it is the period start
            // of a recurrence.
            if (isReccurrent()) {
                this.dateError = ERROR_EMPTY_EVENT_DATE_START;
            } else {
                this.dateError = ERROR_EMPTY_EVENT_DATE;
            }
            allFine = false;
        }

        // Recurrences check (if active at all)
        if (isReccurrent()) {
            // parse end date
            if (eventEndDateStr != null && eventEndDateStr.length() != 0) {
                try {
                    // The end date is compared with the start date first; the year range is
                    // checked only when it is not earlier. The comparison is skipped while
                    // eventDate is null.
                    this.eventEndDate = CalendarUtilities.DATE_FORMAT.parse(eventEndDateStr);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(this.eventEndDate.getTime());
                    // end date must not be before start date
                    if (this.eventDate != null && this.eventEndDate.before(this.eventDate)) {
                        this.endDateError = ERROR_STARTDATE_AFTER_ENDDATE;
                        allFine = false;
                    } else {
                        if (c.get(Calendar.YEAR) < 1970 || c.get(Calendar.YEAR) > 2100) {
                            this.endDateError = ERROR_DATE_OUT_OF_RANGE;
                            allFine = false;
                        }
                    }
                } catch (ParseException pex) {
                    this.endDateError = ERROR_INVALID_DATE_FORMAT;
                    allFine = false;
                }
            } else {
                this.endDateError = ERROR_EMPTY_EVENT_DATE_END;
                allFine = false;
            }

            // check recurrence pattern highly depending on recurrence mode
            if (recurrenceMode == RECURRENCE_MODE_WEEKLY) {
                // Weekly mode needs at least one checked weekday.
                if (reccWeeklyDoW == null || reccWeeklyDoW.length == 0) {
                    this.recurrenceError = ERROR_RECC_NO_WEEKDAY_SELECTED;
                    allFine = false;
                }
            } else if (recurrenceMode == RECURRENCE_MODE_MONTHLY) {
                // Monthly mode needs one of the two variants chosen; each variant then checks only
                // its own inputs.
                if (ITEM_VALUE_RECC_MONTHLY_DAY.equals(reccMonthly)
                        || ITEM_VALUE_RECC_MONTHLY_DOW.equals(reccMonthly)) {
                    if (ITEM_VALUE_RECC_MONTHLY_DAY.equals(reccMonthly)) // specific
                                                                        // day
                                                                        // of
                                                                        // the
                                                                        // month
                    {
                        // Date variant: a day 1 to 31 or the last-day value.
                        if (!(ITEM_VALUE_RECC_LASTDAY.equals(reccMonthlyDayStr) || checkValidDay(reccMonthlyDayStr))) {
                            this.recurrenceError = ERROR_RECC_GENERAL;
                            allFine = false;
                        }
                    } else // specific day of the week
                    {
                        // Weekday variant: both the week choice and the weekday number must be
                        // valid.
                        if (!(checkValidWeekNum(reccMonthlyWeekNumStr) && checkValidWeekDay(reccMonthlyDoWStr))) {
                            this.recurrenceError = ERROR_RECC_GENERAL;
                            allFine = false;
                        }
                    }
                } else {
                    this.recurrenceError = ERROR_RECC_GENERAL;
                    allFine = false;
                }
            } else if (recurrenceMode == RECURRENCE_MODE_YEARLY) {
                if (ITEM_VALUE_RECC_YEARLY_DAY.equals(reccYearly)
                        || ITEM_VALUE_RECC_YEARLY_DOW.equals(reccYearly)) {
                    if (ITEM_VALUE_RECC_YEARLY_DAY.equals(reccYearly)) // specific
                                                                        // date
                                                                        // of
                                                                        // the
                                                                        // month
                    {
                        // Yearly date variant: day and month are taken from the first month
                        // select.
                        if (!(checkValidDay(reccYearlyDayStr) && checkValidMonth(reccYearlyMonthStr))) {
                            this.recurrenceError = ERROR_RECC_GENERAL;
                            allFine = false;
                        }
                    } else // specific day of the week
                    {
                        // Yearly weekday variant: week, weekday and the second month select must
                        // all be valid.
                        if (!(checkValidWeekNum(reccYearlyWeekNumStr) && checkValidWeekDay(reccYearlyDoWStr) && checkValidMonth(reccYearlyMonth2Str))) {
                            this.recurrenceError = ERROR_RECC_GENERAL;
                            allFine = false;
                        }
                    }
                } else {
                    this.recurrenceError = ERROR_RECC_GENERAL;
                    allFine = false;
                }
            }
        }

        // Start Time check
        this.eventStartTime = null;
        // Both parsed times are reset before parsing, so values from an earlier submission cannot
        // remain when a field is emptied or fails to parse.
        this.eventEndTime = null;
        if (eventStartTimeStr != null && eventStartTimeStr.length() > 0) {
            try {
                this.eventStartTime = CalendarUtilities.TIME_FORMAT.parse(eventStartTimeStr);
            } catch (ParseException pex) {
                this.startTimeError = ERROR_INVALID_TIME_FORMAT;
                allFine = false;
            }

            // End Time check
            if (eventEndTimeStr != null && eventEndTimeStr.length() > 0) {
                try {
                    // The end time is parsed only when a start time was entered; if the start time
                    // did not parse, only its format error is reported besides any end-time format
                    // error.
                    this.eventEndTime = CalendarUtilities.TIME_FORMAT.parse(eventEndTimeStr);

                    // Start time must be before end time
                    if (this.eventStartTime != null && this.eventStartTime.after(this.eventEndTime)) {
                        // For example, 14:00 to 13:00 fails. 13:00 to 13:00 keeps the start and
                        // drops the end time, so the event is saved without one.
                        this.endTimeError = ERROR_STARTTIME_AFTER_ENDTIME;
                        allFine = false;
                    } else if (this.eventEndTime.equals(this.eventStartTime)) {
                        // if the start time equals the end time, we discard the endtime,
                        // because the endtime is irrelevant
                        this.eventEndTime = null;
                        this.eventEndTimeStr = null;
                    }
                } catch (ParseException pex) {
                    this.endTimeError = ERROR_INVALID_TIME_FORMAT;
                    allFine = false;
                }
            }
        } else if (eventEndTimeStr != null && eventEndTimeStr.length() != 0) // we
                                                                                // cannot
                                                                                // have
                                                                                // endtime
                                                                                // without
                                                                                // starttime
        {
            // An end time on its own is rejected.
            this.endTimeError = ERROR_ENDTIME_WITHOUT_STARTTIME;
            allFine = false;
        }

        return allFine;
    }

    /**
     * Builds the whole form from the current fields. Each pending message is rendered above its
     * field and then set to null, so it appears once and a later redisplay starts without it.
     */
    public OutputElement show(Operate operate) {
        // Top-bar link back to the calendar, captioned with the calendar's title when there is
        // one.
        Link calendarCmdLink =
                WLPageUtilities.getCommandLink(operate, COMMAND_RETURN_TO_CALENDAR, this.calendar == null ? "Return to calendar" : this.calendar.getTitle());
        Container topBarContainer = new Container();

        topBarContainer.addElement(WLPageUtilities.getTopBarText("Calendar: "));
        topBarContainer.addElement(calendarCmdLink);

        Form form = WLPageUtilities.getForm(operate, ITEM_NAME_EVENT_FORM, "POST");

        OutputElement root = WLPageUtilities.getTopBar(topBarContainer, this.calendar, form);

        // header (Event header: 'New event', or 'Edit Event')
        Table table = new Table();
        Row row = null;
        Cell cell = null;

        table.setCssClass("calendarheader");
        table.setWidth("100%");
        table.setCellpadding(0);
        table.setCellspacing(0);
        table.addRow(row = new Row());

        row.addCell(cell = new Cell());
        cell.setWidth("5%");
        cell.setNowrap(true);
        // The heading follows the mode: add when eventToChange is null, edit otherwise.
        cell.addElement(new Span(new Text(this.eventToChange == null ? TEXT_EVENT_FORM_ADD_TITLE : TEXT_EVENT_FORM_EDIT_TITLE), "h1"));

        form.addElement(WLPageUtilities.getHeader(operate.getResourcePath() + "calendar/event.gif",
                " ",
                table,
                null,
                null));

        // Header for first section: 'Title and description'
        InfoBox contents = new EmbeddedInfoBox();
        contents.setTitle("Title and description");
        form.addElement(contents);

        // Table for first section: 'Title and description'
        Table tbl = WLPageUtilities.getFormTable(null);

        Container finalContainer = new Container();
        contents.addElement(finalContainer);
        // The hidden field carries the mode this form is rendered in. It comes back as reccModeOld
        // and is used to restore recurrenceMode when a save fails validation.
        finalContainer.addElement(new InputHidden(ITEM_NAME_RECC_MODEOLD, Integer.toString(this.recurrenceMode)));
        finalContainer.addElement(tbl);

        // The general message appears above the title field so it is the first thing seen.
        if (this.generalError != null) {
            tbl.addRow(WLPageUtilities.getErrorFormRow(this.generalError));
            this.generalError = null;
        }
        if (this.titleError != null) {
            tbl.addRow(WLPageUtilities.getErrorFormRow(this.titleError));
            this.titleError = null;
        }

        tbl.addRow(WLPageUtilities.getTextInputFormRow(ITEM_LABEL_EVENT_TITLE,
                ITEM_NAME_EVENT_TITLE,
                this.eventTitle));

        if (this.descriptionError != null) {
            tbl.addRow(WLPageUtilities.getErrorFormRow(this.descriptionError));
            this.descriptionError = null;
        }
        tbl.addRow(WLPageUtilities.getTextAreaFormRow(ITEM_LABEL_EVENT_DESCRIPTION,
                ITEM_NAME_EVENT_DESCRIPTION,
                this.eventDescription,
                true,
                operate.getReferenceFactory()));

        form.addElement(new Break());

        // Header for second section: 'Date'
        contents = new EmbeddedInfoBox();
        contents.setTitle(TEXT_EVENT_DATE_TITLE);
        form.addElement(contents);

        // Table for second section: 'Date'
        tbl = WLPageUtilities.getFormTable(null);
        contents.addElement(tbl);

        if (this.dateError != null) {
            tbl.addRow(WLPageUtilities.getErrorFormRow(this.dateError));
            this.dateError = null;
        }
        // The same date input is labelled as the period start while recurring, and the end-date
        // row is added only then.
        tbl.addRow(WLPageUtilities.getCalendarFormRow(isReccurrent() ? ITEM_LABEL_EVENT_DATEFROM
                : ITEM_LABEL_EVENT_DATE,
                ITEM_NAME_EVENT_DATE,
                ITEM_NAME_EVENT_FORM,
                this.eventDateStr,
                true));
        if (isReccurrent()) {
            if (this.endDateError != null) {
                tbl.addRow(WLPageUtilities.getErrorFormRow(this.endDateError));
                this.endDateError = null;
            }
            tbl.addRow(WLPageUtilities.getCalendarFormRow(ITEM_LABEL_EVENT_DATETO,
                    ITEM_NAME_EVENT_ENDDATE,
                    ITEM_NAME_EVENT_FORM,
                    this.eventEndDateStr,
                    false));
        }

        form.addElement(new Break());

        // Header for third section: 'Time'
        contents = new EmbeddedInfoBox();
        contents.setTitle(TEXT_EVENT_TIME_TITLE);
        form.addElement(contents);

        // Table for third section: 'Time'
        tbl = WLPageUtilities.getFormTable(null);
        contents.addElement(tbl);

        if (this.startTimeError != null) {
            tbl.addRow(WLPageUtilities.getErrorFormRow(this.startTimeError));
            this.startTimeError = null;
        }
        // The 5 is the size passed for the hh:mm time text.
        tbl.addRow(WLPageUtilities.getTextInputFormMaxSizeRow(ITEM_LABEL_EVENT_TIME_START,
                ITEM_NAME_EVENT_TIME_START,
                5,
                this.eventStartTimeStr));

        if (this.endTimeError != null) {
            tbl.addRow(WLPageUtilities.getErrorFormRow(this.endTimeError));
            this.endTimeError = null;
        }
        tbl.addRow(WLPageUtilities.getTextInputFormMaxSizeRow(ITEM_LABEL_EVENT_TIME_END,
                ITEM_NAME_EVENT_TIME_END,
                5,
                this.eventEndTimeStr));

        form.addElement(new Break());

        // Header for fourth section: 'Repeat'
        contents = new EmbeddedInfoBox();
        contents.setTitle(TEXT_EVENT_RECURRENCE_TITLE);
        form.addElement(contents);

        // Table for fourth section: 'Recurrence'
        tbl = new Table();
        tbl.setWidth("100%");
        row = new Row();

        // Status text naming the active mode, or the no-recurrence text.
        HtmlText availableReccInfo = new HtmlText(isReccurrent() ? "<i>Recurrence on <b>"
                + decodeRecurrenceMode(this.recurrenceMode) + "</b> base is activated</i>"
                : TEXT_NO_RECURRENCE);
        row.addCell(new Cell(availableReccInfo));

        cell = new Cell();
        cell.setHorizontalAlign(HorizontalAlign.RIGHT);
        // Toggle button; its caption matches the activate or deactivate command.
        cell.addElement(WLPageUtilities.getSubmitFormButton(isReccurrent() ? ITEM_LABEL_DEACTIVATE_RECURRENCES
                : ITEM_LABEL_ACTIVATE_RECURRENCES));
        row.addCell(cell);

        // The exclusion warning appears only when editing an event that already has a recurrence
        // while a mode is active. It is added before the status row so it shows above it.
        if (isReccurrent() && this.eventToChange != null
                && eventToChange.getRecurrences() != null) {
            tbl.addRow(WLPageUtilities.getMessageFormRow(TEXT_RECC_CHANGING_HINT_EXCLUSIONS));
        }

        tbl.addRow(row);
        contents.addElement(tbl);

        // if recurrence mode is activated, add another box
        if (isReccurrent()) {
            // One pattern box is chosen by mode, each filled from the current pattern fields.
            InfoBox reccBox = null;
            if (this.recurrenceMode == RECURRENCE_MODE_DAILY) {
                reccBox = showDailyRecurrence();
            } else if (this.recurrenceMode == RECURRENCE_MODE_WEEKLY) {
                reccBox = showWeeklyRecurrence();
            } else if (this.recurrenceMode == RECURRENCE_MODE_MONTHLY) {
                reccBox = showMonthlyRecurrence();
            } else if (this.recurrenceMode == RECURRENCE_MODE_YEARLY) {
                reccBox = showYearlyRecurrence();
            }
            contents.addElement(reccBox);

            // add the checkbox for enabling "manage exclusiondates":
            CheckBox cb = new CheckBox();
            // Keeps the box checked across redisplays when it was posted as "1"; unchecked by
            // default.
            cb.setName(ITEM_NAME_RECC_MODEXCL);
            cb.setValue("1");
            cb.setChecked(isSelected(this.reccModExclStr, "1", false));

            Table reccTable = new Table();
            contents.addElement(reccTable);
            cell = new Cell();
            cell.setColspan(2);
            cell.addElement(new Break());
            cell.addElement(new Text(ITEM_LABEL_MODIFY_EXCLUSIONS));
            cell.addElement(cb);

            Row row1 = new Row(cell);
            reccTable.addRow(row1);
        }

        // recurrence mode change entry if any recc. mode is active
        if (isReccurrent()) {
            // Lists only the other three modes, so the submitted value always differs from the
            // current one; in weekly mode it offers daily, monthly and yearly.
            Select sel = new Select(ITEM_NAME_RECC_MODE);
            if (this.recurrenceMode != RECURRENCE_MODE_DAILY) {
                sel.addOption(new Option(TEXT_RECC_MODE_DAILY, Integer
                        .toString(RECURRENCE_MODE_DAILY)));
            }
            if (this.recurrenceMode != RECURRENCE_MODE_WEEKLY) {
                sel.addOption(new Option(TEXT_RECC_MODE_WEEKLY, Integer
                        .toString(RECURRENCE_MODE_WEEKLY)));
            }
            if (this.recurrenceMode != RECURRENCE_MODE_MONTHLY) {
                sel.addOption(new Option(TEXT_RECC_MODE_MONTHLY, Integer
                        .toString(RECURRENCE_MODE_MONTHLY)));
            }
            if (this.recurrenceMode != RECURRENCE_MODE_YEARLY) {
                sel.addOption(new Option(TEXT_RECC_MODE_YEARLY, Integer
                        .toString(RECURRENCE_MODE_YEARLY)));
            }
            Table reccTable = new Table();
            reccTable.setWidth("100%");
            cell = new Cell();
            cell.setColspan(2);
            cell.addElement(new Text(TEXT_RECC_CHANGE_PATTERN_TO));
            cell.addElement(sel);
            cell.addElement(SpecialCharacter.NBSP);
            cell.addElement(SpecialCharacter.NBSP);
            cell.addElement(WLPageUtilities.getSubmitFormButton(ITEM_LABEL_CHANGE_RECC_MODE));
            reccTable.addRow(new Row(cell));
            contents.addElement(new HorizontalRule());
            contents.addElement(reccTable);
            contents.addElement(new Break());

            // show recurrence pattern error if any
            if (this.recurrenceError != null) {
                // The pattern message is rendered and cleared only inside this recurrent branch.
                reccTable = new Table();
                reccTable.setWidth("100%");
                reccTable.addRow(WLPageUtilities.getErrorFormRow(this.recurrenceError));
                this.recurrenceError = null;
                contents.addElement(reccTable);
            }
        }

        tbl = new Table();
        tbl.setWidth("100%");

        // The save button caption follows the mode, and both captions match the command names
        // bound in onInitialize.
        tbl.addRow(WLPageUtilities.getButtonFormRow(WLPageUtilities.getSubmitFormButton(this.eventToChange == null ? ITEM_LABEL_DO_ADD_EVENT
                : ITEM_LABEL_DO_CHANGE_EVENT), WLPageUtilities
                .getSubmitFormButton(ITEM_LABEL_CANCEL_ADD_EVENT)));

        form.addElement(tbl);

        return root;
    }

    /**
     * Convenience method for retrieving a month select element.
     * 
     * @param inName name for the select
     * @param selectedValue optional problem value to be selected on
     *        reconstructing the form (if error occurs)
     * @return a new instance of a month select
     */
    private Select getMonthSelect(String inName, String selectedValue) {
        // Values run from "1" to "12" with names from NAME_MONTHS[0] to NAME_MONTHS[11]; January
        // is preselected when selectedValue is null.
        Select sel = new Select();
        sel.setName(inName);
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[0], Integer
                        .toString(1), isSelected(selectedValue, Integer.toString(1), true)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[1], Integer
                        .toString(2), isSelected(selectedValue, Integer.toString(2), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[2], Integer
                        .toString(3), isSelected(selectedValue, Integer.toString(3), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[3], Integer
                        .toString(4), isSelected(selectedValue, Integer.toString(4), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[4], Integer
                        .toString(5), isSelected(selectedValue, Integer.toString(5), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[5], Integer
                        .toString(6), isSelected(selectedValue, Integer.toString(6), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[6], Integer
                        .toString(7), isSelected(selectedValue, Integer.toString(7), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[7], Integer
                        .toString(8), isSelected(selectedValue, Integer.toString(8), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[8], Integer
                        .toString(9), isSelected(selectedValue, Integer.toString(9), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[9], Integer
                        .toString(10), isSelected(selectedValue, Integer.toString(10), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[10], Integer
                        .toString(11), isSelected(selectedValue, Integer.toString(11), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_MONTHS[11], Integer
                        .toString(12), isSelected(selectedValue, Integer.toString(12), false)));

        return sel;
    }

    /**
     * Convenience method for retrieving a weekday select element.
     * 
     * @param inName name for the select
     * @param selectedValue optional problem value to be selected on
     *        reconstructing the form (if error occurs)
     * @return a new instance of a weekday select
     */
    private Select getWeekdaySelect(String inName, String selectedValue) {
        // Lists Monday first and Sunday last. Values are the Calendar constants and each name
        // index equals its constant, so Sunday is 1 and uses NAME_WEEKDAYS[1]; Monday is
        // preselected when nothing is chosen.
        Select sel = new Select();
        sel.setName(inName);
        sel.addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[2], Integer.toString(Calendar.MONDAY), isSelected(selectedValue, Integer.toString(Calendar.MONDAY), true)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[3],
                        Integer.toString(Calendar.TUESDAY),
                        isSelected(selectedValue, Integer.toString(Calendar.TUESDAY), false)));
        sel.addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[4], Integer.toString(Calendar.WEDNESDAY), isSelected(selectedValue, Integer.toString(Calendar.WEDNESDAY), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[5],
                        Integer.toString(Calendar.THURSDAY),
                        isSelected(selectedValue, Integer.toString(Calendar.THURSDAY), false)));
        sel
                .addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[6],
                        Integer.toString(Calendar.FRIDAY),
                        isSelected(selectedValue, Integer.toString(Calendar.FRIDAY), false)));
        sel.addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[7], Integer.toString(Calendar.SATURDAY), isSelected(selectedValue, Integer.toString(Calendar.SATURDAY), false)));
        sel.addOption(new Option(CalendarUtilities.NAME_WEEKDAYS[1], Integer.toString(Calendar.SUNDAY), isSelected(selectedValue, Integer.toString(Calendar.SUNDAY), false)));

        return sel;
    }

    /**
     * Convenience method for retrieving a week number select element.
     * 
     * @param inName name for the select
     * @param selectedValue optional problem value to be selected on
     *        reconstructing the form (if error occurs)
     * @return a new instance of a week number select
     */
    private Select getWeeknumSelect(String inName, String selectedValue) {
        // The values are the same five week constants that checkValidWeekNum accepts; "first" is
        // preselected when nothing is chosen.
        Select sel = new Select();
        sel.setName(inName);
        sel.addOption(new Option("first", ITEM_VALUE_RECC_FIRSTWEEK, isSelected(selectedValue,
                ITEM_VALUE_RECC_FIRSTWEEK,
                true)));
        sel.addOption(new Option("second", ITEM_VALUE_RECC_SECONDWEEK, isSelected(selectedValue,
                ITEM_VALUE_RECC_SECONDWEEK,
                false)));
        sel.addOption(new Option("third", ITEM_VALUE_RECC_THIRDWEEK, isSelected(selectedValue,
                ITEM_VALUE_RECC_THIRDWEEK,
                false)));
        sel.addOption(new Option("fourth", ITEM_VALUE_RECC_FOURTHWEEK, isSelected(selectedValue,
                ITEM_VALUE_RECC_FOURTHWEEK,
                false)));
        sel.addOption(new Option("last", ITEM_VALUE_RECC_LASTWEEK, isSelected(selectedValue,
                ITEM_VALUE_RECC_LASTWEEK,
                false)));

        return sel;
    }

    /**
     * With a selection, only an exact match is selected. Without one, the default option wins:
     * isSelected(null, "1", true) is true and isSelected(null, "2", false) is false.
     */
    private boolean isSelected(String selectedValue, String value, boolean defaultVal) {
        if (selectedValue == null)
            return defaultVal || value == null;
        else
            return selectedValue.equals(value);
    }

    /**
     * Linear search that stops at the first match, so nPos equals the length only when nothing
     * matched; a null array counts as nothing checked.
     */
    private boolean isChecked(String inArray[], String checkMatch) {
        if (inArray != null) {
            int nPos = 0;
            while (nPos < inArray.length) {
                if (inArray[nPos].equals(checkMatch))
                    break;
                nPos++;
            }
            return nPos != inArray.length;
        } else
            return false;
    }

    /**
     * Convenience method for retrieving a cell containing a checkbox for day of
     * weeks in the week recurrence mode, checking and pre-filling if matching
     * weekday.
     * 
     * @param value value of the checkbox (=weekday)
     * @return the cell containing the checkbox and label
     */
    private Cell getDoWCheckboxCell(int value) {
        Cell cell = new Cell();

        CheckBox cb = new CheckBox();
        cb.setName(ITEM_NAME_RECC_WEEKLY);
        // The weekday number is both the posted value and the name index, so checked boxes come
        // back as the same strings that isChecked compares against.
        cb.setValue(Integer.toString(value));
        cb.setLabel(CalendarUtilities.NAME_WEEKDAYS[value]); // 2 = name for
                                                                // MONDAY...
        cb.setChecked(isChecked(reccWeeklyDoW, Integer.toString(value)));
        cell.addElement(cb);

        return cell;
    }

    /**
     * Convenience method for returning an info box with yearly recurrence
     * information and skeleton.
     * 
     * @return an {@link InfoBox} instance prefilled with values (if this is the
     *         current recurrence mode)
     */
    private InfoBox showYearlyRecurrence() {
        // Two radio rows share the reccYearly name, so only one variant is posted. Each row keeps
        // its own inputs, which is why there are two month fields.
        Table tbl = null;
        Row row = null;
        Cell cell = null;
        RadioButton rb = null;

        tbl = new Table();

        InfoBox infoBox = new InfoBox("Yearly");
        infoBox.addElement(tbl);
        tbl.setCellpadding(3);
        tbl.setCellspacing(3);

        // recurrence of the 'YEARLY' type

        // Part 1 day X of a month each year
        tbl.addRow(row = new Row());
        row.addCell(cell = new Cell());
        cell.addElement(rb = new RadioButton());
        rb.setName(ITEM_NAME_RECC_YEARLY);
        rb.setValue(ITEM_VALUE_RECC_YEARLY_DAY);
        // The date row is checked by default when no variant has been chosen yet.
        rb.setChecked(isSelected(reccYearly, ITEM_VALUE_RECC_YEARLY_DAY, true));

        row.addCell(cell = new Cell());
        cell.addElement(new Text("Repeat on ", RECC_CURRENT_TEXT_FONT));

        Select dayOfMonth = new Select();
        dayOfMonth.setName(ITEM_NAME_RECC_YEARLY_DAY);
        // Offers days 1 to 31 plus a last-day option, with day 1 preselected when nothing is
        // chosen.
        int i = 1;
        while (i <= 31) {
            dayOfMonth
                    .addOption(new Option(Integer.toString(i) + ".", Integer.toString(i), isSelected(reccYearlyDayStr, Integer.toString(i),
                            i == 1)));
            i++;
        }

        dayOfMonth
                .addOption(new Option("last day", ITEM_VALUE_RECC_LASTDAY, isSelected(reccYearlyDayStr, ITEM_VALUE_RECC_LASTDAY, false)));
        cell.addElement(dayOfMonth);

        // The date row's month comes from reccYearlyMonthStr; the weekday row below uses
        // reccYearlyMonth2Str.
        Select month = getMonthSelect(ITEM_NAME_RECC_YEARLY_MONTH, reccYearlyMonthStr);
        cell.addElement(month);

        cell.addElement(new Text(" of each year.", RECC_CURRENT_TEXT_FONT));

        // Part 2 weekday of a week in a month each year
        tbl.addRow(row = new Row());

        row.addCell(cell = new Cell());
        cell.addElement(rb = new RadioButton());
        rb.setName(ITEM_NAME_RECC_YEARLY);
        rb.setValue(ITEM_VALUE_RECC_YEARLY_DOW);
        rb.setChecked(isSelected(reccYearly, ITEM_VALUE_RECC_YEARLY_DOW, false));

        row.addCell(cell = new Cell());
        cell.addElement(new Text("Repeat each ", RECC_CURRENT_TEXT_FONT));
        Select weekNum = getWeeknumSelect(ITEM_NAME_RECC_YEARLY_WEEKNUM, reccYearlyWeekNumStr);
        cell.addElement(weekNum);

        Select weekDay = getWeekdaySelect(ITEM_NAME_RECC_YEARLY_DOW, reccYearlyDoWStr);
        cell.addElement(weekDay);
        cell.addElement(new Text(" in ", RECC_CURRENT_TEXT_FONT));

        month = getMonthSelect(ITEM_NAME_RECC_YEARLY_MONTH2, reccYearlyMonth2Str);
        cell.addElement(month);
        cell.addElement(new Text(" each year ", RECC_CURRENT_TEXT_FONT));

        return infoBox;
    }

    /**
     * Convenience method for returning an info box with monthly recurrence
     * information and skeleton.
     * 
     * @return an {@link InfoBox} instance prefilled with values (if this is the
     *         current recurrence mode)
     */
    private InfoBox showMonthlyRecurrence() {
        // Same two-row radio layout as the yearly box, with the day-of-month row checked by
        // default and the weekday row using the shared week and weekday selects.
        Table tbl = null;
        Row row = null;
        Cell cell = null;
        RadioButton rb = null;

        tbl = new Table();

        InfoBox infoBox = new InfoBox("Monthly");
        infoBox.addElement(tbl);
        tbl.setCellpadding(3);
        tbl.setCellspacing(3);

        // recurrence of the 'MONTHLY' type

        // Part 1 every X each month
        tbl.addRow(row = new Row());
        row.addCell(cell = new Cell());
        cell.addElement(rb = new RadioButton());
        rb.setName(ITEM_NAME_RECC_MONTHLY);
        rb.setValue(ITEM_VALUE_RECC_MONTHLY_DAY);
        rb.setChecked(isSelected(reccMonthly, ITEM_VALUE_RECC_MONTHLY_DAY, true));

        row.addCell(cell = new Cell());
        cell.addElement(new Text("Repeat on ", RECC_CURRENT_TEXT_FONT));

        Select dayOfMonth = new Select();
        dayOfMonth.setName(ITEM_NAME_RECC_MONTHLY_DAY);
        int i = 1;
        while (i <= 31) {
            dayOfMonth
                    .addOption(new Option(Integer.toString(i) + ".", Integer.toString(i), isSelected(reccMonthlyDayStr, Integer.toString(i),
                            i == 1)));
            i++;
        }

        dayOfMonth
                .addOption(new Option("last day", ITEM_VALUE_RECC_LASTDAY, isSelected(reccMonthlyDayStr, ITEM_VALUE_RECC_LASTDAY, false)));
        cell.addElement(dayOfMonth);

        cell.addElement(new Text(" of each month.", RECC_CURRENT_TEXT_FONT));

        // Part 2 each week each month
        tbl.addRow(row = new Row());

        row.addCell(cell = new Cell());
        cell.addElement(rb = new RadioButton());
        rb.setName(ITEM_NAME_RECC_MONTHLY);
        rb.setValue(ITEM_VALUE_RECC_MONTHLY_DOW);
        rb.setChecked(isSelected(reccMonthly, ITEM_VALUE_RECC_MONTHLY_DOW, false));

        row.addCell(cell = new Cell());

        cell.addElement(new Text("On ", RECC_CURRENT_TEXT_FONT));

        // Week and weekday selects are named for the monthly fields so that retrieveActualValues
        // reads them into reccMonthlyWeekNumStr and reccMonthlyDoWStr.
        Select weekNum = getWeeknumSelect(ITEM_NAME_RECC_MONTHLY_WEEKNUM, reccMonthlyWeekNumStr);
        cell.addElement(weekNum);

        Select weekDay = getWeekdaySelect(ITEM_NAME_RECC_MONTHLY_DOW, reccMonthlyDoWStr);
        cell.addElement(weekDay);

        cell.addElement(new Text(" of each month.", RECC_CURRENT_TEXT_FONT));

        return infoBox;
    }

    /**
     * Convenience method for returning an info box with weekly recurrence
     * information and skeleton.
     * 
     * @return an {@link InfoBox} instance prefilled with values (if this is the
     *         current recurrence mode)
     */
    private InfoBox showWeeklyRecurrence() {
        // Seven checkboxes under one name, in rows of four and three; the empty cell pads the
        // second row to four cells.
        Table tbl = null;
        Row row = null;
        Cell cell = null;

        tbl = new Table();

        InfoBox infoBox = new InfoBox("Weekly");
        infoBox.addElement(new Text("Repeat event each week on following days:", RECC_CURRENT_TEXT_FONT));
        infoBox.addElement(tbl);
        tbl.setCellpadding(3);
        tbl.setCellspacing(3);

        // recurrence of the 'WEEKLY' type
        tbl.addRow(row = new Row());
        row.addCell(getDoWCheckboxCell(Calendar.MONDAY));
        row.addCell(getDoWCheckboxCell(Calendar.TUESDAY));
        row.addCell(getDoWCheckboxCell(Calendar.WEDNESDAY));
        row.addCell(getDoWCheckboxCell(Calendar.THURSDAY));
        tbl.addRow(row = new Row());
        row.addCell(getDoWCheckboxCell(Calendar.FRIDAY));
        row.addCell(getDoWCheckboxCell(Calendar.SATURDAY));
        row.addCell(getDoWCheckboxCell(Calendar.SUNDAY));

        cell = new Cell();
        cell.addElement(new Text(" "));
        row.addCell(cell);

        return infoBox;
    }

    /**
     * Convenience method for returning an info box with daily recurrence
     * information.
     * 
     * @return an {@link InfoBox} instance with a 'daily recc' text
     */
    private InfoBox showDailyRecurrence() {
        // Daily recurrence has no further inputs, so the box only shows explanatory text.
        InfoBox infoBox = new InfoBox("Daily Recurrence");
        infoBox.addElement(new Text("This event is repeated daily.", RECC_CURRENT_TEXT_FONT));
        return infoBox;
    }
}
