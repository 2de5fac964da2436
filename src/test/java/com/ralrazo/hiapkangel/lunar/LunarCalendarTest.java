/*
 * Tests LunarCalendar in three areas. It checks every year from 1901 to 2099 against ICU's
 * ChineseCalendar. It checks that versioned lunar and solar-term sets are refused when bad, are
 * stored when good, and take effect only on reload. It also checks the day ganzhi helpers. The
 * update test clears the "calendar_prefs" preferences and reloads in finally, so the bundled
 * tables are back for other tests.
 */
package com.ralrazo.hiapkangel.lunar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import com.ralrazo.hiapkangel.huangli.HuangliUtil;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    @Test
    public void springFestivalsAndLeapMonthsMatchIcu() {
        ChineseCalendar chinese = new ChineseCalendar();
        chinese.setTimeZone(android.icu.util.TimeZone.GMT_ZONE);
        GregorianCalendar solar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        int leaps = 0;
        for (int year = 1901; year <= 2099; year++) {
            chinese.clear();
            // In ICU's Chinese calendar, EXTENDED_YEAR year + 2637 is the Chinese year that begins
            // in Gregorian year; month 0, day 1 is its new year.
            chinese.set(ChineseCalendar.EXTENDED_YEAR, year + 2637);
            chinese.set(ChineseCalendar.MONTH, 0);
            chinese.set(ChineseCalendar.DAY_OF_MONTH, 1);
            // day 1 of each month of this Chinese year
            while (chinese.get(ChineseCalendar.EXTENDED_YEAR) == year + 2637) {
                int leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH);
                int month = chinese.get(ChineseCalendar.MONTH) + 1;
                // Only each first month and each leap month are checked. The leap flag both adds
                // to the count and becomes the fourth expected field.
                if (month == 1 || leap == 1) {
                    leaps += leap;
                    solar.setTimeInMillis(chinese.getTimeInMillis());
                    // solarToLunar takes a zero-based month from GregorianCalendar.MONTH. It
                    // returns {year, one-based month, day, leap flag}.
                    assertArrayEquals(String.format("%tF", solar), new int[]{year, month, 1, leap},
                            LunarCalendar.solarToLunar(solar.get(GregorianCalendar.YEAR),
                                    solar.get(GregorianCalendar.MONTH),
                                    solar.get(GregorianCalendar.DAY_OF_MONTH)));
                }
                // Adding 29 days lands on the next month's day 1 after a 29-day month. After a
                // 30-day month it lands on day 30, so one more day is added.
                chinese.add(ChineseCalendar.DATE, 29);
                if (chinese.get(ChineseCalendar.DAY_OF_MONTH) != 1) {
                    chinese.add(ChineseCalendar.DATE, 1);
                }
            }
        }
        // Total of the leap months met over the whole 1901 to 2099 range.
        assertEquals(73, leaps);
    }

    @Test
    public void updatesTakeEffectOnReloadAndBadSetsAreRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A clone, so that changing info below leaves the live table untouched.
        int[] info = LunarCalendar.getLunarInfo().clone();
        JSONArray shortArray = new JSONArray("[1, 2, 3]");
        try {
            // Null sets, an empty version and arrays that are too short are all refused.
            assertFalse(LunarCalendar.updateLunar(context, null));
            assertFalse(LunarCalendar.updateLunar(context, set("", new JSONArray(info))));
            assertFalse(LunarCalendar.updateLunar(context, set("2", shortArray)));
            assertFalse(LunarCalendar.updateSolarTerms(context, null));
            assertFalse(LunarCalendar.updateSolarTerms(context,
                    set("", new JSONObject().put("y2027", new JSONArray(new int[24])))));
            assertFalse(LunarCalendar.updateSolarTerms(context,
                    set("2", new JSONObject().put("y2027", shortArray))));
            LunarCalendar.reload(context);
            assertEquals("0.0", LunarCalendar.getLunarVersion(context));
            assertEquals("0.0", LunarCalendar.getSolarTermsVersion(context));
            // Month 1 is February here, so this reads 2000-02-05 from the bundled table.
            assertArrayEquals(new int[]{2000, 1, 1, 0}, LunarCalendar.solarToLunar(2000, 1, 5));
            assertEquals("小寒", LunarCalendar.getSolarTermName(2027, 0, 5));

            // 1999's first month loses its 30th day, so 2000 starts a day earlier
            info[99] &= ~0x8000;
            // Only the first 2027 term is given, on the 9th. All other entries are 0, so day 5 no
            // longer names a term.
            int[] terms = new int[24];
            terms[0] = 9;
            assertTrue(LunarCalendar.updateLunar(context, set("2", new JSONArray(info))));
            assertTrue(LunarCalendar.updateSolarTerms(context,
                    set("3", new JSONObject().put("y2027", new JSONArray(terms)))));
            assertEquals("2", LunarCalendar.getLunarVersion(context));
            assertEquals("3", LunarCalendar.getSolarTermsVersion(context));
            // The stored update does not change the loaded table until reload, so 2000-02-05 still
            // reads as day 1.
            assertArrayEquals(new int[]{2000, 1, 1, 0}, LunarCalendar.solarToLunar(2000, 1, 5));
            LunarCalendar.reload(context);
            // After reload, 2000 starts on February 4, one day earlier.
            assertArrayEquals(new int[]{2000, 1, 1, 0}, LunarCalendar.solarToLunar(2000, 1, 4));
            assertArrayEquals(new int[]{2000, 1, 2, 0}, LunarCalendar.solarToLunar(2000, 1, 5));
            assertEquals("小寒", LunarCalendar.getSolarTermName(2027, 0, 9));
            assertEquals("", LunarCalendar.getSolarTermName(2027, 0, 5));
        } finally {
            // Clearing the preferences and reloading puts the bundled tables back even when an
            // assertion fails.
            context.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE).edit().clear().commit();
            LunarCalendar.reload(context);
        }
    }

    @Test
    public void dayGanzhiAndChongSha() {
        // The month is zero-based, so this is 2000-01-01.
        int day = LunarCalendar.toJulianDay(2000, 0, 1);
        assertEquals("冲鼠", HuangliUtil.getChong(day));
        assertEquals("煞北", HuangliUtil.getSha(day));
        // before 1970: 1949-10-01 is a 甲子 day
        assertEquals(0, LunarCalendar.toJulianDay(1949, 9, 1) % 60);
    }

    private static JSONObject set(String ver, Object data) throws Exception {
        return new JSONObject().put("ver", ver).put("data", data);
    }
}
