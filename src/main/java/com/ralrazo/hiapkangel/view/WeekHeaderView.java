/*
 * Draws one row of seven weekday names across its width, starting from the first day of the week
 * that CalendarUtil reports. The constructor loads colors and text size from resources and builds
 * the localized, upper-cased names once. onDraw then maps each column to a name, picks the
 * Saturday, Sunday or workday color for it and centers the text in the column.
 */
package com.ralrazo.hiapkangel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.util.SettingsUtils;

import java.util.Calendar;

public class WeekHeaderView extends View {

    /**
     * Static, so shared by every instance; each constructor reloads them from resources.
     */
    private static float dayTextSize = 20;
    private static int saturdayColor;
    private static int sundayColor;
    private static int workdayColor;

    private Paint paint = new Paint();

    private int firstDayOfWeek;
    private String[] dayNames;

    public WeekHeaderView(Context context) {
        this(context, null);
    }

    public WeekHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        firstDayOfWeek = CalendarUtil.getFirstDayOfWeek();
        dayNames = new String[7];

        loadColors(context);
        initPaint();
    }

    private void loadColors(Context context) {
        saturdayColor = context.getResources().getColor(R.color.week_day_saturday_name_color);
        sundayColor = context.getResources().getColor(R.color.week_day_sunday_name_color);
        workdayColor = context.getResources().getColor(R.color.week_day_workday_name_color);
        dayTextSize = context.getResources().getDimension(R.dimen.week_day_name_text_size);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dayTextSize);

        paint.setTypeface(Typeface.DEFAULT);

        int textStyle = DateUtils.LENGTH_MEDIUM;
        // Medium-length names by default, shortest names when the setting asks for them.
        if (SettingsUtils.useShortestWeekDayNames()) {
            textStyle = DateUtils.LENGTH_SHORTEST;
        }

        // Index 0 holds Saturday, indices 1..6 hold Sunday through Friday
        dayNames[0] = DateUtils.getDayOfWeekString(Calendar.SATURDAY, textStyle).toUpperCase();

        for (int i = 1; i < dayNames.length; i++) {
            // Calendar.SUNDAY through Calendar.FRIDAY are 1 to 6, so i serves both as the array
            // index and as the day constant.
            dayNames[i] = DateUtils.getDayOfWeekString(i, textStyle).toUpperCase();
        }

    }

    private int getColumnX(int c) {
        // Left edge of column c inside the padding; multiplying before dividing keeps integer
        // rounding small. With 700 px of content and no padding, column 3 starts at 300, and
        // column 7 gives the right edge.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) * c / 7 + getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        final float bottom = metrics.bottom;
        final float top = metrics.top;
        final float height = getHeight();
        // Baseline that centers the text vertically
        final float offset = height - bottom - (height - (bottom - top)) / 2;
        // firstIndex is the dayNames index shown in column 0. It is 2 (Monday) for a Monday start,
        // 0 for a Saturday start and 1 for any other start. With a Monday start, column 6 gives
        // 8 - 7 = 1, which is Sunday.
        int firstIndex = 2;
        if (firstDayOfWeek != Calendar.MONDAY) {
            firstIndex = firstDayOfWeek == Calendar.SATURDAY ? 0 : 1;
        }
        for (int col = 0; col < 7; col++) {
            int nameIndex = col + firstIndex;
            // Wraps past the end of the array; with a Monday start, column 5 gives 7 → 0, which is
            // Saturday.
            if (nameIndex >= 7) {
                nameIndex -= 7;
            }

            // CalendarUtil picks the color from the column and the start day, independently of
            // nameIndex.
            if (CalendarUtil.isSaturdayColumn(col, firstDayOfWeek)) {
                paint.setColor(saturdayColor);
            } else if (CalendarUtil.isSundayColumn(col, firstDayOfWeek)) {
                paint.setColor(sundayColor);
            } else {
                paint.setColor(workdayColor);
            }

            final int x = getColumnX(col);
            // Half the column width; with Align.CENTER, drawing at x + halfWidth centers the name
            // in its column.
            final int halfWidth = (getColumnX(col + 1) - x) / 2;
            canvas.drawText(dayNames[nameIndex], x + halfWidth, offset, paint);
        }
    }
}
