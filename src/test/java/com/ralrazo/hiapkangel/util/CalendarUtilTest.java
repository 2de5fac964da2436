/*
 * Plain JUnit tests of CalendarUtil, run without Robolectric. They cover month indexes over 1901
 * to 2099 in both directions, signed month differences, week-row counts and week starts for a
 * given first weekday, locale-driven same-week checks, and weekend columns. Months are zero-based,
 * as in GregorianCalendar.
 */
package com.ralrazo.hiapkangel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class CalendarUtilTest {

    private static Calendar day(int year, int month, int date) {
        return new GregorianCalendar(year, month, date);
    }

    private static long millis(int year, int month, int date) {
        return day(year, month, date).getTimeInMillis();
    }

    @Test
    public void monthIndexCoversTheRangeBothWays() {
        // 199 years from 1901 to 2099, times 12, gives 2388 months.
        assertEquals(2388, CalendarUtil.getMonthCount());
        assertEquals(0, CalendarUtil.getMonthIndex(day(1901, 0, 31)));
        assertEquals(2387, CalendarUtil.getMonthIndex(day(2099, 11, 1)));
        assertTrue(CalendarUtil.isSameDay(day(1901, 0, 1), CalendarUtil.getMonthByIndex(0)));
        assertTrue(CalendarUtil.isSameDay(day(2099, 11, 1), CalendarUtil.getMonthByIndex(2387)));
        // The round trip from an index back to a month gives the 1st of that month, whatever the
        // day passed in.
        assertTrue(CalendarUtil.isSameDay(day(2015, 1, 1),
                CalendarUtil.getMonthByIndex(CalendarUtil.getMonthIndex(day(2015, 1, 20)))));

        assertTrue(CalendarUtil.isFirstMonth(day(1901, 0, 31)));
        assertFalse(CalendarUtil.isFirstMonth(day(1901, 1, 1)));
        assertTrue(CalendarUtil.isLastMonth(day(2099, 11, 31)));
        assertFalse(CalendarUtil.isLastMonth(day(2099, 10, 30)));

        assertFalse(CalendarUtil.isInRange(day(1900, 11, 31)));
        assertTrue(CalendarUtil.isInRange(day(1901, 0, 1)));
        assertTrue(CalendarUtil.isInRange(day(2099, 11, 31)));
        assertFalse(CalendarUtil.isInRange(day(2100, 0, 1)));
    }

    @Test
    public void monthsBetweenCrossesTheYear() {
        // November 2014 to February 2015 is 3 months, and swapping the arguments gives -3. Any two
        // days in the same month give 0.
        assertEquals(3, CalendarUtil.getMonthsBetween(millis(2014, 10, 30), millis(2015, 1, 1)));
        assertEquals(-3, CalendarUtil.getMonthsBetween(millis(2015, 1, 1), millis(2014, 10, 30)));
        assertEquals(0, CalendarUtil.getMonthsBetween(millis(2015, 1, 1), millis(2015, 1, 28)));
    }

    @Test
    public void weekRowsOfFourFiveAndSixRowMonths() {
        // Feb 2015 starts on a Sunday, Jan 2015 on a Thursday, Aug 2026 on a Saturday
        assertEquals(4, CalendarUtil.getWeekCount(millis(2015, 1, 10), Calendar.SUNDAY));
        // With weeks starting on Monday, a Sunday 1st has 6 leading days, so (6 + 28 + 6) / 7 = 5
        // rows.
        assertEquals(5, CalendarUtil.getWeekCount(millis(2015, 1, 10), Calendar.MONDAY));
        assertEquals(5, CalendarUtil.getWeekCount(millis(2015, 0, 1), Calendar.SUNDAY));
        // August 2026 has 31 days. It has 6 leading days with a Sunday start and 5 with a Monday
        // start, and both give 6 rows.
        assertEquals(6, CalendarUtil.getWeekCount(millis(2026, 7, 15), Calendar.SUNDAY));
        assertEquals(6, CalendarUtil.getWeekCount(millis(2026, 7, 15), Calendar.MONDAY));

        assertTrue(CalendarUtil.isSameDay(day(2015, 1, 1),
                CalendarUtil.getWeekStart(millis(2015, 1, 1), Calendar.SUNDAY)));
        // The Monday-start week holding Sunday 2015-02-01 begins on Monday January 26.
        assertTrue(CalendarUtil.isSameDay(day(2015, 0, 26),
                CalendarUtil.getWeekStart(millis(2015, 1, 1), Calendar.MONDAY)));
        assertTrue(CalendarUtil.isSameDay(day(2026, 6, 26),
                CalendarUtil.getWeekStart(millis(2026, 7, 1), Calendar.SUNDAY)));

        // weeksBetween counts rows from the week holding the day through the month's last week.
        // February 28, 2015 sits in the last row, which gives 1. August 29, 2026, a Saturday,
        // gives 2, since the 31st starts a new row.
        assertEquals(4, CalendarUtil.weeksBetween(millis(2015, 1, 1), Calendar.SUNDAY));
        assertEquals(1, CalendarUtil.weeksBetween(millis(2015, 1, 28), Calendar.SUNDAY));
        assertEquals(6, CalendarUtil.weeksBetween(millis(2026, 7, 1), Calendar.SUNDAY));
        assertEquals(2, CalendarUtil.weeksBetween(millis(2026, 7, 29), Calendar.SUNDAY));
    }

    @Test
    public void sameWeekFollowsTheLocale() {
        Locale saved = Locale.getDefault();
        try {
            // Sat 2015-01-31 and Sun 2015-02-01; Wed 2014-12-31 and Sat 2015-01-03
            Locale.setDefault(Locale.US);
            assertFalse(CalendarUtil.isSameWeek(day(2015, 0, 31), day(2015, 1, 1)));
            assertTrue(CalendarUtil.isSameWeek(day(2014, 11, 31), day(2015, 0, 3)));
            Locale.setDefault(Locale.GERMANY);
            assertTrue(CalendarUtil.isSameWeek(day(2015, 0, 31), day(2015, 1, 1)));
            assertFalse(CalendarUtil.isSameWeek(day(2015, 1, 1), day(2015, 1, 2)));
        } finally {
            // The default Locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void weekendColumns() {
        // Columns count from the first weekday. With a Sunday start, 0 is Sunday and 6 is
        // Saturday. With a Monday start, 5 is Saturday and 6 is Sunday.
        assertTrue(CalendarUtil.isSundayColumn(0, Calendar.SUNDAY));
        assertTrue(CalendarUtil.isSaturdayColumn(6, Calendar.SUNDAY));
        assertFalse(CalendarUtil.isSaturdayColumn(5, Calendar.SUNDAY));
        assertTrue(CalendarUtil.isSaturdayColumn(5, Calendar.MONDAY));
        assertTrue(CalendarUtil.isSundayColumn(6, Calendar.MONDAY));
        assertFalse(CalendarUtil.isSundayColumn(0, Calendar.MONDAY));
    }
}
