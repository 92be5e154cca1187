/*
 * Shared, ready-made SimpleDateFormat instances for showing dates and times, all built with a
 * fixed English locale, so month and weekday names do not depend on the server's default locale.
 */
package at.jku.fim.welearn.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class contains different date/time formats which can be used
 * globally throughout the application.
 */
public class Formats {

    /**
     * Fixes names such as "Monday" or "Jan" to English for every format below.
     */
    private final static Locale DEFAULT_LOCALE = Locale.ENGLISH;

    public final static DateFormat DATE_AND_TIME =
        new SimpleDateFormat("dd/MM/yyyy HH:mm", DEFAULT_LOCALE);

    /**
     * Time comes first, then two spaces after the comma, then the date.
     */
    public static DateFormat TIME_AND_DATE =
        new SimpleDateFormat("HH:mm,  dd/MM/yyyy", DEFAULT_LOCALE);

    public final static DateFormat DATE =
        new SimpleDateFormat("dd/MM/yyyy", DEFAULT_LOCALE);

    public final static DateFormat TIME_WEEKDAY_AND_DATE =
        new SimpleDateFormat("HH:mm, EEEE, dd/MM/yyyy", DEFAULT_LOCALE);
    
    public static DateFormat TIME =
        new SimpleDateFormat("HH:mm", DEFAULT_LOCALE);

    public static DateFormat WEEKDAY_AND_TIME =
        new SimpleDateFormat("EEEE, HH:mm", DEFAULT_LOCALE);

    public static DateFormat WEEKDAY_AND_MONTH =
        new SimpleDateFormat("EEEE, dd MMMM", DEFAULT_LOCALE);

    /**
     * The quoted word is printed literally, followed by the locale's week-of-year number and the
     * calendar year.
     */
    public static DateFormat WEEK_AND_YEAR =
        new SimpleDateFormat("'Week' ww-yyyy", DEFAULT_LOCALE);

    public static DateFormat MONTH_AND_YEAR =
        new SimpleDateFormat("MMM yyyy", DEFAULT_LOCALE);

    /**
     * The private constructor prevents instances; the class is used only through its static
     * members.
     */
    private Formats() {}
    
    public static Locale getLocale() {
        return DEFAULT_LOCALE;
    }

}
