/*
 * Checks that the application starts with its bundled data already imported and that the calendar
 * opens on today's month. The test first reads row counts straight from the database helper. It
 * then builds the activity and drains the main looper so posted work is done before any view is
 * read. Finally it works out today's cell in the month grid and confirms that the week row holding
 * that cell shows today.
 */
package com.ralrazo.hiapkangel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.app.CalendarApplication;
import com.ralrazo.hiapkangel.db.CalendarDbHelper;
import com.ralrazo.hiapkangel.view.MonthWeekView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnTodaysMonthWithSeededData() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CalendarApplication);
        SQLiteDatabase db = CalendarDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertTrue(CalendarDbHelper.countRows(db, "festival") > 0);
        assertTrue(CalendarDbHelper.countRows(db, "holiday") > 0);
        // 720 is 12 times 60, one almanac row for each key pair, the same count UpdateTest builds
        // with its almanac helper.
        assertEquals(720, CalendarDbHelper.countRows(db, "huangli"));

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar today = Calendar.getInstance();
        String title = ((TextView) activity.findViewById(R.id.title_date_text_view)).getText().toString();
        assertTrue(title, title.startsWith(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(today.getTime())));

        // Weeks of this month: leading days before the 1st plus the month's days, in rows of 7.
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Worked example: if the 1st is a Thursday (5) and the week starts on Sunday (1), lead is
        // (5 - 1 + 7) % 7 = 4. The + 7 keeps the result from going negative.
        int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        // Zero-based cell of today in the grid. With lead 4 and today the 10th, the cell is 13,
        // which is row 1, column 6.
        int cell = lead + today.get(Calendar.DAY_OF_MONTH) - 1;
        ListView page = CalendarActivityTest.currentPage(activity);
        // Ceiling division gives the row count, for example lead 4 plus 31 days gives (35 + 6) / 7
        // = 5 rows.
        assertEquals((lead + today.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7, page.getAdapter().getCount());
        MonthWeekView row = (MonthWeekView) page.getChildAt(cell / 7);
        Calendar shown = (Calendar) row.getWeekStartDay().clone();
        shown.add(Calendar.DATE, cell % 7);
        // Day of year and year are compared instead of whole Calendars, because the shown week
        // start and today carry different times of day.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
        assertEquals(today.get(Calendar.YEAR), shown.get(Calendar.YEAR));
    }
}
