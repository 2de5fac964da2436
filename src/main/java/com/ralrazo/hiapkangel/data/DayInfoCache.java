/*
 * Produces and caches the short text shown under each calendar date, keyed by year, month and day.
 * A festival name, solar term or sanfu name wins when present. Otherwise the text is the lunar
 * date. When the lunar date is computed for one of the first five days of a lunar month, all five
 * of those days are resolved and cached together, so the full-versus-abbreviated format stays
 * consistent across them. clearCache is called after a data update so that changed sources are
 * read again, and preload fills the current span of weeks ahead of display.
 */
package com.ralrazo.hiapkangel.data;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.ralrazo.hiapkangel.festival.FestivalManager;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;

import java.util.Calendar;

public class DayInfoCache {

    /**
     * LruCache with default sizing counts entries, so at most 3072 dates are held before the least
     * recently used are evicted.
     */
    private static LruCache<Integer, DayInfo> cache = new LruCache<>(3072);

    public static DayInfo getDayInfo(Context context, Calendar calendar) {
        // Calendar.MONTH is zero-based, so 1 is added to match the key that computeMonthDayInfo
        // builds.
        int dateKey = CalendarUtil.dateKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        DayInfo dayInfo = cache.get(dateKey);
        // A cached entry with empty text is treated as a miss and resolved again.
        if (dayInfo == null || TextUtils.isEmpty(dayInfo.getText())) {
            dayInfo = resolveDayInfo(context, calendar);
            putCache(dateKey, dayInfo);
        }
        return dayInfo;
    }

    /**
     * Stores only when cache.get(dateKey) returns null, so an existing value is kept; clearCache is
     * what drops old values. An entry with empty text is not stored, so that date is resolved again.
     */
    private static void putCache(int dateKey, DayInfo dayInfo) {
        if (cache.get(dateKey) == null && !TextUtils.isEmpty(dayInfo.getText())) {
            cache.put(dateKey, dayInfo);
        }
    }

    public static void clearCache() {
        cache.evictAll();
    }

    private static DayInfo resolveDayInfo(Context context, Calendar calendar) {
        DayInfo dayInfo = fetchFromSources(context, calendar);
        if (dayInfo != null) {
            return dayInfo;
        }
        return computeMonthDayInfo(context, calendar);
    }

    /**
     * Priority order: festival (names of four characters or fewer), then solar term, then
     * sanfu. Null means the plain lunar date is used instead.
     */
    private static DayInfo fetchFromSources(Context context, Calendar calendar) {
        DayInfo dayInfo = new DayInfo();
        String text = FestivalManager.getFestivalName(context, calendar.getTimeInMillis());
        // A festival name longer than four characters is skipped, and the solar term or sanfu
        // check applies instead.
        if (!TextUtils.isEmpty(text) && text.length() <= 4) {
            dayInfo.setText(text);
            dayInfo.setType(3);
            return dayInfo;
        }

        // The month is passed zero-based here, unlike in dateKey.
        text = LunarCalendar.getSolarTermName(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!TextUtils.isEmpty(text)) {
            dayInfo.setText(text);
            dayInfo.setType(2);
            return dayInfo;
        }

        text = FestivalManager.getSanfuName(context, calendar.getTimeInMillis());
        if (!TextUtils.isEmpty(text)) {
            dayInfo.setText(text);
            dayInfo.setType(1);
            return dayInfo;
        }

        return null;
    }

    /**
     * Synchronized so the five-day fill is not run twice at once. The cache is checked again
     * because an earlier call may already have filled this date.
     */
    private static synchronized DayInfo computeMonthDayInfo(Context context, Calendar calendar) {
        Calendar workingCalendar = (Calendar) calendar.clone();
        int year = workingCalendar.get(Calendar.YEAR);
        int month = workingCalendar.get(Calendar.MONTH);
        int day = workingCalendar.get(Calendar.DAY_OF_MONTH);
        int dateKey = CalendarUtil.dateKey(year, month+1, day);
        DayInfo dayInfo = cache.get(dateKey);
        if (dayInfo != null) {
            return dayInfo;
        }
        dayInfo = new DayInfo();
        int[] lunarInfo = LunarCalendar.solarToLunar(year, month, day);
        // Empty text is never cached, so a date with no lunar result is tried again next time.
        if (lunarInfo == null) {
            dayInfo.setText("");
            return dayInfo;
        }
        int lunarDay = lunarInfo[2];
        // Past lunar day 5, only this date is formatted, in abbreviated form. getDayInfo caches
        // it.
        if (lunarDay > 5) {
            dayInfo.setText(LunarCalendar.formatLunarDateAbbrev(lunarInfo));
            return dayInfo;
        }
        // Fill the first five days of the lunar month that contains this day
        workingCalendar.add(Calendar.DAY_OF_MONTH, -lunarDay);
        // Only the first plain-text day in the span, with no plain entry cached before it, gets
        // the full format. Lunar day 1 is abbreviated even then, and all later plain days are
        // abbreviated. For example, festival, plain, plain gives the second day full text and the
        // third abbreviated.
        boolean shouldAbbr = false;
        for(int i=0; i<5 ; i++) {
            workingCalendar.add(Calendar.DAY_OF_MONTH, 1);
            year = workingCalendar.get(Calendar.YEAR);
            month = workingCalendar.get(Calendar.MONTH);
            day = workingCalendar.get(Calendar.DAY_OF_MONTH);
            int loopDateKey = CalendarUtil.dateKey(year, month+1, day);
            DayInfo loopDayInfo = cache.get(loopDateKey);
            if (loopDayInfo != null) {
                if (loopDayInfo.getType() == 0) {
                    shouldAbbr = true;
                }
                continue;
            }
            loopDayInfo = fetchFromSources(context, workingCalendar);
            if (loopDayInfo != null) {
                putCache(loopDateKey, loopDayInfo);
                // The requested date takes whichever entry the loop produces for its key.
                if (dateKey == loopDateKey) {
                    dayInfo = loopDayInfo;
                }
                continue;
            }
            lunarInfo = LunarCalendar.solarToLunar(year, month, day);
            loopDayInfo = new DayInfo();
            loopDayInfo.setType(0);
            if (shouldAbbr) {
                loopDayInfo.setText(LunarCalendar.formatLunarDateAbbrev(lunarInfo));
            } else {
                if (lunarInfo != null && lunarInfo[2] == 1) {
                    loopDayInfo.setText(LunarCalendar.formatLunarDateAbbrev(lunarInfo));
                } else {
                    loopDayInfo.setText(LunarCalendar.formatLunarDate(lunarInfo));
                }
                shouldAbbr = true;
            }
            putCache(loopDateKey, loopDayInfo);
            if (dateKey == loopDateKey) {
                dayInfo = loopDayInfo;
            }
        }
        return dayInfo;
    }

    /**
     * Resolves each day from the start of the current week for the number of weeks from
     * CalendarUtil.weeksBetween. Because putCache keeps existing values, dates already cached stay
     * unchanged.
     */
    public static void preload(Context context) {
        Calendar today = Calendar.getInstance();
        int first = CalendarUtil.getFirstDayOfWeek();
        Calendar calendar = CalendarUtil.getWeekStart(today.getTimeInMillis(), first);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(calendar.getTimeInMillis());
        calendarEnd.add(Calendar.DAY_OF_MONTH, CalendarUtil.weeksBetween(today.getTimeInMillis(), first) * 7);

        while(calendar.before(calendarEnd)) {
            DayInfo dayInfo = resolveDayInfo(context, calendar);
            if (dayInfo != null) {
                int dateKey = CalendarUtil.dateKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                putCache(dateKey, dayInfo);
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public static void warmUp(Context context) {
        preload(context);
    }

}
