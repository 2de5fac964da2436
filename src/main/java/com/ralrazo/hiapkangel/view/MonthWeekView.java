/*
 * A custom Android View that draws one row of seven calendar days: a background, a circle behind
 * the selected day, an icon on today, each day number, an optional sub-label, and an on/off marker
 * from HolidayStore. setWeek must run before the first draw, because it fills the per-day arrays
 * that drawDayLabels reads; it also records which slots hold today and the selected day.
 * onSizeChanged stores the width and recomputes the selected column. onDraw paints background,
 * then markers, then text, so labels sit above the circles. dispatchTouchEvent sets pressed when a
 * press lands in the today rectangle from the last draw, and the next draw fills a circle behind
 * the icon.
 */
package com.ralrazo.hiapkangel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.data.DayInfo;
import com.ralrazo.hiapkangel.data.DayInfoCache;
import com.ralrazo.hiapkangel.holiday.HolidayStore;
import com.ralrazo.hiapkangel.util.CalendarUtil;
import com.ralrazo.hiapkangel.util.DensityUtils;

import java.security.InvalidParameterException;
import java.util.Calendar;

public class MonthWeekView extends View {
    /**
     * These sizes are shared by all instances and scaled once by display density in the first
     * constructor. Each compound multiply truncates back to int: at density 1.5, subTextSize 11
     * becomes 16, not 16.5.
     */
    protected static int defaultHeight = 32;
    protected static int minHeight = 10;
    protected static int padding = 4;
    protected static int dateGap = 4;
    protected static int dayTextSize = 20;
    protected static int subTextSize = 11;
    protected static int baselineOffset = 2;
    protected static int extraTextSize = 20;
    protected static int strokeWidth = 2;
    protected static int gapSize = 10;
    /**
     * Zero means the static sizes are still unscaled; once the first constructor sets it, later
     * instances skip scaling.
     */
    protected static float density = 0;
    protected int sidePadding = 0;

    /**
     * Set on a press inside todayRect and cleared on up or cancel; drawMarkers reads it to fill a
     * circle behind the today icon.
     */
    boolean pressed = false;

    /**
     * Only onSizeChanged assigns this, so it stays zero until the first layout.
     */
    protected int viewWidth;

    /**
     * Recomputed on each draw that shows today, and also used as the touch target in
     * dispatchTouchEvent.
     */
    protected Rect todayRect = new Rect();
    /**
     * Static, so the bitmap is decoded once and shared by every row.
     */
    private static Bitmap todayIcon;
    /**
     * Scratch rectangle reused by drawBackground and drawMarkers.
     */
    protected Rect bounds = new Rect();
    protected Paint paint = new Paint();
    protected Paint dayPaint;
    protected Paint subPaint;
    protected Paint holidayPaint;
    protected int rowHeight = defaultHeight;
    protected Calendar weekStart;
    protected Calendar selectedDate;

    protected boolean hasToday = false;
    protected boolean hasSelected = false;
    /**
     * setWeek does not reset these indexes, so they are meaningful only while hasSelected or
     * hasToday is true.
     */
    protected int selectedIndex = -1;
    protected int todayIndex = -1;

    /**
     * Pixel edges of the selected day's column, filled by computeSelectionBounds.
     */
    protected int selectedLeft = -1;
    protected int selectedRight = -1;

    protected int bgColor;
    protected int focusColor;
    protected int otherColor;
    protected int selectedBgColor;
    protected int weekendColor;
    protected int defaultColor;
    protected int onTextColor;
    protected int offTextColor;

    /**
     * Parallel arrays of length 7, indexed by day offset from weekStart, all rebuilt by setWeek.
     */
    protected String[] dayLabels;
    protected String[] subTexts;
    protected int[] holidayTypes;
    protected int[] subColors;
    protected boolean[] inMonth;
    protected boolean[] isWeekend;
    /**
     * Horizontal distance from each column centre to the on/off marker, placing it just right of
     * the day number.
     */
    protected float[] subOffsets;
    /**
     * Both half widths are measured in initPaints and used by setWeek for subOffsets.
     */
    private float subHalfWidth;
    private float digitHalfWidth;
    protected String onText;
    protected String offText;

    public MonthWeekView(Context context) {
        super(context);
        Resources res = context.getResources();
        bgColor = res.getColor(R.color.month_week_view_bg_color);
        focusColor = res.getColor(R.color.month_focused_day_number);
        otherColor = res.getColor(R.color.month_other_day_number);
        selectedBgColor = res.getColor(R.color.month_selected_day_bg_color);
        weekendColor = res.getColor(R.color.month_weekend_number_color);
        defaultColor = res.getColor(R.color.month_date_info_default_text_color);
        onTextColor = res.getColor(R.color.week_view_day_on_text_color);
        offTextColor = res.getColor(R.color.week_view_day_off_text_color);

        sidePadding = res.getDimensionPixelOffset(R.dimen.month_week_view_padding);
        onText = res.getString(R.string.week_view_day_on_text_string);
        offText = res.getString(R.string.week_view_day_off_text_string);

        if(todayIcon == null) {
            todayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_img_today);
        }
        // The static sizes are scaled only here, so the first constructed view fixes them for the
        // process.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;

            if (density != 1) {
                defaultHeight *= density;
                minHeight *= density;

                dayTextSize *= density;
                dateGap *= density;
                baselineOffset *= density;
                subTextSize *= density;

                gapSize *= density;
                extraTextSize *= density;
                strokeWidth *= density;
                padding *= density;
            }
        }
        // Must run after scaling so text sizes are in pixels, and after offText is loaded because
        // initPaints measures it.
        initPaints();
    }

    /**
     * 设定待绘制的日期
     *
     * @param weekBegin
     *            要绘制的星期第一天的日期
     * @param selectedDay
     *            当前选中的日期
     * @param rowHeight
     *            绘制该星期所占高度
     * @param month
     *            当前月份
     */
    public void setWeek(Calendar weekBegin, Calendar selectedDay, int rowHeight, int month) {
        if (weekBegin == null) {
            throw new InvalidParameterException("You must specify the week number for this view");
        }
        this.rowHeight = rowHeight;
        // Clamps tiny heights to the scaled minimum height.
        if (this.rowHeight < minHeight) {
            this.rowHeight = minHeight;
        }

        if (selectedDay != null) {
            // Cloned so later changes to the caller's Calendar do not move the selection.
            selectedDate = (Calendar) selectedDay.clone();
        } else {
            selectedDate = null;
        }

        weekStart = (Calendar) weekBegin.clone();
        dayLabels = new String[7];
        isWeekend = new boolean[7];
        inMonth = new boolean[7];
        subColors = new int[7];
        subTexts = new String[7];
        holidayTypes = new int[7];
        subOffsets = new float[7];

        // Reset before the scan so a week without today or the selection shows no marker for them.
        hasToday = false;
        hasSelected = false;
        // Holds the current time and serves as the reference for today.
        Calendar tempCalendar = Calendar.getInstance();

        Calendar it = (Calendar) weekStart.clone();
        for (int i = 0; i < 7; i++) {
            // Compares only the month field, so the caller's month must use Calendar's zero-based
            // numbering.
            if (it.get(Calendar.MONTH) == month) {
                inMonth[i] = true;
            } else {
                inMonth[i] = false;
            }

            if (it.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || it.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                isWeekend[i] = true;
            } else {
                isWeekend[i] = false;
            }

            if (selectedDate != null && it.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
                    && it.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)
                    && it.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH)) {
                hasSelected = true;
                selectedIndex = i;
            }

            if (it.get(Calendar.YEAR) == tempCalendar.get(Calendar.YEAR)
                    && it.get(Calendar.MONTH) == tempCalendar.get(Calendar.MONTH)
                    && it.get(Calendar.DATE) == tempCalendar.get(Calendar.DATE)) {
                hasToday = true;
                todayIndex = i;
            }
            int number = it.get(Calendar.DAY_OF_MONTH);
            dayLabels[i] = Integer.toString(number);
            subColors[i] = defaultColor;
            // The sub-label text and colour come from DayInfoCache for each day; the defaultColor
            // line above is then overwritten.
            DayInfo info = DayInfoCache.getDayInfo(getContext(), it);
            subTexts[i] = info.getText();
            subColors[i] = info.getColor();
            // Status 0 draws offText and 1 draws onText; any other value draws no marker.
            holidayTypes[i] = HolidayStore.getHolidayStatus(getContext(), it);
            // Two-digit days shift by the full "88" half width, single digits by half of it. With
            // digitHalfWidth 12, subHalfWidth 8 and dateGap 6: "15" gives 12+4+6=22, "5" gives
            // 6+4+6=16.
            if (number >= 10) {
                subOffsets[i] = digitHalfWidth + subHalfWidth / 2 + dateGap;
            } else {
                subOffsets[i] = digitHalfWidth / 2 + subHalfWidth / 2 + dateGap;
            }
            it.add(Calendar.DATE, 1);
        }
        // Before layout viewWidth is 0, so these bounds are provisional until onSizeChanged
        // recomputes them.
        computeSelectionBounds();
    }

    /**
     * 初始化绘制属性
     */
    protected void initPaints() {
        // paint serves the background, the circles and the bitmap draw, so its colour and style
        // change per use.
        paint.setFakeBoldText(false);
        paint.setAntiAlias(true);
        paint.setTextSize(dayTextSize);
        paint.setStyle(Style.FILL);
        dayPaint = new Paint();
        dayPaint.setFakeBoldText(true);
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setColor(focusColor);
        dayPaint.setStyle(Style.FILL);
        dayPaint.setTextAlign(Align.CENTER);
        Rect textRect = new Rect();
        // The width of "88" is the reference for a two-digit day number.
        dayPaint.getTextBounds("88", 0, "88".length(), textRect);
        digitHalfWidth = textRect.width() / 2.0f;

        subPaint = new Paint();
        subPaint.setFakeBoldText(false);
        subPaint.setAntiAlias(true);
        subPaint.setTextSize(subTextSize);
        subPaint.setColor(defaultColor);
        subPaint.setStyle(Style.FILL);
        subPaint.setTextAlign(Align.CENTER);

        holidayPaint = new Paint();
        holidayPaint.setFakeBoldText(false);
        holidayPaint.setAntiAlias(true);
        holidayPaint.setTextSize(subTextSize);
        holidayPaint.setStyle(Style.FILL);
        holidayPaint.setTextAlign(Align.CENTER);
        Rect textRect2 = new Rect();
        // Only offText is measured; its half width also places onText.
        holidayPaint.getTextBounds(offText, 0, offText.length(), textRect2);
        subHalfWidth = textRect2.width() / 2.0f;
    }

    /**
     * @return 绘制的星期第一天的日期
     */
    public final Calendar getWeekStartDay() {
        return weekStart;
    }

    /**
     * 返回指定位置对应的日
     */
    public Calendar getDateAt(final float xPos) {
        // Touches in the side padding map to no day.
        if (xPos < sidePadding || xPos > viewWidth - sidePadding) {
            return null;
        }
        // With viewWidth 700 and sidePadding 14 the inner width is 672; x=110 gives (96*7)/672 =
        // 1, the second day. x exactly at viewWidth-sidePadding gives 7, one day past the row.
        final int dayInWeek = (int) ((xPos - sidePadding) * 7 / (viewWidth - sidePadding - sidePadding));
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DATE, dayInWeek);
        return day;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Order matters: later draws paint over earlier ones.
        drawBackground(canvas);
        drawMarkers(canvas);
        drawDayLabels(canvas);
    }

    /**
     * 绘制背景
     */
    protected void drawBackground(Canvas canvas) {
        bounds.top = 0;
        bounds.bottom = rowHeight;
        bounds.left = 0;
        bounds.right = viewWidth;

        paint.setColor(bgColor);
        canvas.drawRect(bounds, paint);
    }

    /**
     * 绘制日期/节日标签
     */
    protected void drawDayLabels(Canvas canvas) {
        // Three baselines, from bottom up: sub-label, day number, marker. With rowHeight 96,
        // dayTextSize 30, padding 6, subTextSize 16 and baselineOffset 3, lowy=71 and highy=49;
        // extrahy is 49-(15+30)/4=38 minus one dip in pixels.
        int lowy = (rowHeight + dayTextSize + padding + subTextSize) / 2 - baselineOffset;
        int highy = lowy - subTextSize - padding;
        int extrahy = highy - (gapSize + dayTextSize) / 4-DensityUtils.dipToPx(getContext(),1);

        dayPaint.setColor(inMonth[0] ? focusColor : otherColor);
        // dayPaint is created bold, but day numbers are drawn without bold.
        dayPaint.setFakeBoldText(false);
        for (int i = 0; i < dayLabels.length; i++) {
            int x = 0;
            if (inMonth[i] == false) { // 不在当月的农历阴历和日期全使用otherColor
                dayPaint.setColor(otherColor);
            } else if (isWeekend[i] == true) {
                dayPaint.setColor(weekendColor);
            } else {// 普通当月日期，使用focusColor
                dayPaint.setColor(focusColor);
            }
            // Centre of column i: (2i+1)/14 of the inner width plus padding. For inner width 672
            // and padding 14, i=0 gives 62.
            x = ((i*2+1) * (viewWidth - sidePadding * 2)) / 14 + sidePadding;
            canvas.drawText(dayLabels[i], x, highy, dayPaint);
            // Days outside the shown month draw their sub-label in otherColor too.
            if (subTexts[i] != null) {
                if(inMonth[i] == false){
                    subPaint.setColor(otherColor);
                } else {
                    subPaint.setColor(subColors[i]);
                }
                canvas.drawText(subTexts[i], x, lowy, subPaint);
            }
            if(holidayTypes[i] == 0) {
                holidayPaint.setColor(offTextColor);
                canvas.drawText(offText, x + subOffsets[i], extrahy, holidayPaint);
            } else if(holidayTypes[i] == 1) {
                holidayPaint.setColor(onTextColor);
                canvas.drawText(onText, x + subOffsets[i], extrahy, holidayPaint);
            }
        }
    }

    /**
     * 绘制标记
     */
    protected void drawMarkers(Canvas canvas) {
        // Circle radius: half of the day cell size minus 16dp, both from DensityUtils.
        int todayBoundWidth = (DensityUtils.getDayCellSize(getContext()) - DensityUtils.dipToPx(getContext(), 16)) / 2;
        /** 绘制选择标记 **/
        if (hasSelected && !CalendarUtil.isSameDay(selectedDate,Calendar.getInstance())) {
            bounds.top = 1;
            bounds.bottom = rowHeight - 1;
            bounds.left = selectedLeft + 1;
            bounds.right = selectedRight - 1;
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Style.FILL);
            paint.setColor(selectedBgColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), todayBoundWidth, paint);
        }
        /** 绘制当天标记 **/
        if (hasToday && todayIcon != null) {
            // Recomputed on each draw so the touch target follows the current size and today's
            // slot.
            computeTodayRect();
            if(pressed){
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Style.FILL);
                paint.setColor(selectedBgColor);
                canvas.drawCircle(todayRect.centerX(), todayRect.centerY(), todayBoundWidth, paint);
            }
            // The whole bitmap is scaled into todayRect.
            canvas.drawBitmap(todayIcon, new Rect(0, 0, todayIcon.getWidth(), todayIcon.getHeight()), todayRect, paint);
        }
    }

    private void computeTodayRect() {
        // Builds a square around today's column centre. With rowHeight 96, bound 30 and a margin
        // of 6px, marginVertical=12, giving top 13, bottom 83 and side 70. For todayIndex 2, inner
        // width 672 and padding 14, the centre is 254, so left 219 and right 289.
        int bound = (DensityUtils.getDayCellSize(getContext()) - DensityUtils.dipToPx(getContext(), 16)) / 2;
        int marg = DensityUtils.dipToPx(getContext(), 4);//margin
        int marginVertical = rowHeight / 2 - bound - marg;
        todayRect.top = marginVertical+ 1;
        todayRect.bottom = rowHeight - marginVertical - 1;
        int todayIndexCenter = (int)((todayIndex + 0.5) * (viewWidth - sidePadding * 2) / 7) + sidePadding;
        int distance = todayRect.bottom - todayRect.top;
        todayRect.left = todayIndexCenter - distance / 2;
        todayRect.right = todayIndexCenter + distance / 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down inside the today square shows the pressed circle; up or cancel anywhere clears
        // it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Before any draw with today, todayRect is empty, and an empty Rect contains no
                // point.
                if(todayRect.contains((int)event.getX(),(int)event.getY())){
                    pressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                this.invalidate();
                break;
        }
        // The superclass result is returned, so normal click handling still runs.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Selection bounds depend on width, so they are recomputed on every resize.
        viewWidth = w;
        computeSelectionBounds();
    }

    /**
     * 计算选择标记
     */
    protected void computeSelectionBounds() {
        if (hasSelected) {
            // The column comes from the weekday difference, wrapped into 0..6. Sunday start with
            // Tuesday selected gives 3-1=2; Monday start with Sunday selected gives 1-2=-1, then
            // 6.
            int dayOffset = selectedDate.get(Calendar.DAY_OF_WEEK) - weekStart.get(Calendar.DAY_OF_WEEK);
            if (dayOffset < 0) {
                dayOffset += 7;
            }
            // For inner width 672, padding 14 and dayOffset 2: left 192+14=206, right 288+14=302.
            selectedLeft = (viewWidth - sidePadding * 2) * dayOffset / 7 + sidePadding;
            selectedRight = ((viewWidth - sidePadding * 2) * (dayOffset + 1)) / 7 + sidePadding;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever its mode; height is always rowHeight, ignoring the
        // height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight);
    }
}
