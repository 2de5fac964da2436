/*
 * Converts between Calendar dates and the pager's month index, and does the week arithmetic that
 * lays a month out in rows whose first column is the locale's first weekday. Day-level helpers go
 * through startOfDay, so the time of day never changes a comparison or a count. Every result uses
 * the default time zone. It also produces weekday and lunar-day text for the grid.
 */
package com.ralrazo.hiapkangel.util;

import com.ralrazo.hiapkangel.lunar.LunarCalendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date rules of the month grid and the pager. The months run from 1901-01 (index 0) to 2099-12.
 */
public class CalendarUtil {

    private static final int FIRST_YEAR = 1901;
    private static final int LAST_YEAR = 2099;

    private static final String[] WEEK_DAY_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六"};

    public static boolean isSameDay(Calendar a, Calendar b) {
        return isSameMonth(a, b) && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * False when either date is null.
     */
    public static boolean isSameMonth(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * Both dates fall in one week, weeks starting on getFirstDayOfWeek().
     */
    public static boolean isSameWeek(Calendar a, Calendar b) {
        int first = getFirstDayOfWeek();
        return isSameDay(getWeekStart(a.getTimeInMillis(), first), getWeekStart(b.getTimeInMillis(), first));
    }

    public static int getFirstDayOfWeek() {
        return Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
    }

    public static int getMonthCount() {
        // (2099 - 1901 + 1) * 12 = 2388 months, so the last index is 2387.
        return (LAST_YEAR - FIRST_YEAR + 1) * 12;
    }

    public static int getMonthIndex(Calendar calendar) {
        // Example: March 2024 (MONTH 2) gives (2024 - 1901) * 12 + 2 = 1478. Years outside the
        // range give indexes below 0 or above 2387.
        return (calendar.get(Calendar.YEAR) - FIRST_YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /**
     * The first day of the month at that index.
     */
    public static Calendar getMonthByIndex(int index) {
        Calendar calendar = startOfDay(System.currentTimeMillis());
        // Index 1478 gives year 1901 + 123 = 2024 and month 1478 % 12 = 2 (March); the time stays
        // at midnight from startOfDay.
        calendar.set(FIRST_YEAR + index / 12, index % 12, 1);
        return calendar;
    }

    public static boolean isFirstMonth(Calendar calendar) {
        return getMonthIndex(calendar) == 0;
    }

    public static boolean isLastMonth(Calendar calendar) {
        return getMonthIndex(calendar) == getMonthCount() - 1;
    }

    public static boolean isInRange(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        return year >= FIRST_YEAR && year <= LAST_YEAR;
    }

    /**
     * Whole months from one date's month to the other's, negative backwards.
     */
    public static int getMonthsBetween(long from, long to) {
        // Both sides reduce to month indexes, so January 31 to February 1 counts as 1; the day of
        // the month never matters.
        return getMonthIndex(startOfDay(to)) - getMonthIndex(startOfDay(from));
    }

    public static Calendar getMonthFirstDay(long time) {
        Calendar calendar = startOfDay(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * The day on or before the given one that falls on firstDayOfWeek.
     */
    public static Calendar getWeekStart(long time, int firstDayOfWeek) {
        Calendar calendar = startOfDay(time);
        // With a Monday start (2), a Sunday (1) gives (1 - 2 + 7) % 7 = 6 and steps back six days
        // to Monday; a Monday gives 0 and stays put.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return calendar;
    }

    /**
     * The week rows that the month spans.
     */
    public static int getWeekCount(long monthFirstDay, int firstDayOfWeek) {
        Calendar first = getMonthFirstDay(monthFirstDay);
        int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        // Takes the ceiling of (leading blanks + days) / 7. For February 2024 with a Sunday start,
        // the 1st is a Thursday, so offset 4 gives (4 + 29 + 6) / 7 = 5 rows.
        return (offset + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    /**
     * The weeks from today's week to the last week of today's month, both counted.
     */
    public static int weeksBetween(long today, int firstDayOfWeek) {
        Calendar monthEnd = getMonthFirstDay(today);
        monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Both ends are week starts, so their day difference is a multiple of 7. The + 1 counts
        // today's own week, giving 1 when today is already in the last row.
        return daysBetween(getWeekStart(today, firstDayOfWeek).getTimeInMillis(),
                getWeekStart(monthEnd.getTimeInMillis(), firstDayOfWeek).getTimeInMillis()) / 7 + 1;
    }

    /**
     * Calendar days from one date to the other, negative backwards.
     */
    public static int daysBetween(long from, long to) {
        // Rounding instead of truncating absorbs the hour that a daylight-saving change adds or
        // removes between two midnights.
        return (int) Math.round((startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis()) / 86400000.0);
    }

    /**
     * yyyyMMdd as an int; month is 1-based.
     */
    public static int dateKey(int year, int month, int day) {
        // 2024, 2, 10 gives 20240210; callers pass a 1-based month, not Calendar.MONTH.
        return year * 10000 + month * 100 + day;
    }

    /**
     * FestivalManager's map key, distinct for each month, date and lunar flag.
     */
    public static int toDayKey(int month, int date, int lunar) {
        // Lunar 1, month 8, date 15 gives 10815. Since month and date each stay below 100, two
        // different triples never collide.
        return lunar * 10000 + month * 100 + date;
    }

    public static String getWeekDayText(Calendar calendar) {
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so minus one indexes the Sunday-first
        // array.
        return WEEK_DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The lunar day as the grid writes it: 初五, or 冬月初一 on a month's first day.
     */
    public static String getLunarDayText(Calendar calendar) {
        return LunarCalendar.formatLunarDateAbbrev(LunarCalendar.solarToLunar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
    }

    public static boolean isSaturdayColumn(int column, int firstDayOfWeek) {
        // Maps a grid column to a DAY_OF_WEEK value. With a Monday start (2), column 5 gives (2 -
        // 1 + 5) % 7 + 1 = 7, which is Saturday.
        return (firstDayOfWeek - 1 + column) % 7 + 1 == Calendar.SATURDAY;
    }

    public static boolean isSundayColumn(int column, int firstDayOfWeek) {
        return (firstDayOfWeek - 1 + column) % 7 + 1 == Calendar.SUNDAY;
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
