package com.ralrazo.hiapkangel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.adapter.WeeksAdapter;
import com.ralrazo.hiapkangel.huangli.HuangliStore;
import com.ralrazo.hiapkangel.lunar.LunarCalendar;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.view.InfiniteViewPager;
import com.ralrazo.hiapkangel.view.MonthWeekView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private final Calendar today = Calendar.getInstance();

    @Test
    public void tapSelectsDayAndFillsAlmanac() {
        CalendarActivity a = start(null).get();
        // A day other than today but in the same month, so it is on the current page and the tap
        // changes the selection.
        Calendar day = otherDayThisMonth();
        tap(a, day);
        assertTitle(a, day);
        assertTrue(text(a, R.id.huangli_solar_date_view).startsWith(format(day, "yyyy年M月d日")));
        assertTrue(text(a, R.id.huangli_yi).length() > 0);
        assertTrue(text(a, R.id.huangli_ji).length() > 0);
    }

    @Test
    public void pagingShowsNextMonthAndWrapsAtRangeEnds() {
        CalendarActivity a = start(null).get();
        InfiniteViewPager pager = a.findViewById(R.id.view_pager);
        // Item 1 is one month after the starting page, so the pager's item numbers are month
        // offsets from today's month.
        pager.setCurrentItem(1);
        idle();
        Calendar next = (Calendar) today.clone();
        // Day 1, because the title of a month reached by paging shows that month's first day.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertTitle(a, next);
        ListView page = currentPage(a);
        // The page lists one row for each week the month spans.
        assertEquals(CalendarUtil.getWeekCount(next.getTimeInMillis(), next.getFirstDayOfWeek()), page.getAdapter().getCount());
        // Child 1, the second row, always lies wholly inside the month, unlike row 0, which may
        // start in the previous month.
        assertEquals(next.get(Calendar.MONTH), ((MonthWeekView) page.getChildAt(1)).getWeekStartDay().get(Calendar.MONTH));

        // One page back from 1901-01 is 2099-12.
        int first = CalendarUtil.getMonthsBetween(today.getTimeInMillis(), date(1901, 1, 1).getTimeInMillis());
        // first is the item of 1901-01, counted back from today's month.
        pager.setCurrentItem(first);
        idle();
        assertTitle(a, date(1901, 1, 1));
        pager.setCurrentItem(first - 1);
        idle();
        assertTitle(a, date(2099, 12, 1));
    }

    @Test
    public void tapOnGreyDayPagesToItsMonth() {
        CalendarActivity a = start(null).get();
        // 2024-02-01 is a Thursday, so the first row starts in January.
        ((InfiniteViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(
                CalendarUtil.getMonthsBetween(today.getTimeInMillis(), date(2024, 2, 1).getTimeInMillis()));
        idle();
        // Row 0 starts in January: on January 28 with a Sunday start, or on January 29 with a
        // Monday start.
        Calendar grey = (Calendar) ((MonthWeekView) currentPage(a).getChildAt(0)).getWeekStartDay().clone();
        assertEquals(Calendar.JANUARY, grey.get(Calendar.MONTH));
        // The tap lands on a day of another month, so the title must move to that January day
        // through the later jump.
        tap(a, grey);
        assertTitle(a, grey);
    }

    @Test
    public void titleOpensPickerAndConfirmJumps() {
        CalendarActivity a = start(null).get();
        // The click opens the date picker as a dialog, and idle lets it show.
        a.findViewById(R.id.title_date_text_view).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Two rows down on the year wheel: two years back.
        View yearWheel = dialog.findViewById(R.id.popup_content_wheel_year);
        drag(yearWheel, 2);
        // at rest the wheel shows its input field again
        assertEquals(View.VISIBLE, yearWheel.findViewById(R.id.tiny_number_picker_input).getVisibility());
        dialog.findViewById(R.id.popup_button_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Only the year changes; today's month and day stay because the other wheels were not
        // moved.
        Calendar picked = (Calendar) today.clone();
        picked.set(Calendar.YEAR, today.get(Calendar.YEAR) - 2);
        assertTitle(a, picked);

        // From January 31 one row up on the month wheel: February keeps its last day, 28.
        a = start("main?date=2025-1-31").get();
        a.findViewById(R.id.title_date_text_view).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        drag(dialog.findViewById(R.id.popup_content_wheel_month), -1);
        // The popup's lunar line already reflects the clamped February 28 before confirm is
        // pressed.
        assertEquals("乙巳年二月初一 二月初一", ((TextView) dialog.findViewById(R.id.popup_lunar_info_text)).getText().toString());
        dialog.findViewById(R.id.popup_button_confirm).performClick();
        idle();
        assertTitle(a, date(2025, 2, 28));
    }

    @Test
    public void backTodayButtonReturnsToToday() {
        CalendarActivity a = start(null).get();
        View back = a.findViewById(R.id.title_back_today_view);
        // INVISIBLE, so the button keeps its space, while today is selected.
        assertEquals(View.INVISIBLE, back.getVisibility());
        tap(a, otherDayThisMonth());
        // Any other selected day shows the button.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        idle();
        assertTitle(a, today);
        // Back on today, the button hides again.
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void almanacPanelOpensDetailOfSelectedDate() {
        CalendarActivity a = start(null).get();
        Calendar day = otherDayThisMonth();
        tap(a, day);
        a.findViewById(R.id.huangli_view).performClick();
        // getNextStartedActivity returns the intent recorded by the click; nothing is actually
        // launched.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HuangLiDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertSameDay(day, intent);

        // The detail screen is built separately from the captured intent, because Robolectric did
        // not start it.
        HuangLiDetailActivity detail = Robolectric.buildActivity(HuangLiDetailActivity.class, intent).setup().get();
        assertTrue(text(detail, R.id.huangli_solar_date_view).startsWith(format(day, "yyyy年M月d日")));
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        int jd = LunarCalendar.toJulianDay(y, m, d);
        // jx has the same value as the activity's (d - m) % 12, written with each term reduced mod
        // 12 and shifted into 0..11.
        int jx = ((jd % 12 - LunarCalendar.getMonthGanzhiIndex(y, m, d) % 12 + 2) % 12 + 12) % 12;
        String[] yiji = HuangliStore.queryYiJi(detail, jx, jd % 60);
        // The expected text follows the activity's rules: 无 for an empty entry, and dots become
        // double spaces.
        assertEquals(yiji[0].isEmpty() ? "无" : yiji[0].replace(".", "  "), text(detail, R.id.huangli_yi));
        assertEquals(yiji[1].isEmpty() ? "无" : yiji[1].replace(".", "  "), text(detail, R.id.huangli_ji));
    }

    @Test
    public void deepLinksJumpOrOpenAlmanac() {
        // Month 13 is invalid, so the link is ignored and today stays.
        ActivityController<CalendarActivity> c = start("main?date=2024-13-1");
        CalendarActivity a = c.get();
        assertTitle(a, today);
        // 1800 lies outside 1901–2099, so this link is ignored too.
        link(c, "main?date=1800-1-1");
        assertTitle(a, today);
        // The huang host opens the detail screen for the given date instead of moving the grid.
        link(c, "huang?date=2024-2-10");
        assertSameDay(date(2024, 2, 10), shadowOf(a).getNextStartedActivity());
        // An unparseable day falls back to today for the detail screen.
        link(c, "huang?date=2024-2-x");
        assertSameDay(today, shadowOf(a).getNextStartedActivity());
        link(c, "main?date=2024-2-10");
        assertTitle(a, date(2024, 2, 10));
        // after 立春 (2024-02-04) the 岁次 year is 甲辰
        assertTrue(text(a, R.id.huangli_solar_date_view).contains("甲辰年"));
        // The main link only moves the grid; no activity was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resumeOnNewDayResetsToToday() throws Exception {
        ActivityController<CalendarActivity> c = start(null);
        CalendarActivity a = c.get();
        ((InfiniteViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        // nowCalendar is private, so reflection sets the activity's idea of the current day back
        // by one day.
        Field now = CalendarActivity.class.getDeclaredField("nowCalendar");
        now.setAccessible(true);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        now.set(a, yesterday);
        // Pause and resume is where the activity notices that the day has changed.
        c.pause().resume();
        idle();
        assertTitle(a, today);
        // The page is rebuilt for today's month: both the row count and row 1's month must match
        // it.
        WeeksAdapter adapter = (WeeksAdapter) currentPage(a).getAdapter();
        assertEquals(CalendarUtil.getWeekCount(today.getTimeInMillis(), today.getFirstDayOfWeek()), adapter.getCount());
        assertTrue(CalendarUtil.isSameMonth(today, ((MonthWeekView) currentPage(a).getChildAt(1)).getWeekStartDay()));
    }

    private static ActivityController<CalendarActivity> start(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) {
            // Links use the app's own scheme; the rest is a host and a query, such as main?date=….
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("com.ralrazo.hiapkangel://" + link));
        }
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        idle();
        return c;
    }

    private static void link(ActivityController<CalendarActivity> c, String link) {
        // Delivers the intent to the running activity without recreating it.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.ralrazo.hiapkangel://" + link)));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Calendar otherDayThisMonth() {
        Calendar day = (Calendar) today.clone();
        // Steps back one day, or forward one day on the 1st, so the day stays in today's month.
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        return day;
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Takes a 1-based month; the time of day stays that of now.
        c.set(year, month - 1, day);
        return c;
    }

    private static String format(Calendar day, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(day.getTime());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertTitle(CalendarActivity a, Calendar day) {
        String title = text(a, R.id.title_date_text_view);
        // The title starts with yyyy.MM.dd; the message shows the actual title when the check
        // fails.
        assertTrue(title, title.startsWith(format(day, "yyyy.MM.dd")));
    }

    private static void assertSameDay(Calendar day, Intent intent) {
        Calendar got = Calendar.getInstance();
        // The detail extra is epoch milliseconds under the key date; a missing extra reads as 0
        // and fails the comparison.
        got.setTimeInMillis(intent.getLongExtra("date", 0));
        assertEquals(format(day, "yyyy-MM-dd"), format(got, "yyyy-MM-dd"));
    }

    /** The pager's child that is scrolled into view. */
    static ListView currentPage(CalendarActivity a) {
        ViewGroup pager = a.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the one on screen; the
            // others are neighbouring pages.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ListView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** A touch (down, then up at the same spot) on the day's column of its row on the current page. */
    private static void tap(CalendarActivity a, Calendar day) {
        ListView page = currentPage(a);
        int pad = a.getResources().getDimensionPixelOffset(R.dimen.month_week_view_padding);
        for (int i = 0; i < page.getChildCount(); i++) {
            MonthWeekView row = (MonthWeekView) page.getChildAt(i);
            // The column is the day's distance from the row's week start, and 0..6 means the day
            // is in this row.
            int col = CalendarUtil.daysBetween(row.getWeekStartDay().getTimeInMillis(), day.getTimeInMillis());
            if (col >= 0 && col < 7) {
                // The x position is the centre of that column, between the side paddings, matching
                // the layout DensityUtils.getDayCellSize assumes.
                float x = pad + (col + 0.5f) * (row.getWidth() - 2 * pad) / 7;
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
                // The up comes 50 ms after the down at the same point, so it counts as a tap
                // rather than a drag.
                row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("day not on the page");
    }

    /** Drags a wheel by whole rows (a fifth of its height each), slowly, downwards for rows > 0. */
    public static void drag(View wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        // The first move goes just past the touch slop so the wheel starts dragging; the row
        // distance is added after that.
        float y = wheel.getHeight() / 2f + ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, wheel.getHeight() / 2f, 0));
        // Moves a second apart keep the speed low, so the wheel settles on the exact row instead
        // of flinging on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        y += rows * wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, y, 0));
    }
}
