/*
 * Checks the data shipped in res/raw after the application has imported it at startup. The tests
 * cover names given to days, holiday status and almanac lookup. They also check that a second
 * CalendarUpdater.init adds no rows, and that a database whose stored version is above the
 * helper's is rebuilt at version 1 and then refilled by init.
 */
package com.ralrazo.hiapkangel.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.db.CalendarDbHelper;
import com.ralrazo.hiapkangel.holiday.HolidayStore;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.util.IoUtils;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application has run CalendarUpdater.init on res/raw before each test. */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bundledDataNamesDays() throws Exception {
        assertEquals("春节", text(2025, Calendar.JANUARY, 29)); // lunar 1-1
        assertEquals("国庆节", text(2025, Calendar.OCTOBER, 1));
        assertEquals("初伏", text(2024, Calendar.JULY, 15));
        // Status 0 marks a day off and 1 a make-up working day, matching the adjustment data
        // UpdateTest writes.
        assertEquals(0, HolidayStore.getHolidayStatus(app, day(2025, Calendar.OCTOBER, 1)));
        assertEquals(1, HolidayStore.getHolidayStatus(app, day(2025, Calendar.SEPTEMBER, 28)));
        // 2000-01-01 is a 戊午 day (gz 54) in a 子 month: jx = (6 - 0 + 2) % 12 = 8
        JSONObject entry = new JSONObject(IoUtils.readRawResource(app, R.raw.huangli)).getJSONObject("0854");
        // The expected pair comes from the raw JSON under the key built from two-digit jx and gz,
        // so the test holds no almanac text of its own.
        assertArrayEquals(new String[]{entry.getString("Y"), entry.getString("J")},
                HuangliStore.queryYiJi(app, 8, 54));
    }

    @Test
    public void secondInitImportsNothingTwice() {
        SQLiteDatabase db = CalendarDbHelper.getInstance(app).getWritableDatabase();
        int[] rows = rows(db);
        CalendarUpdater.init(app);
        assertArrayEquals(rows, rows(db));
    }

    @Test
    public void newerDatabaseOnDiskIsRebuilt() {
        CalendarDbHelper helper = CalendarDbHelper.getInstance(app);
        // Closing after setVersion(2) makes the next open see a version above the helper's own.
        // The check of version 1 then shows the file was rebuilt empty, and init refills the
        // huangli table.
        helper.getWritableDatabase().setVersion(2);
        helper.close();
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(1, db.getVersion());
        CalendarUpdater.init(app);
        assertEquals(720, CalendarDbHelper.countRows(db, "huangli"));
    }

    private static int[] rows(SQLiteDatabase db) {
        // Row counts per table in a fixed order, so that two snapshots can be compared as arrays.
        return new int[]{CalendarDbHelper.countRows(db, "festival"), CalendarDbHelper.countRows(db, "holiday"),
                CalendarDbHelper.countRows(db, "huangli"), CalendarDbHelper.countRows(db, "tableInfo")};
    }

    private String text(int year, int month, int date) {
        return DayInfoCache.getDayInfo(app, day(year, month, date)).getText();
    }

    /**
     * Only year, month and date are set, so the time of day stays that of now.
     */
    private static Calendar day(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        return calendar;
    }
}
