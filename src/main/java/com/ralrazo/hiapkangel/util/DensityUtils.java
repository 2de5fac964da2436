/*
 * Turns dp into pixels and sizes the month grid from the screen width.
 */
package com.ralrazo.hiapkangel.util;

import android.content.Context;

import com.ralrazo.hiapkangel.R;

public class DensityUtils {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, and + 0.5
        // makes 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The width of one day column of the month grid: the screen less MonthWeekView's side
     * padding, over 7.
     */
    public static int getDayCellSize(Context context) {
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.month_week_view_padding);
        return (IoUtils.getScreenWidth(context) - padding * 2) / 7;
    }

    /**
     * Six cells' height shared by the month's week rows, so every month is as tall as one of six
     * rows and a row is at least one cell tall.
     */
    public static int getWeekRowHeight(Context context, long monthFirstDay, int firstDayOfWeek) {
        // Example: with a 100 px cell, a five-row month gets rows of 600 / 5 = 120 px, and a
        // six-row month gets rows of 100 px.
        return getDayCellSize(context) * 6 / CalendarUtil.getWeekCount(monthFirstDay, firstDayOfWeek);
    }
}
