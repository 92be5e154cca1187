package at.jku.fim.welearn.objects.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The occurrences of a recurrent event, as the calendar pages ask for them.
 */
public class RecurrencesTest {

	private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");

	private static Date day(String day) throws ParseException {
		return DAY.parse(day);
	}

	private static List days(java.util.SortedSet occurrences) {
		List days = new ArrayList();
		for (Iterator i = occurrences.iterator(); i.hasNext();) {
			days.add(DAY.format((Date) i.next()));
		}
		return days;
	}

	@Test
	public void weeklyOccurrencesFromStartToEndDaySkipExcludedDays() throws Exception {
		// Mondays and Wednesdays at noon, 1 to 15 March 2021 (a Monday)
		Recurrences recurrences = new Recurrences(day("01.03.2021"), day("15.03.2021"), "0 0 12 ? * 2,4");
		recurrences.excludeDay(day("03.03.2021"));
		assertEquals("[01.03.2021, 08.03.2021, 10.03.2021, 15.03.2021]",
				days(recurrences.getOccurrencesBetween(day("01.01.2021"), day("31.12.2021"))).toString());
		assertEquals("[08.03.2021, 10.03.2021]",
				days(recurrences.getOccurrencesBetween(day("05.03.2021"), day("11.03.2021"))).toString());
		assertEquals(day("01.03.2021").getTime() + 12 * 3600 * 1000L, recurrences.getFirstOccurrence().getTime());
		assertNull(recurrences.getOccurrencesBetween(day("16.03.2021"), day("31.03.2021")));
		// the end time itself, as the event passes it, takes in the noon of the end day; a window
		// that only ends at midnight of the end day (the month view's) does not
		assertEquals("[01.03.2021, 08.03.2021, 10.03.2021, 15.03.2021]",
				days(recurrences.getOccurrencesBetween(recurrences.getStartTime(), recurrences.getEndTime())).toString());
		assertNull(recurrences.getOccurrencesBetween(day("11.03.2021"), day("15.03.2021")));
	}

	@Test(expected = ParseException.class)
	public void anInvalidCronExpressionIsRefused() throws Exception {
		new Recurrences(day("01.03.2021"), day("15.03.2021"), "0 0 12 * * MON");
	}
}
